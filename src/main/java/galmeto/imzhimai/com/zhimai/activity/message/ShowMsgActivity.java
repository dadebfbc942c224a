/*
 * Runs a one-to-one chat screen: it resolves the partner and the conversation, lists stored and
 * in-flight messages, and sends text, pictures, voice, video and business cards. Control goes from
 * initConversation, or from createConversation's callback, into setConversation, which reloads the
 * list through call(). Each outgoing message is built by newOwnMsg, parked in pendingMsgs by
 * sendNew and pushed out by send; its callback either stores it or hands it to sendFailed.
 * loadMsgs merges table rows with pendingMsgs on each reload. Voice recording and playback each
 * hold one native object, released on stop and in onDestroy.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CheckPeopleActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.ShowMsgAdapter;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.events.GroupChatDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;

/**
 * One-to-one chat. The other person comes as the "friend" extra (a user's JSON), or is the app's
 * secretary (id "001") with "isAppUser". The conversation is the locally stored one for the pair
 * [me, friend], or is created (attribute type 0, unique) and stored. Messages are the local
 * "person" rows of the conversation, reloaded on resume and, while the screen is in front,
 * whenever a row is stored (GroupChatDBUpdateEvent); shown rows are marked read. An own message shows at once as sending; once the server takes it,
 * the conversation's last message is updated and the row is stored, and a failed one shows the
 * resend icon. ShowMsgAllActivity is the same screen for a group.
 */
public class ShowMsgActivity extends BaseActivity {

    /** The other person's name; group-invite rows of ShowMsgAdapter name the inviter with it. */
    public static String msgName = "";

    /** call() id: reload the messages. */
    private final int CALL_LOAD = 100;

    /**
     * Holds the list last passed in loadMsgs. send only calls notifyDataSetChanged on it, which is
     * enough because the list holds the same ShowMsg objects whose state send changes.
     */
    protected ShowMsgAdapter showMsgAdapter;
    protected ConversationDbServer conversationDbServer;
    protected DbServer dbServer;
    /**
     * Null until a stored conversation is parsed or a new one is created; sendNew refuses to send
     * while it is null.
     */
    protected AVIMConversation avimConversation;
    /**
     * Null until setConversation runs. Until then loadMsgs does nothing and the settings button is
     * ignored.
     */
    protected String conversationId;
    private AVObject friend;

    private ListView listView;
    private EditText editText;
    private View faceView;
    private ImageView faceBtn;
    private View textViewSet, buttonSend, buttonPic, buttonVideo, buttonCard;
    private Button buttonVoice;

    /** Own messages being sent or failed; they are stored once the server takes them. */
    private final ArrayList<ShowMsg> pendingMsgs = new ArrayList<ShowMsg>();
    /**
     * Rebuilt by each loadMsgs; the @-name lookup in call() searches it.
     */
    private ArrayList<ShowMsg> showMsgs = new ArrayList<ShowMsg>();

