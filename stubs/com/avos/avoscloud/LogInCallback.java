/*
 * Stand-in for LeanCloud's LogInCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
