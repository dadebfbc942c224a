/*
 * Builds the intent that opens PeopleMsgActivity for a user, taking the id from either an AVObject
 * or a Friend record.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVObject;

import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;

public class CheckIsFriend {

    /**
     * Puts the object's id under the userId extra; a null object gives a null intent, so callers
     * must check before starting it.
     */
    public Intent checkWithMySelf(AVObject avObject, Context mContext) {
        Intent intent;
        if (avObject == null) {
            intent = null;
        } else {
            intent = new Intent(mContext, PeopleMsgActivity.class);

            intent.putExtra("userId", avObject.getObjectId());

        }

        return intent;
    }
    /**
     * Works like the AVObject overload, but the userId extra comes from the friend's
     * getFriendObjId.
     */
    public Intent checkWithMySelf(Friend friend, Context mContext, int tag) {
        Intent intent;
        if (friend == null) {
            intent = null;
        } else {
            String objectId = friend.getFriendObjId();
            intent = new Intent(mContext, PeopleMsgActivity.class);
            intent.putExtra("userId", objectId);
        }

        return intent;
    }
}