    /**
     * Non-null only between a successful startRecord and the matching stop; releaseRecorder sets
     * it back to null.
     */
    private MediaRecorder mediaRecorder;
    private String recordPath;
    /**
     * Set only after start() succeeds, so stopRecord measures from the moment recording began.
     */
    private long recordStart;
    /**
     * Holds at most one player; playVoice releases the previous one first.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_msg);
        conversationDbServer = new ConversationDbServer(this);
        dbServer = new DbServer(this);
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // initConversation needs the IM client both to parse and to create a conversation, so
        // without a client the screen closes before reaching it.
        if (Global.getCurrentClient() == null) {
            finish();
            return;
        }
        initConversation();
    }

    /**
     * Finds the conversation of the pair [me, friend] in the local table, or creates it.
     */
    protected void initConversation() {
        // The secretary needs no JSON extra: an object with the fixed id and a display name is
        // enough for the pair key and the title.
        if (getIntent().getBooleanExtra("isAppUser", false)) {
            friend = AVObject.createWithoutData("_User", "001");
            friend.put("name", "直脉秘书");
        } else {
            try {
                friend = AVObject.parseAVObject(getIntent().getStringExtra("friend"));
            } catch (Exception e) {
                friend = null;
            }
        }
        // A missing or unparsable extra leaves friend null, and an object without an id cannot
        // form the pair key; in either case the screen closes.
        if (friend == null || friend.getObjectId() == null) {
            showToastText("对话不存在请重新创建");
            finish();
            return;
        }
        // A null name becomes "" for both the static msgName and the title.
        msgName = friend.getString("name") == null ? "" : friend.getString("name");
        setTitle(msgName);
        // The same key the other screens store a single chat under: [my id, friend id].
        String allID = Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getObjectId()).toString();
        ArrayList<Conversation> finds = conversationDbServer.getFindConversation(allID, 0);
        // Only the first match is used. Its stored JSON is parsed back into a conversation bound
        // to the current client.
        if (finds != null && finds.size() > 0) {
            JSONObject jsonObject = JSONObject.parseObject(finds.get(0).getConversation());
            setConversation(finds.get(0).getConversationid(),
                    AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject));
        } else {
            createConversation();
        }
    }

    /** Creates the single chat with the friend and stores it as the share screens do. */
    private void createConversation() {
        // The type attribute is 0, the same value set with setType(0) on the row stored below.
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("type", 0);
        showLoadingDialog();
        // The loading dialog shown here is dismissed at the top of the callback, whatever the
        // outcome.
        Global.getCurrentClient().createConversation(Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getObjectId()), null, attrs, false, true, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation createdConversation, AVIMException e) {
                cancleLoading();
                if (e == null) {
                    // String.replace renames every occurrence of the text conversationId in the
                    // JSON to objectId, so the stored string carries the id under objectId.
                    String conStr = JSONObject.toJSONString(createdConversation).replace("conversationId", "objectId");
                    Conversation conversation = new Conversation();
                    conversation.setConversationid(createdConversation.getConversationId());
                    conversation.setConversation(conStr);
                    conversation.setType(0);
                    conversation.setTop(false);
                    conversation.setCall(true);
                    conversation.setLastmsg("");
                    conversation.setUpdata(System.currentTimeMillis() + "");
                    conversation.setAllobjectid(Arrays.asList(AVUser.getCurrentUser().getObjectId(), friend.getObjectId()).toString());
                    conversation.setName(friend.getString("name"));
                    conversation.setAvObject(friend.toString());
                    conversation.setIsVip(friend.getBoolean("vip"));
                    conversation.setIconurl(thumbnail(friend));
                    // Checked by conversation id so that a conversation already stored is not
                    // added a second time.
                    if (!conversationDbServer.getFindHaveConversationId(conversation.getConversationid())) {
                        conversationDbServer.save(conversation);
                    }
                    setConversation(createdConversation.getConversationId(), createdConversation);
                } else {
                    int code = e.getAppCode();
                    // These two app codes get their own message and every other failure gets the
                    // generic one. Either way the screen stays open without a conversation.
                    if (code == 3323 || code == 3324) {
                        showToastText("会话类型错误");
                    } else {
                        showToastText("创建会话失败");
                    }
                }
            }
        });
    }

    protected void setConversation(String id, AVIMConversation conversation) {
        conversationId = id;
        avimConversation = conversation;
        // Reloads through call() instead of calling loadMsgs directly, since this also runs from
        // the creation callback.
        runCallFunctionInHandler(CALL_LOAD);
    }

    /** Opens the chat settings. */
    protected void openSetting() {
        Intent intent = new Intent(this, TwoMsgSetActivity.class);
        intent.putExtra("friendAVObject", friend.toString());
        intent.putExtra("conversationId", conversationId);
        startActivity(intent);
    }

    /** Called on every resume before the messages reload. */
    protected void onResumeConversation() {
        // Set when the history was cleared in the settings; the reload below shows it.
        Global.isTwoMsgDel = false;
    }

    @Override
    public void findViews() {
        initHead();
        listView = (ListView) findViewById(R.id.listView);
        showMsgAdapter = new ShowMsgAdapter(this);
        listView.setAdapter(showMsgAdapter);
        textViewSet = findViewById(R.id.textViewSet);
        editText = (EditText) findViewById(R.id.sign_et);
        faceView = findViewById(R.id.ll_facechoose);
        faceBtn = (ImageView) findViewById(R.id.iv_biaoqing);
        buttonSend = findViewById(R.id.bt_send);
        buttonVoice = (Button) findViewById(R.id.buttonVoice);
        buttonPic = findViewById(R.id.buttonPic);
        buttonVideo = findViewById(R.id.buttonVideo);
        buttonCard = findViewById(R.id.buttonCard);
        EmojiFaceRelativeLayout emojiLayout = (EmojiFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        emojiLayout.setEditText(editText);
    }

    @Override
    public void addAction() {
        addBackAction();
        textViewSet.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonPic.setOnClickListener(this);
        buttonVideo.setOnClickListener(this);
        buttonCard.setOnClickListener(this);
        buttonVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == textViewSet) {
            // Ignored until a conversation exists, because the settings screen is given its id.
            if (conversationId != null) {
                openSetting();
            }
        } else if (v == faceBtn) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the emoji panel. Opening it hides the soft keyboard first so the two do not
            // overlap.
            if (faceView.getVisibility() == View.VISIBLE) {
                faceView.setVisibility(View.GONE);
                faceBtn.setImageResource(R.drawable.btn_face_selector);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                faceView.setVisibility(View.VISIBLE);
                faceBtn.setImageResource(R.drawable.btn_faceback_selector);
            }
        } else if (v == buttonSend) {
            String text = editText.getText().toString();
            // Whitespace-only input is not sent, and the text stays in the box.
            if (text.trim().equals("")) {
                return;
            }
            ShowMsg showMsg = newOwnMsg(1);
            showMsg.setMsg(text);
            // The box is cleared before sending, but the text lives on in showMsg, so a failed
            // message can still be resent.
            editText.setText("");
            sendNew(showMsg);
        } else if (v == buttonPic) {
            Intent intent = new Intent(this, SelectPicPopupWindowActivity.class);
            startActivityForResult(intent, Values.IMAGE_REQUEST_CODE);
        } else if (v == buttonVideo) {
            Intent intent = new Intent(this, VideoActivity.class);
            startActivityForResult(intent, Values.REQ_FOR_VIDEO);
        } else if (v == buttonCard) {
            Intent intent = new Intent(this, CheckPeopleActivity.class);
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE);
        }
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == CALL_LOAD) {
            loadMsgs();
        } else if (callID == Values.CALL_MSG_RE_SEND) {
            ShowMsg showMsg = (ShowMsg) args[0];
            // Only failed messages (state 2) are resent; a tap on one that is sending or already
            // sent does nothing.
            if (showMsg.getState() == 2) {
                send(showMsg);
            }
        } else if (callID == Values.CALL_MSG_LONG_ONCLICK) {
            showMsgMenu((ShowMsg) args[0]);
        } else if (callID == Values.CALL_MSG_ONCLICK) {
            openMsg((ShowMsg) args[0]);
        } else if (callID == Values.CALL_MSG_CALL_NAME_LONG_ONCLICK) {
            // A long press on a sender's avatar puts "@name " into the input.
            String objectId = (String) args[0];
            // Takes the first message from that sender that has a name. If there is none, the
            // input is left unchanged.
            for (ShowMsg showMsg : showMsgs) {
                if (objectId.equals(showMsg.getObjectId()) && showMsg.getUserName() != null) {
                    editText.append("@" + showMsg.getUserName() + " ");
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChatDBUpdateEvent event) {
        loadMsgs();
    }

    /** Shows the stored rows of the conversation and the pending own ones, and marks them read. */
    protected void loadMsgs() {
        if (conversationId == null) {
            return;
        }
        // A null result is treated as an empty table.
        ArrayList<ShowMsg> list = dbServer.getFindData(conversationId);
        showMsgs = list == null ? new ArrayList<ShowMsg>() : list;
        // Pending own messages are appended after the stored rows, so they stay at the bottom
        // until sentCallback moves them into the table.
        showMsgs.addAll(pendingMsgs);
        showMsgAdapter.setShowMsgs(showMsgs);
        showMsgAdapter.notifyDataSetChanged();
        // Scrolls to the newest entry.
        listView.setSelection(showMsgAdapter.getCount() - 1);
        // Rows are marked read only after they are shown; pending messages are created already
        // read.
        dbServer.updateAllIsRead(conversationId);
    }

    private ShowMsg newOwnMsg(int type) {
        AVUser me = AVUser.getCurrentUser();
        ShowMsg showMsg = new ShowMsg();
        showMsg.setConverSationId(conversationId);
        showMsg.setKeyId("");
        showMsg.setType(type);
        // This class uses three state codes: 1 sending, 0 sent, 2 failed.
        showMsg.setState(1);
        showMsg.setData(System.currentTimeMillis());
        showMsg.setMsg("");
        showMsg.setPicUrl("");
        showMsg.setObjectId(me.getObjectId());
        showMsg.setMyKeyId(me.getObjectId());
        showMsg.setIconUrl(thumbnail(me));
        showMsg.setIsVip(me.getBoolean("vip"));
        // Name, icon and vip come from the current user, so a pending row renders like a stored
        // one.
        showMsg.setIsRead(true);
        showMsg.setUserName(me.getString("name"));
        return showMsg;
    }

    private void sendNew(ShowMsg showMsg) {
        if (avimConversation == null) {
            showToastText("对话不存在请重新创建");
            return;
        }
        // The message is listed before the network call and stays in pendingMsgs while it is out,
        // so reloads keep showing it.
        pendingMsgs.add(showMsg);
        loadMsgs();
        send(showMsg);
    }

    /**
     * Sends an own message: type 1 text, 2 picture, 3 voice, 4 video (the preview picture is
     * uploaded first), 5 business card.
     */
    private void send(final ShowMsg showMsg) {
        // Puts a failed message back to sending so a resend shows the same row as in progress; the
        // adapter redraws it through the shared object.
        showMsg.setState(1);
        showMsgAdapter.notifyDataSetChanged();
        try {
            if (showMsg.getType() == 1) {
                AVIMTextMessage message = new AVIMTextMessage();
                message.setText(showMsg.getMsg());
                // lastMsg is the summary written into the conversation row: the text itself here,
                // and a fixed label for the other kinds.
                avimConversation.sendMessage(message, sentCallback(showMsg, showMsg.getMsg()));
            } else if (showMsg.getType() == 2) {
                AVIMImageMessage message = new AVIMImageMessage(showMsg.getPicUrl());
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Width and height come from the bounds read in onActivityResult.
                map.put("width", showMsg.getPicW());
                map.put("height", showMsg.getPicH());
                message.setAttrs(map);
                avimConversation.sendMessage(message, sentCallback(showMsg, "[图片]"));
            } else if (showMsg.getType() == 3) {
                AVIMAudioMessage message = new AVIMAudioMessage(showMsg.getPicUrl());
                Map<String, Object> map = new HashMap<String, Object>();
                // The duration is the seconds string written by stopRecord, for example "2.5".
                map.put("duration", showMsg.getMsg());
                message.setAttrs(map);
                avimConversation.sendMessage(message, sentCallback(showMsg, "[语音]"));
            } else if (showMsg.getType() == 4) {
                sendVideo(showMsg);
            } else if (showMsg.getType() == 5) {
                avimConversation.sendMessage(cardMessage(showMsg), sentCallback(showMsg, "[名片]"));
            }
        } catch (Exception e) {
            // Any exception while building or sending, including those thrown by sendVideo or
            // cardMessage, marks the message failed instead of leaving it sending.
            sendFailed(showMsg);
        }
    }

    /** As the share list forwards a local video: the preview picture first, then the video. */
    private void sendVideo(final ShowMsg showMsg) throws Exception {
        final String videoPath = showMsg.getMsg();
        final String videoName = new File(videoPath).getName();
        // savePreview returns "" when no frame could be written. In that case the video goes out
        // at once with an empty previewUrl.
        if (showMsg.getPicUrl().equals("")) {
            sendVideo(showMsg, AVFile.withAbsoluteLocalPath(videoName, videoPath), "");
            return;
        }
        Bitmap bm = BitmapFactory.decodeFile(showMsg.getPicUrl());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encodes the preview as JPEG at quality 70 into memory for the upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        final AVFile preview = new AVFile(System.currentTimeMillis() + ".png", stream.toByteArray());
        // The video is sent only after this upload, because its attributes carry the uploaded
        // preview's URL; an upload error marks the message failed.
        preview.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    sendFailed(showMsg);
                    return;
                }
                try {
                    sendVideo(showMsg, AVFile.withAbsoluteLocalPath(videoName, videoPath), preview.getUrl());
                } catch (Exception e1) {
                    sendFailed(showMsg);
                }
            }
        });
    }

    private void sendVideo(ShowMsg showMsg, AVFile video, String previewUrl) {
        // The video AVFile is built from the local path, and previewUrl is either "" or the
        // uploaded preview's URL.
        AVIMVideoMessage message = new AVIMVideoMessage(video);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("previewUrl", previewUrl);
        message.setAttrs(map);
        avimConversation.sendMessage(message, sentCallback(showMsg, "[视频]"));
    }

    /** The card of the user whose JSON is the message text, with the share list's attributes. */
    private AVIMMessage cardMessage(ShowMsg showMsg) throws Exception {
        AVObject user = AVObject.parseAVObject(showMsg.getMsg());
        String sn = "";
        try {
            // A missing or unreadable company leaves sn as "".
            AVObject company = AVObject.parseAVObject(user.get("company").toString());
            sn = company.get("sn").toString();
        } catch (Exception e) {
        }
        String province = user.get("province") == null ? "" : user.get("province").toString();
        String city = user.get("city") == null ? "" : user.get("city").toString();
        AVIMMingPianMessage message = new AVIMMingPianMessage();
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("userId", user.getObjectId());
        attributes.put("name", user.getString("name") == null ? "" : user.getString("name"));
        // With sn "A", province "B" and city "C" this gives "A  BC"; without an sn it is "BC".
        if (sn.equals("")) {
            attributes.put("cl", province + city);
        } else {
            attributes.put("cl", sn + "  " + province + city);
        }
        attributes.put("vip", user.getBoolean("vip"));
        // The card picture is the thumbnail URL set in onActivityResult.
        attributes.put("profileUrl", showMsg.getPicUrl());
        message.setAttrs(attributes);
        return message;
    }

    /**
     * On success the conversation's last message and time are updated first, then the row is
     * stored, so screens reloading on its event see both.
     */
    private AVIMConversationCallback sentCallback(final ShowMsg showMsg, final String lastMsg) {
        return new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    // Removed from pendingMsgs before the row is stored, so a reload that follows
                    // the store lists it once, from the table.
                    pendingMsgs.remove(showMsg);
                    showMsg.setState(0);
                    // Uses the conversation id set on the message when it was built.
                    conversationDbServer.updateMsgAndTime(showMsg.getConverSationId(), lastMsg, "" + System.currentTimeMillis());
                    dbServer.save(showMsg);
                } else {
                    sendFailed(showMsg);
                }
            }
        };
    }

    private void sendFailed(ShowMsg showMsg) {
        // The message stays in pendingMsgs, so it keeps showing across reloads in its failed state
        // until it is resent or deleted.
        showMsg.setState(2);
        showToastText("发送失败");
        // Reloads through call(), as setConversation does, instead of calling loadMsgs directly.
        runCallFunctionInHandler(CALL_LOAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.IMAGE_REQUEST_CODE && resultCode == Values.IMAGE_RESULT_CODE && data != null) {
            String picPath = data.getStringExtra("imageUrl");
            if (picPath == null || picPath.equals("")) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the picture's width and height, without decoding its pixels; the two
            // values travel with the image message.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, options);
            ShowMsg showMsg = newOwnMsg(2);
            showMsg.setPicUrl(picPath);
            showMsg.setPicW(options.outWidth);
            showMsg.setPicH(options.outHeight);
            sendNew(showMsg);
        } else if (requestCode == Values.REQ_FOR_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The returned URI's path is used as a local file path, both for the preview and for
            // the upload.
            String videoPath = data.getData().getPath();
            ShowMsg showMsg = newOwnMsg(4);
            showMsg.setMsg(videoPath);
            showMsg.setPicUrl(savePreview(videoPath));
            sendNew(showMsg);
        } else if (requestCode == Values.REQ_FOR_PEOPLE && resultCode == Values.RESULT_OK && data != null) {
            AVObject user;
            try {
                user = AVObject.parseAVObject(data.getStringExtra("user"));
            } catch (Exception e) {
                // An unreadable user extra sends nothing.
                return;
            }
            ShowMsg showMsg = newOwnMsg(5);
            // The card's text is the user's full JSON, which cardMessage, openMsg and forward each
            // parse again.
            showMsg.setMsg(user.toString());
            showMsg.setPicUrl(thumbnail(user));
            sendNew(showMsg);
        }
    }

    /** Writes the video's first frame as a JPEG beside it; "" when there is no frame. */
    private String savePreview(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The no-argument getFrameAtTime lets the retriever pick the frame; a null frame means
            // there is no preview.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                return "";
            }
            File preview = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(preview);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            return preview.getPath();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                // Runs on every path, including the early returns above.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /** Starts recording a voice message; without a microphone nothing is recorded. */
    private void startRecord() {
        buttonVoice.setText("松开发送");
        // Each recording gets a new timestamped file in app storage.
        recordPath = new File(getFilesDir(), System.currentTimeMillis() + ".amr").getPath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            // On failure the recorder is released and set to null, so the matching stopRecord
            // returns early and nothing is sent.
            releaseRecorder();
        }
    }

    /** Stops recording and sends the voice message when it lasted a second or more. */
    private void stopRecord() {
        buttonVoice.setText("按住说话");
        if (mediaRecorder == null) {
            return;
        }
        try {
            // stop() can throw, for example after a very short recording; the duration and file
            // checks below decide whether anything is sent.
            mediaRecorder.stop();
        } catch (Exception e) {
        }
        releaseRecorder();
        File file = new File(recordPath);
        // Gives seconds as a float. For example, 2500 ms gives 2.5 and the message is sent; 800 ms
        // gives 0.8, so the file is deleted and nothing is sent.
        float duration = (System.currentTimeMillis() - recordStart) / 1000f;
        if (duration < 1) {
            file.delete();
            showToastText("录音时间太短");
            return;
        }
        // A recording that left no file is dropped without a message.
        if (!file.exists()) {
            return;
        }
        ShowMsg showMsg = newOwnMsg(3);
        showMsg.setPicUrl(recordPath);
        showMsg.setMsg("" + duration);
        sendNew(showMsg);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
    }

    /** A tap on a message: view the picture, play the voice or video, open the card, dynamic or group. */
    private void openMsg(ShowMsg showMsg) {
        if (showMsg.getType() == 2) {
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(showMsg.getPicUrl());
            Intent intent = new Intent(this, BigImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("thumbnailUrls", urls);
            intent.putExtra("image_index", 0);
            startActivity(intent);
        } else if (showMsg.getType() == 3) {
            playVoice(showMsg.getPicUrl());
        } else if (showMsg.getType() == 4) {
            String video = showMsg.getMsg();
            // Any text containing "http" is treated as a remote URL; anything else is treated as a
            // local file path.
            Uri uri = video.contains("http") ? Uri.parse(video) : Uri.fromFile(new File(video));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Without an app that can play video, startActivity throws and this toast is shown
                // instead.
                showToastText("无法播放该视频");
            }
        } else if (showMsg.getType() == 5) {
            try {
                AVObject user = AVObject.parseAVObject(showMsg.getMsg());
                Intent intent = new Intent(this, PeopleMsgActivity.class);
                intent.putExtra("userId", user.getObjectId());
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (showMsg.getType() == 6) {
            String msg = showMsg.getMsg();
            Intent intent = new Intent(this, ActivityDynamicMore.class);
            // The article id is whatever follows the last "|": "title|a1" gives "a1", and text
            // with no "|" is used whole.
            intent.putExtra("articleId", msg.substring(msg.lastIndexOf("|") + 1));
            startActivity(intent);
        } else if (showMsg.getType() == 8) {
            Intent intent = new Intent(this, GroupInfoActivity.class);
            intent.putExtra("conversation", showMsg);
            startActivity(intent);
        }
    }

    private void playVoice(String path) {
        // Releases any earlier clip so only one plays at a time.
        stopVoice();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            // Prepared asynchronously and started in onPrepared; on completion the player is
            // released.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stopVoice();
        }
    }

    private void stopVoice() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
    }

    /** A long press on a message: copy (text), forward (a sent message) or delete. */
    private void showMsgMenu(final ShowMsg showMsg) {
        // Rows of type 7 get no menu at all.
        if (showMsg.getType() == 7) {
            return;
        }
        final List<String> items = new ArrayList<String>();
        if (showMsg.getType() == 1) {
            items.add("复制");
        }
        // Forwarding is offered only for sent messages of type 6 or lower.
        if (showMsg.getState() == 0 && showMsg.getType() <= 6) {
            items.add("转发");
        }
        items.add("删除");
        new AlertDialog.Builder(this).setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = items.get(which);
                if (item.equals("复制")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", showMsg.getMsg()));
                    showToastText("已复制");
                } else if (item.equals("转发")) {
                    forward(showMsg);
                } else {
                    // A pending message exists only in memory, so removing it from the list is
                    // enough; any other message is deleted from the table by its system id.
                    if (!pendingMsgs.remove(showMsg)) {
                        dbServer.delMsgItem(showMsg.getSystemId());
                    }
                    loadMsgs();
                }
            }
        }).show();
    }

    /** Forwards the message through the share list, with the extras it reads for each kind. */
    private void forward(ShowMsg showMsg) {
        Intent intent = new Intent(this, ShareMsgListActivity.class);
        intent.putExtra("title", "转发给好友");
        if (showMsg.getType() == 1) {
            // The share list has its own type numbers, so each kind is mapped: text 1 becomes 3
            // here, and a card 5 becomes 2 below.
            intent.putExtra("type", 3);
            intent.putExtra("msg", showMsg.getMsg());
        } else if (showMsg.getType() == 2) {
            intent.putExtra("type", 5);
            intent.putExtra("picPath", showMsg.getPicUrl());
            // The size extras are added only when both values are positive.
            if (showMsg.getPicW() > 0 && showMsg.getPicH() > 0) {
                intent.putExtra("picW", showMsg.getPicW());
                intent.putExtra("picH", showMsg.getPicH());
            }
        } else if (showMsg.getType() == 3) {
            intent.putExtra("type", 4);
            intent.putExtra("duration", showMsg.getPicUrl());
            intent.putExtra("float", showMsg.getMsg());
        } else if (showMsg.getType() == 4) {
            intent.putExtra("type", 6);
            intent.putExtra("picUrl", showMsg.getPicUrl());
            intent.putExtra("videoUrl", showMsg.getMsg());
        } else if (showMsg.getType() == 5) {
            intent.putExtra("type", 2);
            intent.putExtra("user", showMsg.getMsg());
        } else if (showMsg.getType() == 6) {
            String msg = showMsg.getMsg();
            intent.putExtra("type", 1);
            intent.putExtra("articleId", msg.substring(msg.lastIndexOf("|") + 1));
            intent.putExtra("msg", msg.substring(0, msg.lastIndexOf("|")));
            intent.putExtra("iconUrl", showMsg.getPicUrl());
        }
        startActivity(intent);
    }

    private static String thumbnail(AVObject user) {
        try {
            // Returns the profile's 150x150 thumbnail URL, or "" when the user has no profile file
            // or the lookup throws.
            return user.getAVFile("profile").getThumbnailUrl(false, 150, 150);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        // Registered only while in front, so rows are marked read only when they are seen; the
        // reload below shows what was stored meanwhile.
        EventBus.getDefault().register(this);
        // Runs before loadMsgs, so whatever it resets applies to this reload.
        onResumeConversation();
        loadMsgs();
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        // Unregistered on every pause, matching the register in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees a recorder or player that is still held if the screen closes during recording or
        // playback.
        releaseRecorder();
        stopVoice();
    }
}
