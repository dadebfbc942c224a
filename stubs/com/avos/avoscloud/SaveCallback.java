/*
 * Stand-in for LeanCloud's SaveCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
