/*
 * Lets the user pick one of three profile privacy levels, stored as the integer field
 * "userInfoPrivacy" on the current user. onCreate reads the stored level, using 0 when it is
 * missing, and marks the matching row with a tick bitmap. Tapping a row changes the level, moves
 * the tick and puts the value on the local user object. The value is sent to the server only when
 * the back view is tapped; the screen closes once that save succeeds.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;

public class SettingPrivateActivity extends BaseActivity{
	private LinearLayout viewBack;

	private TextView textViewTitle;
	
	
	/**
	 * 0, 1 and 2 match the "all", "only friend" and "no body" rows in that order. It starts at 0,
	 * which is used when the user has no stored value.
	 */
	private int userInfoPrivacyFlag=0;
	LinearLayout setting_personnal_private_ll_all;
	LinearLayout setting_personnal_private_ll_no_body;
	LinearLayout setting_personnal_private_only_friend;
	
	private ImageView private_imageview1;
	private ImageView private_imageview2;
	private ImageView private_imageview3;

	private Bitmap bm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_setting_personnal_private);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		findViews();
		addAction();
		textViewTitle.setText("隐私设置");
		
		// The null check on get keeps the default 0 when the field was never set.
		if(AVUser.getCurrentUser().get("userInfoPrivacy")!=null)
		userInfoPrivacyFlag=AVUser.getCurrentUser().getInt("userInfoPrivacy");
		// One bitmap is decoded once and shared by all three image views. It must be loaded before
		// setuserInfoPvacy runs, or the mark would be drawn as null.
		bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.setting_personnal_private_select);
		setuserInfoPvacy(userInfoPrivacyFlag);
	}

	

	@Override
	public void call(int callID, Object... params) {
		
	}

	@Override
	public void findViews() {
		
		viewBack= (LinearLayout) findViewById(R.id.viewBack);
		setting_personnal_private_ll_all=(LinearLayout) findViewById(R.id.setting_personnal_private_ll_all);
		setting_personnal_private_only_friend=(LinearLayout) findViewById(R.id.setting_personnal_private_ll_only_friend);
		setting_personnal_private_ll_no_body=(LinearLayout) findViewById(R.id.setting_personnal_private_ll_no_body);
		private_imageview1= (ImageView) findViewById(R.id.private_imageview1);
		private_imageview2= (ImageView) findViewById(R.id.private_imageview2);
		private_imageview3= (ImageView) findViewById(R.id.private_imageview3);
		textViewTitle=(TextView) findViewById(R.id.textViewTitle);
		
	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);
		setting_personnal_private_ll_all.setOnClickListener(this);
		setting_personnal_private_only_friend.setOnClickListener(this);
		setting_personnal_private_ll_no_body.setOnClickListener(this);
		
	}

	/**
	 * Every click, including the back view, reaches the redraw and put at the end. For the back
	 * view the flag is unchanged, so those two lines just repeat the current value.
	 */
	@Override
	public void onClick(View v) {
		if(v==viewBack){
			// The screen finishes when the save succeeds; on failure the user is told and the screen stays open.
			AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
				
				@Override
				public void done(AVException e) {
					if(e==null){
						finish();
					}else{
						e.printStackTrace();
						Toast.makeText(SettingPrivateActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else if(v==setting_personnal_private_ll_all){
			// For example, tapping the "only friend" row sets 1, so the mark moves to
			// private_imageview2 and 1 is put on the user object.
			userInfoPrivacyFlag=0;
		}else if(v==setting_personnal_private_only_friend){
			userInfoPrivacyFlag=1;
		}else if(v==setting_personnal_private_ll_no_body){
			userInfoPrivacyFlag=2;
		}
		setuserInfoPvacy(userInfoPrivacyFlag);
		// put changes only the local user object. Nothing reaches the server until the back view
		// starts saveInBackground.
		AVUser.getCurrentUser().put("userInfoPrivacy", userInfoPrivacyFlag);
	}

	/**
	 * Shows bm in exactly one of the three image views and clears the other two. Values other than
	 * 0, 1 or 2 leave all three images as they were.
	 */
	private void setuserInfoPvacy(int userInfoPrivacyFlag){
		if(userInfoPrivacyFlag==0){
			private_imageview1.setImageBitmap(bm);
			private_imageview2.setImageBitmap(null);
			private_imageview3.setImageBitmap(null);
		}else if(userInfoPrivacyFlag==1){
			private_imageview1.setImageBitmap(null);
			private_imageview2.setImageBitmap(bm);
			private_imageview3.setImageBitmap(null);
		}else if(userInfoPrivacyFlag==2){
			private_imageview1.setImageBitmap(null);
			private_imageview2.setImageBitmap(null);
			private_imageview3.setImageBitmap(bm);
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
