/*
 * Shows a group chat's name and icon, plus a QR code that encodes a share link for the group.
 * onCreate closes at once if there is no conversation extra. Otherwise it rebuilds the
 * AVIMConversation from the stored JSON and builds the link as Global.shareUrlAll followed by the
 * conversation id. initData then fills in the name and icon and renders the link as a QR bitmap
 * through CreateMaxCard.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.Conversation;
import galmeto.imzhimai.com.zhimai.utils.zxing.CreateMaxCard;
import galmeto.imzhimai.com.zhimai.view.roundimageview.RoundedImageView;

public class AllMsgEWMActivity extends BaseActivity {
    private AVIMConversation avimConversation = null;
    private Conversation conversation = null;
    private RoundedImageView imageViewAllIcon;
    private TextView textViewAllName;
    private ImageView imageViewAllEWM;
    /**
     * Set in onCreate before initData encodes it. For a conversation id X, the value is
     * Global.shareUrlAll + X.
     */
    String ewmUrl = null;

    @Override
    public void call(int callID, Object... paras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_msg_ewm);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // Without a conversation there is nothing to encode, so the screen closes before any view
        // or link is set up.
        if (conversation == null) {
            finish();
            return;
        }
        String str = conversation.getConversation();
        //将JSON的String 转成一个JsonObject对象
        JSONObject jsonObject = JSONObject.parseObject(str);
        avimConversation = AVIMConversation.parseFromJson(Global.getCurrentClient(), jsonObject);

        // This must be computed before initData runs, because the QR code is built from it.
        ewmUrl = Global.shareUrlAll + avimConversation.getConversationId();

        // findViews must run before initData, which writes into the views it looks up.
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
        Bitmap ewmBm = null;
        // If encoding throws, the stack trace is printed, ewmBm stays null and the QR ImageView is
        // left with no bitmap.
        try {
            ewmBm = CreateMaxCard.cretaeBitmap(ewmUrl, BarcodeFormat.QR_CODE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        imageViewAllEWM.setImageBitmap(ewmBm);
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("群二维码");
        imageViewAllIcon = (RoundedImageView) findViewById(R.id.imageViewAllIcon);
        textViewAllName = (TextView) findViewById(R.id.textViewAllName);
        imageViewAllEWM = (ImageView) findViewById(R.id.imageViewAllEWM);
    }

    @Override
    public void addAction() {
        addBackAction();

    }

    @Override
    public void onClick(View view) {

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
