package galmeto.imzhimai.com.zhimai.utils;

import android.util.Log;

/**
 * Short log calls under one tag.
 */
public class L {
    private static final String TAG = "ZhiMai";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
