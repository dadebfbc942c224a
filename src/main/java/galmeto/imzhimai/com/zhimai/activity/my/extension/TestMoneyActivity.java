/*
 * Provides a test form that keeps running totals in TestMoneyDataKeeper storage under string keys.
 * On OK, the entered people count is added to the stored "people" total, and the two VIP fields
 * are added to "vippeople". Earnings of 24 per VipOne count and 12 per VipTwo count are added to
 * "allgetmoney". The today, get-money and can-get-money fields are stored as entered under their
 * own keys, overwriting earlier values. Each total is written back as decimal text, so later
 * presses build on it.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.keeper.TestMoneyDataKeeper;

public class TestMoneyActivity extends BaseActivity{
    private EditText editTextToday,editTextGetMoney,editTextCanGetMoney,editTextVipOnePeople,editTextVipTwoPeople,editTextPeople;
    /**
     * These two are TextViews despite their names; they show accumulated totals and are not used
     * for input.
     */
    private TextView editTextAllGetMoney,editTextVipPeople;
    private Button buttonOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_money);
        findViews();
        addAction();
    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        editTextToday= (EditText) findViewById(R.id.editTextToday);
        editTextGetMoney= (EditText) findViewById(R.id.editTextGetMoney);
        editTextCanGetMoney= (EditText) findViewById(R.id.editTextCanGetMoney);
        editTextAllGetMoney= (TextView) findViewById(R.id.editTextAllGetMoney);
        editTextVipOnePeople= (EditText) findViewById(R.id.editTextVipOnePeople);
        editTextVipTwoPeople= (EditText) findViewById(R.id.editTextVipTwoPeople);
        editTextPeople= (EditText) findViewById(R.id.editTextPeople);
        editTextVipPeople= (TextView) findViewById(R.id.editTextVipPeople);
        buttonOk= (Button) findViewById(R.id.buttonOk);
    }

    @Override
    public void addAction() {
        addBackAction();
        buttonOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(buttonOk==v){
            int peopleInt;
            //---------setpeople--------------------
            String people= TestMoneyDataKeeper.getTestMoneyData(TestMoneyActivity.this,"people");
            if(people==null || people.equals("")){
                // An empty people or VIP field counts as 0.
                peopleInt=fieldInt(editTextPeople);
            }else{
                // Integer.valueOf throws NumberFormatException if the stored text or the entry is
                // not a plain integer, for example "2.5".
                peopleInt=fieldInt(editTextPeople)+Integer.valueOf(TestMoneyDataKeeper.getTestMoneyData(TestMoneyActivity.this,"people"));
            }
            // The stored value is overwritten with the sum as decimal text, and the next press
            // adds to it.
            TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"people",peopleInt+"");
            // The new total is shown as the empty field's hint, so pressing again without editing
            // adds nothing: stored 5 plus entry 3 gives 8, and the next press keeps 8.
            editTextPeople.setText("");
            editTextPeople.setHint(peopleInt+"");
            //-----------setpeople---------------------

            //---------setvippeople--------------------
            int vippeopleInt;
            // The VIP total is shown as the view's text, and the two VIP fields are not cleared.
            // Pressing again therefore adds the same entries again: stored 4 with entries 1 and 2
            // gives 7, then 10.
            String vippeople= TestMoneyDataKeeper.getTestMoneyData(TestMoneyActivity.this,"vippeople");
            if(vippeople==null || vippeople.equals("")){
                vippeopleInt=fieldInt(editTextVipOnePeople)+fieldInt(editTextVipTwoPeople);
            }else{
                vippeopleInt=Integer.valueOf(vippeople)+fieldInt(editTextVipOnePeople)+fieldInt(editTextVipTwoPeople);
            }
            TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"vippeople",vippeopleInt+"");
            editTextVipPeople.setText(vippeopleInt+"");
            //---------setvippeople--------------------
            int getmoneyInt=fieldInt(editTextVipOnePeople)*24+fieldInt(editTextVipTwoPeople)*12;
            String getmoney= TestMoneyDataKeeper.getTestMoneyData(TestMoneyActivity.this,"allgetmoney");
            // If no total is stored yet, this press's earnings become the total.
            if(getmoney==null || getmoney.equals("")){

            }else{
                getmoneyInt=getmoneyInt+Integer.valueOf(getmoney);
            }
            TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"allgetmoney",getmoneyInt+"");
            editTextAllGetMoney.setText(getmoneyInt+"");
            // Unlike the totals above, these three values are stored exactly as typed, with no
            // integer check. An empty field is saved as "0".
            if(editTextToday.getText()==null || editTextToday.getText().toString().equals("") ){
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"today","0");
            }else{
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"today",editTextToday.getText().toString());
            }
            if(editTextGetMoney.getText()==null || editTextGetMoney.getText().toString().equals("") ){
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"getmoney","0");
            }else{
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"getmoney",editTextGetMoney.getText().toString());
            }
            if(editTextCanGetMoney.getText()==null || editTextCanGetMoney.getText().toString().equals("") ){
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"cangetmoney","0");
            }else{
                TestMoneyDataKeeper.setTestMoneyData(TestMoneyActivity.this,"cangetmoney",editTextCanGetMoney.getText().toString());
            }
        }
    }

    /**
     * Reads a field as an int. Text that is not an integer, including values outside the int
     * range, makes Integer.valueOf throw.
     */
    private int fieldInt(EditText editText) {
        String text=editText.getText().toString();
        return text.equals("")?0:Integer.valueOf(text);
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
