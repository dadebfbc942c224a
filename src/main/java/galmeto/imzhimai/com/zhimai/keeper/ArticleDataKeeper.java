/*
 * Keeps string values in one private preferences file whose SharedPreferences and Editor are
 * cached in static fields, so every method calls initSp before touching them. Writes use commit,
 * which saves synchronously before returning. The Context overloads ignore their context and use
 * the same cached file.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * String key/value store over one preferences file. GalmeTo.app must be set before the first
 * call, since the file is opened lazily through it.
 */
public class ArticleDataKeeper {

    private static final String SP_FILE_NAME = "ACTICLE_DATA_KEEPER2";

    private static SharedPreferences sp = null;
    /**
     * A single editor is reused for every write, so pending edits from one caller are committed by
     * the next commit on this class.
     */
    private static SharedPreferences.Editor editor = null;

    public static void setArticleData( String key , String Value) {
        initSp();
        editor.putString(key, Value);
        editor.commit();
    }

    public static String getArticleData(String key){
        initSp();
        // Returns null when the key was never stored or was removed.
        return  sp.getString(key, null);
    }

    public static void setArticleData(Context context, String key, String Value) {
        setArticleData(key, Value);
    }

    public static String getArticleData(Context context, String key) {
        return getArticleData(key);
    }

    /**
     * Wipes every key in this file, not just one entry.
     */
    public static void setDateNull() {
        initSp();
        editor.clear();
        editor.commit();
    }

    private static void initSp() {
        // Both fields are set together here, so checking either one is enough to know the file is
        // open.
        if (sp == null || editor == null) {
            sp = GalmeTo.app.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
