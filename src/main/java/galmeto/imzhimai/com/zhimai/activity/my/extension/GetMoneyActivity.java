/*
 * Lets the user withdraw part of the available balance to a bank card. The card map and the
 * available amount arrive as intent extras, and initData shows them and picks a bank icon. Tapping
 * the SMS link checks the amount and requests a code. On success, a background thread counts down
 * 180 seconds, posting CALL_TIME_COUNT so call() updates the link. Tapping the confirm area checks
 * the amount again, requires the code and calls the requestWithdraw cloud function; success opens
 * GetMoneyReturnActivity and closes this screen, and failure goes through showServiceError.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 提现
 */
public class GetMoneyActivity extends BaseActivity {

    private View layoutOk;

    /**
     * Card details from the "cardMsg" extra. initData reads bankName, cardNo and bank from it, and
     * the confirm branch sends its objectId as the card id.
     */
    private HashMap<String, Object> map;

    private ImageView imageViewBankIcon;

    private TextView textViewGetSmsCode;

    private TextView textViewCanGetMoney;
    private TextView textViewBankName;
    private TextView textViewCardNo;
    private TextView textViewMblNo;

    private EditText editTextGetMoney;
    private EditText editTextSmsCode;

    /**
     * Display text of the withdrawable amount, read as a currency sign followed by the number, for
     * example "¥ 1,234.50". Both onClick branches strip it back into a number.
     */
    private String canGetMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("cardMsg");
        canGetMoney = getIntent().getStringExtra("canGetMoney");

