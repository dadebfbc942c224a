/*
 * Serves the About page under the settings. onCreate tints the status bar and shows the local
 * version name, and every click then goes through onClick. The update row reads remote config
 * values through AVAnalytics and compares them with getlocalVersion. It passes the outcome to
 * updateVersion, which builds the dialog. Other rows open the support chat, the store listing and
 * the agreement web view. The image row counts quick taps in shared fields that resetParams
 * clears.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialogBz;
import galmeto.imzhimai.com.zhimai.fragment.PeopleFragment2;
import galmeto.imzhimai.com.zhimai.service.UpdateService;
import galmeto.imzhimai.com.zhimai.utils.GetLocalVersionCode;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;

/**
 * Settings "About" screen: shows the version, checks for updates against remote config parameters,
 * opens the store page and the agreement page, and has a hidden tap sequence on iv_click_10 that
 * toggles GalmeTo.isDevMod.
 */
public class SettingAboutActivity extends BaseActivity {
    private TextView textViewTitle;
    private LinearLayout viewBack;
    private TextView tv_version_info;
    private LinearLayout setting_about_update;
    private LinearLayout setting_about_suggestion;
    private LinearLayout setting_about_market, setting_about_item;
    private int currentVersionCode;
    private AVObject avServiceVerInfor;
    /**
     * The remote values live in fields and are kept between clicks, so a key missing on a later
     * tap reuses the earlier value. serviceVer starts at 0, which is never greater than a positive
     * local versionCode, so no update is offered until androidVer has been read.
     */
    private int serviceVer = 0;
    private String serviceSummary = "";
    private String serviceUrl = "";
    private boolean serviceForce = false;
    private GalmeTo app;
    private View showLoading2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_setting_about);
        app = (GalmeTo) getApplication();
        // Translucent status is set only on KitKat or newer; the tint manager then paints the
        // status bar area with main_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // 使用颜色资源
        tintManager.setStatusBarTintResource(R.color.main_color);
        // findViews must run before addAction and the setText calls below, because they use the
        // fields it assigns.
        findViews();
        addAction();
        textViewTitle.setText("关于直脉");
        tv_version_info.setText("版本" + GetLocalVersionCode.getlocalVersionName(this));
    }

    @Override
    public void call(int callID, Object... args) {
    }

    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        tv_version_info = (TextView) findViewById(R.id.tv_version_info);
        setting_about_update = (LinearLayout) findViewById(R.id.setting_about_update);
        setting_about_suggestion = (LinearLayout) findViewById(R.id.setting_about_suggestion);
        setting_about_market = (LinearLayout) findViewById(R.id.setting_about_market);
        setting_about_item = (LinearLayout) findViewById(R.id.setting_about_item);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        iv_click_10 = (ImageView) findViewById(R.id.iv_click_10);
        ll_developer = (LinearLayout) findViewById(R.id.ll_developer);
        version_tv = (TextView) findViewById(R.id.version_tv);
        showLoading2 = findViewById(R.id.show_loading2);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        setting_about_update.setOnClickListener(this);
        setting_about_suggestion.setOnClickListener(this);
        setting_about_market.setOnClickListener(this);
        setting_about_item.setOnClickListener(this);
        iv_click_10.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in findViews; addAction makes this
        // activity the listener for each of them.
        if (v == viewBack) {
            finish();
        } else if (v == setting_about_update) {
            showLoading2.setVisibility(View.VISIBLE);
            if (NetJudgeUtil.isNetworkAvailable(this)) {
                // A missing or empty androidVer leaves serviceVer as it was; otherwise the text is
                // parsed as the server's versionCode.
                if (AVAnalytics.getConfigParams(this, "androidVer") != null && !AVAnalytics.getConfigParams(this, "androidVer").equals("")) {
                    serviceVer = Integer.valueOf(AVAnalytics.getConfigParams(this, "androidVer"));
                }
                if (AVAnalytics.getConfigParams(this, "androidDownloadLink") != null) {
                    serviceUrl = AVAnalytics.getConfigParams(this, "androidDownloadLink");
                }
                if (AVAnalytics.getConfigParams(this, "androidAboutUrl") != null) {
                    // The androidAboutUrl value becomes the dialog text; an empty value is
                    // replaced by the no-release-notes message.
                    serviceSummary = AVAnalytics.getConfigParams(this, "androidAboutUrl");
                    if (serviceSummary.equals("")) {
                        serviceSummary = "暂无更新说明";
                    }
                }
                // Only a strictly higher remote number offers an update: androidVer "25" with a
                // local versionCode of 24 shows the update dialog, while 24 against 24 shows the
                // already-latest notice.
                if (serviceVer > getlocalVersion()) {
                    // serviceSummary is still empty here when androidAboutUrl was absent
                    // altogether, because the check above only runs when the key exists.
                    if (serviceSummary.equals("")) {
                        serviceSummary = "暂无更新说明";
                    }
                    updateVersion(true, serviceSummary);
                } else {
                    updateVersion(false, "已是最新版本");
                }
            } else {
                // Without a network, no config is read and no dialog appears; only the toast is
                // sent through the base class handler.
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请检查网络连接");
            }
            showLoading2.setVisibility(View.GONE);

        } else if (v == setting_about_suggestion) {
            PeopleFragment2.jumpToZMKefu();
        } else if (v == setting_about_market) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "您的手机不支持该功能");
            }
        } else if (v == setting_about_item) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The agreement address comes from the agreementUrl config value. The web view
                    // gets it with a fixed title and with showShareItem false.
                    String url=AVAnalytics.getConfigParams(SettingAboutActivity.this,"agreementUrl");
                    Intent intentCall = new Intent(SettingAboutActivity.this, ActivityMyWebView.class);
                    intentCall.putExtra("url",url );
                    intentCall.putExtra("showShareItem", false);
                    intentCall.putExtra("title","直脉服务使用协议");
                    startActivity(intentCall);

                }
            }).run();
        } else if (v == iv_click_10) {
            //暗号对接
            dev_count++;
            // Each tap records its time in secondTime, so spaceTime is the gap to the previous
            // tap. On the first tap after a reset, secondTime is 0, so the gap is huge.
            firstTime = System.currentTimeMillis();
            spaceTime = firstTime - secondTime;
            secondTime = firstTime;
            // A gap over 5 seconds restarts the run, except when dev_count is 1, which is the
            // first tap after a reset. For example, three quick taps, a 6-second pause and a
            // fourth tap give dev_count 4 and a reset to 0. The next tap then starts again at 1.
            if (spaceTime > 5000) {
                if (dev_count != 1) {
                    resetParams();
                }

            } else {
                // The fourth quick tap gives the hint. Five more taps bring dev_count to 9.
                if (dev_count == 4) {
                    if (GalmeTo.isDevMod) {
                        showToastText("再连按5次退出开发模式");
                    } else {
                        showToastText("再连按5次进入开发模式");
                    }
                }
                // At the ninth quick tap, developer mode is switched off directly. Switching it on
                // needs the password dialog.
                if (dev_count == 9) {
                    if (GalmeTo.isDevMod) {
                        showToastText("已经退出开发模式");
                        GalmeTo.isDevMod = false;
                    } else {
                        new MyCustomDialogBz(this, R.style.MyDialog, "", "取消", "确定", "输入密码", new MyCustomDialogBz.DialogClickListener() {
                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                EditText et = (EditText) dialog.findViewById(R.id.et_restinfo_pop_tel_content);
                                // Empty input and a wrong password both do nothing and leave the
                                // dialog open. Only a match sets isDevMod and dismisses it.
                                if (et != null && et.getText() != null && !et.getText().toString().equals("")) {
                                    if (dev_mod_pwd.equals(et.getText().toString())) {
                                        showToastText("已经进入开发模式");
                                        GalmeTo.isDevMod = true;
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }).show();
                    }
                    // The counter is cleared at nine taps whatever happens in the dialog, so
                    // another attempt needs a new run of taps.
                    resetParams();
                }
            }
        }

    }

    /**
     * State of the hidden tap sequence: secondTime is the previous tap time, spaceTime the gap to
     * it, and dev_count the taps in the current run. resetParams zeroes all of them.
     */
    private long spaceTime = 0, firstTime = 0, secondTime = 0;
    private int dev_count = 0;
    private ImageView iv_click_10;
    private LinearLayout ll_developer;
    private TextView version_tv;
    /**
     * Compared with the dialog text only when turning developer mode on; turning it off needs no
     * password.
     */
    private final String dev_mod_pwd = "zhimai9527";

    private void resetParams() {
        dev_count = 0;
        firstTime = 0;
        spaceTime = 0;
        secondTime = 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ll_developer and version_tv are assigned in findViews and used only here.
        ll_developer.setVisibility(View.INVISIBLE);
        version_tv.setText("");
    }

    //获取本地APP  版本号
    public int getlocalVersion() {
        // Reads versionCode from the PackageManager for this package; if the lookup throws
        // NameNotFoundException, the result stays 0.
        int localversion = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            localversion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localversion;
    }

    public int getServiceVersion() {
        return 2;
    }

    /**
     * flagNeedUpdate decides between two dialogs titled 更新提示 that show updateSummery. Only the
     * update variant's right button does more than dismiss.
     */
    public void updateVersion(boolean flagNeedUpdate, final String updateSummery) {
        if (flagNeedUpdate) {
            new MyCustomDialog(this, R.style.MyDialog, updateSummery, "取消", "更新", "更新提示",
                    new MyCustomDialog.DialogClickListener() {
                        @Override
                        public void onLeftBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(Dialog dialog) {
                            // The download URL is placed in Global.verSionUrl before the service
                            // starts, because the intent itself carries no extras.
                            Global.verSionUrl = serviceUrl;
                            startService(new Intent(SettingAboutActivity.this, UpdateService.class));
                            dialog.dismiss();
                        }
                    }
            ).show();
        } else {
            // The up-to-date variant only informs: both buttons just dismiss.
            new MyCustomDialog(this, R.style.MyDialog, updateSummery, "取消", "确定", "更新提示",
                    new MyCustomDialog.DialogClickListener() {
                        @Override
                        public void onLeftBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }
            ).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics.onResume and onPause are called as a pair so the analytics library sees when
        // this screen is in front.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
