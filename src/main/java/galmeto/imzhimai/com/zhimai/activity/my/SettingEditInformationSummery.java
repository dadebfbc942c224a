/*
 * Lets the user edit the profile summary text for the current user. onCreate fills the text box
 * from the "sumery" intent extra. Submit checks the length with countNum. Non-empty text is stored
 * in the user's "summary" field and saved in the background. Only a successful save returns the
 * text to the caller, under the "summery" extra, before the screen closes. Empty text, the back
 * view and the back key all close the screen without saving or setting a result.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.HideKeyBoardUtil;

public class SettingEditInformationSummery extends BaseActivity{

	private EditText et_smmery;
	private LinearLayout viewBack;
	private TextView textViewTitle;

	/**
	 * Holds the value passed in by the caller and is only used to prefill the text box; submit
	 * reads the box, not this field.
	 */
	private String summery="";
	private Button bt_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_edit_information_summery);
	   
		// The translucent status bar is requested only on API 19 and above, while the tint manager
		// is always set up to paint main_color behind the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
	
		// findViews has to run before addAction and before the text is set, because both use the
		// view fields it assigns.
		findViews();
		addAction();
		
		summery=getIntent().getStringExtra("sumery");
		et_smmery.setText(summery);
		textViewTitle.setText("个性签名");
		
	}

	

	@Override
	public void findViews() {

		et_smmery = (EditText) findViewById(R.id.et_smmery);
		viewBack= (LinearLayout) findViewById(R.id.viewBack);
		textViewTitle= (TextView) findViewById(R.id.textViewTitle);
		bt_submit= (Button) findViewById(R.id.bt_submit);
	}

	@Override
	public void addAction() {
		
		// Clicks on the text box reach onClick, but no branch there matches it, so they have no
		// effect.
		et_smmery.setOnClickListener(this);
		viewBack.setOnClickListener(this);
		
		// Returning false leaves the event unconsumed, so the click listener still fires.
		// ACTION_UP and ACTION_CANCEL restore full alpha; any other action leaves the view at 0.7.
		viewBack.setOnTouchListener(new View.OnTouchListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setAlpha(1.0f);
				}else{
					v.setAlpha(0.7f);
				}
				return false;
			}
		});
		
		// The submit button gets the same press-dimming touch handling as the back view, and also
		// returns false so its click still fires.
		bt_submit.setOnTouchListener(new View.OnTouchListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setAlpha(1.0f);
				}else{
					v.setAlpha(0.7f);
				}
				return false;
			}
		});
		
		bt_submit.setOnClickListener(this);
		
	}

	@Override
	public void call(int callID, Object... params) {
		
	}

	@Override
	public void onClick(View v) {
		
		if(v==viewBack){
			HideKeyBoardUtil.HideKeyboard(et_smmery);
			finish();
		}else if(v==bt_submit){
			// The length rule is checked before anything else, so an over-long entry never reaches
			// the user object. Whatever countNum returns for the text is compared with 140: 140
			// passes, 141 shows the toast and leaves the screen open with the text kept.
			int count=CountStringCnAndOther.countNum(et_smmery.getText().toString());
			if(count>140){
				sendMessageToHanler(Values.SHOW_TOAST_TEXT, "个性签名的最大长度为140");
				return;
			}
			// An empty box closes the screen without touching the user's summary and without
			// calling setResult, so the caller sees the default cancelled result.
			if (!(et_smmery.getText().toString()).equals("")) {
				
				// put only changes the local user object; saveInBackground sends it, and the
				// callback runs once the save completes.
				AVUser.getCurrentUser().put("summary", et_smmery.getText().toString());

				AVUser.getCurrentUser().saveInBackground(new SaveCallback() {

					@Override
					public void done(AVException e) {

						if (e == null) {
							Intent intent = new Intent();
							// The text is read from the box again here, at callback time, and
							// passed back under the "summery" key with Values.SUMER_RESULT_CODE.
							intent.putExtra("summery",et_smmery.getText().toString());
							setResult(Values.SUMER_RESULT_CODE, intent);
							HideKeyBoardUtil.HideKeyboard(et_smmery);
							finish();
						} else {

							// On failure the error text from ErrorUtil is posted through the base
							// class handler and the screen stays open so the user can submit
							// again.
							sendMessageToHanler(Values.SHOW_TOAST_TEXT,
									ErrorUtil.getErrorMessage(e));

						}

					}
				});
			}else{
				HideKeyBoardUtil.HideKeyboard(et_smmery);
				finish();
			}
		}

	}

	/**
	 * Both the down and up events of the back key return true, so the default back handling never
	 * runs. Only the up event hides the keyboard and closes the screen, without saving. All other
	 * keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if (event.getAction() == KeyEvent.ACTION_UP) {
				
				HideKeyBoardUtil.HideKeyboard(viewBack);
				finish();
			}
		}else{
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==Values.IMAGE_REQUEST_CODE&&resultCode==Values.IMAGE_RESULT_CODE){
			}
	}
	
	/**
	 * AVAnalytics.onResume and onPause are called in pairs so the analytics library can measure
	 * time spent on this screen.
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
