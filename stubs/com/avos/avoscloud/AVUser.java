/*
 * Stand-in for LeanCloud's AVUser: a "_User" row plus sign-up, log-in, SMS password reset and the
 * one shared current user, all against the in-process store (LocalServer). The current user is a
 * single mutable object (null when logged out); saving it updates the store.
 */
package com.avos.avoscloud;

public class AVUser extends AVObject {

    private static volatile AVUser currentUser;

    private String password;
    private String sessionToken;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    static void changeCurrentUser(AVUser user) {
        currentUser = user;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>("_User");
    }

    /** Wrong password gives code 210, an unknown username 211. On success the user becomes current. */
    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            user = LocalServer.get().logIn(username, password);
            changeCurrentUser(user);
        } catch (AVException e) {
            error = e;
        }
        final AVUser result = user;
        final AVException failure = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, failure);
            }
        });
    }

    public static void logOut() {
        changeCurrentUser(null);
    }

    /** Sends a code to the phone of a registered user (code 213 when no user has that phone). */
    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        AVException error = null;
        try {
            LocalServer.get().requestPasswordReset(phone);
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

    /** Sets the new password of the user whose phone was last sent this reset code. */
    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword,
                                                          final UpdatePasswordCallback callback) {
        AVException error = null;
        try {
            LocalServer.get().resetPassword(smsCode, newPassword);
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

    /** Creates the user (username and phone must be unused); it becomes the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        AVException error = null;
        try {
            LocalServer.get().signUp(this, password);
            changeCurrentUser(this);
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

    @Override
    void saveTo(LocalServer server) throws AVException {
        super.saveTo(server);
        if (password != null) {
            server.setPassword(getObjectId(), password);
        }
    }

    public String getSessionToken() {
        return sessionToken;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
