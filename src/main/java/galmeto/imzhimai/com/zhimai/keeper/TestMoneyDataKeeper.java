/*
 * String store over a private preferences file opened from the caller's Context on every call. It
 * has no cached state, and writes commit synchronously.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class TestMoneyDataKeeper{

    private static final String SP_FILE_NAME = "TESTMONEY_DATA_KEEPER2";

    public static void setTestMoneyData(Context context , String key , String Value) {
        // With a null context the write is silently skipped.
        if (context !=null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, Value);
            editor.commit();
        }
    }

    public static String getTestMoneyData(Context context , String key){
        if(context !=null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            // Null here means the key is absent.
            return sp.getString(key, null);
        }else return "";
    }

    public static void setDateNull(Context context) {
        // There is no context null check here, unlike the setter and getter.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sp.edit();
        editor.clear();
        editor.commit();
    }


}
