/*
 * Shows and edits the settings of one group chat: its name, icon, announcement, member list and
 * four switch rows, plus clearing history, leaving or dissolving the group. onCreate rebuilds an
 * AVIMConversation from the JSON in the passed Conversation. updataConversation then queries the
 * server by id, fetches fresh info, writes it into the local conversation table and calls
 * initData, which fills the views and starts getALlPeople. Creator or manager rights are checked
 * on each action by comparing the current user's objectId with the conversation creator and its
 * "manager" attribute. Sub-screens report back through onActivityResult, and most server changes
 * end with another updataConversation call, so the views are rebuilt from server state.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.AllMemberAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.ConversationIdDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.GetCurrentTimeString;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation2;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation3;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchNewMessage;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Implements four slide-switch listeners, one per switch row. The SlideSwitchInformation callbacks
 * change the server-side invite setting. The SlideSwitchNewMessage and SlideSwitchInformation2
 * callbacks set the top and call flags in the local table. The SlideSwitchInformation3 callbacks
 * add or remove a GroupContact record on the server.
 */
public class AllMemberShowActivity extends BaseActivity implements SlideSwitchInformation.SlideListener, SlideSwitchNewMessage.SlideListener, SlideSwitchInformation2.SlideListener, SlideSwitchInformation3.SlideListener {
    private View layoutAllIcon;
    private RoundedImageView imageViewAllIcon;
    private View layoutAllName;
    private TextView textViewAllName;
    private View layoutAllEwm;
    private View layoutALlGongGao;
    private TextView textViewAllMsgGongGao;

    private SlideSwitchInformation switchAllAddPeople;
    private SlideSwitchNewMessage switchAllInTop;
    private SlideSwitchInformation2 switchAllNewCall;
    private SlideSwitchInformation3 switchAllSave;
    private View layoutPeople;
    private View layoutAddPeople;
    private View viewPeopleLine;
    private View layoutDelPeople;

    private View layoutDelMsg;

    private View layoutSetManager;
    private View viewLine1;
    private View viewLine2;

