/*
 * Verifies the new number by SMS and then stores it on the logged-in user. onCreate reads "phone"
 * from the intent, requests a code for it at once, and starts a 60-second countdown on the
 * timeCount label. When the countdown ends, the label offers a resend. A tap on tel_verify checks
 * the typed code with the backend, and only on success does savePhone write the number and finish
 * the page. The phone field is shared by sending, checking and saving. The time field always holds
 * the latest countdown, which onDestroy cancels.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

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
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 更换手机号码的短信验证页面
 * 1 发送验证码到新手机号码
 * 2 验证通过后把新手机号码保存到当前用户
 */
public class VeryfyNewTelSmsActivity extends BaseActivity implements View.OnClickListener{
    Button tel_verify;
    EditText code_sms_regist;
    /**
     * Overwritten in onCreate from the "phone" extra. The empty default applies only before that.
     */
    String phone = "";
    String smsCode = "";
    boolean flagRedo = false;
    /**
     * Set to false before each check and true only when the backend accepts the code. It is
     * written from the verify callbacks.
     */
    boolean flagCorect = false;
    private View viewBack;
    private TextView timeCount,hintPhobe;
    /**
     * Replaced each time a countdown restarts. onDestroy can cancel only the instance held here.
     */
    private TimeCount time;
    private TextView textViewTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_sms);
        findViews();
        addAction();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        phone = getIntent().getStringExtra("phone");
        // The code is requested right away, so the first code is sent as soon as the page opens,
        // with no tap.
        sendCode(phone);

        // The countdown runs 60000 ms in total and ticks every 1000 ms. onTick turns each
        // remaining time into whole seconds for the label.
        time = new TimeCount(60000, 1000);
        time.start();
        tel_verify = (Button) findViewById(R.id.tel_verify);
        tel_verify.setOnClickListener(this);
        code_sms_regist = (EditText) findViewById(R.id.code_sms_regist);

        timeCount = (TextView)findViewById(R.id.timeCount);
        hintPhobe = (TextView) findViewById(R.id.hintPhobe);
        hintPhobe.setText(phone);
        textViewTitle.setText("验证码");
    }

    /**
     * No callID is handled here. Results arrive through the SDK callbacks and the handler toasts
     * instead.
     */
    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        viewBack = findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeCount:
                time = new TimeCount(60000, 1000);
                time.start();
                break;
            case R.id.tel_verify:
                // The trimmed code and the stored phone are sent together, so the check applies to
                // the number the code was requested for.
                smsCode = code_sms_regist.getText().toString().trim();
                flagCorect = false;
                // savePhone is called only from the success branch. The user record is therefore
                // never changed unless the backend confirms the code.
                AVOSCloud.verifySMSCodeInBackground(smsCode, phone, new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            flagCorect = true;
                            savePhone();
                        } else {
                            flagCorect = false;
                            e.printStackTrace();
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "验证码不正确");
                        }
                    }
                });
                break;
            case R.id.viewBack:
                finish();
                break;
        }
    }

    /**
     * Writes the same number into both mobilePhoneNumber and username on the current user, then
     * saves in the background. On success it toasts and closes the page. On failure it shows the
     * exception's text and the page stays open.
     */
    private void savePhone() {
        AVUser.getCurrentUser().put("mobilePhoneNumber", phone);
        AVUser.getCurrentUser().put("username",phone);

        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e==null) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"手机号码更换成功");
                    finish();
                } else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,e + "");
                }
            }
        });
    }
    /**
     * A static method that takes the number as a parameter. requestSMSCode is a blocking call that
     * throws AVException, so it runs in doInBackground. A failure is only printed, and the user
     * sees no message.
     */
    public static void sendCode(final String phone) {
        new AsyncTask<Void, Void, Void>() {
            boolean res;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AVOSCloud.requestSMSCode(phone, "短信验证", "注册", 10);
                    res = true;
                } catch (AVException e) {
                    e.printStackTrace();
                    res = false;
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (res) {
                }
            }
        }.execute();

    }

    /**
     * An inner class, so its callbacks read and replace the activity's timeCount, phone and time
     * fields directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // After the countdown the label becomes a resend button: a tap sends a new code and
            // restarts the countdown.
            timeCount.setText("重新发送");
            timeCount.setClickable(true);
            timeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCode(phone);
                    time = new TimeCount(60000, 1000);
                    time.start();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Made non-clickable on every tick, so the resend listener set in onFinish cannot fire
            // while a countdown is running.
            timeCount.setClickable(false);
            // With 59400 ms left, integer division gives 59, so the label reads "59秒后重发".
            timeCount.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    /**
     * Runs the same backend check as the tel_verify branch but only records the result in
     * flagCorect. It neither saves the number nor shows a toast.
     */
    public void verifyCode(String code, String tel) {
        AVOSCloud.verifySMSCodeInBackground(code, tel, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                      flagCorect = true;
                } else {
                    flagCorect = false;
                     e.printStackTrace();
                }
            }
        });
    }
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
    @Override
    public void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

}
