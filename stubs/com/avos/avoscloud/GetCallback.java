/*
 * Stand-in for LeanCloud's GetCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
