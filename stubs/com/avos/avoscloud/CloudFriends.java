/*
 * Part of the LeanCloud stand-in (no SDK counterpart): the friend and visitor cloud functions and
 * save rules on the in-process store, standing in for the app's server-side code for friends.
 * - acceptFriendRequest2 (rpc): only the request's addressee may accept a pending request; it
 *   creates the two Friend rows, marks the request accepted (type 1) and returns my Friend row with
 *   theFriend and theFriend.company included. A non-VIP user may hold MAX_FRIENDS_NON_VIP friends
 *   (3311) and add DAILY_FRIEND_ADDS_NON_VIP friends a day, requests and accepts together, counted
 *   in _User.dayFRCount / lastFRAt (3312); other refusals are 3313.
 * - Friend: deleting one user's Friend row deletes the other user's row for the same pair.
 * - FriendRequest: a new request when a pending one from the same sender to the same user exists
 *   is refused (3306); a request by a non-VIP sender, new or resent, counts against the daily
 *   limit (3312).
 * - getVisitData / resetVisitData: total = my VisitHistory rows (one per visitor, as the non-VIP
 *   visitor screen counts them); new = rows updated since the last reset, kept as
 *   _User.visitSeenAt.
 */
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CloudFriends {
    /** Friends a non-VIP user may have. */
    static final int MAX_FRIENDS_NON_VIP = 50;
    /** Friend requests plus accepts a non-VIP user may make per day. */
    static final int DAILY_FRIEND_ADDS_NON_VIP = 10;

    private CloudFriends() {
    }

    static void install(final LocalServer server) {
        server.define("acceptFriendRequest2", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return accept(server, CloudSupport.me(currentUser), CloudSupport.text(params.get("objectId")));
            }
        });
        server.beforeSave("FriendRequest", new LocalServer.Hook() {
            @Override
            public void run(AVObject request, AVUser currentUser) throws AVException {
                checkRequest(server, request, currentUser);
            }
        });
        server.afterDelete("Friend", new LocalServer.Hook() {
            @Override
            public void run(AVObject friend, AVUser currentUser) throws AVException {
                unfriend(server, friend);
            }
        });
        server.define("getVisitData", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return visitData(server, CloudSupport.me(currentUser));
            }
        });
        server.define("resetVisitData", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                AVObject me = AVObject.createWithoutData("_User", CloudSupport.me(currentUser));
                me.put("visitSeenAt", new Date());
                me.save();
                return null;
            }
        });
    }

    // ---- accepting ----

    static AVObject accept(LocalServer server, String me, String requestId) throws AVException {
        Map<String, Object> request = requestId == null ? null : server.row("FriendRequest", requestId);
        if (request == null) {
            throw new AVException(3313, "好友请求不存在");
        }
        if (!me.equals(CloudSupport.idOf(request.get("to")))) {
            throw new AVException(3313, "只能接受发给你的好友请求");
        }
        if (CloudSupport.number(request.get("type")) != 0) {
            throw new AVException(3313, "该好友请求已处理");
        }
        String sender = CloudSupport.idOf(request.get("owner"));
        if (sender == null || server.row("_User", sender) == null) {
            throw new AVException(3313, "对方账号不存在");
        }
        Map<String, Object> meRow = server.row("_User", me);
        String mine = friendRowId(server, me, sender);
        if (mine == null && !CloudSupport.isVip(meRow)) {
            if (CloudSupport.rowsWhere(server, "Friend", "owner", me).size() >= MAX_FRIENDS_NON_VIP) {
                throw new AVException(3311, "非会员最多可添加" + MAX_FRIENDS_NON_VIP + "位好友，开通会员可添加更多好友");
            }
            if (CloudSupport.todayCount(meRow, "dayFRCount", "lastFRAt") >= DAILY_FRIEND_ADDS_NON_VIP) {
                throw new AVException(3312, "非会员每天最多添加" + DAILY_FRIEND_ADDS_NON_VIP + "位好友，开通会员不受限制");
            }
        }
        if (mine == null) {
            mine = newFriend(me, sender);
            CloudSupport.bumpToday(server, me, "dayFRCount", "lastFRAt");
        }
        if (friendRowId(server, sender, me) == null) {
            newFriend(sender, me);
        }
        AVObject done = AVObject.createWithoutData("FriendRequest", requestId);
        done.put("type", 1);
        done.save();
        AVQuery<AVObject> q = new AVQuery<AVObject>("Friend");
        q.include("theFriend");
        q.include("theFriend.company");
        return q.get(mine);
    }

    private static String friendRowId(LocalServer server, String owner, String friend) {
        for (Map<String, Object> f : CloudSupport.rowsWhere(server, "Friend", "owner", owner)) {
            if (friend.equals(CloudSupport.idOf(f.get("theFriend")))) {
                return (String) f.get("objectId");
            }
        }
        return null;
    }

    private static String newFriend(String owner, String friend) throws AVException {
        AVObject f = new AVObject("Friend");
        f.put("owner", AVObject.createWithoutData("_User", owner));
        f.put("theFriend", AVObject.createWithoutData("_User", friend));
        f.save();
        return f.getObjectId();
    }

    /** Removing one side of a friendship removes the other side too. */
    private static void unfriend(LocalServer server, AVObject friend) throws AVException {
        AVObject owner = friend.getAVObject("owner");
        AVObject other = friend.getAVObject("theFriend");
        if (owner == null || other == null) {
            return;
        }
        String mirror = friendRowId(server, other.getObjectId(), owner.getObjectId());
        if (mirror != null) {
            AVObject.createWithoutData("Friend", mirror).delete();
        }
    }

    // ---- requests ----

    private static void checkRequest(LocalServer server, AVObject request, AVUser currentUser) throws AVException {
        AVObject ownerPtr = request.getAVObject("owner");
        AVObject toPtr = request.getAVObject("to");
        String owner = ownerPtr == null ? null : ownerPtr.getObjectId();
        String to = toPtr == null ? null : toPtr.getObjectId();
        boolean isNew = request.getObjectId() == null;
        boolean resent = !isNew && request.getInt("type") == 0 && currentUser != null
                && currentUser.getObjectId() != null && currentUser.getObjectId().equals(owner);
        if (owner == null || (!isNew && !resent)) {
            return;
        }
        if (isNew) {
            for (Map<String, Object> r : CloudSupport.rowsWhere(server, "FriendRequest", "owner", owner)) {
                if (to != null && to.equals(CloudSupport.idOf(r.get("to"))) && CloudSupport.number(r.get("type")) == 0) {
                    throw new AVException(3306, "重复的好友请求");
                }
            }
        }
        Map<String, Object> ownerRow = server.row("_User", owner);
        if (ownerRow != null && !CloudSupport.isVip(ownerRow)
                && CloudSupport.todayCount(ownerRow, "dayFRCount", "lastFRAt") >= DAILY_FRIEND_ADDS_NON_VIP) {
            throw new AVException(3312, "非会员每天最多添加" + DAILY_FRIEND_ADDS_NON_VIP + "位好友，开通会员不受限制");
        }
        CloudSupport.bumpToday(server, owner, "dayFRCount", "lastFRAt");
    }

    // ---- visitors ----

    static HashMap<String, Object> visitData(LocalServer server, String me) {
        Date seen = CloudSupport.dateOf(server.row("_User", me), "visitSeenAt");
        List<Map<String, Object>> visits = CloudSupport.rowsWhere(server, "VisitHistory", "owner", me);
        int fresh = 0;
        for (Map<String, Object> v : visits) {
            Date updated = CloudSupport.dateOf(v, "updatedAt");
            if (seen == null || (updated != null && updated.after(seen))) {
                fresh++;
            }
        }
        HashMap<String, Object> out = new HashMap<String, Object>();
        out.put("total", visits.size());
        out.put("new", fresh);
        return out;
    }
}
