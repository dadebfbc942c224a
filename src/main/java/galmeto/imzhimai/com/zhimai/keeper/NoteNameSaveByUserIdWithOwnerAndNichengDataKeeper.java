/*
 * Stores strings in a preferences file that initSp opens once through GalmeTo.app and caches with
 * a shared editor. Writes commit synchronously, reads give null for absent keys, and setDateNull
 * clears the whole file.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * String store over its own preferences file, opened lazily via GalmeTo.app.
 */
public class NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper {

    private static final String SP_FILE_NAME = "ACTICLE_DATA_KEEPER_NICHENG";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    public static void setNameData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getNameData(String key){
        initSp();
        return  sp.getString(key, null);
    }

    /**
     * The context argument is ignored; this delegates to the cached file.
     */
    public static String getNameData(Context context, String key) {
        return getNameData(key);
    }

    public static void setDateNull() {
        initSp();
        editor.clear();
        editor.commit();
    }

    private static void initSp() {
        // Only sp is checked. This is enough because editor is always assigned right after sp.
        if (sp == null) {
            sp = GalmeTo.app.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
