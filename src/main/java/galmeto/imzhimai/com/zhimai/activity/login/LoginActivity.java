/*
 * Signs a user in with a phone number and password through the AVOS Cloud user API, then sends
 * them on to the next screen. Two text watchers track whether each field has text and dim or
 * brighten the login button to match. A third watcher checks the phone number format and, once the
 * number is valid, looks it up in the _User table. After a successful login the activity links the
 * device installation to the user, stores the number in Global, sets a result code for the caller
 * and opens either the main screen or the profile-completion screen. The forgot-password link
 * checks that the number is registered before it opens the reset screen.
 */
package galmeto.imzhimai.com.zhimai.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class LoginActivity extends BaseActivity {
    private LinearLayout viewBack;
    private Button activity_login_bt_login;
    private EditText activity_login_et_tel;
    private EditText activity_login_et_password;
    private TextView login_activity_forgetPassword;
    private TextView textViewTitle;
    private View showLoading2;//加载对话框

    /**
     * Each flag is true while its field holds at least one character. The watchers in addAction
     * set them, and onClick needs both before it tries to log in.
     */
    private boolean isTelNotTemp = false;
    private boolean isPassWordNotTemp = false;
    /**
     * Only judegeTelNum writes this flag, and the third phone watcher reads it to choose its
     * branch.
     */
    boolean flagStep1 = false;// 判断手机号码格式是否正确

    /**
     * Written from the background query callback in quryUserExist, so it holds the answer of the
     * last query that has finished, or false if none has.
     */
    private boolean flagUserExist = false;//判断用户存在性 默认为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Default result for the caller. The back button, the back key and a successful login each
        // replace it with their own code.
        setResult(Values.FINISH_ACTIVITY);

        //设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Colours the status bar with main_color. The tint is applied on every API level, while
        // the translucent flag above is set only from KitKat on.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);


        findViews();
        addAction();

        // Starts dimmed because both isTelNotTemp and isPassWordNotTemp start false. The button
        // still takes clicks while dimmed, and onClick then shows a toast instead of logging in.
        activity_login_bt_login.setAlpha(0.7f);

        textViewTitle.setText("登录");
    }

    /**
     * Left empty, so any call routed to this screen through call has no effect.
     */
    @Override
    public void call(int callID, Object... args) {

    }

    /**
     * Binds every widget the other methods use. onCreate calls it before addAction, which
     * registers listeners on these fields and would otherwise reach null references.
     */
    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);

        activity_login_bt_login = (Button) findViewById(R.id.activity_login_bt_login);

        activity_login_et_tel = (EditText) findViewById(R.id.activity_login_et_tel);
        activity_login_et_password = (EditText) findViewById(R.id.activity_login_et_password);

        login_activity_forgetPassword = (TextView) findViewById(R.id.login_activity_forgetPassword);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        showLoading2 = findViewById(R.id.show_loading2);

    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);

        activity_login_bt_login.setOnClickListener(this);

        // The phone and password watchers mirror each other. Each updates its own flag and sets
        // alpha 1.0 only when the other flag is also set. For example, typing "a" into the
        // password while the phone field is empty leaves the button at 0.7.
        activity_login_et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    isTelNotTemp=true;
                    //全满
                    if (isPassWordNotTemp)
                        activity_login_bt_login.setAlpha(1.0f);
                    else
                        activity_login_bt_login.setAlpha(0.7f);
                } else {
                    isTelNotTemp=false;
                    activity_login_bt_login.setAlpha(0.7f);
                }
            }
        });

        activity_login_et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    isPassWordNotTemp=true;
                    //全满
                    if (isTelNotTemp)
                        activity_login_bt_login.setAlpha(1.0f);
                    else
                        activity_login_bt_login.setAlpha(0.7f);
                } else {
                    activity_login_bt_login.setAlpha(0.7f);
                    isPassWordNotTemp=false;
                }
            }
        });

        activity_login_et_tel.setOnClickListener(this);
        activity_login_et_password.setOnClickListener(this);
        login_activity_forgetPassword.setOnClickListener(this);

        // A second watcher on the same phone field, so both watchers run on every edit. For an
        // invalid number of 11 or more trimmed characters it shows a toast. judegeTelNum is the
        // last call in that branch and moves focus to the password field, so focus ends there.
        activity_login_et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes flagStep1 on every keystroke. Each edit that leaves a well-formed
                // number also starts a new registration lookup.
                judegeTelNum();

                if (flagStep1) {
                    activity_login_et_tel.getText().toString().trim();
                    activity_login_et_tel.requestFocus();

                } else if (activity_login_et_tel.getText().toString().trim().length() > 10) {
                    activity_login_et_tel.requestFocus();
                    judegeTelNum();
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入正确的手机号码");
                } else {
                    activity_login_et_tel.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reports a failed login to the caller. It clears the shared success flag and sets the
        // result code, the same two steps dispatchKeyEvent takes for the back key.
        if (R.id.viewBack == v.getId()) {
            Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS = false;
            setResult(Values.REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE);
            finish();
        } else if (v.getId() == R.id.activity_login_bt_login) {
            // The same flags that control the button's alpha decide whether a login is tried. If
            // either field is empty, only a toast is shown.
            if (isPassWordNotTemp && isTelNotTemp) {

                //如果无网络 提示 无网络 无法连接到服务器,请检查网络设置
                if (!NetJudgeUtil.isNetworkAvailable(LoginActivity.this)) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "无法连接服务器,请检查网络连接");
                } else {
                    HideKeyBoardUtil.HideKeyboard(activity_login_et_tel);
                    HideKeyBoardUtil.HideKeyboard(activity_login_et_password);
                    // The phone number is trimmed, but the password is sent exactly as typed, so
                    // spaces at its ends are part of what the server checks.
                    String tel = activity_login_et_tel.getText().toString().trim();
                    // Copied into a final local so the login callback can store it in
                    // Global.userIdNumber.
                    final String finalTel = tel;
                    String password = activity_login_et_password.getText().toString();
                    if (tel.length() < 1) {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "手机号码不能为空");
                    } else if (password.length() < 1) {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "密码不能为空");
                    } else {
                        if (!NetJudgeUtil.isNetworkAvailable(LoginActivity.this)) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "无法连接服务器,请检查网络连接");
                        } else {
                            //开启加载动画
                            showLoading2.setVisibility(View.VISIBLE);

                            // Runs the login off the main thread. done receives either the user or
                            // an exception, and both the success path and the error path hide
                            // showLoading2 again.
                            AVUser.logInInBackground(tel, password, new LogInCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException e) {
                                    if (e == null) {
                                        //隐藏键盘
                                        InputMethodManager imm = (InputMethodManager) LoginActivity.this
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(activity_login_et_password.getWindowToken(), 0);


                                        Utils.setNullKeeper(LoginActivity.this);
                                        Global.cleanData();
                                        //让后台获取 该用户的设备deviceToken 并存储在该用户的 推送表中
                                        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                // The installation is saved twice. The first save
                                                // must succeed before its id is read. The second
                                                // save stores that id as deviceToken and links owner
                                                // to the logged-in user. A failed first save is
                                                // dropped without a message, and a failed second
                                                // save is only printed.
                                                if (e == null) {
                                                    String installationId = AVInstallation.getCurrentInstallation()
                                                            .getInstallationId();
                                                    AVObject avInstall = new AVObject("_Installation");
                                                    AVInstallation.getCurrentInstallation().put("deviceToken", installationId);

                                                    //关联当前用户
                                                    AVInstallation.getCurrentInstallation()
                                                            .put("owner", AVUser.getCurrentUser());
                                                    AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(AVException e) {

                                                            if (e != null) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });

                                        //得到用户的phone_number
                                        Global.userIdNumber = finalTel;//用户的手机号码

                                        // When the shared flag is set, the caller gets
                                        // REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE with the success
                                        // flag true. The flag is then cleared, so the next login
                                        // takes the else branch unless something sets it again.
                                        if (Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_FLAG) {
                                            Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS = true;
                                            setResult(Values.REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE);
                                            Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_FLAG = false;
                                        } else {
                                            setResult(Values.LOGIN_REGIST_GO_LOGIN_SUCCESS_RESULT_CODE);
                                        }

                                        //关闭对话框
                                        showLoading2.setVisibility(View.GONE);
                                        // A user with a non-empty name and a company field goes to
                                        // the main screen. A user missing either one, for example
                                        // a name but no company, is sent to complete their
                                        // profile.
                                        if (avUser.getString("name") != null && !avUser.getString("name").equals("") && AVUser.getCurrentUser().has("company")) {
                                            Intent goMain = new Intent(LoginActivity.this, ZhiMaiMainActivity.class);
                                            startActivity(goMain);
                                        } else {
                                            //此时进入信息填写页面
                                            Intent goComplet = new Intent(LoginActivity.this, RegistCompleteInformationAcitvity.class);
                                            startActivity(goComplet);
                                        }
                                        // The login screen closes whichever screen was opened, so
                                        // it is no longer in the back stack.
                                        finish();
                                    } else {
                                        e.printStackTrace();

                                        // The message comes from ErrorUtil for this exception. The
                                        // user stays on the screen with both fields intact and can
                                        // try again.
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                        showLoading2.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                //提示输入用户名密码
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入用户名密码");
            }
        } else if (v.getId() == R.id.login_activity_forgetPassword) {
            // Password reset is offered only when nobody is signed in, and the number must pass
            // isMobileNum before the server is asked anything.
            String tel = activity_login_et_tel.getText().toString().trim();
            AVUser currentUser = AVUser.getCurrentUser();
            if (currentUser != null) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "你已经登陆");
            } else {
                if (tel.length() < 1) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入手机号码");
                } else if (!isMobileNum(tel)) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "手机号码格式不正确");
                } else {
                    final String queryTel = tel;
                    // Looks the number up as a username in _User. An empty result list means no
                    // account uses it, and any match opens the reset screen with the number passed
                    // along as tel.
                    AVQuery<AVObject> existQuery = new AVQuery<>("_User");
                    existQuery.whereEqualTo("username", queryTel);
                    existQuery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e != null) {
                                e.printStackTrace();
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                            } else if (list.size() < 1) {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "手机号码未注册");
                            } else {
                                //打开重置密码界面 并自动发送验证码
                                Intent goReretPassWordActivity = new Intent(LoginActivity.this, ResetPassWordActivity.class);
                                goReretPassWordActivity.putExtra("autoSend", true);
                                goReretPassWordActivity.putExtra("tel", queryTel);
                                startActivity(goReretPassWordActivity);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 手机号码验证
     *
     * @param num
     * @return 验证通过返回true
     */
    public static boolean isMobileNum(String num) {
        // Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For
        // example, 13812345678 passes, 12812345678 fails on its second digit, and the ten-digit
        // 1381234567 fails on length. The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^(1[34578][0-9])\\d{8}$");
        return p.matcher(num).matches();
    }

    /**
     * 手机号码验证是否符合特定规则
     */
    private void judegeTelNum() {
        // Reads the trimmed text, so leading or trailing spaces do not change the result.
        String tel = activity_login_et_tel.getText().toString().trim();
        if (!isMobileNum(tel)) {
            flagStep1 = false;
            // An invalid number of 11 or more characters moves focus to the password field.
            // Shorter input is left alone, since it may still be being typed.
            if (tel.length() > 10) {
                activity_login_et_password.requestFocus();
                flagStep1 = false;
            }
        } else {
            flagStep1 = true;
            // Only a well-formed number starts the server lookup.
            quryUserExist();
        }
    }

    /**
     * 判断当前用户的注册性
     */
    private boolean quryUserExist() {
        //先将该手机号码地址告诉服务器 让服务器查询是否注册过
        String tel = activity_login_et_tel.getText().toString().trim();

        // The query runs in the background. flagUserExist changes only when the callback runs, and
        // an error leaves it as it was.
        AVQuery<AVObject> query = new AVQuery<>("_User");
        query.whereEqualTo("username", tel);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        //用户已经存在
                        flagUserExist = true;
                    } else {
                        flagUserExist = false;
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
        return flagUserExist;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed by returning true. The result
        // is set and the screen finished only on ACTION_UP, so one press closes it once. Every
        // other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

                Values.REGIST_USER_EXIST_TO_LOGIN_LOGIN_SUCCESS = false;
                setResult(Values.REGIST_USER_EXIST_TO_LOGIN_RESULT_CODE);

                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
