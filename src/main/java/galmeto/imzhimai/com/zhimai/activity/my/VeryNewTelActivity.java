/*
 * Lets the user enter a new phone number and checks that no existing account uses it before SMS
 * verification starts. A tap on the verify button trims the input and rejects it unless it is 11
 * characters long. It then runs a background query on the "_User" class for a matching
 * "mobilePhoneNumber". The query callback posts the outcome through runCallFunctionInHandler, so
 * call() receives it. call() either shows a toast or opens VeryfyNewTelSmsActivity with the number
 * in the "phone" extra.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 验证新的手机号码页面
 */
public class VeryNewTelActivity extends BaseActivity {
    private LinearLayout viewBack;
    private EditText ev_new_tel;
    private TextView regist_item_tv;
    private TextView textViewTitle;
    private Button bt_tel_verify;

    /**
     * findViews must run before addAction and the title text, because both use the view fields it
     * fills and would otherwise get null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_very_new_tel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        findViews();
        addAction();

        textViewTitle.setText("修改手机号码");

    }

    /**
     * Handles the result that the query callback posts with VERYFY_NEW_TEL_EXIST. args[0] is true
     * when at least one user already has the number, and only then does the page stay put.
     */
    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.VERYFY_NEW_TEL_EXIST) {
            boolean flagExist = (boolean) args[0];
            if (flagExist) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "该手机号码已经注册");
            } else {
                Intent intent = new Intent(this, VeryfyNewTelSmsActivity.class);
                // args[1] is the trimmed number that the query checked.
                intent.putExtra("phone", (String) args[1]);
                startActivity(intent);
            }
        }
    }

    @Override
    public void findViews() {
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        regist_item_tv = (TextView) findViewById(R.id.regist_item_tv);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        bt_tel_verify = (Button) findViewById(R.id.bt_tel_verify);
        ev_new_tel = (EditText) findViewById(R.id.ev_new_tel);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        bt_tel_verify.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The back view is matched by id and the verify button by reference. Both work because the
        // fields come from the same layout.
        if (R.id.viewBack == v.getId()) {
            finish();

        }else if (v == bt_tel_verify) {
            final String telInput = ev_new_tel.getText().toString().trim();
            // Only the length is checked: "13812345678" has 11 characters and passes, while
            // "+8613812345678" has 14 and gets the toast.
            if (telInput.length() != 11) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入正确的手机号码");
                return;
            }
            // Any row returned means the number is taken, so the query needs no limit or count.
            AVQuery<AVObject> query = new AVQuery<>("_User");
            query.whereEqualTo("mobilePhoneNumber", telInput);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    if (e == null) {
                        // The callback does not decide what happens next. It forwards a boolean
                        // plus the number, and call() chooses between the toast and the SMS page.
                        if (avObjects.size() > 0) {
                            runCallFunctionInHandler(Values.VERYFY_NEW_TEL_EXIST, true, telInput);
                        } else {
                            runCallFunctionInHandler(Values.VERYFY_NEW_TEL_EXIST, false, telInput);
                        }
                    } else {
                        // On a query error call() is never reached. A toast tells the user and the
                        // page stays open.
                        e.printStackTrace();
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "网络错误，请稍后重试");
                    }
                }
            });
        }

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
