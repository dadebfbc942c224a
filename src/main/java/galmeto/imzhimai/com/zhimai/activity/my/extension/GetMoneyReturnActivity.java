/*
 * Shows the result screen after a withdrawal to a bank card. onCreate reads the amount text and a
 * card-details map from the launching intent, then turns the amount into Chinese-locale currency
 * text before the views are bound. initData then fills in the amount, card number, bank name and a
 * bank icon chosen by a short code. Tapping the OK area closes the screen, and onResume and
 * onPause report the page to AVAnalytics.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;

public class GetMoneyReturnActivity extends BaseActivity {
    private TextView textViewGetMoney;
    private ImageView imageViewBankIcon;
    private TextView textViewBankName, textViewCardNo;
    private View layoutOk;
    /**
     * Holds the raw "getMoney" extra until onCreate replaces it with the formatted currency text
     * that initData shows.
     */
    private String getMoney;
    /**
     * Card details from the "cardMsg" extra; initData calls toString on the values under "cardNo",
     * "bankName" and "bank", so each of these keys must hold a non-null value.
     */
    private HashMap<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money_return);
        getMoney = getIntent().getStringExtra("getMoney");
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("cardMsg");
        // Double.parseDouble inside getMoneyType throws if the extra is missing or not numeric,
        // and it does so before any view is bound.
        getMoney = getMoneyType(getMoney);
        findViews();
        addAction();
        // The translucent status bar is requested only on KitKat and later; the tint manager below
        // then colours the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
        // Must run after findViews, because it writes into the views bound there.
        initData();
    }

    @Override
    public void call(int callID, Object... args) {

    }


    @Override
    public void findViews() {
        initHead();
        setTitle("提现到银行卡");
        textViewGetMoney = (TextView) findViewById(R.id.textViewGetMoney);
        imageViewBankIcon = (ImageView) findViewById(R.id.imageViewBankIcon);
        textViewBankName = (TextView) findViewById(R.id.textViewBankName);
        textViewCardNo = (TextView) findViewById(R.id.textViewCardNo);
        layoutOk = findViewById(R.id.layoutOk);
    }

    @Override
    public void addAction() {
        addBackAction();
        // The activity itself is the click listener, and onClick picks the view by comparing
        // references.
        layoutOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutOk) {
            // OK only closes this screen; no result is set for the caller.
            finish();
        }
    }

    private void initData() {
        textViewGetMoney.setText(getMoney);
        // The displayed text is the prefix "尾号" followed by the stored value under "cardNo".
        textViewCardNo.setText("尾号" + map.get("cardNo").toString());
        textViewBankName.setText(map.get("bankName").toString());
        String imageName = map.get("bank").toString();
        // If the code is empty or matches none of the codes below, the ImageView keeps whatever
        // image the layout gave it.
        if (imageName != null && !imageName.equals("")) {
            if (imageName.equals("abc")) {
                imageViewBankIcon.setImageResource(R.drawable.abc);
            } else if (imageName.equals("bcm")) {
                imageViewBankIcon.setImageResource(R.drawable.bcm);
            } else if (imageName.equals("bob")) {
                imageViewBankIcon.setImageResource(R.drawable.bob);
            } else if (imageName.equals("boc")) {
                imageViewBankIcon.setImageResource(R.drawable.boc);
            } else if (imageName.equals("bosh")) {
                imageViewBankIcon.setImageResource(R.drawable.bosh);
            } else if (imageName.equals("ccb")) {
                imageViewBankIcon.setImageResource(R.drawable.ccb);
            } else if (imageName.equals("ceb")) {
                imageViewBankIcon.setImageResource(R.drawable.ceb);
            } else if (imageName.equals("cgb")) {
                imageViewBankIcon.setImageResource(R.drawable.cgb);
            } else if (imageName.equals("cib")) {
                imageViewBankIcon.setImageResource(R.drawable.cib);
            } else if (imageName.equals("cmb")) {
                imageViewBankIcon.setImageResource(R.drawable.cmb);
            } else if (imageName.equals("cmbc")) {
                imageViewBankIcon.setImageResource(R.drawable.cmbc);
            } else if (imageName.equals("cncb")) {
                imageViewBankIcon.setImageResource(R.drawable.cncb);
            } else if (imageName.equals("czb")) {
                imageViewBankIcon.setImageResource(R.drawable.czb);
            } else if (imageName.equals("dlcb")) {
                imageViewBankIcon.setImageResource(R.drawable.dlcb);
            } else if (imageName.equals("gzcb")) {
                imageViewBankIcon.setImageResource(R.drawable.gzcb);
            } else if (imageName.equals("hxb")) {
                imageViewBankIcon.setImageResource(R.drawable.hxb);
            } else if (imageName.equals("icbc")) {
                imageViewBankIcon.setImageResource(R.drawable.icbc);
            } else if (imageName.equals("jlbk")) {
                imageViewBankIcon.setImageResource(R.drawable.jlbk);
            } else if (imageName.equals("pab")) {
                imageViewBankIcon.setImageResource(R.drawable.pab);
            } else if (imageName.equals("psbc")) {
                imageViewBankIcon.setImageResource(R.drawable.psbc);
            } else if (imageName.equals("sjbc")) {
                imageViewBankIcon.setImageResource(R.drawable.sjbc);
            } else if (imageName.equals("spdb")) {
                imageViewBankIcon.setImageResource(R.drawable.spdb);
            }
        }
    }

    /**
     * Parses the text as a double and formats it with the CHINA currency format, so "1234.5"
     * becomes a yuan sign followed by "1,234.50". Null input or text that is not a number throws
     * instead of returning.
     */
    public String getMoneyType(String money) {
        Double numDouble = Double.parseDouble(money);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(numDouble);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause must be paired with AVAnalytics so it can time this page.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
