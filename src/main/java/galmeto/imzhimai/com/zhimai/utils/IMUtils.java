/*
 * Sends a fixed friend-request-accepted text to another user over the instant-messaging client.
 * sendFriendAcceptMessageToUser first looks for a locally stored conversation for the two users
 * and rebuilds it from its stored JSON. If none is found, it asks the current client to create one
 * and records that conversation in the local conversation table. Both paths end in
 * sendFriendAcceptMessageToUserWithConversation, which sends the text and writes local records
 * only when sending succeeds. Every step reads AVUser.getCurrentUser() and
 * Global.getCurrentClient(), so a user must be logged in and the client ready before calling.
 */
package galmeto.imzhimai.com.zhimai.utils;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;

public class IMUtils {

    public static void sendFriendAcceptMessageToUser(final AVObject user) {
        final ConversationDbServer conversationDbServer = new ConversationDbServer(GalmeTo.app);
        // The lookup key is List.toString of the two ids in this order, for example "[a, b]". It
        // matches only rows saved with the same order, which the creation callback below uses.
        final List<String> identifyID = Arrays.asList(AVUser.getCurrentUser().getObjectId(), user.getObjectId());
        ArrayList<Conversation> finds = conversationDbServer.getFindConversation(identifyID.toString(), 0);
        AVIMConversation conversation = null;
        // When several rows match, only the first one is used.
        if (finds != null && finds.size() > 0) {
            JSONObject jsonObject = JSONObject.parseObject(finds.get(0).getConversation());
            // If parsing yields null, the creation branch below runs instead of sending on a null
            // conversation.
            conversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
        }
        if (conversation == null) {
            final Map<String, Object> attr = new HashMap<>();
            // The attribute type 0 is the same value stored as the row type in the callback.
            attr.put("type", 0);
            Global.getCurrentClient().createConversation(Arrays.asList(AVUser.getCurrentUser().getObjectId(), user.getObjectId()), null, attr, false, true, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    final String conStr;
                    // On error the callback does nothing, so nothing is stored and no message is
                    // sent.
                    if (e == null) {
                        // The serialized JSON is stored with every occurrence of "conversationId"
                        // replaced by "objectId". This stored string is what the lookup above
                        // later parses back into a conversation.
                        conStr = JSONObject.toJSONString(avimConversation).replace("conversationId", "objectId");
                        Conversation conversationDBItem = new Conversation();
                        conversationDBItem.setConversationid(avimConversation.getConversationId());
                        conversationDBItem.setConversation(conStr);
                        conversationDBItem.setType(0);
                        conversationDBItem.setTop(false);
                        conversationDBItem.setCall(true);
                        conversationDBItem.setLastmsg("");
                        // The update time is stored as the decimal string of epoch milliseconds.
                        conversationDBItem.setUpdata(System.currentTimeMillis() + "");
                        final List<String> identifyID = Arrays.asList(AVUser.getCurrentUser().getObjectId(), user.getObjectId());
                        conversationDBItem.setAllobjectid(identifyID.toString());
                        conversationDBItem.setName(user.getString("name"));
                        conversationDBItem.setAvObject(user.toString());
                        conversationDBItem.setIsVip(user.getBoolean("vip"));
                        String iconUrl = "";
                        // A missing profile file or any failure while building its 150x150
                        // thumbnail URL is swallowed, leaving the icon URL empty.
                        try {
                            AVFile icon = user.getAVFile("profile");
                            iconUrl = icon.getThumbnailUrl(false, 150, 150);
                        } catch (Exception ex) {

                        }
                        conversationDBItem.setIconurl(iconUrl);
                        final ConversationDbServer conversationDbServer = new ConversationDbServer(GalmeTo.app);
                        // A row is saved only if no row with this conversation id exists yet. The
                        // message is sent in either case.
                        if (!conversationDbServer.getFindHaveConversationId(conversationDBItem.getConversationid())) {
                            conversationDbServer.save(conversationDBItem);
                        }
                        sendFriendAcceptMessageToUserWithConversation(user, avimConversation);
                    }

                }
            });
        } else {
            sendFriendAcceptMessageToUserWithConversation(user, conversation);
        }
    }

    /**
     * Sends the fixed text on an already-open conversation. After the send succeeds, it sets that
     * text and the current time as the conversation's last message and saves a local message row;
     * on failure nothing is written.
     */
    private static void sendFriendAcceptMessageToUserWithConversation(final AVObject user, final AVIMConversation conversation) {
        final ConversationDbServer conversationDbServer = new ConversationDbServer(GalmeTo.app);
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText("我通过了你的添加好友请求，我们开始聊天吧");
        conversation.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    conversationDbServer.updateMsgAndTime(conversation.getConversationId(), "我通过了你的添加好友请求，我们开始聊天吧", System.currentTimeMillis() + "");
                    DbServer dbServer = new DbServer(GalmeTo.app);
                    ShowMsg showMsg = new ShowMsg();
                    showMsg.setConverSationId(conversation.getConversationId());
                    // keyId holds the recipient, while objectId and myKeyId below both hold the
                    // current user as sender.
                    showMsg.setKeyId(user.getObjectId());
                    showMsg.setType(1);
                    showMsg.setState(0);
                    // Unlike the conversation table, which uses a string, this time is stored as a
                    // long in epoch milliseconds.
                    showMsg.setData(System.currentTimeMillis());
                    showMsg.setMsg("我通过了你的添加好友请求，我们开始聊天吧");
                    showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
                    showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
                    AVFile myAvfileIcon = AVUser.getCurrentUser().getAVFile("profile");
                    // A missing profile file gives an empty icon URL instead of a thumbnail.
                    showMsg.setIconUrl(myAvfileIcon == null ? "" : myAvfileIcon.getThumbnailUrl(false, 150, 150));
                    showMsg.setIsVip(AVUser.getCurrentUser().getBoolean("vip"));
                    showMsg.setIsRead(true);
                    dbServer.save(showMsg);
                }
            }
        });
    }
}
