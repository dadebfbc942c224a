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
 * Picture source chooser of the publishing screens. It only reports the choice, with
 * Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE and the "result" extra: "0" take a photo, "1" pick
 * from the album. The caller opens the camera or the album itself. Cancel and a touch outside the
 * menu close it without a result.
 */
public class SelectPicPopupWindowActivityForPublish extends BaseActivity {
    private LinearLayout layout;
    private TextView btn_take_photo, btn_pick_photo, btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popwindow_select_pic);
        findViews();
        addAction();
    }

    @Override
    public void call(int callID, Object... objects) {

    }

    @Override
    public void findViews() {
        layout = (LinearLayout) findViewById(R.id.pop_layout);
        btn_take_photo = (TextView) findViewById(R.id.btn_take_photo);
        btn_pick_photo = (TextView) findViewById(R.id.btn_pick_photo);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
    }

    @Override
    public void addAction() {
        // 拦截弹窗本身的点击，避免触发窗口外关闭
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_take_photo.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * 点击窗口外销毁
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v == btn_take_photo) {
            intent.putExtra("result", "0");
            setResult(Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE, intent);
        } else if (v == btn_pick_photo) {
            intent.putExtra("result", "1");
            setResult(Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE, intent);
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
