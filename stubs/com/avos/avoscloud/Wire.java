/*
 * Part of the LeanCloud stand-in (no SDK counterpart): converts field values between the Java
 * objects the app puts and gets (AVObject, AVFile, Date, List, Map) and the JSON-shaped values the
 * in-process store keeps and AVObject.toString() writes.
 *
 * Stored ("wire") values: String, Number, Boolean, lists (ArrayList), plain maps (the map class the
 * app put: HashMap or fastjson JSONObject, contents kept raw), and typed maps
 * {"__type":"Pointer"|"File"|"Date"|"Object", ...}. Pointers, files and dates are decoded back into
 * AVObject (AVUser for _User), AVFile and Date at the top level of a field and inside lists; inside
 * plain maps they stay raw JSON maps, as the callers read relateUsers.
 */
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Wire {
    static final String TYPE = "__type";

    /** How AVObject values are written. */
    enum Mode {
        /** To the store: pointers only; unsaved objects and files are saved first. */
        STORE,
        /** Into a query condition: pointers only, nothing is saved. */
        QUERY,
        /** Into toString() JSON: objects holding fields are written whole. */
        TEXT
    }

    private Wire() {
    }

    // ---- dates ----

    static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static Date parseIso(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static Map<String, Object> date(Date date) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(TYPE, "Date");
        m.put("iso", iso(date));
        return m;
    }

    static Map<String, Object> pointer(String className, String objectId) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(TYPE, "Pointer");
        m.put("className", className);
        m.put("objectId", objectId);
        return m;
    }

    static String typeOf(Object wire) {
        if (wire instanceof Map) {
            Object t = ((Map<?, ?>) wire).get(TYPE);
            return t instanceof String ? (String) t : null;
        }
        return null;
    }

    // ---- Java -> wire ----

    static Object encode(Object value, Mode mode) throws AVException {
        if (value == null) {
            return null;
        }
        if (value instanceof AVObject) {
            AVObject o = (AVObject) value;
            if (mode == Mode.TEXT) {
                return o.hasContent() ? objectJson(o) : pointer(o.getClassName(), o.getObjectId());
            }
            if (mode == Mode.STORE && o.getObjectId() == null) {
                o.save();
            }
            return pointer(o.getClassName(), o.getObjectId());
        }
        if (value instanceof AVFile) {
            AVFile f = (AVFile) value;
            if (mode == Mode.STORE && f.getObjectId() == null) {
                f.save();
            }
            return f.toWire();
        }
        if (value instanceof Date) {
            return date((Date) value);
        }
        if (value instanceof Map) {
            return encodeRawMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object e : (Collection<?>) value) {
                list.add(encode(e, mode));
            }
            return list;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        }
        return value;
    }

    /** Encodes without saving anything (for conditions and text). */
    static Object encodeQuiet(Object value, Mode mode) {
        try {
            return encode(value, mode);
        } catch (AVException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain map keeps its class (HashMap or fastjson JSONObject); objects inside become raw JSON maps. */
    private static Map<String, Object> encodeRawMap(Map<?, ?> map) {
        boolean fast = map instanceof JSONObject;
        Map<String, Object> out = fast ? new JSONObject() : new HashMap<String, Object>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), encodeRaw(e.getValue(), fast));
        }
        return out;
    }

    private static Object encodeRaw(Object value, boolean fast) {
        if (value instanceof AVObject) {
            AVObject o = (AVObject) value;
            Map<String, Object> m = fast ? new JSONObject() : new HashMap<String, Object>();
            m.putAll(pointer(o.getClassName(), o.getObjectId()));
            return m;
        }
        if (value instanceof AVFile) {
            Map<String, Object> m = fast ? new JSONObject() : new HashMap<String, Object>();
            m.putAll(((AVFile) value).toWire());
            return m;
        }
        if (value instanceof Date) {
            Map<String, Object> m = fast ? new JSONObject() : new HashMap<String, Object>();
            m.putAll(date((Date) value));
            return m;
        }
        if (value instanceof Map) {
            return encodeRawMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> list = value instanceof JSONArray ? new JSONArray() : new ArrayList<Object>();
            for (Object e : (Collection<?>) value) {
                list.add(encodeRaw(e, fast));
            }
            return list;
        }
        return value;
    }

    /** The whole object as JSON-shaped maps: className, objectId, dates and its fields. */
    static Map<String, Object> objectJson(AVObject o) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(TYPE, "Object");
        m.put("javaClass", o.getClass().getName());
        m.put("className", o.getClassName());
        m.put("objectId", o.getObjectId());
        if (o.getCreatedAt() != null) {
            m.put("createdAt", iso(o.getCreatedAt()));
        }
        if (o.getUpdatedAt() != null) {
            m.put("updatedAt", iso(o.getUpdatedAt()));
        }
        Map<String, Object> fields = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : o.fields().entrySet()) {
            if (e.getValue() != null) {
                fields.put(e.getKey(), encodeQuiet(e.getValue(), Mode.TEXT));
            }
        }
        m.put("fields", fields);
        return m;
    }

    // ---- wire -> Java ----

    /**
     * Decodes one field value.
     *
     * @param server  the store, to expand included pointers; null when decoding parsed text
     * @param include the include paths below this value, or null
     * @param select  the selected keys below this value, or null for all
     * @param parsed  true when the value comes from parsed text: lists become fastjson JSONArray
     */
    static Object decode(LocalServer server, Object wire, PathTree include, PathTree select, boolean parsed) {
        if (wire == null) {
            return null;
        }
        if (wire instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) wire;
            String type = typeOf(m);
            if ("Date".equals(type)) {
                return parseIso((String) m.get("iso"));
            }
            if ("Pointer".equals(type)) {
                String cls = (String) m.get("className");
                String id = (String) m.get("objectId");
                if (server != null && include != null) {
                    Map<String, Object> row = server.row(cls, id);
                    if (row != null) {
                        return decodeRow(server, cls, row, include, select);
                    }
                }
                AVObject o = AVObject.newInstance(cls);
                o.setObjectId(id);
                return o;
            }
            if ("Object".equals(type)) {
                return decodeObjectJson(m);
            }
            if ("File".equals(type)) {
                return AVFile.fromWire(m);
            }
            return copyRaw(m);
        }
        if (wire instanceof List) {
            List<Object> list = parsed ? new JSONArray() : new ArrayList<Object>();
            for (Object e : (List<?>) wire) {
                list.add(decode(server, e, include, select, parsed));
            }
            return list;
        }
        if (wire instanceof BigDecimal) {
            return ((BigDecimal) wire).doubleValue();
        }
        return wire;
    }

    /** A stored row as a fresh object, with included pointers expanded and only selected keys. */
    static AVObject decodeRow(LocalServer server, String className, Map<String, Object> row,
                              PathTree include, PathTree select) {
        AVObject o = AVObject.newInstance(className);
        o.setObjectId((String) row.get("objectId"));
        o.setDates((Date) decode(null, row.get("createdAt"), null, null, false),
                (Date) decode(null, row.get("updatedAt"), null, null, false));
        if (row.get("ACL") instanceof Map) {
            o.setACL(AVACL.fromWire((Map<?, ?>) row.get("ACL")));
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey();
            if (isMeta(key) || (select != null && !select.allows(key))) {
                continue;
            }
            o.fields().put(key, decode(server, e.getValue(),
                    include == null ? null : include.child(key),
                    select == null ? null : select.childSelect(key), false));
        }
        return o;
    }

    /** An object written by objectJson, read back from parsed text. */
    static AVObject decodeObjectJson(Map<?, ?> m) {
        AVObject o = AVObject.newInstance((String) m.get("className"), (String) m.get("javaClass"));
        o.setObjectId((String) m.get("objectId"));
        o.setDates(parseIso((String) m.get("createdAt")), parseIso((String) m.get("updatedAt")));
        Object fields = m.get("fields");
        if (fields instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) fields).entrySet()) {
                o.fields().put(String.valueOf(e.getKey()), decode(null, e.getValue(), null, null, true));
            }
        }
        return o;
    }

    static boolean isMeta(String key) {
        return "objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key)
                || "ACL".equals(key);
    }

    /** A deep copy that keeps each map's and list's class (HashMap / JSONObject, ArrayList / JSONArray). */
    static Object copyRaw(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Map<String, Object> out = map instanceof JSONObject ? new JSONObject() : new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.put(String.valueOf(e.getKey()), copyRaw(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = value instanceof JSONArray ? new JSONArray() : new ArrayList<Object>();
            for (Object e : (List<?>) value) {
                out.add(copyRaw(e));
            }
            return out;
        }
        return value;
    }

    // ---- comparing stored values ----

    /** A value that compares by meaning: pointers by class and id, files by id, dates and numbers by value. */
    static Object key(Object wire) {
        String type = typeOf(wire);
        if (type != null) {
            Map<?, ?> m = (Map<?, ?>) wire;
            if ("Pointer".equals(type) || "Object".equals(type)) {
                return "P:" + m.get("className") + ":" + m.get("objectId");
            }
            if ("File".equals(type)) {
                return "F:" + m.get("objectId");
            }
            if ("Date".equals(type)) {
                Date d = parseIso((String) m.get("iso"));
                return d == null ? null : (double) d.getTime();
            }
        }
        if (wire instanceof Number) {
            return ((Number) wire).doubleValue();
        }
        if (wire instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object e : (List<?>) wire) {
                out.add(key(e));
            }
            return out;
        }
        return wire;
    }

    static boolean same(Object a, Object b) {
        Object ka = key(a);
        Object kb = key(b);
        return ka == null ? kb == null : ka.equals(kb);
    }

    /** Orders numbers, dates and strings; a missing value sorts first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        Object ka = key(a);
        Object kb = key(b);
        if (ka == null || kb == null) {
            return ka == null ? (kb == null ? 0 : -1) : 1;
        }
        if (ka instanceof Comparable && ka.getClass() == kb.getClass()) {
            return ((Comparable) ka).compareTo(kb);
        }
        return String.valueOf(ka).compareTo(String.valueOf(kb));
    }

    /**
     * A tree of dotted paths, for include() and selectKeys(). For selects, a node marked all
     * keeps every key below it ("owner" or "owner.*").
     */
    static final class PathTree {
        final Map<String, PathTree> kids = new HashMap<String, PathTree>();
        boolean all;

        static PathTree of(Collection<String> paths) {
            if (paths == null || paths.isEmpty()) {
                return null;
            }
            PathTree root = new PathTree();
            for (String path : paths) {
                for (String one : path.split(",")) {
                    one = one.trim();
                    if (one.length() == 0) {
                        continue;
                    }
                    PathTree node = root;
                    for (String part : one.split("\\.")) {
                        if ("*".equals(part)) {
                            break;
                        }
                        PathTree next = node.kids.get(part);
                        if (next == null) {
                            next = new PathTree();
                            node.kids.put(part, next);
                        }
                        node = next;
                    }
                    node.all = true;
                }
            }
            return root;
        }

        PathTree child(String key) {
            return kids.get(key);
        }

        boolean allows(String key) {
            return all || kids.containsKey(key);
        }

        /** The selection below key; null means every key. */
        PathTree childSelect(String key) {
            if (all) {
                return null;
            }
            PathTree c = kids.get(key);
            return c == null || c.all ? null : c;
        }
    }
}
