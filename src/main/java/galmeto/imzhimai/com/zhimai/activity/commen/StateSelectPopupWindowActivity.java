/*
 * Offers a popup for choosing a current state and returns the pick through the activity result.
 * The first option sends "正在从事" and the second "持续关注", each under the "state" extra with
 * Values.STATE_RESULT_CODE. Tapping the third option only closes the screen. The option rows dim
 * while pressed, and a touch that no view consumes falls to onTouchEvent, which dismisses the
 * popup. Analytics is reported on resume and pause.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * 选择当前状态
 */
public class StateSelectPopupWindowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Option rows reused under the tv_sex names from the state layout. Only the first two return a
     * value.
     */
    private TextView tv_sex_1, tv_sex_2, tv_sex_3;

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_alert_dialog_state0);
        findViews();
        // findViews must run before addAction and before the touch listeners below, which use the
        // fields it assigns.
        addAction();
        // Dims the option to half opacity while it is touched and restores it on ACTION_UP or
        // ACTION_CANCEL. Returning false lets the click listener still receive the click.
        tv_sex_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1);
                } else {
                    v.setAlpha((float) 0.5);
                }
                return false;
            }
        });
        tv_sex_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1);
                } else {
                    v.setAlpha((float) 0.5);
                }
                return false;
            }
        });
        tv_sex_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1);
                } else {
                    v.setAlpha((float) 0.5);
                }
                return false;
            }
        });

    }

    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {
        tv_sex_1 = (TextView) findViewById(R.id.tv_sex_1);
        tv_sex_2 = (TextView) findViewById(R.id.tv_sex_2);
        tv_sex_3 = (TextView) findViewById(R.id.tv_sex_3);
        layout = (LinearLayout) findViewById(R.id.pop_layout);
    }

    @Override
    public void addAction() {
        // 吞掉弹窗内部的点击，避免触发外部的关闭
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_sex_1.setOnClickListener(this);
        tv_sex_2.setOnClickListener(this);
        tv_sex_3.setOnClickListener(this);
    }

    /**
     * Receives only touches left unconsumed by the options and the popup layout, for example a tap
     * on the area around the popup. Any such touch closes the screen with no result set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Builds a new Intent per click. setResult is called only for the first two options, and other
     * views that reach here only trigger the close.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.tv_sex_1) {
            intent.putExtra("state", "正在从事");
            // The caller recognises this result by Values.STATE_RESULT_CODE and reads the value
            // from the "state" extra.
            setResult(Values.STATE_RESULT_CODE, intent);
        } else if (v.getId() == R.id.tv_sex_2) {
            intent.putExtra("state", "持续关注");
            setResult(Values.STATE_RESULT_CODE, intent);
        } else if (v.getId() == R.id.btn_cancel) {
            finish();
        }
        // Reached on every click, so a single tap both stores the state and closes the popup.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics. It is matched by the onPause call below.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
