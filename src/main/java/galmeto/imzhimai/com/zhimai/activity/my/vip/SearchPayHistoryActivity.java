/*
 * Shows the current user's VIP orders and lets an unpaid one be paid again. initData queries Order
 * objects owned by the current user, with their product included and the most recently updated
 * first. It fills avObjects and asks call() to refresh the adapter through the handler; an empty
 * result shows the no-order text instead of the list. Tapping a row checks that the order's
 * product is still on sale. For status 0 it then opens PayVipMoneyActivity in mode 1 with the
 * order's id, title and price.
 */
package galmeto.imzhimai.com.zhimai.activity.my.vip;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.SearchPayHistoryAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 查询会员购买记录,即我的订单
 *
 */
public class SearchPayHistoryActivity extends BaseActivity {

    private ListView listView;

    private SearchPayHistoryAdapter searchPayHistoryAdapter;

    /**
     * Query results in display order; a list position indexes directly into it. Null until the
     * query returns.
     */
    private ArrayList<AVObject> avObjects;

    private TextView tv_none_order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pay_history);
        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        initData();
    }

    @Override
    public void call(int callID, Object... args) {
        // Pushes the current avObjects into the adapter and redraws the list; triggered from
        // initData's callback.
        if (callID == Values.CALL_UPDATA_ADDMONEY){
            searchPayHistoryAdapter.setAvObjects(avObjects);
            searchPayHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void findViews() {
        initHead();
        setTitle("我的订单");
        tv_none_order = (TextView) findViewById(R.id.tv_none_order);
        listView = (ListView) findViewById(R.id.listView);
        searchPayHistoryAdapter = new SearchPayHistoryAdapter(this);
        listView.setAdapter(searchPayHistoryAdapter);
    }

    @Override
    public void addAction() {
        addBackAction();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AVObject avObject = avObjects.get(position);
                String product;
                // Reading the product as text fails when the field is missing, and that case is
                // reported as an off-sale product.
                try {
                    product = avObjects.get(position).get("product").toString();
                }catch (Exception e){
                    showToastText("该产品已下架！");
                    return;
                }

                if (!(product == null) && !(product.equals(""))){

                    try {
                        // The product text is parsed back into an object. A null result or an
                        // onSale of false shows the off-sale toast, and a parse error ends the tap
                        // without any message.
                        AVObject proAV = AVObject.parseAVObject(product);
                        if (proAV == null){
                            showToastText("该产品已下架！");
                            return;
                        }else {
                            boolean isOnSale = proAV.getBoolean("onSale");
                            if (!isOnSale){
                                showToastText("该产品已下架！");
                                return;
                            }
                        }
                    }catch (Exception e){
                        return;
                    }

                    // Only status 0 orders open the payment screen; taps on orders with any other
                    // status do nothing.
                    int state = avObject.getInt("status");
                    if (state == 0){
                        JSONObject object = (JSONObject) avObject.get("receipt");
                        String title = object.getString("body");
                        String p = object.getString("amount");
                        // The receipt amount is divided by 100 before display. For example "9900"
                        // becomes 99.0 and is passed as the price string "99.0", which
                        // PayVipMoneyActivity shows as ￥99.00.
                        float pr = Float.valueOf(p) / 100;

                        Intent intent = new Intent(SearchPayHistoryActivity.this, PayVipMoneyActivity.class);
                        intent.putExtra("function", 1);
                        // The order's own objectId goes in as "receipt", which PayVipMoneyActivity
                        // sends to buyVip as orderId.
                        intent.putExtra("receipt", avObject.getObjectId());
                        intent.putExtra("title", title);
                        intent.putExtra("price", String.valueOf(pr));
                        startActivity(intent);
                    }
                }else {
                    SearchPayHistoryActivity.this.showToastText("该产品已下架！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void initData(){
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("Order");
        avQuery.whereEqualTo("owner", AVUser.getCurrentUser());
        // Includes the product so the tap handler can read its onSale flag without a further
        // query.
        avQuery.include("product");
        avQuery.orderByDescending("updatedAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null){
                    if (list != null && list.size() > 0) {
                        tv_none_order.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        avObjects = new ArrayList<AVObject>();
                        for (int i = 0; i < list.size(); i++){
                            avObjects.add(list.get(i));
                            // The adapter refresh is routed through runCallFunctionInHandler to
                            // call(), and is requested after each added item.
                            runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
                        }
                    }else {
                        tv_none_order.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        showToastText("还没有任何订单");
                    }
                }else {
                    showToastText(e.getMessage());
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
}
