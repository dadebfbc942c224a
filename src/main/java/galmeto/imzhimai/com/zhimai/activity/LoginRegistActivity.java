package galmeto.imzhimai.com.zhimai.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.avos.avoscloud.AVAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.login.LoginActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * First screen without a session: log in or register. It closes once the login or the
 * registration it started has gone on to the next screen; otherwise it stays for another try.
 */
public class LoginRegistActivity extends BaseActivity {
    private Button login_regist_bt_login;
    private Button login_regist_bt_regist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_regist);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        findViews();
        addAction();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        login_regist_bt_login = (Button) findViewById(R.id.login_regist_bt_login);
        login_regist_bt_regist = (Button) findViewById(R.id.login_regist_bt_regist);
    }

    @Override
    public void addAction() {
        login_regist_bt_login.setOnClickListener(this);
        login_regist_bt_regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == login_regist_bt_login) {
            Intent goLogin = new Intent(this, LoginActivity.class);
            startActivityForResult(goLogin, Values.LOGIN_REGIST_GO_LOGIN_SUCCESS_REQUEST_CODE);
        } else if (v == login_regist_bt_regist) {
            Intent goRegist = new Intent(this, RegistActivity.class);
            startActivityForResult(goRegist, Values.REGIST_AND_LOGIN_TO_REGIST_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.LOGIN_REGIST_GO_LOGIN_SUCCESS_REQUEST_CODE) {
            // LoginActivity reports a login with the success code, or with the "user exists" code
            // and the success flag when it was armed by the registration screen. Back from the
            // login screen gives the "user exists" code with the flag cleared, so this stays.
            if (resultCode == Values.LOGIN_REGIST_GO_LOGIN_SUCCESS_RESULT_CODE
                    || (resultCode == Values.REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE
                    && Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS)) {
                finish();
            }
        } else if (requestCode == Values.REGIST_AND_LOGIN_TO_REGIST_REQUEST_CODE
                && resultCode == Values.REGIST_AND_LOGIN_TO_REGIST_RESULT_CODE) {
            // RegistActivity gives this code after the sign-up reached profile completion, or
            // after the taken number was logged in instead.
            finish();
        }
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
