/*
 * Lets the user rename a group conversation: the activity receives a serialized Conversation,
 * rebuilds the live AVIMConversation from its stored JSON, and pre-fills an edit box with the
 * current name. A text watcher caps the name at a weighted length of 32 and toggles the clear
 * icon. On confirm, setNewName first pushes the new name to the server, then sends an
 * AVIMChangeNameMessage to the group. Only when both steps succeed does it return RESULT_OK with
 * the new name to the caller.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;

public class ChangeAllNameActivity extends BaseActivity{

    private ImageView imageViewDel;
    private EditText edittextAllName;
    private View layoutOK;

    /**
     * Rebuilt in onCreate from the JSON held by conversation; setNewName renames through this
     * object.
     */
    private AVIMConversation avimConversation = null;
    /**
     * Serialized conversation passed in the launching intent; its name seeds the edit box and is
     * compared on confirm.
     */
    private Conversation conversation = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_all_name);

        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // Without the extra there is nothing to rename, and returning stops the code below from
        // dereferencing null.
        if (conversation == null) {
            finish();
            return;
        }
        String conversationJson = conversation.getConversation();
        JSONObject jsonObject = JSONObject.parseObject(conversationJson);
        // Bound to the current IM client so that updateInfoInBackground and sendMessage later run
        // through that client's session.
        avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        edittextAllName.setText(conversation.getName());
        // Puts the cursor after the pre-filled name so typing appends to it.
        edittextAllName.setSelection(edittextAllName.getText().length());

    }

    @Override
    public void call(int callID, Object... params) {

    }

    @Override
    public void findViews () {
        initHead();
        setTitle("群名称");

        imageViewDel = (ImageView) findViewById(R.id.imageViewDel);
        edittextAllName = (EditText) findViewById(R.id.edittextAllName);
        layoutOK = findViewById(R.id.layoutOK);
    }

    @Override
    public void addAction () {
        addBackAction();
        imageViewDel.setOnClickListener(this);
        layoutOK.setOnClickListener(this);
        edittextAllName.addTextChangedListener(new TextWatcher() {

            // Text from just before each edit, kept so onTextChanged can detect deletions and roll
            // back an edit that goes over the limit.
            String previousText = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入的内容
                if (previousText.length() > s.length()) {
                    // Deletions are never checked, so the user can always shorten a name that is
                    // over the limit.
                    return;
                }

                //长度计算 ==> 一个汉字、日韩文 长度为2，英文字符长度为1
                char[] text = s.toString().toCharArray();
                // Any char at or above 0x0080 counts 2 and any ASCII char counts 1, because the
                // last test in the condition covers the other ranges. So "abc" weighs 3 and four
                // Chinese characters weigh 8.
                int len = 0;
                for (int i = 0; i < text.length; i++) {
                    if ((text[i]>=0x2e80 && text[i]<=0xfe4f) || (text[i]>=0xa13f && text[i]<=0xaa40) || text[i]>=0x0080){
                        len = len +2;
                    } else {
                        len = len +1;
                    }
                }
                // 16 Chinese characters weigh 32 and are kept, while a 17th makes 34 and is
                // undone. The revert fires the watcher again, but beforeTextChanged then stores
                // the longer text, so the shorter revert leaves at the deletion check and does not
                // loop.
                if (len > 32) {
                    edittextAllName.setText(previousText);
                    edittextAllName.setSelection(edittextAllName.getText().length());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text to clear.
                if (s != null && s.length() > 0) {
                    imageViewDel.setVisibility(View.VISIBLE);
                } else {
                    imageViewDel.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == imageViewDel) {
            edittextAllName.setText("");
        } else if (v == layoutOK) {
            // An empty box shows a toast. A name equal to the current one returns silently, so no
            // server update and no group message are sent.
            if (edittextAllName.length() > 0) {
                if (edittextAllName.getText().toString().equals(conversation.getName())) {
                    return;
                }
                setNewName();
            } else {
                showToastText("请输入群名称！");
            }
        }

    }

    /**
     * Two chained async steps: the conversation's name is set locally, the server update runs, and
     * only on its success is the change message sent. The loading dialog is dismissed on every
     * failure and on final success.
     */
    private void setNewName() {
        final String name = edittextAllName.getText().toString();
        avimConversation.setName(name);
        showLoadingDialog();

        avimConversation.updateInfoInBackground(new AVIMConversationCallback() {

            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    AVIMChangeNameMessage changeNameMessage = new AVIMChangeNameMessage();
                    Map<String, Object> attributes = new HashMap<>();
                    // The attributes record who renamed the group and the new name, so group
                    // members receiving the message can show the change.
                    attributes.put("userId", AVUser.getCurrentUser().getObjectId());
                    attributes.put("groupName", name);
                    changeNameMessage.setAttrs(attributes);
                    avimConversation.sendMessage(changeNameMessage, new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            cancleLoading();
                            if (e == null) {
                                // Reuses the launching intent as the result, so the caller's
                                // extras come back along with "name".
                                Intent intent = getIntent();
                                intent.putExtra("name", name);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToastText("修改失败。");
                            }
                        }
                    });
                } else {
                    cancleLoading();
                    showToastText("修改失败。");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
