/*
 * Keeps strings in its own preferences file, which initSp opens lazily through GalmeTo.app and
 * caches with a shared editor. Writes are committed synchronously.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

public class CommenReplyDataKeeper {

    private static final String SP_FILE_NAME = "COMMEN_REPLY_DATA_KEEPER";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * A null value is passed to putString, which removes the key.
     */
    public static void setCommenSpanUserData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getCommenCompanyData(String key){
        initSp();
        // Returns null when nothing is stored under the key.
        return  sp.getString(key, null);
    }

    /**
     * Clears every key in this file.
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
