/*
 * Stores strings in a preferences file opened lazily through GalmeTo.app and cached with its
 * editor. The file name matches the one used by CommenSpanUserDataKeeper, so both classes read and
 * write the same entries, and setDateNull here also clears that class's data. The Context
 * overloads ignore their context.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

public class ArticleRelatedUserDataKeeper {

    private static final String SP_FILE_NAME = "COMMEN_SPAN_USER_NAME_DATA_KEEPER";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    public static void setCommenSpanUserData( String key , String Value) {
        // A null key or value is dropped silently, so a stored entry cannot be removed by writing
        // null through this class.
        if (key != null && Value != null) {
            initSp();
            editor.putString(key, Value);
            editor.commit();
        }

    }

    public static String getCommenSpanUserData(String key){
        initSp();
        // Gives null for a key that is absent.
        return  sp.getString(key, null);
    }

    public static void setCommenSpanUserData(Context context, String key, String Value) {
        setCommenSpanUserData(key, Value);
    }

    public static String getCommenSpanUserData(Context context, String key) {
        return getCommenSpanUserData(key);
    }

    /**
     * Clears every entry in the shared file.
     */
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
