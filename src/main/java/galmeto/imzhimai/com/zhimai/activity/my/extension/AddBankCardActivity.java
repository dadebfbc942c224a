/*
 * Shows the user's bound bank cards and lets them add, unbind or pick one for withdrawal,
 * depending on Intent extras. onCreate reads the extras, wires views and listeners, then initData
 * calls the getBankCards cloud function and swaps between the no-card and has-card layouts. In
 * withdraw mode a tapped card opens GetMoneyActivity; otherwise it opens an unbind dialog that
 * leads to DelCardActivity. The add-card buttons open CheckBankCardActivity only when the amount
 * extra is at least 100. Every child screen is started with the same request code, so any of them
 * returning RESULT_OK makes onActivityResult reload the list.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.adapter.AddBankCardAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;

public class AddBankCardActivity extends BaseActivity {

    private View layoutAddCard;
    private View layoutNoCard;
    private View layoutHaveCard;


    private ListView listView;
    private ArrayList<HashMap<String,Object>> avObjects;
    private AddBankCardAdapter addBankCardAdapter;
    private View layoutAddCard2;
    private TextView textViewCanGetMoney;
    /**
     * Withdraw-mode flag from the Intent. It decides whether the withdrawable-cash label is shown
     * and whether a card tap withdraws or unbinds.
     */
    private boolean isGetMOney = false;
    private String canGetMoney;  //可以提现多少钱

    /**
     * Defaults to 0 when the extra is missing, which keeps the add-card buttons blocked by the 100
     * threshold in onClick.
     */
    private int getMoneyMount = 0;

    private String title = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        isGetMOney = this.getIntent().getBooleanExtra("isGetMOney", false);
        canGetMoney = this.getIntent().getStringExtra("canGetMoney");
        getMoneyMount = this.getIntent().getIntExtra("getMoneyMount",0);
        title = this.getIntent().getStringExtra("title");
        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);//通知栏所需颜色
        // Runs after findViews because the async callback writes into listView, the adapter and
        // both layouts.
        initData();
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        initHead();
        setTitle(title);
        layoutAddCard = this.findViewById(R.id.layoutAddCard);
        layoutNoCard = this.findViewById(R.id.layoutNoCard);
        layoutHaveCard = this.findViewById(R.id.layoutHaveCard);
        layoutAddCard2 = this.findViewById(R.id.layoutAddCard2);
        listView = (ListView) this.findViewById(R.id.listView);
        textViewCanGetMoney = (TextView) this.findViewById(R.id.textViewCanGetMoney);



        if(isGetMOney){
            textViewCanGetMoney.setVisibility(View.VISIBLE);
            textViewCanGetMoney.setText("当前可提取现金："+canGetMoney);
        }else{
            textViewCanGetMoney.setVisibility(View.GONE);
        }


        addBankCardAdapter = new AddBankCardAdapter(this);
        listView.setAdapter(addBankCardAdapter);
    }

    @Override
    public void addAction() {
        addBackAction();
        layoutAddCard.setOnClickListener(this);
        layoutAddCard2.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // avObjects is only filled after getBankCards returned a non-empty map, and the
                // adapter is handed that same list, so the row position indexes it directly.
                HashMap<String,Object> map = avObjects.get(position);
                if(isGetMOney){
                    Intent intent = new Intent(AddBankCardActivity.this, GetMoneyActivity.class);
                    intent.putExtra("cardMsg",map);
                    intent.putExtra("canGetMoney", canGetMoney);
                    // The request code Values.RESULT_OK is what onActivityResult checks, so a
                    // RESULT_OK from this screen reloads the card list.
                    startActivityForResult(intent, Values.RESULT_OK);
                }else{
                    showDelDialog(map);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v == layoutAddCard || v == layoutAddCard2){
            // Amounts 0 to 99 only show a toast; 100 or more opens the card check screen.
            if(getMoneyMount < 100){
                showToastText("余额超过100才能添加银行卡提现！");
            }else {
                Intent intent = new Intent(this, CheckBankCardActivity.class);
                startActivityForResult(intent, Values.RESULT_OK);
            }

        }
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the shared request code and a RESULT_OK result are required, so backing out of a
        // child screen leaves the current list as it is.
        if(requestCode == Values.RESULT_OK && resultCode == RESULT_OK){
            initData();
        }
    }

    private void initData() {
        //查询已绑定的银行卡
        AVCloud.callFunctionInBackground("getBankCards", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // An error shows its message. A null result with no error changes nothing on
                // screen.
                if(e == null && o != null){
                    HashMap<String,Object> hashmap = (HashMap<String,Object>) o;
                    if(hashmap != null && hashmap.size() > 0){
                        avObjects = new ArrayList<HashMap<String, Object>>();
                        avObjects = (ArrayList<HashMap<String, Object>>) hashmap.get("cards");

                        //设置listview高度
                        float listHeight = avObjects.size() * 60;
                        int hight = dip2px(AddBankCardActivity.this, listHeight + 1);
                        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) listView.getLayoutParams(); //取控件listView当前的布局参数
                        linearParams.height = hight;
                        listView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件listView

                        addBankCardAdapter.setAvObjects(avObjects);
                        addBankCardAdapter.notifyDataSetChanged();
                        layoutNoCard.setVisibility(View.GONE);
                        layoutHaveCard.setVisibility(View.VISIBLE);
                    }else{
                        layoutNoCard.setVisibility(View.VISIBLE);
                        layoutHaveCard.setVisibility(View.GONE);
                    }
                }else if(e != null){
                    showToastText(e.getMessage());
                }
            }
        });
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For 181dp at density 2.0, 181 * 2.0 + 0.5 = 362.5, which
        // truncates to 362px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void showDelDialog(final HashMap<String,Object> map){
        // The left button confirms the unbind and the right button only dismisses the dialog.
        new MyCustomDialog(this, R.style.MyDialog, "确定解绑该银行卡?", "解绑", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
            @Override
            public void onRightBtnClick(Dialog dialog) {
                //取消
                dialog.dismiss();
            }

            @Override
            public void onLeftBtnClick(Dialog dialog) {
                //确定
                Intent intent = new Intent(AddBankCardActivity.this, DelCardActivity.class);
                // Passes only the card's objectId, which DelCardActivity needs to be non-empty or
                // it finishes at once.
                intent.putExtra("objectId",map.get("objectId").toString());
                startActivityForResult(intent, Values.RESULT_OK);
                dialog.dismiss();
                dialog.cancel();
            }
        }).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the onPause call below.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

}
