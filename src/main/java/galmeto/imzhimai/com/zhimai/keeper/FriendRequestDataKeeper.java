/*
 * Caches the friend request list as a JSON array string, with its update time, in a private
 * preferences file, and rebuilds it as AVObjects. getSpFriendRequestList parses the cached string,
 * and getFriendRequestMbl walks those requests to collect the other party's phone numbers,
 * comparing each against Global.userIdNumber. The same file also holds per-key id strings written
 * by setFriendRequestId, so those keys share a namespace with friendRequestData and
 * friendRequestUpdataTime.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.Global;

public class FriendRequestDataKeeper {

	private final static String SP_FRIEND_REQUEST_DATA_KEEPER = "FRIEND_REQUEST_DATA_KEEPER";

	// 获取数据
	public static String friendRequestData(Context context) {
		// The context must be non-null; getSharedPreferences is called on it directly here and in
		// the other list methods.
		SharedPreferences sp = context.getSharedPreferences(
				SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);
		return sp.getString("friendRequestData", null);
	}

	// 设置数据
	public static void setFriendRequestData(Context context,
											String friendRequestData) {
		SharedPreferences sp = context.getSharedPreferences(
				SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("friendRequestData", friendRequestData);
		editor.commit();
	}

	// 获取数据更新时间
	public static String friendRequestUpdataTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);
		return sp.getString("friendRequestUpdataTime", null);
	}

	// 设置数据更新时间
	public static void setFriendRequestUpdataTime(Context context,
												  String friendRequestUpdataTime) {
		SharedPreferences sp = context.getSharedPreferences(
				SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("friendRequestUpdataTime", friendRequestUpdataTime);
		editor.commit();
	}


    //获取shareprefenence里的friendrequest列表
    public static ArrayList<AVObject> getSpFriendRequestList(Context mContext) {
        // Null means nothing usable is cached: a null or empty string, or an array with no
        // elements. A non-empty array gives a list of the elements that parsed, with failures
        // dropped silently, so three stored requests with one bad entry give two.
        ArrayList<AVObject> friendRequestList = null;
        String spFriendString = FriendRequestDataKeeper.friendRequestData(mContext);
        if (spFriendString != null && !spFriendString.equals("")) {
            friendRequestList = new ArrayList<AVObject>();
            JSONArray spFriendRequest = JSONObject.parseArray(spFriendString);
            if (spFriendRequest != null && spFriendRequest.size() > 0) {
                for (int j = 0; j < spFriendRequest.size(); j++) {
                    String ob = spFriendRequest.get(j).toString();
                    try {
                        friendRequestList.add(AVObject.parseAVObject(ob));
                    } catch (Exception e) {

                    }

                }
            } else {
                friendRequestList = null;
            }

        }
        return friendRequestList;

    }

    /**
     * Each request is expected to carry owner and to as AVObject text. Both sides are parsed, and
     * any phone number that differs from Global.userIdNumber is kept.
     */
    public static ArrayList<String> getFriendRequestMbl(Context mContext) {
        ArrayList<String> aList = null;
        //从friendrequest列表中取出对方（非当前用户）的手机号
        final ArrayList<AVObject> objList = getSpFriendRequestList(mContext);
        if (objList != null && objList.size() > 0) {
            aList = new ArrayList<>();
            for (int i = 0; i < objList.size(); i++) {
                try {
                    // Owner and to sit in separate try blocks, so a bad owner does not stop the to
                    // number from being read.
                    String fo = objList.get(i).get("owner").toString();
                    AVObject friendObjo = AVObject.parseAVObject(fo);
                    String mblo = friendObjo.get("mobilePhoneNumber").toString();
                    // Example: if the owner number equals Global.userIdNumber and the to number
                    // differs, only the to number is added. If both differ, both are added, and
                    // numbers repeated across requests are added each time.
                    if(mblo != null && !mblo.equals(Global.userIdNumber)) {
                        aList.add(mblo);
                    }

                } catch (Exception e) {

                }

                try {
                    String ft = objList.get(i).get("to").toString();
                    AVObject friendObjt = AVObject.parseAVObject(ft);
                    String mblt = friendObjt.get("mobilePhoneNumber").toString();
                    if(mblt != null && !mblt.equals(Global.userIdNumber)) {
                        aList.add(mblt);
                    }
                } catch (Exception e) {

                }

            }
        }
        return aList;
    }




    public static void cleanData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_FRIEND_REQUEST_DATA_KEEPER,
				Context.MODE_PRIVATE);
		if (sp == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		// Removes only the list; the update time and any id keys in the file stay.
		editor.putString("friendRequestData", null);
		editor.commit();
	}

    /**
     * Writes into the same file as the cached list, so a key of friendRequestData or
     * friendRequestUpdataTime would replace those entries.
     */
    public static void setFriendRequestId(Context con, String key, String Value){
        if(con == null){
            return;
        }
        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, Value);
        editor.commit();
    }

    public static void removetFriendRequestId(Context con, String key){
        if (con == null) {
            return;
        }
        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns an empty string for a null context and null for an unset key.
     */
    public static String getFriendRequestId(Context con, String key){
        if (con == null) {
            return "";
        }
        SharedPreferences sp = con.getSharedPreferences(SP_FRIEND_REQUEST_DATA_KEEPER, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
