/*
 * Stand-in for LeanCloud's AVException: the checked error every stand-in call reports. Its message
 * is the JSON body {"code":..,"error":..} that utils/ErrorUtil parses.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AVException extends Exception {
    /** Unknown cloud function. */
    public static final int OTHER_CAUSE = 1;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int USER_MOBILEPHONE_NOT_FOUND = 213;
    public static final int USER_MOBILEPHONE_TAKEN = 214;
    public static final int INVALID_SMS_CODE = 603;

    private final int code;
    private final String error;

    /**
     * @param code  the error code the app reads back from the JSON message
     * @param error the error text; may itself be JSON (nested cloud errors)
     */
    public AVException(int code, String error) {
        super(body(code, error));
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    private static String body(int code, String error) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("error", error);
            return json.toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
