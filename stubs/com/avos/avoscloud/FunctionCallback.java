/*
 * Stand-in for LeanCloud's FunctionCallback. The stand-in calls done(...) on the main thread with
 * whatever the in-process cloud function returned.
 */
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T result, AVException e);
}
