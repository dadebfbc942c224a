/*
 * Part of the LeanCloud stand-in (no SDK counterpart): account, company and fan-adding cloud
 * functions and the _User save rules on the in-process store, standing in for the app's
 * server-side code for users.
 * - _User: a new user gets vip=false and a unique 8-digit zm; its inviteCode (or, when it gave
 *   none, the ic of the InviteCode row for its phone) naming a user's zm sets inviter, and the
 *   inviter (level 1) and the inviter's inviter (level 2) get Underling rows carrying the user's
 *   vip, kept equal to it on later saves. ct follows the company's type.
 * - changeZMID: digits, 6-12 long (5-12 when vl >= 5), unused by other users, once per user
 *   (ZMIDChangeHistory{userId, zm}); sets _User.zm.
 * - getCompanyDataVer / getAllCompany: the Company rows and a version that starts at 1 and rises
 *   with every Company save or delete.
 * - getMobileNumbers: up to MOBILE_NUMBERS_PAGE most recently active users with a phone in the
 *   given province / city, other than me and my friends, as {phone, province, city, avatar}.
 * - requestWXFriendPermission: a non-VIP user may add WX_FANS_DAILY_NON_VIP fans a day; each grant
 *   is kept as WXFriendPermission{owner, count}.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CloudAccount {
    /** Numbers per getMobileNumbers answer. */
    static final int MOBILE_NUMBERS_PAGE = 20;
    /** Fans a non-VIP user may add per day. */
    static final int WX_FANS_DAILY_NON_VIP = 20;

    /** The Company list version; install() starts it again with the store. */
    private static int companyVersion = 1;

    private CloudAccount() {
    }

    static void install(final LocalServer server) {
        companyVersion = 1;
        server.beforeSave("_User", new LocalServer.Hook() {
            @Override
            public void run(AVObject user, AVUser currentUser) throws AVException {
                prepareUser(server, user);
            }
        });
        server.afterSave("_User", new LocalServer.Hook() {
            @Override
            public void run(AVObject user, AVUser currentUser) throws AVException {
                keepUnderlings(server, user);
            }
        });
        server.define("changeZMID", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                changeZmid(server, CloudSupport.me(currentUser), CloudSupport.text(params.get("zmid")));
                return null;
            }
        });
        LocalServer.Hook bump = new LocalServer.Hook() {
            @Override
            public void run(AVObject company, AVUser currentUser) {
                companyVersion++;
            }
        };
        server.afterSave("Company", bump);
        server.afterDelete("Company", bump);
        server.define("getCompanyDataVer", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) {
                HashMap<String, String> out = new HashMap<String, String>();
                out.put("ver", String.valueOf(companyVersion));
                return out;
            }
        });
        server.define("getAllCompany", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) {
                ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                for (Map<String, Object> c : server.rows("Company")) {
                    data.add(CloudSupport.rowMap(server, "Company", c));
                }
                HashMap<String, Object> out = new HashMap<String, Object>();
                out.put("ver", String.valueOf(companyVersion));
                out.put("data", data);
                return out;
            }
        });
        server.define("getMobileNumbers", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return mobileNumbers(server, CloudSupport.me(currentUser),
                        CloudSupport.text(params.get("province")), CloudSupport.text(params.get("city")));
            }
        });
        server.define("requestWXFriendPermission", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return fansPermission(server, CloudSupport.me(currentUser), (int) CloudSupport.number(params.get("count")));
            }
        });
    }

    // ---- _User rules ----

    private static void prepareUser(LocalServer server, AVObject user) throws AVException {
        if (user.getObjectId() == null) {
            if (user.get("vip") == null) {
                user.put("vip", false);
            }
            if (user.getString("zm") == null) {
                user.put("zm", newZm(server));
            }
            String code = user.getString("inviteCode");
            if (code == null || code.length() == 0) {
                for (Map<String, Object> ic : CloudSupport.rowsWhere(server, "InviteCode", "phone",
                        user.getString("mobilePhoneNumber"))) {
                    code = CloudSupport.text(ic.get("ic"));
                }
            }
            List<Map<String, Object>> inviters = code == null || code.length() == 0
                    ? Collections.<Map<String, Object>>emptyList()
                    : CloudSupport.rowsWhere(server, "_User", "zm", code);
            if (!inviters.isEmpty()) {
                user.put("inviter", AVObject.createWithoutData("_User", (String) inviters.get(0).get("objectId")));
            }
        }
        AVObject company = user.getAVObject("company");
        Map<String, Object> companyRow = company == null ? null : server.row("Company", company.getObjectId());
        if (companyRow != null && companyRow.get("type") instanceof Number) {
            user.put("ct", ((Number) companyRow.get("type")).intValue());
        }
    }

    private static String newZm(LocalServer server) {
        while (true) {
            String zm = String.valueOf(10000000 + CloudSupport.RANDOM.nextInt(90000000));
            if (CloudSupport.rowsWhere(server, "_User", "zm", zm).isEmpty()) {
                return zm;
            }
        }
    }

    /** Creates the Underling rows of a newly invited user once, and keeps their vip equal to the user's. */
    private static void keepUnderlings(LocalServer server, AVObject user) throws AVException {
        List<Map<String, Object>> mine = CloudSupport.rowsWhere(server, "Underling", "user", user.getObjectId());
        boolean vip = user.getBoolean("vip");
        AVObject inviter = user.getAVObject("inviter");
        if (mine.isEmpty() && inviter != null) {
            addUnderling(inviter.getObjectId(), user.getObjectId(), 1, vip);
            Map<String, Object> inviterRow = server.row("_User", inviter.getObjectId());
            String second = inviterRow == null ? null : CloudSupport.idOf(inviterRow.get("inviter"));
            if (second != null && !second.equals(user.getObjectId())) {
                addUnderling(second, user.getObjectId(), 2, vip);
            }
            return;
        }
        for (Map<String, Object> u : mine) {
            if (!Boolean.valueOf(vip).equals(u.get("vip"))) {
                AVObject row = AVObject.createWithoutData("Underling", (String) u.get("objectId"));
                row.put("vip", vip);
                row.save();
            }
        }
    }

    private static void addUnderling(String owner, String user, int level, boolean vip) throws AVException {
        AVObject u = new AVObject("Underling");
        u.put("owner", AVObject.createWithoutData("_User", owner));
        u.put("user", AVObject.createWithoutData("_User", user));
        u.put("level", level);
        u.put("vip", vip);
        u.save();
    }

    // ---- changeZMID ----

    static void changeZmid(LocalServer server, String me, String zmid) throws AVException {
        Map<String, Object> meRow = server.row("_User", me);
        int min = meRow != null && CloudSupport.number(meRow.get("vl")) >= 5 ? 5 : 6;
        if (zmid == null || !zmid.matches("[0-9]+")) {
            throw new AVException(CloudSupport.REFUSED, "直脉号只能为数字");
        }
        if (zmid.length() < min || zmid.length() > 12) {
            throw new AVException(CloudSupport.REFUSED, "靓号长度要大于等于" + min + "且小于等于12");
        }
        if (!CloudSupport.rowsWhere(server, "ZMIDChangeHistory", "userId", me).isEmpty()) {
            throw new AVException(CloudSupport.REFUSED, "你已经定制过直脉号!");
        }
        for (Map<String, Object> u : CloudSupport.rowsWhere(server, "_User", "zm", zmid)) {
            if (!me.equals(u.get("objectId"))) {
                throw new AVException(CloudSupport.REFUSED, "该直脉号已被占用");
            }
        }
        AVObject user = AVObject.createWithoutData("_User", me);
        user.put("zm", zmid);
        user.save();
        AVObject history = new AVObject("ZMIDChangeHistory");
        history.put("userId", me);
        history.put("zm", zmid);
        history.save();
    }

    // ---- fan adding ----

    static ArrayList<HashMap<String, Object>> mobileNumbers(LocalServer server, String me, String province, String city) {
        Set<String> skip = new HashSet<String>();
        skip.add(me);
        for (Map<String, Object> f : CloudSupport.rowsWhere(server, "Friend", "owner", me)) {
            skip.add(CloudSupport.idOf(f.get("theFriend")));
        }
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : server.rows("_User")) {
            if (!skip.contains(u.get("objectId")) && u.get("mobilePhoneNumber") instanceof String
                    && (province == null || province.equals(u.get("province")))
                    && (city == null || city.equals(u.get("city")))) {
                users.add(u);
            }
        }
        Collections.sort(users, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Wire.compare(b.get("activeTime"), a.get("activeTime"));
            }
        });
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (Map<String, Object> u : users.subList(0, Math.min(MOBILE_NUMBERS_PAGE, users.size()))) {
            Object profile = CloudSupport.plain(server, u.get("profile"));
            HashMap<String, Object> fan = new HashMap<String, Object>();
            fan.put("phone", u.get("mobilePhoneNumber"));
            fan.put("province", u.get("province"));
            fan.put("city", u.get("city"));
            fan.put("avatar", profile instanceof AVFile ? ((AVFile) profile).getUrl() : "");
            out.add(fan);
        }
        return out;
    }

    static HashMap<String, String> fansPermission(LocalServer server, String me, int count) throws AVException {
        if (!CloudSupport.isVip(server.row("_User", me))) {
            int used = 0;
            for (Map<String, Object> p : CloudSupport.rowsWhere(server, "WXFriendPermission", "owner", me)) {
                if (CloudSupport.isToday(CloudSupport.dateOf(p, "createdAt"))) {
                    used += (int) CloudSupport.number(p.get("count"));
                }
            }
            if (used + count > WX_FANS_DAILY_NON_VIP) {
                throw new AVException(3311, "非会员每天最多可加粉" + WX_FANS_DAILY_NON_VIP + "人，今天还可加"
                        + Math.max(0, WX_FANS_DAILY_NON_VIP - used) + "人，开通会员不受限制");
            }
        }
        AVObject grant = new AVObject("WXFriendPermission");
        grant.put("owner", AVObject.createWithoutData("_User", me));
        grant.put("count", count);
        grant.save();
        HashMap<String, String> out = new HashMap<String, String>();
        out.put("message", "已获得" + count + "个加粉名额");
        return out;
    }
}
