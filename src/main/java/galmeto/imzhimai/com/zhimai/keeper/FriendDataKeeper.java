/*
 * Caches the friend list as one JSON array string in a private SharedPreferences file, along with
 * a separate update-time string, and turns that string back into AVObject lists. getSpFriendList
 * reads the stored string through friendData and parses each array element into an AVObject.
 * getFriendMbl builds on that list to pull out each friend's phone number. The readers return data
 * only after setFriendData has stored JSON array text, and cleanData drops the list but leaves the
 * update time in place.
 */
package galmeto.imzhimai.com.zhimai.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

public class FriendDataKeeper {

    /**
     * The preferences file used by every method here; the keys friendData and friendUpdataTime
     * live in it.
     */
    private final static String SP_FRIEND_DATA_KEEPER = "FRIEND_DATA_KEEPER";

    // 获取数据
    public static String friendData(Context context) {
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(SP_FRIEND_DATA_KEEPER,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            // If the file cannot be opened, the result is the same as a missing key: no cached
            // data.
            return null;
        }
        return sp.getString("friendData", null);
    }

    // 设置数据
    public static void setFriendData(Context context, String friendData) {
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(SP_FRIEND_DATA_KEEPER,
                    Context.MODE_PRIVATE);
            if (sp == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("friendData", friendData);
        editor.commit();
    }

    // 获取数据更新时间
    public static String friendUpdataTime(Context context) {
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(SP_FRIEND_DATA_KEEPER,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
        return sp.getString("friendUpdataTime", null);
    }

    // 设置数据更新时间
    public static void setFriendUpdataTime(Context context,
                                           String friendUpdataTime) {
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(SP_FRIEND_DATA_KEEPER,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("friendUpdataTime", friendUpdataTime);
        editor.commit();
    }


    //获取shareprefenence里的friend列表
    public static ArrayList<AVObject> getSpFriendList(Context mContext) {
        // Null means nothing usable is cached: a null or empty string, or an empty array. A
        // non-empty array gives a list of the elements that parsed, so a stored array of three
        // with one bad entry gives two.
        ArrayList<AVObject> friendList = null;
        String spFriendString = FriendDataKeeper.friendData(mContext);
        if (spFriendString != null && !spFriendString.equals("")) {
            friendList = new ArrayList<AVObject>();
            JSONArray spFriend = JSONObject.parseArray(spFriendString);
            if (spFriend != null && spFriend.size() > 0) {
                for (int j = 0; j < spFriend.size(); j++) {
                    String ob = spFriend.get(j).toString();
                    try {
                        friendList.add(AVObject.parseAVObject(ob));
                    } catch (Exception e) {

                    }

                }
            } else {
                friendList = null;
            }

        }
        return friendList;

    }

    /**
     * Each friend record holds the friend user under theFriend as text, which is parsed again to
     * read mobilePhoneNumber. A record missing either field throws and is skipped. The result is
     * null when getSpFriendList is null, and otherwise may be empty.
     */
    public static ArrayList<String> getFriendMbl(Context mContext) {
        ArrayList<String> aList = null;
        //从friend列表中取出各联系人的手机号
        final ArrayList<AVObject> objList = getSpFriendList(mContext);
        if (objList != null && objList.size() > 0) {
            aList = new ArrayList<>();
            for (int i = 0; i < objList.size(); i++) {
                try {
                    String _friend = objList.get(i).get("theFriend").toString();
                    AVObject friendObj = AVObject.parseAVObject(_friend);
                    aList.add(friendObj.get("mobilePhoneNumber").toString());
                } catch (Exception e) {
                    continue;
                }

            }
        }
        return aList;
    }


    public static void cleanData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FRIEND_DATA_KEEPER,
                Context.MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Putting null for the key removes it, so friendData afterwards returns null.
        editor.putString("friendData", null);
        editor.commit();
    }
}
