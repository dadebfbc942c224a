// Stand-in for the LeanCloud IM client: one per client id (the user's objectId), open between
// open() and close(). Open clients receive messages and membership events; what came while a
// client was closed reaches it when it opens (see IMServer).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    private static final Map<String, AVIMClient> CLIENTS = new HashMap<String, AVIMClient>();
    private static AVIMClientEventHandler clientEventHandler;

    private final String clientId;
    private volatile boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** The client for this id, the same instance on every call. */
    public static AVIMClient getInstance(String clientId) {
        synchronized (CLIENTS) {
            AVIMClient client = CLIENTS.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                CLIENTS.put(clientId, client);
            }
            return client;
        }
    }

    /** The open client for this id, or null. */
    static AVIMClient openClient(String clientId) {
        synchronized (CLIENTS) {
            AVIMClient client = CLIENTS.get(clientId);
            return client != null && client.open ? client : null;
        }
    }

    static void reset() {
        synchronized (CLIENTS) {
            for (AVIMClient client : CLIENTS.values()) {
                client.open = false;
            }
            CLIENTS.clear();
        }
        clientEventHandler = null;
    }

    /** Kept; the in-process connection never pauses, resumes or goes offline, so it is not called. */
    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        open = true;
        answer(callback);
        IMServer.opened(this);
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        answer(callback);
    }

    private void answer(final AVIMClientCallback callback) {
        if (callback == null) {
            return;
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** The conversation with this id, loaded from the store when it exists there. */
    public AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = new AVIMConversation(this, conversationId);
        try {
            AVObject row = IMServer.findRow(conversationId);
            if (row != null) {
                conversation.applyRow(row);
            }
        } catch (AVException e) {
            // Left with the id only; calls on it report the store error.
        }
        return conversation;
    }

    /**
     * Creates a conversation of members plus this client (the creator), with the custom attributes
     * (which must hold "type" 0 for a single chat of two, or 1 for a group: errors 3323/3324, see
     * AVIMConversation). With isUnique, an existing conversation with the same member set is
     * answered instead. A new one is told to its members as joined by the creator.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique,
                                   final AVIMConversationCreatedCallback callback) {
        List<String> all = new ArrayList<String>();
        all.add(clientId);
        for (String id : members) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        Object type = attributes == null ? null : attributes.get("type");
        AVIMException error = null;
        AVIMConversation conversation = null;
        AVObject created = null;
        try {
            if (!AVIMConversation.isType(type, 0) && !AVIMConversation.isType(type, 1)) {
                error = new AVIMException(AVIMConversation.ERROR_TYPE, "conversation type must be 0 (single) or 1 (group)");
            } else if (AVIMConversation.isType(type, 0) && all.size() != 2) {
                error = new AVIMException(AVIMConversation.ERROR_MEMBERS_FOR_TYPE, "a single chat has two members");
            } else if (all.size() > AVIMConversation.NON_VIP_GROUP_MEMBER_CAP && !IMServer.isVip(clientId)) {
                error = new AVIMException(AVIMConversation.ERROR_MEMBER_CAP,
                        "a group created by a non-VIP user holds at most " + AVIMConversation.NON_VIP_GROUP_MEMBER_CAP + " members");
            } else {
                if (isUnique) {
                    HashSet<String> wanted = new HashSet<String>(all);
                    for (AVObject row : IMServer.allRows()) {
                        if (wanted.equals(new HashSet<String>(IMServer.membersOf(row)))) {
                            conversation = new AVIMConversation(this, row);
                            break;
                        }
                    }
                }
                if (conversation == null) {
                    AVObject row = new AVObject(IMServer.CONVERSATION_CLASS);
                    row.put("m", all);
                    row.put("c", clientId);
                    if (name != null) {
                        row.put("name", name);
                    }
                    row.put("attr", new HashMap<String, Object>(attributes));
                    row.save();
                    created = IMServer.findRow(row.getObjectId());
                    conversation = new AVIMConversation(this, created);
                }
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        final AVIMException result = error;
        final AVIMConversation answer = result == null ? conversation : null;
        if (callback != null) {
            IMServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(answer, result);
                }
            });
        }
        if (created != null) {
            IMServer.membersJoined(created, all, clientId);
        }
    }
}
