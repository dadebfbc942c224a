/*
 * Stand-in for LeanCloud's SignUpCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class SignUpCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
