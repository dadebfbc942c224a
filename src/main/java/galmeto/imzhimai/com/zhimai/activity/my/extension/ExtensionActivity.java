/*
 * Shows the signed-in user's promotion earnings page. initData asks the getIncomeSummary cloud
 * function for amounts and invitee counts, stores them in the int fields and writes them into the
 * text views through getMoneyType. onClick then sends each tapped area to a follow-up screen,
 * passing the stored balance, or builds an invite link and opens the share panel. onCreate must
 * run findViews before addAction and initData, because both use the views it looks up. The
 * forwardToBalance flag carries an entry request from onCreate to the summary callback, and a
 * background task loads the local friend and friend-request tables that the inviter click reads.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdkNoZhiMai;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.db.greendao.Friend;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequest;
import galmeto.imzhimai.com.zhimai.db.greendao.FriendRequestDBHelper;
import galmeto.imzhimai.com.zhimai.utils.PreciseCompute;

/**
 * 推广奖励页面
 */
public class ExtensionActivity extends BaseActivity {

    /**
     * Alias of this activity, used as the Context for the friend and friend-request database
     * helpers in onClick.
     */
    private Context ctx = this;
    private View layoutToday, layoutOverGetMoney, layoutHaveGetMoney, layoutAllGetMoney, layoutALlCount, layoutVipCount, layoutGetMoney, layoutGoToSend, layoutMyExtension;
    private TextView textViewOverGetMoney, textViewHaveGetMoney, textViewGetMoneytoday, textViewAllGetMoney, textViewAllCount, textViewVipCount,textViewTest;
    private TextView tv_jianli_guize;
    private View layoutRight;
    /**
     * Amounts and counts from the last successful getIncomeSummary call. All stay 0 until that
     * call returns, so a tap made before then passes a balance of 0 to the next screen.
     */
    private int withdraw, balance, income, ti, vipCount, noVipCount;
    /**
     * Set in onCreate for the "2" entry extra and cleared by the summary callback just before it
     * forwards, so the forward runs at most once.
     */
    private boolean forwardToBalance;
    /**
     * Invite link rebuilt on every share; the layoutGoToSend click and showShareDialog both write
     * it.
     */
    private String urlMyMingPian;
    private ImageView video_img_view;
    /**
     * Snapshots of the local friend and friend-request tables, filled by the AsyncTask in
     * onCreate. They stay null until that task finishes, and the loops in onClick check for this.
     */
    private ArrayList<Friend> avObjectFriends;
    private ArrayList<FriendRequest> avObjectRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extension);

        // findViews must come first, since addAction and initData dereference the views it
        // assigns.
        findViews();
        addAction();
        initData();
        // The showShareDialog extra selects an action on entry. "1" opens the share panel at once.
        // "2" forwards to the balance screen once the summary has loaded and finishes this activity. Any other value, or no
        // value, just shows the page.
        if(this.getIntent().getExtras() != null) {
            String showDialog = (String) this.getIntent().getExtras().get("showShareDialog");
            if("1".equals(showDialog)){
                showShareDialog();
            }else if("2".equals(showDialog)){
                // The forward happens in the summary callback of initData, so canGetMoney holds
                // the loaded balance formatted by getMoneyType, as on the click paths.
                forwardToBalance = true;
            }


        }

        /** 获得标题栏，并设置颜色 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status flag exists only from KitKat on. The tint manager below then
            // paints the status bar with main_color.
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);

        // Fills avObjectFriends and avObjectRequests from the local database off the main thread.
        // The casts assume loadAll returns ArrayList instances.
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {

                avObjectFriends = (ArrayList<Friend>) FriendDBHelper.getInstance(GalmeTo.app).loadAll();
                avObjectRequests = (ArrayList<FriendRequest>) FriendRequestDBHelper.getInstance(GalmeTo.app).loadAll();
                runCallFunctionInHandler(Values.CALL_UPDATA_ADDMONEY);
                cancleLoading();
                return null;
            }

        }.execute();

    }

    /**
     * The body is empty, so no callback ID has any effect on this page.
     */
    @Override
    public void call(int callID, Object... args) {

    }

    @Override
    public void findViews() {

        initHead();
        setTitle("我的推广");

        layoutToday = findViewById(R.id.layoutToday);
        WindowManager wm = getWindowManager();

        int mScreenWidth = wm.getDefaultDisplay().getWidth();
        int mScreenHeigh = wm.getDefaultDisplay().getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mWidth = metrics.widthPixels;
        int mHeight = metrics.heightPixels;
        // The banner is stretched to the display width taken from DisplayMetrics, and its height
        // is derived from that width below.
        video_img_view = (ImageView) findViewById(R.id.video_img_view);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)video_img_view.getLayoutParams();
        lp.width = mWidth;
        // The image keeps a 720:423 aspect ratio at full screen width. For example, a width of
        // 1080 gives d = 1.5 and a height of 634.5, which the (int) cast below truncates to 634.
        double d = PreciseCompute.div(mWidth,720.0);
        double imgHeight = PreciseCompute.mul(d,423.0);
        lp.height = (int) imgHeight;
        video_img_view.setLayoutParams(lp);
        video_img_view.setMaxWidth(mWidth);
        video_img_view.setMaxHeight(mHeight * 5);

        textViewOverGetMoney = (TextView) findViewById(R.id.textViewOverGetMoney);
        textViewHaveGetMoney = (TextView) findViewById(R.id.textViewHaveGetMoney);
        textViewGetMoneytoday = (TextView) findViewById(R.id.textViewGetMoneytoday);
        textViewAllGetMoney = (TextView) findViewById(R.id.textViewAllGetMoney);
        textViewAllCount = (TextView) findViewById(R.id.textViewAllCount);
        textViewVipCount = (TextView) findViewById(R.id.textViewVipCount);
        layoutMyExtension = findViewById(R.id.layoutMyExtension);
        layoutOverGetMoney = findViewById(R.id.layoutOverGetMoney);
        layoutHaveGetMoney = findViewById(R.id.layoutHaveGetMoney);
        layoutAllGetMoney = findViewById(R.id.layoutAllGetMoney);

        tv_jianli_guize = (TextView) findViewById(R.id.tv_extension_jianliguize);

        // layoutRight is the anchor for the drop-down menu that showPopupWindow opens.
        layoutRight = findViewById(R.id.layoutRight);
        layoutALlCount = findViewById(R.id.layoutALlCount);
        layoutVipCount = findViewById(R.id.layoutVipCount);
        layoutGetMoney = findViewById(R.id.layoutGetMoney);
        layoutGoToSend = findViewById(R.id.layoutGoToSend);
        textViewTest = (TextView) findViewById(R.id.textViewTest);

    }

    @Override
    public void addAction() {
        // addBackAction comes from BaseActivity. Every other view listed here routes to this
        // activity's onClick, which matches the clicked view by reference.
        addBackAction();

        layoutRight.setOnClickListener(this);
        layoutToday.setOnClickListener(this);
        layoutOverGetMoney.setOnClickListener(this);
        layoutHaveGetMoney.setOnClickListener(this);
        layoutAllGetMoney.setOnClickListener(this);
        layoutALlCount.setOnClickListener(this);
        layoutVipCount.setOnClickListener(this);
        layoutGetMoney.setOnClickListener(this);
        layoutGoToSend.setOnClickListener(this);
        textViewTest.setOnClickListener(this);
        layoutMyExtension.setOnClickListener(this);
        tv_jianli_guize.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the fields set in findViews, so a view not listed here
        // does nothing.
        if (v == layoutRight) {
            showPopupWindow(layoutRight);
        } else if (v == layoutOverGetMoney || v == layoutHaveGetMoney|| v == layoutAllGetMoney) {
            Intent intent = new Intent(ExtensionActivity.this, GetAndSetMoneyActivity.class);
            intent.putExtra("canGetMoney", getMoneyType(balance + ""));// 可消费金额
            startActivity(intent);
        } else if (v == layoutALlCount) {
            // layoutALlCount, whose text shows vipCount, opens the invitee list with isVip true.
            // layoutVipCount below shows noVipCount and passes false.
            Intent intent = new Intent(ExtensionActivity.this, ExtensionMsgActivity.class);
            intent.putExtra("isVip", true);

            startActivity(intent);
        } else if (v == tv_jianli_guize) {
            // The rules page URL is read from remote config on each tap and handed to the web view
            // as read.
            final String awardRulesUrl = AVAnalytics.getConfigParams(ExtensionActivity.this, "promotionAwardURL");
            Intent intent = new Intent(ExtensionActivity.this, ActivityMyWebViewForShareZhuShou.class);
            intent.putExtra("title", "奖励规则说明");
            intent.putExtra("url", awardRulesUrl);
            startActivity(intent);
        } else if (v == layoutToday) {
            String popularizeVideoURL = AVAnalytics.getConfigParams(this, "popularizeVideoURL");
            // The video opens only when the config value is non-empty. The intent gives just the
            // URI and the video/mp4 type, so the system chooses the player.
            if(popularizeVideoURL != null && !"".equals(popularizeVideoURL)){
                Uri uri = Uri.parse(popularizeVideoURL);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            }
        } else if (v == layoutVipCount) {
            Intent intent = new Intent(ExtensionActivity.this, ExtensionMsgActivity.class);
            intent.putExtra("isVip", false);
            startActivity(intent);
        } else if (v == layoutGetMoney) {
            // 提现至银行卡
            Intent intent = new Intent(ExtensionActivity.this, AddBankCardActivity.class);
            // The withdrawal form gets the balance both as formatted text and as the raw int,
            // together with isGetMOney true and its own title.
            intent.putExtra("canGetMoney", getMoneyType(balance + ""));
            intent.putExtra("getMoneyMount", balance);
            intent.putExtra("isGetMOney", true);
            intent.putExtra("title", "提现至银行卡");
            startActivity(intent);
        } else if (v == layoutMyExtension) {

            // inviter is expected to be present here, because initData shows layoutMyExtension
            // only when the current user has an inviter field.
            AVObject inviter = AVUser.getCurrentUser().getAVObject("inviter");
            // The branches test in order for an existing friend, then a pending request, then
            // neither. Each one ends by opening PeopleMsgActivity for the inviter's id with
            // REQ_FOR_PEOPLE_SET.
            boolean isFriend = FriendDBHelper.getInstance(ctx).isFriend(inviter.getObjectId());
            if (isFriend) {
                Friend getFriend = null;
                // 已经是名片
                if (avObjectFriends != null && avObjectFriends.size() > 0) {

                    // Linear search by object id that stops at the first match. getFriend stays
                    // null when the list is still null or empty.
                    for (int i = 0; i < avObjectFriends.size(); i++) {
                        if (inviter.getObjectId().equals(avObjectFriends.get(i).getObjId())) {
                            getFriend = avObjectFriends.get(i);
                            break;
                        }
                    }
                }
                Intent intent = new Intent(this, PeopleMsgActivity.class);
                intent.putExtra("userId", inviter.getObjectId());
                startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
            } else if (FriendRequestDBHelper.getInstance(ctx).isFriendRequestExists(inviter.getObjectId())) {

                FriendRequest getFriend = null;
                if (avObjectRequests != null && avObjectRequests.size() > 0) {

                    for (int i = 0; i < avObjectRequests.size(); i++) {
                        // Takes the first request for which isTo accepts either its target id or
                        // its owner id.
                        if (FriendRequestDBHelper.getInstance(ctx).isTo(avObjectRequests.get(i).getToObjId())) {
                            getFriend = avObjectRequests.get(i);
                            break;
                        } else if (FriendRequestDBHelper.getInstance(ctx).isTo(avObjectRequests.get(i).getOwerObjId())) {
                            getFriend = avObjectRequests.get(i);
                            break;
                        }
                    }
                }
                Intent intent = new Intent(this, PeopleMsgActivity.class);
                intent.putExtra("userId", inviter.getObjectId());
                startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
            } else {
                Intent intent = new Intent(this, PeopleMsgActivity.class);
                intent.putExtra("userId", inviter.getObjectId());
                startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);

            }
        } else if (v == layoutGoToSend) {
            // run() is called directly rather than start(), so this body runs on the calling main
            // thread before onClick returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    urlMyMingPian = "" + System.currentTimeMillis();
                    urlMyMingPian = urlMyMingPian.substring(urlMyMingPian.length() - 6, urlMyMingPian.length());
                    urlMyMingPian = "http://m" + urlMyMingPian + ".";
                    urlMyMingPian = urlMyMingPian + AVAnalytics.getConfigParams(ExtensionActivity.this, "shareDomain");
                    urlMyMingPian = urlMyMingPian + "/invite?ic=" + AVUser.getCurrentUser().getString("zm");
                    Logger.e("urlMyMingPian:" + urlMyMingPian);

                    AVUser avUser = AVUser.getCurrentUser();

                    String mCompanyStr = "";
                    // The company prefix is the company object's sn value, or empty when the user
                    // has no company.
                    if (avUser.has("company")) {
                        mCompanyStr = avUser.getAVObject("company").getString("sn");
                    }


                    AVFile file = null;
                    if(avUser.getAVFile("profile") != null){
                        file =  avUser.getAVFile("profile");
                    }

                    String shen = "";
                    if (avUser.get("province") != null) {
                        shen = avUser.get("province").toString();
                    }
                    // Built-in share title, kept unless the popularizeTitle config supplies one.
                    String title = "做直销，我用直脉APP，简单实用";
                    try {
                        // The remote config value replaces the built-in title. If reading it
                        // throws or gives null, the default above is kept. The same applies to
                        // the content below.
                        String configTitle = AVAnalytics.getConfigParams(ExtensionActivity.this, "popularizeTitle");
                        if (configTitle != null) {
                            title = configTitle;
                        }
                    } catch (Exception e) {
                    }
                    String titleUrl = urlMyMingPian;
                    // The default content names the user as the company sn followed by the name,
                    // for example the sn directly followed by the name with no separator.
                    String content = "hi,我是" + mCompanyStr + avUser.getString("name") + ",一起玩直销神器[直脉]吧,提升个人品牌,拓展直销人脉,认识合作伙伴...";
                    try {
                        String configContent = AVAnalytics.getConfigParams(ExtensionActivity.this, "popularizeContent");
                        if (configContent != null) {
                            content = configContent;
                        }
                    } catch (Exception e) {
                    }
                    // The default logo URL is replaced by a 200 by 200 thumbnail of the profile
                    // file when the user has one.
                    String imageUrl = "http://m.share.example/img/logo.png";
                    if(file != null){
                        imageUrl = file.getThumbnailUrl(true,200,200);
                    }
                    // The static SHOW_NO_ZHI_MAI flag is set to "show" before each share, as
                    // showShareDialog also does. The result callback passed below ignores the
                    // result code.
                    Values.SHOW_NO_ZHI_MAI = "show";
                    OpenShareSdkNoZhiMai openShare = new OpenShareSdkNoZhiMai();
                    openShare.showShare(ExtensionActivity.this, title,
                            titleUrl, content, imageUrl, new OpenShareSdkNoZhiMai.ShareResultMyCallBack() {
                                @Override
                                public void isCickZhimai(int resultCode) {

                                }
                            });
                }
            }).run();

        } else if(textViewTest == v){
            // Only the account whose mobilePhoneNumber equals the fixed value compared here opens
            // the test screen. The null check keeps equals from being called on a missing number.
            if(AVUser.getCurrentUser().getString("mobilePhoneNumber") != null && AVUser.getCurrentUser().getString("mobilePhoneNumber").equals("10000000000")){
                Intent intent = new Intent(ExtensionActivity.this, TestMoneyActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initData() {
        // Shows the inviter entry only when the current user has an inviter, which the
        // layoutMyExtension click relies on.
        if(AVUser.getCurrentUser().get("inviter") != null){
            layoutMyExtension.setVisibility(View.VISIBLE);
        }else{
            layoutMyExtension.setVisibility(View.GONE);
        }
        // Asks the getIncomeSummary cloud function with no parameters. Its callback fills the
        // fields and texts and, if forwardToBalance is set, forwards to the balance screen.
        AVCloud.callFunctionInBackground("getIncomeSummary", null, new FunctionCallback() {
            public void done(Object object, AVException avException) {
                if (avException == null) {
                    try {
                        // A null result shows zero amounts. The count views below then keep
                        // whatever counts are stored, which are 0 before any successful load.
                        if (object == null) {
                            textViewOverGetMoney.setText("¥ 0.00");
                            textViewHaveGetMoney.setText("¥ 0.00");
                            textViewAllGetMoney.setText("¥ 0.00");
                            textViewGetMoneytoday.setText("¥ 0.00");
                        } else {
                            // The result is read as a map of Integer values. A missing key makes
                            // intValue throw, and the catch below absorbs it: fields read before
                            // that key keep their new values, and no text view is updated by this
                            // call.
                            Map<String, Integer> map = (Map<String, Integer>) object;
                            withdraw = map.get("withdraw").intValue();
                            balance = map.get("balance").intValue();
                            income = map.get("income").intValue();
                            ti = map.get("ti").intValue();
                            vipCount = map.get("vipCount").intValue();
                            noVipCount = map.get("noVipCount").intValue();


                            // Each int is formatted as whole yuan; a withdraw of 80, for example,
                            // is shown as 80.00 with the yuan sign.
                            textViewOverGetMoney.setText(getMoneyType(String.valueOf(withdraw)));
                            textViewHaveGetMoney.setText(getMoneyType(String.valueOf(balance)));
                            textViewAllGetMoney.setText(getMoneyType(String.valueOf(income)));
                            textViewGetMoneytoday.setText(getMoneyType(String.valueOf(ti)));
                        }

                        textViewVipCount.setText(String.valueOf(noVipCount));
                        textViewAllCount.setText(String.valueOf(vipCount));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Runs after the try, so the forward still happens if parsing failed, with the
                    // balance then at its earlier value.
                    if (forwardToBalance) {
                        forwardToBalance = false;
                        Intent intent = new Intent(ExtensionActivity.this, GetAndSetMoneyActivity.class);
                        intent.putExtra("canGetMoney", getMoneyType(balance + ""));// 可消费金额
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // On failure the error message is shown, and any pending forward stays set, so
                    // the page remains open.
                    Toast.makeText(ExtensionActivity.this, "异常{" + avException.getMessage() + "}", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 将金额转换成人民币的表示形式
     */
    public String getMoneyType(String string) {

        // Parses the text as a double and formats it with the China currency format, which groups
        // thousands and keeps two decimals; "1234" gives 1,234.00 with the yuan sign. Non-numeric
        // text makes parseDouble throw NumberFormatException, but every caller here passes an int
        // rendered as a string.
        Double numDouble = Double.parseDouble(string);

        NumberFormat num = NumberFormat.getCurrencyInstance(Locale.CHINA);

        return num.format(numDouble);
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        // 下拉Menu部分的布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_windows_extension, null);
        View layoutMsg = contentView.findViewById(R.id.layoutMsg);
        View layoutBankCard = contentView.findViewById(R.id.layoutBankCard);
        View layoutError = contentView.findViewById(R.id.layoutError);

        // The popup is focusable and sized to its content. The transparent background drawable
        // lets a touch outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown below the anchor view passed in, which is layoutRight.
        popupWindow.showAsDropDown(view);

        // Opens the same balance screen as the amount areas, passing the formatted balance.
        layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExtensionActivity.this, GetAndSetMoneyActivity.class);
                intent.putExtra("canGetMoney", getMoneyType(balance + ""));// 可消费金额
                startActivity(intent);
            }
        });
        layoutBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExtensionActivity.this, AddBankCardActivity.class);
                // Only the raw balance is passed here. The title tells AddBankCardActivity to show
                // the card list rather than the withdrawal form opened from layoutGetMoney.
                intent.putExtra("getMoneyMount", balance);
                intent.putExtra("title", "我的银行卡");
                startActivity(intent);
            }
        });
        layoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ URL is read from remote config, and showShareItem false is passed to the
                // web view along with it.
                final String payFAQUrl = AVAnalytics.getConfigParams(ExtensionActivity.this, "payFAQUrl");
                Intent intent = new Intent(ExtensionActivity.this, ActivityMyWebView.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", payFAQUrl);
                intent.putExtra("showShareItem", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the same invite link and share content as the layoutGoToSend click, minus the log
     * line; onCreate calls it for the "1" entry extra. As on that path, run() executes the body on
     * the calling thread, here during onCreate.
     */
    private void showShareDialog(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Six-digit time suffix as subdomain, then the shareDomain config value and the
                // user's zm field as the invite code.
                urlMyMingPian = "" + System.currentTimeMillis();
                urlMyMingPian = urlMyMingPian.substring(urlMyMingPian.length() - 6, urlMyMingPian.length());
                urlMyMingPian = "http://m" + urlMyMingPian + ".";
                urlMyMingPian = urlMyMingPian + AVAnalytics.getConfigParams(ExtensionActivity.this, "shareDomain");
                urlMyMingPian = urlMyMingPian + "/invite?ic=" + AVUser.getCurrentUser().getString("zm");

                AVUser avUser = AVUser.getCurrentUser();

                String mCompanyStr = "";
                if (avUser.has("company")) {
                    mCompanyStr = avUser.getAVObject("company").getString("sn");
                }


                AVFile file = null;
                if(avUser.getAVFile("profile") != null){
                    file =  avUser.getAVFile("profile");
                }

                String shen = "";
                if (avUser.get("province") != null) {
                    shen = avUser.get("province").toString();
                }
                // The title and content fall back to the built-in texts when the config keys give
                // null or reading them throws.
                String title = "做直销，我用直脉APP，简单实用";
                try {
                    String configTitle = AVAnalytics.getConfigParams(ExtensionActivity.this, "popularizeTitle");
                    if (configTitle != null) {
                        title = configTitle;
                    }
                } catch (Exception e) {
                }
                String titleUrl = urlMyMingPian;
                String content = "hi,我是" + mCompanyStr + avUser.getString("name") + ",一起玩直销神器[直脉]吧,提升个人品牌,拓展直销人脉,认识合作伙伴...";
                try {
                    String configContent = AVAnalytics.getConfigParams(ExtensionActivity.this, "popularizeContent");
                    if (configContent != null) {
                        content = configContent;
                    }
                } catch (Exception e) {
                }
                // The default logo URL is replaced by a 200 by 200 thumbnail of the profile file
                // when one exists.
                String imageUrl = "http://m.share.example/img/logo.png";
                if(file != null){
                    imageUrl = file.getThumbnailUrl(true,200,200);
                }
                // Sets the same static share flag as the click path before opening the panel.
                Values.SHOW_NO_ZHI_MAI = "show";
                OpenShareSdkNoZhiMai openShare = new OpenShareSdkNoZhiMai();
                openShare.showShare(ExtensionActivity.this, title,
                        titleUrl, content, imageUrl, new OpenShareSdkNoZhiMai.ShareResultMyCallBack() {
                            @Override
                            public void isCickZhimai(int resultCode) {

                            }
                        });
            }
        }).run();
    }


    @Override
    public void onResume() {
        super.onResume();
        // AVAnalytics.onResume here and AVAnalytics.onPause below are paired, so the library sees
        // each visit to this activity start and end.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
