/*
 * Lets the user pick a friend from a locally stored contact list, sorted by first letter, and
 * forwards one prepared item to a one-to-one chat with that friend. onCreate reads the share kind
 * and its payload from the launching Intent. findViews fills the current user's own row and starts
 * a background thread that loads and sorts friends, then signals LOADSUCESS so call() rebuilds the
 * list adapter. Tapping a friend either reuses a stored conversation whose member key matches or
 * creates one on the IM client and stores it; either way relayMsg then builds the message for the
 * share kind, sends it and records it. The friends field is shared by the loader thread, the
 * adapter, the alphabet bar listener and the click handler, and each reads whichever list the
 * field holds at that moment.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.message.ShowMyAllMsgListActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShareMsgListAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.NoteName;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameDataKeeper;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.company.PinyinUtils;
import galmeto.imzhimai.com.zhimai.view.company.AlphabetScrollBar2;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

/**
 * 选择联系人，发送分享
 */
public class CheckPeopleShareMsgActivity extends BaseActivity {
    /**
     * 分享的类型;
     * 1为文章，2为名片页面，3为文字，4为语音，5为图片,6为小视频
     */
    private int type;
    /**
     * Article id for kind 1; it is stored as the ShowMsg key id, appended to the stored text after
     * a bar, and sent as the articleId attribute.
     */
    private String articleId;
    /**
     * Text payload: the article title for kind 1 and the message body for kind 3, where it also
     * becomes the conversation preview.
     */
    private String msg;
    /**
     * Article picture for kind 1; it becomes the ShowMsg picture and the profileUrl attribute of
     * the sent message.
     */
    private String iconUrl;
    /**
     * Kind 4 payload: audioPath is handed to AVIMAudioMessage and kept in the ShowMsg picture
     * slot, while duration goes into the message attributes and the ShowMsg text.
     */
    private String audioPath;
    private String duration;
    /**
     * Local image path for kind 5, read by AVIMImageMessage and kept as the ShowMsg picture.
     */
    private String picPath;
    /**
     * Image height and width for kind 5, sent as the height and width attributes and stored on the
     * ShowMsg.
     */
    private int picH;
    private int picW;
    /**
     * Kind 6 cover and video locations; whether each one contains "http" decides in relayMsg
     * between the upload-from-device path and the network path.
     */
    private String picUrl;
    private String videoUrl;
    /**
     * 聊天对象
     */
    private AVObject avObject;

    /**
     * Row showing the current user; tapping it returns that user to the caller instead of sending
     * a message.
     */
    private View layoutSelf;
    private TextView textViewMyTag;
    private RoundedImageView imageViewFriendIcon;
    private ImageView imageViewFriendVip;
    private TextView contacts_name;
    private TextView contacts_sn;
    private TextView contacts_number;
    private ListView listView;
    private ShareMsgListAdapter shareMsgListAdapter;
    private ArrayList<Conversation> conversations;
    /**
     * Local conversation store: searched by member key when a friend is tapped, given new records
     * on creation, and updated with preview text and a timestamp after each successful send.
     */
    private ConversationDbServer conversationDbServer;
    /**
     * Stores the ShowMsg record after a successful send, so the forwarded item shows up in local
     * history.
     */
    private DbServer dbServer;
    /**
     * Adapter for the friend list; call() replaces it once the loader thread has produced a new
     * friends list.
     */
    private ListAdapter m_listadapter;
    /**
     * Starts as an empty list so the first adapter has something to show; the loader thread later
     * replaces the whole list object rather than filling this one.
     */
    private ArrayList<Friend> friends = new ArrayList<>();
    /**
     * Starts false, so findViews hides the self row and its tag by default.
     */
    private boolean isHaveMy = false;
    /**
     * Activity context kept for the loader thread, which passes it to FriendDBHelper.getInstance.
     */
    private Context ctx = this;
    //字检栏
    private AlphabetScrollBar2 m_asb;
    //提示
    private TextView m_letterNotice;
    //联系人列表
    private ListView m_contactslist;
    /**
     * 成功
     */
    public final int LOADSUCESS = 100;
    /**
     * 新创建的对话
     */
    private AVIMConversation avimConversation = null;

