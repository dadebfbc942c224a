/*
 * Unbinds one bank card, identified by the objectId extra, after SMS verification. On opening, the
 * screen shows the current user's stored phone number and requests a code at once. A background
 * thread counts down from 180 seconds and sends ticks that processTimeCount uses to lock or unlock
 * the resend button. The OK button sends the objectId and the typed code to the delBankCard cloud
 * function. On success it returns RESULT_OK, which makes AddBankCardActivity reload its list.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class DelCardActivity extends BaseActivity{

    private TextView textViewMblNo;
    private EditText editTextSmsCode;
    private TextView textViewGetSmsCode;
    private View layoutOk;

    private int time = 180;
    private volatile boolean isRun = false;
    /**
     * This is the card's server id, taken from the tapped card's map in AddBankCardActivity.
     */
    private String objectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_card);
        objectId = this.getIntent().getStringExtra("objectId");
        if(objectId == null || objectId.equals("")){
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
    protected void onDestroy() {
        // Clearing the flag ends the countdown loop, so the thread stops sending ticks after the
        // screen is gone.
        isRun = false;
        super.onDestroy();
    }


    @Override
    public void call(int callID, Object... args) {
        if(callID == Values.CALL_TIME_COUNT){
            processTimeCount();
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("验证码");
        textViewMblNo = (TextView) this.findViewById(R.id.textViewMblNo);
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
            getMsm();
        }else if(v == layoutOk){
            // An empty code only shows a toast, and no request is sent.
            if(editTextSmsCode.getText() != null && !editTextSmsCode.getText().toString().equals("")){
                //删除
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("objectId",objectId);
                map.put("smsCode",editTextSmsCode.getText().toString());
                // The parameter keys objectId and smsCode are what the delBankCard cloud function
                // receives.
                AVCloud.callFunctionInBackground("delBankCard", map, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        cancleLoading();
                        if(e == null){
                            showToastText("解绑成功。");
                            // AddBankCardActivity started this screen with Values.RESULT_OK, so
                            // this result makes it fetch the card list again.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showToastText(e.getMessage());
                        }
                    }
                });
            }else{
                showToastText("请填写短信验证码。");
            }
        }
    }


    /**
     *  倒计时
     */
    private void processTimeCount(){
        if (time <= 0) {
            textViewGetSmsCode.setText("重发验证码");
            textViewGetSmsCode.setEnabled(true);
        } else if (time > 0) {
            textViewGetSmsCode.setText(time + "秒后重新获取");
            textViewGetSmsCode.setEnabled(false);
        }
    }

    private void initData(){
        textViewMblNo.setText(AVUser.getCurrentUser().getString("mobilePhoneNumber"));
        // Sends the code as soon as the screen opens, so the user only has to type it in.
        getMsm();
    }

    private void getMsm(){
        showLoadingDialog();
        //使用AVOSCloud类发送验证码
        AVOSCloud.requestSMSCodeInBackground(AVUser.getCurrentUser().getString("mobilePhoneNumber"), "示例应用", "解绑银行卡", 10, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                cancleLoading();
                if (e == null) {
                    // 发送验证码成功，执行倒计时　发送验证码计时器
                    new Thread(runnable).start();
                    showToastText("已发送验证码至手机号" + AVUser.getCurrentUser().getString("mobilePhoneNumber"));
                } else {
                    showToastText(e.getMessage());
                }
            }
        });
    }

    // 发送验证码计时器
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The loop goes from 180 down to 0 with one tick per second and then exits. The tick
            // at 0 brings back the resend text and enables the button.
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
}
