/*
 * Shows a web page in a WebView, loaded either from a "url" extra or from raw HTML in a "body"
 * extra, and adds back-key history handling, a no-network banner and a popup menu with share,
 * refresh, open-in-browser and close entries. The WebViewClient sends tel: links to the dialer,
 * passes zmcmd links to processShellCMDWithNSURL, and loads every other link in place while
 * pushing it onto the urls stack. Sharing is split in steps: a zmcmd shareWXArticle command stores
 * the title, shortId, summary and logo in fields and posts message 2000. The page can also send
 * JSON through the recieveShare bridge into argUrlFromJs. When mHandler handles message 2000, it
 * merges these fields with online config values and calls OpenShareSdk.showShare. The fields are
 * written by WebView callbacks, bridge methods and the handler, so each step sees the values the
 * previous step left behind.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.utils.L;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.view.dt.ActionItem;
import galmeto.imzhimai.com.zhimai.view.dt.TitlePopupForMyWeb;

public class ActivityMyWebView extends BaseActivity {
    private String url;
    private String body;
    private String title;
    private Stack<String> urls;
    private WebView webView;
    private boolean isLoading = false;
    private TitlePopupForMyWeb titlePopup;
    /**
     * Read from the intent in onCreate and set to an empty string when absent, so the equals check
     * in the handler never sees null; the value "userScenesUrl" selects the scene summary text.
     */
    private String shareType = null;//分享类型
    private boolean isBitmapUrlOrByte = false;
    private ImageView iv_refresh;//刷新
    private ProgressBar myProgress;
    private LinearLayout ll_back;
    private LinearLayout ll_more;
    private LinearLayout ll_no_net_erro_gone;
    /**
     * Share values parsed from the page's JSON in the message 2000 branch; a non-empty value
     * overrides the matching default when the share is built.
     */
    private String urlFromJs = "";
    private String titleFromJs = "";
    private String summaryFromJs = "";
    private String imageUrlFromJs = "";
    /**
     * Raw JSON string handed over by recieveDateFromJs; it is parsed only when message 2000 is
     * handled, so the latest string received by then is the one used.
     */
    private String argUrlFromJs = "";
    private View show_loading2;
    private boolean jsFlag = false;
    /**
     * User whose "zm" value fills the {zm} placeholders in the config URLs; it defaults to the
     * current user and is replaced by a user serialized in the intent.
     */
    private AVObject avUser;
    /**
     * Set after every finished page load, to whether the page defines a global getShareContent
     * function.
     */
    private boolean shareContentExist = false;
    /**
     * When false, initData hides the more button, so the popup menu cannot be opened.
     */
    private boolean showShareItem = true;//是否显示分享按钮

    /**
     * These three are overwritten from the query parameters of a shareWXArticle command; a missing
     * parameter sets them to null.
     */
    private String shortId;//h5后台返回id
    private String summary;//文章摘要
    private String urlLogo = "";//文章封面

    @Override
    public void findViews() {
        // Must run before addAction, initView and initData, which attach listeners to these views
        // and fill them.
        webView = (WebView) findViewById(R.id.myWebView);
        myProgress = (ProgressBar) findViewById(R.id.myProgress);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_no_net_erro_gone = (LinearLayout) findViewById(R.id.ll_no_net_erro_gone);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        show_loading2 = findViewById(R.id.show_loading2);
        initHead();
    }

    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_my_webview);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        // The status bar is only made translucent from KitKat on; the tint manager then paints it
        // with the main colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        //获取跳转页面的intent，来获取传值
        if (getIntent().getStringExtra("shareType") != null) {
            shareType = getIntent().getStringExtra("shareType");
        } else {
            shareType = "";
        }
        // Defaults to true, so the share menu is shown unless the caller passes false explicitly.
        showShareItem = getIntent().getBooleanExtra("showShareItem", true);

        String avUserStr = getIntent().getStringExtra("avUser");
        // The current user is the fallback; if the serialized user in the intent fails to parse,
        // the exception is printed and that fallback stays in place.
        avUser = AVUser.getCurrentUser();
        if (avUserStr != null) {
            try {
                avUser = AVObject.parseAVObject(avUserStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Order matters: listeners need the views found first, and initView must create titlePopup
        // before initData adds its menu items.
        findViews();
        addAction();
        initView();
        initData();
        // Both clients and the settings are set before the first load below, so the first page
        // already gets the bridge and the progress and title callbacks.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // The page reaches the nested interface class as window.recieveShare, calling
        // recieveDateFromJs and checkFunctionExists on it.
        webView.addJavascriptInterface(new RecieveShareDateInterface(), "recieveShare");
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //下载链接交给openUrl处理
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openUrl(downloadUrl);
            }
        });

        url = getIntent().getStringExtra("url");
        title = "";
        if (getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
        }

        if (url != null) {
            if ((url.toLowerCase()).startsWith("www.")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        } else {
            body = getIntent().getStringExtra("body");

            // With neither a url nor a body there is nothing to show, so the activity finishes
            // before the history stack is built.
            if (body == null) {
                finish();
                return;
            }
            String encoding = "UTF-8";
            webSettings.setDefaultTextEncodingName(encoding);
            webView.loadDataWithBaseURL(null, body, "text/html", encoding, null);
        }
        // The first stack entry is the start URL, or null for a page loaded from body; back
        // navigation only pops while more than this entry remains.
        urls = new Stack<String>();
        urls.push(url);
        // The caller's title wins; the page title is used only when no title came in the intent
        // (see onReceivedTitle).
        if (title != null && !title.equals("")) {
            this.setTitle(title);
        } else {
            this.setTitle("直脉");
        }
        if (!NetJudgeUtil.isNetworkAvailable(this)) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
        }
    }

    private void openUrl(String downloadUrl) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoading) {
                isLoading = false;
                webView.stopLoading();
                return true;
            }
            if (webView.canGoBack() && urls != null && urls.size() > 1) {
                webView.goBack();
                urls.pop();
            } else {
                exit();
            }

        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * With WebView history it only steps back. With none it blanks the page before finishing, so
     * the page's scripts and media stop.
     */
    public void exit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl("about:blank");
            finish();
        }
    }

    @Override
    public void call(int callID, Object... args) {
        if (callID == Values.RESULT_OK) {

        }
    }

    @Override
    public void addAction() {
        addBackAction();
        ll_back.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_no_net_erro_gone.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        // Dims the refresh icon to 70% while pressed and restores it on release; returning false
        // lets the click listener still fire.
        iv_refresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1);
                } else {
                    v.setAlpha((float) 0.7);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == ll_back) {
            exit();
        } else if (v == ll_more) {
            titlePopup.show(v);
        } else if (v == iv_refresh) {
            if (!NetJudgeUtil.isNetworkAvailable(this)) {
                ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            } else {
                webView.reload();
                ll_no_net_erro_gone.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // The popup gets mHandler, and the handler treats arg1 of a POP_WINDOW_SELECT message as
        // the item's position.
        titlePopup = new TitlePopupForMyWeb(this, mHandler, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        if (!showShareItem) {
            ll_more.setVisibility(View.GONE);
        } else {
            ll_more.setVisibility(View.VISIBLE);
        }
        // The order in which items are added fixes their positions: 0 share, 1 refresh, 2 open in
        // browser, 3 close, matching the arg1 branches in mHandler.
        titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "刷新此链接", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "在浏览器中打开", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "关闭此链接", R.drawable.ic_launcher));
    }

    boolean isExit = false;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;

            if (msg.what == Values.POP_WINDOW_SELECT) {
                if (msg.arg1 == 0) {
                    // 第一个Item，分享
                    //点击分享，需要调用js，js将数据组合好后通过我们实现的recieveShare接口将js返回到java代码中
                    show_loading2.setVisibility(View.VISIBLE);
                    // Shows the loading view and calls a function in the page's own script; the
                    // view is hidden again when message 2000 is handled.
                    webView.loadUrl("javascript:easyface.Bowser.getShareContent()");
                } else if (msg.arg1 == 1) {
                    // 第二个Item，刷新
                    if (!NetJudgeUtil.isNetworkAvailable(ActivityMyWebView.this)) {
                        ll_no_net_erro_gone.setVisibility(View.VISIBLE);
                    } else {
                        webView.reload();
                        ll_no_net_erro_gone.setVisibility(View.GONE);
                    }
                } else if (msg.arg1 == 2) {
                    //第三方浏览器浏览
                    if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "网址不合法url" + url);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (msg.arg1 == 3) {
                    exit();
                    finish();
                }
            } else if (msg.what == 2000) {
                show_loading2.setVisibility(View.GONE);
                JSONObject json = null;
                // If no JSON has arrived or it fails to parse, json stays null and the FromJs
                // fields keep their earlier values.
                try {
                    json = new JSONObject(argUrlFromJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null && json.length() > 0) {
                    // Each key is read in its own try, so a missing key blanks only that field and
                    // the others are still taken.
                    try {
                        urlFromJs = json.get("url").toString();
                    } catch (JSONException e) {
                        urlFromJs = "";
                    }
                    try {
                        titleFromJs = json.get("title").toString();
                    } catch (JSONException e) {
                        titleFromJs = "";
                    }
                    try {
                        summaryFromJs = json.get("summary").toString();
                    } catch (JSONException e) {
                        summaryFromJs = "";
                    }
                    try {
                        imageUrlFromJs = json.get("imageUrl").toString();
                    } catch (JSONException e) {
                        imageUrlFromJs = "";
                    }
                }

                // Online config value whose {zm} and {user.zm} placeholders are replaced with
                // avUser's zm; when the config has no entry, the value becomes empty.
                String urlWeZhan = AVAnalytics.getConfigParams(ActivityMyWebView.this, "articleShareUrl2");
                //因为是 AVas 云端配置，所以没有查询到的话则会返回空
                if (avUser != null) {
                    {
                        //微站
                        if (urlWeZhan != null) {
                            urlWeZhan = urlWeZhan.replace("{zm}", avUser.get("zm").toString());
                            urlWeZhan = urlWeZhan.replace("{user.zm}", avUser.get("zm").toString());
                        } else {
                            urlWeZhan = "";
                        }

                        // When the page's share URL equals the user's micro-site URL, the share
                        // title becomes the intent title and a fixed summary is used. For another
                        // user, a suffix is stripped from the title and put in front of that
                        // summary.
                        if (urlFromJs.equals(urlWeZhan)) {
                            titleFromJs = title;
                            // Reference comparison: only the same object as the current user
                            // counts as the user's own page, so a user parsed from the intent
                            // takes the "another user" branch.
                            if (AVUser.getCurrentUser() == avUser) {
                                summaryFromJs  = "这是我的直销事业微网站，里面有公司资料，可以随时随地了解公司最新动态，戳这里了解下吧";
                            } else {
                                summaryFromJs  = title.replace("的微站", "") + "这是我的直销事业微网站，里面有公司资料，可以随时随地了解公司最新动态，戳这里了解下吧";
                            }
                        }
                    }

                    {
                        //场景
                        String urlChangjing = AVAnalytics.getConfigParams(ActivityMyWebView.this, "userScenesUrl");
                        if (urlChangjing != null) {
                            urlChangjing = urlChangjing.replace("{zm}", avUser.get("zm").toString());
                            urlChangjing.replace("{user.zm}", avUser.get("zm").toString());
                        }

                        // Here the summary is chosen by shareType from the intent, not by
                        // comparing URLs.
                        if (shareType.equals("userScenesUrl")) {
                            titleFromJs = title;
                            if (AVUser.getCurrentUser() == avUser) {
                                summaryFromJs  = "这是我的H5场景，来看一看都有些什么呢？";
                            } else {
                                summaryFromJs  = title.replace("的场景", "") + "这是我的H5场景，来看一看都有些什么呢？";
                            }
                        }
                    }
                }

                // The avatar is used only when no logo is set yet. A 150x150 thumbnail of the
                // current user's "profile" file is taken, or a fixed default logo if that file is
                // absent.
                AVFile avFileLogo = AVUser.getCurrentUser().getAVFile("profile");
                if (urlLogo == null || urlLogo.equals("")) {
                    if (avFileLogo != null) {
                        urlLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                    } else {
                        urlLogo = "http://m.app.example/img/logo.png";
                    }
                }

                String content = "";
                String shareTitle = title;
                // Page-supplied values override the defaults only when non-empty; a non-empty
                // urlFromJs also replaces the url field itself.
                if (!urlFromJs.equals("")) {
                    //如果是微站或者场景，使用
                    url = urlFromJs;
                }
                if (!titleFromJs.equals("")) {
                    shareTitle = titleFromJs;
                }
                if (!summaryFromJs.equals("")) {
                    content = summaryFromJs;
                }
                if (!imageUrlFromJs.equals("")) {
                    urlLogo = imageUrlFromJs;
                }

                if (content == null) {
                    content = shareTitle;
                }

                if (content != null && content.equals("")) {
                }

                // Strips the app marker from the link, e.g. "page?id=5&src=app" becomes
                // "page?id=5".
                if (url.lastIndexOf("&src=app") != -1) {
                    url = url.replace("&src=app", "");
                }

                String urlMyWeb = AVAnalytics.getConfigParams(ActivityMyWebView.this, "articleShareUrl2");
                //这里要用shortId
                urlMyWeb = (urlMyWeb != null && shortId != null) ? urlMyWeb.replace("{shortId}", shortId) : url;

                // Passes the title and summary fields together with the link and logo resolved
                // above.
                OpenShareSdk.showShare(ActivityMyWebView.this, title, urlMyWeb, summary
                        , urlLogo, new OpenShareSdk.ShareResultMyCallBack() {
                    @Override
                    public void isCickZhimai(int code) {
                        // Codes 1 to 3 only show a success toast. Code 4 opens the in-app share
                        // list with type 3 and the current url, and its outcome comes back through
                        // onActivityResult.
                        if (code == 1) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
                        } else if (code == 2) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信朋友圈成功");
                        } else if (code == 3) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ好友成功");
                        } else if (code == 4) {
                            Intent intent = new Intent(ActivityMyWebView.this, ShareMsgListActivity.class);
                            intent.putExtra("type", 3);
                            intent.putExtra("msg", url);
                            startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);
                        }
                    }
                });
            }
        }
    };

    //当前页面监听调用startActivityForResult取回已使用的平台的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the in-app share request produce a toast; any other request or result
        // code is ignored.
        if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK) {
            //提示分享成功
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL) {
            //提示分享失败
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
        }
    }


    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String titleWebsite) {
            // 设置 activity 的 title 值
            super.onReceivedTitle(view, titleWebsite);
            // The page title replaces the activity title only when the intent gave none.
            if (titleWebsite != null && !titleWebsite.equals("") && (title == null || title.equals(""))) {
                setTitle(titleWebsite);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below that only its value is updated.
            if (newProgress == 100) {
                myProgress.setVisibility(View.GONE);
            } else {
                myProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    };

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag so back navigates again, then asks the page whether it
            // defines getShareContent; the answer comes back through checkFunctionExists.
            isLoading = false;
            // 检查页面是否提供 getShareContent 方法
            webView.loadUrl("javascript:recieveShare."+"checkFunctionExists"+
                    "(typeof(getShareContent) === 'function')");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("zmcmd")) {
                processShellCMDWithNSURL(url, view);
            } else {
                webView.loadUrl(url);
                urls.push(url);
                // 加载的url在webview中打开，并把它放到栈中
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit != null) {
                    hit.getType();
                }
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The url field tracks each page as it starts, so the share and open-in-browser
            // actions use the page being shown, and isLoading makes back stop the load.
            ActivityMyWebView.this.url = url;
            isLoading = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg,
                                       Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    };

    /**
     * 对于分享，我们使用接口进行回调,js调用的是getShareContent方法
     */
    class RecieveShareDateInterface {
        /**
         * Called from page script through the bridge rather than from Java.
         */
        @JavascriptInterface
        public void recieveDateFromJs(String arg) {
            argUrlFromJs = arg;
        }

        @JavascriptInterface
        public void checkFunctionExists(boolean hasFun) {
            shareContentExist = hasFun;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        try {
            // 由于WebView并无暂停其内部的HTML5解析器及插件的API，需要手动添加上去：
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        try {
            // 设置WebView暂停内部所有过程，包括Javascript。请注意这是全局的，会影响所有的WebView。
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                flag = super.dispatchKeyEvent(event);
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    public boolean processShellCMDWithNSURL(String urlStr, WebView mWebView) {
        L.e("processShellCMDWithNSURL:" + urlStr);
        boolean flag = false;
        if (urlStr.startsWith("zmcmd")) {
            Uri uri = Uri.parse(urlStr);
            String cmd = uri.getHost();
            flag = true;
            callback = uri.getQueryParameter("callback");
            if(cmd.equals("zm.Shell.shareWXArticle")){
                title = uri.getQueryParameter("title");
                shortId = uri.getQueryParameter("shortId");
                summary = uri.getQueryParameter("summary");
                urlLogo = uri.getQueryParameter("imgUrl");

                Message msg2 = new Message();
                msg2.what = 2000;
                mHandler.sendMessageDelayed(msg2, 2000);
            }
        }
        return flag;
    }

    /**
     * Holds the last callback parameter seen in a zmcmd URL, empty until one arrives; a URL
     * without it sets null.
     */
    public String callback = "";


}
