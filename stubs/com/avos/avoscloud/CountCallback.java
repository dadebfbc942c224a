/*
 * Stand-in for LeanCloud's CountCallback. The stand-in calls done(...) on the main thread.
 */
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
