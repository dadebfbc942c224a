/*
 * Pops up a two-option sheet offering to save an image or cancel. Tapping save returns
 * Values.IMAGE_SAVE_RESULT_CODE with "result" set to "1". Cancel, or a touch outside the sheet,
 * finishes without setting a result. Each option dims while pressed.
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

public class SaveImagePopupWindowActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout layout;
	private TextView tv_sex_2, tv_sex_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popwindow_alert_dialog_for_copy);

		findViews();

		addAction();

		tv_sex_2.setText("保存图片");
		tv_sex_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Text stays at half opacity from the press until release or cancel; returning
				// false leaves the event to the click listener.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		tv_sex_3.setText("取消");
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
		tv_sex_2 = (TextView) findViewById(R.id.tv_sex_2);
		tv_sex_3 = (TextView) findViewById(R.id.tv_sex_3);

		layout = (LinearLayout) findViewById(R.id.pop_layout);

	}

	@Override
	public void addAction() {
		// 拦截弹窗本身的点击，避免触发窗口外关闭
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		tv_sex_2.setOnClickListener(this);
		tv_sex_3.setOnClickListener(this);
	}

	/**
	 * 点击窗口外销毁
	 */

	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Touches that no child view consumes reach here, and any action, even ACTION_DOWN, closes
		// the popup at once.
		finish();
		return true;
	};

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		// Only save sets a result before finishing; cancel sets none, so the caller receives
		// RESULT_CANCELED.
		if (v.getId() == R.id.tv_sex_2) {
			intent.putExtra("result", "1");
			setResult(Values.IMAGE_SAVE_RESULT_CODE, intent);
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
