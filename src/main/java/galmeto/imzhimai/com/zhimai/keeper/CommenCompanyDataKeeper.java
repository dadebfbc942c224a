/*
 * Writes and reads strings through initSp. Each write is committed synchronously, and reads return
 * null for unknown keys.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * String store over its own preferences file, opened lazily via GalmeTo.app. One cached editor
 * is reused for every write.
 */
public class CommenCompanyDataKeeper {

    private static final String SP_FILE_NAME = "COMMEN_COMPANY_NAME_DATA_KEEPER";

    private static SharedPreferences sp = null;
    private static SharedPreferences.Editor editor = null;

    public static void setCommenCompanyData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getCommenCompanyData(String key){
        initSp();
        // Null means the key is absent; an empty string is a stored value.
        return  sp.getString(key, null);
    }

    /**
     * Removes all keys in this file with one synchronous commit.
     */
    public static void setDateNull() {
        initSp();
        editor.clear();
        editor.commit();
    }

    private static void initSp() {
        // Opens the file once per process; later calls reuse the cached pair.
        if (sp == null || editor == null) {
            sp = GalmeTo.app.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
