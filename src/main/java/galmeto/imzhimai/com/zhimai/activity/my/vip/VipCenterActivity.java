/*
 * Displays the VIP center page in a WebView, with a header showing the user's VIP status and
 * buttons to top up or view orders. initData reads the page address from the "memberUrl" online
 * config parameter and fills in the status text. onCreate then loads that address or, when it is
 * null, the HTML in the "body" extra, and it finishes if neither exists. Links followed inside the
 * page stay in this WebView. The page title becomes the screen title unless a "title" extra was
 * supplied.
 */
package galmeto.imzhimai.com.zhimai.activity.my.vip;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Date;
import java.util.Stack;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

/**
 * 会员中心首页
 *
 */
public class VipCenterActivity extends BaseActivity {

    // 网页窗口
    private WebView webView;

    // 跳转到充值界面的按钮
    private View layoutNext;
    /**
     * Header button that opens the order history screen.
     */
    private View layoutRight;

    // 要跳转的页面地址
    private String url;

    private String title;

    private String body;

    private TextView textViewName;

    /**
     * Addresses loaded in this WebView, starting with the first page and pushed again on each
     * followed link.
     */
    private Stack<String> urls;

    /**
     * True between onPageStarted and onPageFinished.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        findViews();
        addAction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        // Must run before the url check below, since it assigns url.
        initData();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (url != null) {
            if (url.toLowerCase().startsWith("www."))
                url = "http://" + url;

            webView.loadUrl(url);
        }else{
            body = getIntent().getStringExtra("body");
            if (body == null){
                finish();
                return;
            }

            // The body HTML is loaded with UTF-8 both as the WebView's default text encoding and
            // as the declared encoding.
            String encoding = "UTF-8";
            webView.getSettings().setDefaultTextEncodingName(encoding);
            webView.loadDataWithBaseURL(null, body, "text/html", encoding, null);
        }

        urls = new Stack<>();
        urls.push(url);

        // A supplied title replaces the default header text. It also stops chromeClient from
        // overwriting the header with the page title.
        title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    // 界面更新方法
    @Override
    public void call(int callID, Object... args) {
    }

    // 初始化界面
    @Override
    public void findViews() {
        webView = (WebView) findViewById(R.id.WebView);
        layoutNext = findViewById(R.id.layoutNext);
        layoutRight = findViewById(R.id.layoutRight);
        textViewName = (TextView) findViewById(R.id.textViewName);

        initHead();
        setTitle("会员中心");
    }

    // 初始化事件
    @Override
    public void addAction() {
        layoutNext.setOnClickListener(this);
        layoutNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                // The button dims to half alpha while touched and is restored on ACTION_UP or
                // ACTION_CANCEL. Returning false lets the click still fire. setAlpha needs API 11,
                // hence the TargetApi annotation.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.setAlpha(1F);
                else
                    v.setAlpha(0.5F);
                return false;
            }
        });
        layoutRight.setOnClickListener(this);
        addBackAction();
    }

    @Override
    public void onClick(View v) {
        if (layoutNext == v) {
            Intent intent = new Intent(this, AddMoneyActivity.class);
            startActivity(intent);
        }else if (layoutRight == v){
            Intent intent = new Intent(this, SearchPayHistoryActivity.class);
            startActivity(intent);
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Page titles apply only when no title extra was given, and empty titles are ignored.
            if (title != null && !"".equals(title) && VipCenterActivity.this.title == null) {
                setTitle(title);
            }
        }
    };

    WebViewClient webViewClient = new WebViewClient() {

        // Every followed link is loaded here and recorded in urls. Returning true stops the
        // WebView from handling the same navigation itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            urls.push(url);
            WebView.HitTestResult hit = webView.getHitTestResult();
            if (hit != null) {
                hit.getType();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps url pointing at the page currently being loaded.
            VipCenterActivity.this.url = url;
            isLoading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isLoading = false;
            super.onPageFinished(view, url);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    };

    private void initData(){
        url = AVAnalytics.getConfigParams(VipCenterActivity.this, "memberUrl");

        // With no logged-in user or a false vip flag, the join prompt is shown. A VIP sees the
        // vipExpiredAt date formatted by DateUtil followed by 到期, or a fallback text when no date
        // is stored.
        if (AVUser.getCurrentUser() == null || !AVUser.getCurrentUser().getBoolean("vip")){
            textViewName.setText("开通VIP会员");
        }else{
            Date date = AVUser.getCurrentUser().getDate("vipExpiredAt");
            if (date != null && !"".equals(date)){
                String time = DateUtil.dateToString2(date);
                textViewName.setText(time + "到期");
            }else {
                textViewName.setText("到期时间不确定");
            }
        }
    }

    //统计时长
    public void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
    /**
     * Pairs with onResume so AVAnalytics can close the timed session.
     */
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
