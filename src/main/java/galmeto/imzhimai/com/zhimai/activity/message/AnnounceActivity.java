/*
 * Views or edits a group chat's announcement. The intent supplies the current text, a manager flag
 * and the serialized Conversation. Managers get an editable field and a confirm button, and other
 * users get read-only text that scrolls. Confirming runs two asynchronous steps in order. First
 * the announce attribute is written with updateInfoInBackground. Only if that succeeds is a text
 * message with the new announcement sent and saved locally. The loading dialog opened before the
 * first step is closed by whichever step ends the chain.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.db.DbServer;

public class AnnounceActivity extends BaseActivity {
    private AVIMConversation avimConversation;
    /**
     * Text supplied by the caller, which initData shows or prefills. getStringExtra returns null
     * when the extra is absent, and that null replaces this empty default.
     */
    private String announce = "";
    /**
     * Chooses between the edit layout and the read-only layout. It is false when the caller sets
     * no flag.
     */
    private boolean isManager = false;
    private EditText edittextAnnounce;
    private View layoutOK;
    private TextView textViewAnnounce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce);
        announce = getIntent().getStringExtra("announce");
        isManager = getIntent().getBooleanExtra("isManager", false);
        Conversation conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // If the conversation, its JSON or its id is missing, the screen closes without setting up
        // any views.
        if (conversation == null || conversation.getConversation() == null || conversation.getConversationid() == null) {
            finish();
        } else {
            String str = conversation.getConversation();
            //将JSON的String 转成一个JsonObject对象
            JSONObject jsonObject = JSONObject.parseObject(str);
            avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);

            findViews();
            addAction();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.main_color);
            initData();
        }
    }

    @Override
    public void call(int callID, Object... paras) {

    }

    @Override
    public void findViews() {
        initHead();
        setTitle("群公告");
        layoutOK = findViewById(R.id.layoutOK);
        edittextAnnounce = (EditText) findViewById(R.id.edittextAnnounce);
        textViewAnnounce = (TextView) findViewById(R.id.textViewAnnounce);
    }

    @Override
    public void addAction() {
        addBackAction();
        layoutOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == layoutOK) {
            // Input that is only whitespace counts as empty, matching the trimmed text that is
            // later saved and sent.
            if (edittextAnnounce.getText() == null || "".equals(edittextAnnounce.getText().toString().trim())) {
                showToastText("请填写群公告。");
            } else {
                updataAnnounce();
            }
        }
    }

    private void initData() {
        // Managers edit the text and see the confirm button. Other users get a read-only view that
        // scrolls when the text is long.
        if (isManager) {
            edittextAnnounce.setVisibility(View.VISIBLE);
            textViewAnnounce.setVisibility(View.GONE);
            edittextAnnounce.setText(announce);
            layoutOK.setVisibility(View.VISIBLE);
        } else {
            edittextAnnounce.setVisibility(View.GONE);
            textViewAnnounce.setVisibility(View.VISIBLE);
            textViewAnnounce.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewAnnounce.setText(announce);
            layoutOK.setVisibility(View.GONE);
        }
    }

    private void updataAnnounce() {

        // The attribute is set on the local object first, and updateInfoInBackground then pushes
        // it to the server.
        avimConversation.setAttribute("announce", edittextAnnounce.getText().toString().trim());
        showLoadingDialog();
        avimConversation.updateInfoInBackground(new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // The dialog stays open on success because sendMsg continues the chain and closes
                // it when the send finishes.
                if (e == null) {
                    sendMsg();
                } else {
                    cancleLoading();
                    showToastText("修改群公告失败。");
                }
            }
        });
    }

    private void sendMsg() {
        String mySelfIcon = null;
        // A missing profile or user field is caught, leaving the icon null and VIP false, so the
        // message is still built and sent.
        try {
            mySelfIcon = AVUser.getCurrentUser().getAVFile("profile").getThumbnailUrl(false, 150, 150);
        } catch (Exception e) {
        }
        boolean isMyselfVip = false;
        try {
            isMyselfVip = AVUser.getCurrentUser().getBoolean("vip");
        } catch (Exception e) {
        }

        // ShowMsg is the local record of the outgoing message. It is written to the database only
        // after the send succeeds.
        final ShowMsg showMsg = new ShowMsg();
        showMsg.setConverSationId(avimConversation.getConversationId());
        showMsg.setKeyId("");
        showMsg.setType(1);
        showMsg.setState(0);
        showMsg.setData(System.currentTimeMillis());
        // The same prefixed text goes into the stored record and into the AVIMTextMessage that is
        // sent.
        showMsg.setMsg("@所有人 " + edittextAnnounce.getText().toString().trim());
        // Both ids are the sender's own object id.
        showMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
        showMsg.setMyKeyId(AVUser.getCurrentUser().getObjectId());

        showMsg.setIconUrl(mySelfIcon);
        showMsg.setIsVip(isMyselfVip);
        // Marked as already read, since the sender wrote it.
        showMsg.setIsRead(true);
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(showMsg.getMsg());

        avimConversation.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                cancleLoading();
                if (e == null) {
                    // 发送成功后将消息保存到本地数据库
                    DbServer dbService = new DbServer(AnnounceActivity.this);
                    dbService.save(showMsg);

                    // RESULT_OK is set only after both the attribute update and the message send
                    // succeed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // At this point the attribute update has already gone through, and only the
                    // message send failed. The screen stays open.
                    showToastText("修改群公告失败。");
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with AVAnalytics.onPause below to mark the span in which this screen is in the
        // foreground.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
