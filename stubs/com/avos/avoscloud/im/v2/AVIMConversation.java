// Stand-in for the LeanCloud IM conversation. It is a `_Conversation` row of the in-process store
// (see IMServer) seen through one client; every call acts on the row at once and answers its
// callback on the main thread.
//
// Errors (AVIMException.getAppCode()):
//   3322  addMembers/join would take a group past NON_VIP_GROUP_MEMBER_CAP members while its
//         creator's `_User.vip` is not true;
//   3323  wrong conversation type: createConversation without a `type` attribute of 0 (single
//         chat) or 1 (group);
//   3324  the members do not fit the type: a single chat (type 0) of other than two members, at
//         creation or by addMembers/join;
//   101   the conversation does not exist (never created, or dissolved).
package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The getters without arguments (conversationId, name, creator, members, attributes, createdAt)
 * are what fastjson writes for JSON.toJSONString(conversation); {@link #parseFromJson} reads that
 * JSON back, with "conversationId" renamed "objectId" as the app stores it.
 */
public class AVIMConversation {
    /** Members a group whose creator is not VIP may have (error 3322 beyond it). */
    public static final int NON_VIP_GROUP_MEMBER_CAP = 20;

    static final int ERROR_MEMBER_CAP = 3322;
    static final int ERROR_TYPE = 3323;
    static final int ERROR_MEMBERS_FOR_TYPE = 3324;
    static final int ERROR_NOT_FOUND = AVException.OBJECT_NOT_FOUND;

    private final AVIMClient client;
    private String conversationId;
    private String name;
    private String creator;
    private List<String> members = new ArrayList<String>();
    private Map<String, Object> attributes = new HashMap<String, Object>();
    private Date createdAt;

    /** Changes made with setName/setAttribute and not yet saved by updateInfoInBackground. */
    private boolean nameChanged;
    private final Map<String, Object> changedAttributes = new HashMap<String, Object>();

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    AVIMConversation(AVIMClient client, AVObject row) {
        this(client, row.getObjectId());
        applyRow(row);
    }

    void applyRow(AVObject row) {
        conversationId = row.getObjectId();
        name = row.getString("name");
        creator = row.getString("c");
        members = IMServer.membersOf(row);
        attributes = IMServer.attrOf(row);
        createdAt = row.getCreatedAt();
        nameChanged = false;
        changedAttributes.clear();
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return name;
    }

    /** Takes effect at once here; saved by {@link #updateInfoInBackground}. */
    public void setName(String name) {
        this.name = name;
        nameChanged = true;
    }

    /** The creator's client id (user objectId). */
    public String getCreator() {
        return creator;
    }

    /** Member client ids (user objectIds). */
    public List<String> getMembers() {
        return members;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Takes effect at once here; saved by {@link #updateInfoInBackground}. */
    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
        changedAttributes.put(key, value);
    }

    /** All custom attributes (type, profileUrl, announce, manager, allowMemberInvite...). */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Sends the message: a file message's file is saved first; then the message gets its
     * conversation id, sender, time and id, is kept, the callback is answered, and every other
     * member whose client is open receives a copy through the registered handlers.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        AVIMException error = null;
        AVObject row = null;
        try {
            row = IMServer.findRow(conversationId);
            if (row == null) {
                error = notFound();
            } else if (message instanceof AVIMFileMessage) {
                AVFile file = ((AVIMFileMessage) message).getAVFile();
                if (file != null && file.getObjectId() == null) {
                    file.save();
                }
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        if (error != null) {
            answer(callback, error);
            return;
        }
        IMServer.stamp(row, message, client.getClientId());
        answer(callback, null);
        IMServer.deliver(row, message);
    }

    /** Adds the members (see the error codes above); the members concerned are told. */
    public void addMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException error = null;
        AVObject changed = null;
        List<String> added = new ArrayList<String>();
        try {
            AVObject row = IMServer.findRow(conversationId);
            if (row == null) {
                error = notFound();
            } else {
                List<String> current = IMServer.membersOf(row);
                for (String id : memberIds) {
                    if (!current.contains(id) && !added.contains(id)) {
                        added.add(id);
                    }
                }
                int size = current.size() + added.size();
                Object type = IMServer.attrOf(row).get("type");
                if (added.isEmpty()) {
                    applyRow(row);
                } else if (isType(type, 0)) {
                    error = new AVIMException(ERROR_MEMBERS_FOR_TYPE, "a single chat has two members");
                } else if (size > NON_VIP_GROUP_MEMBER_CAP && !IMServer.isVip(row.getString("c"))) {
                    error = new AVIMException(ERROR_MEMBER_CAP,
                            "a group created by a non-VIP user holds at most " + NON_VIP_GROUP_MEMBER_CAP + " members");
                } else {
                    current.addAll(added);
                    row.put("m", current);
                    row.save();
                    applyRow(row);
                    changed = row;
                }
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        answer(callback, error);
        if (changed != null) {
            IMServer.membersJoined(changed, added, client.getClientId());
        }
    }

    /** Removes the members; the remaining members are told they left, the removed that they were kicked. */
    public void kickMembers(List<String> memberIds, AVIMConversationCallback callback) {
        removeMembers(memberIds, callback);
    }

    /** This client joins (as addMembers of itself). */
    public void join(AVIMConversationCallback callback) {
        List<String> me = new ArrayList<String>();
        me.add(client.getClientId());
        addMembers(me, callback);
    }

    /** This client leaves; the remaining members are told. */
    public void quit(AVIMConversationCallback callback) {
        List<String> me = new ArrayList<String>();
        me.add(client.getClientId());
        removeMembers(me, callback);
    }

    private void removeMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException error = null;
        AVObject changed = null;
        List<String> removed = new ArrayList<String>();
        try {
            AVObject row = IMServer.findRow(conversationId);
            if (row == null) {
                error = notFound();
            } else {
                List<String> current = IMServer.membersOf(row);
                for (String id : memberIds) {
                    if (current.remove(id)) {
                        removed.add(id);
                    }
                }
                if (!removed.isEmpty()) {
                    row.put("m", current);
                    row.save();
                    changed = row;
                }
                applyRow(row);
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        answer(callback, error);
        if (changed != null) {
            IMServer.membersLeft(changed, removed, client.getClientId());
        }
    }

    /** Saves the name and attributes changed here since the last save or fetch, then reloads. */
    public void updateInfoInBackground(AVIMConversationCallback callback) {
        AVIMException error = null;
        try {
            AVObject row = IMServer.findRow(conversationId);
            if (row == null) {
                error = notFound();
            } else {
                if (nameChanged) {
                    row.put("name", name);
                }
                HashMap<String, Object> attr = IMServer.attrOf(row);
                attr.putAll(changedAttributes);
                row.put("attr", attr);
                row.save();
                applyRow(row);
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        answer(callback, error);
    }

    /** Reloads everything from the store, dropping unsaved changes. */
    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        AVIMException error = null;
        try {
            AVObject row = IMServer.findRow(conversationId);
            if (row == null) {
                error = notFound();
            } else {
                applyRow(row);
            }
        } catch (AVException e) {
            error = new AVIMException(e);
        }
        answer(callback, error);
    }

    /**
     * Rebuilds a conversation of the client from the JSON fastjson wrote for one, with
     * "conversationId" renamed "objectId".
     */
    public static AVIMConversation parseFromJson(AVIMClient client, JSONObject json) {
        AVIMConversation conversation = new AVIMConversation(client, json.getString("objectId"));
        conversation.name = json.getString("name");
        conversation.creator = json.getString("creator");
        JSONArray members = json.getJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                conversation.members.add(members.getString(i));
            }
        }
        JSONObject attributes = json.getJSONObject("attributes");
        if (attributes != null) {
            conversation.attributes.putAll(attributes);
        }
        conversation.createdAt = json.getDate("createdAt");
        return conversation;
    }

    /** For tests: the messages sent in the conversation so far, oldest first (senders' instances). */
    public static List<AVIMMessage> getSentMessages(String conversationId) {
        return IMServer.messages(conversationId);
    }

    static boolean isType(Object type, int value) {
        return type instanceof Number && ((Number) type).doubleValue() == value;
    }

    private AVIMException notFound() {
        return new AVIMException(ERROR_NOT_FOUND, "conversation not found: " + conversationId);
    }

    private static void answer(final AVIMConversationCallback callback, final AVIMException error) {
        if (callback == null) {
            return;
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
