/*
 * Stand-in for LeanCloud's AVCloud: runs the cloud functions registered on the in-process store
 * (LocalServer.define, filled by CloudCode) and hands their result or error to the callback on the
 * main thread.
 */
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {

    public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        run(name, params, callback);
    }

    /** Same as callFunctionInBackground; the functions called this way return an AVObject. */
    public static <T> void rpcFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
        run(name, params, callback);
    }

    @SuppressWarnings("unchecked")
    private static <T> void run(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
        Object result = null;
        AVException error = null;
        try {
            result = LocalServer.get().call(name, params);
        } catch (AVException e) {
            error = e;
        }
        final T value = (T) result;
        final AVException failure = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(failure == null ? value : null, failure);
            }
        });
    }
}
