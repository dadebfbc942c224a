/*
 * Shows the paged article feed in a ListView, with a banner carousel as the list header, a count
 * of unread notifications, and an input bar for comments and replies. Worker threads fetch pages
 * from a DTFeedDS, fill the static caches mapLines, mapTextEmoji and listMapComment, and then post
 * CALL_UPDATE_REFRESH through runCallFunctionInHandler. call() copies the source list into
 * listArticleDate and hands it to artivleItemAdapter. Row actions come back as messages to
 * handler, which edits articles in listArticleDate by position and redraws. onStart must run once
 * before any refresh, because it creates dataSource and the adapter. The lock and success flags
 * link each load path to the call() branch that finishes it.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.ZhiMaiMainActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrReportPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebViewForShareZhuShou;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.dynamic.NotifyCationActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ReportActivityForDynamic;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.my.vip.VipCenterActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.datasource.AVQueryUser;
import galmeto.imzhimai.com.zhimai.datasource.DTFeedDS;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.fragment.BaseFragment;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.view.CacheImageView;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.MyViewPager;
import galmeto.imzhimai.com.zhimai.view.PointView;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.photoview.ArticleBeen;

/**
 * 直脉动态
 */
@SuppressLint("ValidFragment")
public class DynamicArticleFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Context captured in onCreateView; set only when the fragment is attached at inflation time.
     */
    private Context ctx;
    private static final int  BIGGER = 1;
    private static final int  SMALLER = 2;
    private static final int MSG_RESIZE = 1;

    /**
     * 评论列表adapter对象
     */
    private static ArticleCommentAdapter adapter;
    /**
     * Created in onStart with this fragment's handler, so every row action reaches handleMessage.
     * It is static so the scroll listener and other code can reach it through the class name.
     */
    public static ArticleItemAdapter artivleItemAdapter;
    /**
     * The instance that last ran onCreateView while attached; the static entry points
     * refrshFromPublish and getDynamicActivity act on it.
     */
    private static DynamicArticleFragment dynamicFragment;
    /**
     * Article handed over by the publish screen through setArticleFromPublish. onActivityResult
     * inserts it at the top of the feed, or runs a full reload when it is null.
     */
    private static AVObject articleFromPublish2;
    private static ArticleItemEntity itemEntityForPublish;
    private static ArrayList<ArticleItemEntity> itemEntities = new ArrayList<ArticleItemEntity>();
    private static ArrayList<ArticleItemEntity> itemEntitiesForUpdate = new ArrayList<>();
    /**
     * Number of notifications newer than the user's ntTouchTime, written by queryNotifycation on a
     * worker thread and read by the CAHNGE_UI_NOTIFCATION branch of call().
     */
    private static int intNotification=0;
    /**
     * Cache from article objectId to the number of text lines, filled by prepareDataInbackground.
     * Entries already present are never recomputed, and the static map outlives a single refresh.
     */
    public static HashMap mapLines = new HashMap();
    /**
     * Cache from article objectId to a SpannableString of its text, cut to 300 characters and with
     * emoji converted when brackets are present.
     */
    public static HashMap mapTextEmoji = new HashMap();
    /**
     * One map per article position, from comment objectId to its rendered SpannableString. It is
     * indexed by position in the data source snapshot, not by article id.
     */
    public static List<Map> listMapComment = new ArrayList<>();
    /**
     * List index of the article being shared; setShare writes the updated article back at this
     * index.
     */
    private static int positionShare;//分享的位置
    private String absoluteEndTime;
    //去评论页面要删除评论的对象，和该对象评论的ID.
    private  int listDeletId;
    private int listeachDeletId;
    /**
     * Comment that was last tapped; when replying, its owner becomes the new comment's "to" user
     * in publishComment.
     */
    private AVObject avCommentReply;
    /**
     * Banner entries taken from the BannerConfig "banners" list; initAdsBanner and the pager
     * listeners index into it.
     */
    private ArrayList<AVObject> advsItems;

    /**
     * Static reference to the long-pressed comment TextView, whose text is copied once the
     * copy/report popup returns "复制".
     */
    private static TextView textViewCommentCopy;
    private ArrayList<ArticleBeen> articleBeenList;
    private ArrayList<CacheImageView> imgsForBanner;
    EmojiFaceRelativeLayout    emojiLayout;
    private LinearLayout notifycation;
    private LinearLayout layoutViewPager;
    private LinearLayout ll_pianhao;
    private LinearLayout ll_fabu;
    private LinearLayout ll_no_net_erro_gone;
    private LinearLayout ll_no_dynamic_gone;
    private LinearLayout ll_has_net;
    private LinearLayout head_rootLayout;
    private ImageView imageViewCloseBanner,iv_refresh,iv_refresh_no_dynamic,imageViewNotifycationPoint;
    private LinearLayout headView;
    private MyViewPager viewPager;
    private ArrayList<View> viewsForBanner;
    private PointView pointView;

    /**
     * Ends the lbRunAble loop once true. It is set on destroy, on closing the banner, and when no
     * banner config exists, and the loop thread is started only once in onStart.
     */
    private boolean isStop = false;
    private RelativeLayout layoutBanner;
    private TextView tv_notifycation,loadmore_text_or_no_more_text;
    private int curTat;
    /**
     * Activity captured in showEmojiEdite; the comment input views are looked up from its layout,
     * not from the fragment root.
     */
    private Activity context;
    private CommentNoScrollListView commentList;
    private List<CommentBean> list;
    private DynamicArticleFragment dynamicActivity;
    private Button sendBtn;
    public EditText msgEdit;
    /**
     * Kept so the previous watcher is removed before a new one is added in showEmojiEdite;
     * otherwise each opened input would stack another listener.
     */
    private TextWatcher msgEditWatcher;
    private View view;
    private ImageView faceBtn;
    private ListView  listView;
    /**
     * Paging feed source created in onStart. fetch() blocks, so it is called only from worker
     * threads here.
     */
    private DTFeedDS dataSource;
    public InputSignPopupWindow popupWindow;
    private PullToRefreshView refreshView;
    private LayoutInflater inflater;
    private String actUrl;
    /**
     * Root view of the fragment, passed to showLoadingDialog during the initial load.
     */
    private View circleView;
    ArticleBeen articleBeen ;
    /**
     * Index of the article opened in ActivityDynamicMore; its result removes or replaces the row
     * at this index.
     */
    private int positionGoSigle = 0;
    /**
     * Maximum number of notifications queried, so the shown count is capped at 20.
     */
    private int queryCount = 20;
    private int judgeCount = 0;
    private boolean isRefreshDataForNotification = false;
    private boolean isClickUserName = false;
    private boolean isRefreshDataFlgg = false ;
    /**
     * Only ever true in this class, so queryNotifycation always reads the user's ntTouchTime when
     * it is set.
     */
    private boolean isCreated = true;
    private PopUpwindowLayoutLongClick popWidowForCopyText;
    private boolean isLoadMoreFlgg = false;
    private boolean isLoadMoreSuccess = false;
    private boolean isLoading = false;
    private AVObject avArticleShare = null;
    /**
     * Share channel recorded in the Share object: 1, 2 and 3 come from the external share
     * callback, 4 from the in-app share list.
     */
    private int Sharetype  = 0;
    private boolean isNewPublishRefresh = false;
    private boolean hideLoadFlag = false;
    private boolean lockCreated = true;
    private boolean isListView = true;
    private boolean isNetWorkNotAccess = false;
    private boolean isNoDynamic = false;
    private String titleUrl = "";
    private String shortId = "";
    private boolean isPianhao = false;
    /**
     * Hint text placed into the comment field: "评论" for a new comment, "回复 name" for a reply.
     */
    private String hintKeyBord = "";
    /**
     * Inflater used for the long-click popup; set in onCreateView and overwritten in
     * showLongClickCopyText.
     */
    private LayoutInflater mInflater;
    private ArrayList<AVObject> avObjects = new ArrayList<>();
    private int RESULT_REFRESH = 0;
    private boolean isCreatedSuccess = false;
    private boolean refreshSuccess = false;
    private boolean LoadMoreSuccess = false;
    /**
     * Call id for refreshing the notification banner, handled at the top of call().
     */
    private  int CAHNGE_UI_NOTIFCATION = 7;
    /**
     * The list the adapter displays. call() replaces it with a shallow clone of the data source
     * list, so the two lists are separate while the AVObjects inside them are shared.
     */
    private ArrayList<AVObject> listArticleDate = new ArrayList<>();
    /**
     * objectId of the banner config last shown; a config with the same id does not rebuild the
     * carousel.
     */
    private String bannerId = "";
    /**
     * Screen metrics filled in onStart; widthPixels scales the banner height in call().
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Each load path sets one of these three locks while its worker runs. RefreshAsCreated starts
     * only when all three are clear, and call() clears the lock that matches the success flag it
     * finds.
     */
    private boolean lockRefreshAsCreated = false;
    private boolean lockRefresh = false;
    private boolean lockLoadMore = false;
    /**
     * Passes the hosting activity to BaseFragment.
     */
    public DynamicArticleFragment(ZhiMaiMainActivity activity) {
        super(activity);
    }

    /**
     * Returns articleFromPublish2 and does not change it.
     */
    public  static AVObject setArticleFromPublish(){
        return articleFromPublish2;
    }
    public static void setArticleFromPublish(AVObject article2) {
        DynamicArticleFragment.articleFromPublish2 = article2;
    }
    /**
     * Runs RefreshAsCreated on the instance stored in dynamicFragment, which must already have
     * gone through onCreateView.
     */
    public static void refrshFromPublish() {
        refreshFromPublish2(dynamicFragment);
    }

    public static ArticleItemEntity getItemEntityForPublish() {
        return itemEntityForPublish;
    }

    public static int getIntNotification() {
        return intNotification;
    }
    public static void setIntNotification(int intNotification2) {
        DynamicArticleFragment.intNotification = intNotification2;
    }
    /**
     * Full reload behind a loading dialog. It runs only when no load of any kind holds a lock. A
     * worker thread resets nothing itself: it fetches a page, queries users, starts the cache
     * builders, sets isCreatedSuccess, and posts CALL_UPDATE_REFRESH. call() then closes the
     * dialog and releases lockRefreshAsCreated.
     */
    public void RefreshAsCreated(){
        if(!lockLoadMore && !lockRefresh && !lockRefreshAsCreated){
            lockRefreshAsCreated = true;
            // With no network the error panel replaces the feed, and the lock is released at once
            // because no worker will release it.
            if( !NetJudgeUtil.isNetworkAvailable(getContext())){
                ll_no_net_erro_gone.setVisibility(View.VISIBLE);
                ll_has_net.setVisibility(View.GONE);
                lockRefreshAsCreated = false;
            }
            else{
                ll_no_net_erro_gone.setVisibility(View.GONE);
                ll_has_net.setVisibility(View.VISIBLE);
                isCreatedSuccess = false;
                showLoadingDialog(circleView);
                // A detached fragment closes the dialog and releases the lock here; in every other
                // case the lock stays held until call() sees isCreatedSuccess.
                if(getActivity()==null){
                    cancleLoading();
                    lockRefreshAsCreated = false;
                    return;
                }
                dataSource.reset();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Activity tempActivity = getActivity();
                        if (tempActivity != null) {
                            // Blocking fetch, kept off the main thread where the StrictMode policy
                            // from onCreateView would log network access.
                            List<AVObject> list = dataSource.fetch();
                            AVQueryUser avQueryUser = new AVQueryUser(tempActivity);
                            avQueryUser.queryUserAndSaveUser(list);
                            prepareDataInbackground();
                            // Set before posting so that call() chooses the initial-load branch,
                            // which scrolls to the top and closes the dialog.
                            isCreatedSuccess = true;
                            runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                        }
                    }
                }).start();
                // The notification query also blocks (find()), so it runs on its own thread in
                // parallel with the feed fetch.
                new Thread(new Runnable() { @Override public void run() { queryNotifycation(); } }).start();
            }
        }
    }

    /**
     * Scrolls to the top and posts REFRESH_DATA, which call() turns into
     * refreshView.headerRefreshing(). It does nothing until findViews has set refreshView.
     */
    public void RefreshAsCreated2(){
        if(refreshView!=null) {
            artivleItemAdapter.notifyDataSetChanged();
            listView.setSelection(0);
            runCallFunctionInHandler(Values.REFRESH_DATA);
        }
    }


    public static DynamicArticleFragment getDynamicActivity() {
        return dynamicFragment;
    }


    public static  void upDateBackFromPublish(DynamicArticleFragment activity) {
        activity.upDateBackFromPublishNoStatic();
    }
    /**
     * Puts the published article at position 0 of both the data source and the displayed list, so
     * the row appears without a refetch and the two lists keep the same order.
     */
    public  void upDateBackFromPublishNoStatic() {
        dataSource.insertObjectAtFirst(articleFromPublish2);
        listArticleDate.add(0,articleFromPublish2);
        artivleItemAdapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    public static void refreshFromPublish2(DynamicArticleFragment activity) {
        activity.RefreshAsCreated();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logs disk and network access on the calling thread instead of failing, so blocking calls
        // made on the main thread show up in the log.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        View view = inflater.inflate(R.layout.fragment_dynamic_article, null);
        // Views and listeners are wired only when an activity is attached; otherwise the view is
        // returned with every field left unset.
        if(getActivity()!=null) {
            ctx = getActivity();
            dynamicFragment = DynamicArticleFragment.this;
            findViews(view);
            addAction();
            circleView = view;
            mInflater = inflater;
        }
        return view;
    }
    @Override
    public void call(int callID, Object... args) {
        if(callID == CAHNGE_UI_NOTIFCATION ){
            // Zero hides both the in-feed notice and the dot in the activity; otherwise the notice
            // shows the count, for example 3 gives "3条动态通知".
            if(intNotification == 0){
                notifycation.setVisibility(View.GONE);
                imageViewNotifycationPoint.setVisibility(View.GONE);
            }else{
                notifycation.setVisibility(View.VISIBLE);
                imageViewNotifycationPoint.setVisibility(View.VISIBLE);
                tv_notifycation.setText(intNotification+"条动态通知");
            }
        }else if(callID == Values.REFRESH_DATA){
            refreshView.headerRefreshing();
        }else if(callID == Values.CALL_PEOPLE_GET_AVOBJECT){
            Intent intent = new Intent(getActivity(), PeopleMsgActivity.class);
            // args[0] carries the user's objectId; PeopleMsgActivity opens even when it is null,
            // just without the extra.
            if(args[0]!=null) {
                intent.putExtra("userId", args[0].toString());
            }
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        }
        if(callID == Values.CALL_UPDATE_REFRESH)
        {
            // Finds which load finished by testing isCreatedSuccess, then refreshSuccess, then
            // LoadMoreSuccess, and clears only the first one set. A post with none set, such as
            // the first post from reloadData, only refreshes the rows.
            if(dataSource.getDatas()!=null){
                boolean needMoveTofrist = false;
                if(isCreatedSuccess){
                    needMoveTofrist = true;
                    cancleLoading();
                    isCreatedSuccess = false;
                    listArticleDate = new ArrayList<>();
                    lockRefreshAsCreated = false;
                }else if(refreshSuccess){
                    needMoveTofrist = true;
                    refreshView.onHeaderRefreshComplete();
                    refreshSuccess = false;
                    listArticleDate = new ArrayList<>();
                    lockRefresh = false;
                }else if(LoadMoreSuccess){
                    needMoveTofrist = false;
                    refreshView.onFooterRefreshComplete();
                    LoadMoreSuccess = false;
                    lockLoadMore = false;
                }
                // Shallow clone: later add/remove on listArticleDate leave the data source list
                // alone, but article.put edits change the objects both lists hold.
                listArticleDate = (ArrayList<AVObject>) dataSource.getDatas().clone();
                artivleItemAdapter.setItems(listArticleDate);
                artivleItemAdapter.notifyDataSetChanged();
                if(needMoveTofrist){
                    artivleItemAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
                // An empty page switches to the "no dynamic" panel instead of the list.
                if (listArticleDate.size() == 0) {
                    ll_no_dynamic_gone.setVisibility(View.VISIBLE);
                    ll_has_net.setVisibility(View.GONE);
                } else {
                    ll_has_net.setVisibility(View.VISIBLE);
                    ll_no_dynamic_gone.setVisibility(View.GONE);
                }
                // The "all loaded" footer shows only with more than 20 rows and no further page;
                // for example, 15 rows with no more pages keep it hidden.
                if (listArticleDate.size() > 20 && !dataSource.haveMore()) {
                    loadmore_text_or_no_more_text.setVisibility(View.VISIBLE);
                }else{
                    loadmore_text_or_no_more_text.setVisibility(View.GONE);
                }
            }
        }else if(callID == Values.CALL_TIME_THREE_SECONDS)
        {
            // Posted every 6 seconds by lbRunAble. It advances only when there is more than one
            // banner view, and the index can keep growing because the pager count is
            // Integer.MAX_VALUE.
            if(viewPager!=null && viewsForBanner!=null && viewsForBanner.size()>1)
            {
                int index  = viewPager.getCurrentItem() +1;
                viewPager.setCurrentItem(index, true);
            }
        }else if(callID == Values.CALL_UPDATA_LUNBO_STATE){
            // The existing header comes off before the new config is applied, so it is never added
            // twice. An empty banner list returns with the header still removed.
            if(listView.getHeaderViewsCount() == 1){
                listView.removeHeaderView(headView);
            }
            AVObject avObject = (AVObject )args[0] ;
            if(avObject!=null){
                if(avObject.getList("banners") == null || avObject.getList("banners").size() == 0){
                    return ;
                }
                advsItems = new ArrayList<>();
                advsItems.addAll(avObject.getList("banners"));

                if(advsItems==null || advsItems.size() == 0){
                    return ;
                }
                // The config's canClose flag decides whether the close button is shown.
                if(avObject.getBoolean("canClose")){
                    imageViewCloseBanner.setVisibility(View.VISIBLE);
                }else{
                    imageViewCloseBanner.setVisibility(View.GONE);
                }
                // Keeps the configured aspect ratio at screen width, multiplying before dividing
                // in integer math. For example, width 1080, height 300 and width 750 give
                // 1080*300/750 = 432 px.
                int y = metrics.widthPixels * avObject.getInt("height")/avObject.getInt("width");
                headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, y));
                listView.addHeaderView(headView);

                LinearLayout.LayoutParams par = (LinearLayout.LayoutParams)layoutBanner.getLayoutParams();
                par.width = ViewGroup.LayoutParams.MATCH_PARENT;
                par.height = y;
                layoutBanner.setLayoutParams(par);

                // A new MyViewPager replaces the old one, so the previous adapter and listeners go
                // with it before initAdsBanner attaches fresh ones.
                layoutViewPager.removeAllViews();
                Activity tempActivity	= getActivity();
                if(tempActivity != null){
                    viewPager	= new MyViewPager(tempActivity);
                    layoutViewPager.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    initAdsBanner();
                }
            }
        }
    }
    @Override
    public void findViews(View root) {
        inflater = LayoutInflater.from(getActivity());
        headView = (LinearLayout) inflater.inflate(R.layout.item_dt_list_head,null);
        layoutViewPager = (LinearLayout) headView.findViewById(R.id.layoutViewPager);
        head_rootLayout= (LinearLayout) headView.findViewById(R.id.head_rootLayout);
        imageViewCloseBanner = (ImageView) headView.findViewById(R.id.imageViewCloseBanner);
        pointView = (PointView) headView.findViewById(R.id.pointView);
        layoutBanner = (RelativeLayout) headView.findViewById(R.id.layoutBanner);
        ll_pianhao = (LinearLayout)root.findViewById(R.id.ll_pianhao);
        ll_fabu = (LinearLayout)root.findViewById(R.id.ll_fabu);
        notifycation = (LinearLayout)root.findViewById(R.id.notifycation);
        tv_notifycation = (TextView)root.findViewById(R.id.tv_notifycation);

        ll_no_net_erro_gone = (LinearLayout)root.findViewById(R.id.ll_no_net_erro_gone);
        ll_has_net = (LinearLayout)root.findViewById(R.id.ll_has_net);
        iv_refresh = (ImageView)root.findViewById(R.id.iv_refresh);
        ll_no_dynamic_gone = (LinearLayout)root.findViewById(R.id.ll_no_dynamic_gone);
        iv_refresh_no_dynamic = (ImageView)root.findViewById(R.id.iv_refresh_no_dynamic);
        // The notification dot lives in the activity's layout, not the fragment root, so the
        // activity's views must already exist.
        imageViewNotifycationPoint = (ImageView) getActivity().findViewById(R.id.imageViewNotifycationPoint);
        listView = (ListView)root.findViewById(R.id.listView);
        refreshView = (PullToRefreshView)root.findViewById(R.id.refreshView);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Placeholder height of 100 px for the header until a banner config arrives and call()
        // resizes it.
        int y = 100;
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, y));
        listView.addHeaderView(headView);

        /**
         * 实例化listView的底部布局
         */
        View loadMoreView ;
        loadMoreView = View.inflate(getActivity(), R.layout.loadmore_text_more_footer, null);
        loadmore_text_or_no_more_text = (TextView)loadMoreView.findViewById(R.id.loadmore_text);
        // Footer text stays hidden until call() finds more than 20 rows and no further page.
        loadmore_text_or_no_more_text.setText("全部数据加载完成");
        loadmore_text_or_no_more_text.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);

    }

    @Override
    public void runCallFunctionInHandler(int callID, Object... args) {
        super.runCallFunctionInHandler(callID, args);
    }

    @Override
    public void addAction() {
        ll_fabu.setOnClickListener(this);
        ll_pianhao.setOnClickListener(this);
        notifycation.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        imageViewCloseBanner.setOnClickListener(this);
        iv_refresh.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than ACTION_UP, including a cancel, leaves the icon at half
                // alpha. Returning false lets the click listener still fire.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.setAlpha(1f);
                }
                else{
                    v.setAlpha((float)0.5);
                }
                return false;
            }
        });
        iv_refresh_no_dynamic.setOnClickListener(this);
        iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.setAlpha(1f);
                }
                else{
                    v.setAlpha((float)0.5);
                }
                return false;
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull at the top reloads the feed and re-queries the banner config together.
                reloadData();
                getBannerData();
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getMoreData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so the last position is the footer.
                // Reaching it when scrolling stops triggers the footer refresh and so getMoreData.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == (listView.getCount()-1)) {
                    refreshView.footerRefreshing();
                }
                // The adapter reads isScrolling while binding rows. When scrolling stops the list
                // is redrawn so rows bound during the scroll are bound again.
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    artivleItemAdapter.isScrolling = true;
                }else{
                    artivleItemAdapter.isScrolling = false;
                    DynamicArticleFragment.artivleItemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        if(getActivity()!=null) {
            if (v == ll_pianhao) {
                Intent intent = new Intent(getActivity(), ActivitySelectDate.class);
                startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
            } else if (v == ll_fabu) {
                Intent intent = new Intent(getActivity(), PublishedActivity.class);
                startActivityForResult(intent, Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE);
            } else if (v == notifycation) {
                // Stores the time the notice was opened, so the next queryNotifycation counts only
                // newer notifications; the save runs in the background.
                AVUser.getCurrentUser().put("ntTouchTime", new Date());
                AVUser.getCurrentUser().saveInBackground();
                notifycation.setVisibility(View.GONE);
                imageViewNotifycationPoint.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), NotifyCationActivity.class);
                startActivity(intent);

            }else if(v==iv_refresh){
                // Retry button on the no-network panel runs the same full reload as first start.
                RefreshAsCreated();
            }else if(iv_refresh_no_dynamic == v){
                Intent intent = new Intent(getActivity(), ActivitySelectDate.class);
                startActivity(intent);
            } else if(v == imageViewCloseBanner){
                // Closing the banner removes the header and ends the carousel thread for good,
                // since lbRunAble is started only once.
                listView.removeHeaderView(headView);
                isStop = true;
            }
        }
    }

    /**
     * Timer for the carousel. It sleeps 6 s and tests isStop again after waking, so a stop during
     * the sleep skips the last tick. Interruptions are swallowed and the loop goes on.
     */
    protected Runnable lbRunAble		= new Runnable(){
        @Override
        public void run() {
            while(!isStop){
                try{
                    Thread.sleep(6000);
                }catch(InterruptedException e){}
                if(isStop){
                    break;
                }
                runCallFunctionInHandler(Values.CALL_TIME_THREE_SECONDS);
            }
        }
    };


    /**
     * Creates a Comment that points at the article through a pointer-only object, and queues it
     * with saveEventually. It then updates the local article's snapshot, count and commenter list
     * so the row changes at once without a refetch. listPosition must be a valid index in
     * listArticleDate.
     */
    private void publishComment(AVObject article, String content,boolean isReply,int position,int listPosition) {

        AVObject comment = new AVObject("Comment");
        AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
        comment.put("article", articleTem);
        comment.put("owner", AVUser.getCurrentUser());
        if(isReply){
            comment.put("to", avCommentReply.getAVUser("owner"));
        }

        comment.put("text", content);

        comment.saveEventually();
        // 插入AVObject后，本地对象需要更新一下
        List<String> commentUserIdList = new ArrayList<String>();
        // commentCount adds one to the stored value, and commentUserIdList gets the current user's
        // id only if it is not already present.
        List<AVObject> commentSnapshot = new ArrayList<AVObject>();
        int commentCount = 1 + article.getInt("commentCount");
        boolean hasMyCommentSnap =	false;
        if (article.getList("commentSnapshot") != null) {
            commentSnapshot = article.getList("commentSnapshot");
            commentSnapshot.add(comment);
            article.put("commentSnapshot", commentSnapshot);
            for(int i = 0;i<commentSnapshot.size();i++){
                if( commentSnapshot.get(i).getAVUser("owner") == AVUser.getCurrentUser()){
                    hasMyCommentSnap	= true;
                }
            }
        }
        if(!hasMyCommentSnap){
            commentSnapshot.add(comment);
        }
        if (article.getList("commentUserIdList") != null) {
            commentUserIdList = article.getList("commentUserIdList");
        }
        if (!commentUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
            commentUserIdList.add(AVUser.getCurrentUser().getObjectId());
        }
        article.put("commentSnapshot", commentSnapshot);
        article.put("commentCount", commentCount);
        article.put("commentUserIdList", commentUserIdList);
        listArticleDate.set(listPosition,article);
        artivleItemAdapter.notifyDataSetChanged();
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what != Values.ARTICLE_COMMENT_MSG_WHAT){
                closeEmojiView();
            }
            if (msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND ) {
                // The send message only checks that the text is not empty and shows a toast when
                // it is; comments are published from the send button in showEmojiEdite.
                String str = (String)msg.obj;
               if(isCommentNotEmpty( str.trim())){

                }
            }else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT ) {
                // DynamicUtils.setZan returns an array whose first element is the updated article,
                // which replaces the row at msg.arg1.
                AVObject avArticle = (AVObject)msg.obj;
                int position = msg.arg1;
                avArticle  =		DynamicUtils.setZan(avArticle)[0];
                listArticleDate.set(position,avArticle);
                artivleItemAdapter.notifyDataSetChanged();

            }else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
                // msg.arg1 is the row index and msg.obj the article. The share URL template comes
                // from the remote config param articleShareUrl, with {shortId} and {user.zm}
                // replaced by the article's shortId and the current user's zm value.
                positionShare = msg.arg1;
                avArticleShare = (AVObject)msg.obj;
                final AVUser owner = avArticleShare.getAVUser("owner");
                final AVFile avatar = owner.getAVFile("profile");
                if(avArticleShare.get("shortId")!=null) {
                    shortId = avArticleShare.get("shortId").toString();
                }
                final Activity tempActivity = getActivity();
                if (tempActivity != null) {
                    String urlMyWeb = AVAnalytics.getConfigParams(tempActivity, "articleShareUrl");
                    urlMyWeb = urlMyWeb.replace("{shortId}",shortId);
                    urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser().get("zm").toString());
                    titleUrl =  urlMyWeb;

                    String content = "";
                    if(avArticleShare.getString("text")!=null) {
                        content = avArticleShare.getString("text");
                    }
                    String imageUrl  = "http://m.app.example/img/logo.png";
                    // Uses the owner's profile as a 300x300 thumbnail, and a fixed logo image when
                    // the owner has none.
                    if (avatar != null) { //判断数据是否存在
                        imageUrl = avatar.getThumbnailUrl(true, 300, 300);
                    }
                    final String imageUrlShare = imageUrl;
                    OpenShareSdk.showShare(tempActivity, "直脉动态", titleUrl, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
                        @Override
                        public void isCickZhimai(int shareId) {
                            // Id 4 shares inside the app. ShareMsgListActivity returns to the
                            // SHARE_ZHIMAI_SUCCESS branch of onActivityResult, which records the
                            // share. Ids 1 to 3 show a toast and record at once.
                            if (shareId == 4) {
                                Sharetype = 4;
                                String articleId = avArticleShare.getObjectId();
                                String iconUrl = imageUrlShare;
                                String name =  "";
                                if(owner.getString("name")!=null) {
                                    name = owner.getString("name");
                                }
                                String companyAndCity = DynamicUtils.getCL(owner);
                                String msg = "";
                                if(avArticleShare.getString("text")!=null) {
                                    msg = avArticleShare.getString("text");
                                }

                                Intent intent = new Intent(tempActivity,
                                        ShareMsgListActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("articleId", articleId);
                                intent.putExtra("iconUrl", iconUrl);
                                // Message text is "name | companyAndCity text"; missing name or
                                // text become empty strings.
                                intent.putExtra("msg", name + " | "
                                        + companyAndCity + " " + msg);
                                startActivityForResult(intent,Values.SHARE_ZHIMAI_SUCCESS);
                                return;
                            }else{
                                if(shareId == 1 ){
                                    Sharetype = 1;
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"分享微信好友成功");
                                }else if(shareId == 2){
                                    Sharetype = 2;
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"分享微信朋友圈成功");
                                }else if( shareId == 3){
                                    Sharetype = 3;
                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"分享QQ成功");
                                }
                                setShare();
                            }
                        }
                    });

                }
            }else if (msg.what == Values.ARTICLE_COMMENT_MSG_WHAT ) {

                // 监听listview item事件回调
                // v: item 中 点击回复
                listDeletId = msg.arg2;
                // arg2 is the article index and arg1 the comment index. The comment owner is read
                // from the user cache kept by ArticleRelatedUserDataKeeper, and any parse failure
                // leaves toUser null for the reply hint.
                listeachDeletId = msg.arg1;
                avCommentReply = (AVObject)msg.obj;
                AVUser toUser  = null;
                try {
                    AVObject avObject = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(avCommentReply.getAVUser("owner").getObjectId()));
                    if (avObject != null) {
                        toUser = (AVUser) avObject;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(getActivity()!=null) {
                    // When REPLY_OWNER_HINT is "Alert", the copy/delete popup opens and its choice
                    // is handled in onActivityResult; otherwise the reply editor opens for that
                    // comment.
                    if(Values.REPLY_OWNER_HINT.equals("Alert")) {
                        Intent intent = new Intent(getActivity(),
                                CommentCopyOrDeletPopupWindowActivity.class);
                        startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
                    }else{
                        hintKeyBord = "回复 "+DynamicUtils.getDisplayName(toUser, getActivity());
                        showEmojiEdite(listArticleDate.get(listDeletId),true,listeachDeletId,listDeletId);
                    }
                }
            }else if (msg.what == Values.ARTICLE_COMMENT_LL_WHAT) {
                hintKeyBord = "评论";
                // A plain comment on the article: not a reply, comment index 0, list index from
                // msg.arg1.
                AVObject article = (AVObject)msg.obj;
                showEmojiEdite(article,false,0,msg.arg1);
            }else if (msg.what == Values.REPLY_ITEM_CLICK ) {
                ((Integer)msg.obj).intValue();
            } else if (msg.what == Values.DELET_ARTICLE) {
                if(getActivity()!=null) {
                    // After confirmation, the article is deleted through a pointer-only object. It
                    // is removed from the data source and the displayed list only after the server
                    // reports success; a failure shows a toast and leaves the row.
                    final AVObject article = (AVObject) msg.obj;
                    final AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
                    new MyCustomDialog(getActivity(), R.style.MyDialog, "确认要删除此动态吗?", "取消", "删除", "提醒", new MyCustomDialog.DialogClickListener() {
                        @Override
                        public void onRightBtnClick(Dialog dialog) {
                            dialog.dismiss();
                            articleTem.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                       dataSource.removeObject(article);
                                       listArticleDate.remove(article);
                                       artivleItemAdapter.setItems(listArticleDate);
                                       artivleItemAdapter.notifyDataSetChanged();
                                    } else {
                                        e.printStackTrace();
                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败,请检查网络连接");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLeftBtnClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else if (msg.what == Values.GO_DYNAMIC_MORE) {
                // msg.obj is the row index. The article goes to ActivityDynamicMore as a
                // Parcelable with isLocal, and the result is handled by the
                // DELET_ARTICLE_FROM_SINGLE branches.
                int position = (Integer) msg.obj;
                positionGoSigle = position;
                AVObject article = listArticleDate.get(position);
                if(getActivity()!=null) {
                    Intent goSingleArticle = new Intent(getActivity(), ActivityDynamicMore.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("article", article);
                    goSingleArticle.putExtras(mBundle);
                    goSingleArticle.putExtra("isLocal",true);
                    startActivityForResult(goSingleArticle, Values.DELET_ARTICLE_FROM_SINGLE);
                }
            } else if (msg.what == Values.REQUEST_TAG_ACTIVITY){
                if(getActivity()!=null) {
                    String tag = (String) msg.obj;
                    // An empty tag opens nothing.
                    if(!tag.equals("")) {
                        Intent intent = new Intent(getActivity(), ActivityTags.class);
                        intent.putExtra("tag", tag);
                        startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
                    }
                }
            }else if(msg.what == Values.LONGC_CLICK_POPWINDOW){
                if(getActivity()!=null) {
                    // Owners get copy and delete; everyone else gets copy, collect and report.
                    boolean flagLongClickIsMy = false;
                    final int position = msg.arg1;
                    final View v = (View) msg.obj;
                    final AVObject article = listArticleDate.get(position);
                    final AVUser avUser = (AVUser) article.get("owner");
                    if(avUser!=null) {
                        if (avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                            flagLongClickIsMy = true;
                        }
                        ArrayList<String> titles = new ArrayList<String>();
                        if(flagLongClickIsMy){
                            titles.add("拷贝");
                            titles.add("删除");
                        }else{
                            titles.add("拷贝");
                            titles.add("收藏");
                            titles.add("举报");
                        }
                        // 填充 布局
                        View view = mInflater.inflate(R.layout.popupwindow_long_click, null);
                        // The popup is measured with UNSPECIFIED before it is shown, because it
                        // has no size yet. It is then centred above the anchor: x = left + width/2
                        // - popupWidth/2, y = top - popupHeight. For example, an anchor at x 100
                        // and 400 wide with a 200-wide popup gives x 200.
                        final PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view
                                .findViewById(R.id.llayout_popupwindow);
                        popUpwindowLayout.initViews(getContext(), titles, false);
                        final PopupWindow popupWindow = new PopupWindow(view,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int popupWidth = view.getMeasuredWidth();
                        int popupHeight = view.getMeasuredHeight();

                        int[] location = new int[2];
                        // 设置背景
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        // 设置点击外处时消失
                        popupWindow.setOutsideTouchable(true);
                        // 设置可以获得焦点
                        popupWindow.setFocusable(true);
                        // 获取需要显示Pop的View的位置
                        v.getLocationOnScreen(location);
                        // 自定义的Pop动画
                        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                        // 显示Pop
                        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0] + v.getWidth() / 2 - popupWidth / 2,
                                location[1] - popupHeight);
                        // 设置消失后的监听事件
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            // Closing the popup, by any route, re-enables the anchor view.
                            @Override
                            public void onDismiss() {
                                v.setEnabled(true);
                            }
                        });
                        if(!flagLongClickIsMy){
                            popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
                                @Override
                                public void onItemClick(LinearLayout parentView, int size, int index) {
                                    v.setEnabled(true);
                                    switch (index) {
                                        case 0:
                                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Copies whatever Values.TEXT_FOR_COPY_CONTENT holds
                                            // when tapped; the article's text is not read here.
                                            cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                            popupWindow.dismiss();
                                            break;
                                        case 1://收藏
                                            popupWindow.dismiss();
                                            // Collecting creates an ArticleCollection linking the
                                            // article and the current user; a toast reports
                                            // success or failure.
                                            AVObject avCollection = new AVObject("ArticleCollection");
                                            AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
                                            avCollection.put("article", articleTem);
                                            avCollection.put("owner",AVUser.getCurrentUser());
                                            avCollection.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if(e==null){
                                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,"已收藏");
                                                    }else{
                                                        e.printStackTrace();
                                                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,"收藏失败,请检查网络连接");
                                                    }
                                                }
                                            });
                                            break;
                                        case 2:
                                            Intent goReportActivityForDynamic = new Intent(getActivity(),ReportActivityForDynamic.class);
                                            // The report screen receives the article's toString()
                                            // and reportType 0.
                                            goReportActivityForDynamic.putExtra("Avobject",article.toString());
                                            goReportActivityForDynamic.putExtra("reportType",0);
                                            startActivity(goReportActivityForDynamic);
                                            popupWindow.dismiss();
                                            break;
                                    }
                                }
                            });
                        }else{
                            popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
                                @Override
                                public void onItemClick(LinearLayout parentView, int size, int index) {
                                    switch (index) {
                                        case 0:
                                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                            popupWindow.dismiss();
                                            break;
                                        case 1://删除
                                            // In this dialog "删除" is the left button, so
                                            // onLeftBtnClick deletes. The row is removed locally
                                            // first, and the server delete is queued with
                                            // deleteEventually.
                                            new MyCustomDialog(getActivity(), R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
                                                @Override
                                                public void onRightBtnClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onLeftBtnClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    dataSource.removeObject(article);
                                                    listArticleDate.remove(position);
                                                    artivleItemAdapter.notifyDataSetChanged();
                                                    article.deleteEventually();
                                                }
                                            }).show();
                                            popupWindow.dismiss();
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }
            }else if(msg.what == Values.GO_MY_WEB_VIEW){
                if(getActivity()!=null) {
                    // Opens the URL carried in msg.obj in the in-app web view.
                    artivleItemAdapter.notifyDataSetChanged();
                    String url = (String)msg.obj;
                    Intent intent = new Intent(getActivity(),ActivityMyWebViewForShareZhuShou.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }else if(msg.what == Values.GO_USER_INFO_BY_ONJECTID){
                // Resolves the user by objectId from the local cache; a user missing from the
                // cache gives a toast instead of the profile page.
                String objectId =  msg.obj.toString();
                AVObject avUser = null;
                if(!objectId.equals("")) {
                    try {
                        avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(objectId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (avUser != null) {
                        goPeopleMsgActivity( avUser);
                    }else{
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT,"用户本地不存在"+objectId);
                    }
                }
            }else if(msg.what == Values.ARTICLE_COMMENT_MSG__LONG_CLICK){
                if(getActivity()!=null) {
                    // Keeps the long-pressed TextView so the choice returned by the popup activity
                    // can copy its text.
                    textViewCommentCopy = (TextView) msg.obj;
                    Intent intent = new Intent(getActivity(), CommentCopyOrReportPopupWindowActivity.class);
                    startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_REPORT);
                }
            }else if(msg.what == Values.TOUCH_CLOSE_EMOJI) {
                closeEmojiView();
            }
        }
    };
    /**
     * Single "拷贝" popup placed with the same centred-above math as the article long-click menu.
     */
    void showLongClickCopyText(View v) {
        if (getActivity() != null) {
            ArrayList<String> titles = new ArrayList<String>();
            titles.add("拷贝");
            // 填充 布局
            mInflater = this.getActivity().getLayoutInflater();
            View view = mInflater.inflate(R.layout.popupwindow_long_click, null);
            PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view
                    .findViewById(R.id.llayout_popupwindow);
            popUpwindowLayout.initViews(getActivity(), titles, false);
            final PopupWindow popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupWidth = view.getMeasuredWidth();
            int popupHeight = view.getMeasuredHeight();
            int[] location = new int[2];
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置点击外处时消失
            popupWindow.setOutsideTouchable(true);
            // 设置可以获得焦点
            popupWindow.setFocusable(true);
            // 获取需要显示Pop的View的位置
            v.getLocationOnScreen(location);
            // 自定义的Pop动画
            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            // 显示Pop
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
            popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
                @Override
                public void onItemClick(LinearLayout parentView, int size, int index) {
                    switch (index) {
                        case 0:
                            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                            popupWindow.dismiss();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    String userOwnerObjectId = "";
    String userToObjectId = "";

    /**
     * Expects already trimmed text. Returns true only for non-empty text while attached; empty
     * text shows a toast.
     */
    private boolean isCommentNotEmpty( String str){
        if(getActivity()!=null){
            if ( str.equals("")) {
                Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the carousel thread when the fragment is destroyed.
        isStop = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE && resultCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_RESULT_CODE){
            // A published article handed over statically is inserted without a fetch; if none was
            // handed over, the whole feed reloads.
            if(articleFromPublish2 != null){
                dataSource.insertObjectAtFirst(articleFromPublish2);
                listArticleDate.add(0,articleFromPublish2);
                artivleItemAdapter.notifyDataSetChanged();
                listView.setSelection(0);
            }else{
                RefreshAsCreated();
            }
        }else if(requestCode == Values.STATE_REQUEST_CODE_COPY_DELET && resultCode == Values.STATE_RESULT_CODE_COPY_DELET){
            String result = data.getStringExtra("result");
            if(result.equals("删除")){
                // Uses the indices saved by the last comment tap. The server delete runs in the
                // background with its result ignored, while the local snapshot, count and
                // commenter list are updated at once.
                AVObject article = listArticleDate.get(listDeletId);
                List<String> commentUserIdList = article.getList("commentUserIdList");
                int commentCount = article.getInt("commentCount") - 1;
                List<AVObject> commentSnapshot = article.getList("commentSnapshot");
                AVObject comment = commentSnapshot.get(listeachDeletId);
                comment.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                    }
                });
                commentSnapshot.remove(comment);
                commentUserIdList.remove(AVUser.getCurrentUser().getObjectId());
                article.put("commentSnapshot", commentSnapshot);
                article.put("commentCount", commentCount);
                article.put("commentUserIdList", commentUserIdList);
                listArticleDate.set(listDeletId,article);
                artivleItemAdapter.notifyDataSetChanged();
            }else if(result.equals("复制") && getActivity()!=null){
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                AVObject article = listArticleDate.get(listDeletId);
                List<AVObject> commentSnapshot = article.getList("commentSnapshot");
                AVObject avComment = commentSnapshot.get(listeachDeletId);
                cmb.setText(avComment.getString("text"));
            }
        }else if(requestCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST && resultCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT){
            // Returning from date preferences or a tag page marks isPianhao and reloads the whole
            // feed.
            isPianhao = true;
            RefreshAsCreated();
        }else if(requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK){
            sendMessageToHanler(Values.SHOW_TOAST_TEXT,"分享直脉成功");
            setShare();
        }else if(requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL){
            sendMessageToHanler(Values.SHOW_TOAST_TEXT,"分享直脉失败");
        }else if(requestCode == Values.STATE_REQUEST_CODE_COPY_REPORT && resultCode == Values.STATE_REQUEST_CODE_COPY_REPORT){
            String result = data.getStringExtra("result");
            if(result.equals("复制")){
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if(textViewCommentCopy != null){
                    CharSequence copiedText = textViewCommentCopy.getText();
                    // 去掉评论前的用户名，只复制冒号后的内容
                    if(copiedText != null && copiedText.length() > 0 && copiedText.toString().indexOf(":") != -1){
                        // Splits only on the first colon (limit 2), dropping the user name. For
                        // example, "name:hi:there" copies "hi:there".
                        String[] parts = copiedText.toString().split(":", 2);
                        if(parts.length > 1){
                            String newStrin = "";
                            for(int i = 1;i<parts.length;i++){
                                newStrin = newStrin + parts[i];
                            }
                            cmb.setText(newStrin);
                        }
                    }
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT,"已复制到粘贴板");
                }
            }else if(result.equals("举报") && getActivity()!=null){
                Intent goReportActivityForDynamic = new Intent(getActivity(),ReportActivityForDynamic.class);
                startActivity(goReportActivityForDynamic);
            }
        }else if(requestCode == Values.DELET_ARTICLE_FROM_SINGLE && resultCode == Values.DELET_ARTICLE_FROM_SINGLE){
            // The single-article screen deleted the article, so the row at positionGoSigle is
            // removed without touching the data source.
            listArticleDate.remove(positionGoSigle);
            artivleItemAdapter.notifyDataSetChanged();
        }else if(requestCode == Values.DELET_ARTICLE_FROM_SINGLE && resultCode == Values.UPDATE_ARTICLE){
            Bundle bundle = data.getExtras();
            // The single-article screen changed the article, so it is fetched again with its
            // nested pointers included and the fresh object replaces the row at positionGoSigle.
            AVObject avArticle = (AVObject) bundle.getParcelable("avArticle");
            if(avArticle != null){
                AVQuery<AVObject> queryArticle = new AVQuery<AVObject>("Article");
                queryArticle.include("owner");
                queryArticle.include("owner.company");
                queryArticle.include("images");
                queryArticle.include("company");
                queryArticle.include("zanUserSnapshot");
                queryArticle.include("relateUsers");
                queryArticle.include("tags");
                queryArticle.include("zanUserIdList");
                queryArticle.include("zanUserIdList.company");
                queryArticle.include("shareUserIdList");
                queryArticle.include("shareUserIdList.company");
                queryArticle.include("commentUserIdList");
                queryArticle.include("commentUserIdList.company");
                queryArticle.include("zanUserSnapshot.company");
                queryArticle.include("shareUserSnapshot.company");
                queryArticle.include("shareUserSnapshot");
                queryArticle.include("commentSnapshot");
                queryArticle.include("commentSnapshot.owner");
                queryArticle.include("commentSnapshot.to");
                queryArticle.whereEqualTo("objectId", avArticle.getObjectId());
                queryArticle.getInBackground(avArticle.getObjectId(), new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        if(e == null && avObject != null){
                            listArticleDate.set(positionGoSigle, avObject);
                            artivleItemAdapter.notifyDataSetChanged();
                        }else{
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Wires the shared input bar in the activity's layout for one target article. It caps input at
     * 100 characters, shows the keyboard, and replaces the face, send, watcher and touch listeners
     * on each call. Send therefore always targets the last article, comment index and row passed
     * in.
     */
    void showEmojiEdite(final AVObject article, final boolean isRply, final int postion, final int postionList) {
        if(getActivity()!=null){
            context = getActivity();
            msgEdit = (EditText)context.findViewById(R.id.sign_et);
            msgEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            msgEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(msgEdit, 0);
            showEmojiView();
            view = context.findViewById(R.id.ll_facechoose);
            emojiLayout = (EmojiFaceRelativeLayout)context.findViewById(R.id.FaceRelativeLayout);
            emojiLayout.setEditText(msgEdit);
            sendBtn = (Button) context.findViewById(R.id.bt_send);
            faceBtn = (ImageView) context.findViewById(R.id.iv_biaoqing);
            faceBtn.setImageResource(R.drawable.btn_faceback_selector);
            faceBtn.setTag(R.drawable.btn_faceback_selector);
            msgEdit.setHint(hintKeyBord);
            faceBtn.setImageResource(R.drawable.btn_face_selector);
            faceBtn.setTag(R.drawable.btn_face_selector);
            view.setVisibility(View.GONE);
            curTat = 1;
            faceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // emojiFlag toggles the face panel; the keyboard is hidden while the panel is
                    // shown and shown again when it closes.
                    emojiFlag = !emojiFlag;
                    if(emojiFlag){
                        view.setVisibility(View.VISIBLE);
                        faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                        faceBtn.setTag(R.drawable.btn_faceback_selector);
                    }else{
                        faceBtn.setImageResource(R.drawable.btn_face_selector);
                        faceBtn.setTag(R.drawable.btn_face_selector);
                    }
                    if(getActivity()!=null) {
                        if (view.getVisibility() == View.VISIBLE) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(msgEdit, 0);
                        }
                    }
                }
            });

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptiness is checked on the trimmed text, but the untrimmed text is
                    // published. The field, hint, panel and keyboard reset whether or not anything
                    // was sent.
                    String str = msgEdit.getText().toString();
                    if (isCommentNotEmpty(str.trim())) {
                        publishComment(article, str, isRply, postion,postionList);
                    }
                    msgEdit.setText("");
                    msgEdit.setHint("评论");
                    emojiFlag = false;
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);
                    if(getActivity()!=null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
                    }
                }
            });

            if (msgEditWatcher != null) {
                msgEdit.removeTextChangedListener(msgEditWatcher);
            }
            msgEditWatcher = new TextWatcher(){
                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                              int arg3) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button background switches style depending on whether the field
                    // holds any text.
                    if(s != null && s.length() > 0) {
                        sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
                    }else{
                        sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
                    }
                }
            };
            msgEdit.addTextChangedListener(msgEditWatcher);
            msgEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the field hides the face panel; returning false lets the field
                    // still take focus and the cursor.
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);
                    return false;
                }
            });

        }
    }
    /**
     * Shows the input bar and hides the bottom layout with INVISIBLE, so its space is kept;
     * closeEmojiView reverses both.
     */
    void showEmojiView(){
        if(getActivity()!=null) {
            getActivity().findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.layoutBottom).setVisibility(View.INVISIBLE);
        }
    }
    void closeEmojiView(){
        if(getActivity()!=null) {
            getActivity().findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
            getActivity().findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only "open" shows the keyboard (forced); any other status hides it.
     */
    public static void KeyBoard(final EditText txtSearchKey, final String status){
        InputMethodManager m = (InputMethodManager) (txtSearchKey).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(status.equals("open")){
            m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
        }else{
            m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
        }
    }
    /**
     * Blocking query, run on worker threads. It counts up to queryCount notifications for the
     * current user newer than ntTouchTime, falling back to the current time when ntTouchTime is
     * not set. A non-zero result moves ntTouchTime to the newest notification's createdAt, so the
     * same notifications are not counted again.
     */
    void queryNotifycation(){
        if( getActivity() != null && AVUser.getCurrentUser()!= null){
            Date lastTouchTime= new Date();
            if((isCreated  || isRefreshDataFlgg) ) {
                if(getActivity()==null)return;
                 if(AVUser.getCurrentUser().getDate("ntTouchTime") != null)
                 {
                     lastTouchTime = AVUser.getCurrentUser().getDate("ntTouchTime");
                 }
            }
            AVQuery<AVObject> queryNotifycation = AVQuery.getQuery("Notification");
            queryNotifycation.include("relateUser");
            queryNotifycation.whereEqualTo("ownerId",AVUser.getCurrentUser().getObjectId());
            queryNotifycation.addDescendingOrder("createdAt");
            queryNotifycation.setLimit(queryCount);
            queryNotifycation.whereGreaterThan("createdAt",lastTouchTime);
            try {
                List<AVObject> list = queryNotifycation.find();
                int count = list.size();
                if(count>0){
                    intNotification = list.size();
                    Date time = list.get(0).getCreatedAt();
                    Activity tempActivity = getActivity();
                    if(tempActivity == null)return;
                    AVUser.getCurrentUser().put("ntTouchTime",time);
                    AVUser.getCurrentUser().saveInBackground();
                }else {
                    intNotification = 0;
                }
                // Posts the count to call(); a failed query only logs and posts nothing.
                runCallFunctionInHandler(CAHNGE_UI_NOTIFCATION, intNotification);
            } catch (AVException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pull-down refresh. Its lock is set before the network check, and the no-network path
     * releases it again.
     */
    public void reloadData() {
        lockRefresh = true;
        if(!NetJudgeUtil.isNetworkAvailable(getContext())){
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
            lockRefresh = false;
        }else{
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            refreshSuccess = false;
            dataSource.reset();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Activity tempActivity = getActivity();
                    if (tempActivity != null) {
                        List<AVObject> list = dataSource.fetch();
                        // First post shows the fresh page right after the fetch with no success
                        // flag set. The second post, after the cache builders start, finishes the
                        // header refresh.
                        runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                        AVQueryUser avQueryUser = new AVQueryUser(tempActivity);
                        avQueryUser.queryUserAndSaveUser(list);
                        prepareDataInbackground();
                        refreshSuccess = true;
                        runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                    }
                }
            }).start();
            new Thread(new Runnable() { @Override public void run() { queryNotifycation(); } }).start();
        }
    }



    /**
     * Footer load. It fetches only when the source reports more pages; otherwise it completes the
     * footer and releases its lock at once.
     */
    public void getMoreData() {
        lockLoadMore = true;
        if(!NetJudgeUtil.isNetworkAvailable(getContext())){
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
            lockLoadMore = false;
        }else{
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            LoadMoreSuccess = false;
            if (dataSource.haveMore()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Activity tempActivity = getActivity();
                        if (tempActivity != null) {
                            List<AVObject> list = dataSource.fetch();
                            AVQueryUser avQueryUser = new AVQueryUser(tempActivity);
                            avQueryUser.queryUserAndSaveUser(list);
                            prepareDataInbackground();
                            LoadMoreSuccess = true;
                            runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                        }
                    }
                }).start();
            } else {
                lockLoadMore = false;
                refreshView.onFooterRefreshComplete();
            }
        }
    }
    /**
     * Queues a Share record, raises shareCount by one, and adds the current user to the id list,
     * and to the snapshot if absent, only the first time they share. The article is written back
     * at positionShare.
     */
    private void setShare(){
        AVObject avShare = new AVObject("Share");
        avShare.put("owner", AVUser.getCurrentUser());
        avShare.put("article", avArticleShare);
        avShare.put("type", Sharetype);
        avShare.saveEventually();
        List<String> shareUserIds = new ArrayList<String>();
        List<AVUser> shareSnapUsers = new ArrayList<AVUser>();
        int countShare = 1 + avArticleShare.getInt("shareCount");

        if (avArticleShare.getList("shareUserIdList") != null) {
            shareUserIds = avArticleShare.getList("shareUserIdList");
        }
        if (avArticleShare.getList("shareUserSnapshot") != null) {
            shareSnapUsers = avArticleShare.getList("shareUserSnapshot");
        }
        if (!shareUserIds.contains(AVUser.getCurrentUser().getObjectId())) {
            shareUserIds.add(AVUser.getCurrentUser().getObjectId());
            avArticleShare.put("shareUserIdList", shareUserIds);
            if (!shareSnapUsers.contains(AVUser.getCurrentUser())) {
                shareSnapUsers.add(AVUser.getCurrentUser());
                avArticleShare.put("shareUserSnapshot", shareSnapUsers);
            }
        }
        avArticleShare.put("shareCount", countShare);
        listArticleDate.set(positionShare, avArticleShare);
        artivleItemAdapter.notifyDataSetChanged();
    }
    private void prepareDataInbackground() {
        // Snapshots the source list, then fills three caches on three threads. None is awaited, so
        // call() can render before they are complete.
        final ArrayList<AVObject> listArticleDateCloen =(ArrayList<AVObject>) dataSource.getDatas().clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity tempActivity = getActivity();
                if(tempActivity == null)return;
                // Height of one line of 16 sp text across the screen width, the unit for the line
                // count.
                float eachTextHeight = TextViewHeightUtil.getHeight(tempActivity, "一行", DisplayUtil.sp2px(tempActivity, 16), Global.screnWidth);
                for (int i = 0;i<listArticleDateCloen.size();i++){
                    if(mapLines.get(listArticleDateCloen.get(i).getObjectId())==null) {
                        String text = listArticleDateCloen.get(i).getString("text");
                        if(text==null)text= "";
                        // Text over 300 characters is given 10 lines without measuring.
                        if(text.length()>300){
                            int line = 10;
                            mapLines.put(listArticleDateCloen.get(i).getObjectId(),line);
                        }else {
                            float eachTotal = TextViewHeightUtil.getHeight(tempActivity, text, DisplayUtil.sp2px(tempActivity, 16), Global.screnWidth);
                            int line = 1;
                            int eachTotal2 = (int) eachTotal;
                            int eachTextHeight2 = (int) eachTextHeight;
                            // Rounds the line count up. Total 130.5 with a line height of 40 gives
                            // 3.26, which exceeds 130/40 = 3, so 4 lines. An exact 120 gives 3.
                            if (eachTotal / eachTextHeight > eachTotal2 / eachTextHeight2) {
                                line = eachTotal2 / eachTextHeight2 + 1;
                            } else {
                                line = eachTotal2 / eachTextHeight2;
                            }
                            mapLines.put(listArticleDateCloen.get(i).getObjectId(), line);
                        }
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity tempActivity = getActivity();
                if(tempActivity == null)return;
                for (int i = 0;i<listArticleDateCloen.size();i++){
                    if(mapTextEmoji.get(listArticleDateCloen.get(i).getObjectId())==null){
                        String text = listArticleDateCloen.get(i).getString("text");
                        // Cut to 300 characters, matching the 10-line cap above.
                        if(text!=null && text.length()>300) {
                            text = text.substring(0, 300);
                        }
                        SpannableString spannableString = null;
                        if(text == null){
                            spannableString = new SpannableString("");
                        }else {
                            // Emoji conversion runs only when the text contains both "[" and "]".
                            if (text.indexOf("[") != -1 && text.indexOf("]") != -1) {
                                spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(tempActivity, text);
                            } else {
                                spannableString = new SpannableString(text);
                            }
                        }
                        mapTextEmoji.put(listArticleDateCloen.get(i).getObjectId(),spannableString);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity tempActivity = getActivity();
                if(tempActivity == null)return;
                for (int i = 0;i<listArticleDateCloen.size();i++){
                    // One map per article position. Existing entries are overwritten in place, and
                    // entries beyond the current list size stay as they are.
                    Map mapComment = new HashMap();
                    if(listArticleDateCloen.get(i).getList("commentSnapshot")!=null){
                        List<AVObject> comments = listArticleDateCloen.get(i).getList("commentSnapshot");
                        for(int j = 0; j < comments.size();j++){
                            AVObject comment = comments.get(j);
                            String text = comment.getString("text");
                            SpannableString spannableString = null;
                            if(text.indexOf("[") != -1 && text.indexOf("]") != -1){
                                spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(tempActivity, text);
                            }else {
                                spannableString = new SpannableString(text);
                            }
                            mapComment.put(comment.getObjectId(),spannableString);
                        }
                    }
                    if (i < listMapComment.size()) {
                        listMapComment.set(i, mapComment);
                    } else {
                        listMapComment.add(mapComment);
                    }
                }
            }
        }).start();
    }
    private void getBannerData()
    {
        AVQuery<AVObject> avQuery	= new AVQuery<AVObject>("BannerConfig");
        Date date	= new Date();
        if(GalmeTo.isDevMod){
            avQuery.whereEqualTo("objectId", "56daec26c4c9710055c3e90e");
        }else{
            avQuery.whereLessThan("startDate",date);
            avQuery.whereGreaterThan("endDate", date);
        }
        avQuery.include("banners");
        avQuery.include("banners.image");
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException exs) {
                if (exs == null) {
                    if(avObject != null &&avObject.getObjectId() !=null && !avObject.getObjectId().equals("")){
                        if(bannerId == null || !bannerId.equals(avObject.getObjectId())){
                            bannerId = avObject.getObjectId();
                            runCallFunctionInHandler(Values.CALL_UPDATA_LUNBO_STATE,avObject);
                        }
                    }else{
                        if(listView.getHeaderViewsCount() == 1){
                            isStop = true;
                            listView.removeHeaderView(headView);
                            bannerId = "";
                        }
                    }
                }else{
                    isStop = true;
                    if(listView.getHeaderViewsCount() == 1){
                        listView.removeHeaderView(headView);
                        bannerId = "";
                    }
                }
            }
        });
    }
    public void initAdsBanner()
    {
        if(advsItems == null || advsItems.size() == 0){
            pointView.setVisibility( View.GONE);
            head_rootLayout.setVisibility(View.GONE);
            isStop = true;
            return;
        }
        if( advsItems.size()<=1)
        {
            pointView.setVisibility( View.GONE);
        }
        else
        {
            pointView.setVisibility( View.VISIBLE);
            // The dots count real banners, not the doubled views.
            pointView.setCount(advsItems.size());
        }
        viewsForBanner	= new ArrayList<View>();
        imgsForBanner = new ArrayList<>();
        int max	= advsItems.size();
        if(max == 2 || max == 3){
            max = max * 2;
        }
        for(int i=0;i< max;i++)
        {
            AVFile item	= advsItems.get(i%advsItems.size()).getAVFile("image");
            View view = inflater.inflate(R.layout.item_cache_view,null);
            CacheImageView img = (CacheImageView) view.findViewById(R.id.imageViewPic);
            viewsForBanner.add(view);
            imgsForBanner.add(img);
            L.writeLogs(false);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.zhimai_defualt_image)
                    .showImageOnFail(R.drawable.zhimai_defualt_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(item.getUrl(), img, options);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
            @Override
            public int getCount() {
                if(viewsForBanner == null){
                    return 0;
                }
                // Zero or one view returns the real count; more views return Integer.MAX_VALUE so
                // swiping never reaches an end.
                return viewsForBanner.size()==0||viewsForBanner.size()==1?viewsForBanner.size():Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps the endless position onto the view list; for example, position 9 with 4
                // views uses view 1.
                int index	= position%viewsForBanner.size();
                View view = viewsForBanner.get(index);
                container.addView(view);
                return viewsForBanner.get(index);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                int index	= position%viewsForBanner.size();
                container.removeView(viewsForBanner.get(index));
            }
        });
        viewPager.setOnItemClickListner(new MyViewPager.OnItemClickListner() {
            @Override
            public void onItemClick(int position) {
                if(advsItems == null || advsItems.size() ==0){
                    return;
                }
                int index	= position%advsItems.size();
                AVObject avObject	= advsItems.get(index);
                if(avObject!=null && avObject.getString("link")!=null && !avObject.getString("link").equals("")) {
                    String linkUrl = avObject.getString("link");
                    // {st} in the link is replaced with the current session token. Only the zmlink
                    // vip-center link is handled in the app, other zmlink links show an update
                    // toast, and anything else opens in the web view.
                    linkUrl = linkUrl.replace("{st}", AVUser.getCurrentUser().getSessionToken());
                    if(linkUrl.contains("zmlink://")){//跳转新的意图
                        if("zmlink://vip-center".equals(linkUrl.trim())){//会员中心
                            Intent intent= new Intent(getActivity(), VipCenterActivity.class);
                            startActivity(intent);
                        }else{
                            showToastText("请更新为最新版本。");
                        }
                    }else {//跳转到网页
                        Intent goWebView = new Intent(getActivity(), ActivityMyWebViewForShareZhuShou.class);
                        goWebView.putExtra("url", linkUrl);
                        startActivity(goWebView);
                    }
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if(advsItems == null || advsItems.size() ==0){
                    return;
                }
                pointView.setIndex(arg0%advsItems.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Reloads each banner image with Glide, using the string value of the view's tag as the URL
     * and a fallback drawable on error.
     */
    private void setBannerImage() {
        if (imgsForBanner != null) {
            for (int i = 0; i < imgsForBanner.size(); i++) {
                CacheImageView imageView = imgsForBanner.get(i);
                String imgUrl = String.valueOf(imageView.getTag());
                Glide.with(GalmeTo.app).load(imgUrl).error(R.drawable.fragment_people_back_list_icon).crossFade().into(imageView);
            }
        }
    }

    private boolean hasStarted = false;
    @Override
    public void onStart() {
        super.onStart();
        // Setup runs once per instance: the data source and adapter exist only from here on, and
        // anything that uses them before the first onStart finds them null.
        if(!hasStarted){
            dataSource = new DTFeedDS();
            artivleItemAdapter = new ArticleItemAdapter(handler, getActivity());
            listView.setAdapter(artivleItemAdapter);
            RefreshAsCreated();
            // Metrics are filled before the banner config request starts, so the width is ready
            // when call() sizes the header.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getBannerData();
            // The carousel thread is started once here, and no code path in this class starts it
            // again.
            new Thread(lbRunAble).start();
            hasStarted = true;
        }
    }

    private boolean emojiFlag = false;
    private boolean emojiFirstFlag = true;
    private int changeHeight = 0;
    @Override
    public void onResume() {
        super.onResume();
    }

    private void goPeopleMsgActivity( AVObject aVUser) {
        // Posts the objectId to call(), which opens PeopleMsgActivity for a result.
        runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, aVUser.getObjectId());
    }
}
