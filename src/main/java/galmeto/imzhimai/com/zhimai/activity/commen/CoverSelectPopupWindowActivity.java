/*
 * Pop-up screen with three cover actions: change, delete and cancel. Delete and cancel return at
 * once with CHANGE_COVER_RESULT_CODE and a "result" extra naming the choice. Change first opens
 * SelectPicPopupWindowActivity for a result, then forwards its "imageUrl" together with the change
 * marker. A tap outside the panel closes the screen without setting a result.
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

public class CoverSelectPopupWindowActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout;
    private TextView tv_sex_1;
    private TextView tv_sex_2;
    private TextView tv_sex_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_alert_dialog_sex);
        findViews();
        addAction();
        // Labels are set here in code: change, delete in red, and cancel.
        tv_sex_1.setText("更换封面");
        tv_sex_2.setTextColor(Color.parseColor("#ff0000"));
        tv_sex_2.setText("删除封面");
        tv_sex_3.setText("取消");
        // Dims the option to half opacity while pressed and restores it on ACTION_UP or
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
        // The empty listener makes the panel consume its own touches, so taps inside it never
        // reach onTouchEvent, which would close the screen.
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
        // No result is set, so the caller receives the platform default, RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.tv_sex_1) {
            // This screen stays open while the picker runs; it closes only in onActivityResult
            // when an image comes back.
            Intent goSelectPicPopupWindowActivity = new Intent(this, SelectPicPopupWindowActivity.class);
            goSelectPicPopupWindowActivity.putExtra("cover", true);
            goSelectPicPopupWindowActivity.putExtra("cropFlga", true);
            startActivityForResult(goSelectPicPopupWindowActivity, Values.IMAGE_REQUEST_CODE);
        } else if (v.getId() == R.id.tv_sex_2) {
            // The caller tells the options apart by the "result" string, and all three branches
            // use the same result code.
            intent.putExtra("result", "删除");
            setResult(Values.CHANGE_COVER_RESULT_CODE, intent);
            finish();
        } else if (v.getId() == R.id.tv_sex_3) {
            intent.putExtra("result", "取消");
            setResult(Values.CHANGE_COVER_RESULT_CODE, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the picker leaves this pop-up open. On success, data is read
        // without a null check.
        if (requestCode == Values.IMAGE_REQUEST_CODE && resultCode == Values.IMAGE_RESULT_CODE) {
            String imageUrl = data.getStringExtra("imageUrl");
            Intent intent = new Intent();
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("result", "更换");
            setResult(Values.CHANGE_COVER_RESULT_CODE, intent);
            finish();
        }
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