    /**
     * Its label and its action both depend on whether the current user is the creator: dissolve
     * for the creator, leave for everyone else.
     */
    private Button buttonDel;
    /**
     * Member _User records from the last getALlPeople query, with the creator moved to the front.
     * It stays null until that query's callback succeeds, so the item clicks and the set-manager
     * and delete-member actions, which all read it, need that query to have finished.
     */
    private ArrayList<AVObject> avObjects = null;
    private ListView listViewPeopleMsg = null;
    private AllMemberAdapter allMemberAdapter = null;
    /**
     * Starts as the copy parsed from the intent JSON and is replaced by the server copy in
     * updataConversation. Every permission check, attribute read and server update in this screen
     * goes through it.
     */
    private AVIMConversation avimConversation = null;
    /**
     * Serialized local conversation row from the intent; it is passed unchanged to the rename, QR
     * and announcement screens.
     */
    private Conversation conversation = null;
    private ConversationDbServer conversationDbServer;
    private ConversationIdDbServer conversationIdDbServer;
    /**
     * The allowMemberInvite value read at the last initData. For users who are neither creator nor
     * manager, openInformation and closeInformation use it to push the switch back to this state.
     */
    boolean isFirstChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_member);
        Global.allAVIMConversation = null;
        conversationDbServer = new ConversationDbServer(this);
        conversationIdDbServer = new ConversationIdDbServer(this);
        // The screen needs a Conversation extra whose JSON parses into a conversation with an id;
        // otherwise it finishes at once, before any view is looked up.
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        if (conversation == null) {
            finish();
        } else {
            String conversationJson = conversation.getConversation();
            JSONObject jsonObject = JSONObject.parseObject(conversationJson);
            avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            if (avimConversation == null || avimConversation.getConversationId() == null) {
                finish();
            } else {
                findViews();
                addAction();
                // The translucent status bar is set only on KitKat and later, while the tint
                // manager is applied on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setTranslucentStatus(true);
                }
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.main_color);
                // Views keep their layout defaults until this refresh succeeds, because initData
                // is reached only from its callback.
                updataConversation(avimConversation.getConversationId());
            }
        }
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_UPDATA_MSGALLSET) {

        }
    }

    @Override
    public void findViews() {
        initHead();
        // This title is replaced with one that includes the member count once getALlPeople
        // succeeds.
        setTitle("群成员");
        layoutAllIcon = findViewById(R.id.layoutAllIcon);
        imageViewAllIcon = (RoundedImageView) findViewById(R.id.imageViewAllIcon);
        layoutAllName = findViewById(R.id.layoutAllName);
        textViewAllName = (TextView) findViewById(R.id.textViewAllName);
        layoutAllEwm = findViewById(R.id.layoutAllEwm);
        layoutALlGongGao = findViewById(R.id.layoutALlGongGao);
        textViewAllMsgGongGao = (TextView) findViewById(R.id.textViewAllMsgGongGao);
        switchAllAddPeople = (SlideSwitchInformation) findViewById(R.id.switchAllAddPeople);
        switchAllInTop = (SlideSwitchNewMessage) findViewById(R.id.switchAllInTop);
        switchAllNewCall = (SlideSwitchInformation2) findViewById(R.id.switchAllNewCall);
        switchAllSave = (SlideSwitchInformation3) findViewById(R.id.switchAllSave);
        layoutPeople = findViewById(R.id.layoutPeople);
        layoutAddPeople = findViewById(R.id.layoutAddPeople);
        viewPeopleLine = findViewById(R.id.viewPeopleLine);
        layoutDelPeople = findViewById(R.id.layoutDelPeople);
        layoutDelMsg = findViewById(R.id.layoutDelMsg);
        layoutSetManager = findViewById(R.id.layoutSetManager);
        viewLine1 = findViewById(R.id.viewLine1);
        viewLine2 = findViewById(R.id.viewLine2);
        buttonDel = (Button) findViewById(R.id.buttonDel);
        listViewPeopleMsg = (ListView) findViewById(R.id.listViewPeopleMsg);
        // The adapter starts empty and receives the sorted member list, creator id and manager id
        // in getALlPeople's callback.
        allMemberAdapter = new AllMemberAdapter(this);
        listViewPeopleMsg.setAdapter(allMemberAdapter);
    }

    @Override
    public void addAction() {
        // Every clickable row routes to onClick through this activity, and each switch routes to
        // the matching open/close callback further down.
        addBackAction();
        layoutAllName.setOnClickListener(this);
        layoutAllIcon.setOnClickListener(this);
        layoutAllEwm.setOnClickListener(this);
        layoutALlGongGao.setOnClickListener(this);
        switchAllAddPeople.setSlideListener(this);
        switchAllInTop.setSlideListener(this);
        switchAllNewCall.setSlideListener(this);
        switchAllSave.setSlideListener(this);
        layoutAddPeople.setOnClickListener(this);
        layoutDelPeople.setOnClickListener(this);
        layoutDelMsg.setOnClickListener(this);
        layoutSetManager.setOnClickListener(this);
        buttonDel.setOnClickListener(this);
        listViewPeopleMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes avObjects directly. This matches the adapter because both
                // are given the same creator-first list in getALlPeople.
                AVObject avObject = avObjects.get(position);
                if (avObject != null) {
                    Intent intent = new Intent(AllMemberShowActivity.this, PeopleMsgActivity.class);
                    // The extra carries the _User record's objectId under the key "userId".
                    intent.putExtra("userId", avObject.getObjectId());
                    AllMemberShowActivity.this.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == layoutAllName) {
            // Only the creator or the manager may rename. Each is compared with the current user's
            // objectId, and a null or empty value never matches. The new name comes back through
            // CALL_UPDATA_FRIEND_UI.
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                Intent intent = new Intent(this, ChangeAllNameActivity.class);
                intent.putExtra("conversation", conversation);
                startActivityForResult(intent, Values.CALL_UPDATA_FRIEND_UI);
            } else {
                showToastText("只有群主或管理员才能修改群名称。");
            }
        } else if (v == layoutSetManager) {
            // Offers every loaded member except the current user as a manager candidate. initData
            // hides this row in every case.
            ArrayList<AVObject> dels = new ArrayList<>();
            for (int i = 0; i < avObjects.size(); i++) {
                if (!avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                    dels.add(avObjects.get(i));
                }
            }
            Intent intent = new Intent(this, SetManagerAllActivity.class);
            intent.putExtra("users", dels);
            startActivityForResult(intent, Values.REQ_FOR_SET_MANAGER);
        } else if (v == layoutAllIcon) {
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                // Opens the picture picker with cropping enabled. onActivityResult only processes
                // the picture when the picker answers with Values.IMAGE_RESULT_CODE.
                Intent intent = new Intent(this, SelectPicPopupWindowActivity.class);
                intent.putExtra("cropFlga", true);
                startActivityForResult(intent, Values.REQ_FOR_PHOTO_REPORT);
            } else {
                showToastText("只有群主或管理员才能修改群头像。");
            }
        } else if (v == layoutAllEwm) {
            Intent intent = new Intent(this, AllMsgEWMActivity.class);
            intent.putExtra("conversation", conversation);
            startActivity(intent);
        } else if (v == layoutALlGongGao) {
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                // The creator or manager opens the announcement editor with isManager true and
                // waits for REQ_FOR_GONGGAO_SET, which triggers a refresh.
                Intent intent = new Intent(this, AnnounceActivity.class);
                intent.putExtra("announce", (String) avimConversation.getAttribute("announce"));
                intent.putExtra("conversation", conversation);
                intent.putExtra("isManager", true);
                startActivityForResult(intent, Values.REQ_FOR_GONGGAO_SET);
            } else {
                // Other users may only view the announcement, and only when one exists. With none,
                // they get the toast that only the creator or manager can change it.
                if ((String) avimConversation.getAttribute("announce") != null && !"".equals((String) avimConversation.getAttribute("announce"))) {
                    Intent intent = new Intent(this, AnnounceActivity.class);
                    intent.putExtra("announce", (String) avimConversation.getAttribute("announce"));
                    intent.putExtra("conversation", conversation);
                    intent.putExtra("isManager", false);
                    startActivity(intent);
                } else {
                    showToastText("只有群主或管理员才能修改群公告。");
                }
            }
        } else if (v == layoutAddPeople) {
            // Copies the current member ids into an ArrayList, because putStringArrayListExtra
            // only accepts that type.
            List<String> usersId = avimConversation.getMembers();
            ArrayList<String> userIds = new ArrayList<>();
            for (int i = 0; i < usersId.size(); i++) {
                userIds.add(usersId.get(i));
            }
            Intent intent = new Intent(this, CheckPeopleAddAllActivity.class);
            intent.putStringArrayListExtra("userId", userIds);
            startActivityForResult(intent, Values.REQ_FOR_ADD_ALL_PEOPLE);
        } else if (v == layoutDelPeople) {
            // 群主或管理员才能删除群成员
            if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
                // The creator may pick any member except himself.
                ArrayList<AVObject> dels = new ArrayList<>();
                for (int i = 0; i < avObjects.size(); i++) {
                    if (!avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        dels.add(avObjects.get(i));
                    }
                }
                Intent intent = new Intent(this, CheckPeopledelAllActivity.class);
                intent.putExtra("users", dels);
                startActivityForResult(intent, Values.REQ_FOR_DEL_ALL_PEOPLE);
            } else if (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId())) {
                ArrayList<AVObject> dels = new ArrayList<>();
                for (int i = 0; i < avObjects.size(); i++) {
                    if (!avObjects.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId()) && !avimConversation.getCreator().equals(avObjects.get(i).getObjectId())) {
                        dels.add(avObjects.get(i));
                    }
                }
                Intent intent = new Intent(this, CheckPeopledelAllActivity.class);
                intent.putExtra("users", dels);
                startActivityForResult(intent, Values.REQ_FOR_DEL_ALL_PEOPLE);
            }

        } else if (v == layoutDelMsg) {
            // Clears only locally stored messages; membership and server data are unchanged.
            showDelDialogDelMsg();
        } else if (v == buttonDel) {
            // The same creator test as initData's button label, so the action always matches the
            // text the button shows.
            if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
                showDelDialogDelMsg3();
            } else {
                showDelDialogDelMsg2();
            }
        }
    }

    /**
     * Dissolve. The left button is the confirm ("确定") button. Local messages and both conversation
     * tables are cleared only after the server delete succeeds. The screen closes with RESULT_OK
     * only when the _Conversation record is deleted.
     */
    public void showDelDialogDelMsg3() {
        new MyCustomDialog(this, R.style.MyDialog, "你是该群的创建者，是否要解散该群聊?", "确定", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                // Deletes the _Conversation record whose objectId equals this conversation's id.
                // Because objectId is unique, this removes at most one record.
                AVQuery avQuery = new AVQuery("_Conversation");
                avQuery.whereEqualTo("objectId", avimConversation.getConversationId());
                avQuery.deleteAllInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Local cleanup, in order: this user's stored messages for the
                            // conversation, the conversation row, and the stored id row.
                            DbServer dbServer = new DbServer(AllMemberShowActivity.this);
                            dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), avimConversation.getConversationId());
                            conversationDbServer.delConversation(avimConversation.getConversationId());
                            conversationIdDbServer.del(avimConversation.getConversationId());
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                // The dialog closes right after the request is sent, without waiting for the
                // callback. On failure the screen simply stays open.
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Leave the group. The client quits the conversation; local data is removed and the screen
     * closes only if the quit succeeds.
     */
    public void showDelDialogDelMsg2() {
        new MyCustomDialog(this, R.style.MyDialog, "退出后不会通知群聊中其他成员，且不会再接收此群聊消息?", "确定", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                // Removes the current client from the conversation on the server. The callback
                // does the same local cleanup as dissolving.
                avimConversation.quit(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (e == null) {
                            DbServer dbServer = new DbServer(AllMemberShowActivity.this);
                            dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), avimConversation.getConversationId());
                            conversationDbServer.delConversation(avimConversation.getConversationId());
                            conversationIdDbServer.del(avimConversation.getConversationId());
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Asks before deleting this user's locally stored messages for this conversation. On confirm
     * it also sets the shared Global.isRefushMsgALl flag, the same flag a successful rename sets.
     */
    public void showDelDialogDelMsg() {
        new MyCustomDialog(this, R.style.MyDialog, "确定清空该聊天记录?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                DbServer dbServer = new DbServer(AllMemberShowActivity.this);
                dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), avimConversation.getConversationId());
                showToastText("已清空聊天记录。");
                Global.isRefushMsgALl = true;
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A two-step refresh: query by objectId, then fetchInfoInBackground on the first hit, each
     * step with its own loading dialog. A query error or an empty result leaves the screen as it
     * is, while a fetch error finishes the screen.
     */
    private void updataConversation(String conversationId) {
        AVIMConversationQuery query = Global.getCurrentClient().getQuery();
        query.whereEqualTo("objectId", conversationId);
        showLoadingDialog();
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(final List<AVIMConversation> list, AVIMException e) {
                cancleLoading();
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        avimConversation = list.get(0);
                        showLoadingDialog();
                        avimConversation.fetchInfoInBackground(new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                cancleLoading();
                                if (e == null) {
                                    avimConversation = list.get(0);
                                    // fastjson serializes the whole conversation object. This
                                    // text, together with the name, profileUrl, announce, creator
                                    // and manager values, is written into the local conversation
                                    // row.
                                    String conStr = JSONObject.toJSONString(avimConversation);
                                    // This is a plain text replace, so every occurrence of
                                    // "conversationId" in the JSON string becomes "objectId",
                                    // including any in values and not only the key.
                                    conStr = conStr.replace("conversationId", "objectId");
                                    conversationDbServer.updataConversation(avimConversation.getConversationId(), conStr, avimConversation.getName(), (String) avimConversation.getAttribute("profileUrl"), (String) avimConversation.getAttribute("announce"), avimConversation.getCreator(), (String) avimConversation.getAttribute("manager"));
                                    // Runs only after the local row is updated, so initData reads
                                    // the local flags for a conversation that has just been
                                    // stored.
                                    initData();
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fills every view from avimConversation and the local row, and starts the member query in
     * parallel.
     */
    private void initData() {
        getALlPeople();
        // Both branches hide the set-manager row and its two divider lines, so that row stays
        // hidden for every user.
        if (avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            layoutSetManager.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        } else {
            layoutSetManager.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }
        String name = avimConversation.getName();
        if (name != null && !"".equals(name)) {
            textViewAllName.setText(name);
        }
        // The icon uses the thumbnail attribute, not profileUrl. The default drawable shows when
        // the URL is empty, and also when Glide fails to load it.
        String iconUrl = (String) avimConversation.getAttribute("profileThumbnailUrl");
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide
                    .with(this)
                    .load(iconUrl)
                    .error(R.drawable.fragment_people_back_list_icon)
                    .crossFade()
                    .into(imageViewAllIcon);
        } else {
            imageViewAllIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        String gongGao = (String) avimConversation.getAttribute("announce");
        if (gongGao != null && !gongGao.equals("")) {
            textViewAllMsgGongGao.setText(gongGao);
        } else {
            // The label reads "not set" when the announcement is null or empty.
            textViewAllMsgGongGao.setText("未设置");
        }
        if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            buttonDel.setText("解散群组");
        } else {
            buttonDel.setText("删除并退出");
        }

        // allowMemberInvite is read as a Boolean. It both sets the switch and is remembered in
        // isFirstChange for the permission check in the switch callbacks.
        boolean isAllow = (Boolean) avimConversation.getAttribute("allowMemberInvite");
        isFirstChange = isAllow;
        switchAllAddPeople.setState(isAllow);
        // Only the first local row for this id is used. The top, call and saveIn flags come from
        // local storage, not from the server.
        ArrayList<Conversation> conversations = conversationDbServer.getFindConversationOne(avimConversation.getConversationId());
        if (conversations.get(0).isTop()) {
            switchAllInTop.setState(true);
        } else {
            switchAllInTop.setState(false);
        }
        if (conversations.get(0).isCall()) {
            switchAllNewCall.setState(true);
        } else {
            switchAllNewCall.setState(false);
        }
        switchAllSave.setState(conversations.get(0).isSaveIn());

        // Every branch hides the member add and remove rows, so they stay hidden whatever the role
        // or the invite setting.
        if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            layoutPeople.setVisibility(View.GONE);
            layoutAddPeople.setVisibility(View.GONE);
            viewPeopleLine.setVisibility(View.GONE);
            layoutDelPeople.setVisibility(View.GONE);
        } else if (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId())) {
            layoutPeople.setVisibility(View.GONE);
            layoutAddPeople.setVisibility(View.GONE);
            viewPeopleLine.setVisibility(View.GONE);
            layoutDelPeople.setVisibility(View.GONE);
        } else {
            if (isAllow) {
                layoutPeople.setVisibility(View.GONE);
                layoutAddPeople.setVisibility(View.GONE);
                viewPeopleLine.setVisibility(View.GONE);
                layoutDelPeople.setVisibility(View.GONE);
            } else {
                layoutPeople.setVisibility(View.GONE);
                layoutAddPeople.setVisibility(View.GONE);
                viewPeopleLine.setVisibility(View.GONE);
                layoutDelPeople.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the _User records of all member ids, cache first and then the network, capped at 500
     * rows. The result arrives only in the callback, which replaces avObjects; the method itself
     * returns null.
     */
    public ArrayList<AVObject> getALlPeople() {
        List<String> usersId = avimConversation.getMembers();
        final AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereContainedIn("objectId", usersId);
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.limit(500);
        showLoadingDialog();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                if (e == null) {
                    avObjects = new ArrayList<>();
                    avObjects.addAll(list);
                    // The title count comes from the member id list, so it can differ from the
                    // number of loaded records, for example when more than 500 members exist.
                    setTitle("群成员（" + avimConversation.getMembers().size() + "）");
                    // Sets the ListView to the full height of all rows: 60dp per row plus one
                    // pixel per row. Example: 10 members at density 2.0 gives dip2px(600) =
                    // 1200px, plus 10, so 1210px.
                    float listHeightDp = avObjects.size() * 60;
                    int hight = dip2px(AllMemberShowActivity.this, listHeightDp) + avObjects.size();
                    // The cast needs the ListView's parent to be a LinearLayout.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listViewPeopleMsg.getLayoutParams();
                    linearParams.height = hight;
                    listViewPeopleMsg.setLayoutParams(linearParams);
                    String qunzhu = avimConversation.getCreator();
                    ArrayList<AVObject> listObj = new ArrayList<>();
                    // Moves the creator to index 0 and keeps the others in query order. If no
                    // loaded record matches the creator, the order stays unchanged.
                    for (int i = 0; i < avObjects.size(); i++) {
                        if (qunzhu.equals(avObjects.get(i).getObjectId())) {
                            listObj.add(0, avObjects.get(i));
                        } else {
                            listObj.add(avObjects.get(i));
                        }
                    }
                    avObjects = listObj;
                    allMemberAdapter.setAvObjects(listObj);
                    allMemberAdapter.setQunzhu(avimConversation.getCreator());
                    // The adapter is given the creator id and the manager id, so it can tell those
                    // two rows apart from the rest.
                    allMemberAdapter.setGuanliyuan((String) avimConversation.getAttribute("manager"));
                }
            }
        });
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide.with on the application context returns the application-wide request manager, so
        // this pauses requests beyond this screen. The call is guarded so it runs only on the main
        // thread.
        if (Util.isOnMainThread()) {
            Glide.with(getApplicationContext()).pauseRequests();
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 25dp at density 1.5
        // gives 37.5 + 0.5 = 38.0, so 38px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.CALL_UPDATA_FRIEND_UI) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the rename screen must return an Intent with a "name" extra; only
                // the label is updated here, with no server refresh.
                textViewAllName.setText(data.getStringExtra("name"));
                Global.isRefushMsgALl = true;
            }
        } else if (requestCode == Values.REQ_FOR_GONGGAO_SET) {
            if (resultCode == RESULT_OK) {
                // The announcement screen has already saved its change, so a full refresh reloads
                // the new text.
                updataConversation(avimConversation.getConversationId());
            }
        } else if (requestCode == Values.REQ_FOR_SET_MANAGER) {
            if (resultCode == RESULT_OK) {
                // The "user" extra is a serialized AVObject string. Only its objectId is stored,
                // so the "manager" attribute holds a single user. Parse errors are caught and
                // ignored, and a failed update leaves the screen unchanged.
                String user = data.getStringExtra("user");
                try {
                    AVObject avObject = AVObject.parseAVObject(user);
                    avimConversation.setAttribute("manager", avObject.getObjectId());
                    avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                updataConversation(avimConversation.getConversationId());
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        } else if (requestCode == Values.REQ_FOR_DEL_ALL_PEOPLE) {
            // This compares with Values.RESULT_OK, not Activity.RESULT_OK, so the picker must
            // return that code.
            if (resultCode == Values.RESULT_OK) {
                // Collects the objectIds of the picked records and kicks them in one request.
                // Success shows a toast and refreshes, while failure only closes the loading
                // dialog.
                ArrayList<AVObject> picked = (ArrayList<AVObject>) data.getSerializableExtra("users");
                List<String> kickIds = new ArrayList<>();
                for (int i = 0; i < picked.size(); i++) {
                    kickIds.add(picked.get(i).getObjectId());
                }
                showLoadingDialog();
                avimConversation.kickMembers(kickIds, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        cancleLoading();
                        if (e == null) {
                            showToastText("删除成功。");
                            updataConversation(avimConversation.getConversationId());
                        }
                    }
                });
            }
        } else if (requestCode == Values.REQ_FOR_ADD_ALL_PEOPLE) {
            // The add picker uses the same Values.RESULT_OK code as the delete picker. Its picked
            // objectIds are added in one request.
            if (resultCode == Values.RESULT_OK) {
                ArrayList<AVObject> picked = (ArrayList<AVObject>) data.getSerializableExtra("users");
                List<String> addId = new ArrayList<>();
                for (int i = 0; i < picked.size(); i++) {
                    addId.add(picked.get(i).getObjectId());
                }
                showLoadingDialog();
                avimConversation.addMembers(addId, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        cancleLoading();
                        if (e == null) {
                            showToastText("添加成功。");
                            updataConversation(avimConversation.getConversationId());
                        } else {
                            // An error with app code 3322, when the current user is not VIP and is
                            // the creator, opens a dialog leading to VipCenterActivity. Every
                            // other error is turned into text by ErrorUtil and shown as a toast
                            // through the handler.
                            int code = e.getAppCode();
                            if (!AVUser.getCurrentUser().getBoolean("vip") && code == 3322 && avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
                                new MyCustomDialog(AllMemberShowActivity.this, R.style.MyDialog, "已达非会员创建的群组成员人数上限", "开通会员", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                                    @Override
                                    public void onRightBtnClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onLeftBtnClick(Dialog dialog) {
                                        Intent intent = new Intent(AllMemberShowActivity.this, VipCenterActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                            }
                        }
                    }
                });

            }
        } else if (requestCode == Values.REQ_FOR_PHOTO_REPORT) {
            if (resultCode == Values.IMAGE_RESULT_CODE) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                //开始读入图片，此时把options.inJustDecodeBounds 设回true了
                newOpts.inJustDecodeBounds = true;
                Bitmap bitmap = null;
                String picUrl = data.getStringExtra("imageUrl");
                // With inJustDecodeBounds set, this first decode only fills outWidth and
                // outHeight, and the bitmap stays null.
                bitmap = BitmapFactory.decodeFile(picUrl, newOpts);
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565
                newOpts.inJustDecodeBounds = false;

                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                float hh = 960f;
                float ww = 960f;
                //缩放比,用高或者宽其中较大的一个数据进行计算
                int be = 1;//be=1表示不缩放
                // The longer side is scaled toward 960. Example: 3000x2000 → be = (int)(3000/960)
                // = 3. BitmapFactory rounds the sample size down to a power of two, so this acts
                // as 2 (1500x1000). A square image is scaled by its width.
                if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                    be = (int) (newOpts.outWidth / ww);
                } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                    be = (int) (newOpts.outHeight / hh);
                }
                if (be <= 0) be = 1;
                newOpts.inSampleSize = be;//设置缩放比例
                // The second decode uses the sample size and RGB_565 to produce the smaller
                // bitmap.
                bitmap = BitmapFactory.decodeFile(picUrl, newOpts);
                // The scaled bitmap is written as PNG to a file named after the current time under
                // DCIM/Camera on external storage. PNG is lossless, so the quality argument 90 has
                // no effect. Any write error sets url to null, and nothing is uploaded.
                String url = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + System.currentTimeMillis() + ".png";
                try {
                    FileOutputStream out = new FileOutputStream(url);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    url = null;
                }
                if (url != null && !url.equals("")) {
                    // The saved PNG is decoded again and re-encoded in memory as JPEG at quality
                    // 100. Those bytes are uploaded under a name from GetCurrentTimeString.
                    Bitmap bm = BitmapFactory.decodeFile(url);
                    AVFile file;
                    try {

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        file = new AVFile(GetCurrentTimeString.getString(), byteArray);
                        final AVFile finalFile = file;
                        showLoadingDialog();
                        // The upload runs as a chain: save the file, set profileUrl, update, set
                        // profileThumbnailUrl, update again, then show the thumbnail. Each step
                        // runs only if the previous one succeeded, and a failure stops the chain
                        // while keeping the earlier server changes.
                        file.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                cancleLoading();
                                if (e == null) {
                                    avimConversation.setAttribute("profileUrl", finalFile.getUrl());
                                    showLoadingDialog();
                                    avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                        @Override
                                        public void done(AVIMException e) {
                                            cancleLoading();
                                            if (e == null) {
                                                // Asks for a 100x100 thumbnail URL without
                                                // scale-to-fit. This is the attribute initData later
                                                // reads for the icon.
                                                final String thumbnailUrl = finalFile.getThumbnailUrl(false, 100, 100);
                                                avimConversation.setAttribute("profileThumbnailUrl", thumbnailUrl);
                                                showLoadingDialog();
                                                avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        cancleLoading();
                                                        if (e == null) {
                                                            // The view is updated directly here; the local
                                                            // conversation row only picks up the new URLs on the
                                                            // next updataConversation.
                                                            if (!TextUtils.isEmpty(thumbnailUrl)) {
                                                                Glide
                                                                        .with(AllMemberShowActivity.this)
                                                                        .load(thumbnailUrl)
                                                                        .error(R.drawable.fragment_people_back_list_icon)
                                                                        .crossFade()
                                                                        .into(imageViewAllIcon);
                                                            } else {
                                                                imageViewAllIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        file = null;
                    }
                }
            }
        }
    }

    @Override
    public void openInformation() {
        // The creator or manager writes true to the invite setting. Other users cannot change it:
        // if the remembered value was false, the switch is set back to false.
        if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
            isAllowPeopleAdd(true);
        } else {
            if (!isFirstChange)
                switchAllAddPeople.setState(isFirstChange);
        }
    }

    @Override
    public void closeInformation() {
        if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
            // The mirror of openInformation: managers write false, and for other users a
            // remembered true is put back on the switch.
            isAllowPeopleAdd(false);
        } else {
            if (isFirstChange)
                switchAllAddPeople.setState(isFirstChange);
        }

    }

    /**
     * A request is sent only when the value differs from the current attribute, so sliding back to
     * the same state costs nothing. Success refreshes through updataConversation, which also
     * resets isFirstChange.
     */
    private void isAllowPeopleAdd(boolean isAllow) {
        boolean isAllowOld = (Boolean) avimConversation.getAttribute("allowMemberInvite");
        if (isAllow != isAllowOld) {
            avimConversation.setAttribute("allowMemberInvite", isAllow);
            showLoadingDialog();
            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if (e == null) {
                        updataConversation(avimConversation.getConversationId());
                    }
                }
            });
        }
    }

    @Override
    public void openNewMessage() {
        // The top flag is stored only in the local conversation table; no server call is made.
        conversationDbServer.updateTop(avimConversation.getConversationId(), true);
    }

    @Override
    public void closeNewMessage() {
        conversationDbServer.updateTop(avimConversation.getConversationId(), false);
    }

    @Override
    public void openInformation2() {
        // The call flag is likewise only written to the local table.
        conversationDbServer.updateCall(avimConversation.getConversationId(), true);
    }

    @Override
    public void closeInformation2() {
        conversationDbServer.updateCall(avimConversation.getConversationId(), false);
    }

    @Override
    public void openInformation3() {
        // Saving creates a server record, unlike the other switches, and shows a loading dialog
        // while it runs.
        addSave(avimConversation.getConversationId());
    }

    @Override
    public void closeInformation3() {
        delSave(avimConversation.getConversationId());
    }

    /**
     * Creates a GroupContact record with the current user as owner and this conversation id. The
     * local saveIn flag is set, and the toast shown, only after the save succeeds.
     */
    private void addSave(final String avimConversationId) {
        AVACL avacl = new AVACL();
        avacl.setReadAccess(AVUser.getCurrentUser().getObjectId(), true);
        // The ACL gives read and write access to the current user only.
        avacl.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);
        AVObject post = new AVObject("GroupContact");
        post.put("ownerId", AVUser.getCurrentUser().getObjectId());
        post.put("convId", avimConversationId);
        post.setACL(avacl);
        showLoadingDialog();
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if (e == null) {
                    conversationDbServer.updateSaveIn(avimConversationId, true);
                    showToastText("已保存到我的群聊。");
                }
            }
        });
    }

    /**
     * Deletes every GroupContact record matching both this conversation and the current user, so
     * any number of saved records are removed together. The local flag is cleared only on success.
     */
    private void delSave(final String avimConversationId) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("GroupContact");
        avQuery.whereEqualTo("convId", avimConversationId);
        avQuery.whereEqualTo("ownerId", AVUser.getCurrentUser().getObjectId());
        showLoadingDialog();
        avQuery.deleteAllInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if (e == null) {
                    conversationDbServer.updateSaveIn(avimConversationId, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics session tracking needs the onResume and onPause calls paired in the same
        // activity.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
