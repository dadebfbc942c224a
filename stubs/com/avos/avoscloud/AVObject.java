/*
 * Stand-in for LeanCloud's AVObject: a row of a cloud class, saved to and read from the in-process
 * store (LocalServer) instead of the network. Only changed keys are sent on save; increments are
 * applied atomically by the store. toString() writes JSON that parseAVObject(String) reads back
 * (className, objectId, dates, fields, included objects, files). Parcelable through one raw static
 * CREATOR that subclasses inherit; it recreates the concrete subclass and its public fields.
 */
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject implements Parcelable {

    /** Recreates any AVObject subclass written by writeToParcel (raw, so subclasses can use it as theirs). */
    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new AVObject[size];
        }
    };

    protected String objectId;
    private String avClassName;
    private Date avCreatedAt;
    private Date avUpdatedAt;
    private final Map<String, Object> data = new HashMap<String, Object>();
    private final Set<String> dirty = new LinkedHashSet<String>();
    private final Map<String, Number> increments = new HashMap<String, Number>();
    private AVACL acl;
    private boolean fetchWhenSave;

    /** A class-less object, or the class named by @AVClassName on a subclass. */
    public AVObject() {
        AVClassName name = getClass().getAnnotation(AVClassName.class);
        avClassName = name == null ? null : name.value();
    }

    public AVObject(String className) {
        avClassName = className;
    }

    /** An AVUser for "_User", else a plain AVObject. */
    static AVObject newInstance(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    /** Prefers the Java class that wrote the text, when it can be made. */
    static AVObject newInstance(String className, String javaClass) {
        if (javaClass != null && !javaClass.equals(AVObject.class.getName())
                && !javaClass.equals(AVUser.class.getName())) {
            try {
                Object o = Class.forName(javaClass, true, AVObject.class.getClassLoader()).newInstance();
                if (o instanceof AVObject) {
                    ((AVObject) o).avClassName = className;
                    return (AVObject) o;
                }
            } catch (Exception e) {
                // fall back to the class name
            }
        }
        return newInstance(className);
    }

    /** An object holding only its class and id, usable as a pointer. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = newInstance(className);
        o.objectId = objectId;
        return o;
    }

    /** Reads what toString() wrote. A "_User" comes back as an AVUser. */
    public static AVObject parseAVObject(String text) throws Exception {
        if (text == null) {
            throw new IllegalArgumentException("null text");
        }
        return Wire.decodeObjectJson(JSON.parseObject(text));
    }

    // ---- plain accessors ----

    public String getClassName() {
        return avClassName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return avCreatedAt;
    }

    public Date getUpdatedAt() {
        return avUpdatedAt;
    }

    void setDates(Date createdAt, Date updatedAt) {
        avCreatedAt = createdAt;
        avUpdatedAt = updatedAt;
    }

    Map<String, Object> fields() {
        return data;
    }

    boolean hasContent() {
        return !data.isEmpty() || avCreatedAt != null;
    }

    public void setACL(AVACL acl) {
        this.acl = acl;
    }

    /** After a save the object also takes the fields the server holds (hooks may have set some). */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void put(String key, Object value) {
        if (("createdAt".equals(key) || "updatedAt".equals(key)) && (value == null || value instanceof Date)) {
            if ("createdAt".equals(key)) {
                avCreatedAt = (Date) value;
            } else {
                avUpdatedAt = (Date) value;
            }
            return;
        }
        if ("objectId".equals(key)) {
            objectId = value == null ? null : value.toString();
            return;
        }
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    /** Adds 1 here and, on the next save, atomically on the server. */
    public void increment(String key) {
        Number old = increments.get(key);
        increments.put(key, old == null ? 1 : old.intValue() + 1);
        Object current = data.get(key);
        data.put(key, current instanceof Number ? ((Number) current).intValue() + 1 : 1);
        dirty.remove(key);
    }

    public Object get(String key) {
        if ("objectId".equals(key)) {
            return objectId;
        }
        if ("createdAt".equals(key) && !data.containsKey(key)) {
            return avCreatedAt;
        }
        if ("updatedAt".equals(key) && !data.containsKey(key)) {
            return avUpdatedAt;
        }
        return data.get(key);
    }

    public boolean has(String key) {
        return get(key) != null;
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public Number getNumber(String key) {
        Object v = get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    @SuppressWarnings("rawtypes")
    public List getList(String key) {
        Object v = get(key);
        return v instanceof List ? (List) v : null;
    }

    @SuppressWarnings("rawtypes")
    public Map getMap(String key) {
        Object v = get(key);
        return v instanceof Map ? (Map) v : null;
    }

    /** A map field as org.json (nested maps become org.json objects too). */
    public org.json.JSONObject getJSONObject(String key) {
        Object v = get(key);
        if (!(v instanceof Map)) {
            return null;
        }
        try {
            return new org.json.JSONObject(JSON.toJSONString(Wire.encodeQuiet(v, Wire.Mode.QUERY),
                    SerializerFeature.DisableCircularReferenceDetect));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public AVObject getAVObject(String key) {
        Object v = get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    /** A pointer held as a plain AVObject is handed out as an AVUser copy. */
    public AVUser getAVUser(String key) {
        Object v = get(key);
        if (v instanceof AVUser) {
            return (AVUser) v;
        }
        if (v instanceof AVObject) {
            AVUser u = new AVUser();
            u.copyFrom((AVObject) v);
            return u;
        }
        return null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    void copyFrom(AVObject o) {
        objectId = o.objectId;
        avClassName = o.avClassName;
        avCreatedAt = o.avCreatedAt;
        avUpdatedAt = o.avUpdatedAt;
        acl = o.acl;
        data.clear();
        data.putAll(o.data);
        dirty.clear();
        increments.clear();
    }

    // ---- saving ----

    public void save() throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            saveTo(server);
        }
    }

    /** Sends the changed keys and increments; then takes back the id, dates and server-side values. */
    void saveTo(LocalServer server) throws AVException {
        boolean isNew = objectId == null;
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        for (String key : isNew ? new ArrayList<String>(data.keySet()) : new ArrayList<String>(dirty)) {
            changes.put(key, Wire.encode(data.get(key), Wire.Mode.STORE));
        }
        Map<String, Number> inc = new HashMap<String, Number>(increments);
        if (isNew) {
            for (String key : inc.keySet()) {
                changes.remove(key);
            }
        }
        Map<String, Object> row = server.save(avClassName, objectId, changes, inc,
                acl == null ? null : acl.toWire());
        objectId = (String) row.get("objectId");
        setDates((Date) Wire.decode(null, row.get("createdAt"), null, null, false),
                (Date) Wire.decode(null, row.get("updatedAt"), null, null, false));
        Set<String> take = new LinkedHashSet<String>();
        if (isNew || fetchWhenSave) {
            take.addAll(row.keySet());
        } else {
            take.addAll(changes.keySet());
            take.addAll(inc.keySet());
        }
        for (String key : take) {
            if (Wire.isMeta(key)) {
                continue;
            }
            Object stored = row.get(key);
            Object local = data.get(key);
            if (stored == null) {
                if (changes.containsKey(key) && changes.get(key) == null) {
                    continue;
                }
                data.remove(key);
            } else if (local == null || !Wire.same(stored, Wire.encodeQuiet(local, Wire.Mode.QUERY))) {
                data.put(key, Wire.decode(server, stored, null, null, false));
            }
        }
        dirty.clear();
        increments.clear();
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        if (callback != null) {
            LocalServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        } else if (result != null) {
            result.printStackTrace();
        }
    }

    public void saveEventually() {
        saveInBackground(null);
    }

    public void saveEventually(SaveCallback callback) {
        saveInBackground(callback);
    }

    // ---- deleting ----

    public void delete() throws AVException {
        if (objectId != null) {
            LocalServer.get().delete(avClassName, objectId);
        }
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(final DeleteCallback callback) {
        AVException error = null;
        try {
            delete();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        if (callback != null) {
            LocalServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    public void deleteEventually() {
        deleteInBackground(null);
    }

    // ---- refreshing ----

    public void refresh() throws AVException {
        refresh(null);
    }

    /** Reloads every field from the store, expanding the comma-separated include paths. */
    public void refresh(String includeKeys) throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            Map<String, Object> row = server.row(avClassName, objectId);
            if (row == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
            AVObject fresh = Wire.decodeRow(server, avClassName, row,
                    Wire.PathTree.of(includeKeys == null ? null : Collections.singletonList(includeKeys)), null);
            copyFrom(fresh);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> void refreshInBackground(String includeKeys, final RefreshCallback<T> callback) {
        AVException error = null;
        try {
            refresh(includeKeys);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        final T self = (T) this;
        if (callback != null) {
            LocalServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(result == null ? self : null, result);
                }
            });
        }
    }

    // ---- identity and text ----

    /** Same objectId means the same object; an unsaved object equals only itself. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AVObject) || objectId == null) {
            return false;
        }
        return objectId.equals(((AVObject) other).objectId);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : objectId.hashCode();
    }

    /** JSON that parseAVObject reads back. */
    @Override
    public String toString() {
        return toJson();
    }

    final String toJson() {
        return JSON.toJSONString(Wire.objectJson(this), SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---- Parcelable ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(toJson());
        List<Field> extra = appFields(getClass());
        dest.writeInt(extra.size());
        for (Field f : extra) {
            dest.writeString(f.getName());
            try {
                dest.writeValue(f.get(this));
            } catch (IllegalAccessException e) {
                dest.writeValue(null);
            }
        }
    }

    private static AVObject readFromParcel(Parcel in) {
        String javaClass = in.readString();
        AVObject o;
        try {
            Map<?, ?> json = JSON.parseObject(in.readString());
            o = Wire.decodeObjectJson(json);
            if (!o.getClass().getName().equals(javaClass)) {
                AVObject typed = newInstance(o.getClassName(), javaClass);
                typed.copyFrom(o);
                o = typed;
            }
        } catch (RuntimeException e) {
            o = new AVObject();
        }
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String name = in.readString();
            Object value = in.readValue(o.getClass().getClassLoader());
            for (Field f : appFields(o.getClass())) {
                if (f.getName().equals(name)) {
                    try {
                        f.set(o, value);
                    } catch (Exception e) {
                        // a value of another type is left out
                    }
                }
            }
        }
        return o;
    }

    /** The public instance fields app subclasses declare (they travel with the parcel). */
    private static List<Field> appFields(Class<?> cls) {
        List<Field> out = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != AVObject.class && c != AVUser.class
                && c != AVInstallation.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && !Modifier.isTransient(m)) {
                    out.add(f);
                }
            }
        }
        return out;
    }
}
