// Stand-in for the LeanCloud IM conversation query. It reads the `_Conversation` rows of the
// in-process store (see IMServer) and filters them here. Keys "objectId", "c" (creator), "m"
// (members) and "name" are row columns; any other key (e.g. "type") is a custom attribute
// (attr.<key>).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int CONTAINS = 2;
    private static final int CONTAINS_ALL = 3;

    private final AVIMClient client;
    private final List<Object[]> conditions = new ArrayList<Object[]>();
    private int limit = -1;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Equal; on the member list, "has this member". Numbers compare by value. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{EQUAL, key, value});
        return this;
    }

    public AVIMConversationQuery whereNotEqualsTo(String key, Object value) {
        conditions.add(new Object[]{NOT_EQUAL, key, value});
        return this;
    }

    /** On the member list, "has this member"; on a text, "has this substring". */
    public AVIMConversationQuery whereContains(String key, String value) {
        conditions.add(new Object[]{CONTAINS, key, value});
        return this;
    }

    /** Has all these members. */
    public AVIMConversationQuery containsMembers(List<String> memberIds) {
        conditions.add(new Object[]{CONTAINS_ALL, "m", new ArrayList<String>(memberIds)});
        return this;
    }

    public AVIMConversationQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Nothing is cached here, so every policy reads the store. */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
    }

    /** Answers on the main thread with the matching conversations, as seen by this client. */
    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> found = new ArrayList<AVIMConversation>();
        AVIMException error = null;
        try {
            for (AVObject row : IMServer.allRows()) {
                if (limit >= 0 && found.size() >= limit) {
                    break;
                }
                if (matches(row)) {
                    found.add(new AVIMConversation(client, row));
                }
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        final AVIMException result = error;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result == null ? found : null, result);
            }
        });
    }

    private boolean matches(AVObject row) {
        for (Object[] condition : conditions) {
            int op = (Integer) condition[0];
            Object actual = valueOf(row, (String) condition[1]);
            Object expected = condition[2];
            boolean ok;
            if (op == EQUAL) {
                ok = equalOrHas(actual, expected);
            } else if (op == NOT_EQUAL) {
                ok = !equalOrHas(actual, expected);
            } else if (op == CONTAINS) {
                ok = actual instanceof List ? ((List<?>) actual).contains(expected)
                        : actual != null && String.valueOf(actual).contains(String.valueOf(expected));
            } else {
                ok = actual instanceof List && ((List<?>) actual).containsAll((List<?>) expected);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(AVObject row, String key) {
        if ("objectId".equals(key)) {
            return row.getObjectId();
        } else if ("m".equals(key)) {
            return IMServer.membersOf(row);
        } else if ("c".equals(key) || "name".equals(key)) {
            return row.getString(key);
        }
        return IMServer.attrOf(row).get(key);
    }

    private static boolean equalOrHas(Object actual, Object expected) {
        if (actual instanceof List && !(expected instanceof List)) {
            return ((List<?>) actual).contains(expected);
        }
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).doubleValue() == ((Number) expected).doubleValue();
        }
        return actual == null ? expected == null : actual.equals(expected);
    }
}
