/*
 * Shows a menu of four rows plus a back button. Two rows open ActivityMyWebView on pages whose
 * addresses come from AVAnalytics online config, with the current user's "zm" value filled into
 * the template. The other two rows start ShareZhuShouActivity and AddFans. Each row is dimmed
 * while pressed and restored on release or cancel.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.addfans.AddFans;

public class MyTool extends BaseActivity {
	private LinearLayout ll_myWeb;
	private LinearLayout ll_myChangjing;
	private LinearLayout ll_myShare;
	private LinearLayout ll_myWeChat;
	private View viewBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tool);
		// Translucent status only applies on KitKat and later. The tint manager then paints the
		// status bar area with main_color.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		this.findViews();
		this.addAction();
	}

	@Override
	public void call(int callID, Object... args) {
	}

	@Override
	public void findViews() {
		ll_myWeb = (LinearLayout) findViewById(R.id.ll_myWeb);
		ll_myChangjing = (LinearLayout) findViewById(R.id.ll_myChangjing);
		ll_myShare = (LinearLayout) findViewById(R.id.ll_myShare);
		ll_myWeChat = (LinearLayout) findViewById(R.id.ll_myWeChat);
		viewBack = findViewById(R.id.viewBack);
	}

	@Override
	public void addAction() {
		ll_myWeb.setOnClickListener(this);
		ll_myChangjing.setOnClickListener(this);
		ll_myShare.setOnClickListener(this);
		ll_myWeChat.setOnClickListener(this);
		viewBack.setOnClickListener(this);
		ll_myWeb.setOnTouchListener(new View.OnTouchListener()
		{
			// View.setAlpha(float) needs API 11. Every event other than ACTION_UP or ACTION_CANCEL
			// dims the row to half, and returning false keeps the click firing. The three listeners
			// below do the same.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1f);
				}
				else
				{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		ll_myChangjing.setOnTouchListener(new View.OnTouchListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1f);
				}
				else
				{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		ll_myShare.setOnTouchListener(new View.OnTouchListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1f);
				}
				else
				{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		ll_myWeChat.setOnTouchListener(new View.OnTouchListener()
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1f);
				}
				else
				{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ll_myWeb) {
			// Only this branch asks for fresh online config; the scenes branch below reads
			// whatever parameters were fetched before.
			AVAnalytics.updateOnlineConfig(this);//若需要动态更新参数，必须调用这个方法
			String urlMyWeb = AVAnalytics.getConfigParams(MyTool.this, "userShareUrl");
			// A null config value means nothing is available yet, so the tap is ignored rather
			// than opening an empty page.
			if (urlMyWeb == null) {
				return;
			}
			String zm = AVUser.getCurrentUser().getString("zm");
			if (zm == null) {
				zm = "";
			}
			// Both placeholder spellings are replaced. For example, "p={user.zm}" with zm "ab"
			// becomes "p=ab", and a user without zm gets "p=".
			urlMyWeb = urlMyWeb.replace("{zm}", zm);
			urlMyWeb = urlMyWeb.replace("{user.zm}", zm);
			Intent intent = new Intent(MyTool.this, ActivityMyWebView.class);
			intent.putExtra("url", urlMyWeb);
			// The config key that supplied the address is passed along as shareType, next to the
			// page title.
			intent.putExtra("shareType", "userShareUrl");
			intent.putExtra("title", "我的微站");
			startActivity(intent);
		} else if (v == ll_myChangjing) {
			// Mirrors the web branch, using the userScenesUrl key and a different title.
			String urlMyWeb = AVAnalytics.getConfigParams(MyTool.this, "userScenesUrl");
			if (urlMyWeb == null) {
				return;
			}
			String zm = AVUser.getCurrentUser().getString("zm");
			if (zm == null) {
				zm = "";
			}
			urlMyWeb = urlMyWeb.replace("{zm}", zm);
			urlMyWeb = urlMyWeb.replace("{user.zm}", zm);
			Intent intent = new Intent(MyTool.this, ActivityMyWebView.class);
			intent.putExtra("url", urlMyWeb);
			intent.putExtra("shareType", "userScenesUrl");
			intent.putExtra("title", "我的场景");
			startActivity(intent);

		} else if (v == ll_myShare) {
			Intent intent = new Intent(MyTool.this, ShareZhuShouActivity.class);
			startActivity(intent);
		} else if (v == ll_myWeChat) {
			Intent intent = new Intent(MyTool.this, AddFans.class);
			startActivity(intent);
		} else if(v == viewBack){
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The AVAnalytics onResume/onPause pair brackets the time this screen is in front.
		AVAnalytics.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
