/*
 * Full-screen viewer that loads the image URL from the avFileUrl extra into a ZoomImageView with
 * Glide, showing a placeholder until it arrives. The static fmz reference lets the static back()
 * close whichever instance is showing without needing a context. onDestroy clears that reference
 * only if it still points at this instance, so a newer viewer is not lost.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.view.ZoomImageView;

public class FragmentMyselfZoomActivity extends BaseActivity {
	private ZoomImageView myZoomVew;
	private static FragmentMyselfZoomActivity fmz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myself_image_zoom);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.black_color);
		findViews();
		addAction();
		// Overwrites any earlier viewer, so back() will close this newest one.
		fmz=this;
		String url=getIntent().getStringExtra("avFileUrl");
		Glide.with(this).load(url).placeholder(R.drawable.zhimai_defualt_image).crossFade().into(myZoomVew);
	}

	@Override
	public void call(int callID, Object... values) {

	}

	@Override
	public void findViews() {
		myZoomVew=(ZoomImageView) findViewById(R.id.myZoomVew);
	}

	@Override
	public void addAction() {
	}

	@Override
	public void onClick(View v) {

	}

	public static  void back(){
		if (fmz == null) {
			return;
		}
		fmz.finish();
		// Both transitions use R.anim.hold, replacing the default closing animation.
		fmz.overridePendingTransition(R.anim.hold, R.anim.hold); 
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both down and up; only the up event closes the viewer, so
		// one press finishes it once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				back();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fmz == this) {
			fmz = null;
		}
	}
}
