/*
 * Shows the splash screen, tints the status bar and compares the installed version code with the
 * one kept by VersionCodeKeeper. A background thread waits 800 ms and then posts SPLASH_FINISH to
 * the main-thread handler. The handler routes to the guide screen when the installed version is
 * newer. Otherwise it routes a logged-in user with a company and a non-empty name to the main
 * screen, an incomplete user to profile completion, and anyone else to login. The splash then
 * finishes itself.
 */
package galmeto.imzhimai.com.zhimai.activity.splish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.LoginRegistActivity;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.LeadActivity;
import galmeto.imzhimai.com.zhimai.activity.regist.RegistCompleteInformationAcitvity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.VersionCodeKeeper;
import galmeto.imzhimai.com.zhimai.utils.GetLocalVersionCode;

/**
 * 进入时应用程序的启动页面
 */

public class SplishActivity extends Activity {
	/**
	 * Set to true when a newer version is detected; static, so the value stays in the process
	 * after this activity finishes.
	 */
	public static boolean sysCountIsShow = false;
	private boolean goLeadFlag = false;
	private String vsersionCodeStr = "0";

	private final int SPLASH_FINISH = 9 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT means the app's task already existed,
		// so this splash closes at once and initData never runs.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		initData();
	}

	/**
	 * 初始化数据
	 */

	private void initData() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color2);

		// 获取当前版本号
		String vsersionCode = "" + GetLocalVersionCode.getlocalVersion(this);

		// Seeding "0" keeps the Integer.valueOf comparison below from parsing null, so on first
		// install any positive local version counts as newer.
		if (VersionCodeKeeper.getVersionCodeData("versionCode")==null){
			VersionCodeKeeper.setVersionCodeData("versionCode","0");
		}

		// 新版本首次启动时显示引导页
		if (Integer.valueOf(vsersionCode) > Integer.valueOf(VersionCodeKeeper.getVersionCodeData("versionCode"))) {
			Global.isUpDataConVersation = true;
			// Kept in a field rather than saved now; it is written to storage only when the
			// handler actually opens the guide.
			vsersionCodeStr = vsersionCode;
			goLeadFlag = true;
			sysCountIsShow = true;
		} else {
			goLeadFlag = false;
		}

		// The sleep runs off the UI thread, and the handler then brings the routing back onto the
		// main thread that created it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
				handler.sendEmptyMessage(SPLASH_FINISH);
			}
		}).start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPLASH_FINISH:
				if (goLeadFlag) {
					// Saving the new version here makes the guide show once per upgrade, e.g.
					// installed 5 with stored "3" shows it, and the next launch with stored "5"
					// skips it.
					VersionCodeKeeper.setVersionCodeData("versionCode", vsersionCodeStr);
					Intent intent = new Intent(SplishActivity.this, LeadActivity.class);
					startActivity(intent);
				} else {
					if (AVUser.getCurrentUser() != null) {
						// The user needs both "company" and "name" keys and a non-empty name to
						// reach the main screen; missing any of these sends them to complete their
						// information.
						if (AVUser.getCurrentUser().has("company")&&AVUser.getCurrentUser().has("name")&&
								AVUser.getCurrentUser().getString("name")!=null&&!AVUser.getCurrentUser().getString("name").equals("")) {
							goZhiMaiMainActivity();
						} else {
							goRegistCompleteInformationAcitvity();
						}
					} else {
						goLoginRegistActivity();
					}
				}
				// Runs after every route, so Back never returns to the splash.
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void goLoginRegistActivity() {
		Intent goLoginRegistActivity = new Intent(SplishActivity.this, LoginRegistActivity.class);
		startActivity(goLoginRegistActivity);
	}

	private void goZhiMaiMainActivity() {
		Intent goZhiMaiMainActivity = new Intent(SplishActivity.this, ZhiMaiMainActivity.class);
		startActivity(goZhiMaiMainActivity);
	}

	private void goRegistCompleteInformationAcitvity() {
		Intent goComplet = new Intent(SplishActivity.this, RegistCompleteInformationAcitvity.class);
		startActivityForResult(goComplet, Values.SPLASH_TO_COMPLET_INFORMATION_REQUEST_CODE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the background resource releases the splash image when the activity is
		// destroyed.
		findViewById(R.id.activity_splash_ll).setBackgroundResource(0);
		System.gc();
	}

}
