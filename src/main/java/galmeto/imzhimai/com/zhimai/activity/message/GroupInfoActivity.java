/*
 * Shows a group chat's details and lets the user view its members or join it. onCreate reads the
 * group from a ShowMsg extra whose message is an AVObject in serialized form, keeps its name,
 * creation time, id, icon and announcement in fields, and findViews renders them.
 * updataConversation then fetches the live conversation by that id; its callback sets
 * avimConversation and calls initData, which picks the join or member panel and starts two user
 * queries. getALlPeople fills up to five avatar slots with the creator first, and getDelsPeople
 * caches the members that onClick passes on to AllMembersActivity. joinGroup opens the IM client,
 * joins, stores a local Conversation record if none exists, and opens the chat screen.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Users returned by the five-avatar query; replaced on each successful getALlPeople callback.
     */
    private ArrayList<AVObject> avObjects = null;
    /**
     * Five avatar slots: entry i of the URL list built in getALlPeople is shown in imgViewArr[i],
     * so that list must hold no more than five entries.
     */
    private ImageView[] imgViewArr = new ImageView[5];
    private LinearLayout addInGroup;
    private RelativeLayout member_all;
    private LinearLayout inGroup;
    /**
     * Null until the updataConversation callback succeeds; initData, getALlPeople and
     * getDelsPeople dereference it, so they are only reached from that callback.
     */
    private AVIMConversation avimConversation = null;
    /**
     * Starts empty, so a member-list click before getDelsPeople finishes opens AllMembersActivity
     * with no users; the callback replaces the list rather than merging into it.
     */
    private List<AVObject> delsAvObjs = new ArrayList<>();
    private ConversationDbServer conversationDbServer;
    private TextView textViewAllMsgGongGao;
    private TextView textviewCreateTime;
    private ImageView imageViewAllIcon;
    private View layoutAllIcon, layoutALlGongGao;
    /**
     * These defaults remain when parsing in onCreate fails before the matching field is assigned.
     */
    private String groupName = "";
    private String groupCreateTime = "";
    private String iconUrl = "";
    private String groupIntro = "";
    private String groupObjId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info_set);
        // The "conversation" extra must be a ShowMsg whose getMsg text can be parsed back into an
        // AVObject.
        ShowMsg showMsg = (ShowMsg) getIntent().getSerializableExtra("conversation");
        String str = showMsg.getMsg();
        try {
            AVObject avObject = AVObject.parseAVObject(str);
            groupName = avObject.getString("name");
            groupCreateTime = DateUtil.dateToString2(avObject.getCreatedAt());
            groupObjId = avObject.getObjectId();
            Map<String, Object> map = (HashMap<String, Object>) avObject.get("attr");
            // A missing icon key leaves iconUrl empty. A missing announce key throws
            // NullPointerException on toString and leaves groupIntro empty.
            Object icon = map.get("profileThumbnailUrl");
            iconUrl = icon == null ? "" : icon.toString();
            groupIntro = map.get("announce").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conversationDbServer = new ConversationDbServer(this);
        // findViews reads groupName, iconUrl, groupIntro and groupCreateTime, so it must run after
        // the parsing above.
        findViews();
        addAction();
        // Translucent status is only requested on KitKat and later; the tint manager then colors
        // the bar area with the main color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Started last because its callback changes inGroup and addInGroup, which findViews must
        // already have looked up.
        updataConversation(groupObjId);
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_UPDATA_MSGALLSET) {

        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle(groupName);
        imgViewArr[0] = (ImageView) findViewById(R.id.imageViewAllIcon1);
        imgViewArr[1] = (ImageView) findViewById(R.id.imageViewAllIcon2);
        imgViewArr[2] = (ImageView) findViewById(R.id.imageViewAllIcon3);
        imgViewArr[3] = (ImageView) findViewById(R.id.imageViewAllIcon4);
        imgViewArr[4] = (ImageView) findViewById(R.id.imageViewAllIcon5);
        layoutAllIcon = findViewById(R.id.layoutAllIcon);
        imageViewAllIcon = (ImageView) findViewById(R.id.imageViewAllIcon);
        // A non-empty URL loads through Glide, falling back to the default drawable on error; an
        // empty URL sets that drawable directly.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(this).load(iconUrl)
                    .error(R.drawable.fragment_people_back_list_icon)
                    .crossFade().into(imageViewAllIcon);
        } else {
            imageViewAllIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }
        layoutALlGongGao = findViewById(R.id.layoutALlGongGao);
        textViewAllMsgGongGao = (TextView) findViewById(R.id.textViewAllMsgGongGao);
        textViewAllMsgGongGao.setText(groupIntro);
        textviewCreateTime = (TextView) findViewById(R.id.text_create_time);
        textviewCreateTime.setText(groupCreateTime);
        addInGroup = (LinearLayout) findViewById(R.id.add_in_group);
        addInGroup.setOnClickListener(this);
        inGroup = (LinearLayout) findViewById(R.id.in_group);
        member_all = (RelativeLayout) findViewById(R.id.group_member_all);
        member_all.setOnClickListener(this);
    }

    @Override
    public void addAction() {
        addBackAction();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the two views whose listener was set in findViews.
        if (v == addInGroup) {
            joinGroup();
        } else if (v == member_all) {
            // Copies the cached members, leaving out the current user by objectId; this requires a
            // logged-in user, because getCurrentUser is dereferenced for each entry.
            ArrayList<AVObject> dels = new ArrayList<>();
            for (int i = 0; i < delsAvObjs.size(); i++) {
                if (!(delsAvObjs.get(i).getObjectId().equals(AVUser.getCurrentUser().getObjectId()))) {
                    dels.add(delsAvObjs.get(i));
                }
            }
            Intent intent = new Intent(GroupInfoActivity.this, AllMembersActivity.class);
            // The ArrayList of AVObject travels as a Serializable extra under the key "users".
            intent.putExtra("users", dels);
            startActivity(intent);
        }
    }

    private void updataConversation(String conversationId) {
        AVIMConversationQuery query = Global.getCurrentClient().getQuery();
        query.whereEqualTo("objectId", conversationId);
        // The loading dialog is cancelled in the callback whatever the outcome.
        showLoadingDialog();
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                cancleLoading();
                // Only a successful query with at least one match continues; otherwise neither
                // panel is toggled and no members load.
                if ((e == null) && (list != null) && (list.size() > 0)) {
                    avimConversation = list.get(0);
                    initData();
                }
            }
        });
    }

    private void initData() {
        // Membership is decided by whether the current user's objectId appears in the
        // conversation's member id list.
        if (avimConversation.getMembers().contains(AVUser.getCurrentUser().getObjectId())) {
            inGroup.setVisibility(View.VISIBLE);
            addInGroup.setVisibility(View.GONE);
        } else {
            addInGroup.setVisibility(View.VISIBLE);
            inGroup.setVisibility(View.GONE);
        }
        // Each of the two queries shows its own loading dialog and cancels it in its own callback.
        getALlPeople();
        getDelsPeople();

    }

    public ArrayList<AVObject> getALlPeople() {
        List<String> usersId = avimConversation.getMembers();
        // With more than five members, the ids are cut to the creator plus the first four other
        // ids in list order; for members [a,b,c,d,e,f] with creator c this gives [c,a,b,d,e]. With
        // five or fewer, every id is used unchanged.
        if (usersId.size() > 5) {
            String creatorId = avimConversation.getCreator();
            List<String> tempList = new ArrayList<>();
            tempList.add(avimConversation.getCreator());
            for (int i = 0; i < usersId.size(); i++) {
                String uid = usersId.get(i);
                // The creator was already added first, so skipping it here keeps it from appearing
                // twice.
                if (!uid.equals(creatorId)) {
                    tempList.add(uid);
                }
                if (tempList.size() >= 5) {
                    break;
                }
            }
            usersId = tempList;
        }
        AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereContainedIn("objectId", usersId);
        // The limit of five matches the five avatar slots.
        query.limit(5);
        // Uses a cached result when one exists and only goes to the network otherwise.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        showLoadingDialog();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                if (e == null) {
                    List<String> url = new ArrayList<>();
                    int size;
                    // Capping at five keeps the loop below within imgViewArr.
                    if (list.size() > 5) {
                        size = 5;
                    } else {
                        size = list.size();
                    }
                    for (int i = 0; i < size; i++) {
                        // The creator's URL is inserted at index 0 and the others are appended, so
                        // the creator fills the first slot whatever order the server returns; for
                        // [x, creator, y] the list becomes [creatorUrl, xUrl, yUrl]. A user
                        // without a profile file adds "" so that positions stay aligned.
                        if (list.get(i).getObjectId().equals(avimConversation.getCreator())) {
                            if (list.get(i).getAVFile("profile") != null) {
                                url.add(0, list.get(i).getAVFile("profile").getUrl());
                            } else {
                                url.add(0, "");
                            }
                        } else {
                            if (list.get(i).getAVFile("profile") != null) {
                                url.add(list.get(i).getAVFile("profile").getUrl());
                            } else {
                                url.add("");
                            }
                        }
                    }
                    // No memory cache, RGB_565 bitmaps and integer-power-of-two sampling keep the
                    // small avatars light.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                    ((TextView) findViewById(R.id.member_count)).setText("群成员  (" + avimConversation.getMembers().size() + "人)");
                    // The count label uses the full member list, not the at most five users
                    // returned by the query.
                    for (int i = 0; i < url.size(); i++) {
                        if ("".equals(url.get(i))) {
                            // An empty entry shows the default drawable; only slots that have an
                            // entry are made visible.
                            imgViewArr[i].setImageResource(R.drawable.fragment_people_back_list_icon);
                        } else {
                            ImageLoader.getInstance().displayImage(url.get(i), imgViewArr[i], options);
                        }
                        imgViewArr[i].setVisibility(View.VISIBLE);
                    }
                    avObjects = new ArrayList<>();
                    avObjects.addAll(list);

                }
            }
        });
        // Results reach the screen through the image views and avObjects; the returned value is
        // always null.
        return null;
    }

    public void getDelsPeople() {
        List<String> usersId = avimConversation.getMembers();
        AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereContainedIn("objectId", usersId);
        // Fetches up to 1000 members; delsAvObjs is replaced only when the query succeeds.
        query.limit(1000);
        showLoadingDialog();
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                cancleLoading();
                if (e == null) {
                    delsAvObjs = list;
                }
            }
        });
    }

    public void joinGroup() {
        // The client is opened before the conversation is looked up and joined, and each failed
        // step shows the failure toast.
        Global.getCurrentClient().open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    AVIMConversation conv = client.getConversation(groupObjId);
                    conv.join(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e == null) {
                                showToastText("加入成功");
                                // After joining, the conversation is queried again so that the
                                // record saved locally reflects its current server state.
                                final AVIMConversationQuery avimConversationQuery = Global.getCurrentClient().getQuery();
                                avimConversationQuery.whereEqualTo("objectId", groupObjId);
                                avimConversationQuery.findInBackground(new AVIMConversationQueryCallback() {
                                    @Override
                                    public void done(List<AVIMConversation> list, AVIMException e) {
                                        cancleLoading();
                                        if ((null == e) && (null != list) && (list.size() > 0)) {//加入群组成功
                                            AVIMConversation conversation = list.get(0);
                                            Conversation myConversation = new Conversation();
                                                // The conversation is serialized with fastjson, and
                                                // every occurrence of the text "conversationId" is
                                                // replaced with "objectId" before it is stored.
                                                String conStr = JSONObject.toJSONString(conversation).replace("conversationId", "objectId");//放群数据存入本地数据库
                                                myConversation.setConversationid(conversation.getConversationId());
                                                myConversation.setConversation(conStr);
                                                myConversation.setType(1);
                                                myConversation.setTop(false);
                                                myConversation.setCall(true);
                                                myConversation.setSaveIn(false);
                                                myConversation.setLastmsg("");
                                                myConversation.setUpdata("" + System.currentTimeMillis());
                                                myConversation.setAllobjectid(JSONArray.toJSONString(""));
                                                myConversation.setName(conversation.getName());
                                                myConversation.setAvObject("");
                                                myConversation.setIsVip(false);
                                                // A null profileUrl attribute is stored as an empty
                                                // string.
                                                Object iconUrl = conversation.getAttribute("profileUrl");
                                                if (iconUrl == null) {
                                                    iconUrl = "";
                                                }
                                                myConversation.setIconurl(iconUrl.toString());
                                                Object gongGao = conversation.getAttribute("announce"); //获取群公告
                                                // A null announcement and an empty-string
                                                // announcement are both stored as "".
                                                if ((null != gongGao) && (!(gongGao.equals("")))) {
                                                    myConversation.setGongGao(gongGao.toString());
                                                } else {
                                                    myConversation.setGongGao("");
                                                }
                                                Object guanliyuan = conversation.getAttribute("manager"); //获取管理员
                                                // The manager attribute follows the same rule: null
                                                // or "" is stored as "".
                                                if ((null != guanliyuan) && (!(guanliyuan.equals("")))) {
                                                    myConversation.setQunguanli(guanliyuan.toString());
                                                } else {
                                                    myConversation.setQunguanli("");
                                                }
                                                myConversation.setQunzhu(conversation.getCreator());
                                            // The record is saved only when no local row with this
                                            // conversation id exists, so repeated joins add no
                                            // duplicates; the intent still carries the newly built
                                            // object.
                                            if (!conversationDbServer.getFindHaveConversationId(conversation.getConversationId())) {//查找数据库中是否存在该群信息，若存在，则不存。
                                                conversationDbServer.save(myConversation);
                                            }
                                            Intent intent = new Intent(GroupInfoActivity.this, ShowMsgAllActivity.class);
                                            intent.putExtra("conversation", myConversation);
                                            startActivity(intent);
                                            // Finishing removes this screen, so going back from
                                            // the chat does not return here.
                                            finish();
                                        } else {
                                            // Also reached when the query succeeds but returns no
                                            // conversation.
                                            showToastText("加入失败");
                                        }

                                    }
                                });
                            } else {
                                showToastText("加入失败");
                            }
                        }
                    });
                } else {
                    showToastText("加入失败");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause below so that time on this screen is recorded.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
