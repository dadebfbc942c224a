/*
 * Shows a small popup, reusing the activity_popwindow_alert_dialog_sex layout, that offers delete
 * and copy for a long-pressed comment and reports the pick back to the caller. onCreate binds the
 * views and wires clicks, then relabels the first two rows, turns delete red and gives all three
 * rows press feedback. A tap on either labelled row sets result code
 * Values.STATE_RESULT_CODE_COPY_DELET with the row's label as the "result" extra and closes; the
 * third row, or a touch outside the panel, closes without setting a result.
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

/**
 * 长按评论  删除或者复制
 *
 */
public class CommentCopyOrDeletPopupWindowActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Only the first two rows carry actions; tv_sex_3 keeps whatever text the layout gives it.
     */
    private TextView tv_sex_1, tv_sex_2, tv_sex_3;
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_alert_dialog_sex);
        // findViews must run before addAction and the setup below, which use the views it binds.
        findViews();
        addAction();

        tv_sex_1.setText("删除");
        // Dims the row to half opacity while pressed and restores it on ACTION_UP or ACTION_CANCEL.
        // It returns false, so the click listener still fires.
        tv_sex_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        // Only the delete row is recoloured; copy keeps the layout's colour.
        tv_sex_1.setTextColor(Color.parseColor("#ff0000"));

        tv_sex_2.setText("复制");
        tv_sex_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });

        // The third row gets press feedback too, although its click sets no result.
        tv_sex_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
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
        // An empty listener makes the panel clickable, so taps inside it are consumed there and
        // never reach onTouchEvent, which would close the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_sex_1.setOnClickListener(this);
        tv_sex_2.setOnClickListener(this);
        tv_sex_3.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches no view consumed, in practice those outside the panel, and closes
        // with no result set.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.tv_sex_1) {
            // The caller gets the visible label itself as the "result" value, so it has to compare
            // against these exact strings.
            intent.putExtra("result", "删除");
            setResult(Values.STATE_RESULT_CODE_COPY_DELET, intent);
        } else if (v.getId() == R.id.tv_sex_2) {
            intent.putExtra("result", "复制");
            setResult(Values.STATE_RESULT_CODE_COPY_DELET, intent);
        } else if (v.getId() == R.id.btn_cancel) {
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
