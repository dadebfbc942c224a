/*
 * Lets the user pick a VIP product and go on to payment. initData queries the cloud class
 * "VIPProduct" for items on sale, ordered by "order", and turns each into an AddMoney. It then
 * triggers call with CALL_UPDATA_ADDMONEY through runCallFunctionInHandler. call sizes the list
 * view, selects the first product and refreshes the adapter. The selection is kept both in
 * checkAddMoney and as the adapter's check id, and row taps update both. Next sends the selected
 * product to PayVipMoneyActivity, and the terms link opens a web view with a URL from an online
 * config parameter.
 */
package galmeto.imzhimai.com.zhimai.activity.my.vip;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.adapter.AddMoneyAdapter;
import galmeto.imzhimai.com.zhimai.bean.AddMoney;
import galmeto.imzhimai.com.zhimai.commen.Values;

public class AddMoneyActivity extends BaseActivity {
    private TextView textViewXieYi;
    private View layoutNext;
    private ListView listView;
    private AddMoneyAdapter addMoneyAdapter;
    /**
     * The selected product. It is null until call applies the query result, and pressing Next
     * while it is null only shows a toast.
     */
    private AddMoney checkAddMoney;
    /**
     * Filled in the query callback; call and the row listener both index into it.
     */
    private ArrayList<AddMoney> addMoneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        findViews();
        addAction();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
        initData();
    }

    @Override
    public void call(int callID, Object... args) {
        // In this file, this ID is posted only after a non-empty query result, so get(0) below
        // always finds an element.
        if (callID == Values.CALL_UPDATA_ADDMONEY) {
                if(addMoneys!=null && addMoneys.size()>=0){
                    // The height is set to 60 dp per product plus 1 dp, converted to pixels. For
                    // example, 3 products at density 2.0 give (180+1)*2+0.5 = 362.5, which
                    // truncates to 362 px.
                    float hights=addMoneys.size()*60;
                    int hight=dip2px(this,hights+1);
                    // The cast requires the ListView's parent to be a LinearLayout; any other
                    // parent would throw ClassCastException.
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) listView.getLayoutParams();
                    linearParams.height =hight;
                    listView.setLayoutParams(linearParams);
                    // The first product is selected in both the field and the adapter, so the
                    // highlighted row and the product sent by Next match.
                    checkAddMoney=addMoneys.get(0);
                    addMoneyAdapter.setAddMoneys(addMoneys);
                    addMoneyAdapter.setCheckId(0);
                    addMoneyAdapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void findViews() {
        initHead();
        // getCurrentUser must return a logged-in user here. Its "vip" flag picks the renewal title
        // or the purchase title.
        if(AVUser.getCurrentUser().getBoolean("vip")){
            setTitle("续费");
        }else{
            setTitle("会员购买");
        }
        textViewXieYi = (TextView) findViewById(R.id.textViewXieYi);
        layoutNext = findViewById(R.id.layoutNext);
        listView = (ListView) findViewById(R.id.listView);
        addMoneyAdapter = new AddMoneyAdapter(this);
        listView.setAdapter(addMoneyAdapter);
    }

    @Override
    public void addAction() {
        addBackAction();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes addMoneys, which is the same list handed to the adapter in
                // call, so rows and entries line up.
                checkAddMoney = addMoneys.get(position);
                addMoneyAdapter.setCheckId(position);
                addMoneyAdapter.notifyDataSetChanged();
            }
        });
        // Both views go to onClick, which tells them apart by reference.
        layoutNext.setOnClickListener(this);
        textViewXieYi.setOnClickListener(this);
        // Gives press feedback: alpha 0.5 while touched, restored on ACTION_UP or ACTION_CANCEL.
        // Returning false lets the click listener still fire.
        layoutNext.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == layoutNext) {
            if(checkAddMoney==null){
                showToastText("请先选择。");
            }else{
                Intent vipWX = new Intent(AddMoneyActivity.this, PayVipMoneyActivity.class);
                // putExtra only accepts AddMoney because it is Serializable or Parcelable; the
                // receiving activity reads it under the key "addMoney".
                vipWX.putExtra("function", 0);
                vipWX.putExtra("addMoney", checkAddMoney);
                startActivity(vipWX);
            }
        } else if (v == textViewXieYi) {
            // The terms URL comes from the AVAnalytics online config parameter "viptermsUrl", not
            // from the product data.
            String url = AVAnalytics.getConfigParams(this, "viptermsUrl");
            Intent intent = new Intent(this, ActivityMyWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "服务协议");
            intent.putExtra("showShareItem", false);
            startActivity(intent);
        }
    }

    private void initData() {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("VIPProduct");
        // Only products flagged onSale are fetched, in ascending "order", so the list order and
        // the default first selection follow that field.
        avQuery.whereEqualTo("onSale",true);
        avQuery.orderByAscending("order");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if(list!=null && list.size()>0){
                        addMoneys=new ArrayList<AddMoney>();
                        for(int i=0;i<list.size();i++){
                            AddMoney addMoney=new AddMoney();
                            addMoney.setTitle(list.get(i).getString("title"));
                            // Price and discount are kept as the text of the cloud numbers.
                            // getNumber returning null for a missing field would make toString
                            // throw inside the callback.
                            addMoney.setPrice(list.get(i).getNumber("price").toString());
                            addMoney.setDuration(list.get(i).getInt("duration"));
                            addMoney.setDiscount(list.get(i).getNumber("discount").toString());
                            addMoney.setOrder(list.get(i).getInt("order"));
                            addMoney.setUrl(list.get(i).getString("url"));
                            addMoney.setBrief(list.get(i).getString("brief"));
                            addMoney.setOnSale(list.get(i).getBoolean("onSale"));
                            addMoney.setObjectId(list.get(i).getObjectId());
                            addMoneys.add(addMoney);
                        }
                        // Views are not touched here; the update happens in call, which is reached
                        // through runCallFunctionInHandler.
                        runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
                    }else{
                        // With an empty result, the list stays empty and checkAddMoney stays null.
                        showToastText("暂无。");
                    }
                } else {
                    showToastText(e.getMessage());
                }
            }
        });
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and adds 0.5 before truncating, so the result rounds to the
        // nearest pixel: 181 dp at density 1.5 gives 271.5+0.5, which is 272.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause report so AVAnalytics can time this page.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
