/*
 * Shows the account information of the logged-in AVUser: the zm field and the bound mobile number.
 * Each row leads to a related screen. The phone row and the zm row for non-VIP users first show a
 * MyCustomDialog whose right button opens the target screen. The password row opens the reset
 * screen directly with preset extras.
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
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SettingEditInformationEwmCardActivity;
import galmeto.imzhimai.com.zhimai.activity.login.ResetPassWordActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;

public class SettingCountActivity extends BaseActivity {
    private TextView textViewTitle;
    private LinearLayout viewBack;
    private TextView tv_tel;
    private TextView tv_zmh;
    private LinearLayout setting_count_zmh, setting_count_tel, setting_count_ewm, setting_count_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_cout_information);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // 使用颜色资源
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();
        // The two text fields are filled only when a user is logged in; otherwise they keep their
        // layout text.
        if (AVUser.getCurrentUser() != null) {
            tv_zmh.setText(AVUser.getCurrentUser().getString("zm"));
            tv_tel.setText(AVUser.getCurrentUser().getString("mobilePhoneNumber"));
        }
        textViewTitle.setText("账户信息");
    }

    @Override
    public void call(int callID, Object... args) {
    }

    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        setting_count_tel = (LinearLayout) findViewById(R.id.setting_count_tel);
        setting_count_zmh = (LinearLayout) findViewById(R.id.setting_count_zmh);
        setting_count_ewm = (LinearLayout) findViewById(R.id.setting_count_ewm);
        setting_count_password = (LinearLayout) findViewById(R.id.setting_count_password);
        tv_zmh = (TextView) findViewById(R.id.tv_zmh);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        setting_count_tel.setOnClickListener(this);
        setting_count_zmh.setOnClickListener(this);
        setting_count_ewm.setOnClickListener(this);
        setting_count_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            finish();
        } else if (v == setting_count_tel) {
            // The left button only closes the dialog; the right button opens VeryNewTelActivity to
            // bind a new number.
            new MyCustomDialog(this, R.style.MyDialog, "您已绑定此手机号码,可以通过手机号+密码的方式登陆直脉", "知道了", "修改手机号", "提示", new MyCustomDialog.DialogClickListener() {
                @Override
                public void onRightBtnClick(Dialog dialog) {
                    Intent intent = new Intent(SettingCountActivity.this, VeryNewTelActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void onLeftBtnClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else if (v == setting_count_zmh) {
            // The vip flag on the current user decides the path: VIP users go straight to
            // CustomZmhActivity, others get a dialog offering VipCenterActivity.
            boolean isVip = AVUser.getCurrentUser().getBoolean("vip");
            if (isVip) {
                Intent intent = new Intent(SettingCountActivity.this, CustomZmhActivity.class);
                startActivity(intent);
            } else {
                new MyCustomDialog(this, R.style.MyDialog, "仅有VIP会员可以自定义直脉号", "知道了", "加入直脉VIP", "提示", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        Intent intent = new Intent(SettingCountActivity.this, VipCenterActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } else if (v == setting_count_ewm) {
            Intent intent = new Intent(SettingCountActivity.this, SettingEditInformationEwmCardActivity.class);
            startActivity(intent);
        } else if (v == setting_count_password) {
            Intent intent = new Intent(SettingCountActivity.this, ResetPassWordActivity.class);
            // autoSend false and the bound phone number are passed to ResetPassWordActivity; tel
            // is null when no user is logged in.
            intent.putExtra("autoSend", false);
            intent.putExtra("tel", AVUser.getCurrentUser() != null ? AVUser.getCurrentUser().getString("mobilePhoneNumber") : null);
            SettingCountActivity.this.startActivity(intent);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to AVAnalytics as a matched pair.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

}
