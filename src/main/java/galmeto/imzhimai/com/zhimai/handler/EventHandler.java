/*
 * Turns group membership events from the AVIM SDK into local system notices: members joining,
 * members leaving, and a kick reported through onKicked. Each event handler ignores events for any
 * client other than Global.getCurrentClient(). It then re-queries the conversation and looks up
 * the affected users and the operator in the "_User" class through chained background callbacks.
 * Only after every lookup succeeds does it call createConversation or delConversation. Those
 * methods make sure a local Conversation row exists, save one type-7 ShowMsg per affected user,
 * and move the conversation's last message and time to that notice. Finally they either reopen
 * ShowMsgAllActivity, when the conversation is Global.allAVIMConversation, or post a system
 * notification through processCustomMessage and createIntent.
 */
package galmeto.imzhimai.com.zhimai.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avospush.notification.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMsgAllActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;

public class EventHandler extends AVIMConversationEventHandler{
    /**
     * Supplied once by the constructor and reused for every database helper, activity start and
     * notification in this handler.
     */
    private Context context=null;
    /**
     * Replaced with a new helper at the start of each delConversation and createConversation call,
     * so it always belongs to the latest call; processCustomMessage builds its own local helper
     * instead.
     */
    private ConversationDbServer conversationDbServer;
	public EventHandler(Context context){
		this.context=context;
		
	}
    @Override
    public void onMemberLeft(AVIMClient avimClient, final AVIMConversation avimConversation, final List<String> members, final String operatorId) {
        if (Global.getCurrentClient() != null&&Global.getCurrentClient().equals(avimClient)) {
            if(members!=null&&members.size()>0) {
                // The query matches only a type-1 conversation with this id that still lists the
                // current user, so an event for a group the current user no longer belongs to
                // finds nothing and is dropped.
                AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
                avimConversationQuery.whereEqualTo("objectId", avimConversation.getConversationId());
                avimConversationQuery.whereEqualTo("type",1);
                avimConversationQuery.containsMembers(Arrays.asList(new String[]{AVUser.getCurrentUser().getObjectId()}));
                avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        if (e == null && list != null && list.size() > 0) {
                            final AVIMConversation conversation=list.get(0);
                            // The departed ids are copied into a list used as a "contained in"
                            // filter, so one query fetches every departed user's row; members
                            // ["a","b"] yields at most two rows.
                            final ArrayList<String> arrayList = new ArrayList<String>();
                            for (int a = 0; a < members.size(); a++) {
                                arrayList.add(members.get(a));
                            }
                            AVQuery<AVObject> avAVQuery = new AVQuery<AVObject>("_User");
                            avAVQuery.whereContainedIn("objectId", arrayList);
                            avAVQuery.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(final List<AVObject> list, AVException e) {
                                    if(e==null&&list!=null&&list.size()>0){
                                        // The operator's row is needed because its name goes into
                                        // the notice text.
                                        if(operatorId!=null&&!operatorId.equals("")) {
                                            AVQuery<AVObject> avAVQuery1 = new AVQuery<AVObject>("_User");
                                            avAVQuery1.whereEqualTo("objectId",operatorId);
                                            avAVQuery1.findInBackground(new FindCallback<AVObject>() {
                                                @Override
                                                public void done(List<AVObject> list1, AVException e) {
                                                    if(e==null&&list1!=null&&list1.size()>0) {
                                                        // Passes the departed users' rows (the outer list),
                                                        // the operator's row, and the operator id on, so
                                                        // delConversation can tell leaving from being
                                                        // removed.
                                                        delConversation(conversation, list, list1.get(0), operatorId);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    /**
     * Records a leave or kick for a group conversation. A null avObjects produces a single "you
     * were removed by newAvObject" notice; in this class only onKicked passes null. Otherwise it
     * writes one notice per departed user and then surfaces the last one.
     */
    public void delConversation(AVIMConversation avimConversation, List<AVObject> avObjects, AVObject newAvObject, String operatorId){
        conversationDbServer = new ConversationDbServer(context);
        // A local row is inserted only when none exists for this id; an existing row keeps its
        // settings, and only its last message and time change further down.
        if(!conversationDbServer.getFindHaveConversationId(avimConversation.getConversationId())) {
            // The SDK conversation is serialized with fastjson, and each occurrence of the text
            // "conversationId" in the JSON is renamed to "objectId".
            String conStr= JSONObject.toJSONString(avimConversation).replace("conversationId","objectId");
            Conversation myConversation=new Conversation();
            myConversation.setConversationid(avimConversation.getConversationId());
            myConversation.setConversation(conStr);
            myConversation.setType(1);
            myConversation.setTop(false);
            myConversation.setCall(true);
            myConversation.setSaveIn(false);
            myConversation.setLastmsg("");
            // The update time is stored as the current epoch milliseconds rendered as a decimal
            // string.
            myConversation.setUpdata(""+System.currentTimeMillis());
            myConversation.setAllobjectid(JSONArray.toJSONString(""));
            myConversation.setName(avimConversation.getName());
            myConversation.setAvObject("");
            // The row is flagged with setIsVip(true) only when this conversation is the one held
            // in Global.allAVIMConversation.
            if(Global.allAVIMConversation!=null&&Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())){
                myConversation.setIsVip(true);
            }else{
                myConversation.setIsVip(false);
            }
            // A missing profileUrl attribute is stored as an empty string rather than null.
            Object iconUrl=avimConversation.getAttribute("profileUrl");
            if(iconUrl==null) iconUrl="";
            myConversation.setIconurl(iconUrl.toString());
            Object gongGao=avimConversation.getAttribute("announce");
            // The announce and manager attributes are stored as text, and null or empty values
            // both become "".
            if(gongGao!=null&&!gongGao.equals("")){
                myConversation.setGongGao(gongGao.toString());
            }else{
                myConversation.setGongGao("");
            }
            Object guanliyuan=avimConversation.getAttribute("manager");
            if(guanliyuan!=null&&!guanliyuan.equals("")){
                myConversation.setQunguanli(guanliyuan.toString());
            }else{
                myConversation.setQunguanli("");
            }
            myConversation.setQunzhu(avimConversation.getCreator());
            this.conversationDbServer.save(myConversation);
        }
        // showMsg stays null only when avObjects is a non-null empty list; in that case no
        // activity is started and no notification is posted.
        ShowMsg showMsg=null;
        if(avObjects==null) {
            showMsg = new ShowMsg();
            showMsg.setConverSationId(avimConversation.getConversationId());
            showMsg.setKeyId(AVUser.getCurrentUser().getObjectId());
            showMsg.setType(7);
            showMsg.setState(0);
            showMsg.setData(System.currentTimeMillis());
            // The notice text joins fixed Chinese wording with the "name" field of newAvObject,
            // the user who performed the removal.
            showMsg.setMsg("你被" +newAvObject.getString("name")+ "踢出了聊群");
            showMsg.setObjectId("");
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            showMsg.setIconUrl("");
            showMsg.setIsVip(false);
            showMsg.setPicUrl("");
            // The notice is saved as already read when this conversation is
            // Global.allAVIMConversation; every other conversation gets an unread notice.
            if(Global.allAVIMConversation!=null&&Global.allAVIMConversation.getConversationId()!=null&&avimConversation.getConversationId()!=null&&Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())){
                showMsg.setIsRead(true);
            }else{
                showMsg.setIsRead(false);
            }
            // The notice is saved before the conversation's last message is updated. In the loop
            // below each pass overwrites the conversation's last message, so with two departed
            // users two ShowMsg rows are saved and the conversation shows the second one's text.
            new DbServer(context).save(showMsg);
            conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), showMsg.getMsg(), "" + System.currentTimeMillis());
        }else{
            for (int i=0;i<avObjects.size();i++){
                showMsg = new ShowMsg();
                showMsg.setConverSationId(avimConversation.getConversationId());
                showMsg.setKeyId(AVUser.getCurrentUser().getObjectId());
                showMsg.setType(7);
                showMsg.setState(0);
                showMsg.setData(System.currentTimeMillis());
                // The text depends on who acted. A departed user equal to the operator gets a
                // "left the group" notice. If the departed user is the current user, the notice
                // reads "you were removed by the operator". Anyone else gets "X was removed by the
                // operator", and an empty operatorId always gives "left the group".
                if(operatorId!=null&&!operatorId.equals("")) {
                    if(avObjects.get(i).getObjectId().equals(operatorId)){
                        showMsg.setMsg(avObjects.get(i).getString("name")+ "退出了聊群");
                    }else if(avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                        showMsg.setMsg("你被" +newAvObject.getString("name")+ "踢出了聊群");
                    }else{
                        showMsg.setMsg(avObjects.get(i).getString("name")+ "被" +newAvObject.getString("name") + "踢出了聊群");
                    }
                }else{
                    showMsg.setMsg(avObjects.get(i).getString("name")+ "退出了聊群");
                }
                showMsg.setObjectId("");
                showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
                showMsg.setIconUrl("");
                showMsg.setIsVip(false);
                showMsg.setPicUrl("");
                if(Global.allAVIMConversation!=null&&Global.allAVIMConversation.getConversationId()!=null&&avimConversation.getConversationId()!=null&&Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())){
                    showMsg.setIsRead(true);
                }else{
                    showMsg.setIsRead(false);
                }
                new DbServer(context).save(showMsg);
                conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), showMsg.getMsg(), "" + System.currentTimeMillis());
            }
        }
        // After the loop showMsg holds only the last notice written, so a single activity start or
        // notification follows, whatever the number of users.
        if(showMsg!=null){
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; any
            // other conversation gets a notification instead.
            if (Global.allAVIMConversation != null && Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())) {
                Intent intent = new Intent(context, ShowMsgAllActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The operator's row supplies the notification title and id, and the notice text
                // becomes the body.
                processCustomMessage(newAvObject.getObjectId(), context, newAvObject, showMsg.getMsg(), avimConversation);
            }
        }
    }

    @Override
	public void onInvited(AVIMClient avimClient, AVIMConversation avimConversation, String operatorId) {
	    // Invitations produce nothing here; the resulting join is recorded through onMemberJoined.
	    return;
	}

	@Override
	public void onMemberJoined(AVIMClient avimClient, final AVIMConversation avimConversation, final List<String> members, final String operatorId) {
        if(Global.getCurrentClient()!=null&&Global.getCurrentClient().equals(avimClient)){
            if(members!=null&&members.size()>0) {
                AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
                avimConversationQuery.whereEqualTo("objectId", avimConversation.getConversationId());
                avimConversationQuery.whereEqualTo("type",1);
                // Unlike the leave case, the conversation must list both the current user and the
                // operator as members.
                avimConversationQuery.containsMembers(Arrays.asList(new String[]{AVUser.getCurrentUser().getObjectId(),operatorId}));
                avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        if (e == null && list != null && list.size() > 0) {
                            final AVIMConversation conversation=list.get(0);
                            final ArrayList<String> arrayList = new ArrayList<String>();
                            for (int a = 0; a < members.size(); a++) {
                                arrayList.add(members.get(a));
                            }
                            AVQuery<AVObject> avAVQuery = new AVQuery<AVObject>("_User");
                            avAVQuery.whereContainedIn("objectId", arrayList);
                            avAVQuery.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(final List<AVObject> list, AVException e) {
                                    if(e==null&&list!=null&&list.size()>0){
                                        if(operatorId!=null&&!operatorId.equals("")) {
                                            AVQuery<AVObject> avAVQuery1 = new AVQuery<AVObject>("_User");
                                            avAVQuery1.whereEqualTo("objectId",operatorId);
                                            avAVQuery1.findInBackground(new FindCallback<AVObject>() {
                                                @Override
                                                public void done(List<AVObject> list1, AVException e) {
                                                    if(e==null&&list1!=null&&list1.size()>0) {
                                                        // createConversation receives the joined users'
                                                        // rows, the operator's row and the operator id.
                                                        createConversation(conversation, list, list1.get(0), operatorId);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
	}
    /**
     * Records a join for a group conversation. It inserts the same local Conversation row as
     * delConversation when none exists, writes one notice per joined user, and surfaces only the
     * last notice.
     */
    public void createConversation(AVIMConversation avimConversation, List<AVObject> avObjects, AVObject newAvObject, String operatorId){
        conversationDbServer = new ConversationDbServer(context);
        if(!conversationDbServer.getFindHaveConversationId(avimConversation.getConversationId())) {
            String conStr= JSONObject.toJSONString(avimConversation).replace("conversationId","objectId");
            Conversation myConversation=new Conversation();
            myConversation.setConversationid(avimConversation.getConversationId());
            myConversation.setConversation(conStr);
            myConversation.setType(1);
            myConversation.setTop(false);
            myConversation.setCall(true);
            myConversation.setSaveIn(false);
            myConversation.setLastmsg("");
            myConversation.setUpdata(""+System.currentTimeMillis());
            myConversation.setAllobjectid(JSONArray.toJSONString(""));
            myConversation.setName(avimConversation.getName());
            myConversation.setAvObject("");
            if(Global.allAVIMConversation!=null&&Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())){
                myConversation.setIsVip(true);
            }else{
                myConversation.setIsVip(false);
            }
            Object iconUrl=avimConversation.getAttribute("profileUrl");
            if(iconUrl==null) iconUrl="";
            myConversation.setIconurl(iconUrl.toString());
            Object gongGao=avimConversation.getAttribute("announce");
            if(gongGao!=null&&!gongGao.equals("")){
                myConversation.setGongGao(gongGao.toString());
            }else{
                myConversation.setGongGao("");
            }
            Object guanliyuan=avimConversation.getAttribute("manager");
            if(guanliyuan!=null&&!guanliyuan.equals("")){
                myConversation.setQunguanli(guanliyuan.toString());
            }else{
                myConversation.setQunguanli("");
            }
            myConversation.setQunzhu(avimConversation.getCreator());
            this.conversationDbServer.save(myConversation);
        }
        // The loop reads avObjects directly, so callers must pass a non-null list; the handler in
        // this class always passes a non-empty one.
        ShowMsg showMsg=null;
        for (int i=0;i<avObjects.size();i++){
            showMsg = new ShowMsg();
            showMsg.setConverSationId(avimConversation.getConversationId());
            showMsg.setKeyId(AVUser.getCurrentUser().getObjectId());
            showMsg.setType(7);
            showMsg.setState(0);
            showMsg.setData(System.currentTimeMillis());
            // When the joined user is the operator and also the current user, the text is "created
            // the group" if the current user is the conversation's creator, and "joined by
            // scanning the QR code" otherwise. When the operator is another user and the joined
            // user is the current user, the text is "operator invited you". The remaining cases
            // give "operator invited X", and an empty operatorId gives the QR-code text.
            if(operatorId!=null&&!operatorId.equals("")) {
                if(avObjects.get(i).getObjectId().equals(operatorId)){
                    if(avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                        if(avimConversation.getCreator()!=null&&!avimConversation.getCreator().equals("")&avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())){
                            showMsg.setMsg(avObjects.get(i).getString("name")+ "创建了聊群");
                        }else{
                            showMsg.setMsg(avObjects.get(i).getString("name")+ "通过扫描二维码加入了聊群");
                        }
                    }else{
                        showMsg.setMsg(avObjects.get(i).getString("name")+ "通过扫描二维码加入了聊群");
                    }
                }else if(avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                    showMsg.setMsg(newAvObject.getString("name") +"邀请你加入了聊群");
                }else{
                    showMsg.setMsg(newAvObject.getString("name") +"邀请"+avObjects.get(i).getString("name")+"加入了聊群");
                }
            }else{
                showMsg.setMsg(avObjects.get(i).getString("name")+ "通过扫描二维码加入了聊群");
            }
            showMsg.setObjectId("");
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            showMsg.setIconUrl("");
            showMsg.setIsVip(false);
            showMsg.setPicUrl("");
            if(Global.allAVIMConversation!=null&&Global.allAVIMConversation.getConversationId()!=null&&avimConversation.getConversationId()!=null&&Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())){
                showMsg.setIsRead(true);
            }else{
                showMsg.setIsRead(false);
            }
            new DbServer(context).save(showMsg);
            // As in delConversation, each pass replaces the conversation's last message, so the
            // last joined user's notice is the one the list shows.
            conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), showMsg.getMsg(), "" + System.currentTimeMillis());
        }
        if(showMsg!=null){
            if (Global.allAVIMConversation != null && Global.allAVIMConversation.getConversationId().equals(avimConversation.getConversationId())) {
                Intent intent = new Intent(context, ShowMsgAllActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                processCustomMessage(newAvObject.getObjectId(), context, newAvObject, showMsg.getMsg(), avimConversation);
            }
        }
    }
	@Override
	public void onKicked(AVIMClient avimClient, final AVIMConversation avimConversation, final String memberId) {
        if(Global.getCurrentClient()!=null&&Global.getCurrentClient().equals(avimClient)) {
            AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
            avimConversationQuery.whereEqualTo("objectId", avimConversation.getConversationId());
            avimConversationQuery.whereEqualTo("type",1);
            avimConversationQuery.containsMembers(Arrays.asList(new String[]{memberId}));
            avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> list, AVIMException e) {
                    if (e == null && list != null && list.size() > 0) {
                        final AVIMConversation conversation = list.get(0);
                        AVQuery<AVObject> avQuery=new AVQuery<AVObject>("_User");
                        avQuery.whereEqualTo("objectId",memberId);
                        avQuery.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if(e==null&&list!=null&&list.size()>0){
                                    delConversation(conversation, null, list.get(0), memberId);
                                }
                            }
                        });
                    }
                }
            });
        }
	}
    /**
     * Posts a system notification only when the call flag lookup returns true. Before that, if the
     * foreground activity is ZhiMaiMainActivity, it restarts that activity with NEW_TASK.
     */
    private void processCustomMessage(String objectId, Context context, AVObject avObject, String msg, AVIMConversation avimConversation) {
        ConversationDbServer conversationDbServer = new ConversationDbServer(context);
        // The call-flag lookup is keyed by avObject.toString(), exactly as written.
        if(conversationDbServer.getFindConversationCall(avObject.toString())){
            if (Global.activity != null) {
                String activityText = Global.activity.toString();
                // simple class name taken from "package.ClassName@hash"
                String simpleName = activityText.substring(activityText.lastIndexOf(".") + 1, activityText.indexOf("@"));
                // For example, the text "x.y.ZhiMaiMainActivity@4f3c" yields "ZhiMaiMainActivity";
                // any other foreground activity is left alone, and only the notification follows.
                if (simpleName.equals("ZhiMaiMainActivity")) {
                    Intent intent = new Intent(context, ZhiMaiMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            // The notification id is the operator's objectId parsed as a decimal int. Any id that
            // cannot be parsed leaves 0, and notifications sharing id 0 replace one another.
            int notificationId = 0;
            try {
                notificationId = Integer.parseInt(objectId);
            } catch (Exception e) {
            }

            // CLEAR_TOP with SINGLE_TOP lets an existing ShowMsgAllActivity in the task take the
            // intent instead of a new copy stacking up.
            Intent notificationIntent = createIntent(context, avObject, avimConversation);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares
            // one PendingIntent, and its extras are replaced by the latest conversation.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The title is the operator's name and the body is the notice text. The notification
            // uses the app icon, default sound and vibration, and clears itself when tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setContentTitle(avObject.getString("name")).setAutoCancel(true).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setContentText(msg);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, mBuilder.build());
        }
    }
    /**
     * Builds the same Conversation fields as delConversation and createConversation, except that
     * isVip is never set. The result is attached as the "conversation" extra of an intent that
     * opens ShowMsgAllActivity.
     */
    private Intent createIntent(Context context, AVObject avObject, AVIMConversation avimConversation) {
        Intent intent = new Intent();
        // The same serialization and "conversationId" to "objectId" rename is used as for the
        // stored row, so the extra matches what the database would hold.
        String conStr=JSONObject.toJSONString(avimConversation).replace("conversationId","objectId");
        Conversation myConversation=new Conversation();
        myConversation.setConversationid(avimConversation.getConversationId());
        myConversation.setConversation(conStr);
        myConversation.setType(1);
        myConversation.setTop(false);
        myConversation.setCall(true);
        myConversation.setSaveIn(false);
        myConversation.setLastmsg("");
        myConversation.setUpdata(""+System.currentTimeMillis());
        myConversation.setAllobjectid(JSONArray.toJSONString(""));
        myConversation.setName(avimConversation.getName());
        myConversation.setAvObject("");
        Object iconUrl=avimConversation.getAttribute("profileUrl");
        if(iconUrl==null) iconUrl="";
        myConversation.setIconurl(iconUrl.toString());
        Object gongGao=avimConversation.getAttribute("announce");
        if(gongGao!=null&&!gongGao.equals("")){
            myConversation.setGongGao(gongGao.toString());
        }else{
            myConversation.setGongGao("");
        }
        Object guanliyuan=avimConversation.getAttribute("manager");
        if(guanliyuan!=null&&!guanliyuan.equals("")){
            myConversation.setQunguanli(guanliyuan.toString());
        }else{
            myConversation.setQunguanli("");
        }
        myConversation.setQunzhu(avimConversation.getCreator());
        intent.putExtra("conversation",myConversation);
        intent.setClass(context, ShowMsgAllActivity.class);
        return intent;
    }
}