    /**
     * Reads the kind and only the extras that kind uses, then builds views and listeners;
     * findViews has to run before addAction because addAction attaches a click listener to
     * layoutSelf, which findViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_sharemsg);
        // A missing kind gives 0, which matches no branch here and no branch in relayMsg, so
        // tapping a friend then sends nothing.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            articleId = getIntent().getStringExtra("articleId");
            msg = getIntent().getStringExtra("msg");
            iconUrl = getIntent().getStringExtra("iconUrl");
        } else if (type == 2) {
            // Kind 2 carries a user object in string form; if it cannot be parsed the screen is
            // closed.
            String ob = getIntent().getStringExtra("user");
            try {
                avObject = AVObject.parseAVObject(ob);
            } catch (Exception e) {
                finish();
            }
        } else if (type == 3) {
            msg = getIntent().getStringExtra("msg");
        } else if (type == 4) {
            audioPath = getIntent().getStringExtra("duration");
            duration = getIntent().getStringExtra("float");
        } else if (type == 5) {
            picPath = getIntent().getStringExtra("picPath");
            // The 960 default applies to each dimension separately, so an Intent with only picW
            // still gets a height of 960.
            picH = getIntent().getIntExtra("picH", 960);
            picW = getIntent().getIntExtra("picW", 960);
        } else if (type == 6) {
            picUrl = getIntent().getStringExtra("picUrl");
            videoUrl = getIntent().getStringExtra("videoUrl");
        }
        // Both stores must exist before any friend can be tapped, since the click handler and
        // relayMsg use them.
        conversationDbServer = new ConversationDbServer(this);
        dbServer = new DbServer(this);
        findViews();
        addAction();
    }

    /**
     * Sets the title, fills the self row from the current user, wires the alphabet bar and the
     * list, and starts the background friend load. All of the list setup sits inside the null
     * check on the current user, so with no signed-in user the list and bar stay unwired and no
     * load starts.
     */
    @Override
    public void findViews() {
        initHead();
        //更改标题为 “创建新的对话”
        setTitle("创建新的对话");
        layoutSelf = findViewById(R.id.layoutSelf);
        textViewMyTag = (TextView) findViewById(R.id.textViewMyTag);
        imageViewFriendIcon = (RoundedImageView) findViewById(R.id.imageViewFriendIcon);
        imageViewFriendVip = (ImageView) findViewById(R.id.imageViewFriendVip);
        contacts_name = (TextView) findViewById(R.id.contacts_name);
        contacts_sn = (TextView) findViewById(R.id.contacts_sn);
        contacts_number = (TextView) findViewById(R.id.contacts_number);
        //是否显示我自己
        if (isHaveMy) {
            layoutSelf.setVisibility(View.VISIBLE);
            textViewMyTag.setVisibility(View.VISIBLE);
        } else {
            layoutSelf.setVisibility(View.GONE);
            textViewMyTag.setVisibility(View.GONE);
        }
        AVObject myAVObject = AVUser.getCurrentUser();
        //获取我自己的头像,名字，地址,简介
        if (myAVObject != null) {
            //姓名
            contacts_name.setText(myAVObject.getString("name"));
            //省份或者国家
            String myAddress;
            // A missing field, a null value or the literal text "null" each give an empty string,
            // so the address line never shows "null"; province "Guangdong" with no city shows
            // "Guangdong".
            try {
                myAddress = myAVObject.getString("province");
                if (myAddress == null || "null".equals(myAddress)) {
                    myAddress = "";
                }
            } catch (Exception e) {
                myAddress = "";
            }
            //城市
            String myCity;
            try {
                myCity = myAVObject.getString("city");
                if (myCity == null || "null".equals(myCity)) {
                    myCity = "";
                }
            } catch (Exception e) {
                myCity = "";
            }
            contacts_number.setText(myAddress + myCity);
            //公司的 部门或职务
            String mySn = "";
            // Any failure along the company chain, such as no company object, leaves mySn empty
            // and hides the department line.
            try {
                mySn = myAVObject.getAVObject("company").getString("sn");
            } catch (Exception e) {

            }
            //部门
            if (mySn == null || mySn.equals("")) {
                contacts_sn.setVisibility(View.GONE);
            } else {
                contacts_sn.setText(mySn);
                contacts_sn.setVisibility(View.VISIBLE);
            }
            //vip
            boolean isMyVip = false;
            // A missing vip field makes equals throw, which is caught, so only a stored true turns
            // on the VIP name colour and badge.
            try {
                isMyVip = (myAVObject.get("vip").equals(true));
            } catch (Exception e) {

            }

            if (isMyVip) {
                contacts_name.setTextColor(getResources().getColor(R.color.vip_name_color));
                imageViewFriendVip.setVisibility(View.VISIBLE);
            } else {
                contacts_name.setTextColor(getResources().getColor(R.color.list_first_color));
                imageViewFriendVip.setVisibility(View.GONE);
            }
            //头像
            String myIconUrl = null;
            // Asks for a 150 by 150 thumbnail; with no profile file the call throws, the URL stays
            // null and the default icon is shown instead.
            try {
                myIconUrl = myAVObject.getAVFile("profile").getThumbnailUrl(false, 150, 150);
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(myIconUrl)) {
                Glide.with(this)
                        .load(myIconUrl)
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(imageViewFriendIcon);
            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }

            // 获取字母表控件
            m_asb = (AlphabetScrollBar2) findViewById(R.id.alphabetscrollbar);
            // 获取到提示信息
            m_letterNotice = (TextView) findViewById(R.id.pb_letter_notice);
            // The listener jumps the contact list to the first friend under the touched letter;
            // m_letterNotice is handed to the bar as well.
            m_asb.setOnTouchBarListener(new CheckPeopleShareMsgActivity.ScrollBarListener());
            m_asb.setTextView(m_letterNotice);

            m_contactslist = (ListView) findViewById(R.id.pb_listvew);
            // This first adapter wraps the empty initial list; call() swaps in a new adapter once
            // loading ends.
            m_listadapter = new ListAdapter(this, friends);
            m_contactslist.setAdapter(m_listadapter);
            m_contactslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //得到当前列表显示的条目数据
                    final Friend friend = friends.get(position);
                    //判断会话列表里是否有当前聊天会话
                    List<String> keyList = Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getFriendObjId());
                    // The member key is the two ids in this order rendered by List.toString, so
                    // ids a1 and b2 give "[a1, b2]". The same string is saved as allobjectid when
                    // a conversation is created, so a later tap on the same friend finds the
                    // stored record.
                    String allID = keyList.toString();
                    // Passes 0, the same value stored as the type of the conversations created
                    // below.
                    ArrayList<Conversation> conversations = conversationDbServer.getFindConversation(allID, 0);
                    //有则直接转发
                    if (conversations != null && conversations.size() > 0) {
                        // An existing record is forwarded directly with no network request.
                        relayMsg(conversations.get(0));
                    } else {
                        showLoadingDialog();
                        // Fetches the friend's user object, from cache when present, because its
                        // string form and profile thumbnail are stored on the new conversation
                        // record.
                        AVQuery userQuery = AVUser.getQuery();
                        userQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
                        userQuery.getInBackground(friend.getFriendObjId(), new GetCallback<AVObject>() {
                            @Override
                            public void done(final AVObject user, AVException e) {
                                // A null user, whether from an error or a missing record, only
                                // closes the loading dialog and nothing is sent.
                                if (user != null) {
                                    // 创建单聊
                                    Map<String, Object> attrs = new HashMap<String, Object>();
                                    // Custom attribute type 0 is set for this one-to-one chat,
                                    // matching the type 0 stored on the local record.
                                    attrs.put("type", 0);
                                    // The member list uses the same order as the lookup key; the
                                    // null name and the two flags are passed straight to the IM
                                    // client's createConversation.
                                    Global.getCurrentClient().createConversation(Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getFriendObjId()), null, attrs, false, true, new AVIMConversationCreatedCallback() {
                                        @Override
                                        public void done(AVIMConversation createdConversation, AVIMException e) {
                                            cancleLoading();
                                            if (e == null) {
                                                //传递对话
                                                CheckPeopleShareMsgActivity.this.avimConversation = createdConversation;
                                                //保存对话信息
                                                new ConversationDbServer(GalmeTo.app);
                                                // Serialises the new conversation with fastjson and
                                                // renames every occurrence of the text
                                                // conversationId to objectId; relayMsg later
                                                // rebuilds the IM conversation from this stored
                                                // string with parseFromJson.
                                                String conStr = JSONObject.toJSONString(createdConversation).replace("conversationId", "objectId");
                                                Conversation conversation1 = new Conversation();
                                                // The record's id comes from the created
                                                // conversation, which is also kept in the
                                                // avimConversation field.
                                                conversation1.setConversationid(CheckPeopleShareMsgActivity.this.avimConversation.getConversationId());
                                                conversation1.setConversation(conStr);
                                                conversation1.setType(0);
                                                //是否置顶
                                                conversation1.setTop(false);
                                                //是否需要呼叫
                                                conversation1.setCall(true);
                                                //上条信息为空
                                                conversation1.setLastmsg("");
                                                //时间戳，毫秒,用来查询最新的
                                                conversation1.setUpdata(System.currentTimeMillis() + "");
                                                //用来判断此对话是否已经存在
                                                conversation1.setAllobjectid(Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getFriendObjId()).toString());
                                                conversation1.setName(friend.getName());
                                                // Keeps the fetched user's string form and thumbnail
                                                // with the record; a missing profile file makes the
                                                // thumbnail call throw and leaves the URL empty.
                                                conversation1.setAvObject(user.toString());
                                                conversation1.setIsVip(friend.getVip());
                                                String  iconUrl="";
                                                try{
                                                    iconUrl=user.getAVFile("profile").getThumbnailUrl(false, 150, 150);
                                                }catch (Exception e2){

                                                }
                                                conversation1.setIconurl(iconUrl);
                                                // Saved before relaying, so the record exists even
                                                // if the send then fails and a repeated tap on this
                                                // friend reuses it.
                                                conversationDbServer.save(conversation1);
                                                relayMsg(conversation1);
                                            } else {
                                                //区分操作的错误
                                                int code = e.getAppCode();
                                                // Only these two app codes produce a toast; any
                                                // other creation error just ends with the loading
                                                // dialog closed.
                                                if (code == 3323 || code == 3324) {
                                                    showToastText("会话类型错误");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    cancleLoading();
                                }
                            }
                        });
                    }
                    // Runs as soon as the lookup finishes or the requests have been started, not
                    // after they complete; the send callbacks in relayMsg later call setResult and
                    // finish again with their own codes.
                    setResult(100);
                    finish();
                }
            });
            try {
                // Runs off the UI thread: loads every stored friend, passes them through
                // chengeNoteName, sorts them by first letter when there are any, then signals
                // LOADSUCESS so call() can dismiss the dialog and rebuild the adapter.
                showLoadingDialog();
                //启动线程，完成加载本地好友
                new Thread(new Runnable() {
                    public void run() {
                        // Replaces the friends field with a new list object, which is why the
                        // adapter built earlier in findViews does not see these entries.
                        friends = (ArrayList<Friend>) FriendDBHelper.getInstance(ctx).loadAll();
                        //处理本地好友的备注名
                        chengeNoteName();
                        //如果集合不为空，则对集合整理
                        if (friends != null && friends.size() > 0) {
                            //对好友进行排序
                            Collections.sort(friends, new ComparatorPY());
                        }
                        // Signals even when the list is empty, so call() dismisses the loading
                        // dialog and hides the alphabet bar whether or not any friends were found.
                        runCallFunctionInHandler(LOADSUCESS);
                    }
                }).start();
            } catch (Exception e) {
                // Only an exception while starting the thread lands here; failures inside the
                // thread's run method are not caught by this block.
                cancleLoading();
            }
        }
    }

    /**
     * Builds and sends one message of the kind given by type into the stored conversation. Each
     * kind follows the same steps: fill a ShowMsg for local history, build the IM message and its
     * attributes, rebuild an AVIMConversation from the stored JSON, send it under a loading
     * dialog, and in the callback save the ShowMsg, set the conversation preview and timestamp,
     * show a toast, set RESULT_OK or RESULT_FAIL and finish.
     */
    private void relayMsg(Conversation con) {
        final Conversation conversation = con;

        String mySelfIcon = null;
        try {
            // The sender's thumbnail and VIP flag are looked up once and set on every kind's
            // ShowMsg; failed reads leave null and false.
            mySelfIcon = AVUser.getCurrentUser().getAVFile("profile").getThumbnailUrl(false, 150, 150);
        } catch (Exception e) {

        }
        //vip
        boolean isMyselfVip = false;
        try {
            isMyselfVip = AVUser.getCurrentUser().getBoolean("vip");
        } catch (Exception e) {

        }
        // Kind 1, article: sent as AVIMMsgMessage, stored as ShowMsg type 6, with the conversation
        // preview set to the fixed dynamic label.
        if (type == 1) {
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId(articleId);
            showMsg.setType(6);
            // State is set to 1 here and set to 0 further down, before the record is saved.
            showMsg.setState(1);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());
            //图片
            showMsg.setPicUrl(iconUrl);
            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);
            //取得内容
            showMsg.setMsg(msg + "|" + articleId);
            //是否结束无效
            showMsg.setState(0);

            //获取对话后发送信息
            AVIMMsgMessage avimMsgMessage = new AVIMMsgMessage();
            // Stored text is title|articleId; the sent text drops everything from the last bar and
            // keeps at most 70 characters. Title "Spring trip" with id x9 is stored as "Spring
            // trip|x9" and sent as "Spring trip", while a 90-character title is cut to its first
            // 70.
            String msg = showMsg.getMsg();
            msg = msg.substring(0, msg.lastIndexOf("|"));
            if (msg.length() > 70) {
                msg = msg.substring(0, 70);
            }
            avimMsgMessage.setText(msg);
            // The receiver gets the article id and picture as message attributes rather than
            // inside the text.
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("articleId", showMsg.getKeyId());
            attributes.put("profileUrl", showMsg.getPicUrl());
            avimMsgMessage.setAttrs(attributes);
            //发送信息
            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
            // parseFromJson may give null for a record it cannot read; this kind closes the screen
            // in that case instead of sending.
            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            if (avimConversation == null) {
                finish();
            } else {
                showLoadingDialog();
                avimConversation.sendMessage(avimMsgMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        cancleLoading();
                        // On success the message is saved locally and the conversation row gets a
                        // fixed preview text plus the current time in milliseconds as a string.
                        if (e == null) {
                            //保存信息
                            dbServer.save(showMsg);
                            //更新对话列表
                            conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[动态]", System.currentTimeMillis() + "");
                            showToastText("转发成功");
                            setResult(Values.RESULT_OK);
                            // GalmeTo.dsv is a static reference that may be null; setShare(4) runs
                            // only when it is set.
                            if (GalmeTo.dsv != null) {
                                GalmeTo.dsv.setShare(4);
                            }
                            finish();
                        } else {
                            showToastText("转发失败");
                            setResult(Values.RESULT_FAIL);
                            finish();
                        }
                    }
                });
            }
        } else if (type == 2) {
            // Kind 2, card: sends an AVIMMingPianMessage built from the shared user object, and
            // the ShowMsg of type 5 keeps that object's full string form as its text.
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId("");
            showMsg.setType(5);
            showMsg.setState(0);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());

            //图片
            AVFile ap = avObject.getAVFile("profile");
            if (ap == null) {
                showMsg.setPicUrl("");
            } else {
                showMsg.setPicUrl(ap.getThumbnailUrl(false, 150, 150));
            }
            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);

            showMsg.setMsg(avObject.toString());

            //获取对话后发送信息
            boolean isVip = false;
            try {
                // Each field of the shared user is read in its own try block, so one missing field
                // leaves only that value at its default of false or empty.
                isVip = avObject.getBoolean("vip");
            } catch (Exception e) {

            }
            String name = "";
            try {
                name = avObject.getString("name");
            } catch (Exception e) {

            }
            String sn = "";
            try {
                // The company field is turned into a string and parsed again before reading sn;
                // any failure on the way leaves sn empty.
                AVObject company = AVObject.parseAVObject(avObject.get("company").toString());
                sn = company.get("sn").toString();
            } catch (Exception e) {

            }
            String province = "";
            try {
                province = avObject.get("province").toString();
            } catch (Exception e) {

            }
            String city = "";
            try {
                city = avObject.get("city").toString();
            } catch (Exception e) {

            }

            AVIMMingPianMessage mingPianMessage = new AVIMMingPianMessage();
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("userId", avObject.getObjectId());
            attributes.put("name", name);
            // cl joins department and location: sn "Sales", province "Guangdong" and city
            // "Shenzhen" give "Sales  GuangdongShenzhen" with two spaces, and an empty sn gives
            // "GuangdongShenzhen".
            if (sn.equals("")) {
                attributes.put("cl", province + city);
            } else {
                attributes.put("cl", sn + "  " + province + city);
            }
            attributes.put("vip", isVip);
            attributes.put("profileUrl", showMsg.getPicUrl());
            mingPianMessage.setAttrs(attributes);
            //发送信息
            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            //发消息
            showLoadingDialog();
            avimConversation.sendMessage(mingPianMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if (e == null) {
                        //保存并关闭聊天
                        dbServer.save(showMsg);
                        //更新对话列表
                        conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[名片]", System.currentTimeMillis() + "");
                        showToastText("转发成功");
                        setResult(Values.RESULT_OK);
                        if (GalmeTo.dsv != null) {
                            GalmeTo.dsv.setShare(4);
                        }
                        finish();
                    } else {
                        showToastText("转发失败");
                        setResult(Values.RESULT_FAIL);
                        finish();
                    }
                }
            });
        } else if (type == 3) {
            // Kind 3, text: ShowMsg type 1; the text is sent as-is and also becomes the
            // conversation preview instead of a fixed label.
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId("");
            showMsg.setType(1);
            showMsg.setState(0);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());
            //取得内容
            showMsg.setMsg(msg);
            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);

            //获取对话后发送信息
            final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
            avimTextMessage.setText(msg);
            //发送信息
            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            showLoadingDialog();
            avimConversation.sendMessage(avimTextMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if (e == null) {
                        //保存信息
                        dbServer.save(showMsg);
                        //更新对话列表
                        conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), msg, System.currentTimeMillis() + "");
                        showToastText("转发成功");
                        setResult(Values.RESULT_OK);
                        if (GalmeTo.dsv != null) {
                            GalmeTo.dsv.setShare(4);
                        }
                        finish();
                    } else {
                        showToastText("转发失败");
                        setResult(Values.RESULT_FAIL);
                        finish();
                    }
                }
            });
        } else if (type == 4) {
            // Kind 4, voice: ShowMsg type 3 keeps the audio path in its picture slot and the
            // duration as text; the preview becomes the voice label.
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId("");
            showMsg.setType(3);
            showMsg.setState(0);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());
            //语音地址
            showMsg.setPicUrl(audioPath);

            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);
            //取得内容
            showMsg.setMsg("" + duration);

            //获取对话后发送信息
            AVIMAudioMessage audio;
            // If the audio file cannot be read, the method returns without sending, saving or
            // showing anything.
            try {
                audio = new AVIMAudioMessage(audioPath);
                Map<String, Object> map = new HashMap<>();
                map.put("duration", duration);
                audio.setAttrs(map);
            } catch (IOException e) {
                return;
            }
            //发送信息
            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            showLoadingDialog();
            avimConversation.sendMessage(audio, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if (e == null) {
                        dbServer.save(showMsg);
                        //更新对话列表
                        conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[语音]", System.currentTimeMillis() + "");
                        showToastText("转发成功");
                        setResult(Values.RESULT_OK);
                        if (GalmeTo.dsv != null) {
                            GalmeTo.dsv.setShare(4);
                        }
                        finish();
                    } else {
                        showToastText("转发失败");
                        setResult(Values.RESULT_FAIL);
                        finish();
                    }
                }
            });
        } else if (type == 5) {
            // Kind 5, image: ShowMsg type 2 keeps the local path and both dimensions; the IM
            // message carries width and height attributes and the preview becomes the picture
            // label.
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId("");
            showMsg.setType(2);
            showMsg.setState(0);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());
            //图片地址
            showMsg.setPicUrl(picPath);
            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);

            showMsg.setPicH(picH);
            showMsg.setPicW(picW);

            //获取对话后发送信息
            AVIMImageMessage picture;
            // An unreadable image returns without sending, saving or showing anything.
            try {
                picture = new AVIMImageMessage(picPath);
            } catch (IOException e) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("width", picW);
            map.put("height", picH);
            picture.setAttrs(map);
            //发送信息
            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
            showLoadingDialog();
            avimConversation.sendMessage(picture, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    cancleLoading();
                    if (e == null) {
                        //保存并关闭聊天
                        dbServer.save(showMsg);
                        //更新对话列表
                        conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[图片]", System.currentTimeMillis() + "");
                        showToastText("转发成功");
                        setResult(Values.RESULT_OK);
                        if (GalmeTo.dsv != null) {
                            GalmeTo.dsv.setShare(4);
                        }
                        finish();
                    } else {
                        showToastText("转发失败");
                        setResult(Values.RESULT_FAIL);
                        finish();
                    }
                }
            });
        } else if (type == 6) {
            // Kind 6, video: ShowMsg type 4 keeps the cover in its picture slot and the video
            // location as text. The path depends on "http" in both locations; when only one of
            // them contains it, neither branch below runs and nothing is sent.
            final ShowMsg showMsg = new ShowMsg();
            //找到会话
            showMsg.setConverSationId(conversation.getConversationid());
            //免谈的正文id
            showMsg.setKeyId("");
            showMsg.setType(4);
            showMsg.setState(0);
            //毫秒时间戳
            showMsg.setData(System.currentTimeMillis());
            //封面地址和视频地址，网络或本地
            showMsg.setPicUrl(picUrl);
            showMsg.setMsg(videoUrl);

            //发送者的 用户对象objectid
            showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            //取得我的 用户对象objectid
            showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());
            //取得我的头像
            showMsg.setIconUrl(mySelfIcon);
            //我的是否为VIP
            showMsg.setIsVip(isMyselfVip);
            //是否已经读取
            showMsg.setIsRead(true);
            //来自相机的
            if (!picUrl.contains("http") && !videoUrl.contains("http")) {
                // Device path: decodes the cover, recompresses it as JPEG at quality 70 and wraps
                // the bytes in an AVFile named with the current milliseconds and a .png suffix; a
                // missing or undecodable file makes the decode give null, the compress call
                // throws, and the method returns without sending.
                final AVFile avFile;
                try {
                    Bitmap bm = BitmapFactory.decodeFile(showMsg.getPicUrl());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byte[] byteArray = stream.toByteArray();
                    avFile = new AVFile(System.currentTimeMillis() + ".png", byteArray);
                } catch (Exception e1) {
                    return;
                }
                showLoadingDialog();
                //保存封面图片
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        cancleLoading();
                        if (e != null) {
                            finish();
                        } else {
                            showMsg.getMsg().substring(0, showMsg.getMsg().lastIndexOf("/"));
                            // Takes the part from the last slash as the file name:
                            // "/sdcard/v/abc.mp4" gives "/abc.mp4", and the next line drops the
                            // leading slash to leave "abc.mp4".
                            String name = showMsg.getMsg().substring(showMsg.getMsg().lastIndexOf("/"), showMsg.getMsg().length());
                            name = name.substring(1, name.length());
                            try {
                                // Builds the video from the local file under that name; any
                                // exception here or while building the message closes the screen
                                // without a toast.
                                final AVFile file = AVFile.withAbsoluteLocalPath(name, showMsg.getMsg());
                                AVIMVideoMessage m = new AVIMVideoMessage(file);
                                Map<String, Object> map = new HashMap<>();
                                map.put("previewUrl", avFile.getUrl());
                                m.setAttrs(map);
                                //发送信息
                                JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
                                final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
                                showLoadingDialog();
                                avimConversation.sendMessage(m, new AVIMConversationCallback() {
                                    @Override
                                    public void done(AVIMException e) {
                                        cancleLoading();
                                        if (e == null) {
                                            dbServer.save(showMsg);
                                            //更新对话列表
                                            conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[视频]", System.currentTimeMillis() + "");
                                            showToastText("转发成功");
                                            setResult(Values.RESULT_OK);
                                            if (GalmeTo.dsv != null) {
                                                GalmeTo.dsv.setShare(4);
                                            }
                                            finish();
                                        } else {
                                            showToastText("转发失败");
                                            setResult(Values.RESULT_FAIL);
                                            finish();
                                        }
                                    }
                                });
                            } catch (Exception e2) {
                                finish();
                            }
                        }
                    }
                });
                //来自网络的
            } else if (picUrl.contains("http") && videoUrl.contains("http")) {
                showMsg.getMsg().substring(0, showMsg.getMsg().lastIndexOf("/"));
                String name = showMsg.getMsg().substring(showMsg.getMsg().lastIndexOf("/"), showMsg.getMsg().length());
                name = name.substring(1, name.length());
                // Network path: wraps the existing video URL in an AVFile named with the current
                // milliseconds and an .mp4 suffix and saves that reference before building the
                // message from it; the cover URL is passed through unchanged as previewUrl.
                final AVFile avFile = new AVFile(System.currentTimeMillis() + ".mp4", videoUrl, null);
                // No loading dialog covers this save, and a save error only closes the screen.
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            AVIMVideoMessage m = new AVIMVideoMessage(avFile);
                            Map<String, Object> map = new HashMap<>();
                            map.put("previewUrl", picUrl);
                            m.setAttrs(map);
                            //发送信息
                            JSONObject jsonObject = JSONObject.parseObject(conversation.getConversation());
                            final AVIMConversation avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
                            showLoadingDialog();
                            avimConversation.sendMessage(m, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    cancleLoading();
                                    if (e == null) {
                                        dbServer.save(showMsg);
                                        //更新对话列表
                                        conversationDbServer.updateMsgAndTime(avimConversation.getConversationId(), "[视频]", System.currentTimeMillis() + "");
                                        showToastText("转发成功");
                                        setResult(Values.RESULT_OK);
                                        if (GalmeTo.dsv != null) {
                                            GalmeTo.dsv.setShare(4);
                                        }
                                        finish();
                                    } else {
                                        showToastText("转发失败");
                                        setResult(Values.RESULT_FAIL);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the loader thread's LOADSUCESS signal: closes the dialog, shows the alphabet bar
     * only when there are friends, and builds a new adapter around the list the thread produced,
     * since the adapter from findViews still holds the earlier empty list.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == LOADSUCESS) {
            cancleLoading();
            m_asb.setVisibility(friends != null && friends.size() > 0 ? View.VISIBLE : View.GONE);
            m_listadapter = new ListAdapter(CheckPeopleShareMsgActivity.this, friends);
            //使用Friends 字符串列表来得到需要在listView中展示的数据
            m_contactslist.setAdapter(m_listadapter);
            m_listadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addAction() {
        // Registers the back action, a link that opens ShowMyAllMsgListActivity, and the self-row
        // click handled in onClick.
        addBackAction();
        //查看分组
        findViewById(R.id.share_checkgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckPeopleShareMsgActivity.this, ShowMyAllMsgListActivity.class);
                startActivity(intent);
            }
        });
        // Needs layoutSelf to be found already, which is why onCreate calls findViews before
        // addAction.
        layoutSelf.setOnClickListener(this);
    }

    /**
     * Puts the current user's string form into the launching Intent as the "user" extra, returns
     * it with RESULT_OK and closes.
     */
    @Override
    public void onClick(View v) {
        if (layoutSelf == v) {
            Intent intent = getIntent();
            intent.putExtra("user", AVUser.getCurrentUser().toString());
            setResult(Values.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs on the loader thread before sorting. Each friend is checked against each stored note
     * entry by current user id and friend id; with no friends or no note entries it returns
     * without touching the list.
     */
    public void chengeNoteName() {
        ArrayList<NoteName> noteNames = NoteNameDataKeeper.getNoteNameList(CheckPeopleShareMsgActivity.this);
        //如果好友列表不为空
        if (friends != null && friends.size() > 0) {
            //如果备注列表不为空
            if (noteNames != null && noteNames.size() > 0) {
                //得到当前用户
                String myObjectId = AVUser.getCurrentUser().getObjectId();
                // Nested loops make friends times note entries comparisons, so 200 friends and 50
                // note entries give 10,000 checks.
                for (int i = 0; i < friends.size(); i++) {
                    Friend listedFriend = friends.get(i);
                    String userObjectId = listedFriend.getFriendObjId();
                    for (int j = 0; j < noteNames.size(); j++) {
                        //备注表里有该好友时
                        if (myObjectId.equals(noteNames.get(j).getMyObjectId()) && userObjectId.equals(noteNames.get(j).getUserObjectId())) {
                            noteNames.get(j).getNoteName();
                            Friend friend = friends.get(i);
                            friends.set(i, friend);
                        }
                    }
                }
            }
        }
    }

    /**
     * 定义字检栏(字母列表)滑动时的监听器
     */
    private class ScrollBarListener implements AlphabetScrollBar2.OnTouchBarListener {

        /**
         * Scrolls to the first friend whose first pinyin letter matches the touched letter,
         * ignoring case, or to the first name rejected by the pinyin-and-letter check when "#" is
         * touched. It depends on the list order ComparatorPY gives: for "Li", "Liu", "Wang"
         * touching W selects index 2. With no match the list stays where it is.
         */
        @Override
        public void onTouch(String letter) {
            for (int i = 0; i < friends.size(); i++) {
                Friend friend = null;
                // A failed read leaves friend null and its name empty, and the scan moves on to
                // the next index.
                try {
                    friend = friends.get(i);
                } catch (Exception e) {

                }
                String fname = "";
                if (friend != null) {
                    fname = friend.getName();
                }
                if (Utils.isPinYinAndZiMu(fname)) {
                    if (PinyinUtils.getFirstSpell(fname).substring(0, 1).compareToIgnoreCase(letter) == 0) {
                        //将列表滑动到该字母对应的位置
                        m_contactslist.setSelection(i);
                        return;
                    }
                } else {
                    if ("#".compareToIgnoreCase(letter) == 0) {
                        //将列表滑动到该字母对应的位置
                        m_contactslist.setSelection(i);
                        return;
                    }
                }
            }
        }
    }

    /*
	 * 自定义一个BaseAdapter
	 */
    public class ListAdapter extends BaseAdapter {
        // LayoutInflater这个类让我们可以从一个Xml里面创建一个View
        private LayoutInflater m_inflater;
        // 需要在ListView中显示的好友列表
        private ArrayList<Friend> friends;
        /**
         * Used in getView to look up the VIP and normal name colours.
         */
        private Context context;

        /**
         * Keeps the passed list by reference, so changes made inside that same list object show
         * after notifyDataSetChanged, while assigning a new list to the activity's friends field
         * does not reach this adapter.
         */
        public ListAdapter(Context context, ArrayList<Friend> friends) {
            m_inflater = LayoutInflater.from(context);
            this.friends = friends;
            this.context = context;
        }

        /**
         * 更新ListView的内容，（重新绘制该activity）
         *
         * @param friends
         */
        public void updateListView(ArrayList<Friend> friends) {
            this.friends = friends;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return friends == null ? 0 : friends.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and id 0 for every row; the click handler reads the activity's friends
            // field by position rather than asking the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * 绘制Item的布局（Item 的值为List中对应的值）
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 将Layout转换为View

            final View view = m_inflater.inflate(R.layout.item_friend_list, null);
            // A failed read leaves friend null; the row is then drawn with a blank name and
            // address, a hidden department line and the default icon.
            Friend friend = null;
            try {
                friend = friends.get(position);
            } catch (Exception e) {

            }

            String fname = "";
            String fAddress = "";
            String sn = "";
            String city = "";
            boolean isVip = false;
            String iconUrl = null;
            if (friend != null) {
                try {
                    fname = friend.getName();
                } catch (Exception e) {
                    return null;
                }
                try {
                    // Province falls back to empty only when null, while city also drops the
                    // literal text "null"; the address line is province followed directly by city
                    // with no separator.
                    if (friend.getProvince() != null) {
                        fAddress = friend.getProvince();
                    } else {
                        fAddress = "";
                    }
                } catch (Exception e) {

                }
                try {
                    if (friend.getCity() != null && !friend.getCity().equals("null")) {
                        city = friend.getCity();
                    } else {
                        city = "";
                    }
                } catch (Exception e) {

                }
                try {
                    if (friend.getSn() != null) {
                        sn = friend.getSn();
                    } else {
                        sn = "";
                    }
                } catch (Exception e) {

                }
                try {
                    isVip = friend.getVip();
                } catch (Exception e) {

                }
                try {
                    iconUrl = friend.getUrl();
                } catch (Exception e) {

                }
            }

            // 获取真实的记录
            TextView name = (TextView) view.findViewById(R.id.contacts_name);
            // 设置姓名
            name.setText(fname);

            TextView number = (TextView) view.findViewById(R.id.contacts_number);
            number.setText(fAddress + city);

            ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
            // Same rule as the self row: a null or empty URL shows the default icon, and a failed
            // load falls back to it too.
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(CheckPeopleShareMsgActivity.this)
                        .load(iconUrl)
                        .error(R.drawable.fragment_people_back_list_icon)
                        .crossFade()
                        .into(imageViewFriendIcon);
            } else {
                imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
            }


            ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
            // VIP friends get the VIP name colour and badge; everyone else gets the normal colour
            // and no badge.
            if (isVip) {
                name.setTextColor(context.getResources().getColor(R.color.vip_name_color));
                imageViewFriendVip.setVisibility(View.VISIBLE);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.list_first_color));
                imageViewFriendVip.setVisibility(View.GONE);
            }

            TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);
            if (sn == null || sn.equals("")) {
                contacts_sn.setVisibility(View.GONE);
            } else {
                contacts_sn.setVisibility(View.VISIBLE);
                contacts_sn.setText(sn);
            }

            TextView letterTag = (TextView) view.findViewById(R.id.pb_item_LetterTag);
            // 获取当前应该显示的这个人的所在Char
            String firstLetter;
            // Rows are grouped by first letter: names that pass the pinyin-and-letter check use
            // the uppercase first letter of their spelling, anything else uses "#".
            if (Utils.isPinYinAndZiMu(fname)) {
                firstLetter = PinyinUtils.getFirstSpell(fname).substring(0, 1).toUpperCase();
            } else {
                firstLetter = "#";
            }

            // 如果这是第一个人，那么直接显示这个Char
            if (position == 0) {
                // Position 0 has no row above it, so its letter header is shown unconditionally.
                letterTag.setVisibility(View.VISIBLE);
                letterTag.setText(firstLetter);
                // 如果是大于0，那么取得上一个人的Char
            } else {
                // Reads the previous friend straight from the list; the null check just below
                // tests the current friend, so a null current friend leaves the previous name
                // empty.
                Friend aup = friends.get(position - 1);
                String fupname = "";
                if (friend != null) {
                    try {
                        fupname = aup.getName();
                    } catch (Exception e) {

                    }
                }

                // 获取上一个Char
                String firstLetterPre;
                // The previous name's letter is worked out exactly like the current one, so a
                // header is drawn only where the letter changes: for "Li", "Liu", "Wang", row 0
                // shows L, row 1 hides its header and row 2 shows W.
                if (Utils.isPinYinAndZiMu(fupname)) {
                    firstLetterPre = PinyinUtils.getFirstSpell(fupname).substring(0, 1).toUpperCase();
                } else {
                    firstLetterPre = "#";
                }

                // 比较当前所在的首字母是否等于上一个，若不是就是不同Item，将其显示，若是则几种这个Item
                if (firstLetter.equals(firstLetterPre)) {
                    letterTag.setVisibility(View.GONE);
                } else {
                    letterTag.setVisibility(View.VISIBLE);
                    letterTag.setText(firstLetter);
                }
            }

            return view;
        }
    }

    /**
     * Orders friends by only the first letter of their pinyin spelling, compared ignoring case;
     * names rejected by the pinyin-and-letter check get "~", whose code is above both upper and
     * lower case letters, so they sort after all lettered names and line up with the "#" group
     * drawn last. Names sharing a first letter compare equal, and Collections.sort is stable, so
     * they keep their loaded order.
     */
    public class ComparatorPY implements Comparator<Friend> {
        @Override
        public int compare(Friend lhs, Friend rhs) {
            String str1 = "";
            String str2 = "";
            // The "~" defaults only matter if reading a name throws; a successful read replaces
            // them, even with null.
            String namelhs = "~";
            try {
                namelhs = lhs.getName();
            } catch (Exception e) {

            }
            String namerhs = "~";
            try {
                namerhs = rhs.getName();
            } catch (Exception e) {

            }
            // If computing a letter throws, whatever was set before the exception is kept and the
            // rest stay empty, and an empty string sorts before every letter.
            try {
                if (Utils.isPinYinAndZiMu(namelhs)) {
                    str1 = PinyinUtils.getFirstSpell(namelhs).substring(0, 1).toUpperCase();
                } else {
                    str1 = "~";
                }

                if (Utils.isPinYinAndZiMu(namerhs)) {
                    str2 = PinyinUtils.getFirstSpell(namerhs).substring(0, 1).toUpperCase();
                } else {
                    str2 = "~";
                }
            } catch (Exception e) {

            }
            // Example: "Li" gives L and "Wang" gives W, so the result is negative and "Li" comes
            // first; two names starting with L return 0.
            return str1.compareToIgnoreCase(str2);
        }
    }

    /**
     * Paired with the AVAnalytics call in onPause so the analytics service can measure time spent
     * on this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        //统计页面时长
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计页面时长
        AVAnalytics.onPause(this);
    }

}
