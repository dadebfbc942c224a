/*
 * Chat settings screen for a one-to-one conversation, opened with the friend's AVObject as JSON
 * and the conversation id as intent extras. onCreate parses both and closes the screen if either
 * is missing, then wires the views, the status-bar tint and the starting switch states. The two
 * slide switches write the pin-to-top and call flags for the conversation through
 * ConversationDbServer as they are toggled, and initData reads their starting states from the
 * locally stored conversation. Tapping the profile row opens the friend's profile, and the delete
 * row asks for confirmation before clearing the stored messages.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.db.ConversationDbServer;
import galmeto.imzhimai.com.zhimai.db.DbServer;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchNewMessage;

public class TwoMsgSetActivity extends BaseActivity implements SlideSwitchNewMessage.SlideListener, SlideSwitchInformation.SlideListener {
    private View layoutFriendUserMsg, layoutDelMsg;
    private SlideSwitchInformation switchViewCall;
    private SlideSwitchNewMessage switchViewTop;
    private ConversationDbServer conversationDbServer = new ConversationDbServer(this);
    private DbServer dbServer = new DbServer(this);
    /**
     * Friend parsed from the friendAVObject extra; it stays null when parsing throws.
     */
    AVObject friendAVObject;
    private View viewLine,viewLine2;
    String conversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_msg_set);
        String friendJson = getIntent().getStringExtra("friendAVObject");
        conversationId = getIntent().getStringExtra("conversationId");
        try {
            // A parse failure calls finish() but does not return, so friendAVObject stays null and
            // the check below returns before any view code touches it.
            friendAVObject = AVObject.parseAVObject(friendJson);
        } catch (Exception e) {
            finish();
        }
        // An empty or absent conversationId also ends the screen, since every switch callback and
        // the delete action write by that id.
        if (conversationId == null || conversationId.equals("") || friendAVObject == null) {
            finish();
            return;
        }
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        initData();
    }

    @Override
    public void call(int callID, Object... values) {

    }

    @Override
    public void findViews() {
        initHead();
        setTitle("聊天设置");
        switchViewTop = (SlideSwitchNewMessage) findViewById(R.id.switchViewTop);
        switchViewCall = (SlideSwitchInformation) findViewById(R.id.switchViewCall);
        layoutFriendUserMsg = findViewById(R.id.layoutFriendUserMsg);
        layoutDelMsg = findViewById(R.id.layoutDelMsg);
        viewLine = findViewById(R.id.viewLine);
        viewLine2 = findViewById(R.id.viewLine2);
        // The friend with objectId "001" gets no profile row and no divider lines; any other id
        // shows all three.
        if (friendAVObject != null && friendAVObject.getObjectId().equals("001")) {
            layoutFriendUserMsg.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }else{
            layoutFriendUserMsg.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addAction() {
        addBackAction();
        // The activity listens to both switches, so toggling either one calls back into the
        // open/close methods below.
        switchViewTop.setSlideListener(this);
        switchViewCall.setSlideListener(this);
        layoutFriendUserMsg.setOnClickListener(this);
        layoutDelMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutFriendUserMsg) {
            if (friendAVObject != null) {
                Intent intent = new Intent(this, PeopleMsgActivity.class);
                intent.putExtra("userId", friendAVObject.getObjectId());
                startActivity(intent);
            }
        } else if (v == layoutDelMsg) {//删除
            showDelDialog();
        }
    }

    public void initData() {
        // The lookup key is the list's toString of the current user's id followed by the friend's,
        // e.g. ids "u1" and "f9" give "[u1, f9]", so swapping the order gives a different key.
        List<String> compareList = Arrays.asList(AVUser.getCurrentUser().getObjectId(), friendAVObject.getObjectId());
        String allID = compareList.toString();
        boolean isTop=false;
        boolean isCall=false;
        ArrayList<Conversation> conversations=conversationDbServer.getFindConversation(allID, 0);
        // Only the first matching conversation is read; with none stored, the switches default to
        // not pinned and the call flag on.
        if (conversations!=null && conversations.size()>0) {
            isTop = conversations.get(0).isTop();
            switchViewTop.setState(isTop);
            isCall=conversations.get(0).isCall();
            switchViewCall.setState(isCall);
        }else{
            switchViewTop.setState(false);
            switchViewCall.setState(true);
        }
    }

    @Override
    public void openNewMessage() {
        // Each toggle writes straight to the local database keyed by conversationId, not by the
        // combined key that initData reads with.
        conversationDbServer.updateTop(conversationId, true);
    }

    @Override
    public void closeNewMessage() {
        conversationDbServer.updateTop(conversationId, false);
    }

    @Override
    public void openInformation() {
        conversationDbServer.updateCall(conversationId, true);
    }

    @Override
    public void closeInformation() {
        conversationDbServer.updateCall(conversationId, false);
    }

    public void showDelDialog() {
        new MyCustomDialog(this, R.style.MyDialog, "确定清空该聊天记录?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
            @Override
            public void onRightBtnClick(Dialog dialog) {
                // The other button only closes the dialog.
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                // Confirming deletes the messages stored for the current user in this conversation
                // and sets Global.isTwoMsgDel; the settings screen itself stays open.
                dbServer.delMsg(AVUser.getCurrentUser().getObjectId(), conversationId);
                Global.isTwoMsgDel=true;
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics.onResume and onPause are paired so the analytics SDK can time this page.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

}
