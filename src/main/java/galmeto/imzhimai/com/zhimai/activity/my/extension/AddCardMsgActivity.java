/*
 * Collects the cardholder's name, phone number and SMS code for a card chosen earlier, then binds
 * the card through the addBankCard cloud function. The bank code, card number and bank name arrive
 * as Intent extras, and the screen finishes when any of them is missing or empty. After an SMS
 * request succeeds, a background thread counts time down once per second and sends CALL_TIME_COUNT
 * ticks. call() passes each tick to processTimeCount, which locks or unlocks the resend button. A
 * successful bind sets RESULT_OK and closes the screen.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

public class AddCardMsgActivity extends BaseActivity {
    private String cardNo;
    private String bankCode;
    private String bankName;

    private TextView textViewBankCode;
    private TextView textViewCardNo;
    private EditText editTextName;
    private EditText editTextMblNo;
    private EditText editTextSmsCode;
    private TextView textViewGetSmsCode;
    private View layoutOk;

    /**
     * The countdown in seconds. It is written by the timer thread and read by processTimeCount
     * when each tick is handled.
     */
    private int time = 180;
    /**
     * Volatile so that clearing it in onDestroy is seen by the timer thread, which then leaves its
     * loop within about a second.
     */
    private volatile boolean isRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_msg);
        bankCode = this.getIntent().getStringExtra("bankCode");
        cardNo = this.getIntent().getStringExtra("cardNo");
        bankName = this.getIntent().getStringExtra("bankName");
        if(bankCode == null || bankCode.equals("") || cardNo == null || cardNo.equals("") || bankName == null || bankName.equals("")){
            finish();
        }
        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
        initData();
    }


    @Override
    public void call(int callID, Object... args) {
        // The timer thread asks for this callback by ID, and it is the only way the countdown
        // reaches the views.
        if(callID == Values.CALL_TIME_COUNT){
            processTimeCount();
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("我的银行卡");




        textViewBankCode = (TextView) this.findViewById(R.id.textViewBankCode);
        textViewCardNo = (TextView) this.findViewById(R.id.textViewCardNo);
        editTextName = (EditText) this.findViewById(R.id.editTextName);
        editTextMblNo = (EditText) this.findViewById(R.id.editTextMblNo);
        editTextSmsCode = (EditText) this.findViewById(R.id.editTextSmsCode);
        textViewGetSmsCode = (TextView) this.findViewById(R.id.textViewGetSmsCode);
        layoutOk = this.findViewById(R.id.layoutOk);
    }

    @Override
    public void addAction() {
        addBackAction();
        textViewGetSmsCode.setOnClickListener(this);
        layoutOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == textViewGetSmsCode){
            getSmsCode();
        }else if(v == layoutOk){
            // Checks are made in the order name, phone, SMS code, and only the first empty field
            // gets a toast.
            if(editTextName.getText() != null && !editTextName.getText().toString().equals("")){
                if(editTextMblNo.getText() != null && !editTextMblNo.getText().toString().equals("")){
                    if(editTextSmsCode.getText() != null && !editTextSmsCode.getText().toString().equals("")){
                        addCard();
                    }else{
                        showToastText("请填写短信验证码。");
                    }
                }else{
                    showToastText("请填写银行预留手机号码。");
                }
            }else{
                showToastText("请填写持卡人信息。");
            }
        }
    }


    /**
     *  倒计时
     */
    private void processTimeCount(){
        // Keeps the button disabled with the seconds left while time is positive. Once time
        // reaches 0 it shows the resend text and enables the button again.
        if (time <= 0) {
            textViewGetSmsCode.setText("重发验证码");
            textViewGetSmsCode.setEnabled(true);
        } else if (time > 0) {
            textViewGetSmsCode.setText(time + "秒后重新获取");
            textViewGetSmsCode.setEnabled(false);
        }
    }

    private void initData(){
        textViewBankCode.setText("您的" + bankName + "的银行卡");
        textViewCardNo.setText(cardNo);
        // This only pre-fills the phone number. getSmsCode and addCard read whatever is in the
        // field when they run, so a number the user edits is the one used.
        editTextMblNo.setText(AVUser.getCurrentUser().getString("mobilePhoneNumber"));
    }


    /**
     *  获取短信验证码
     */
    private void getSmsCode() {
        showLoadingDialog();
        // The loading dialog opened just above is closed first thing in the callback, whatever the
        // outcome.
        AVOSCloud.requestSMSCodeInBackground(editTextMblNo.getText().toString(), "示例应用", "添加银行卡", 10, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if (e == null) {
                    // 发送验证码成功，执行倒计时　发送验证码计时器
                    new Thread(runnable).start();
                    showToastText("已发送验证码至手机号" + editTextMblNo.getText());
                } else {
                    showToastText(e.getMessage());
                }
            }
        });
    }


    /**
     *  添加银行卡
     */
    private void addCard(){
        // These keys are the parameters sent to the addBankCard cloud function.
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("cardNo",cardNo);
        map.put("bank",bankCode);
        map.put("accountName",editTextName.getText().toString());
        map.put("phoneNumber",editTextMblNo.getText().toString());
        map.put("smsCode",editTextSmsCode.getText().toString());

        showLoadingDialog();
        AVCloud.callFunctionInBackground("addBankCard", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                cancleLoading();
                if(e == null){
                    showToastText("添加成功。");
                    // A RESULT_OK result tells the calling screen that a card was added.
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showToastText(e.getMessage());
                }
            }
        });
    }





    // 发送验证码计时器
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run resets time to 180 and sends one tick per second while time goes down to 0,
            // so the button is locked for about three minutes. The loop ends early if isRun is
            // cleared.
            time = 180;
            isRun = true;
            while (time >= 0 && isRun) {
                runCallFunctionInHandler(Values.CALL_TIME_COUNT);
                time--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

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

    @Override
    public void onDestroy() {
        // Stops the countdown thread so it sends no more ticks to a destroyed screen.
        isRun = false;
        super.onDestroy();
    }



}
