/*
 * Runs the SMS-code step of sign-up. onCreate reads the phone, password and invite-code extras,
 * requests a code, and starts a 60-second countdown that keeps the resend label disabled. The
 * verify button checks the typed code with the server, and only a match leads to signUp, which
 * creates the account, ties the push installation to it and opens the profile completion screen
 * for a result. When that screen answers SMS_TO_COMPLET_RESULT_CODE, this one passes
 * REGIST_TO_SMS_RESULT_CODE back and closes.
 */
package galmeto.imzhimai.com.zhimai.activity.regist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;

/**
 * SMS step of the registration, for numbers without an invite record. It sends a code to the
 * "phone" extra, checks the typed code, then signs up with the "password" and "ic" extras and
 * opens the profile completion. When that completes, it returns REGIST_TO_SMS_RESULT_CODE to
 * RegistActivity.
 */
public class RegistSmsActivity extends BaseActivity {
    private View viewBack;
    private TextView textViewTitle;
    private TextView timeCount, hintPhobe;
    private EditText code_sms_regist;
    private Button tel_verify;
    /**
     * The running countdown. It is replaced on each resend and cancelled in onDestroy.
     */
    private TimeCount time;

    /**
     * These are replaced in onCreate by the extras, and a missing extra leaves them null. signUp
     * treats a null or empty ic as no invite code.
     */
    private String phone = "";
    private String password = "";
    private String ic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_sms);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        findViews();
        addAction();

        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        ic = getIntent().getStringExtra("ic");

        textViewTitle.setText("验证码");
        // The number the code goes to is shown, so the user can check it.
        hintPhobe.setText(phone);

        // The first code is requested as soon as the screen opens. The countdown starts alongside
        // it, so a resend is not possible for 60 000 ms, with a tick every 1 000 ms.
        sendCode(phone);
        time = new TimeCount(60000, 1000);
        time.start();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        viewBack = findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        timeCount = (TextView) findViewById(R.id.timeCount);
        hintPhobe = (TextView) findViewById(R.id.hintPhobe);
        code_sms_regist = (EditText) findViewById(R.id.code_sms_regist);
        tel_verify = (Button) findViewById(R.id.tel_verify);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        tel_verify.setOnClickListener(this);
        timeCount.setOnClickListener(this);
        // Disabled from the start. TimeCount.onFinish is the only place that enables it again.
        timeCount.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == viewBack) {
            finish();
        } else if (v == timeCount) {
            // Clickable only after the countdown has run out.
            sendCode(phone);
            time = new TimeCount(60000, 1000);
            time.start();
        } else if (v == tel_verify) {
            // Trimmed, so spaces typed around the code are not sent.
            String smsCode = code_sms_regist.getText().toString().trim();
            // The check's callback runs the sign-up. Any error, whatever its kind, shows the same
            // wrong-code toast.
            AVOSCloud.verifySMSCodeInBackground(smsCode, phone, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        signUp();
                    } else {
                        e.printStackTrace();
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "验证码不正确");
                    }
                }
            });
        }
    }

    /**
     * Same sign-up as RegistActivity's own path: the phone is both username and mobile number, the
     * invite code is stored only when one was typed, and the push installation is tied to the new
     * user.
     */
    private void signUp() {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        // An invite code that is null or of length zero leaves the field unset instead of storing
        // an empty value.
        if (ic != null && ic.length() > 0) {
            user.put("inviteCode", ic);
        }
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // The installation is saved once first. Only if that succeeds does its id
                    // become the deviceToken and the current user its owner in a second save, and
                    // a failure of that second save is shown as a toast.
                    AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                        public void done(AVException e) {
                            if (e == null) {
                                String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                                AVInstallation.getCurrentInstallation().put("deviceToken", installationId);
                                // 存储设备DeviceToken和用户的映射关系。
                                AVInstallation.getCurrentInstallation().put("owner", AVUser.getCurrentUser());
                                AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e != null) {
                                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // The completion screen opens as soon as sign-up succeeds, without waiting for
                    // either installation save.
                    Intent goComplet = new Intent(RegistSmsActivity.this, RegistCompleteInformationAcitvity.class);
                    startActivityForResult(goComplet, Values.SMS_TO_COMPLET_REQUEST_CODE);
                } else {
                    // A failed sign-up leaves this screen open with the typed code, so the user
                    // can try again.
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The completion screen answers SMS_TO_COMPLET_RESULT_CODE on this path (the number had
        // no invite record), after it has opened the main screen.
        if (requestCode == Values.SMS_TO_COMPLET_REQUEST_CODE
                && resultCode == Values.SMS_TO_COMPLET_RESULT_CODE) {
            // No intent is attached; the result code alone tells RegistActivity that registration
            // ended.
            setResult(Values.REGIST_TO_SMS_RESULT_CODE);
            finish();
        }
    }

    /**
     * Requests the registration code off the main thread; errors are only printed.
     */
    public static void sendCode(final String phone) {
        // Static and uses only the phone, so the task holds no reference to an activity.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // This is a blocking call, which is why it runs in doInBackground. A failure
                    // is only printed, and the user sees nothing.
                    AVOSCloud.requestSMSCode(phone, "短信验证", "注册", 10);
                } catch (AVException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * An inner, not static, class, because its callbacks update this activity's timeCount label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the last tick, the label turns into a resend action.
            timeCount.setText("重新发送");
            timeCount.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timeCount.setClickable(false);
            // Integer division truncates, so 59 400 ms left shows as 59 before the text.
            timeCount.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            // Cancelling stops further ticks and onFinish from touching the label of a closed
            // screen.
            time.cancel();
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
