/*
 * Records incoming chat messages locally. onMessage drops anything not meant for the current
 * client or sent by the current user, then fetches the sender and any carded user in one
 * background query, and only after that calls saveMessage. saveMessage maps the message subclass
 * to a row type and a preview text, fills the shared fields, creates the conversation row through
 * createConversation when it is missing, updates that row's preview and time, and stores the
 * message row. thumbnail and attr return "" in place of null, so the stored text fields are not
 * left null.
 */
package galmeto.imzhimai.com.zhimai.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;

/**
 * Default handler of incoming chat messages. For a message another user sent to the current
 * client it looks up the sender (and, for a business card, the carded user), creates the local
 * conversation row if there is none, sets its last message and time, and stores an unread
 * ShowMsg row. DbServer.save then posts the GroupChatDBUpdateEvent that open screens listen to.
 */
public class MsgHandler extends AVIMMessageHandler {

    /**
     * Used to open the conversation and message tables for each stored message.
     */
    private Context context;

    public MsgHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(final AVIMMessage message, final AVIMConversation conversation, AVIMClient client) {
        // Only the client that Global holds as current is recorded. Messages that reach another
        // client, or arrive before any client is set, are dropped.
        if (Global.getCurrentClient() == null || !Global.getCurrentClient().equals(client)) {
            return;
        }
        final String from = message.getFrom();
        // The current user's own messages, and messages with no sender, are not recorded here.
        if (from == null || from.equals(AVUser.getCurrentUser().getObjectId())) {
            return;
        }
        // The card's user is read with the sender, so the card row holds the same user JSON the
        // sending side stores.
        String cardUserId = null;
        // The carded user's id comes from the card's "userId" attribute. Every other message type
        // keeps cardId null.
        if (message instanceof AVIMMingPianMessage) {
            Map<String, Object> attrs = ((AVIMMingPianMessage) message).getAttrs();
            if (attrs != null && attrs.get("userId") != null) {
                cardUserId = attrs.get("userId").toString();
            }
        }
        final String cardId = cardUserId;
        AVQuery<AVObject> userQuery = new AVQuery<AVObject>("_User");
        // One query fetches both users. A sender "A" with card "B" asks for [A, B]; a card of the
        // sender itself asks for [A, A], and the loop below then sets both sender and cardUser to
        // the same object.
        userQuery.whereContainedIn("objectId", cardId == null ? Arrays.asList(from) : Arrays.asList(from, cardId));
        // Fetches the company pointer with each user, so the user's toString output used in the
        // card row and the conversation's avObject carries it.
        userQuery.include("company");
        userQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On a failed query the message is dropped without a retry.
                if (e != null || list == null) {
                    return;
                }
                AVObject sender = null;
                AVObject cardUser = null;
                // The results come back in no set order, so each user is matched by objectId.
                for (AVObject user : list) {
                    if (from.equals(user.getObjectId())) {
                        sender = user;
                    }
                    if (cardId != null && cardId.equals(user.getObjectId())) {
                        cardUser = user;
                    }
                }
                // Without the sender's name and icon nothing is recorded, as for the group events.
                if (sender != null) {
                    saveMessage(message, conversation, sender, cardUser);
                }
            }
        });
    }

    /**
     * Turns the message into a ShowMsg row (type 1 text, 2 image, 3 voice, 4 video, 5 card,
     * 6 shared dynamic, 7 rename notice) and records it with the conversation's last message.
     */
    private void saveMessage(AVIMMessage message, AVIMConversation conversation, AVObject sender, AVObject cardUser) {
        ShowMsg showMsg = new ShowMsg();
        String lastMsg;
        if (message instanceof AVIMMsgMessage) {
            AVIMMsgMessage msgMessage = (AVIMMsgMessage) message;
            showMsg.setType(6);
            // Packs the text and the article id around a bar: text "Hello" with articleId "42"
            // gives "Hello|42", and a missing id gives "Hello|".
            showMsg.setMsg(msgMessage.getText() + "|" + attr(msgMessage.getAttrs(), "articleId"));
            showMsg.setPicUrl(attr(msgMessage.getAttrs(), "profileUrl"));
            lastMsg = "[动态]";
        } else if (message instanceof AVIMMingPianMessage) {
            showMsg.setType(5);
            // The card row holds the carded user's object as text, or "" when the query did not
            // return that user.
            showMsg.setMsg(cardUser == null ? "" : cardUser.toString());
            showMsg.setPicUrl(attr(((AVIMMingPianMessage) message).getAttrs(), "profileUrl"));
            lastMsg = "[名片]";
        } else if (message instanceof AVIMChangeNameMessage) {
            String groupName = attr(((AVIMChangeNameMessage) message).getAttrs(), "groupName");
            showMsg.setType(7);
            showMsg.setMsg(sender.getString("name") + "修改群名为" + groupName);
            showMsg.setPicUrl("");
            lastMsg = showMsg.getMsg();
            // The local conversation is renamed right away, before the message row is stored.
            new ConversationDbServer(context).updataConversationName(conversation.getConversationId(), groupName);
        } else if (message instanceof AVIMTextMessage) {
            showMsg.setType(1);
            showMsg.setMsg(((AVIMTextMessage) message).getText());
            showMsg.setPicUrl("");
            lastMsg = showMsg.getMsg();
        } else if (message instanceof AVIMImageMessage) {
            AVIMImageMessage imageMessage = (AVIMImageMessage) message;
            showMsg.setType(2);
            showMsg.setMsg("");
            showMsg.setPicUrl(imageMessage.getFileUrl());
            lastMsg = "[图片]";
        } else if (message instanceof AVIMAudioMessage) {
            AVIMAudioMessage audioMessage = (AVIMAudioMessage) message;
            showMsg.setType(3);
            // The voice length is the "duration" attribute as text, or "" when it is absent.
            showMsg.setMsg(attr(audioMessage.getAttrs(), "duration"));
            showMsg.setPicUrl(audioMessage.getFileUrl());
            lastMsg = "[语音]";
        } else if (message instanceof AVIMVideoMessage) {
            // The video URL goes into msg and the preview image into picUrl, unlike image and
            // voice rows, which put the file URL in picUrl.
            AVIMFileMessage videoMessage = (AVIMFileMessage) message;
            showMsg.setType(4);
            showMsg.setMsg(videoMessage.getFileUrl());
            showMsg.setPicUrl(attr(videoMessage.getAttrs(), "previewUrl"));
            lastMsg = "[视频]";
        } else {
            // Any other message type is dropped: no row is stored and the conversation is left
            // unchanged.
            return;
        }

        String myId = AVUser.getCurrentUser().getObjectId();
        // A timestamp of 0 or less falls back to the device clock.
        long time = message.getTimestamp() > 0 ? message.getTimestamp() : System.currentTimeMillis();
        showMsg.setConverSationId(conversation.getConversationId());
        showMsg.setKeyId(sender.getObjectId());
        showMsg.setState(0);
        showMsg.setData(time);
        showMsg.setObjectId(sender.getObjectId());
        showMsg.setMyKeyId(myId);
        showMsg.setIconUrl(thumbnail(sender));
        showMsg.setIsVip(sender.getBoolean("vip"));
        showMsg.setUserName(sender.getString("name"));
        // A message for the group chat that is open is saved as already read.
        if (Global.allAVIMConversation != null && conversation.getConversationId().equals(Global.allAVIMConversation.getConversationId())) {
            showMsg.setIsRead(true);
        } else {
            showMsg.setIsRead(false);
        }

        ConversationDbServer conversationDbServer = new ConversationDbServer(context);
        // The row is created only once per conversation id, so an existing row keeps its top, call
        // and name values.
        if (!conversationDbServer.getFindHaveConversationId(conversation.getConversationId())) {
            conversationDbServer.save(createConversation(conversation, sender, myId));
        }
        // The conversation time is the device clock at storage, not the message time, written as
        // millisecond text that MessageFragment parses to sort newest first.
        conversationDbServer.updateMsgAndTime(conversation.getConversationId(), lastMsg, "" + System.currentTimeMillis());
        // Saved last, so screens reloading on its event also see the conversation row.
        new DbServer(context).save(showMsg);
    }

    /**
     * The local row for a conversation first seen through an incoming message: a group (attribute
     * type 1) is stored like EventHandler stores it, a one-to-one chat like IMUtils stores it, keyed
     * by [my id, sender id].
     */
    private Conversation createConversation(AVIMConversation avimConversation, AVObject sender, String myId) {
        // String replace renames every occurrence of the text conversationId in the JSON, the key
        // included, so the stored JSON gives the id as objectId.
        String conStr = JSONObject.toJSONString(avimConversation).replace("conversationId", "objectId");
        Conversation myConversation = new Conversation();
        myConversation.setConversationid(avimConversation.getConversationId());
        myConversation.setConversation(conStr);
        myConversation.setTop(false);
        myConversation.setCall(true);
        myConversation.setSaveIn(false);
        myConversation.setLastmsg("");
        myConversation.setUpdata("" + System.currentTimeMillis());
        Object type = avimConversation.getAttribute("type");
        // The type is compared as text, so an Integer 1 and a String "1" both mark a group.
        if (type != null && "1".equals(type.toString())) {
            myConversation.setType(1);
            myConversation.setAllobjectid(JSONArray.toJSONString(""));
            myConversation.setName(avimConversation.getName());
            myConversation.setAvObject("");
            myConversation.setIsVip(false);
            Object iconUrl = avimConversation.getAttribute("profileUrl");
            myConversation.setIconurl(iconUrl == null ? "" : iconUrl.toString());
            Object gongGao = avimConversation.getAttribute("announce");
            myConversation.setGongGao(gongGao == null ? "" : gongGao.toString());
            Object guanliyuan = avimConversation.getAttribute("manager");
            myConversation.setQunguanli(guanliyuan == null ? "" : guanliyuan.toString());
            myConversation.setQunzhu(avimConversation.getCreator());
        } else {
            myConversation.setType(0);
            // List toString gives "[u1, u2]" for my id u1 and sender u2, with a comma and a space.
            myConversation.setAllobjectid(Arrays.asList(myId, sender.getObjectId()).toString());
            myConversation.setName(sender.getString("name"));
            myConversation.setAvObject(sender.toString());
            myConversation.setIsVip(sender.getBoolean("vip"));
            myConversation.setIconurl(thumbnail(sender));
        }
        return myConversation;
    }

    private static String thumbnail(AVObject user) {
        AVFile icon = user.getAVFile("profile");
        // Users without a "profile" file get "". Otherwise this returns the file's 150 by 150
        // thumbnail URL.
        return icon == null ? "" : icon.getThumbnailUrl(false, 150, 150);
    }

    /**
     * A null map or a missing key gives "". Any other value goes through toString, so a number 3
     * becomes "3".
     */
    private static String attr(Map<String, Object> attrs, String key) {
        if (attrs == null || attrs.get(key) == null) {
            return "";
        }
        return attrs.get(key).toString();
    }
}
