/*
 * Stand-in for LeanCloud's RefreshCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
