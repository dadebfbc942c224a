/*
 * Lets the signed-in user pick a custom all-digit zm number. On open it shows the current zm value
 * and counts the user's rows in the ZMIDChangeHistory class; a count of exactly 1 shows a dialog
 * whose button closes the screen. Pressing send checks the entered text against the digit-only
 * rule and a length range, asks for confirmation, then calls the changeZMID cloud function with
 * the value, refreshes the current user and finishes. Validation results reach the user as toasts
 * through sendMessageToHanler.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;

public class CustomZmhActivity extends BaseActivity implements View.OnClickListener {

    private View viewBack;
    private TextView textViewTitle;
    private LinearLayout ll_send;
    private EditText ev_zmh;
    /**
     * Last submitted text; the confirm dialog's cloud call reads this field rather than the
     * EditText, so this is the value sent.
     */
    private String zmhValue="";
    private TextView tv_my_zmh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_zmh);
        findViews();
        addAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Without a signed-in user the current number is not shown and the history check is
        // skipped.
        if (AVUser.getCurrentUser()!=null) {
            tv_my_zmh.setText(AVUser.getCurrentUser().getString("zm"));
            AVQuery qeryChangeCoun = AVQuery.getQuery("ZMIDChangeHistory");
            qeryChangeCoun.whereEqualTo("userId", AVUser.getCurrentUser().getObjectId());
            // The count arrives asynchronously, so the user can already type and press send before
            // the dialog appears.
            qeryChangeCoun.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    // Only a count of exactly 1 triggers the dialog; 0 or any other count leaves
                    // the screen usable.
                    if (i==1) {
                        // The left label is empty and its callback does nothing; the right button
                        // finishes the activity and then dismisses the dialog.
                        new MyCustomDialog(CustomZmhActivity.this, R.style.MyDialog, "你已经定制过直脉号!", "", "确定", "提示", new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                finish();
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                            }
                        }).show();
                    }

                }
            });
        }

    }

    @Override
    public void call(int callID, Object... values) {

    }

    @Override
    public void findViews() {
        viewBack = findViewById(R.id.viewBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        tv_my_zmh = (TextView) findViewById(R.id.tv_my_zmh);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        ev_zmh = (EditText) findViewById(R.id.ev_zmh);
    }

    @Override
    public void addAction() {
        viewBack.setOnClickListener(this);
        ll_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_send) {
            zmhValue = ev_zmh.getText().toString();
            // An empty field only shows a toast; none of the pattern checks run.
            if (zmhValue.length() < 1) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "请输入自定义直脉号");
            } else {
                // Only an all-digit value sets judeFlag. All-letter and mixed letter-digit values
                // stay false and get the "只能为数字" toast.
                boolean judeFlag=false;
                //正则表达式,只接受全部为数字的输入
                Pattern pEnglish = Pattern.compile("^[a-z;]+$",Pattern.CASE_INSENSITIVE);//判断输入的是否全部为字母;
                // The letter pattern also accepts ';', so a value like "ab;c" counts as
                // letters-only.
                Matcher Ematcher = pEnglish.matcher(zmhValue);
                if (!Ematcher.find()){
                    // Anchored with ^ and $, so one non-digit anywhere fails, e.g. "12a34".
                    Pattern pNumber = Pattern.compile("^[0-9]+$",Pattern.CASE_INSENSITIVE);
                    Matcher Nmatcher = pNumber.matcher(zmhValue);
                    if (Nmatcher.find()) {
                        judeFlag=true;
                    } else{
                        Pattern pEnglishAndNumber = Pattern.compile("^[a-z0-9;]+$",Pattern.CASE_INSENSITIVE);//判断输入的是否全部为字母和数字;
                        Matcher ENmatcher = pEnglishAndNumber.matcher(zmhValue);
                        if(ENmatcher.find()){

                        }
                    }
                }

                if (judeFlag) {
                    //vl达到5时最短长度为5
                    int strLength = 6;
                    // Read with getInt from the cached current user; e.g. vl 4 needs at least 6
                    // digits, while vl 5 accepts "12345".
                    if (AVUser.getCurrentUser().getInt("vl")>=5) {
                        strLength = 5;
                    }

                    // Lengths are counted in chars; "1234567890123" (13 digits) fails the upper
                    // bound and shows the range toast with the current minimum.
                    if (zmhValue.length()>=strLength && zmhValue.length()<=12 ) {
                        new MyCustomDialog(CustomZmhActivity.this, R.style.MyDialog, "只允许修改一次直脉号,你确定要把'"+zmhValue+"'作为你的新直脉号么?", "取消", "确定", "提示", new MyCustomDialog.DialogClickListener() {
                            @Override
                            public void onRightBtnClick(Dialog dialog) {
                                Map<String, Object> parameters = new HashMap<String, Object>();
                                // The cloud function receives the entered value under the key
                                // "zmid".
                                parameters.put("zmid", zmhValue);
                                AVCloud.callFunctionInBackground("changeZMID", parameters, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        if (e == null) {
                                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "恭喜您，现在您也是有身份的人了");
                                            // On success the user is refreshed with the listed
                                            // include keys, and the screen finishes when the
                                            // refresh returns, whether or not it failed.
                                            AVUser.getCurrentUser().refreshInBackground("company,profile,flowCompany.coverFile", new RefreshCallback<AVObject>() {
                                                @Override
                                                public void done(AVObject avObject, AVException e) {
                                                    finish();
                                                }
                                            });
                                        } else {
                                            // Failures show ErrorUtil's message and keep the
                                            // screen open so another value can be tried.
                                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                // These run right after the background call is issued, before its
                                // result arrives, so the dialog closes at once.
                                dialog.dismiss();
                                cancleLoading();
                            }

                            @Override
                            public void onLeftBtnClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    }else{
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "靓号长度要大于等于"+strLength+"且小于等于12");
                    }
                }else{
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"直脉号只能为数字");
                }
            }
        } else if (v == viewBack) {
            finish();
        }
    }

    // 单个字母或单个汉字时返回false,其余返回true
    private boolean judeNum(String value) {
        boolean flag = true;
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(value);
        if (m.matches()) {
            flag = true;
        }
        //是否为单个英文字母
        Pattern p1 = Pattern.compile("[a-zA-Z]");
        Matcher m1 = p1.matcher(value);
        if (m1.matches()) {
            flag = false;
        }
        //是否为单个汉字
        Pattern p2 = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m2 = p2.matcher(value);
        if (m2.matches()) {
            flag = false;
        }
        return flag;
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
}
