package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * String store over its own file, opened lazily via GalmeTo.app. This class offers no way to
 * clear stored values.
 */
public class VersionCodeKeeper {

    private static final String SP_FILE_NAME = "VERSION_DATA_KEEPER";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    public static void setVersionCodeData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getVersionCodeData(String key){
        initSp();
        return  sp.getString(key, null);
    }

    private static void initSp() {
        if (sp == null || editor == null) {
            sp = GalmeTo.app.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
