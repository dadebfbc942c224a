/*
 * Shows a group chat the user is invited to and lets them join it. onCreate reads a serialized
 * Conversation from the intent and closes at once if it is absent. Otherwise it rebuilds the live
 * AVIMConversation from the stored JSON, wires the views and fills in the name and icon. Tapping
 * the confirm layout adds the current user as a member. On success the conversation is saved to
 * the local database and ShowMsgAllActivity replaces this screen.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class AddMsgAllActivity extends BaseActivity {
    /**
     * Rebuilt in onCreate from the JSON held in conversation and bound to the client from
     * Global.getCurrentClient(). onClick calls addMembers on it.
     */
    private AVIMConversation avimConversation = null;
    /**
     * The intent's copy of the group. It is kept so that, after a successful join, it can be saved
     * locally and passed to the next screen.
     */
    private Conversation conversation = null;
    private RoundedImageView imageViewAllIcon;
    private TextView textViewAllName;
    private View layoutOk;

    @Override
    public void call(int callID, Object... paras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_msg_all);

        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // Without a conversation there is nothing to show or join, and the JSON parse below would
        // need one. The screen closes before any view is set up.
        if (conversation == null) {
            finish();
            return;
        }
        String str = conversation.getConversation();
        //将JSON的String 转成一个JsonObject对象
        JSONObject jsonObject = JSONObject.parseObject(str);
        avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);

        // findViews must run before addAction and initData, because both use the view fields it
        // assigns.
        findViews();
        addAction();

        // A translucent status bar is only requested from KitKat on. The tint manager then colours
        // the area behind it with main_color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        initData();
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("群二维码");
        imageViewAllIcon = (RoundedImageView) findViewById(R.id.imageViewAllIcon);
        textViewAllName = (TextView) findViewById(R.id.textViewAllName);
        layoutOk = findViewById(R.id.layoutAddOk);
    }

    @Override
    public void addAction() {
        addBackAction();
        layoutOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (layoutOk == view) {
            List<String> addId = new ArrayList<String>();
            // Only the signed-in user's own id is added, so AVUser.getCurrentUser() must be
            // non-null when the button is tapped.
            addId.add(AVUser.getCurrentUser().getObjectId());
            showLoadingDialog();
            avimConversation.addMembers(addId, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    // The loading dialog is dismissed on both success and failure. A failed join
                    // shows a short message and leaves the screen open.
                    cancleLoading();
                    if (e == null) {
                        ConversationDbServer conversationDbServer = new ConversationDbServer(AddMsgAllActivity.this);
                        // Saving before starting ShowMsgAllActivity stores the joined group
                        // locally before the next screen opens.
                        conversationDbServer.save(conversation);
                        Intent intent = new Intent(AddMsgAllActivity.this, ShowMsgAllActivity.class);
                        intent.putExtra("conversation", conversation);
                        startActivity(intent);
                        // Finishing takes the join screen off the back stack, so Back from the
                        // chat does not return here.
                        finish();

                    } else {
                        Toast.makeText(AddMsgAllActivity.this, "加入群聊失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    private void initData() {
        String name = conversation.getName();//群名称
        // A null or empty name leaves the layout's default text in place.
        if (null != name && !"".equals(name)) {
            textViewAllName.setText(name);
        }
        String iconUrl = conversation.getIconurl();//群头像
        // Glide loads the remote icon and shows the default drawable if loading fails. Without a
        // URL the default drawable is set directly.
        if (!TextUtils.isEmpty(iconUrl)) {

            Glide.with(this)
                    .load(iconUrl)
                    .error(R.drawable.fragment_people_back_list_icon)
                    .crossFade()
                    .into(imageViewAllIcon);

        } else {
            imageViewAllIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
        }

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
