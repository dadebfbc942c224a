/*
 * Shows a fixed mobile web page in a WebView with JavaScript and DOM storage enabled. Links stay
 * inside the view, and Back walks the web history before leaving the activity. AVAnalytics tracks
 * the session through onResume and onPause.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.avos.avoscloud.AVAnalytics;

import galmeto.imzhimai.com.zhimai.R;

/**
 *	打开网页
 */
public class MywebView extends Activity {
	private WebView webView;
	private ProgressDialog Dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_my_webview);		
		init();
	}
	
	
	private void init() {
		webView = (WebView) findViewById(R.id.myWebView);
		webView.loadUrl("http://m.appsite.example/m/");
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps every link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置webview可以执行javascript脚本
		webSettings.setDomStorageEnabled(true); // 设置webview可以使用本地存储
	}
	
	
	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; only when no history is left does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键
			 webView.goBack(); //后退
			 return true;//已处理
		}
		return super.onKeyDown(keyCode, event);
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
