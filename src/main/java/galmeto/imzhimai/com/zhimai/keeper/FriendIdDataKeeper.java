/*
 * Stores string values under caller-chosen keys in its own private preferences file, with set,
 * remove, get and clear-all operations.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class FriendIdDataKeeper {

	private final static String SP_FRIEND__ID_DATA_KEEPER = "FRIEND_ID_DATA_KEEPER";


	public static void setFriendId(Context con, String key, String Value) {

		if (con == null) {
			return;
		}

		SharedPreferences sp = con.getSharedPreferences(
				SP_FRIEND__ID_DATA_KEEPER, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, Value);
		editor.commit();
	}

    public static void removetFriendId(Context con, String key){
        if (con == null) {
            return;
        }

        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND__ID_DATA_KEEPER,
        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

	/**
	 * A null context gives an empty string, while a key that was never set or was removed gives
	 * null, so callers can get two different empty results.
	 */
	public static String getFriendId(Context con, String key) {
		if (con == null) {
			return "";
		}
		SharedPreferences sp = con.getSharedPreferences(
				SP_FRIEND__ID_DATA_KEEPER,
				Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

    /**
     * Clears every key in the file at once; the context is used without a check, so it must be
     * non-null.
     */
    public static void setDateNull(Context con){
        SharedPreferences sp = con.getSharedPreferences(
                SP_FRIEND__ID_DATA_KEEPER, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
