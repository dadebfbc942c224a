/*
 * Hosts a web page in a WebView and lets that page drive native features. The page sends commands
 * by navigating to zmcmd: URLs. shouldOverrideUrlLoading passes these to processShellCMDWithNSURL,
 * which stores the page's callback name and then does one of several jobs: it reconfigures the
 * title-bar buttons, starts a share, opens image or video pickers, copies text, or opens other
 * screens. Results come back through onActivityResult or upload callbacks. These write a JSON
 * argument into cmdArg and call executeJS, which invokes the stored JavaScript callback. Back-key
 * and left-button behaviour depend on leftBtnIsDefautl, leftOnClickCallBack and network state. The
 * urls stack records in-page navigation so the back key can unwind it.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dt.PublishedPicActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.SelectPicPopupWindowActivityForPublish;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.message.VideoActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdkNoZhiMai;
import galmeto.imzhimai.com.zhimai.commen.ShareUtile;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.fragment.PeopleFragment2;
import galmeto.imzhimai.com.zhimai.utils.ErrorUtil;
import galmeto.imzhimai.com.zhimai.utils.L;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.Utils;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;
import galmeto.imzhimai.com.zhimai.utils.dt.ImageFileUtils;
import galmeto.imzhimai.com.zhimai.view.dt.ActionItem;
import galmeto.imzhimai.com.zhimai.view.dt.TitlePopupForMyWeb;

public class ActivityMyWebViewForShareZhuShou extends BaseActivity {
    /**
     * Request code for the camera capture started in photo(). onActivityResult reads the captured
     * image from path rather than from the returned intent.
     */
    private static final int TAKE_PICTURE = 0;
    private WebView webView;
    private ProgressBar myProgress;
    private LinearLayout ll_back;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_right;
    private LinearLayout ll_more;
    private LinearLayout ll_no_net_erro_gone;
    private ImageView iv_refresh;
    /**
     * Last platform key received from shareContent2Platform or sharePlatform. It is compared
     * against the four key fields WXPYQ, WX, QZONE and QQF.
     */
    public String platform;
    private String url;
    private String shortId;
    /**
     * Filled on the background thread by AsyncLoader_GuessInfo and read in its onPostExecute on
     * the main thread.
     */
    private JSONArray jsonArrayImages;
    private AVFile avFile;
    /**
     * Stack of URLs navigated to inside this WebView. Element 0 is the starting URL, which
     * onPageFinished uses for its host comparison. onKeyDown pops one entry per back step while
     * more than one remains.
     */
    private Stack<String> urls;
    /**
     * JavaScript function name from the callback parameter of the most recent zmcmd command.
     * Upload results are delivered to it through executeJS.
     */
    public String callback = "";
    /**
     * Function run on every tap of the right button, set by setupRightBarButton.
     */
    public String onclikCallback = "";
    /**
     * Function run after shareApp completes or after any share-menu result, set by shareApp and
     * showShareAppMenu.
     */
    public String callBackString = "";
    /**
     * Reset to false on every message handled by mHandler.
     */
    boolean isExit = false;
    private String WXPYQ = "wxpyq";
    private String WX = "wx";
    private String QZONE = "qzone";
    private String QQF = "qq";
    /**
     * True from onPageStarted until onPageFinished. While it is set, the back key stops the load
     * instead of navigating.
     */
    private boolean isLoading = false;
    private String shareType = null;//区分分享的类型  分享普通url还是ergUrl
    private AVObject avObjectShare;
    private String wxShareArticleUrl="";
    private String bannerURLFromJs;
    private String body;
    private String summary;
    private String urlForResult;
    private String title;
    /**
     * Parsed from the avUser intent extra. It stays null if the extra is absent or parsing throws.
     */
    private AVObject avUser;
    private boolean isBitmapUrlOrByte = false;
    private TitlePopupForMyWeb titlePopup;

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A page title is applied only while the title field is null. This field is filled
            // from the title extra or later by share commands.
            if (title != null && !title.equals("") && ActivityMyWebViewForShareZhuShou.this.title == null) {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. No shown code makes it visible again for later loads.
            if (newProgress == 100) {
                myProgress.setVisibility(View.GONE);
            } else {
                myProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Confirming the result and returning true tells the WebView the alert was handled, so
            // JavaScript alerts show no dialog and resume at once.
            result.confirm();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

    };
    /**
     * False until restoreLeftBarButton runs. While it is false and the device is online with
     * leftOnClickCallBack set, key events go to that JavaScript callback instead of native back
     * handling.
     */
    private boolean leftBtnIsDefautl = false;
    /**
     * JavaScript function for the left button and back key. It is set by setupLeftBarButton or
     * restoreLeftBarButton and may be null.
     */
    private String leftOnClickCallBack;
    private String tipShareType = "";//分享的类型用来提示
    /**
     * Link actually handed to the share sheet in call(). It is also passed as the msg extra when
     * sharing to in-app friends.
     */
    private String urlMyWeb;
    /**
     * Share thumbnail URL taken from the imgUrl parameter. When it is null or empty, call() falls
     * back to the user's profile thumbnail or a default logo.
     */
    private String imageUrl = "";

    /**
     * Called from onCreate before addAction, so the listeners registered there find non-null
     * views.
     */
    @Override
    public void findViews() {
        this.webView = (WebView) findViewById(R.id.myWebView);
        this.myProgress = (ProgressBar) findViewById(R.id.myProgress);
        this.ll_back = (LinearLayout) findViewById(R.id.ll_back);
        this.iv_left = (ImageView) findViewById(R.id.iv_back);
        this.iv_right = (ImageView) findViewById(R.id.iv_right);
        this.tv_right = (TextView) findViewById(R.id.tv_right);
        this.ll_more = (LinearLayout) findViewById(R.id.ll_more);
        this.ll_no_net_erro_gone = (LinearLayout) findViewById(R.id.ll_no_net_erro_gone);
        this.iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        this.show_loading2 = findViewById(R.id.show_loading2);
        initHead();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are bound before listeners, and listeners before the
        // JavaScript bridge and settings. The page is loaded only after the WebViewClient is
        // attached, so its callbacks see every navigation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_my_webview_share_zhushou);
        if (savedInstanceState != null) {
            // path is the camera output file. Restoring it lets onActivityResult find a photo
            // taken before the activity was recreated.
            path = savedInstanceState.getString("path");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // Decides which share title and text mHandler builds for the popup share item. mHandler
        // may also overwrite it from the title prefix.
        shareType = this.getIntent().getStringExtra("shareType");
        String avUserStr = this.getIntent().getStringExtra("avUser");
        if (avUserStr != null) {
            try {
                avUser = AVObject.parseAVObject(avUserStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        findViews();
        addAction();
        // Exposes RecieveDateInterface to page JavaScript as the object named recieve.
        webView.addJavascriptInterface(new RecieveDateInterface(), "recieve");

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportZoom(true);
        // 设置此属性，可任意比例缩放。
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Downloads started by the page are not handled by the WebView; they are passed to
        // openUrl.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openUrl(url);
            }
        });

        url = this.getIntent().getStringExtra("url");
        // The extra key is base64Uurl as written. Its value is later forwarded to the page in the
        // appLogin call.
        base64Url = getIntent().getStringExtra("base64Uurl");
        title = this.getIntent().getStringExtra("title");

        if (url != null) {

            if (url.toLowerCase().startsWith("www.")) {
                url = "http://" + url;
            }

            webView.loadUrl(url);
            webView.reload();

        } else {
            // Without a url extra the activity falls back to raw HTML from the body extra. If both
            // are missing it closes immediately.
            body = this.getIntent().getStringExtra("body");
            if (body == null) {
                finish();
                return;
            }

            String encoding = "UTF-8";
            webView.getSettings().setDefaultTextEncodingName(encoding);
            // A null base URL means the HTML is not tied to any site origin.
            webView.loadDataWithBaseURL(null, body, "text/html", encoding, null);
        }
        // When body HTML was loaded, the pushed element is null. onPageFinished then finds no
        // start URL and skips the appLogin injection.
        urls = new Stack<String>();
        urls.push(url);
        if (title != null) {
            // This title shows right away. onPageFinished later replaces it with the page's own
            // title on every load.
            setTitle(title);
        }
    }

    /**
     * Shows the no-network overlay when NetJudgeUtil reports no connection and hides it otherwise.
     * It runs on page finish, load errors, resume and pause.
     */
    public void netStatu() {
        if (!NetJudgeUtil.isNetworkAvailable(this)) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
        }
    }

    private void openUrl(String url) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Two modes. In native mode (default left button, or offline), BACK with WebView history
        // is consumed here and navigates on ACTION_UP only; other keys go to the normal dispatch
        // and on to onKeyDown. In page-controlled mode, every key except the volume keys runs
        // leftOnClickCallBack for each down and up event, unless no callback is set.
        boolean handled = true;
        if (leftBtnIsDefautl || !NetJudgeUtil.isNetworkAvailable(this)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    webView.goBack();
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                    || leftOnClickCallBack == null) {
                handled = super.dispatchKeyEvent(event);
            } else {
                executeJS(leftOnClickCallBack);
            }
        }
        return handled;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only for keys that dispatchKeyEvent forwards to super. The order is: page
        // callback first, then stop a running load, then step back through history, then exit.
        // Example: start at A and follow a link to B, giving urls [A, B]. Back calls goBack and
        // pops to [A]. The next back sees size 1 and calls exit().
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!leftBtnIsDefautl && NetJudgeUtil.isNetworkAvailable(this) && leftOnClickCallBack != null) {
                executeJS(leftOnClickCallBack);
            } else {

                if (isLoading) {
                    isLoading = false;
                    webView.stopLoading();
                } else {
                    // Both the WebView history and the urls stack must show more than one page
                    // before going back. This keeps the stack in step with the WebView.
                    if (webView.canGoBack() && urls != null && urls.size() > 1) {
                        webView.goBack();
                        urls.pop();
                    } else {
                        exit();
                    }
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Navigates back in the WebView when it has history; otherwise closes the activity. It is used
     * by the left button, the back key and the popup close item.
     */
    public void exit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();

        }
    }

    /**
     * Absolute path of the last camera output file, set in photo() and kept across recreation
     * through onSaveInstanceState.
     */
    private String path = "";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void call(int callID, Object... args) {
        // Reached through runCallFunctionInHandler. RESULT_OK shows the share sheet for the fields
        // set by a share command. LOAD_URL asks the page to run its save-edit function.
        if (callID == Values.RESULT_OK) {
            show_loading2.setVisibility(View.GONE);
            // The share link template comes from the online config parameter articleShareUrl2. A
            // {shortId} token in it is replaced when shortId is non-empty; for example a template
            // ending "/{shortId}" with shortId "ab12" ends "/ab12".
            urlMyWeb = AVAnalytics.getConfigParams(this, "articleShareUrl2");
            if (shortId != null && !shortId.equals("")) {
                urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
            } else {
                try {
                    // Without a shortId the current url is shared, URL-decoded, so for example %3A
                    // becomes a colon.
                    urlMyWeb = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            AVFile avFileLogo = AVUser.getCurrentUser().getAVFile("profile");
            // Thumbnail fallback order: first the page-supplied imgUrl, then the current user's
            // profile image as a 150 by 150 thumbnail, then a fixed default logo.
            if (imageUrl == null || imageUrl.equals("")) {
                if (avFileLogo != null) {
                    imageUrl = avFileLogo.getThumbnailUrl(false, 150, 150);
                } else {
                    imageUrl = "http://m.webshare.example/img/logo.png";
                }
            }
            // Sets the shared Values flag before the share sheet opens.
            Values.SHOUD_SHARE_TITTLE = true;
            OpenShareSdk.showShare(ActivityMyWebViewForShareZhuShou.this, title, urlMyWeb, summary, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
                @Override
                public void isCickZhimai(int code) {
                    // Codes 1 to 3 report a finished share to a third-party platform with a toast.
                    // Code 4 opens the in-app friend list, whose outcome arrives in
                    // onActivityResult under SHARE_ZHIMAI_SUCCESS.
                    if (code != 4) {
                        if (code == 1) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
                        } else if (code == 2) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信朋友圈成功");
                        } else if (code == 3) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
                        }
                    } else {
                        Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, ShareMsgListActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("msg", urlMyWeb);
                        startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);
                    }
                }
            });
        } else if (callID == Values.LOAD_URL) {
            // Sent from the right-button tap once the page has finished loading; the page-side
            // function runs inside the loaded document.
            this.webView.loadUrl("javascript:easyface.Bowser.saveEditResult();");
        }
    }

    @Override
    public void addAction() {
        // Registers this activity as the click listener. setupLeftBarButton and
        // restoreLeftBarButton later replace the ll_back listener.
        this.addBackAction();
        this.ll_back.setOnClickListener(this);
        this.ll_more.setOnClickListener(this);
        this.ll_no_net_erro_gone.setOnClickListener(this);
        this.iv_refresh.setOnClickListener(this);
        // Dims the view to half opacity while touched and restores it on ACTION_UP. Returning
        // false leaves the event unconsumed, so the click listener still fires.
        this.iv_refresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        this.ll_more.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
    }

    /**
     * True until removeRightBarButton. While true, a right-button tap first asks the page to save
     * its edit result.
     */
    private boolean defaultIsUsable = true;

    @Override
    public void onClick(View v) {
        // Left button: exit() until a left-bar command installs its own listener.
        if (v == this.ll_back) {
            this.exit();
        } else if (v == this.ll_more) {
            // The save request needs a fully loaded page, which isLoadCommplet tracks; otherwise a
            // retry toast is shown. onclikCallback then runs on every tap, whatever
            // defaultIsUsable is.
            if (defaultIsUsable) {

                if (isLoadCommplet) {
                    runCallFunctionInHandler(Values.LOAD_URL);
                } else {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "获取内容失败,请重试");
                }
            }
            executeJS(onclikCallback);

        } else if (v == iv_refresh) {
            // Refresh reloads only when a connection exists; otherwise the no-network overlay
            // stays visible.
            if (!NetJudgeUtil.isNetworkAvailable(this)) {
                ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            } else {
                webView.reload();
                ll_no_net_erro_gone.setVisibility(View.GONE);
            }
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // On finish: refresh the network overlay, replace the title with the document's title,
            // clear isLoading and set isLoadCommplet so the right button's save request becomes
            // available.
            netStatu();
            setTitle(webView.getTitle());
            isLoading = false;
            isLoadCommplet = true;

            String startUrl = urls != null && !urls.isEmpty() ? urls.get(0) : null;
            if (startUrl != null && url != null && Uri.parse(startUrl).getHost() != null
                    && Uri.parse(startUrl).getHost().equals(Uri.parse(url).getHost())) {
                String avUserID = AVUser.getCurrentUser().getObjectId();
                String session = AVUser.getCurrentUser().getSessionToken();
                // Produces appLogin("id","token","b64") with the current user's object id and
                // session token and the base64Uurl extra. If that extra was absent, the third
                // argument is the text null.
                webView.loadUrl("javascript:appLogin(\"" + avUserID + "\",\"" + session + "\",\"" + base64Url + "\");");
            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors only refresh the offline overlay; no error page is shown here.
            netStatu();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

            // tel: links open the dialer with the number prefilled instead of loading in the page.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("zmcmd")) {
                // zmcmd URLs are never loaded. They are handed to the command handler with the
                // WebView.
                processShellCMDWithNSURL(url, view);

            } else {
                // page url list
                webView.loadUrl(url);
                // Other links are loaded explicitly and recorded on the stack that onKeyDown pops.
                // Returning true below stops the WebView from also loading the original request.
                urls.push(url);
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit != null) {
                    int hitType = hit.getType();
                }
            }

            return true;// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The url field follows the page being loaded. Later shares, open-in-browser and the
            // popup menu therefore act on the current page, not the intent's URL.
            ActivityMyWebViewForShareZhuShou.this.url = url;
            ActivityMyWebViewForShareZhuShou.this.isLoading = true;
            // Clearing this makes the right button show the retry toast until the new page
            // finishes.
            isLoadCommplet = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg,
                                       Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }


    };

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        this.webView.destroy();
        super.onDestroy();
    }

    private void initView() {
        // 实例化标题栏弹窗
        titlePopup = new TitlePopupForMyWeb(this, mHandler, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initData() {
        // 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "刷新此链接", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "在浏览器中打开", R.drawable.ic_launcher));
        titlePopup.addAction(new ActionItem(this, "关闭此链接", R.drawable.ic_launcher));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches by request code: results of sharing to in-app friends, single image capture or
        // pick, video pick, batch photo pick, and the camera-or-album choice.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉好友成功");
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉好友失败");
        } else if (requestCode == Values.IMAGE_REQUEST_CODE && resultCode == Values.IMAGE_RESULT_CODE ||
                requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            String imageUrl;
            // A camera result uses the path saved in photo(), since the image was written to that
            // file. A picker result carries its path in the imageUrl extra.
            if (requestCode == TAKE_PICTURE && path != null && !"".equals(path)) {
                imageUrl = path;
            } else {
                imageUrl = data.getStringExtra("imageUrl");
            }
            // The base name lies between the last slash and the last dot; for example
            // "/sdcard/pics/1699.jpg" gives "1699".
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
            try {
                // The image is resized by BimpTool and re-saved as a JPEG under
                // ImageFileUtils.SDPATH. An IOException aborts without uploading.
                ImageFileUtils.saveBitmap(BimpTool.revitionImageSize(imageUrl), imageName);
            } catch (IOException e) {
                Logger.e("e:" + e);
                e.printStackTrace();
                return;
            }
            // The re-saved file has the .JPEG suffix from saveBitmap and is uploaded under a name
            // ending in .jpg.
            updateFile(ImageFileUtils.SDPATH + imageName + ".JPEG", ".jpg");
        } else if (requestCode == Values.REQ_FOR_VIDEO) {
            if (resultCode == this.RESULT_OK) {
                Global.isTwoMsgDel = false;
                Uri uri = data.getData();
                // The video is uploaded from the returned URI's path and reported to the page
                // callback like an image.
                updateFile(uri.getPath(), ".mp4");
            }
        } else if (requestCode == Values.PUBLISH_PHOTO_GRID_PHOTO_RESULT_RESULT) {
            // BimpTool.drr holds the chosen image paths. The batch upload starts only when at
            // least one is present, and the spinner is shown first.
            if (BimpTool.drr != null && BimpTool.drr.size() > 0) {
                show_loading2.setVisibility(View.VISIBLE);
                new AsyncLoader_GuessInfo().execute();
            }
        } else if (requestCode == Values.SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE && resultCode == Values.SELECT_PIC_POP_FOR_PUBLISH_RESULT_CODE) {
            // The choice popup returns "0" for camera and "1" for album. The album path opens the
            // multi-photo grid, whose result starts the batch upload.
            if (data.getStringExtra("result").equals("0")) {//拍照
                photo();
            } else if (data.getStringExtra("result").equals("1")) {//相册
                Intent intent = new Intent(this, PublishedPicActivity.class);
                startActivityForResult(intent, Values.PUBLISH_PHOTO_GRID_PHOTO_RESULT_RESULT);
            }
        }
    }

    public void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file0 = new File(path);
            if (!file0.exists()) {
                file0.mkdir();
            }
            // The capture file is named by the current time in milliseconds, e.g.
            // "1700000000000.jpg", inside Global.zhimaiDynamicImageCache. Its parent directories
            // are created, and an existing file with that name is deleted first.
            File vFile = new File(Global.zhimaiDynamicImageCache, String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (!vFile.exists()) {
                File vDirPath = vFile.getParentFile();
                vDirPath.mkdirs();
            } else {
                if (vFile.exists()) {
                    vFile.delete();
                }
            }
            // path is set before the camera starts, so onSaveInstanceState and onActivityResult
            // both see the new file.
            path = vFile.getPath();
            Uri cameraUri = Uri.fromFile(vFile);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "无法打开相机,请重试");
        }
    }

    /**
     * For each path in BimpTool.drr, resizes the image, saves it as a JPEG under SDPATH named by
     * the original base name, and returns the new paths in the same order. It is called from the
     * background thread of AsyncLoader_GuessInfo.
     */
    public List<String> getPics() {
        Bitmap bm;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < BimpTool.drr.size(); i++) {
            String path = BimpTool.drr.get(i);
            bm = null;
            try {
                bm = BimpTool.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For example "/dcim/a/IMG_1.png" gives the name "IMG_1" and the saved path SDPATH +
            // "IMG_1.JPEG".
            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            ImageFileUtils.saveBitmap(bm, "" + newStr);
            list.add(ImageFileUtils.SDPATH + newStr + ".JPEG");
        }
        return list;
    }

    public void updateFile(String paht, String fileType) {
        // The remote name is the current time in milliseconds plus fileType, e.g.
        // "1700000000000.mp4".
        String fileName = System.currentTimeMillis() + "";
        try {
            final AVFile avFile = AVFile.withAbsoluteLocalPath(fileName + fileType, paht);
            // The spinner appears only after the AVFile is created, so an IOException from
            // withAbsoluteLocalPath leaves it hidden.
            show_loading2.setVisibility(View.VISIBLE);
            avFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        String url = avFile.getUrl();
                        JSONObject json = new JSONObject();
                        json.put("objectId", avFile.getObjectId());
                        json.put("url", url);
                        // cmdArg must be set before executeJS, which reads it. The page callback
                        // then receives an object like {"objectId":"...","url":"..."}.
                        cmdArg = json.toJSONString();
                        executeJS(callback);

                        show_loading2.setVisibility(View.GONE);
                    } else {
                        // On failure the page callback is not called; the error is shown as a
                        // toast through ErrorUtil.
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, ErrorUtil.getErrorMessage(e));
                        show_loading2.setVisibility(View.GONE);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void executeJS(String callback) {
        String js;
        // Builds the call text from the function name and cmdArg. For example callback "onUp" with
        // cmdArg {"url":"u"} gives onUp({"url":"u"}); an empty cmdArg gives onUp(). A null
        // callback name yields the text null().
        if (cmdArg != null && !cmdArg.equals("")) {
            js = callback + "(" + cmdArg + ")";

        } else {
            js = callback + "()";
        }
        if (GalmeTo.isDevMod) {
            Toast.makeText(this, js, Toast.LENGTH_SHORT).show();
        }
        // From KitKat on, the call runs through evaluateJavascript, and cmdArg is cleared only
        // when the result value arrives. The older loadUrl path leaves cmdArg as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    L.e("executeJS_evaluateJavascript:" + value);
                    cmdArg = "";
                }
            });
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * JSON argument for the next executeJS call. Upload results set it; it is cleared after
     * evaluation and by the left-bar commands.
     */
    private String cmdArg = "";

    /**
     * @param urled  zmcmd://command?params
     * @param mWebView
     * @return true if urled is a zmcmd command
     */
    public boolean processShellCMDWithNSURL(String urled,WebView mWebView) {
        L.e("urled:" + urled);
        if (urled.startsWith("zmcmd")) {
            Uri uri = Uri.parse(urled);
            String cmd = uri.getHost();
            L.e("cmd:" + cmd);
            // Every command overwrites callback, with null when the parameter is absent. The
            // upload callback therefore belongs to the latest command sent before the result
            // arrives.
            callback = uri.getQueryParameter("callback");
            // Stores the share fields from the URL and posts RESULT_OK, so call() builds the link
            // and opens the share sheet. shareContent below does the same.
            if (cmd.equals("zm.Shell.shareWXArticle")) {
                title = uri.getQueryParameter("title");
                url = uri.getQueryParameter("url");
                summary = uri.getQueryParameter("summary");
                imageUrl = uri.getQueryParameter("imgUrl");
                runCallFunctionInHandler(Values.RESULT_OK);
            }
            if (cmd.equals("zm.Shell.goBack")) {
                mWebView.goBack();
            }
            if (cmd.equals("zm.Shell.goMemberCenter")) {//进入会员中心
                Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, VipCenterActivity.class);
                intent.putExtra("urled", "www.baidu.com");
                startActivity(intent);
            }
            // Opens the picker without cropping. Its result comes back as IMAGE_REQUEST_CODE with
            // IMAGE_RESULT_CODE and an imageUrl extra.
            if (cmd.equals("zm.Shell.uploadImage")) {//调起相册，上传一张图片
                Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, SelectPicPopupWindowActivity.class);
                intent.putExtra("cropFlga", false);
                startActivityForResult(intent, Values.IMAGE_REQUEST_CODE);
            }
            if (cmd.equals("zm.Shell.uploadImages")) {//批量上传图片
                // Sets how many images the batch picker allows; for example maxImageCount=5 gives
                // 5. A successful batch upload resets it to 9.
                BimpTool.maxCount = Integer.parseInt(uri.getQueryParameter("maxImageCount"));
                // Requests a media scan of the public Pictures directory before the picker opens.
                MediaScannerConnection.scanFile(ActivityMyWebViewForShareZhuShou.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()}, null, null);
                Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, SelectPicPopupWindowActivityForPublish.class);
                startActivityForResult(intent, Values.SELECT_PIC_POP_FOR_PUBLISH_REQEST_CODE);
            }
            if (cmd.equals("zm.Shell.uploadVideo")) {//上传视频
                Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, VideoActivity.class);
                startActivityForResult(intent, Values.REQ_FOR_VIDEO);
            }
            if (cmd.equals("zm.Shell.setupRightBarButton")) {//设置右按钮事件
                // Enables the right button and binds its tap to the given callback. The icon names
                // map to fixed drawables. An unrecognised icon name leaves the button visible with
                // its previous image, and an empty one hides it.
                this.ll_more.setEnabled(true);
                this.onclikCallback = uri.getQueryParameter("callback");
                String bTitle = uri.getQueryParameter("title");
                String icon = uri.getQueryParameter("icon");
                if (bTitle != null && !bTitle.equals("")) {
                    this.tv_right.setText(bTitle);
                } else {
                    this.tv_right.setText("");
                }
                if (icon != null && !icon.equals("")) {
                    iv_right.setVisibility(View.VISIBLE);
                    if (icon.equals("more")) {
                        iv_right.setImageResource(R.drawable.dynamic_nav_more_normal);
                    } else if (icon.equals("close")) {
                        iv_right.setImageResource(R.drawable.ssdk_oks_skyblue_editpage_close);
                    } else if (icon.equals("home")) {
                        iv_right.setImageResource(R.drawable.home);
                    } else if (icon.equals("rightArrow")) {
                        iv_right.setImageResource(R.drawable.rightarrow);
                    } else if (icon.equals("eye")) {
                        iv_right.setImageResource(R.drawable.eye);
                    } else if (icon.equals("pencil")) {
                        iv_right.setImageResource(R.drawable.pencil);
                    } else if (icon.equals("plus")) {
                        iv_right.setImageResource(R.drawable.plus);
                    } else if (icon.equals("leftArrow")) {
                        iv_right.setImageResource(R.drawable.base_back_click);
                    }
                } else {
                    iv_right.setVisibility(View.GONE);
                }
            }
            if (cmd.equals("zm.Shell.setTitle")) {//设置标题名字
                String title = uri.getQueryParameter("title");
                setTitle(title);
            }
            if (cmd.equals("zm.Shell.restoreLeftBarButton")) {
                // Native mode: with leftBtnIsDefautl true the key handlers use history navigation,
                // and the left button goes back or exits. The stored callback is not used by those
                // paths.
                leftBtnIsDefautl = true;
                leftOnClickCallBack = uri.getQueryParameter("callback");
                iv_left.setVisibility(View.VISIBLE);
                iv_left.setImageResource(R.drawable.base_back_click);
                setBackText("");
                ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            exit();
                        }
                    }
                });
                cmdArg = "";

            }

            if (cmd.equals("zm.Shell.setupLeftBarButton")) {
                // Page-controlled mode: when online, the left button and back key run the callback
                // given here; when offline they fall back to exit().
                leftBtnIsDefautl = false;
                String bTitle = uri.getQueryParameter("title");
                String icon = uri.getQueryParameter("icon");
                if (bTitle != null && !bTitle.equals("")) {
                    setBackText(bTitle);
                } else {
                    setBackText("");
                }
                if (icon != null && !icon.equals("")) {
                    iv_left.setVisibility(View.VISIBLE);
                    switch (icon) {
                        case "more":
                            iv_left.setImageResource(R.drawable.dynamic_nav_more_normal);
                            break;
                        case "close":
                            iv_left.setImageResource(R.drawable.ssdk_oks_skyblue_editpage_close);
                            break;
                        case "home":
                            iv_left.setImageResource(R.drawable.home);
                            break;
                        case "rightArrow":
                            iv_left.setImageResource(R.drawable.rightarrow);
                            break;
                        case "eye":
                            iv_left.setImageResource(R.drawable.eye);
                            break;
                        case "pencil":
                            iv_left.setImageResource(R.drawable.pencil);
                            break;
                        case "plus":
                            iv_left.setImageResource(R.drawable.plus);
                            break;
                        case "leftArrow":
                            iv_left.setImageResource(R.drawable.base_back_click);
                            break;
                    }
                } else {
                    iv_left.setVisibility(View.GONE);
                }
                cmdArg = "";
                leftOnClickCallBack = uri.getQueryParameter("callback");
                ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetJudgeUtil.isNetworkAvailable(ActivityMyWebViewForShareZhuShou.this)) {
                            executeJS(leftOnClickCallBack);
                        } else {
                            exit();
                        }
                    }
                });
            }

            if (cmd.equals("zm.Shell.removeRightBarButton")) {
                // Disables the right button and hides its icon and text. Clearing defaultIsUsable
                // also stops the save request on tap.
                defaultIsUsable = false;
                this.ll_more.setEnabled(false);
                iv_right.setVisibility(View.GONE);
                this.tv_right.setText("");
            }
            if (cmd.equals("zm.Shell.restoreDefaultRightBarButton")) {
                // Re-enables the right button with the default text label and no icon, and
                // restores the save request on tap.
                defaultIsUsable = true;
                this.ll_more.setEnabled(true);
                tv_right.setText("分享");
                iv_right.setVisibility(View.GONE);
            }
            if (cmd.equals("zm.Shell.openInBrowser")) {
                // The url field is overwritten, and the decoded value opens in an external viewer
                // through ACTION_VIEW.
                url = uri.getQueryParameter("url");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = null;
                try {
                    content_url = Uri.parse(URLDecoder.decode(url, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                intent.setData(content_url);
                startActivity(intent);
            }
            if (cmd.equals("zm.Shell.shareContent")) {
                title = uri.getQueryParameter("title");
                url = uri.getQueryParameter("url");
                summary = uri.getQueryParameter("summary");
                imageUrl = uri.getQueryParameter("imgUrl");
                runCallFunctionInHandler(Values.RESULT_OK);
            }
            if (cmd.equals("zm.Shell.shareApp")) {
                callBackString = uri.getQueryParameter("callback");
                Logger.e("callBackString:" + callBackString);
                // shareApp shares to the moments platform only; the page callback runs on success.
                shareWXMoment();
            }
            if (cmd.equals("zm.Shell.showShareAppMenu")) {
                callBackString = uri.getQueryParameter("callback");
                Logger.e("callBackString:" + callBackString);
                // showShareAppMenu shows the general share menu; the page callback runs for any
                // result code.
                shareAll();
            }
            if (cmd.equals("zm.Shell.goFeedback")) {
                PeopleFragment2.jumpToZMKefu();
            }
            if(cmd.equals("zm.Shell.tag")){//跳到H5页面
                // Opens another instance of this activity on the given URL, so the new page gets
                // its own stack and bridge.
                url = uri.getQueryParameter("url");
                Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, ActivityMyWebViewForShareZhuShou.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            if(cmd.equals("zm.Shell.shareContent2Platform")){
                ShareSDK.initSDK(this);
                url = uri.getQueryParameter("url");
                title = uri.getQueryParameter("title");
                summary = uri.getQueryParameter("summary");
                imageUrl = uri.getQueryParameter("imgUrl");
                platform = uri.getQueryParameter("platform");
                String shareType = "";
                // Maps the page's platform key to a ShareSDK platform name and a label for the
                // result toasts. An unmatched key leaves the name empty and the label unchanged
                // from the previous share.
                if (platform.equals(WXPYQ)) {
                    shareType = WechatMoments.NAME;
                    tipShareType = "微信朋友圈";
                } else if (platform.equals(WX)) {
                    shareType = Wechat.NAME;
                    tipShareType = "微信好友";
                } else if (platform.equals(QZONE)) {
                    shareType = QZone.NAME;
                    tipShareType = "QQ空间";
                } else if (platform.equals(QQF)) {
                    shareType = QQ.NAME;
                    tipShareType = "QQ";
                }
                ShareUtile.Share(summary, url, imageUrl, title, new PlatformActionListener() {

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        showToastText("分享到" + tipShareType + "成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                        showToastText("分享到" + tipShareType + "失败");

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        showToastText("已取消分享到" + tipShareType);
                    }
                }, shareType);
            }
            if(cmd.equals("zm.Shell.saveContentAsQRCodeImage")) {//生成二维码
                // Passes the content parameter to QrcodeActivity.
                String content = uri.getQueryParameter("content");
                Intent intent = new Intent(this, QrcodeActivity.class);
                intent.putExtra("content",content);
                startActivity(intent);
            }
            if(cmd.equals("zm.Shell.copy2Clipboard"))//复制到剪切板
            {
                String content = uri.getQueryParameter("content");
                // Copies the content parameter to the system clipboard as plain text and confirms
                // with a toast.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(content);
                showToastText("已复制至剪贴板");
            }
            // Any zmcmd URL returns true, whether or not a command matched.
            return true;
        }
        return false;
    }

    public void shareWXMoment() {
        // Success runs the page callback stored by shareApp. Errors are shown in a toast and
        // written to a file through Utils.saveFile, and cancelling shows a toast.
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                executeJS(callBackString);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享朋友圈失败" + "失败原因:" + throwable + "下标：" + i + "platform:" + platform);
                Utils.saveFile("platform:" + platform + "----i:" + i + "----throwable:" + throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享朋友圈已取消");
            }
        };
        ShareUtile.shareMoment(this, listener, WechatMoments.NAME);
    }
    public void shareAll() {
        // The page callback runs for every result code before the toast. Codes 1 to 3 each add a
        // success toast.
        OpenShareSdkNoZhiMai.ShareResultMyCallBack shareResultMyCallBack = new OpenShareSdkNoZhiMai.ShareResultMyCallBack() {

            @Override
            public void isCickZhimai(int code) {
                executeJS(callBackString);
                if (code == 1) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
                } else if (code == 2) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "微信朋友圈分享成功");
                } else if (code == 3) {
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
                }

            }
        };
        ShareUtile.ShareGeneralize(this, shareResultMyCallBack);
    }



    /**
     * True only between onPageFinished and the next onPageStarted; the right button's save request
     * needs it.
     */
    private boolean isLoadCommplet = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // POP_WINDOW_SELECT uses arg1 to pick the popup action. What 2000 passes the last
            // string received from the page to call() with RESULT_OK.
            super.handleMessage(msg);
            isExit = false;
            if (msg.what == Values.POP_WINDOW_SELECT) {
                if (msg.arg1 == 0) {//分享
                    String shareTitle = "";
                    String shareContent = "";
                    String urlStrForLogo;
                    // The title's prefix sets shareType: one fixed address prefix marks a scenes
                    // page, the other a user share page. Otherwise the value from the intent
                    // stays.
                    if (title.startsWith("http://m.webshare.example/us/")) {
                        shareType = "userScenesUrl";
                    } else if (title.startsWith("http://m.webshare.example/u/")) {
                        shareType = "userShareUrl";
                    }
                    // True when the title contains the characters 我的. It selects the
                    // self-describing share text below.
                    boolean flagIsMySelf = title.indexOf("我的") != -1;
                    if (shareType != null) {
                        if (shareType.equals("userShareUrl")) {
                            if (flagIsMySelf) {//是本人分享用当前登录用户头像
                                AVUser tempAVUser = AVUser.getCurrentUser();
                                if (tempAVUser != null) {
                                    AVFile avFileLogo = AVUser.getCurrentUser().getAVFile("profile");
                                    if (avFileLogo != null) {
                                        urlStrForLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                                    }
                                }
                            } else {//非本人分享就用分享AVUser头像
                                if (avUser != null) {
                                    AVFile avFileLogo = ActivityMyWebViewForShareZhuShou.this.avUser.getAVFile("profile");
                                    if (avFileLogo != null) {
                                        urlStrForLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                                    }
                                }
                            }
                        } else if (shareType.equals("userScenesUrl")) {
                            if (flagIsMySelf) {//用当前用户登录头像
                                AVUser tempAVUser = AVUser.getCurrentUser();
                                if (tempAVUser != null) {
                                    AVFile avFileLogo = AVUser.getCurrentUser().getAVFile("profile");
                                    if (avFileLogo != null) {
                                        urlStrForLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                                    }
                                }
                            } else {
                                if (avUser != null) {
                                    AVFile avFileLogo = avUser.getAVFile("profile");
                                    if (avFileLogo != null) {
                                        urlStrForLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                                    }
                                }
                            }
                        }
                    }
                    // Derives the share text. For a user share page, every 的 in the title becomes
                    // 的直脉, so "X的微站" gives the title "X的直脉微站". When the page is not the user's
                    // own, the content starts with "X" followed by the fixed sentence. Scenes
                    // pages work the same way, with 的场景 removed instead.
                    if (shareType == null) {
                        shareTitle = title;
                    } else if (shareType.equals("userShareUrl")) {
                        shareTitle = title.replace("的", "的直脉");
                        if (flagIsMySelf) {
                            shareContent = "这是我的直销事业微网站，里面有公司资料，可以随时随地了解公司最新动态，戳这里了解下吧";
                        } else {
                            shareContent = title.replace("的微站", "") + "这是我的直销事业微网站，里面有公司资料，可以随时随地了解公司最新动态，戳这里了解下吧";
                        }
                    } else if (shareType.equals("userScenesUrl")) {
                        shareTitle = title.replace("的", "的直脉");
                        if (flagIsMySelf) {
                            shareContent = "这是我的H5场景，来看一看都有些什么呢？";
                        } else {
                            shareContent = title.replace("的场景", "") + "这是我的H5场景，来看一看都有些什么呢？";
                        }
                    } else {
                        shareTitle = title;
                    }
                    // Strips every &src=app marker from the shared link; for example
                    // "p?id=1&src=app" becomes "p?id=1".
                    if (url.lastIndexOf("&src=app") != -1) {
                        url = url.replace("&src=app", "");
                    }
                    // The share thumbnail is the current user's 150 by 150 profile thumbnail when
                    // one exists, otherwise the default logo.
                    String urlLogo = "http://m.webshare.example/img/logo.png";
                    AVFile avFileLogo = AVUser.getCurrentUser().getAVFile("profile");
                    if (avFileLogo != null) {
                        urlLogo = avFileLogo.getThumbnailUrl(false, 150, 150);
                    }
                    OpenShareSdk.showShare(ActivityMyWebViewForShareZhuShou.this, shareTitle, url, shareContent, urlLogo, new OpenShareSdk.ShareResultMyCallBack() {
                        @Override
                        public void isCickZhimai(int code) {

                        }
                    });
                } else if (msg.arg1 == 1) {//刷新此链接
                    //判断是否有网络网络
                    if (!NetJudgeUtil.isNetworkAvailable(ActivityMyWebViewForShareZhuShou.this)) {
                        ll_no_net_erro_gone.setVisibility(View.VISIBLE);
                    } else {
                        // Same refresh rule as the refresh icon: reload only when online, and show
                        // the offline overlay otherwise.
                        webView.reload();
                        ll_no_net_erro_gone.setVisibility(View.GONE);
                    }

                } else if (msg.arg1 == 2) {//在浏览器中打开
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    // Opens the current url, which was last set by onPageStarted or a command, in
                    // an external app.
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);

                } else if (msg.arg1 == 3) {//关闭此链接
                    // exit() may only step back in history, so finish() follows to close the
                    // screen in every case.
                    exit();
                    finish();
                }
            } else if (msg.what == 2000) {
                // sharearg is passed as the call argument; the RESULT_OK branch of call() reads
                // only fields.
                runCallFunctionInHandler(Values.RESULT_OK, sharearg);
            }
        }
    };

    class AsyncLoader_GuessInfo extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                jsonArrayImages = new JSONArray();
                List<String> list = getPics();
                for (int i = 0; i < list.size(); i++) {
                    // Each uploaded file is named by the current time in milliseconds plus .jpg.
                    String imageName = System.currentTimeMillis() + "";
                    avFile = AVFile.withAbsoluteLocalPath(imageName + ".jpg", list.get(i));
                    avFile.save();
                    JSONObject object = new JSONObject();
                    object.put("objectId", avFile.getObjectId());
                    object.put("url", avFile.getUrl());
                    jsonArrayImages.add(object);

                }
                return 2;

            } catch (Exception e) {
                // The error text is posted to the handler for display, since this runs off the
                // main thread.
                sendMessageToHanler(Values.SHOW_TOAST_TEXT, e.toString());
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Both outcomes hide the spinner. Only success clears the BimpTool selection, resets
            // maxCount to 9 and sends the array, for example [{"objectId":"...","url":"..."}], to
            // the page callback.
            if (result == -1) {
                show_loading2.setVisibility(View.GONE);
            } else if (result == 2) {
                show_loading2.setVisibility(View.GONE);
                BimpTool.drr.clear();
                BimpTool.bmp.clear();
                BimpTool.maxCount = 9;

                //执行js回调方法
                cmdArg = jsonArrayImages.toJSONString();
                executeJS(callback);
            }
        }

    }

    private View show_loading2;
    private String base64Url;

    /**
     * Methods the page calls directly as recieve.upLoadImage() and recieve.recieveDateFromJs(arg).
     * JavascriptInterface methods are invoked on a WebView background thread, not the main thread.
     */
    class RecieveDateInterface {
        @JavascriptInterface
        public void upLoadImage() {
            Intent intent = new Intent(ActivityMyWebViewForShareZhuShou.this, SelectPicPopupWindowActivity.class);
            // Unlike the zmcmd uploadImage command, this picker is started with cropping enabled.
            // Its result takes the same IMAGE_REQUEST_CODE branch of onActivityResult.
            intent.putExtra("cropFlga", true);
            startActivityForResult(intent, Values.IMAGE_REQUEST_CODE);
        }

        @JavascriptInterface
        public void recieveDateFromJs(String arg) {
            // Stores the page's string for a later mHandler message 2000.
            sharearg = arg;
        }
    }

    private String sharearg = "";

    public void sharePlatform(Uri uri, String plat) {
        // Overwrites url, title, summary and imageUrl with fixed values, then shares them the same
        // way as shareContent2Platform.
        url = "http://editor.webshare.example/editor?src=http%3a%2f%2fmp.weixin.qq.com%2fs%3f__biz%3dBIZ_PLACEHOLDER%26mid%3d403211124%26idx%3d1%26sn%3dSN_PLACEHOLDER%26scene%3d4%23wechat_redirect&st=ST_PLACEHOLDER";
        title = "丈夫晚归怎么办妻子满满的套路等着你";
        summary = "点击上方哎呀我去看好玩视频各位小伙伴们我们已经开通评论功能了请各位来积极评论和点赞";
        imageUrl = "http://cdn.webshare.example/share-image";
        platform = plat;
        String shareType = "";
        // Same key-to-platform mapping as the command handler. An unmatched key shares with an
        // empty platform name.
        if (platform.equals(WXPYQ)) {
            shareType = WechatMoments.NAME;
            tipShareType = "微信朋友圈";
        } else if (platform.equals(WX)) {
            shareType = Wechat.NAME;
            tipShareType = "微信好友";
        } else if (platform.equals(QZONE)) {
            shareType = QZone.NAME;
            tipShareType = "QQ空间";
        } else if (platform.equals(QQF)) {
            shareType = QQ.NAME;
            tipShareType = "QQ";
        }
        // ShareSDK is initialised just before ShareUtile.Share is called.
        ShareSDK.initSDK(this);

        ShareUtile.Share(summary, url, imageUrl, title, new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showToastText("分享到" + tipShareType + "成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                showToastText("分享到" + tipShareType + "失败");
                L.e(tipShareType + "分析失败，错误:" + throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToastText("已取消分享到" + tipShareType);
            }
        }, shareType);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's play function each time the screen returns to the foreground; onPause
        // calls its pause function. Both refresh the offline overlay and report the lifecycle to
        // AVAnalytics.
        executeJS("global_callback_fun.play_music");
        netStatu();
        AVAnalytics.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses page audio as the screen leaves the foreground. It is sent the same way as any
        // callback, so it uses whatever cmdArg is pending.
        executeJS("global_callback_fun.pause_music");
        netStatu();
        AVAnalytics.onPause(this);
    }
}
