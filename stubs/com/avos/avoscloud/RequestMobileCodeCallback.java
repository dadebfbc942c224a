/*
 * Stand-in for LeanCloud's RequestMobileCodeCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
