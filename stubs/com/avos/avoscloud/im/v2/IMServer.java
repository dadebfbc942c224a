// Part of the LeanCloud IM stand-in: the in-process IM "server". Conversations are `_Conversation`
// rows in the LeanCloud stand-in's store (m = members, c = creator, name, attr = custom
// attributes), so the app's own AVQuery("_Conversation") sees them; sent messages are kept in this
// process. Results, deliveries and events reach the app on the main thread. reset() is for tests.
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

    private IMServer() {
    }

    /**
     * For tests: forgets the sent messages, the clients (a later getInstance makes a new, closed
     * one), the registered app message types and every handler. The `_Conversation` rows belong to
     * the LeanCloud stand-in's store.
     */
    public static void reset() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
        AVIMClient.reset();
        AVIMMessageManager.reset();
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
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

    /** Hands a copy (see AVIMMessageManager) to every other member whose client is open. */
    static void deliver(AVObject row, AVIMMessage message) {
        for (String member : membersOf(row)) {
            final AVIMClient client = AVIMClient.openClient(member);
            if (client == null || member.equals(message.from)) {
                continue;
            }
            final AVIMMessage copy = AVIMMessageManager.copyForDelivery(message);
            final AVIMConversation conversation = new AVIMConversation(client, row);
            post(new Runnable() {
                @Override
                public void run() {
                    AVIMMessageManager.dispatch(copy, conversation, client);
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
     * joined became members by operatorId's doing: every member (row as saved) with an open client
     * is told onMemberJoined; the joined ones other than the operator are also told onInvited.
     */
    static void membersJoined(AVObject row, final List<String> joined, final String operatorId) {
        final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
        if (handler == null) {
            return;
        }
        for (String member : membersOf(row)) {
            final AVIMClient client = AVIMClient.openClient(member);
            if (client == null) {
                continue;
            }
            final AVIMConversation conversation = new AVIMConversation(client, row);
            final boolean invited = joined.contains(member) && !member.equals(operatorId);
            post(new Runnable() {
                @Override
                public void run() {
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
     * that remain (row as saved) with an open client are told onMemberLeft; the ones removed by
     * someone else are told onKicked.
     */
    static void membersLeft(AVObject row, final List<String> left, final String operatorId) {
        final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
        if (handler == null) {
            return;
        }
        for (String member : membersOf(row)) {
            final AVIMClient client = AVIMClient.openClient(member);
            if (client == null) {
                continue;
            }
            final AVIMConversation conversation = new AVIMConversation(client, row);
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onMemberLeft(client, conversation, new ArrayList<String>(left), operatorId);
                }
            });
        }
        for (String member : left) {
            final AVIMClient client = AVIMClient.openClient(member);
            if (client == null || member.equals(operatorId)) {
                continue;
            }
            final AVIMConversation conversation = new AVIMConversation(client, row);
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onKicked(client, conversation, operatorId);
                }
            });
        }
    }
}
