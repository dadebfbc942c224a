/*
 * Builds AVObject copies of local Friend and FriendRequest records, each holding the record's
 * object id and a nested user object with name, phone, vip and zm. A null input gives an empty
 * AVObject, never null.
 */
package galmeto.imzhimai.com.zhimai.addfans.manage;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;

public class ObjUtil {

    // ======================== 联系人关系 ==============================
    /**
     * 将本地联系人obj转化为AVObj
     */
    public static AVObject friendToAVObj(Friend friend) {
        AVObject avObj = new AVObject();
        if (friend != null) {
            // The outer object takes the relation record's id, while the nested object below takes
            // the friend's own id.
            avObj.setObjectId(friend.getObjId());
            AVObject theFriend = new AVObject();
            theFriend.setObjectId(friend.getFriendObjId());
            theFriend.put("name", friend.getName());
            theFriend.put("mobilePhoneNumber", friend.getPhone());
            theFriend.put("vip", friend.getVip());
            theFriend.put("zm", friend.getZm());
            avObj.put("theFriend", theFriend);
        }
        return avObj;
    }

    // ======================== 添加好友邀请 ==============================
    /**
     * 将FriendRequest转化为AVObj
     */
    public static AVObject friendRequestToObj(FriendRequest friendRequest) {
        AVObject avObj = new AVObject();
        if (friendRequest != null) {
            String key;
            avObj.setObjectId(friendRequest.getObjId());
            AVObject objUser = new AVObject();
            // When the current user owns the request, the nested user is the recipient stored
            // under "to"; otherwise it is the sender stored under "owner".
            if (friendRequest.getOwerObjId().equals(AVUser.getCurrentUser().getObjectId())) {
                key = "to";
                objUser.setObjectId(friendRequest.getToObjId());
            } else {
                key = "owner";
                objUser.setObjectId(friendRequest.getOwerObjId());
            }
            objUser.put("name", friendRequest.getOwerName());
            objUser.put("mobilePhoneNumber", friendRequest.getPhoneNum());
            objUser.put("vip", friendRequest.getOwerVip());
            objUser.put("zm", friendRequest.getOwerZm());
            avObj.put(key, objUser);
        }
        return avObj;
    }
}
