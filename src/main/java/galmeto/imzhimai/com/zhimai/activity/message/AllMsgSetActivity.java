/*
 * Shows and edits the settings of one group chat: its name, avatar, announcement, member avatars,
 * invite rule, pin, notification and saved-group switches, plus clearing history and dissolving or
 * leaving the group. onCreate rebuilds avimConversation from the serialized Conversation extra and
 * checks that the server row still exists. updataConversation then reloads the conversation from
 * the server, writes it to the local store and calls initData, which fills the views and starts
 * two member queries. Pickers opened from onClick return through onActivityResult, and most
 * server-side changes end with another updataConversation. avimConversation is the state every
 * handler reads, and each refresh replaces it.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.adapter.AllPeopleAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.ConversationIdDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.CheckIsFriend;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.GetCurrentTimeString;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation2;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation3;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchNewMessage;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * Acts as the listener for four switch types, and each type has its own open/close callback pair.
 * The two listeners also read back into this activity: onClick compares the clicked view against
 * the stored layout fields, so those fields must be set by findViews before addAction registers
 * them.
 */
public class AllMsgSetActivity extends BaseActivity implements SlideSwitchInformation.SlideListener, SlideSwitchNewMessage.SlideListener, SlideSwitchInformation2.SlideListener, SlideSwitchInformation3.SlideListener{

