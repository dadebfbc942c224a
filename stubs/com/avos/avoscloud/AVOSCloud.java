/*
 * Stand-in for LeanCloud's AVOSCloud: initialisation (keeps the application context and starts the
 * in-process store with its seed) and the SMS codes, which the store "sends" by remembering them
 * (LocalServer.lastSmsCode(phone) reads the last one).
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;

    /** appId and appKey are accepted and not used: there is no network. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        LocalServer.get();
    }

    /** Sends a new 6-digit code to the phone (it replaces the last one). */
    public static void requestSMSCode(String phone, String applicationName, String operation, int ttlMinutes)
            throws AVException {
        LocalServer.get().sendSmsCode(phone);
    }

    public static void requestSMSCodeInBackground(String phone, String applicationName, String operation,
                                                  int ttlMinutes, final RequestMobileCodeCallback callback) {
        LocalServer.get().sendSmsCode(phone);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /** Accepts the code last sent to the phone, once; another code gives error 603. */
    public static void verifySMSCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        AVException error = null;
        try {
            LocalServer.get().checkSmsCode(phone, code);
        } catch (AVException e) {
            error = e;
        }
        final AVException failure = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(failure);
            }
        });
    }
}
