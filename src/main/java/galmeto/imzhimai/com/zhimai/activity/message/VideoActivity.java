/*
 * Records a short video while the user holds the button and returns its Uri to the caller.
 * onCreate reads the screen width before findViews, which uses it to size the preview. addAction
 * then attaches a touch listener: pressing starts MovieRecorderView recording, and releasing
 * either stops it and finishes with RESULT_OK and the Uri or, when the time count is 1 or less,
 * deletes the file and finishes.
 */
package galmeto.imzhimai.com.zhimai.activity.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.view.MovieRecorderView;

public class VideoActivity extends BaseActivity {
	private MovieRecorderView surfaceView;
	private Button buttonOk;
	private int windowWidth = 0;
	private boolean isOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		WindowManager wm = this.getWindowManager();
		// Read before findViews because the preview size is derived from it; a zero width leaves
		// the layout size untouched.
		windowWidth = wm.getDefaultDisplay().getWidth();
		findViews();
		addAction();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
	}

	@Override
	public void call(int callID, Object... values) {
	}

	@Override
	public void findViews() {
		surfaceView = (MovieRecorderView) findViewById(R.id.surfaceView);
		buttonOk = (Button) findViewById(R.id.buttonOk);
		if(windowWidth != 0){
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)surfaceView.getLayoutParams(); //取控件当前的布局参数
			linearParams.height = windowWidth;// 控件的高强制设成屏幕宽
			// For a 1080-pixel-wide screen this gives height 1080 and width 810.
			linearParams.width = windowWidth * 480 / 640;// 控件宽高比为480:640
			surfaceView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
		}
	}

	@Override
	public void addAction() {
		addBackAction();
		buttonOk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					surfaceView.record(new MovieRecorderView.OnRecordFinishListener() {
						@Override
						public void onRecordFinish() {
						}
					});
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					showToastText("松开");
					// getTimeCount() must exceed 1, so a count of 0 or 1 takes the too-short path.
					if (surfaceView.getTimeCount() > 1){
						if(!isOk){
							surfaceView.stop();
							// The launching intent is reused as the result, carrying the recorded
							// file's Uri in its data.
							Intent intent = getIntent();
							intent.setData(surfaceView.getUri());
							setResult(RESULT_OK, intent);
							VideoActivity.this.finish();
						}						
					}
					else{
						if (surfaceView.getmVecordFile() != null)
							surfaceView.getmVecordFile().delete();
						surfaceView.stop();
						Toast.makeText(VideoActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
						// No setResult call is made on this path, so the caller receives the
						// default RESULT_CANCELED.
						VideoActivity.this.finish();
					}
					
				}
				// Returning true for ACTION_DOWN is what makes the view keep receiving the later
				// ACTION_UP that stops the recording.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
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
