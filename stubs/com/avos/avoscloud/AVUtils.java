/*
 * Stand-in for LeanCloud's AVUtils: only the ISO-8601 date parsing the app uses.
 */
package com.avos.avoscloud;

import java.util.Date;

public class AVUtils {
    /** Parses "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC), as the cloud maps write createdAt; null if it does not parse. */
    public static Date dateFromString(String content) {
        return Wire.parseIso(content);
    }
}
