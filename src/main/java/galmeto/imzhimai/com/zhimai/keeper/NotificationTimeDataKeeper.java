/*
 * Stores strings in a private preferences file. Nothing is cached, so each call opens the file
 * from its Context and commits synchronously.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationTimeDataKeeper {

    private static final String SP_FILE_NAME = "NOTIFICATION_TIME_DATA_KEEPER";

    public static void setNotificationTimeData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // A null value removes the key.
        sp.edit().putString(key, value).commit();
    }

    public static String getNotificationTimeData(Context context, String key) {
        // Null for an absent key.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setDateNull(Context context) {
        // A null context is skipped here, whereas the setter and getter would throw on one.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
    }
}
