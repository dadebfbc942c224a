/*
 * Shows the user's income and expense history in a list, with the withdrawable amount from the
 * intent shown as a header line. initData starts one cloud function call and a chain of two
 * queries, all in the background. Their callbacks fill lists and post CALL_UPDATA_ADDMONEY through
 * runCallFunctionInHandler. call() then hands the BalanceOfPayments rows to the adapter. findViews
 * must run before initData, because initData writes to the header text view and the callbacks rely
 * on the adapter that findViews creates.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.GetAndSetMoneyAdapter;
import galmeto.imzhimai.com.zhimai.bean.BalanceOfPayments;
import galmeto.imzhimai.com.zhimai.bean.GetAndSet;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

/**
 * 收支明细
 */
public class GetAndSetMoneyActivity extends BaseActivity {

    private ListView listView;

    private GetAndSetMoneyAdapter getAndSetMoneyAdapter;

    /**
     * Rows built from the getTransactions result, and the only list that call() passes to the
     * adapter. Rows are appended and never cleared, so a later completed callback would add rows
     * after those already present.
     */
    private ArrayList<BalanceOfPayments> getAndSets2 = new ArrayList<BalanceOfPayments>();

    private TextView textViewCanGetMoney;

    private String canGetMoney;

    /**
     * Holds Benefit entries (type true) followed by Withdraw entries (type false). It is created
     * fresh in initData and filled by the chained queries there.
     */
    private ArrayList<GetAndSet> getAndSets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_and_set_money);
        canGetMoney = getIntent().getStringExtra("canGetMoney");
        // A missing or empty extra falls back to a zero amount, so the header line always has a
        // value to show.
        if(canGetMoney == null || canGetMoney.equals("")) {
            canGetMoney = "¥ 0.00";
        }

        findViews();
        addAction();
        // Translucent status is requested only from KitKat on. The tint manager then colours the
        // area behind the status bar with main_color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // initData runs last because it writes to textViewCanGetMoney, which findViews looks up,
        // and its callbacks post updates that reach the adapter created there.
        initData();
    }

    @Override
    public void call(int callID, Object... args) {
        if(callID == Values.CALL_UPDATA_ADDMONEY) {
            // Runs when a callback posts CALL_UPDATA_ADDMONEY. An empty getAndSets2 leaves the
            // adapter untouched, so a user with no transactions keeps the list as it was first
            // bound.
            if(getAndSets2 != null && getAndSets2.size() != 0) {
                getAndSetMoneyAdapter.setGetAndSets(getAndSets2);
                getAndSetMoneyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("收支明细");

        listView = (ListView) findViewById(R.id.listView);
        getAndSetMoneyAdapter = new GetAndSetMoneyAdapter(this);

        textViewCanGetMoney = (TextView) findViewById(R.id.textViewCanGetMoney);

        listView.setAdapter(getAndSetMoneyAdapter);
    }

    @Override
    public void addAction() {
        addBackAction();

    }

    @Override
    public void onClick(View v) {

    }

    private void initData() {
        textViewCanGetMoney.setText("当前可提取现金：" + canGetMoney);
        getAndSets = new ArrayList<GetAndSet>();
        // Null parameters call the cloud function with no arguments. The callback expects a List
        // of maps, each carrying desc, amount, timestamp, status and error keys.
        AVCloud.callFunctionInBackground("getTransactions", null, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    if(o != null) {
                        try {
                            // The casts below rely on the server's types: amount must arrive as an
                            // Integer and timestamp as a Long. A type mismatch, a missing desc
                            // (toString on null) or a result that is not a list throws into the
                            // catch, which only prints the trace. Rows added before the failure
                            // stay in getAndSets2, but no refresh is posted.
                            List<HashMap> list = (List<HashMap>) o;

                            for (int i = 0; i < list.size(); i++) {
                                BalanceOfPayments bop = new BalanceOfPayments();
                                bop.setDesc(list.get(i).get("desc").toString());
                                bop.setAmount((int) list.get(i).get("amount"));
                                // The timestamp is taken as milliseconds since the epoch, as new
                                // Date(long) requires, then turned into display text by
                                // DateUtil.dateToString3.
                                bop.setDate(DateUtil.dateToString3(new Date((long) list.get(i).get("timestamp"))));
                                bop.setStatus((String) list.get(i).get("status"));
                                bop.setError((String) list.get(i).get("error"));

                                getAndSets2.add(bop);
                            }

                            // Posted once, after the whole list is built, so the adapter receives
                            // every row in a single update.
                            runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
                        }catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(GetAndSetMoneyActivity.this, "异常{" + e.getMessage() + "}", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //收益
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Benefit");
        // Both queries filter on the signed-in user and sort newest first by createdAt.
        avQuery.whereEqualTo("owner", AVUser.getCurrentUser());
        avQuery.orderByDescending("createdAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if(list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            GetAndSet getAndSet = new GetAndSet();
                            getAndSet.setType(true);
                            getAndSet.setAvObject(list.get(i));
                            getAndSets.add(getAndSet);
                        }
                    }

                    //提现
                    AVQuery<AVObject> avQuery2 = new AVQuery<AVObject>("Withdraw");
                    avQuery2.whereEqualTo("owner", AVUser.getCurrentUser());
                    avQuery2.orderByDescending("createdAt");
                    avQuery2.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if(e == null) {
                                if(list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        GetAndSet getAndSet = new GetAndSet();
                                        getAndSet.setType(false);
                                        getAndSet.setAvObject(list.get(i));
                                        getAndSets.add(getAndSet);
                                    }
                                }
                                // Posted even when the Withdraw query returns no rows.
                                runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);

                            } else {
                                showToastText(e.getMessage());
                            }
                        }
                    });
                } else {
                    showToastText(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the AVAnalytics.onPause call below, so the analytics library sees when this
        // screen becomes visible and when it leaves.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
