/*
 * Shows a dialog-like screen with a grey message row and two option rows, labelled from the intent
 * extras "title", "nameOne" and "nameTwo". The red first option sets the result code
 * SEX_RESULT_CODE and finishes. The second option finishes without setting a result, so the caller
 * sees the default cancelled result. Touches that reach the activity outside the clickable content
 * area also finish it. Each row dims while pressed, and onResume and onPause report the page to
 * AVAnalytics for timing.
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

public class ButtonPopupWindowActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_sex_1, tv_sex_2, tv_sex_3;
	private LinearLayout layout;
	private String button1Name, button2Name;

	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popwindow_alert_dialog_state);

		button1Name = getIntent().getStringExtra("nameOne");
		button2Name = getIntent().getStringExtra("nameTwo");
		msg = getIntent().getStringExtra("title");

		// findViews has to come before addAction and the setText calls below, since they all
		// dereference the fields it fills.
		findViews();
		addAction();

		tv_sex_1.setText(msg);
		tv_sex_1.setTextColor(Color.parseColor("#c8c7cc"));
		tv_sex_2.setText(button1Name);
		tv_sex_2.setTextColor(Color.parseColor("#ff0000"));
		tv_sex_3.setText(button2Name);

		// 更改条目的点击效果；
		tv_sex_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		tv_sex_2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		tv_sex_3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
	}

	@Override
	public void call(int callID, Object... objects) {
		// No call IDs are handled here.
		switch (callID) {

		default:
			break;
		}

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
		// 拦截弹窗内容区域的点击，避免触发外部的关闭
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
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The message row is clickable but does nothing.
		case R.id.tv_sex_1:
			break;

		case R.id.tv_sex_2:
			// The empty intent carries no data; the caller can only tell which option was chosen
			// from the result code.
			setResult(Values.SEX_RESULT_CODE, intent);
			finish();
			break;

		case R.id.tv_sex_3:
			finish();
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with AVAnalytics.onPause so the page's visible time is measured.
		AVAnalytics.onResume(this);
	}

	/**
	 * 页面统计时长代码
	 */
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

}
