/*
 * Shows the new-message notification settings as four slide switches. Each switch mirrors one
 * boolean field on the current user: pushEnable, showNotifyDetail, msgSound and msgVibrate.
 * onCreate reads each field, using true when there is no current user or the field is missing, and
 * sets the switch to match. Each switch callback writes its field and calls saveInBackground with
 * no completion callback, so every toggle is sent on its own and failures are not shown. Turning
 * pushEnable on or off also shows or hides the setting_ll_gone panel.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchInformation;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchNewMessage;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchSound;
import galmeto.imzhimai.com.zhimai.view.SlideSwitchVibrate;

/**
 * The push and detail switches call back into this class through the two interfaces it implements;
 * the sound and vibrate switches use anonymous listeners set in addAction.
 */
public class SettingMessageActivity extends BaseActivity implements SlideSwitchNewMessage.SlideListener,SlideSwitchInformation.SlideListener {
	private LinearLayout viewBack;
	private SlideSwitchNewMessage switch_btn_on_off;
	private SlideSwitchInformation switch_btn_on_off_information;
	private LinearLayout setting_ll_gone;
	
	private SlideSwitchSound switch_btn_on_off_information_s;
	private SlideSwitchVibrate switch_btn_on_off_information_v;
	
	private TextView textViewTitle;

	LinearLayout setting_personnal_private_ll_all;
	LinearLayout setting_personnal_private_ll_no_body;
	LinearLayout setting_personnal_private_only_friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_setting_new_msg);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		findViews();
		addAction();
		textViewTitle.setText("新消息通知");
		
		// The same default rule is repeated for all four fields. With no user, or a user without
		// "pushEnable", the switch starts on; with a stored false it starts off.
		boolean pushEnable=true;
		if (AVUser.getCurrentUser() != null) {
			if(AVUser.getCurrentUser().has("pushEnable"))
			pushEnable=AVUser.getCurrentUser().getBoolean("pushEnable");
		}
		
		switch_btn_on_off.setState(pushEnable);
		
		//详细信息
		boolean showNotifyDetail=true;
		if (AVUser.getCurrentUser() != null) {
			if(AVUser.getCurrentUser().has("showNotifyDetail"))
				showNotifyDetail=AVUser.getCurrentUser().getBoolean("showNotifyDetail");
		}

		switch_btn_on_off_information.setState(showNotifyDetail);
		
		// msgSound follows the same rule: true unless a user exists and stores a value for it.
		boolean soundState=true;
		if (AVUser.getCurrentUser() != null) {
			if(AVUser.getCurrentUser().has("msgSound"))
				soundState=AVUser.getCurrentUser().getBoolean("msgSound");
		}
		
		switch_btn_on_off_information_s.setState(soundState);
		
		boolean vibrateState=true;
		if (AVUser.getCurrentUser() != null) {
			if(AVUser.getCurrentUser().has("msgVibrate"))
				vibrateState=AVUser.getCurrentUser().getBoolean("msgVibrate");
		}
		
		switch_btn_on_off_information_v.setState(vibrateState);
	}


	@Override
	public void call(int callID, Object... params) {
	}

	@Override
	public void findViews() {

		viewBack= (LinearLayout) findViewById(R.id.viewBack);
		setting_ll_gone=(LinearLayout) findViewById(R.id.setting_ll_gone);
		switch_btn_on_off = (SlideSwitchNewMessage) findViewById(R.id.switch_btn_on_off);
		switch_btn_on_off_information=(SlideSwitchInformation) findViewById(R.id.switch_btn_on_off_information);
		
		switch_btn_on_off_information_s=(SlideSwitchSound) findViewById(R.id.switch_btn_on_off_information_s);
		switch_btn_on_off_information_v=(SlideSwitchVibrate) findViewById(R.id.switch_btn_on_off_information_v);
		
		setting_personnal_private_ll_all = (LinearLayout) findViewById(R.id.setting_personnal_private_ll_all);
		setting_personnal_private_only_friend = (LinearLayout) findViewById(R.id.setting_personnal_private_ll_only_friend);
		setting_personnal_private_ll_no_body = (LinearLayout) findViewById(R.id.setting_personnal_private_ll_no_body);
		textViewTitle=(TextView) findViewById(R.id.textViewTitle);
		
	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);
		switch_btn_on_off.setSlideListener(this);
		switch_btn_on_off_information.setSlideListener(this);
		// The sound listener writes msgSound true or false and saves it straight away, provided a
		// user is logged in.
		switch_btn_on_off_information_s.setSlideListener(new SlideSwitchSound.SlideListener() {
			
			@Override
			public void openInformation3() {
				if (AVUser.getCurrentUser() != null) {
					AVUser.getCurrentUser().put("msgSound", true);
					AVUser.getCurrentUser().saveInBackground();
				}
			}
			
			@Override
			public void closeInformation3() {
				if (AVUser.getCurrentUser() != null) {
					AVUser.getCurrentUser().put("msgSound", false);
					AVUser.getCurrentUser().saveInBackground();
				}
			}
		});
		
		// The vibrate listener follows the same pattern as the sound one, but for msgVibrate.
		switch_btn_on_off_information_v.setSlideListener(new SlideSwitchVibrate.SlideListener() {
			
			@Override
			public void openInformation3() {
				if (AVUser.getCurrentUser() != null) {
					AVUser.getCurrentUser().put("msgVibrate", true);
					AVUser.getCurrentUser().saveInBackground();
				}
			}
			
			@Override
			public void closeInformation3() {
				if (AVUser.getCurrentUser() != null) {
					AVUser.getCurrentUser().put("msgVibrate", false);
					AVUser.getCurrentUser().saveInBackground();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Back only closes the screen, because each toggle has already been saved when it was
		// made.
		if (v == viewBack) {
			finish();
		} 

	}

	/**
	 * Switching push on shows the panel under it and writes pushEnable = true. The panel is shown
	 * even when there is no current user and nothing is written.
	 */
	@Override
	public void openNewMessage() {
		setting_ll_gone.setVisibility(View.VISIBLE);
		if (AVUser.getCurrentUser() != null) {
			AVUser.getCurrentUser().put("pushEnable", true);
			AVUser.getCurrentUser().saveInBackground();
		}
	}


	/**
	 * Switching push off hides the panel that holds the other options and writes pushEnable =
	 * false. The three other fields keep their stored values.
	 */
	@Override
	public void closeNewMessage() {
		setting_ll_gone.setVisibility(View.GONE);
		if (AVUser.getCurrentUser() != null) {
			AVUser.getCurrentUser().put("pushEnable", false);
			AVUser.getCurrentUser().saveInBackground();
		}
	}
	
	
	/**
	 * The detail switch only writes showNotifyDetail and does not change any layout visibility.
	 */
	@Override
	public void openInformation() {
		if (AVUser.getCurrentUser() != null) {
			AVUser.getCurrentUser().put("showNotifyDetail", true);
			AVUser.getCurrentUser().saveInBackground();
		}
	}

	@Override
	public void closeInformation() {
		if (AVUser.getCurrentUser() != null) {
			AVUser.getCurrentUser().put("showNotifyDetail", false);
			AVUser.getCurrentUser().saveInBackground();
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
