/*
 * Caches the preferences file and its editor on first use through GalmeTo.app. Its file name
 * matches ArticleRelatedUserDataKeeper's, so both classes share entries and either setDateNull
 * wipes both.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

public class CommenSpanUserDataKeeper {

    private static final String SP_FILE_NAME = "COMMEN_SPAN_USER_NAME_DATA_KEEPER";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * Unlike the other class on this file, this method writes nulls through, and putString with
     * null removes the key.
     */
    public static void setCommenSpanUserData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getCommenSpanUserData(String key){
        initSp();
        return  sp.getString(key, null);
    }

    /**
     * The context argument is ignored.
     */
    public static String getCommenSpanUserData(Context context, String key) {
        return getCommenSpanUserData(key);
    }

    public static void setDateNull() {
        initSp();
        editor.clear();
        editor.commit();
    }

    private static void initSp() {
        if (sp == null || editor == null) {
            sp = GalmeTo.app.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
