// Part of the LeanCloud IM stand-in: the in-process IM "server". Conversations are `_Conversation`
// rows in the LeanCloud stand-in's store (m = members, c = creator, name, attr = custom
// attributes), so the app's own AVQuery("_Conversation") sees them; sent messages are kept in this
// process. Results, deliveries and events reach the app on the main thread; what a member misses
// while their client is closed is kept and handed to it at its next open(). reset() is for tests.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IMServer {
    static final String CONVERSATION_CLASS = "_Conversation";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, List<AVIMMessage>> MESSAGES = new HashMap<String, List<AVIMMessage>>();
    /** Per member: what they were to be told while their client was closed, oldest first. */
    private static final Map<String, List<Delivery>> MISSED = new HashMap<String, List<Delivery>>();

    /** Something a member is told through their client's handlers. */
    private interface Delivery {
        void to(AVIMClient client);
    }

    private IMServer() {
    }

    /**
     * For tests: forgets the sent and missed messages and events, the clients (a later getInstance makes a new, closed
     * one), the registered app message types and every handler. The `_Conversation` rows belong to
     * the LeanCloud stand-in's store.
     */
    public static void reset() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
            MISSED.clear();
        }
        AVIMClient.reset();
        AVIMMessageManager.reset();
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Tells the member at once when their client is open, else keeps it for their next open. */
    private static void tell(String member, final Delivery delivery) {
        final AVIMClient client;
        synchronized (MESSAGES) {
            client = AVIMClient.openClient(member);
            if (client == null) {
                List<Delivery> missed = MISSED.get(member);
                if (missed == null) {
                    missed = new ArrayList<Delivery>();
                    MISSED.put(member, missed);
                }
                missed.add(delivery);
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                delivery.to(client);
            }
        });
    }

    /** The client was opened: hands it, in order, what its member missed while it was closed. */
    static void opened(final AVIMClient client) {
        final List<Delivery> missed;
        synchronized (MESSAGES) {
            missed = MISSED.remove(client.getClientId());
        }
        if (missed == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Delivery delivery : missed) {
                    delivery.to(client);
                }
            }
        });
    }

    /** The conversation's row, or null if there is none (never created, or dissolved). */
    static AVObject findRow(String conversationId) throws AVException {
        if (conversationId == null) {
            return null;
        }
        AVQuery<AVObject> query = new AVQuery<AVObject>(CONVERSATION_CLASS);
        query.whereEqualTo("objectId", conversationId);
        List<AVObject> rows = query.find();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    static List<AVObject> allRows() throws AVException {
        AVQuery<AVObject> query = new AVQuery<AVObject>(CONVERSATION_CLASS);
        query.setLimit(1000);
        List<AVObject> rows = query.find();
        return rows == null ? new ArrayList<AVObject>() : rows;
    }

    static List<String> membersOf(AVObject row) {
        List<String> members = new ArrayList<String>();
        List<?> m = row.getList("m");
        if (m != null) {
            for (Object id : m) {
                members.add(String.valueOf(id));
            }
        }
        return members;
    }

    static HashMap<String, Object> attrOf(AVObject row) {
        HashMap<String, Object> attr = new HashMap<String, Object>();
        Object value = row.get("attr");
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                attr.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return attr;
    }

    /** `_User.vip` of the user; false for an unknown user. */
    static boolean isVip(String userId) throws AVException {
        AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
        query.whereEqualTo("objectId", userId);
        List<AVObject> users = query.find();
        return users != null && !users.isEmpty() && users.get(0).getBoolean("vip");
    }

    /** Gives a sent message its conversation, sender, time and id, and keeps it. */
    static void stamp(AVObject row, AVIMMessage message, String from) {
        message.conversationId = row.getObjectId();
        message.from = from;
        message.timestamp = System.currentTimeMillis();
        synchronized (MESSAGES) {
            List<AVIMMessage> list = MESSAGES.get(message.conversationId);
            if (list == null) {
                list = new ArrayList<AVIMMessage>();
                MESSAGES.put(message.conversationId, list);
            }
            list.add(message);
        }
    }

    /** Hands a copy (see AVIMMessageManager) to every other member, when their client is open. */
    static void deliver(final AVObject row, final AVIMMessage message) {
        for (String member : membersOf(row)) {
            if (member.equals(message.from)) {
                continue;
            }
            tell(member, new Delivery() {
                @Override
                public void to(AVIMClient client) {
                    AVIMMessageManager.dispatch(AVIMMessageManager.copyForDelivery(message), new AVIMConversation(client, row), client);
                }
            });
        }
    }

    /** The messages sent in the conversation so far, oldest first. */
    static List<AVIMMessage> messages(String conversationId) {
        synchronized (MESSAGES) {
            List<AVIMMessage> list = MESSAGES.get(conversationId);
            return list == null ? new ArrayList<AVIMMessage>() : new ArrayList<AVIMMessage>(list);
        }
    }

    /**
     * joined became members by operatorId's doing: every member (row as saved) is told
     * onMemberJoined; the joined ones other than the operator are also told onInvited.
     */
    static void membersJoined(final AVObject row, final List<String> joined, final String operatorId) {
        for (String member : membersOf(row)) {
            final boolean invited = joined.contains(member) && !member.equals(operatorId);
            tell(member, new Delivery() {
                @Override
                public void to(AVIMClient client) {
                    AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
                    if (handler == null) {
                        return;
                    }
                    AVIMConversation conversation = new AVIMConversation(client, row);
                    handler.onMemberJoined(client, conversation, new ArrayList<String>(joined), operatorId);
                    if (invited) {
                        handler.onInvited(client, conversation, operatorId);
                    }
                }
            });
        }
    }

    /**
     * left stopped being members by operatorId's doing (a quit when it is their own): the members
     * that remain (row as saved) are told onMemberLeft; the ones removed by someone else are told
     * onKicked.
     */
    static void membersLeft(final AVObject row, final List<String> left, final String operatorId) {
        for (String member : membersOf(row)) {
            tell(member, new Delivery() {
                @Override
                public void to(AVIMClient client) {
                    AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
                    if (handler != null) {
                        handler.onMemberLeft(client, new AVIMConversation(client, row), new ArrayList<String>(left), operatorId);
                    }
                }
            });
        }
        for (String member : left) {
            if (member.equals(operatorId)) {
                continue;
            }
            tell(member, new Delivery() {
                @Override
                public void to(AVIMClient client) {
                    AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
                    if (handler != null) {
                        handler.onKicked(client, new AVIMConversation(client, row), operatorId);
                    }
                }
            });
        }
    }
}
