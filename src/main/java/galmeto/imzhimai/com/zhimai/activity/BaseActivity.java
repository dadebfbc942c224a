/*
 * Abstract base for the app's activities, which must supply call, findViews, addAction and
 * onClick. Each instance owns a Handler bound to the thread that creates it. Any thread can post
 * to it through the sendMessageToHanler overloads, which route a message code to call(), a toast,
 * or showing or hiding a loading overlay. The overlay is looked up by id in the subclass layout.
 * The header helpers only act after initHead has found the title views. Leaving through the back
 * key or the viewBack view clears the friend and conversation held in Global before finishing.
 */
package galmeto.imzhimai.com.zhimai.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/** Activity顶部标题栏的标题TextView，可以直接在setContentView()方法调用前setTitle设置标题 */
	public TextView textViewTitle, tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Created during construction on the main thread, so handleMessage and everything it triggers
	 * run on the UI thread whichever thread posted the message.
	 */
	protected Handler handler = new Handler() {
		private boolean runInGroupFlag;

		@Override
		public void handleMessage(Message msg) {
			// obj is null for messages from sendMessageToHanler(what, arg1).
			// runCallFunctionInHandler always sends an array, which is empty when no params are
			// given.
			if (msg.what == Values.CALL_FUNCTION) {
				if (msg.obj == null) {
					call(msg.arg1);
				} else {
					// Passing the array as the varargs argument hands the caller's params to
					// call() as the same elements, not wrapped in a one-element array.
					call(msg.arg1, (Object[]) msg.obj);
				}
				return;
			}
			// Message codes other than these four are ignored.
			if (msg.what == Values.SHOW_TOAST_TEXT) {
				Toast.makeText(BaseActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == Values.WHAT_SHOW_LOADING_DIALOG) {
				showLoadingConfirm();
			} else if (msg.what == Values.WHAT_SHOW_CANCLE_LOADING) {
				cancelLoadingConfirm();
			}
		}
	};

	/**
	 * 为标题栏的返回按钮绑定点击事件：清空当前缓存的好友和会话数据并关闭页面
	 */
	public void addBackAction() {
		// Returns without binding if the layout has no viewBack, so this must run after
		// setContentView.
		View viewBack = findViewById(R.id.viewBack);
		if (viewBack != null) {
			viewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.objectId = null;
					Global.friendAVObject = null;
					Global.allAVIMConversation = null;
					finish();
				}
			});
		}
	}

	/**
	 * Must run after setContentView. It pushes the activity's current title into the header
	 * TextView, because setTitle only updates the header once textViewTitle is found.
	 */
	public void initHead() {
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		tv_back = (TextView) findViewById(R.id.tv_back);

		if (textViewTitle != null) {
			setTitle(getTitle());
		}
	}

	/**
	 * 注意，如果Activity的contentView不是通过BaseActivity的initHead()方法初始化的，调用此方法是无效的
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (textViewTitle != null) {
			textViewTitle.setText(title);
		}
	}

	public void setBackText(CharSequence title) {

		if (tv_back != null) {
			tv_back.setText(title);
		}
	}

	/**
	 * 设置或取消状态栏的半透明效果
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR-ing the flag turns on only translucency, and AND-ing its complement clears only that
		// bit, so other window flags are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 注意，如果Activity的contentView不是通过BaseActivity的initHead()方法初始化的，调用此方法是无效的
	 */
	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource and delegates, so the header TextView is updated as well.
		setTitle(getText(titleId));
	}

	/**
	 * Receives the callID and params given to runCallFunctionInHandler, always on the UI thread.
	 */
	public abstract void call(int callID, Object... objects);

	public abstract void findViews();

	/**
	 * 根据需求，选择性的处理点击事件的绑定等。
	 */
	public abstract void addAction();

	@Override
	public abstract void onClick(View v);

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// The back key is consumed on both DOWN and UP so the default back handling never runs.
		// Clearing Global and finishing happen only on UP, so one press finishes once.
		boolean superFlag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Global.allAVIMConversation = null;
				Global.objectId = null;
				Global.friendAVObject = null;
				finish();
			}
			// 返回true表示屏蔽系统的返回键
			return true;
		} else {
			superFlag = super.dispatchKeyEvent(event);
		}
		return superFlag;
	}

	/**
	 * 通过Handler在主线程中执行call方法。
	 * 
	 * @param callID
	 * @param params
	 */
	public void runCallFunctionInHandler(int callID, Object... params) {
		// The params array travels as obj and callID as arg1, which is how handleMessage unpacks
		// CALL_FUNCTION.
		sendMessageToHanler(Values.CALL_FUNCTION, params, callID);
	}

	public void showToastText(String text) {
		sendMessageToHanler(Values.SHOW_TOAST_TEXT, text);
	}

	public void sendMessageToHanler(int what, int arg1) {
		// obtainMessage takes a pooled Message already targeted at handler, and sendToTarget
		// queues it there.
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what, Object obj) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}

	public void sendMessageToHanler(int what, Object obj, int arg1) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	/**
	 * Loading-overlay views, looked up again each time the overlay is shown.
	 */
	private View show_loading;
	private View linearShowLoading;
	private ImageView spaceshipImage;

	public void showLoadingDialog() {
		sendMessageToHanler(Values.WHAT_SHOW_LOADING_DIALOG);
	}

	public void cancleLoading() {

		sendMessageToHanler(Values.WHAT_SHOW_CANCLE_LOADING);

	}

	private void initLoadingFindView() {
		show_loading = findViewById(R.id.show_loading);
		linearShowLoading = findViewById(R.id.linearShowLoading);
		spaceshipImage = (ImageView) findViewById(R.id.spaceshipImage);
		if (show_loading != null) {
			// 拦截加载遮罩上的点击
			show_loading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	private void showLoadingConfirm() {
		// Re-finding the views on every show keeps them matched to the current layout. If the
		// layout lacks any of the three, nothing is shown.
		initLoadingFindView();

		if (show_loading != null && linearShowLoading != null
				&& spaceshipImage != null) {
			show_loading.setVisibility(View.VISIBLE);
			linearShowLoading.setVisibility(View.VISIBLE);
			Animation loadingAnimation = AnimationUtils.loadAnimation(
					this, R.anim.loading_animation);
			spaceshipImage.startAnimation(loadingAnimation);
		}
	}

	private void cancelLoadingConfirm() {

		// If the overlay was never shown, these fields are still null and cancelling does nothing.
		if (show_loading != null && linearShowLoading != null
				&& spaceshipImage != null) {
			show_loading.setVisibility(View.GONE);
			linearShowLoading.setVisibility(View.GONE);
			spaceshipImage.clearAnimation();
		}

	}
}
