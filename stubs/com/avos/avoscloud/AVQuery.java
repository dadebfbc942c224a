/*
 * Stand-in for LeanCloud's AVQuery: evaluates queries against the in-process store (LocalServer)
 * for real: equality (an array field matches when it holds the value; pointers compare by class
 * and id), !=, in, substring, ranges on numbers and dates, sub-queries, or/and, dotted include and
 * selectKeys, ordering, skip and limit (100 by default). Results are fresh objects; callbacks reach
 * the app on the main thread. Cache policies are accepted and every query answers once.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {

    public enum CachePolicy {
        CACHE_ELSE_NETWORK,
        CACHE_THEN_NETWORK,
        NETWORK_ONLY
    }

    private final String className;
    /** key -> operator -> operand (stored-value form); "$or"/"$and" hold sub-queries. */
    private final Map<String, Map<String, Object>> where = new LinkedHashMap<String, Map<String, Object>>();
    private final List<String> includes = new ArrayList<String>();
    private List<String> selected;
    private final List<String[]> orders = new ArrayList<String[]>();
    private int limit = 100;
    private boolean limitSet;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className);
    }

    /** Rows matching any of the queries (all on the same class). */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<T>(queries.get(0).className);
        q.op("$or", "list", new ArrayList<AVQuery<T>>(queries));
        return q;
    }

    /** Rows matching all of the queries (all on the same class). */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<T>(queries.get(0).className);
        q.op("$and", "list", new ArrayList<AVQuery<T>>(queries));
        return q;
    }

    // ---- conditions ----

    private AVQuery<T> op(String key, String op, Object operand) {
        Map<String, Object> ops = where.get(key);
        if (ops == null || ops.containsKey("eq")) {
            ops = new LinkedHashMap<String, Object>();
            where.put(key, ops);
        }
        ops.put(op, operand);
        return this;
    }

    private static Object wire(Object value) {
        return Wire.encodeQuiet(value, Wire.Mode.QUERY);
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        Map<String, Object> ops = new LinkedHashMap<String, Object>();
        ops.put("eq", wire(value));
        where.put(key, ops);
        return this;
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return op(key, "ne", wire(value));
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        return op(key, "in", wire(new ArrayList<Object>(values)));
    }

    /** The string field holds the text. */
    public AVQuery<T> whereContains(String key, String substring) {
        return op(key, "contains", substring);
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return op(key, "gt", wire(value));
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return op(key, "lt", wire(value));
    }

    public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        return op(key, "lte", wire(value));
    }

    /** The pointer field points at an object the query finds. */
    public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
        return op(key, "inQuery", query);
    }

    /** The field equals keyInQuery of some object the query finds. */
    public AVQuery<T> whereMatchesKeyInQuery(String key, String keyInQuery, AVQuery<?> query) {
        return op(key, "select", new Object[]{keyInQuery, query});
    }

    /** The field equals keyInQuery of no object the query finds. */
    public AVQuery<T> whereDoesNotMatchKeyInQuery(String key, String keyInQuery, AVQuery<?> query) {
        return op(key, "dontSelect", new Object[]{keyInQuery, query});
    }

    // ---- shape of the answer ----

    /** Expands a pointer (or array of pointers) field; dotted paths go deeper. Other fields are ignored. */
    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    /** Only these keys come back; "a.b" selects b inside the included a, "a.*" all of a. */
    public AVQuery<T> selectKeys(Collection<String> keys) {
        selected = new ArrayList<String>(keys);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orders.clear();
        return addAscendingOrder(key);
    }

    public AVQuery<T> orderByDescending(String key) {
        orders.clear();
        return addDescendingOrder(key);
    }

    public AVQuery<T> addAscendingOrder(String key) {
        orders.add(new String[]{key, "asc"});
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        orders.add(new String[]{key, "desc"});
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        this.limitSet = true;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        return skip(skip);
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    // ---- evaluation ----

    /** All matching rows, ordered; skip/limit applied when paged. Caller holds the server lock. */
    private List<Map<String, Object>> rows(LocalServer server, boolean paged) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : server.rows(className)) {
            if (matches(server, row)) {
                out.add(row);
            }
        }
        if (!orders.isEmpty()) {
            Collections.sort(out, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (String[] order : orders) {
                        int c = Wire.compare(valueAt(a, order[0]), valueAt(b, order[0]));
                        if (c != 0) {
                            return "desc".equals(order[1]) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        if (paged) {
            int from = Math.min(skip, out.size());
            int to = Math.min(out.size(), from + Math.max(limit, 0));
            out = new ArrayList<Map<String, Object>>(out.subList(from, to));
        }
        return out;
    }

    /** Rows of a sub-query: its own skip/limit only when it set a limit. */
    private List<Map<String, Object>> subRows(LocalServer server) {
        return rows(server, limitSet);
    }

    private static Object valueAt(Map<String, Object> row, String key) {
        if (row.containsKey(key) || key.indexOf('.') < 0) {
            return row.get(key);
        }
        Object v = row;
        for (String part : key.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private boolean matches(LocalServer server, Map<String, Object> row) {
        for (Map.Entry<String, Map<String, Object>> cond : where.entrySet()) {
            String key = cond.getKey();
            for (Map.Entry<String, Object> op : cond.getValue().entrySet()) {
                Object operand = op.getValue();
                if ("$or".equals(key) || "$and".equals(key)) {
                    boolean any = false;
                    boolean all = true;
                    for (AVQuery<?> q : (List<AVQuery<?>>) operand) {
                        boolean m = q.matches(server, row);
                        any |= m;
                        all &= m;
                    }
                    if ("$or".equals(key) ? !any : !all) {
                        return false;
                    }
                    continue;
                }
                if (!test(server, valueAt(row, key), op.getKey(), operand)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(LocalServer server, Object value, String op, Object operand) {
        if ("eq".equals(op)) {
            return equalsOrHolds(value, operand);
        }
        if ("ne".equals(op)) {
            return !equalsOrHolds(value, operand);
        }
        if ("in".equals(op)) {
            for (Object candidate : (List<?>) operand) {
                if (equalsOrHolds(value, candidate)) {
                    return true;
                }
            }
            return false;
        }
        if ("contains".equals(op)) {
            return value instanceof String && operand != null && ((String) value).contains((String) operand);
        }
        if ("gt".equals(op) || "lt".equals(op) || "lte".equals(op)) {
            if (value == null || operand == null) {
                return false;
            }
            int c = Wire.compare(value, operand);
            return "gt".equals(op) ? c > 0 : "lt".equals(op) ? c < 0 : c <= 0;
        }
        if ("inQuery".equals(op)) {
            AVQuery<?> q = (AVQuery<?>) operand;
            Set<Object> targets = new HashSet<Object>();
            for (Map<String, Object> r : q.subRows(server)) {
                targets.add(Wire.key(Wire.pointer(q.className, (String) r.get("objectId"))));
            }
            return holdsAny(value, targets);
        }
        if ("select".equals(op) || "dontSelect".equals(op)) {
            Object[] pair = (Object[]) operand;
            String keyInQuery = (String) pair[0];
            AVQuery<?> q = (AVQuery<?>) pair[1];
            Set<Object> targets = new HashSet<Object>();
            for (Map<String, Object> r : q.subRows(server)) {
                targets.add(Wire.key(valueAt(r, keyInQuery)));
            }
            boolean found = holdsAny(value, targets);
            return "select".equals(op) ? found : !found;
        }
        return false;
    }

    /** Equal, or an array value holding the operand. */
    private static boolean equalsOrHolds(Object value, Object operand) {
        if (value instanceof List && !(operand instanceof List)) {
            for (Object e : (List<?>) value) {
                if (Wire.same(e, operand)) {
                    return true;
                }
            }
            return false;
        }
        return Wire.same(value, operand);
    }

    private static boolean holdsAny(Object value, Set<Object> targets) {
        if (value instanceof List) {
            for (Object e : (List<?>) value) {
                if (targets.contains(Wire.key(e))) {
                    return true;
                }
            }
            return false;
        }
        return value != null && targets.contains(Wire.key(value));
    }

    @SuppressWarnings("unchecked")
    private List<T> decode(LocalServer server, List<Map<String, Object>> rows) {
        Wire.PathTree include = Wire.PathTree.of(includes);
        Wire.PathTree select = Wire.PathTree.of(selected);
        List<T> out = new ArrayList<T>();
        for (Map<String, Object> row : rows) {
            out.add((T) Wire.decodeRow(server, className, row, include, select));
        }
        return out;
    }

    // ---- running ----

    public List<T> find() throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            return decode(server, rows(server, true));
        }
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> result;
        try {
            result = find();
        } catch (AVException e) {
            deliver(callback, null, e);
            return;
        }
        deliver(callback, result, null);
    }

    private void deliver(final FindCallback<T> callback, final List<T> list, final AVException e) {
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, e);
            }
        });
    }

    /** The object with this id that also meets the conditions; error 101 when there is none. */
    public T get(String objectId) throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            Map<String, Object> row = server.row(className, objectId);
            if (row == null || !matches(server, row)) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
            return decode(server, Arrays.asList(row)).get(0);
        }
    }

    public void getInBackground(String objectId, final GetCallback<T> callback) {
        T object = null;
        AVException error = null;
        try {
            object = get(objectId);
        } catch (AVException e) {
            error = e;
        }
        deliver(callback, object, error);
    }

    /** The first match, or null when nothing matches. */
    public T getFirst() throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            List<Map<String, Object>> rows = rows(server, false);
            int from = Math.min(skip, rows.size());
            return rows.size() > from ? decode(server, rows.subList(from, from + 1)).get(0) : null;
        }
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        T object = null;
        AVException error = null;
        try {
            object = getFirst();
        } catch (AVException e) {
            error = e;
        }
        deliver(callback, object, error);
    }

    private void deliver(final GetCallback<T> callback, final T object, final AVException e) {
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(object, e);
            }
        });
    }

    /** Number of matches (skip and limit do not apply). */
    public int count() throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            return rows(server, false).size();
        }
    }

    public void countInBackground(final CountCallback callback) {
        int n = 0;
        AVException error = null;
        try {
            n = count();
        } catch (AVException e) {
            error = e;
        }
        final int count = n;
        final AVException failure = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(count, failure);
            }
        });
    }

    /** Deletes what find() would return. */
    public void deleteAll() throws AVException {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            for (Map<String, Object> row : rows(server, true)) {
                server.delete(className, (String) row.get("objectId"));
            }
        }
    }

    public void deleteAllInBackground(final DeleteCallback callback) {
        AVException error = null;
        try {
            deleteAll();
        } catch (AVException e) {
            error = e;
        }
        final AVException failure = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(failure);
            }
        });
    }
}
