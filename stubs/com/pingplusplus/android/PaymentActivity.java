// Stand-in for the Ping++ payment screen. Payment is an outside billing service that is not
// rebuilt: this screen never pays. It finishes at once with RESULT_OK and the answer Ping++ gives
// for a charge that was not paid (pay_result "fail"), whatever charge (extra
// "com.pingplusplus.android.PaymentActivity.CHARGE") or setting it is given.
// The manifest maps <package>.wxapi.WXPayEntryActivity, which PayVipMoneyActivity starts, to it.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "payment_unavailable");
        result.putExtra("extra_msg", "no payment service in this build; the charge was not paid");
        setResult(RESULT_OK, result);
        finish();
    }
}