    private View layoutAllName, layoutAllEwm, layoutALlGongGao, layoutPeople, layoutAddPeople, layoutDelPeople, layoutDelMsg,
            layoutSetManager, viewPeopleLine, viewLine1, viewLine2,layoutAllIcon;
    private TextView textViewAllName, textViewAllMsgGongGao;
    private Button buttonDel;
    private SlideSwitchInformation switchAllAddPeople;
    private SlideSwitchNewMessage switchAllInTop;
    private SlideSwitchInformation2 switchAllNewCall;
    private SlideSwitchInformation3 switchAllSave;
    /**
     * Holds the members returned by the five-member query in getALlPeople and stays null until
     * that query succeeds. The list item click indexes into it by position.
     */
    private ArrayList<AVObject> avObjects = null;
    private AllPeopleAdapter allPeopleAdapter;
    private ListView listViewPeopleMsg;
    /**
     * Five avatar slots filled in getALlPeople. The creator's avatar goes in slot 0 and the
     * remaining slots keep the order of the query result.
     */
    private ImageView[] imgViewArr = new ImageView[5];
    /**
     * The conversation every handler reads. It is first parsed from the intent extra and then
     * replaced by the server copy in updataConversation.
     */
    private AVIMConversation avimConversation = null;
    private Conversation conversation = null;
    private RoundedImageView imageViewAllIcon;
    /**
     * Public static list of members that the delete and set-manager pickers may choose from. It is
     * rebuilt from delsAvObjs just before each picker starts, and those intents carry no extras.
     */
    public static ArrayList<AVObject> dels = new ArrayList<AVObject>();
    /**
     * Full member list from getDelsPeople. Until that query returns it is an empty list, so a
     * picker opened earlier gets an empty dels.
     */
    private List<AVObject> delsAvObjs = new ArrayList<AVObject>();
    private ConversationDbServer conversationDbServer;
    private ConversationIdDbServer conversationIdDbServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_people_set);
        // Clears the shared Global conversation slot each time this screen is created.
        Global.allAVIMConversation = null;
        conversationDbServer = new ConversationDbServer(this);
        conversationIdDbServer = new ConversationIdDbServer(this);
        // With no Conversation extra there is nothing to show, so the screen shows a toast and
        // closes before any view is bound.
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        if (conversation == null) {
            showToastText("对话不存在请重新创建");
            finish();
        } else {
            String str = conversation.getConversation();
            JSONObject jsonObject = JSONObject.parseObject(str);
            // The stored JSON text is turned back into an IM conversation bound to the current
            // client. A result with no id is handled like a missing extra.
            avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            if (avimConversation != null && avimConversation.getConversationId() != null) {
                AVQuery avQuery = new AVQuery("_Conversation");
                avQuery.whereEqualTo("objectId", avimConversation.getConversationId());
                // Runs in parallel with the view setup below. Only a successful query with zero
                // rows closes the screen. Query errors are ignored, so the screen stays open.
                avQuery.findInBackground(new FindCallback() {
                    @Override
                    public void done(List list, AVException e) {
                        if (e == null) {
                            if (list.size() == 0) {
                                showToastText("群组已解散");
                                finish();
                            }
                        }
                    }
                });

                // Views must be bound before addAction registers listeners on them and before
                // updataConversation's callbacks write into them.
                findViews();
                addAction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setTranslucentStatus(true);
                }
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.main_color);
                // Loads a fresh server copy. The screen has no data until this chain reaches
                // initData.
                updataConversation(avimConversation.getConversationId());
            } else {
                showToastText("对话不存在请重新创建");
                finish();
            }
        }
    }

    @Override
    public void call(int callID, Object... args) {
        if(callID == Values.CALL_UPDATA_MSGALLSET){
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("聊天详情");
        imgViewArr[0] = (ImageView) findViewById(R.id.imageViewAllIcon1);
        imgViewArr[1] = (ImageView) findViewById(R.id.imageViewAllIcon2);
        imgViewArr[2] = (ImageView) findViewById(R.id.imageViewAllIcon3);
        imgViewArr[3] = (ImageView) findViewById(R.id.imageViewAllIcon4);
        imgViewArr[4] = (ImageView) findViewById(R.id.imageViewAllIcon5);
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
        // The adapter starts empty and is filled by getALlPeople once the member query returns.
        allPeopleAdapter = new AllPeopleAdapter(this);
        listViewPeopleMsg.setAdapter(allPeopleAdapter);

    }

    @Override
    public void addAction() {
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
        // Opens the full member list and passes the same serialized Conversation this screen
        // received.
        findViewById(R.id.member_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllMsgSetActivity.this, AllMemberShowActivity.class);
                intent.putExtra("conversation", conversation);
                startActivity(intent);
            }
        });
        listViewPeopleMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes avObjects, the same list the adapter was given, so a tap can
                // only happen after getALlPeople has filled it. CheckIsFriend decides the target
                // screen and a null intent means nothing opens.
                AVObject avObject = avObjects.get(position);
                if (avObject != null) {
                    CheckIsFriend checkIsFriend = new CheckIsFriend();
                    Intent intent = checkIsFriend.checkWithMySelf(avObject, AllMsgSetActivity.this);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == layoutAllName) {
            // Because & binds tighter than &&, each half reads as: the id is non-null and
            // (non-empty and equal to the current user's id). Only the group creator or the single
            // stored manager id gets past this check.
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                Intent intent = new Intent(this, ChangeAllNameActivity.class);
                intent.putExtra("conversation", conversation);
                startActivityForResult(intent, Values.CALL_UPDATA_FRIEND_UI);
            } else {
                showToastText("只有群主或管理员才能修改群名称。");
            }
        } else if (v == layoutSetManager) {
            // No role check is made here. initData shows this row only to the creator. The current
            // user is left out, so the creator cannot pick themself as manager.
            dels = new ArrayList<AVObject>();
            for(int i=0;i<delsAvObjs.size();i++){
                if(!delsAvObjs.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                    dels.add(delsAvObjs.get(i));
                }
            }
            Intent intent = new Intent(this, SetManagerAllActivity.class);
            startActivityForResult(intent, Values.REQ_FOR_SET_MANAGER);
        } else if (v == layoutAllIcon) {
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                Intent intent = new Intent(AllMsgSetActivity.this, SelectPicPopupWindowActivity.class);
                // Asks the picture picker to crop the image. The result comes back under
                // REQ_FOR_PHOTO_REPORT.
                intent.putExtra("cropFlga", true);
                startActivityForResult(intent, Values.REQ_FOR_PHOTO_REPORT);
            } else {
                showToastText("只有群主或管理员才能修改群头像。");
            }
        }else if (v == layoutAllEwm) {
            Intent intent = new Intent(this, AllMsgEWMActivity.class);
            intent.putExtra("conversation", conversation);
            startActivity(intent);
        } else if (v == layoutALlGongGao) {
            // The creator and the manager open the announcement editable, with a result code that
            // triggers a refresh. Other members only get a read-only view, and only when an
            // announcement text exists.
            if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                    || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                Intent intent = new Intent(this, AnnounceActivity.class);
                intent.putExtra("announce", (String) avimConversation.getAttribute("announce"));
                intent.putExtra("conversation", conversation);
                intent.putExtra("isManager", true);
                startActivityForResult(intent, Values.REQ_FOR_GONGGAO_SET);
            } else {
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
            // Invite rights come from a freshly read _Conversation row, not from avimConversation:
            // attr.allowMemberInvite and the member list m. The flag is not checked for the creator
            // or the manager. When it is off, other members do not reach the picker from this row.
            // Missing or mistyped fields throw and are only logged, after the loading dialog has
            // closed.
            showLoadingDialog();
            AVQuery avQuery = new AVQuery("_Conversation");
            avQuery.getInBackground(avimConversation.getConversationId(), new GetCallback() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    cancleLoading();
                    if (e == null) {
                        if (avObject != null) {
                            try {
                                // A member who is no longer in m has the member rows hidden. A
                                // member blocked by the invite rule has only the add row hidden.
                                // Both are screen-only changes until the next initData.
                                boolean isAllow = ((Boolean)((HashMap)avObject.get("attr")).get("allowMemberInvite"));
                                List mlist = (List)avObject.get("m");
                                if(mlist != null && mlist.contains(AVUser.getCurrentUser().getObjectId())){
                                    if (isAllow || (avimConversation.getCreator() != null && avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                                            || (avimConversation.getAttribute("manager") != null && avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
                                        // The ids are copied into an ArrayList because
                                        // putStringArrayListExtra only takes that type. The picker
                                        // receives the current member ids.
                                        List<String> usersId = avimConversation.getMembers();
                                        ArrayList<String> userIds = new ArrayList<String>();
                                        for (int i = 0; i < usersId.size(); i++) {
                                            userIds.add(usersId.get(i));
                                        }
                                        Intent intent = new Intent(AllMsgSetActivity.this, CheckPeopleAddAllActivity.class);
                                        intent.putStringArrayListExtra("userId", userIds);
                                        startActivityForResult(intent, Values.REQ_FOR_ADD_ALL_PEOPLE);
                                    } else {
                                        showToastText("群主已禁止成员拉人");
                                        layoutAddPeople.setVisibility(View.GONE);
                                    }
                                }else{
                                    showToastText("你已经被移出此群");
                                    layoutPeople.setVisibility(View.GONE);
                                    layoutAddPeople.setVisibility(View.GONE);
                                    viewPeopleLine.setVisibility(View.GONE);
                                    layoutDelPeople.setVisibility(View.GONE);
                                }
                            } catch (Exception e1) {
                                Log.e("e1",e1.toString());
                            }
                        }
                    }
                }
            });
        } else if (v == layoutDelPeople) {
            // The creator may pick any member except themself.
            if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
                dels = new ArrayList<AVObject>();
                for(int i=0;i<delsAvObjs.size();i++){
                    if(!delsAvObjs.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                        dels.add(delsAvObjs.get(i));
                    }
                }
                Intent intent = new Intent(this, CheckPeopledelAllActivity.class);
                startActivityForResult(intent, Values.REQ_FOR_DEL_ALL_PEOPLE);
            } else if (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId())) {
                // The manager may pick any member except themself and the creator. Users who are
                // neither creator nor manager fall through and nothing happens.
                dels = new ArrayList<AVObject>();
                for(int i=0;i<delsAvObjs.size();i++){
                    if(!delsAvObjs.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId())&&!avimConversation.getCreator().equals(delsAvObjs.get(i).getObjectId())){
                        dels.add(delsAvObjs.get(i));
                    }
                }
                Intent intent = new Intent(this, CheckPeopledelAllActivity.class);
                startActivityForResult(intent, Values.REQ_FOR_DEL_ALL_PEOPLE);
            }
        } else if (v == layoutDelMsg) {
            showDelDialogDelMsg();
        } else if (v == buttonDel) {
            // The creator's button dissolves the whole group. Everyone else's button leaves it.
            // initData sets the button text to match.
            if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
                showDelDialogDelMsg3();
            }else{
                showDelDialogDelMsg2();
            }
        }
    }

    /**
     * Confirm dialog for dissolving. Only the left-button handler acts, and the right button just
     * dismisses.
     */
    public void showDelDialogDelMsg3() {
        new MyCustomDialog(this, R.style.MyDialog, "你是该群的创建者，是否要解散该群聊?", "确定", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                // Local messages and conversation rows are removed only after the server delete
                // succeeds. If the delete fails, they are kept and the screen stays open. onCreate
                // treats a missing _Conversation row as a dissolved group.
                AVQuery avQuery = new AVQuery("_Conversation");
                avQuery.whereEqualTo("objectId",avimConversation.getConversationId());
                avQuery.deleteAllInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if(e == null){
                            DbServer dbServer = new DbServer(AllMsgSetActivity.this);
                            dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), avimConversation.getConversationId());
                            conversationDbServer.delConversation(avimConversation.getConversationId());
                            conversationIdDbServer.del(avimConversation.getConversationId());
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                // The dialog closes at once and does not wait for the server delete to finish.
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Confirm dialog for leaving. Only onLeftBtnClick starts the quit, and the right button just
     * dismisses.
     */
    public void showDelDialogDelMsg2() {
        new MyCustomDialog(this, R.style.MyDialog, "退出后不会通知群聊中其他成员，且不会再接收此群聊消息?", "确定", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                // Same local cleanup as dissolving, after quit. The cleanup, RESULT_OK and finish
                // happen only when quit succeeds.
                avimConversation.quit(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if(e == null){
                            DbServer dbServer = new DbServer(AllMsgSetActivity.this);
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
     * Clears only this user's locally stored messages for the conversation. The server-side
     * conversation and its membership are not touched.
     */
    public void showDelDialogDelMsg() {
        new MyCustomDialog(this, R.style.MyDialog, "确定清空该聊天记录?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

            @Override
            public void onRightBtnClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                DbServer dbServer = new DbServer(AllMsgSetActivity.this);
                dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), avimConversation.getConversationId());
                showToastText("已清空聊天记录。");
                // Sets a global flag that other screens can read to refresh their message list
                // after the clear.
                Global.isRefushMsgALl = true;
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A two-step refresh: first find the conversation by id through the IM client, then fetch its
     * info. Each step opens and closes its own loading dialog. An empty result leaves the screen
     * as it is. A failed fetch closes the screen.
     */
    private void updataConversation(String conversationId) {
        AVIMConversationQuery query = Global.getCurrentClient().getQuery();
        query.whereEqualTo("objectId", conversationId);
        showLoadingDialog();
        query.findInBackground(new AVIMConversationQueryCallback() {
            public void done(List<AVIMConversation> list, AVIMException e) {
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
                                    // The conversation is serialized with fastjson, and every
                                    // occurrence of the text conversationId is renamed to objectId
                                    // before the string is stored locally.
                                    String conStr = JSONObject.toJSONString(avimConversation);
                                    conStr = conStr.replace("conversationId", "objectId");
                                    // Updates the local row with the JSON text and the name,
                                    // avatar URL, announcement, creator and manager, so the local
                                    // copy matches the server before the views are filled.
                                    conversationDbServer.updataConversation(avimConversation.getConversationId(), conStr, avimConversation.getName(), (String) avimConversation.getAttribute("profileUrl"), (String) avimConversation.getAttribute("announce"),avimConversation.getCreator(),(String) avimConversation.getAttribute("manager"));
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
     * Fills every view from the refreshed avimConversation and the local row, and starts both
     * member queries. The creator alone sees the set-manager row and its two divider lines.
     */
    private void initData() {
        getALlPeople();
        getDelsPeople();
        // Here getCreator is called without a null check, so a conversation must have a creator
        // before initData runs.
        if (avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            layoutSetManager.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
        } else {
            layoutSetManager.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }
        String name = avimConversation.getName();
        if (name != null && !"".equals(name)) {
            textViewAllName.setText(name);
        }
        // The header shows the thumbnail attribute, not profileUrl. When it is empty, or Glide
        // fails to load it, the default icon is shown.
        String iconUrl = (String) avimConversation.getAttribute("profileThumbnailUrl");
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(this).load(iconUrl)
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
            textViewAllMsgGongGao.setText("未设置");
        }
        if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            buttonDel.setText("解散群组");
        } else {
            buttonDel.setText("删除并退出");
        }
        // Unboxed directly from the attribute. The value is saved in isFirstChange so the switch
        // callbacks can restore it for non-managers.
        boolean isAllow = (Boolean)avimConversation.getAttribute("allowMemberInvite");
        isFirstChange = isAllow;
        switchAllAddPeople.setState(isAllow);
        ((TextView)findViewById(R.id.text_create_time)).setText(DateUtil.dateToString2(avimConversation.getCreatedAt()));
        // The pin, notification and saved states come from the first local row for this id. get(0)
        // needs at least one row, and an empty list throws here.
        ArrayList<Conversation> conversations = conversationDbServer.getFindConversationOne(avimConversation.getConversationId());
        if(conversations.get(0).isTop()){
            switchAllInTop.setState(true);
        }else{
            switchAllInTop.setState(false);
        }
        if(conversations.get(0).isCall()){
            switchAllNewCall.setState(true);
        }else{
            switchAllNewCall.setState(false);
        }
        switchAllSave.setState(conversations.get(0).isSaveIn());
        // Visibility by role: the creator and the manager see add and delete. Other members see
        // only the add row, and only while invites are allowed. With invites off they see no
        // member section.
        if (avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId())) {
            layoutPeople.setVisibility(View.VISIBLE);
            layoutAddPeople.setVisibility(View.VISIBLE);
            viewPeopleLine.setVisibility(View.VISIBLE);
            layoutDelPeople.setVisibility(View.VISIBLE);
        } else if (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId())) {
            layoutPeople.setVisibility(View.VISIBLE);
            layoutAddPeople.setVisibility(View.VISIBLE);
            viewPeopleLine.setVisibility(View.VISIBLE);
            layoutDelPeople.setVisibility(View.VISIBLE);
        } else {
            if (isAllow) {
                layoutPeople.setVisibility(View.VISIBLE);
                layoutAddPeople.setVisibility(View.VISIBLE);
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
     * Loads up to five member profiles for the avatar strip and the member list. When there are
     * more than five members, the creator is put first so they are always among the five. Example:
     * members [A, B, C, D, E, F, G] with creator C give tempList [C, A, B, D, E].
     */
    public ArrayList<AVObject> getALlPeople() {
        List<String> usersId = avimConversation.getMembers();
        if(usersId.size()>5){
            // keep the creator first, then fill up to five members
            String creatorId = avimConversation.getCreator();
            List<String> tempList = new ArrayList<String>();
            tempList.add(avimConversation.getCreator());
            for(int i=0;i<usersId.size();i++){
                String uid = usersId.get(i);
                if(!uid.equals(creatorId)){
                    tempList.add(uid);
                }
                // The size check runs after each add, so the loop stops once five ids are
                // collected.
                if(tempList.size()>=5){
                    break;
                }
            }
            usersId = tempList;
        }
        // The query uses the cached result when one exists and the network otherwise, and it
        // returns at most five users.
        AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
        query.whereContainedIn("objectId", usersId);
        query.limit(5);
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        showLoadingDialog();
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                if (e == null) {
                    List<String> url = new ArrayList<String>();
                    int size;
                    // The limit already caps the list at five. This size bound matches the five
                    // slots in imgViewArr.
                    if (list.size() > 5) {
                        size = 5;
                    } else {
                        size = list.size();
                    }
                    for (int i = 0; i < size; i++) {
                        // The server may return users in any order, so the creator's URL is put at
                        // index 0. An empty string marks a user without a profile file and later
                        // shows the default icon.
                        if(list.get(i).getObjectId().equals(avimConversation.getCreator())){
                            if (list.get(i).getAVFile("profile") != null) {
                                url.add(0, list.get(i).getAVFile("profile").getUrl());
                            } else {
                                url.add(0, "");
                            }
                        }else {
                            if (list.get(i).getAVFile("profile") != null) {
                                url.add(list.get(i).getAVFile("profile").getUrl());
                            } else {
                                url.add("");
                            }
                        }
                    }
                    // Avatars are decoded at RGB_565 without a memory cache, which keeps the five
                    // small images cheap.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
                    ((TextView) findViewById(R.id.member_count)).setText("群成员  (" + avimConversation.getMembers().size() + "人)");
                    // Every slot is hidden first, so slots left from an earlier refresh with more
                    // members do not stay visible.
                    for (int i = 0; i < imgViewArr.length; i++) {
                        imgViewArr[i].setVisibility(View.GONE);
                    }
                    for (int i = 0; i < url.size(); i++) {
                        if ("".equals(url.get(i))) {
                            imgViewArr[i].setImageResource(R.drawable.fragment_people_back_list_icon);
                        } else {
                            ImageLoader.getInstance().displayImage(url.get(i), imgViewArr[i], options);
                        }
                        imgViewArr[i].setVisibility(View.VISIBLE);
                    }
                    // The member count in the title and header comes from the full member list,
                    // while avObjects holds at most five users.
                    avObjects = new ArrayList<AVObject>();
                    avObjects.addAll(list);
                    setTitle("聊天详情（" + avimConversation.getMembers().size() + "）");
                    // The list is sized to fit all its rows: 60 dp per row, converted to pixels,
                    // plus one pixel per row. Example: 5 rows at density 2.0 give 300 dp, which is
                    // 600 px, plus 5, for 605 px.
                    float dpHeight = avObjects.size() * 60;
                    int hight = dip2px(AllMsgSetActivity.this, dpHeight) + avObjects.size();
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listViewPeopleMsg.getLayoutParams();
                    linearParams.height = hight;
                    listViewPeopleMsg.setLayoutParams(linearParams);
                    allPeopleAdapter.setAvObjects(avObjects);
                    allPeopleAdapter.setQunzhu(avimConversation.getCreator());
                    allPeopleAdapter.setGuanliyuan((String) avimConversation.getAttribute("manager"));
                }
            }
        });
        return null;
    }

    /**
     * Fetches every member, up to 1000, into delsAvObjs for the delete and set-manager pickers. On
     * failure the previous list is kept.
     */
    public void getDelsPeople(){
        List<String> usersId = avimConversation.getMembers();
        AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
        query.whereContainedIn("objectId", usersId);
        query.limit(1000);
        showLoadingDialog();
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                if (e == null) {
                    delsAvObjs = list;
                }
            }
        });
    }


    /**
     * Converts dp to pixels and rounds to the nearest integer by adding 0.5 before truncating.
     * Example: 60 dp at density 1.5 gives 90.5, which becomes 90.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rename screen returns the new name in its result, so only the text view is updated
        // and no server refresh runs.
        if (requestCode == Values.CALL_UPDATA_FRIEND_UI) {
            if (resultCode == RESULT_OK) {
                textViewAllName.setText(data.getStringExtra("name"));
                Global.isRefushMsgALl = true;
            }
        } else if (requestCode == Values.REQ_FOR_GONGGAO_SET) {
            if (resultCode == RESULT_OK) {
                // Reloads from the server so the announcement text and the stored copy pick up the
                // edit.
                updataConversation(avimConversation.getConversationId());
            }
        } else if (requestCode == Values.REQ_FOR_SET_MANAGER) {
            if (resultCode == RESULT_OK) {
                // The picker returns a serialized AVObject. Only its objectId is kept as the
                // single manager, replacing any earlier one. Parse or update errors are swallowed.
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
            // Kicks the picked members by objectId and refreshes on success. On failure the
            // loading dialog closes with no message.
            if (resultCode == Values.RESULT_OK) {
                ArrayList<AVObject> picked = (ArrayList<AVObject>) data.getSerializableExtra("users");
                List<String> kickIds = new ArrayList<String>();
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
            if (resultCode == Values.RESULT_OK) {
                // The picker returns Friend records, and their friend object ids become the new
                // member ids.
                ArrayList<Friend> pickedFriends = (ArrayList<Friend>) data.getSerializableExtra("users");
                List<String> addId = new ArrayList<String>();
                for (int i = 0; i < pickedFriends.size(); i++) {
                    addId.add(pickedFriends.get(i).getFriendObjId());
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
                            int code = e.getAppCode();
                            // A non-VIP creator who gets error code 3322 is offered the VIP
                            // screen. No else-if below matches 3322, so only the dialog appears.
                            if(!AVUser.getCurrentUser().getBoolean("vip") && code == 3322 &&(avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))){
                                new MyCustomDialog(AllMsgSetActivity.this, R.style.MyDialog, "已达非会员创建的群组成员人数上限", "开通会员", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                                    @Override
                                    public void onRightBtnClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onLeftBtnClick(Dialog dialog) {
                                        Intent intent = new Intent(AllMsgSetActivity.this, VipCenterActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                            // Code 3327 is handled like a success: the same toast and refresh. Any
                            // other unlisted code shows nothing.
                            if (code == 3327) {
                                showToastText("添加成功。");
                                updataConversation(avimConversation.getConversationId());
                            } else if (code == 3323) {
                                showToastText("会话类型错误");
                            } else if (code == 3324) {
                                showToastText("创建会话失败");
                            } else if (code == 3325) {
                                showToastText("创建会话失败");
                            } else if (code == 3326) {
                                showToastText("初始人员不能超过30");
                            }
                        }
                    }
                });
            }
        }else if (requestCode == Values.REQ_FOR_PHOTO_REPORT) {
            // The picked image is decoded twice. The first decode reads only its size, the second
            // decodes it scaled down, then it is written to a PNG file, decoded again, compressed
            // to JPEG bytes and uploaded.
            if (resultCode == Values.IMAGE_RESULT_CODE) {
                String picUrl = data.getStringExtra("imageUrl");
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
                newOpts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(picUrl, newOpts);// 此时返回bm为空

                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                newOpts.inJustDecodeBounds = false;
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                float hh = 960f;// 这里设置高度为960f
                float ww = 960f;// 这里设置宽度为960f
                //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
                int be = 1;//be=1表示不缩放
                // Worked example: a 3000x2000 photo has w > h and w > 960, so be = (int)(3000 /
                // 960) = 3 and it decodes to about 1000x666. A square photo is scaled by its
                // width.
                if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                    be = (int) (newOpts.outWidth / ww);
                } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                    be = (int) (newOpts.outHeight / hh);
                }
                // Keeps the sample size at least 1, since inSampleSize must not drop below one.
                if (be <= 0)
                    be = 1;
                newOpts.inSampleSize = be;//设置缩放比例

                bitmap = BitmapFactory.decodeFile(picUrl, newOpts);

                // The PNG is written to the camera folder under a name built from the current
                // time. If the write fails, url becomes null and the upload is skipped.
                String url = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + System.currentTimeMillis() + ".png";
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(url);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    url = null;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                }
                if (url != null && !url.equals("")) {
                    // The saved PNG is read back and turned into JPEG bytes at quality 100, named
                    // by GetCurrentTimeString, for the upload.
                    bitmap = BitmapFactory.decodeFile(url);
                    AVFile file = null;
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        file = new AVFile(GetCurrentTimeString.getString(), byteArray);
                        final AVFile finalFile = file;
                        showLoadingDialog();
                        // Three steps in order: upload the file, save profileUrl, then save
                        // profileThumbnailUrl. Each step starts only when the one before it
                        // succeeds, so a failure partway through leaves the earlier attributes
                        // saved.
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
                                                // A 100 by 100 thumbnail URL of the uploaded file,
                                                // the same attribute initData reads for the header
                                                // image.
                                                String thumbnailUrl = finalFile.getThumbnailUrl(false,100,100);
                                                avimConversation.setAttribute("profileThumbnailUrl", thumbnailUrl);
                                                showLoadingDialog();
                                                avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                                                    @Override
                                                    public void done(AVIMException e) {
                                                        cancleLoading();
                                                        if (e == null) {
                                                            if (!TextUtils.isEmpty(thumbnailUrl)) {
                                                                Glide.with(AllMsgSetActivity.this).load(thumbnailUrl)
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
        if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
            isAllowPeopleAdd(true);
        }else if(!isFirstChange){
            switchAllAddPeople.setState(isFirstChange);
        }
    }

    @Override
    public void closeInformation() {
        if ((avimConversation.getCreator() != null && !avimConversation.getCreator().equals("") & avimConversation.getCreator().equals(AVUser.getCurrentUser().getObjectId()))
                || (avimConversation.getAttribute("manager") != null && !avimConversation.getAttribute("manager").equals("") & avimConversation.getAttribute("manager").equals(AVUser.getCurrentUser().getObjectId()))) {
            isAllowPeopleAdd(false);
        }else if(isFirstChange){
            switchAllAddPeople.setState(isFirstChange);
        }
    }

    /**
     * The invite rule as last loaded by initData. The switch callbacks use it to undo slides made
     * by members without rights.
     */
    boolean isFirstChange ;
    /**
     * Writes only when the new value differs from the stored attribute, so repeating the current
     * state sends nothing. A successful update is followed by a full refresh, which also resets
     * isFirstChange.
     */
    private void isAllowPeopleAdd(final boolean isAllow){
        if(isAllow != (Boolean)avimConversation.getAttribute("allowMemberInvite")){
            avimConversation.setAttribute("allowMemberInvite",isAllow);
            showLoadingDialog();
            avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if(e==null){
                        updataConversation(avimConversation.getConversationId());
                    }
                }
            });
        }
    }

    @Override
    public void openNewMessage() {
        // Pinning is stored only in the local conversation row, with no server call.
        conversationDbServer.updateTop(avimConversation.getConversationId(),true);
    }

    @Override
    public void closeNewMessage() {
        conversationDbServer.updateTop(avimConversation.getConversationId(),false);
    }

    @Override
    public void openInformation2() {
        // The notification setting is likewise stored only in the local row.
        conversationDbServer.updateCall(avimConversation.getConversationId(),true);
    }

    @Override
    public void closeInformation2() {
        conversationDbServer.updateCall(avimConversation.getConversationId(),false);
    }

    @Override
    public void openInformation3() {
        addSave(avimConversation.getConversationId());
    }

    @Override
    public void closeInformation3() {
        delSave(avimConversation.getConversationId());
    }

    /**
     * Saving the group creates a GroupContact row that only the current user can read and write.
     * The local saved flag is set only after the server save succeeds.
     */
    private void addSave(final String avimConversationId){
        AVACL avacl = new AVACL();
        avacl.setReadAccess(AVUser.getCurrentUser().getObjectId(), true);
        avacl.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);
        AVObject post = new AVObject("GroupContact");
        post.put("ownerId",AVUser.getCurrentUser().getObjectId());
        post.put("convId",avimConversationId);
        post.setACL(avacl);
        showLoadingDialog();
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if (e == null) {
                    conversationDbServer.updateSaveIn(avimConversationId,true);
                    showToastText("已保存到我的群聊。");
                }
            }
        });
    }

    private void delSave(final  String avimConversationId){
        // Removes every GroupContact row for this conversation and user, including duplicates, and
        // then clears the local flag on success.
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("GroupContact");
        avQuery.whereEqualTo("convId",avimConversationId);
        avQuery.whereEqualTo("ownerId",AVUser.getCurrentUser().getObjectId());
        showLoadingDialog();
        avQuery.deleteAllInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if(e==null){
                    conversationDbServer.updateSaveIn(avimConversationId,false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so analytics records this screen's visible time.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }


}
