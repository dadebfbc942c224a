/*
 * Lets the user pay for a VIP product or an existing unpaid order through a chosen payment
 * channel. The launching intent's "function" extra picks the mode: 0 carries an AddMoney product,
 * and 1 carries an order id, a title and a price string. A channel click calls the "buyVip" cloud
 * function, and its charge is handed through call() to a payment activity. onActivityResult then
 * schedules a "checkOrderStatus" call ten seconds later via mRunnable and mHandler, unless
 * onNewIntent first reports success and clears isShowLoading. orderId is shared between the buyVip
 * callback and that later status check.
 */
package galmeto.imzhimai.com.zhimai.activity.my.vip;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.pingplusplus.android.PingppLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.bean.AddMoney;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 会员自费界面
 *
 */
public class PayVipMoneyActivity extends BaseActivity {

    /**
     * Product being bought; set only in mode 0.
     */
    private AddMoney addMoney;
    private TextView textViewTitle;
    private TextView textViewMoney;
    private String price;

    private View layoutWeiXinPay;
    private View layoutZhiFuBaoPay;
    private View layoutYinLianPay;

    /**
     * Mode from the "function" extra: 0 for a new product purchase, 1 for paying an existing
     * order, -1 when the extra is absent.
     */
    private int function;
    /**
     * Existing order id in mode 1, sent to buyVip as "orderId".
     */
    private String receipt;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_vip_money);
        // The -1 default marks an intent without the extra, which closes the screen below.
        function = getIntent().getIntExtra("function", -1);
        if (function == 0){
            addMoney = (AddMoney) getIntent().getSerializableExtra("addMoney");
        }else if (function == 1){
            receipt = getIntent().getStringExtra("receipt");
            title = getIntent().getStringExtra("title");
            price = getIntent().getStringExtra("price");
        }
        if (function == -1)
            finish();

        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        // Runs after findViews so the title and amount views already exist.
        initData();
    }

    /**
     * Reached through runCallFunctionInHandler from the buyVip callback, with the charge map as
     * args[0]. The map is serialized to JSON and passed under the Ping++ charge key to the
     * WXPayEntryActivity inside this app's package. The outcome comes back in onActivityResult
     * under REQUEST_CODE_PAYMENT.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.CALL_UPDATA_ADDMONEY){
            HashMap<String,Object> chargeMap = (HashMap<String, Object>) args[0];
            String charge = JSON.toJSONString(chargeMap);
            PingppLog.DEBUG = true;

            Intent intent = new Intent();
            String packageName = getPackageName();
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, Values.REQUEST_CODE_PAYMENT);
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("支付方式");
        textViewTitle = (TextView) findViewById(R.id.textViewTitle2);
        textViewMoney = (TextView) findViewById(R.id.textViewMoney);

        layoutWeiXinPay = findViewById(R.id.layoutWeiXinPay);
        layoutZhiFuBaoPay = findViewById(R.id.layoutZhiFuBaoPay);
        layoutYinLianPay = findViewById(R.id.layoutYinLianPay);
    }

    @Override
    public void addAction() {
        addBackAction();
        layoutWeiXinPay.setOnClickListener(this);
        layoutZhiFuBaoPay.setOnClickListener(this);
        layoutYinLianPay.setOnClickListener(this);
    }

    /**
     * Each payment row maps to the channel string sent to buyVip: wx, alipay or upacp.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutWeiXinPay){
            createDingDan("wx");
        }else if (v == layoutZhiFuBaoPay){
            createDingDan("alipay");
        }else if (v == layoutYinLianPay){

            createDingDan("upacp");
        }
    }

    /**
     * Amount shown in mode 0, after the discount is applied.
     */
    private float money;
    private void initData() {
        if (function == 0) {
            textViewTitle.setText(addMoney.getTitle());

            float dis = Float.valueOf(addMoney.getDiscount());
            float pri =Float.valueOf(addMoney.getPrice());

            // A discount below 1 acts as a multiplier, and anything else means full price; e.g.
            // discount 0.8 and price 100 give 80.0, shown as ￥80.00.
            if (dis < 1){
                money = dis * pri;
            }else {
                money = pri;
            }

            textViewMoney.setText(getMoneyType("" + money));
        }else {
            textViewTitle.setText(title);
            textViewMoney.setText(getMoneyType(price));
        }
    }

    /**
     * Asks the buyVip cloud function to create a charge for the given channel. It identifies
     * either the product (mode 0) or the existing order (mode 1).
     */
    private void createDingDan(String type){
        Map<String, Object> parameters = new HashMap<String, Object>();

        if (function == 0)
            parameters.put("productId", addMoney.getObjectId());
        else
            parameters.put("orderId", receipt);

        parameters.put("channel", type);

        showLoadingDialog();
        AVCloud.callFunctionInBackground("buyVip", parameters, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                cancleLoading();
                if (e == null) {

                    HashMap<String, Object> response = (HashMap<String, Object>) object;
                    HashMap<String, Object> order = (HashMap<String, Object>) response.get("order");
                    // Kept for the delayed checkOrderStatus call made in mHandler.
                    orderId = order.get("objectId").toString();

                    HashMap<String, Object> charge = (HashMap<String, Object>) response.get("charge");

                    // Hands the charge to call() through the handler instead of starting the
                    // payment activity inside this callback.
                    runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY, charge);
                } else {
                    showToastText(e.getMessage());
                }
            }
        });
    }

    /**
     * Only a RESULT_OK return whose pay_result is "success" starts the wait: the loading dialog
     * stays up and the status check runs ten seconds later. Other pay_result values show a failure
     * toast, and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Values.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                if (result != null && result.equals("success")){
                    isShowLoading = true;
                    showLoadingDialog();
                    mHandler.postDelayed(mRunnable, 10 * 1000);
                }else {
                    showToastText("支付失败。");
                }
            }
        }
    }

    /**
     * Joins entries as 'key':'value' pairs separated by commas and wrapped in braces, using single
     * quotes and each value's toString. An empty map has no comma to trim and yields {}.
     */
    public static String hashMapToJson(HashMap map) {//直接循环拼装
        String string = "{";
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            string += "'" + e.getKey() + "':";
            string += "'" + e.getValue() + "',";
        }
        int lastComma = string.lastIndexOf(",");
        if (lastComma >= 0)
            string = string.substring(0, lastComma);
        string += "}";
        return string;
    }

    /**
     * True while a payment result is awaiting confirmation; the delayed check runs only if it is
     * still set.
     */
    boolean isShowLoading = false;
    private String orderId;

    //设置了10秒去检查订单状态
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };

    //10秒后做的事
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Skips the check once onNewIntent has cleared isShowLoading. Otherwise it asks
            // checkOrderStatus about the order saved from buyVip and closes the loading dialog on
            // either outcome.
            if (isShowLoading) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("orderId", orderId);
                AVCloud.callFunctionInBackground("checkOrderStatus", parameters, new FunctionCallback() {
                    @Override
                    public void done(Object object, AVException e) {
                        cancleLoading();
                        if (e == null) {
                            showToastText("购买成功。");
                        } else {
                            showToastText(e.getMessage());
                        }
                    }
                });
            }
        }
    };

    //再次回到本界面时视为购买成功
    @Override
    protected void onNewIntent(Intent intent) {
        // Being brought back to this activity with a new intent is taken as a finished purchase.
        // Clearing isShowLoading makes the pending ten-second check do nothing.
        super.onNewIntent(intent);
        isShowLoading = false;
        String s = getIntent().getStringExtra("orderId");
        cancleLoading();
        showToastText("购买成功。");
    }

    //将String转换成人民币形式（￥）
    public String getMoneyType(String money){
        // Parses the amount as a double and formats it with the China currency format, so "80.0"
        // becomes ￥80.00. A non-numeric string makes parseDouble throw NumberFormatException.
        Double numDouble = Double.parseDouble(money);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(numDouble);
    }

    /**
     * Reports session start and end to AVAnalytics for usage time.
     */
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
