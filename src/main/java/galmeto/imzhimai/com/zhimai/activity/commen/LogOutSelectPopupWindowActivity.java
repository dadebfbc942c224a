/*
 * Log-out confirmation pop-up with a grey notice line, a red confirm option and a cancel option.
 * Only the confirm option returns a result: SEX_RESULT_CODE with "state" set to "2". Any other
 * click, or a tap outside the panel, closes the screen without setting a result. Each option is
 * dimmed while pressed.
 */
package galmeto.imzhimai.com.zhimai.activity.commen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

public class LogOutSelectPopupWindowActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout;
    private TextView tv_sex_1;
    private TextView tv_sex_2;
    private TextView tv_sex_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_alert_dialog_state);
        findViews();
        addAction();
        // The first line serves as the explanatory notice, so it gets grey text; it is still
        // clickable and simply closes the screen.
        tv_sex_1.setText("退出直脉后,你将不再收到来自直脉的消息");
        tv_sex_1.setTextColor(Color.parseColor("#c8c7cc"));
        tv_sex_2.setText("确认");
        tv_sex_2.setTextColor(Color.parseColor("#ff0000"));
        tv_sex_3.setText("取消");
        // The three touch listeners dim the pressed option to half opacity until ACTION_UP or
        // ACTION_CANCEL. Returning false lets the click still reach onClick.
        tv_sex_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        tv_sex_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        tv_sex_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
    }

    public void call(int callID, final Object... args) {
        switch (callID) {
        }
    }

    public void findViews() {
        tv_sex_1 = (TextView) findViewById(R.id.tv_sex_1);
        tv_sex_2 = (TextView) findViewById(R.id.tv_sex_2);
        tv_sex_3 = (TextView) findViewById(R.id.tv_sex_3);
        layout = (LinearLayout) findViewById(R.id.pop_layout);
    }

    public void addAction() {
        // The empty listener keeps taps on the panel from reaching onTouchEvent, so only taps
        // outside the panel close the screen.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        tv_sex_1.setOnClickListener(this);
        tv_sex_2.setOnClickListener(this);
        tv_sex_3.setOnClickListener(this);
    }

    // 点击窗口外关闭窗口
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closing here sets no result, so the caller sees RESULT_CANCELED, just as with cancel.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click ends with the finish call below. Only the confirm option sets a result
        // first; the notice line and cancel close without one.
        Intent intent = new Intent();
        if (v.getId() == R.id.tv_sex_2) {
            intent.putExtra("state", "2");
            setResult(Values.SEX_RESULT_CODE, intent);
        } else if (v.getId() == R.id.tv_sex_3) {
            finish();
        }
        finish();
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
