/*
 * Refreshes locally stored conversations from the chat server. When the service is started,
 * onStartCommand builds a ConversationDbServer and runs checkConversation. That method gathers the
 * rows returned for both the true and false lookups and queries the server by each row's id
 * through the current client. In each background callback it replaces the local row with one
 * rebuilt from the server result, carrying a few local flags over. Nothing happens when there are
 * no rows or no current client.
 */
package galmeto.imzhimai.com.zhimai.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;

public class CheckConversationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Context mContext;


    /**
     * Recreated on every start command; checkConversation and its callbacks use it, so
     * checkConversation must not run before onStartCommand has set it.
     */
    private ConversationDbServer conversationDbServer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        conversationDbServer = new ConversationDbServer(mContext);
        checkConversation();

        return super.onStartCommand(intent, flags, startId);
    }

    public void checkConversation() {
        ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        // Rows from both lookups are combined so either flag value is checked; each lookup is run
        // twice, once for the null test and once to add its rows.
        if (conversationDbServer.getFindConversationTop(true) != null) {
            conversations.addAll(conversationDbServer.getFindConversationTop(true));
        }
        if (conversationDbServer.getFindConversationTop(false) != null) {
            conversations.addAll(conversationDbServer.getFindConversationTop(false));
        }
        if (conversations == null || conversations.size() == 0) {
            return;
        }
        // Without a current client no query can be built, so nothing is checked in this run.
        if (Global.getCurrentClient() == null) {

            return;
        }
        for (int i = 0; i < conversations.size(); i++) {
            final Conversation conversation = conversations.get(i);
            // A null row or null id ends the whole method, not just this iteration, so rows after
            // it are not queried in this run.
            if (conversation == null || conversation.getConversationid() == null) {
                return;
            }
            AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
            avimConversationQuery.whereEqualTo("objectId", conversation.getConversationid());
            // The query runs in the background, so callbacks may arrive in any order and after the
            // loop has finished; each one closes over its own local row.
            avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    // Only a successful, non-empty result whose type attribute equals the Integer
                    // 1 is applied; errors, misses and other types leave the local row as it was.
                    // A missing type attribute simply compares unequal here instead of throwing.
                    if (e == null && list.size() > 0 && Integer.valueOf(1).equals(list.get(0).getAttribute("type"))) {
                        // The old row is removed before the rebuilt one is saved below, so the
                        // saved copy takes its place.
                        conversationDbServer.delConversation(list.get(0).getConversationId());


                        String conStr = JSONObject.toJSONString(list.get(0));
                        // Every occurrence of the text conversationId in the serialized JSON is
                        // renamed to objectId, in keys and values alike.
                        conStr = conStr.replace("conversationId", "objectId");


                        Conversation myConversation = new Conversation();
                        myConversation.setConversationid(list.get(0).getConversationId());
                        myConversation.setConversation(conStr);

                        // The cast cannot fail here, because the check above proved the attribute
                        // is the Integer 1.
                        myConversation.setType((Integer) list.get(0).getAttribute("type"));
                        myConversation.setTop(conversation.isTop());
                        myConversation.setCall(conversation.isCall());

                        myConversation.setSaveIn(conversation.isSaveIn());

                        // Pin, call and saved flags, last message and update marker are kept from
                        // the local row; every other field comes from the server result.
                        myConversation.setLastmsg(conversation.getLastmsg());
                        myConversation.setUpdata(conversation.getUpdata());

                        myConversation.setAllobjectid(JSONArray.toJSONString(""));

                        myConversation.setName(list.get(0).getName());
                        myConversation.setAvObject("");
                        myConversation.setIsVip(false);
                        // A missing profileUrl is stored as an empty string rather than null.
                        Object iconUrl = list.get(0).getAttribute("profileUrl");
                        if (iconUrl == null) {
                            iconUrl = "";
                        }
                        myConversation.setIconurl(iconUrl.toString());

                        Object gongGao = list.get(0).getAttribute("announce");
                        // An empty-string attribute takes the same path as a missing one; any
                        // other value is stored through toString, and the manager attribute below
                        // follows the same rule.
                        if (gongGao == null || gongGao.equals("")) {

                            myConversation.setGongGao("");
                        } else {
                            myConversation.setGongGao(gongGao.toString());
                        }

                        Object guanliyuan = list.get(0).getAttribute("manager");
                        if (guanliyuan == null || guanliyuan.equals("")) {
                            myConversation.setQunguanli("");
                        } else {
                            myConversation.setQunguanli(guanliyuan.toString());
                        }
                        // The creator of the server conversation is stored as the owner field.
                        myConversation.setQunzhu(list.get(0).getCreator());


                        conversationDbServer.save(myConversation);
                    }
                }
            });
        }
    }
}
