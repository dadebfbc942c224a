/*
 * Feedback screen. It sets up the tinted title bar and the back view, then right away calls
 * startDefaultThreadActivity on a FeedbackAgent created for this activity. The back view simply
 * closes the screen.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;

public class SettingQuestionActivity extends BaseActivity {
	private LinearLayout viewBack;

	private TextView textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_setting_question);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);

		findViews();
		addAction();
		textViewTitle.setText("问题反馈");

		// A new agent is created every time onCreate runs, so the feedback activity is started
		// again whenever this screen is recreated.
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startDefaultThreadActivity();
	}

	@Override
	public void call(int callID, Object... params) {

	}

	@Override
	public void findViews() {

		viewBack = (LinearLayout) findViewById(R.id.viewBack);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The back view is the only view with a click listener here, so this is the only case to
		// handle.
		if (v == viewBack) {
			finish();
		}
	}

	/**
	 * The analytics resume and pause calls are paired, so time on this screen is recorded like on
	 * the other settings screens.
	 */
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
