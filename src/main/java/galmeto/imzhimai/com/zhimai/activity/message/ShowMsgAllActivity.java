package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Group chat: the one-to-one chat screen for a group conversation. The group is the "conversation"
 * extra (a stored Conversation row) or, without it, Global.allAVIMConversation, which this screen
 * holds while it is in front so incoming rows of the group are stored as read. The sender's name
 * shows on others' messages. Settings open AllMsgSetActivity for the creator and the manager,
 * AllMemberShowActivity for the others; when the group was dissolved or left there, this screen
 * closes with RESULT_OK.
 */
public class ShowMsgAllActivity extends ShowMsgActivity {

    /** The local row of the group, passed on to the settings screens. */
    private Conversation conversation;

    @Override
    protected void initConversation() {
        showMsgAdapter.setType(1);
        readConversation(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readConversation(intent);
    }

    private void readConversation(Intent intent) {
        Conversation extra = (Conversation) intent.getSerializableExtra("conversation");
        AVIMConversation group = null;
        if (extra != null) {
            group = AVIMConversation.parseFromJson(Global.getCurrentClient(), JSONObject.parseObject(extra.getConversation()));
        } else if (Global.allAVIMConversation != null) {
            group = Global.allAVIMConversation;
        }
        if (group == null || group.getConversationId() == null) {
            showToastText("对话不存在请重新创建");
            finish();
            return;
        }
        conversation = extra;
        if (!readLocalRow(group.getConversationId())) {
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setConversationid(group.getConversationId());
                conversation.setConversation(JSONObject.toJSONString(group).replace("conversationId", "objectId"));
                conversation.setType(1);
                conversation.setName(group.getName());
            }
            setTitle(conversation.getName() == null ? "群聊" : conversation.getName());
            Global.allAVIMConversation = group;
            setConversation(group.getConversationId(), group);
        }
    }

    /**
     * Takes the group from its local row, which the settings screens keep up to date (name,
     * announcement, manager). False when there is no row.
     */
    private boolean readLocalRow(String id) {
        ArrayList<Conversation> rows = conversationDbServer.getFindConversationOne(id);
        if (rows == null || rows.size() == 0) {
            return false;
        }
        conversation = rows.get(0);
        AVIMConversation group = AVIMConversation.parseFromJson(Global.getCurrentClient(), JSONObject.parseObject(conversation.getConversation()));
        if (group == null) {
            return false;
        }
        setTitle(conversation.getName() == null ? "群聊" : conversation.getName());
        Global.allAVIMConversation = group;
        setConversation(id, group);
        return true;
    }

    @Override
    protected void onResumeConversation() {
        // The settings screens clear the global and may rename the group or clear its messages;
        // after a change there the group is taken from the server and its local row brought up to
        // date before it is shown.
        boolean changed = Global.isRefushMsgALl;
        Global.isRefushMsgALl = false;
        if (conversationId == null) {
            return;
        }
        if (!changed) {
            showLocalRow();
            return;
        }
        AVIMConversationQuery query = Global.getCurrentClient().getQuery();
        query.whereEqualTo("objectId", conversationId);
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if (e == null && list != null && list.size() > 0) {
                    AVIMConversation group = list.get(0);
                    conversationDbServer.updataConversation(conversationId, JSONObject.toJSONString(group).replace("conversationId", "objectId"),
                            group.getName(), (String) group.getAttribute("profileUrl"), (String) group.getAttribute("announce"),
                            group.getCreator(), (String) group.getAttribute("manager"));
                }
                // A screen closed meanwhile leaves the open-group global as its back or destroy
                // set it.
                if (!isFinishing()) {
                    showLocalRow();
                }
            }
        });
    }

    private void showLocalRow() {
        if (!readLocalRow(conversationId)) {
            Global.allAVIMConversation = avimConversation;
        }
    }

    @Override
    protected void openSetting() {
        String me = AVUser.getCurrentUser().getObjectId();
        Object manager = avimConversation.getAttribute("manager");
        Intent intent;
        if (me.equals(avimConversation.getCreator()) || (manager != null && me.equals(manager.toString()))) {
            intent = new Intent(this, AllMsgSetActivity.class);
        } else {
            intent = new Intent(this, AllMemberShowActivity.class);
        }
        intent.putExtra("conversation", conversation);
        startActivityForResult(intent, Values.REQ_FOR_SET_ALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.REQ_FOR_SET_ALL && resultCode == RESULT_OK) {
            // Dissolved or left: the group list that opened this screen reloads on RESULT_OK.
            Global.allAVIMConversation = null;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Global.allAVIMConversation != null && conversationId != null
                && conversationId.equals(Global.allAVIMConversation.getConversationId())) {
            Global.allAVIMConversation = null;
        }
    }
}
