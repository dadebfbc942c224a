/*
 * Entry screen of the share assistant. The copy button reads the clipboard, accepts only links
 * starting with one of the two article prefixes, and opens ActivityMyWebViewForShareZhuShou on an
 * editor URL built from a remote config template. The banner opens a FAQ page whose URL comes from
 * another config parameter, and the record text opens ShareRecodeActivity. Every click goes
 * through onClick; addAction registers each control there, together with a touch listener that
 * dims it while pressed.
 */
package galmeto.imzhimai.com.zhimai.activity.my;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class ShareZhuShouActivity extends BaseActivity {

	private LinearLayout viewBack, ll_banner;

	private Button bt_copy;
	private TextView tv_share_record;
	private String shareAssistantEidtorUrl = "";// 直脉分享助手编辑器的地址
	private String shareAssistantFAQUrl = "";// 分享助手常见问题

	private String base64Uurl = "";
	private String urlEncode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sahre_zhushou);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);// 通知栏所需颜色

		findViews();
		addAction();
	}

	@Override
	public void call(int callID, Object... args) {

	}

	@Override
	public void findViews() {
		viewBack = (LinearLayout) findViewById(R.id.viewBack);
		bt_copy = (Button) findViewById(R.id.bt_copy);
		ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
		tv_share_record = (TextView) findViewById(R.id.tv_share_record);
	}

	@Override
	public void addAction() {
		viewBack.setOnClickListener(this);

		// Half alpha while pressed and full alpha on release or cancel. Returning false keeps the
		// click firing. The same listener is repeated for each control below.
		viewBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		bt_copy.setOnClickListener(this);

		bt_copy.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		ll_banner.setOnClickListener(this);

		ll_banner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});

		tv_share_record.setOnClickListener(this);
		tv_share_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == viewBack) {
			finish();
		} else if (v == bt_copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			String urlFromCopy = "";
			// An empty clipboard leaves urlFromCopy as "", which fails the prefix check and shows
			// the toast instead.
			if (clipboard.getText() != null) {
				urlFromCopy = clipboard.getText().toString();
			}

			
			if (urlFromCopy.startsWith("http://mp.weixin.qq.com")
					|| urlFromCopy.startsWith("https://mp.weixin.qq.com")) {

				// The value returned by Utils.toURLEncoded replaces {src} in the template and is
				// also sent separately as the base64url extra. The {st} placeholder receives the
				// session token.
				urlEncode = Utils.toURLEncoded(urlFromCopy);
				shareAssistantEidtorUrl = AVAnalytics.getConfigParams(this,
						"shareAssistantEidtorUrl2");
				shareAssistantEidtorUrl = shareAssistantEidtorUrl.replace(
						"{src}", urlEncode);
				shareAssistantEidtorUrl = shareAssistantEidtorUrl.replace(
						"{st}", AVUser.getCurrentUser().getSessionToken());

				Intent intent = new Intent(this,
						ActivityMyWebViewForShareZhuShou.class);
				// The session token is masked before logging. The logged URL is the configured
				// one, before any dev-mode override.
				Logger.e("ShareZhuShouActivity___url:"
						+ shareAssistantEidtorUrl.replace(
								AVUser.getCurrentUser().getSessionToken(), "***"));

				// In dev mode the configured editor URL is replaced by the test editor's address.
				if (GalmeTo.isDevMod) {// 测试
					shareAssistantEidtorUrl = AVAnalytics.getConfigParams(this, "shareAssistantDevUrl");
				}

				// In dev mode the extra carries the dev URL as fetched, with no {src} or {st}
				// substitution; the encoded link still travels in base64url.
				intent.putExtra("url", shareAssistantEidtorUrl);
				intent.putExtra("base64url", urlEncode);
				intent.putExtra("title", "直脉分享助手");
				startActivity(intent);
			} else {
				sendMessageToHanler(Values.SHOW_TOAST_TEXT, "仅支持微信公众号文章链接,请检查粘贴的链接");
			}

		} else if (v == ll_banner) {
			// run() is called directly, so the config lookup and startActivity execute
			// synchronously on the main thread. showShareItem false is passed for the FAQ page.
			new Thread(new Runnable() {

				@Override
				public void run() {
					shareAssistantFAQUrl = AVAnalytics.getConfigParams(
							ShareZhuShouActivity.this, "shareAssistantFAQUrl");
					Intent intent = new Intent(
							ShareZhuShouActivity.this,
							ActivityMyWebViewForShareZhuShou.class);
					intent.putExtra("url", shareAssistantFAQUrl);
					intent.putExtra("title", "使用教程");
					intent.putExtra("showShareItem", false);
					startActivity(intent);
				}
			}).run();

		} else if (v == tv_share_record) {
			Intent intent = new Intent(this, ShareRecodeActivity.class);
			startActivity(intent);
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
