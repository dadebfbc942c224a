/*
 * Part of the LeanCloud stand-in (no SDK counterpart): the in-process "server" every stand-in call
 * talks to instead of the network. It holds the tables (className -> objectId -> stored row), user
 * passwords and sessions, file records, SMS codes, the cloud functions and the save hooks. All
 * access is synchronized on the one instance, so the app's synchronous find()/save()/count() on
 * background threads are safe.
 *
 * Extension points for the cloud code (CloudCode.install(server) runs at every start and reset):
 * - define(name, CloudFunction): AVCloud.callFunctionInBackground / rpcFunctionInBackground run
 *   CloudFunction.call(params, currentUser). params is a fresh map (empty when the app passed null);
 *   currentUser is AVUser.getCurrentUser() (null when logged out). The return value reaches the
 *   app's FunctionCallback as is (HashMap, ArrayList, AVObject...). Throwing an AVException
 *   delivers it as the callback's error. An unknown name gives AVException code 1.
 * - beforeSave(className, Hook): runs before a row of that class is written. The hook gets an
 *   AVObject of the row as it will be stored (stored fields merged with the change; objectId is
 *   null when the row is being created) and may put() fields on it, which are stored. Throwing an
 *   AVException refuses the save and reaches the caller, e.g. new AVException(3310, "text"), whose
 *   getMessage() is {"code":3310,"error":"text"}.
 * - afterSave(className, Hook) / afterDelete(className, Hook): run after the write with the stored
 *   (or deleted) row; their errors are printed and dropped.
 * Functions and hooks run while the server lock is held and may use AVQuery / AVObject
 * save()/delete() synchronously (the lock is reentrant).
 *
 * For tests: reset() clears everything (also the current user and installation) and reloads the
 * seed; lastSmsCode(phone) is the code last "sent" to a phone; feedbackRequests() counts
 * FeedbackAgent.startDefaultThreadActivity() calls.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class LocalServer {

    /** A cloud function: returns the result handed to the app, or throws to report an error. */
    public interface CloudFunction {
        Object call(Map<String, Object> params, AVUser currentUser) throws AVException;
    }

    /** A save/delete hook on one class; see the file comment. */
    public interface Hook {
        void run(AVObject object, AVUser currentUser) throws AVException;
    }

    private static LocalServer instance;

    private final Map<String, Map<String, Map<String, Object>>> tables =
            new HashMap<String, Map<String, Map<String, Object>>>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> resetPhones = new HashSet<String>();
    private final Map<String, CloudFunction> functions = new HashMap<String, CloudFunction>();
    private final Map<String, Hook> beforeSave = new HashMap<String, Hook>();
    private final Map<String, Hook> afterSave = new HashMap<String, Hook>();
    private final Map<String, Hook> afterDelete = new HashMap<String, Hook>();
    private final Random random = new Random();
    private int feedbackRequests;
    private long lastSaveTime;

    private LocalServer() {
    }

    /** The one server; created with the seed data on first use. */
    public static synchronized LocalServer get() {
        if (instance == null) {
            instance = new LocalServer();
            instance.start();
        }
        return instance;
    }

    /** Clears all data, the current user and the installation, then reloads the seed and the cloud code. */
    public static void reset() {
        LocalServer s = get();
        synchronized (s) {
            s.tables.clear();
            s.passwords.clear();
            s.sessions.clear();
            s.smsCodes.clear();
            s.resetPhones.clear();
            s.functions.clear();
            s.beforeSave.clear();
            s.afterSave.clear();
            s.afterDelete.clear();
            s.feedbackRequests = 0;
            s.start();
        }
        AVUser.changeCurrentUser(null);
        AVInstallation.forget();
    }

    private void start() {
        loadSeed();
        CloudCode.install(this);
    }

    // ---- extension API ----

    public synchronized void define(String name, CloudFunction function) {
        functions.put(name, function);
    }

    public synchronized void beforeSave(String className, Hook hook) {
        beforeSave.put(className, hook);
    }

    public synchronized void afterSave(String className, Hook hook) {
        afterSave.put(className, hook);
    }

    public synchronized void afterDelete(String className, Hook hook) {
        afterDelete.put(className, hook);
    }

    synchronized Object call(String name, Map<String, ?> params) throws AVException {
        CloudFunction f = functions.get(name);
        if (f == null) {
            throw new AVException(AVException.OTHER_CAUSE, "Cloud function not found: " + name);
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        if (params != null) {
            copy.putAll(params);
        }
        return f.call(copy, AVUser.getCurrentUser());
    }

    // ---- tables ----

    private Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> t = tables.get(className);
        if (t == null) {
            t = new LinkedHashMap<String, Map<String, Object>>();
            tables.put(className, t);
        }
        return t;
    }

    /** The stored row, or null. Callers hold the lock and do not change it. */
    synchronized Map<String, Object> row(String className, String objectId) {
        if (className == null || objectId == null) {
            return null;
        }
        return table(className).get(objectId);
    }

    /** A snapshot of the rows of one class, in creation order. */
    synchronized List<Map<String, Object>> rows(String className) {
        return new ArrayList<Map<String, Object>>(table(className).values());
    }

    String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /**
     * Writes a change to one row: creates it when objectId is null, else updates the stored row
     * (error 101 when there is none). Runs the class's hooks.
     *
     * @param changes    keys to set, as stored values (null removes the key)
     * @param increments keys to add to atomically
     * @param acl        the ACL as a stored map, or null to keep it
     * @return the stored row
     */
    synchronized Map<String, Object> save(String className, String objectId, Map<String, Object> changes,
                                          Map<String, Number> increments, Map<String, Object> acl)
            throws AVException {
        Map<String, Object> existing = objectId == null ? null : table(className).get(objectId);
        if (objectId != null && existing == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        if (existing != null) {
            row.putAll(existing);
        }
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            if (Wire.isMeta(e.getKey())) {
                continue;
            }
            if (e.getValue() == null) {
                row.remove(e.getKey());
            } else {
                row.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, Number> e : increments.entrySet()) {
            row.put(e.getKey(), add(row.get(e.getKey()), e.getValue()));
        }
        if (acl != null) {
            row.put("ACL", acl);
        }
        Hook before = beforeSave.get(className);
        if (before != null) {
            AVObject o = Wire.decodeRow(this, className, row, null, null);
            if (existing == null) {
                o.setObjectId(null);
            }
            before.run(o, AVUser.getCurrentUser());
            Map<String, Object> meta = new HashMap<String, Object>();
            for (String k : new String[]{"objectId", "createdAt", "updatedAt", "ACL"}) {
                if (row.containsKey(k)) {
                    meta.put(k, row.get(k));
                }
            }
            row = new LinkedHashMap<String, Object>(meta);
            for (Map.Entry<String, Object> e : o.fields().entrySet()) {
                if (e.getValue() != null && !Wire.isMeta(e.getKey())) {
                    row.put(e.getKey(), Wire.encode(e.getValue(), Wire.Mode.STORE));
                }
            }
        }
        // Times only move forward, so rows saved in the same millisecond still sort by creation.
        lastSaveTime = Math.max(System.currentTimeMillis(), lastSaveTime + 1);
        Date now = new Date(lastSaveTime);
        if (existing == null) {
            objectId = newObjectId();
            row.put("objectId", objectId);
            row.put("createdAt", Wire.date(now));
        }
        row.put("updatedAt", Wire.date(now));
        table(className).put(objectId, row);
        Hook after = afterSave.get(className);
        if (after != null) {
            try {
                after.run(Wire.decodeRow(this, className, row, null, null), AVUser.getCurrentUser());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    private static Number add(Object current, Number amount) {
        Number base = current instanceof Number ? (Number) current : 0;
        if (isIntegral(base) && isIntegral(amount)) {
            long sum = base.longValue() + amount.longValue();
            if (sum >= Integer.MIN_VALUE && sum <= Integer.MAX_VALUE) {
                return (int) sum;
            }
            return sum;
        }
        return base.doubleValue() + amount.doubleValue();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Removes one row (nothing happens when it is not there) and runs the afterDelete hook. */
    synchronized void delete(String className, String objectId) {
        Map<String, Object> row = table(className).remove(objectId);
        if (row == null) {
            return;
        }
        Hook after = afterDelete.get(className);
        if (after != null) {
            try {
                after.run(Wire.decodeRow(this, className, row, null, null), AVUser.getCurrentUser());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- users ----

    private Map<String, Object> findUser(String key, String value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> row : table("_User").values()) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** Creates the user's row (username and phone unique), stores the password and opens a session. */
    synchronized void signUp(AVUser user, String password) throws AVException {
        String username = user.getString("username");
        if (findUser("username", username) != null) {
            throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
        }
        if (findUser("mobilePhoneNumber", user.getString("mobilePhoneNumber")) != null) {
            throw new AVException(AVException.USER_MOBILEPHONE_TAKEN, "Mobile phone number has already been taken.");
        }
        user.save();
        passwords.put(user.getObjectId(), password);
        user.setSessionToken(openSession(user.getObjectId()));
    }

    /** A fresh user object for username + password, with a new session. */
    synchronized AVUser logIn(String username, String password) throws AVException {
        Map<String, Object> row = findUser("username", username);
        if (row == null) {
            throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
        }
        String id = (String) row.get("objectId");
        String stored = passwords.get(id);
        if (stored == null || !stored.equals(password)) {
            throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
        }
        AVUser user = (AVUser) Wire.decodeRow(this, "_User", row, null, null);
        user.setSessionToken(openSession(id));
        return user;
    }

    synchronized void setPassword(String userId, String password) {
        passwords.put(userId, password);
    }

    private String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    synchronized void requestPasswordReset(String phone) throws AVException {
        if (findUser("mobilePhoneNumber", phone) == null) {
            throw new AVException(AVException.USER_MOBILEPHONE_NOT_FOUND, "Mobile phone number is not found.");
        }
        sendSmsCode(phone);
        resetPhones.add(phone);
    }

    synchronized void resetPassword(String code, String newPassword) throws AVException {
        for (String phone : resetPhones) {
            if (code != null && code.equals(smsCodes.get(phone))) {
                Map<String, Object> row = findUser("mobilePhoneNumber", phone);
                if (row != null) {
                    smsCodes.remove(phone);
                    resetPhones.remove(phone);
                    passwords.put((String) row.get("objectId"), newPassword);
                    return;
                }
            }
        }
        throw new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
    }

    // ---- SMS ----

    /** "Sends" a new random 6-digit code to the phone; it replaces the previous one. */
    synchronized String sendSmsCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Accepts the code last sent to the phone once; anything else is error 603. */
    public synchronized void checkSmsCode(String phone, String code) throws AVException {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
        }
        smsCodes.remove(phone);
    }

    /** The code last sent to the phone and not yet used, or null (a person reading their phone). */
    public static String lastSmsCode(String phone) {
        LocalServer s = get();
        synchronized (s) {
            return s.smsCodes.get(phone);
        }
    }

    // ---- feedback ----

    /** Records that the feedback thread screen was asked for. */
    public synchronized void recordFeedbackRequest() {
        feedbackRequests++;
    }

    /** How many times FeedbackAgent.startDefaultThreadActivity() ran since the last reset. */
    public static int feedbackRequests() {
        LocalServer s = get();
        synchronized (s) {
            return s.feedbackRequests;
        }
    }

    // ---- seed ----

    /** Loads local_seed.json (beside this class): {"ClassName": [{"objectId":..., fields...}], ...}. */
    private void loadSeed() {
        InputStream in = LocalServer.class.getResourceAsStream("local_seed.json");
        if (in == null) {
            return;
        }
        JSONObject seed;
        try {
            seed = JSON.parseObject(readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> created = Wire.date(Wire.parseIso("2016-01-01T00:00:00.000Z"));
        for (String className : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(className);
            for (int i = 0; i < rows.size(); i++) {
                JSONObject src = rows.getJSONObject(i);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (String key : src.keySet()) {
                    row.put(key, Wire.encodeQuiet(src.get(key), Wire.Mode.QUERY));
                }
                if (!row.containsKey("objectId")) {
                    row.put("objectId", newObjectId());
                }
                row.put("createdAt", created);
                row.put("updatedAt", created);
                table(className).put((String) row.get("objectId"), row);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // ---- callbacks ----

    /** Runs r on the main thread, the way callbacks reach the app. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
