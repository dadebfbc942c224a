/*
 * Drives a password reset by SMS code for a phone number passed in through the launching intent.
 * On creation it either sends the reset code at once or waits for a tap on the countdown label,
 * depending on the autoSend extra. Each successful send starts a 60-second TimeCount that rewrites
 * the label every second and turns it back into a resend button when it ends. The submit button
 * reads the code and two password fields, checks their length and equality, then asks AVUser to
 * reset the password and finishes the screen on success. The shared time field is read by every
 * send path and by onDestroy.
 */
package galmeto.imzhimai.com.zhimai.activity.login;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;

/**
 * BaseActivity must implement View.OnClickListener, since addAction registers this activity as the
 * click listener for the submit button and the back view.
 */
public class ResetPassWordActivity extends BaseActivity {

    private TextView textViewTitle;
    private Button reset_bt_post;
    /**
     * Current countdown, null until the first successful send; kept so a later send can cancel the
     * running timer and onDestroy can stop it.
     */
    private TimeCount time;
    private View viewBack;
    private TextView tv_hint;
    /**
     * Read from the autoSend intent extra, false when absent; true means the code is requested
     * during onCreate without a tap, and resendSMS uses it to choose between re-arming the label
     * and sending at once.
     */
    private boolean autoSend = false;

    /**
     * Required by BaseActivity; this screen takes no calls, so the body is empty.
     */
    @Override
    public void call(int callID, Object... args) {

    }
    /**
     * The reset_tv_resend label serves as both send button and countdown display: its text, alpha
     * (1.0 when tappable, 0.7 while waiting) and clickability are switched together by every send
     * path and by TimeCount.
     */
    private TextView timeCount;
    private String strSms,strPassword1,strPassword2;
    private String strTel = "";
    private boolean flagSms1,flagPassword1,flagPassword2;
    private EditText reset_et_sms,reset_et_password1,reset_et_password2;
    private TextView reset_tv_hinit_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Translucent status is requested only on KITKAT and above, while the tint manager below
        // is set up on every version and colours the status bar with main_color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
// 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
// 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.main_color);

        // findViews must run before addAction and before the setText calls below, because both use
        // the fields it assigns.
        findViews();
        addAction();
        textViewTitle.setText("重置密码");
        // getStringExtra returns null when the extra is absent, so strTel holds whatever the
        // caller sent, replacing the empty default.
        strTel = getIntent().getStringExtra("tel");
        autoSend = getIntent().getBooleanExtra("autoSend",false);
        reset_tv_hinit_phone.setText(strTel);
        timeCount.setAlpha(1.0f);

