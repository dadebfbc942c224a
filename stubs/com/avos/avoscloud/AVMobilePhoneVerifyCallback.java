/*
 * Stand-in for LeanCloud's AVMobilePhoneVerifyCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    /** @param e null on success */
    public abstract void done(AVException e);
}
