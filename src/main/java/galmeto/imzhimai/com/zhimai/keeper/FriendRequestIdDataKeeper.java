/*
 * Keeps string values under caller-chosen keys in its own private preferences file, with set,
 * remove, get and clear-all operations. This file is separate from the one FriendRequestDataKeeper
 * uses for its id methods.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class FriendRequestIdDataKeeper {

	private final static String SP_FRIEND_REQUEST_ID_DATA_KEEPER = "FRIEND_REQUEST_ID_DATA_KEEPER";


	public static void setFriendRequestId(Context con, String key, String Value) {

		if (con == null) {
			return;
		}

		SharedPreferences sp = con.getSharedPreferences(
				SP_FRIEND_REQUEST_ID_DATA_KEEPER, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, Value);
		editor.commit();
	}

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void removetFriendRequestId(Context con, String key){
        if (con == null) {
            return;
        }

        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND_REQUEST_ID_DATA_KEEPER,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * A null context gives an empty string, while an unset key gives null.
     */
    public static String getFriendRequestId(Context con, String key){
        if (con == null) {
            return "";
        }
        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND_REQUEST_ID_DATA_KEEPER,
                Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * Empties the whole file; the context is used without a null check, so it must be non-null.
     */
    public static void setDateNull(Context con){
        SharedPreferences sp = con.getSharedPreferences(
                SP_FRIEND_REQUEST_ID_DATA_KEEPER, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
