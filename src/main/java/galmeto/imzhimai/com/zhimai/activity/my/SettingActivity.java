/*
 * Acts as the settings hub. In onClick, the message, privacy, account and About rows each open
 * their screen. The exit row starts a logout chooser and waits for its result. The clear row asks
 * for confirmation and then empties the Glide caches, the dynamic image directory and the
 * ImageLoader caches. onActivityResult passes a logout choice back to the opener by setting its
 * own result code and finishing.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.LogOutSelectPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.DeletFileOrDirectory;
import galmeto.imzhimai.com.zhimai.utils.GetLocalVersionCode;

public class SettingActivity extends BaseActivity {
    private TextView textViewTitle;
    private LinearLayout viewBack;
    private TextView tv_version_info;
    TextView fragment_my_setting_exit;
    private LinearLayout fragment_my_ll_item3_quesstion;
    private LinearLayout setting_new_message;
    private LinearLayout setting_personnal_private;
    private LinearLayout fragment_my_ll_item4_about, fragment_my_ll_item4_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_setting);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // 使用颜色资源
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();
        textViewTitle.setText("设置");
        tv_version_info.setText("版本" + GetLocalVersionCode.getlocalVersionName(this));
    }

    @Override
    public void call(int callID, Object... args) {
        // Values.UPDATE_TEXT sent to this activity through call shows the same "cleared" toast as
        // the cache dialog.
        if (callID == Values.UPDATE_TEXT) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "清除成功");
        }
    }

    @Override
    public void findViews() {
        fragment_my_setting_exit = (TextView) findViewById(R.id.fragment_my_setting_exit);
        setting_new_message = (LinearLayout) findViewById(R.id.setting_new_message);
        setting_personnal_private = (LinearLayout) findViewById(R.id.setting_personnal_private);
        fragment_my_ll_item3_quesstion = (LinearLayout) findViewById(R.id.fragment_my_ll_item3_quesstion);
        fragment_my_ll_item4_about = (LinearLayout) findViewById(R.id.fragment_my_ll_item4_about);
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        tv_version_info = (TextView) findViewById(R.id.tv_version_info);
        fragment_my_ll_item4_clear = (LinearLayout) findViewById(R.id.fragment_my_ll_item4_clear);
    }

    @Override
    public void addAction() {
        fragment_my_setting_exit.setOnClickListener(this);
        setting_new_message.setOnClickListener(this);
        setting_personnal_private.setOnClickListener(this);
        fragment_my_ll_item3_quesstion.setOnClickListener(this);
        fragment_my_ll_item4_about.setOnClickListener(this);
        fragment_my_ll_item4_clear.setOnClickListener(this);
        viewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == fragment_my_setting_exit) {
            Intent goLogOutChooser = new Intent(this, LogOutSelectPopupWindowActivity.class);
            // The chooser is started with SEX_REQUEST_CODE, and onActivityResult checks that code
            // to recognise its reply.
            startActivityForResult(goLogOutChooser, Values.SEX_REQUEST_CODE);
        } else if (v == setting_new_message) {
            Intent goMessage = new Intent(this, SettingMessageActivity.class);
            startActivity(goMessage);
        } else if (v == setting_personnal_private) {
            Intent goSettingPrivateActivity = new Intent(this, SettingPrivateActivity.class);
            startActivity(goSettingPrivateActivity);
        } else if (v == fragment_my_ll_item3_quesstion) {
            Intent sca = new Intent(SettingActivity.this, SettingCountActivity.class);
            startActivity(sca);
        } else if (v == fragment_my_ll_item4_about) {
            Intent goSettingAboutActivity = new Intent(this, SettingAboutActivity.class);
            startActivity(goSettingAboutActivity);
        } else if (v == viewBack) {
            finish();
        } else if (v == fragment_my_ll_item4_clear) {
            new MyCustomDialog(this, R.style.MyDialog, "只清除浏览生成的缓存,不会删除聊天记录", "取消", "确定", "清除缓存", new MyCustomDialog.DialogClickListener() {
                @Override
                public void onRightBtnClick(Dialog dialog) {
                    dialog.dismiss();
                    // Glide's clearDiskCache has to run off the main thread, so it gets its own
                    // thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Glide.get(SettingActivity.this).clearDiskCache();
                        }
                    }).start();
                    // Glide's clearMemory has to run on the main thread, so it is called here
                    // inside the click callback.
                    Glide.get(SettingActivity.this).clearMemory();
                    // Deletes whatever DeletFileOrDirectory removes at the path in
                    // Global.zhimaiDynamicImageCache, the app's own dynamic image cache location.
                    File file = new File(Global.zhimaiDynamicImageCache);
                    DeletFileOrDirectory.delete(file);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();

                    // The toast is sent right away, without waiting for the background Glide disk
                    // clear to finish.
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "清除成功");
                }

                @Override
                public void onLeftBtnClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and SEX_RESULT_CODE must match; other replies, and a state other
        // than "2", are ignored.
        if (requestCode == Values.SEX_REQUEST_CODE && resultCode == Values.SEX_RESULT_CODE) {
            String state = data.getStringExtra("state");
            if (state != null && !state.equals("")) {
                if (state.equals("2")) {
                    // The FRAGMENT_MY_TO_SETTING_RESULT_CODE result tells whatever opened this
                    // screen that the logout option was chosen.
                    setResult(Values.FRAGMENT_MY_TO_SETTING_RESULT_CODE);
                    finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to AVAnalytics, in the same pair as the other
        // settings screens.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
