/*
 * Stand-in for LeanCloud's AVAnalytics: page events are accepted and dropped; the "online
 * parameters" come from online_config.json shipped beside this class (every URL points at this
 * machine); a test may change one with setConfigParam, as the server's operator would.
 */
package com.avos.avoscloud;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AVAnalytics {
    private static JSONObject config;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }

    /** The parameters are local and always current. */
    public static void updateOnlineConfig(Context context) {
    }

    /** The parameter's text, or null when there is no such key. */
    public static String getConfigParams(Context context, String key) {
        return config().getString(key);
    }

    /** Changes one online parameter, as the server's operator would (tests only). */
    public static void setConfigParam(String key, String value) {
        config().put(key, value);
    }

    private static synchronized JSONObject config() {
        if (config == null) {
            InputStream in = AVAnalytics.class.getResourceAsStream("online_config.json");
            if (in == null) {
                config = new JSONObject();
            } else {
                try {
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        config = JSON.parseObject(out.toString("UTF-8"));
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return config;
    }
}