        findViews();
        addAction();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        initData();
    }

    @Override
    public void call(int callID, Object... args) {
        if(callID == Values.CALL_TIME_COUNT) {
            processTimeCount();
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("提现");

        textViewCanGetMoney = (TextView) findViewById(R.id.textViewCanGetMoney);
        imageViewBankIcon = (ImageView) findViewById(R.id.imageViewBankIcon);
        textViewBankName = (TextView) findViewById(R.id.textViewBankName);
        textViewCardNo = (TextView) findViewById(R.id.textViewCardNo);
        textViewMblNo = (TextView) findViewById(R.id.textViewMblNo);
        editTextGetMoney = (EditText) findViewById(R.id.editTextGetMoney);
        textViewGetSmsCode = (TextView) findViewById(R.id.textViewGetSmsCode);
        editTextSmsCode = (EditText) findViewById(R.id.editTextSmsCode);

        layoutOk = findViewById(R.id.layoutOk);
    }

    @Override
    public void addAction() {
        addBackAction();
        textViewGetSmsCode.setOnClickListener(this);
        layoutOk.setOnClickListener(this);
    }
    /**
     * Set true by the countdown thread and cleared in onDestroy. It is volatile so the thread sees
     * the clear and leaves its loop within about a second.
     */
    private volatile boolean isRun = false;
    private void getSmsCode() {
        showLoadingDialog();
        // The code goes to the signed-in user's mobilePhoneNumber field. The loading dialog is
        // cancelled in the callback on both outcomes, and only a successful send starts the
        // countdown thread.
        AVOSCloud.requestSMSCodeInBackground(AVUser.getCurrentUser().getString("mobilePhoneNumber"), "直脉", "提现", 10,
                new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        cancleLoading();
                        if (e == null) {
                            new Thread(runnable).start();
                            showToastText("已发送验证码至手机号" + AVUser.getCurrentUser().getString("mobilePhoneNumber"));
                        } else {
                            showServiceError(e);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The SMS link and the confirm area run the same amount checks. Only the confirm branch
        // also requires a code, and it checks the code before the balance limit.
        if(v == textViewGetSmsCode) {
            if(editTextGetMoney.getText() == null || editTextGetMoney.getText().toString().equals("")) {
                showToastText("请输入提现金额。");
                return;
            }
            String getMoney = editTextGetMoney.getText().toString();
            double money;
            try{
                money = Double.valueOf(getMoney);
            } catch (Exception e) {
                showToastText("请输入正确的金额。");
                return;
            }
            // 100 is the floor in both branches: 99.99 is rejected here, and 100 passes.
            if(money < 100) {
                showToastText("提现金额最低为100元。");
                return;
            }
            // drop the leading currency sign and thousands separators
            String maxM = canGetMoney.substring(1, canGetMoney.length()).trim().replace(",", "");
            // Example: "¥ 1,234.50" becomes " 1,234.50" after substring, "1,234.50" after trim and
            // "1234.50" after the commas are removed, so maxMoney is 1234.5.
            double maxMoney;
            try{
                maxMoney = Double.valueOf(maxM.trim());
            } catch (Exception e) {
                // If the first parse fails, one more leading character is dropped and the rest is
                // parsed: "¥$50" gives "$50", which fails, then "50". If that also fails, maxMoney
                // is 0, so every amount of 100 or more is refused as over the limit.
                try{
                    maxMoney = Double.valueOf(maxM.substring(1, maxM.length()));
                } catch (Exception e2) {
                    maxMoney = 0;
                }
            }
            if(money > maxMoney){
                showToastText("提现金额超出可提现范围。");
                return;
            }

            // Reached only when the amount is at least 100 and no more than the available balance.
            getSmsCode();
        } else if(v == layoutOk) {
            if(editTextGetMoney.getText() == null || editTextGetMoney.getText().toString().equals("")) {
                showToastText("请输入提现金额。");
                return;
            }
            String getMoney = editTextGetMoney.getText().toString();
            float floatValue;
            try{
                // The float parse only checks that the text is a number. The checks and the amount
                // sent at "amount" below use the text parsed again as a Double.
                floatValue = Float.valueOf(getMoney);
            } catch (Exception e) {
                showToastText("请输入正确的金额。");
                return;
            }
            // This parse cannot throw, because the float parse above already accepted the same
            // text with the same number syntax.
            double money = Double.valueOf(getMoney);
            if(money < 100) {
                showToastText("提现金额最低为100元。");
                return;
            }
            if(editTextSmsCode.getText() == null || editTextSmsCode.getText().toString().equals("")) {
                showToastText("请输入验证码。");
                return;
            }
            // Same stripping and fallback as in the SMS branch, so the limit is recomputed from
            // canGetMoney on every tap.
            String maxM = canGetMoney.substring(1, canGetMoney.length()).trim().replace(",", "");
            double maxMoney;
            try{
                maxMoney = Double.valueOf(maxM);
            } catch (Exception e) {
                try{
                    maxMoney = Double.valueOf(maxM.substring(1, maxM.length()));
                } catch (Exception e2) {
                    maxMoney = 0;
                }
            }
            if(money > maxMoney){
                showToastText("提现金额超出可提现范围。");
                return;
            }

            // Payload for requestWithdraw: the card's objectId, the amount as a Double and the
            // code exactly as typed.
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put("cardId", map.get("objectId"));
            map2.put("amount", Double.valueOf(editTextGetMoney.getText().toString()));
            map2.put("smsCode", editTextSmsCode.getText().toString());
            AVCloud.callFunctionInBackground("requestWithdraw", map2, new FunctionCallback<Object>() {

                @Override
                public void done(Object o, AVException ave) {
                    if(ave == null) {
                        // The amount text is read from the field again when the call returns and
                        // passed on with the card map. finish() removes this screen, so Back does
                        // not return to the filled form.
                        Intent intent = new Intent(GetMoneyActivity.this, GetMoneyReturnActivity.class);
                        intent.putExtra("cardMsg", map);
                        intent.putExtra("getMoney", editTextGetMoney.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        showServiceError(ave);
                    }
                }
            });
        }
    }

    /**
     * Seconds left in the countdown. The counting thread writes it, and processTimeCount reads it
     * when CALL_TIME_COUNT is handled.
     */
    private int time = 180;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run resets the count to 180 and posts once per second before decrementing. That
            // makes 181 posts, for 180 down to 0, unless isRun is cleared first.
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

    private void processTimeCount() {
        // At 0 or below, the link is re-enabled with the resend text. Above 0, it shows the
        // seconds left and stays disabled, which also keeps a second countdown from starting
        // during a running one.
        if(time <= 0) {
            textViewGetSmsCode.setText("重发验证码");
            textViewGetSmsCode.setEnabled(true);
        } else if(time > 0) {
            textViewGetSmsCode.setText(time + "秒后重新获取");
            textViewGetSmsCode.setEnabled(false);
        }
    }

    private void initData() {
        // A missing card field or no signed-in user returns here, leaving every label, including
        // the available amount, at its layout default.
        if(map == null
                || map.get("bankName") == null
                || map.get("cardNo") == null
                || AVUser.getCurrentUser() == null
                || map.get("bank") == null) {
            return;
        }
        textViewCanGetMoney.setText("当前可提取现金：" + canGetMoney);
        textViewBankName.setText(map.get("bankName").toString());
        textViewCardNo.setText("**** **** **** " + map.get("cardNo").toString());
        textViewMblNo.setText("验证码将会发送至：" + AVUser.getCurrentUser().getString("mobilePhoneNumber"));

        String imageName = map.get("bank").toString();
        if(imageName == null || imageName.equals("")) {
            return;
        }
        // Maps the card's bank code to the drawable of the same name. An unrecognised code keeps
        // the layout's default image.
        if(imageName.equals("abc")) {
            imageViewBankIcon.setImageResource(R.drawable.abc);
        } else if(imageName.equals("bcm")) {
            imageViewBankIcon.setImageResource(R.drawable.bcm);
        } else if(imageName.equals("bob")) {
            imageViewBankIcon.setImageResource(R.drawable.bob);
        } else if(imageName.equals("boc")) {
            imageViewBankIcon.setImageResource(R.drawable.boc);
        } else if(imageName.equals("bosh")) {
            imageViewBankIcon.setImageResource(R.drawable.bosh);
        } else if(imageName.equals("ccb")) {
            imageViewBankIcon.setImageResource(R.drawable.ccb);
        } else if(imageName.equals("ceb")) {
            imageViewBankIcon.setImageResource(R.drawable.ceb);
        } else if(imageName.equals("cgb")) {
            imageViewBankIcon.setImageResource(R.drawable.cgb);
        } else if(imageName.equals("cib")) {
            imageViewBankIcon.setImageResource(R.drawable.cib);
        } else if(imageName.equals("cmb")) {
            imageViewBankIcon.setImageResource(R.drawable.cmb);
        } else if(imageName.equals("cmbc")) {
            imageViewBankIcon.setImageResource(R.drawable.cmbc);
        } else if(imageName.equals("cncb")) {
            imageViewBankIcon.setImageResource(R.drawable.cncb);
        } else if(imageName.equals("czb")) {
            imageViewBankIcon.setImageResource(R.drawable.czb);
        } else if(imageName.equals("dlcb")) {
            imageViewBankIcon.setImageResource(R.drawable.dlcb);
        } else if(imageName.equals("gzcb")) {
            imageViewBankIcon.setImageResource(R.drawable.gzcb);
        } else if(imageName.equals("hxb")) {
            imageViewBankIcon.setImageResource(R.drawable.hxb);
        } else if(imageName.equals("icbc")) {
            imageViewBankIcon.setImageResource(R.drawable.icbc);
        } else if(imageName.equals("jlbk")) {
            imageViewBankIcon.setImageResource(R.drawable.jlbk);
        } else if(imageName.equals("pab")) {
            imageViewBankIcon.setImageResource(R.drawable.pab);
        } else if(imageName.equals("psbc")) {
            imageViewBankIcon.setImageResource(R.drawable.psbc);
        } else if(imageName.equals("sjbc")) {
            imageViewBankIcon.setImageResource(R.drawable.sjbc);
        } else if(imageName.equals("spdb")) {
            imageViewBankIcon.setImageResource(R.drawable.spdb);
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

    /**
     * Service errors are expected as JSON with "code" and "error" fields, parsed into ErrorObj.
     * Any other body shows a network notice.
     */
    private void showServiceError(AVException e) {
        ErrorObj errorObj = null;
        try {
            // Gson throws on a message that is not JSON, and the catch turns that into a null
            // result.
            errorObj = new Gson().fromJson(e.getMessage(), ErrorObj.class);
        } catch (Exception ex) {
            errorObj = null;
        }
        // A JSON body without an error field also falls back to the network notice.
        showToastText(errorObj != null && errorObj.getError() != null ? errorObj.getError() : "网络异常，请稍后重试。");
    }

    @Override
    public void onDestroy() {
        // Clearing isRun before super stops the countdown thread at its next loop check, so it
        // stops posting updates for this finished screen.
        isRun = false;
        super.onDestroy();
    }

    /**
     * Gson fills code and error by field name from the error JSON. Only error is read, in
     * showServiceError.
     */
    class ErrorObj {
        private int code;
        private String error;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
