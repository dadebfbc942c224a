/*
 * Part of the LeanCloud stand-in (no SDK counterpart): helpers shared by the cloud functions and
 * save rules (CloudFeed, CloudFriends, CloudAccount, CloudMoney). They read the in-process store's
 * rows directly, write through AVObject.save()/delete() so the other rules run, and turn stored
 * rows into the values a cloud function hands to the app: HashMap for objects, ArrayList for
 * arrays, AVObject for pointers, AVFile for files, Date for dates, and ISO strings for createdAt /
 * updatedAt inside maps.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class CloudSupport {
    /** Code of a refusal by a cloud function whose callers show only the text (invented). */
    static final int REFUSED = 3300;

    static final Random RANDOM = new Random();

    private CloudSupport() {
    }

    /** The caller's user id; a call without a logged-in user is refused. */
    static String me(AVUser currentUser) throws AVException {
        if (currentUser == null || currentUser.getObjectId() == null) {
            throw new AVException(REFUSED, "请先登录");
        }
        return currentUser.getObjectId();
    }

    // ---- reading stored rows ----

    /** The rows of a class whose field equals (or points at) the value; none for a null value. */
    static List<Map<String, Object>> rowsWhere(LocalServer server, String className, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : server.rows(className)) {
            if (value != null && matches(r.get(key), value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** A stored value equals the id or value (pointers compare by objectId). */
    static boolean matches(Object stored, Object value) {
        if (stored == null) {
            return false;
        }
        String id = idOf(stored);
        if (id != null) {
            return id.equals(value);
        }
        return stored.equals(value) || (stored instanceof Number && value instanceof Number
                && ((Number) stored).doubleValue() == ((Number) value).doubleValue());
    }

    /** The objectId of a stored pointer (or the string itself), else null. */
    static String idOf(Object stored) {
        if (stored instanceof Map) {
            Object id = ((Map<?, ?>) stored).get("objectId");
            return id instanceof String ? (String) id : null;
        }
        return null;
    }

    static Date dateOf(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        if ("Date".equals(Wire.typeOf(v))) {
            return Wire.parseIso((String) ((Map<?, ?>) v).get("iso"));
        }
        return null;
    }

    static boolean isVip(Map<String, Object> userRow) {
        return userRow != null && Boolean.TRUE.equals(userRow.get("vip"));
    }

    static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    static String text(Object v) {
        return v == null ? null : v.toString();
    }

    // ---- days and daily counters ----

    /** Midnight today, device time. */
    static Date startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static boolean isToday(Date d) {
        return d != null && !d.before(startOfToday());
    }

    /** The user's counter for today: countKey when atKey is a time of today, else 0. */
    static int todayCount(Map<String, Object> userRow, String countKey, String atKey) {
        if (!isToday(dateOf(userRow, atKey))) {
            return 0;
        }
        return (int) number(userRow.get(countKey));
    }

    /** Adds one to the user's counter for today and stamps atKey with now. */
    static void bumpToday(LocalServer server, String userId, String countKey, String atKey) throws AVException {
        Map<String, Object> userRow = server.row("_User", userId);
        if (userRow == null) {
            return;
        }
        AVObject u = AVObject.createWithoutData("_User", userId);
        u.put(countKey, todayCount(userRow, countKey, atKey) + 1);
        u.put(atKey, new Date());
        u.save();
    }

    // ---- stored rows as cloud function results ----

    /** A stored value as the app receives it from a cloud function. */
    static Object plain(LocalServer server, Object wire) {
        if (wire == null) {
            return null;
        }
        String type = Wire.typeOf(wire);
        if ("Pointer".equals(type)) {
            Map<?, ?> m = (Map<?, ?>) wire;
            String cls = (String) m.get("className");
            String id = (String) m.get("objectId");
            Map<String, Object> r = server.row(cls, id);
            return r != null ? Wire.decodeRow(server, cls, r, null, null) : AVObject.createWithoutData(cls, id);
        }
        if (type != null) {
            return Wire.decode(server, wire, null, null, false);
        }
        if (wire instanceof Map) {
            HashMap<String, Object> out = new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) wire).entrySet()) {
                out.put(String.valueOf(e.getKey()), plain(server, e.getValue()));
            }
            return out;
        }
        if (wire instanceof List) {
            ArrayList<Object> out = new ArrayList<Object>();
            for (Object e : (List<?>) wire) {
                out.add(plain(server, e));
            }
            return out;
        }
        return Wire.decode(server, wire, null, null, false);
    }

    /** A whole row as a map: its fields, objectId, className and createdAt/updatedAt as ISO text. */
    static HashMap<String, Object> rowMap(LocalServer server, String className, Map<String, Object> row) {
        HashMap<String, Object> out = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!Wire.isMeta(e.getKey())) {
                out.put(e.getKey(), plain(server, e.getValue()));
            }
        }
        out.put("objectId", row.get("objectId"));
        out.put("className", className);
        Date created = dateOf(row, "createdAt");
        Date updated = dateOf(row, "updatedAt");
        if (created != null) {
            out.put("createdAt", Wire.iso(created));
        }
        if (updated != null) {
            out.put("updatedAt", Wire.iso(updated));
        }
        return out;
    }

    /**
     * A user as a map (see rowMap), with displayName set from the viewer's remark names
     * (userId -> UserPrefs.displayName); null when the pointer or row is missing.
     */
    static HashMap<String, Object> userMap(LocalServer server, Object pointer, Map<String, String> displayNames) {
        String id = idOf(pointer);
        Map<String, Object> r = id == null ? null : server.row("_User", id);
        if (r == null) {
            return null;
        }
        HashMap<String, Object> out = rowMap(server, "_User", r);
        String remark = displayNames == null ? null : displayNames.get(id);
        if (remark != null) {
            out.put("displayName", remark);
        }
        return out;
    }

    /** The remark names the user gave others: UserPrefs owner=me, user -> displayName. */
    static Map<String, String> displayNames(LocalServer server, String me) {
        Map<String, String> out = new HashMap<String, String>();
        for (Map<String, Object> p : rowsWhere(server, "UserPrefs", "owner", me)) {
            String user = idOf(p.get("user"));
            Object name = p.get("displayName");
            if (user != null && name instanceof String && ((String) name).length() > 0) {
                out.put(user, (String) name);
            }
        }
        return out;
    }
}
