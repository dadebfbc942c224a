/*
 * Lists the current user's group conversations in two sections: groups they created, then groups
 * they joined but did not create. Each section starts with a header row whose conversation id is
 * "1". initData runs the second IM query from inside the first query's callback, so both results
 * append, in that order, to the conversations list the adapter shows. Tapping a real group stores
 * it locally if it is missing, puts the parsed conversation in Global.allAVIMConversation and
 * opens ShowMsgAllActivity. A RESULT_OK reply from that screen reloads the list.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShowMsgListSaveAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;

public class ShowMyAllMsgListActivity extends BaseActivity {
    private ListView listView;
    private ShowMsgListSaveAdapter showMsgListAdapter;
    /**
     * The database helper is built during field initialization with this activity as its context.
     */
    private ConversationDbServer conversationDbServer = new ConversationDbServer(this);
    private ArrayList<String> conversationIds;
    /**
     * Rebuilt on every load; after a load ends, the same list is handed to the adapter, so click
     * positions index rows directly.
     */
    private ArrayList<Conversation> conversations;
    private View layoutNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_all_msg_list);
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Loading runs last, so listView, layoutNone and the adapter used in the callbacks already
        // exist.
        initData();
    }

    @Override
    public void call(int callID, Object... obj) {
        switch (callID) {
            default:
                break;
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("我的群聊");
        layoutNone = findViewById(R.id.layoutNone);
        listView = (ListView) findViewById(R.id.listViews);
        showMsgListAdapter = new ShowMsgListSaveAdapter(this);
        listView.setAdapter(showMsgListAdapter);
    }

    @Override
    public void addAction() {
        addBackAction();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long lon) {
                Conversation conversation = conversations.get(position);
                // Header rows carry the id "1" and no conversation JSON, so tapping them does
                // nothing.
                if (conversation != null && conversation.getConversationid() != null && !conversation.getConversationid().equals("1")) {
                    // Saves only when the id is not yet stored, so repeated taps do not add
                    // duplicate rows.
                    if (!conversationDbServer.getFindHaveConversationId(conversation.getConversationid())) {
                        conversationDbServer.save(conversation);
                    }
                    String str = conversation.getConversation();
                    // The JSON comes from initData, where "conversationId" was renamed to
                    // "objectId" before storing.
                    JSONObject jsonObject = JSONObject.parseObject(str);
                    // The live conversation is passed through Global rather than the intent;
                    // ShowMsgAllActivity gets only the Conversation bean as an extra.
                    Global.allAVIMConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
                    Intent intent = new Intent(ShowMyAllMsgListActivity.this, ShowMsgAllActivity.class);
                    intent.putExtra("conversation", conversation);
                    // Values.RESULT_OK serves as the request code here, and onActivityResult
                    // checks for that same value.
                    startActivityForResult(intent, Values.RESULT_OK);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when this request's child screen ended with the Activity RESULT_OK; other
        // outcomes keep the current list.
        if (requestCode == Values.RESULT_OK) {
            if (resultCode == RESULT_OK) {
                initData();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 初始化显示数据
     */
    public void initData() {

        // Without an IM client or query, the screen closes at once instead of loading.
        if (Global.getCurrentClient() == null || Global.getCurrentClient().getQuery() == null) {
            finish();
            return;
        }
        showLoadingDialog();
        //获取创建人是自己的群列表
        AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
        // The filters type == 1 and creator "c" == current user select the groups this user
        // created.
        avimConversationQuery.whereEqualTo("type", 1);
        avimConversationQuery.whereEqualTo("c", AVUser.getCurrentUser().getObjectId());
        // At most 1000 groups come back; any beyond that are not fetched.
        avimConversationQuery.setLimit(1000);
        // NETWORK_ONLY skips the query cache, so each reload asks the server.
        avimConversationQuery.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                cancleLoading();
                // A new list is made even on failure, so a failed first query leaves it empty
                // rather than null.
                conversations = new ArrayList<Conversation>();
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        Conversation conversation = new Conversation();
                        // Section header: 3 created groups give "我创建的群组（3）" followed by those 3
                        // rows.
                        conversation.setConversationid("1");
                        conversation.setName("我创建的群组（" + list.size() + "）");
                        conversations.add(conversation);
                        for (int i = 0; i < list.size(); i++) {
                            // fastjson serializes the conversation, and every "conversationId"
                            // text is replaced with "objectId". This is a plain text replace, so
                            // the same text inside values changes too.
                            String conStr = JSONObject.toJSONString(list.get(i)).replace("conversationId", "objectId");
                            Conversation myConversation = new Conversation();
                            myConversation.setConversationid(list.get(i).getConversationId());
                            myConversation.setConversation(conStr);
                            myConversation.setType(1);
                            myConversation.setTop(false);
                            myConversation.setCall(true);
                            myConversation.setSaveIn(false);
                            myConversation.setLastmsg("");
                            // The update time is set to when the list was loaded, in milliseconds,
                            // not to any time from the server.
                            myConversation.setUpdata("" + System.currentTimeMillis());
                            // Every member list is stored as the JSON form of an empty string; no
                            // member ids are filled in here.
                            myConversation.setAllobjectid(JSONArray.toJSONString(""));
                            myConversation.setName(list.get(i).getName());
                            myConversation.setAvObject("");
                            myConversation.setIsVip(false);
                            Object iconUrl = list.get(i).getAttribute("profileUrl");
                            if (iconUrl == null) {
                                iconUrl = "";
                            }
                            myConversation.setIconurl(iconUrl.toString());
                            //群公告
                            Object gongGao = list.get(i).getAttribute("announce");
                            if (gongGao == null || gongGao.equals("")) {
                                myConversation.setGongGao("");
                            } else {
                                myConversation.setGongGao(gongGao.toString());
                            }
                            //群管理
                            Object guanliyuan = list.get(i).getAttribute("manager");
                            if (guanliyuan == null || guanliyuan.equals("")) {
                                myConversation.setQunguanli("");
                            } else {
                                myConversation.setQunguanli(guanliyuan.toString());
                            }
                            //群主
                            myConversation.setQunzhu(list.get(i).getCreator());

                            // Only groups with a non-empty id are added; the header count above is
                            // list.size(), taken before this filter.
                            if (list.get(i) != null && list.get(i).getConversationId() != null && !list.get(i).getConversationId().equals("")) {
                                conversations.add(myConversation);
                            }
                        }
                    }
                }
                //获取我加入的群列表
                showLoadingDialog();
                // The second query runs whatever the first one returned; chaining it here puts
                // joined groups after created ones.
                AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
                avimConversationQuery.whereEqualTo("type", 1);
                // Member "m" contains the user and creator "c" is not the user, so groups from the
                // first query are excluded and no group appears twice.
                avimConversationQuery.whereContains("m", AVUser.getCurrentUser().getObjectId());
                avimConversationQuery.whereNotEqualsTo("c", AVUser.getCurrentUser().getObjectId());
                avimConversationQuery.setLimit(1000);
                avimConversationQuery.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        cancleLoading();
                        if (e == null) {
                            // conversations is still empty here when the first query failed.
                            if (conversations == null) {
                                // This runs only if conversations was never set.
                                conversations = new ArrayList<Conversation>();
                            }
                            if (list != null && list.size() > 0) {
                                Conversation conversation = new Conversation();
                                conversation.setConversationid("1");
                                conversation.setName("我加入的群组（" + list.size() + "）");
                                conversations.add(conversation);
                                // Unlike the first section, this loop adds every returned group
                                // without checking its id.
                                for (int i = 0; i < list.size(); i++) {
                                    String conStr = JSONObject.toJSONString(list.get(i)).replace("conversationId", "objectId");
                                    Conversation myConversation = new Conversation();
                                    myConversation.setConversationid(list.get(i).getConversationId());
                                    myConversation.setConversation(conStr);
                                    myConversation.setType(1);
                                    myConversation.setTop(false);
                                    myConversation.setCall(true);
                                    myConversation.setSaveIn(false);
                                    myConversation.setLastmsg("");
                                    myConversation.setUpdata("" + System.currentTimeMillis());
                                    myConversation.setAllobjectid(JSONArray.toJSONString(""));
                                    myConversation.setName(list.get(i).getName());
                                    myConversation.setAvObject("");
                                    myConversation.setIsVip(false);
                                    Object iconUrl = list.get(i).getAttribute("profileUrl");
                                    if (iconUrl == null) {
                                        iconUrl = "";
                                    }
                                    myConversation.setIconurl(iconUrl.toString());
                                    //群公告
                                    Object gongGao = list.get(i).getAttribute("announce");
                                    if (gongGao == null || gongGao.equals("")) {
                                        myConversation.setGongGao("");
                                    } else {
                                        myConversation.setGongGao(gongGao.toString());
                                    }
                                    //群管理
                                    Object guanliyuan = list.get(i).getAttribute("manager");
                                    if (guanliyuan == null || guanliyuan.equals("")) {
                                        myConversation.setQunguanli("");
                                    } else {
                                        myConversation.setQunguanli(guanliyuan.toString());
                                    }
                                    //群主
                                    myConversation.setQunzhu(list.get(i).getCreator());
                                    conversations.add(myConversation);
                                }
                            }
                            //显示数据
                            listView.setVisibility(conversations.isEmpty() ? View.GONE : View.VISIBLE);
                            layoutNone.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                            showMsgListAdapter.setConversations(conversations);
                            showMsgListAdapter.notifyDataSetChanged();
                        } else if (conversations != null && !conversations.isEmpty()) {
                            listView.setVisibility(View.VISIBLE);
                            layoutNone.setVisibility(View.GONE);
                            showMsgListAdapter.setConversations(conversations);
                            showMsgListAdapter.notifyDataSetChanged();
                        } else {
                            listView.setVisibility(View.GONE);
                            layoutNone.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause so that the analytics session covers only the time this
        // screen is in front.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

}