        // Manual mode: nothing is sent yet, the label reads as a send button and the first tap
        // requests the code.
        if(!autoSend) {
            tv_hint.setHint("我们将会发送验证码到这个号码");
            timeCount.setText("发送验证码");
            timeCount.setClickable(true);
            timeCount.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Clicks are turned off before the request so a
                                                 // second tap cannot start another send while this
                                                 // one is pending; only the error branch turns them
                                                 // back on.
                                                 timeCount.setClickable(false);
                                                 AVUser.requestPasswordResetBySmsCodeInBackground(strTel, new RequestMobileCodeCallback() {
                                                     @Override
                                                     public void done(AVException e) {
                                                         if (e == null) {
                                                             // 重置短信验证码已经发送至您所填写的手机号，可以在短信里获得验证码
                                                             timeCount.setAlpha(0.7f);
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "重置短信验证码已发送");
                                                             // Any running countdown is cancelled first,
                                                             // otherwise two timers would both write to the same
                                                             // label.
                                                             if (time != null) {
                                                                 time.cancel();
                                                             }
                                                             // 60000 ms in total with 1000 ms ticks; onTick shows
                                                             // the seconds left and onFinish re-arms the label at
                                                             // the end.
                                                             time = new TimeCount(60000, 1000);
                                                             time.start();
                                                         } else {
                                                             // 出现错误，请稍后重试
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "" + ErrorUtil.getErrorMessage(e));
                                                             e.printStackTrace();
                                                             timeCount.setText("重新发送");
                                                             timeCount.setAlpha(1.0f);
                                                             timeCount.setClickable(true);
                                                             // After a failed send, the next tap goes to
                                                             // resendSMS instead of the listener that made this
                                                             // request.
                                                             timeCount.setOnClickListener(new View.OnClickListener()
                                                             {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     resendSMS();
                                                                 }
                                                             });
                                                         }
                                                     }
                                                 });
                                             }
                                         }
            );
        }else {
         // autoSend mode sends immediately; the label text is not set here, so it keeps the
         // layout's text until the callback changes it, and time is still null, so there is
         // nothing to cancel.
         AVUser.requestPasswordResetBySmsCodeInBackground(strTel, new  RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // 重置短信验证码已经发送至您所填写的手机号，可以在短信里获得验证码
                    tv_hint.setHint("我们已经发送验证码短信到这个号码");
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"重置短信验证码已发送");
                    timeCount.setAlpha(0.7f);
                    time = new TimeCount(60000, 1000);
                    time.start();
                } else {
                    // 出现错误，请稍后重试
                    tv_hint.setHint("验证码发送失败,请稍后重试");
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,""+ErrorUtil.getErrorMessage(e));
                    timeCount.setText("重新发送");
                    timeCount.setAlpha(1.0f);
                    timeCount.setClickable(true);
                    timeCount.setOnClickListener(new View.OnClickListener()
                                                 {
                                                     @Override
                                                     public void onClick(View v) {
                                                            resendSMS();
                                                     }
                                                 }
                    );
                    e.printStackTrace();
                }
            }
        });
   }
    }

    @Override
    public void findViews() {
        reset_bt_post = (Button)findViewById(R.id.reset_bt_post);
        reset_et_sms = (EditText) findViewById(R.id.reset_et_sms);
        reset_et_password1 = (EditText)findViewById(R.id.reset_et_password1);
        reset_et_password2 = (EditText)findViewById(R.id.reset_et_password2);
        reset_tv_hinit_phone = (TextView)findViewById(R.id.reset_tv_hinit_phone);
        timeCount = (TextView)findViewById(R.id.reset_tv_resend);
        viewBack = findViewById(R.id.viewBack);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        tv_hint = (TextView)findViewById(R.id.tv_hint);
    }

    @Override
    public void addAction() {
        reset_bt_post.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        // Returning false leaves the touch event unconsumed, so the click listener registered
        // above still receives the tap.
        reset_bt_post.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button dims on any action other than ACTION_UP and ACTION_CANCEL and returns
                // to full opacity on release or cancel.
                if(event.getAction() ==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }else {
                    v.setAlpha(0.7f);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The code field is read on every click, the back view included, before the id checks.
        strSms = reset_et_sms.getText().toString();
        if(v.getId() == R.id.reset_bt_post) {
            // Only an empty code is rejected locally; whether the code is correct is decided by
            // the server call below.
            if(strSms.equals("")) {
                 sendMessageToHanler(Values.SHOW_TOAST_TEXT,"请输入验证码");
            }else {
                strPassword1 = reset_et_password1.getText().toString();
                strPassword2 = reset_et_password2.getText().toString();
                // Both length checks run before the combined test, and the & simply ANDs the two
                // flags these calls just wrote.
                judegePassWord1(strPassword1);
                judegePassWord2(strPassword2);
                if(flagPassword1&flagPassword2) {
                    // Equality is checked only after both lengths pass; for example "abc123" and
                    // "abc124" each pass the length rule and then reach the mismatch message.
                    if(strPassword1.equals(strPassword2)) {
                        // Only strPassword1 is sent because the two are equal at this point; any
                        // failure from the call, not only a wrong code, leads to the same error
                        // message.
                        AVUser.resetPasswordBySmsCodeInBackground(strSms, strPassword1, new UpdatePasswordCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e==null) {
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"密码重置成功,请牢记新密码");
                                    // The screen closes only when the reset succeeds, leaving the
                                    // fields filled after any failure.
                                    finish();
                                } else {
                                    // 重置密码失败，可能是验证码错误之类
                                    e.printStackTrace();
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"验证码错误");
                                }
                            }
                        });
                    }else {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,"二次输入的密码不一致");
                    }
                }else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"密码长度必须是6-16位");
                }

            }
        }
        if(v.getId() == R.id.viewBack) {
            finish();
        }
    }
    /**
     * Sets flagPassword1 true when the length lies in 6..18 inclusive: "abcde" (5 chars) fails,
     * "abcdef" (6) passes and a 19-character string fails.
     */
    private void judegePassWord1(String et2) {
        boolean flagLenth = true;
        if(et2.length()<6||et2.length()>18){
            flagLenth = false;
        }
        if(flagLenth) {
            flagPassword1 = true;
        }else {
            flagPassword1 = false;
        }

    }
    /**
     * Same length rule as judegePassWord1, applied to the confirmation field and stored in
     * flagPassword2.
     */
    private void judegePassWord2(String et2) {
        boolean flagLenth = true;
        if(et2.length()<6||et2.length()>18){
            flagLenth = false;
        }
        if(flagLenth) {
            flagPassword2 = true;
        }else {
            flagPassword2 = false;
        }

    }
    /**
     * Inner, non-static class so its callbacks can reach timeCount, strTel, time and
     * sendMessageToHanler on the enclosing activity.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            timeCount.setText("重新发送");
            timeCount.setAlpha(1.0f);
            timeCount.setClickable(true);
            // When the minute runs out, the label becomes a resend button whose tap sends at once;
            // success swaps in a fresh 60-second countdown, while failure only re-enables clicks
            // and leaves this listener attached for another try.
            timeCount.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v) {
                                                 timeCount.setClickable(false);
                                                 AVUser.requestPasswordResetBySmsCodeInBackground(strTel, new RequestMobileCodeCallback() {
                                                     @Override
                                                     public void done(AVException e) {
                                                         if (e == null) {
                                                             timeCount.setAlpha(0.7f);
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "重置短信验证码已发送");
                                                             if (time != null) {
                                                                 time.cancel();
                                                             }
                                                             time = new TimeCount(60000, 1000);
                                                             time.start();
                                                         } else {
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "" + ErrorUtil.getErrorMessage(e));
                                                             timeCount.setClickable(true);
                                                         }
                                                     }
                                                 });
                                             }
                                         }
            );
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            // Clicks are forced off on every tick, so the label cannot be tapped until onFinish
            // re-enables it.
            timeCount.setClickable(false);
            // Integer division floors the remaining time, so 42300 ms left shows "42秒后重发".
            timeCount.setText(millisUntilFinished /1000+ "秒后重发");

        }
    }
    /**
     * Reached from the failure branches of the first send. In manual mode it only restores the
     * initial label and installs a listener, so the user taps again to send; in autoSend mode it
     * sends right away.
     */
    private  void resendSMS() {
        if(!autoSend) {
            tv_hint.setHint("我们将会发送验证码到这个号码");
            timeCount.setText("发送验证码");
            timeCount.setClickable(true);
            timeCount.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 timeCount.setClickable(false);
                                                 // Same request as in onCreate, except that on
                                                 // failure only clickability is restored, so this
                                                 // listener stays in place for the next tap.
                                                 AVUser.requestPasswordResetBySmsCodeInBackground(strTel, new RequestMobileCodeCallback() {
                                                     @Override
                                                     public void done(AVException e) {
                                                         if (e == null) {
                                                             // 重置短信验证码已经发送至您所填写的手机号，可以在短信里获得验证码
                                                             timeCount.setAlpha(0.7f);
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "重置短信验证码已发送");
                                                             if (time != null) {
                                                                 time.cancel();
                                                             }
                                                             time = new TimeCount(60000, 1000);
                                                             time.start();
                                                         } else {
                                                             // 出现错误，请稍后重试
                                                             sendMessageToHanler(Values.SHOW_TOAST_TEXT, "" + ErrorUtil.getErrorMessage(e));
                                                             e.printStackTrace();
                                                             timeCount.setClickable(true);
                                                         }
                                                     }
                                                 });
                                             }
                                         }
            );
        }else {
            // Clicks stay blocked until the request returns; the error branch re-enables them, and
            // the label keeps whatever listener called this method.
            timeCount.setClickable(false);
            AVUser.requestPasswordResetBySmsCodeInBackground(strTel, new  RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // 重置短信验证码已经发送至您所填写的手机号，可以在短信里获得验证码
                        tv_hint.setHint("我们已经发送验证码短信到这个号码");
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,"重置短信验证码已发送");
                        timeCount.setAlpha(0.7f);
                        // Unlike the first autoSend request, a countdown may already exist here,
                        // so it is cancelled before being replaced.
                        if (time != null) {
                            time.cancel();
                        }
                        time = new TimeCount(60000, 1000);
                        time.start();
                    } else {
                        // 出现错误，请稍后重试
                        tv_hint.setHint("验证码发送失败,请稍后重试");
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,""+ErrorUtil.getErrorMessage(e));
                        e.printStackTrace();
                        timeCount.setClickable(true);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics.onResume and AVAnalytics.onPause are paired across these two lifecycle
        // callbacks so the analytics library sees when this screen becomes visible and when it is
        // hidden.
        AVAnalytics.onResume(this);

        }

        @Override
        public void onPause() {
        super.onPause();
            AVAnalytics.onPause(this);
        }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown before super.onDestroy keeps onTick and onFinish from writing
        // to this activity's views after it is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
