// Stand-in for the QiYu customer-service user profile handed to Unicorn.setUserInfo.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    /** The app's user id. */
    public String userId;
    /** The profile fields, as the JSON array text the app builds. */
    public String data;
}
