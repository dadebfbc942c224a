/*
 * Stand-in for LeanCloud's UpdatePasswordCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
