/*
 * Stand-in for LeanCloud's DeleteCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class DeleteCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
