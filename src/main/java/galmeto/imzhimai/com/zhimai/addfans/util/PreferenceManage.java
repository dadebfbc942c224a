package galmeto.imzhimai.com.zhimai.addfans.util;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * App-wide flags kept in one preferences file through the application context, e.g.
 * "CompanyVer" (company list version), "have_new_friend" ("1" while a friend request is unseen),
 * "iscache" ("1" once the friend list is stored locally) and "mishu_noread_count".
 */
public class PreferenceManage {
    private static final String SP_NAME = "PREFERENCE_MANAGE";

    private static SharedPreferences getSp() {
        return GalmeTo.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static void put(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    /**
     * defValue when the key was never put as a String.
     */
    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }
}
