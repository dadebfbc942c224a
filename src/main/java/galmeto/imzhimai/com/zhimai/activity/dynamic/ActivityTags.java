/*
 * Shows a list of articles for one tag and lets the user like, comment on, share, collect, report
 * and delete them. Loads run on worker threads. RefreshAsCreated, reloadData, getMoreData and the
 * refresh after a nested tag screen returns each call dataSource.fetch, cache the users through
 * AVQueryUser and start prepareDataInbackground, which fills the static text caches. Each then
 * sets a success flag and posts CALL_UPDATE_REFRESH, and call() copies the data source's list into
 * listArticleDate for the adapter. The adapter is given handler, which dispatches list actions by
 * message code; results of child screens come back through onActivityResult. Local edits change
 * listArticleDate in place and refresh the adapter without refetching.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrReportPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.CommentAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.datasource.AVQueryUser;
import galmeto.imzhimai.com.zhimai.datasource.TagArticleDS;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.dt.MyArticleItemAdapter;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.photoview.ArticleBeen;
import galmeto.imzhimai.com.zhimai.view.dt.xlistview.XListView;

public class ActivityTags extends BaseActivity {

    /**
     * Comment TextView from the last ARTICLE_COMMENT_MSG__LONG_CLICK message; the copy branch of
     * the copy/report result reads its text later.
     */
    private static TextView textViewCommentCopy;
    private View mainRootView;
    private XListView listview;
    private static CommentAdapter adapter;
    private View ll_back;
    public EditText msgEdit;
    private TextView tv_notifycation;
    private Context ctx = ActivityTags.this;
    /**
     * Static list that upDateBackFromSingle removes itemEntityForSingle from, so every
     * ActivityTags instance shares it.
     */
    private static ArrayList<ArticleItemEntity> itemEntities = new ArrayList<>();
    private static ArrayList<ArticleItemEntity> itemEntitiesForUpdate = new ArrayList<>();
    private ArrayList<ArticleBeen> articleBeenList;
    private int Sharetype = 0;
    /**
     * Static cache from article objectId to its text's line count, filled by the first worker in
     * prepareDataInbackground and replaced with an empty map by resetPrepareData.
     */
    public static HashMap mapLines = new HashMap();
    /**
     * Static cache from article objectId to the SpannableString of its text, with emoji already
     * converted where the text has brackets.
     */
    public static HashMap mapTextEmoji = new HashMap();
    /**
     * Set to this activity in showEmojiEdite and used there to look up the input bar's views and
     * the input method service.
     */
    private Activity context;
    private Activity activity;
    public InputSignPopupWindow popupWindow;
    private LayoutInflater mInflater;
    EmojiFaceRelativeLayout emojiLayout;
    private String absoluteEndTime;
    private String titleUrl = "";
    private String shortId = "";
    /**
     * Static, so a nested ActivityTags opened for another tag overwrites it in its own onCreate;
     * onResume puts back ownItemAdapter so this screen's messages and refreshes reach its own
     * adapter.
     */
    private static MyArticleItemAdapter artivleItemAdapter;
    /**
     * This instance's adapter, which call() always fills; it is kept apart from the static field
     * so it survives nested instances.
     */
    private MyArticleItemAdapter ownItemAdapter;
    private int[] imgs;
    private LinearLayout ll_has_net;
    private PullToRefreshView refreshView;
    private ImageView iv_refresh, iv_refresh_no_dynamic;
    private Button bt_go_publish;
    /**
     * listDeletId is the row index of the article and listeachDeletId the comment's index in its
     * commentSnapshot, both taken from the last ARTICLE_COMMENT_MSG_WHAT message and read when the
     * copy/delete chooser returns.
     */
    private int listDeletId, listeachDeletId;
    private ListView listView;
    private LinearLayout ll_no_net_erro_gone, ll_no_dynamic_gone;
    private TextView textViewTitle, tv_dsc;
    /**
     * The three flags mark which load path finished: RefreshAsCreated and the post-nested-screen
     * reload set isCreatedSuccess, reloadData sets refreshSuccess, getMoreData sets
     * LoadMoreSuccess. call() closes the matching indicator and clears the flag.
     */
    private boolean isCreatedSuccess = false;
    private boolean refreshSuccess = false;
    private boolean LoadMoreSuccess = false;
    /**
     * Row index and article of the last share request, kept so setShare can update that row after
     * the share result arrives.
     */
    private static int positionShare;
    private AVObject avArticleShare = null;
    private static ArticleItemEntity itemEntityForSingle;
    private List<CommentBean> list;
    private CommentNoScrollListView commentList;
    private boolean isReply;

    public static ArticleItemEntity getItemEntityForSingle() {
        return itemEntityForSingle;
    }

    public static void setItemEntityForSingle(ArticleItemEntity itemEntityForSingle) {
        ActivityTags.itemEntityForSingle = itemEntityForSingle;
    }

    private static ArticleItemEntity itemEntityForPublish;

    public static ArticleItemEntity getItemEntityForPublish() {
        return itemEntityForPublish;
    }

    /**
     * Requires artivleItemAdapter to be set, which happens only in an ActivityTags onCreate; it
     * removes the entry by equality from the shared static list.
     */
    public static void upDateBackFromSingle() {
        itemEntities.remove(itemEntityForSingle);
        artivleItemAdapter.notifyDataSetChanged();
    }

    private AVObject userWhoseArticle = null;// 文章的主人
    private int queryCount = 10;
    private ImageView faceBtn;

    private Button sendBtn;
    private static final int MSG_RESIZE = 1;
    private boolean isRefreshDataForNotification = false;
    private boolean isClickUserName = false;
    private boolean isRefreshDataFlgg = false;
    private boolean isCreated = true;
    private boolean isLoadMoreFlgg = false;
    private boolean isLoadMoreSuccess = false;
    private boolean isLoading = false;
    private View view;
    private AVObject avArticle = null;
    /**
     * curTat is set to 1 each time the input bar opens.
     */
    private int position;
    private View circleView;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private int curTat;
    private boolean isNewPublishRefresh = false;
    private AVObject avCommentReply = null;
    private int intNotification = 0;
    private boolean isListView = true;
    private boolean isNetWorkNotAccess = false;
    private boolean isNoDynamic = false;
    private int count;
    private boolean hideLoadFlag = false;
    private ArrayList<AVObject> avObjects = new ArrayList<>();
    /**
     * Hint for the comment box: the display name of the comment's owner for a reply, or "评论" for a
     * new comment.
     */
    private String hintKeyBord = "";
    private String tag = "";
    /**
     * Rows shown in the list; each CALL_UPDATE_REFRESH replaces it with a fresh clone of the data
     * source's list, and every position in handler messages and in the result handlers indexes
     * into it.
     */
    private ArrayList<AVObject> listArticleDate = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before addAction, because addAction attaches listeners to the views
        // it looks up.
        setContentView(R.layout.activity_dynamic_tag);
        findViews();
        addAction();
        ll_has_net.setVisibility(View.VISIBLE);
        ll_no_net_erro_gone.setVisibility(View.GONE);
        ll_no_dynamic_gone.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // The status bar tint is enabled after the translucent flag so the colour draws behind a
        // transparent status bar on KitKat and newer.
        tintManager.setStatusBarTintResource(R.color.main_color);// 通知栏所需颜色

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // 这里得到标签的值
        tag = getIntent().getStringExtra("tag");
        // An empty tag is replaced by "ERROR" so the data source never queries with an empty
        // string.
        if (tag.equals("")) {
            tag = "ERROR";
        }

        // finish() only schedules the close; the rest of onCreate still runs, including the first
        // load.
        if (tag.startsWith("Lhttp")) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "链接不正确");
            finish();
        }

        // Without a "user" extra the current user is taken as the article owner; otherwise the
        // extra is parsed as a serialized AVObject, and a parse failure leaves userWhoseArticle
        // null.
        if (getIntent().getStringExtra("user") == null) {
            userWhoseArticle = AVUser.getCurrentUser();
            textViewTitle.setText("我的动态");
        } else {
            String userStr = getIntent().getStringExtra("user");
            try {
                userWhoseArticle = AVObject.parseAVObject(userStr);
                String hisName = userWhoseArticle.get("name").toString();
                textViewTitle.setText(hisName + "的动态");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 改标题
        textViewTitle.setText("动态-" + tag);

        // The data source and adapter must exist before RefreshAsCreated, because its background
        // thread uses dataSource and call() pushes results into ownItemAdapter.
        dataSource = new TagArticleDS(tag);
        // The adapter gets handler, so its messages are handled by the dispatch below;
        // ownItemAdapter keeps this instance's adapter apart from the static field.
        artivleItemAdapter = new MyArticleItemAdapter(handler, this);
        ownItemAdapter = artivleItemAdapter;
        listView.setAdapter(artivleItemAdapter);
        RefreshAsCreated();
    }

    @Override
    public void call(int callID, Object... args) {
        // Load completion path, posted by the worker threads after fetch and cache preparation.
        // The else-if chain handles only one flag per call, in the order create, header refresh,
        // load more.
        if (callID == Values.CALL_UPDATE_REFRESH) {
            if (dataSource.getDatas() != null) {
                if (isCreatedSuccess) {
                    cancleLoading();
                    isCreatedSuccess = false;
                } else if (refreshSuccess) {
                    refreshView.onHeaderRefreshComplete();
                    refreshSuccess = false;
                } else if (LoadMoreSuccess) {
                    refreshView.onFooterRefreshComplete();
                    LoadMoreSuccess = false;
                }
                // Cloning keeps the adapter's list separate from the data source's, so a later
                // fetch that grows the data source does not change the rows until the next
                // CALL_UPDATE_REFRESH; local edits to listArticleDate likewise stay out of the
                // data source.
                listArticleDate = (ArrayList<AVObject>) dataSource.getDatas().clone();
                ownItemAdapter.setItems(listArticleDate);
                ownItemAdapter.notifyDataSetChanged();
                // An empty result closes the screen rather than showing the no-dynamic layout.
                if (dataSource.getDatas().size() == 0) {
                    finish();
                } else {
                    ll_has_net.setVisibility(View.VISIBLE);
                    ll_no_dynamic_gone.setVisibility(View.GONE);
                }
            }

        } else if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
            Intent intent = new Intent(this, PeopleMsgActivity.class);
            intent.putExtra("userId", args[0].toString());
            startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
        }
    }

    @Override
    public void findViews() {
        tv_notifycation = (TextView) findViewById(R.id.tv_notifycation);
        mainRootView = findViewById(R.id.mainRootViewRl);
        bt_go_publish = (Button) findViewById(R.id.bt_go_publish);
        iv_refresh_no_dynamic = (ImageView) findViewById(R.id.iv_refresh_no_dynamic);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        ll_has_net = (LinearLayout) findViewById(R.id.ll_listView);
        ll_no_net_erro_gone = (LinearLayout) findViewById(R.id.ll_no_net_erro);
        ll_no_dynamic_gone = (LinearLayout) findViewById(R.id.ll_no_dynamic);
        tv_dsc = (TextView) findViewById(R.id.tv_dsc);
        listView = (ListView) findViewById(R.id.listView);
        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        ll_emoji_gone = findViewById(R.id.ll_emoji_gone);
        // The comment input bar starts hidden; showEmojiView opens it and closeEmojiView hides it
        // again.
        ll_emoji_gone.setVisibility(View.GONE);
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    public void runCallFunctionInHandler(int callID, Object... args) {
        super.runCallFunctionInHandler(callID, args);
    }

    @Override
    public void addAction() {
        iv_refresh_no_dynamic.setOnClickListener(this);
        bt_go_publish.setOnClickListener(this);
        // Each touch listener dims the view to half opacity on any event other than ACTION_UP and
        // restores it on ACTION_UP. It returns false so the click still reaches onClick.
        iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        bt_go_publish.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        iv_refresh.setOnClickListener(this);
        iv_refresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1.0f);
                } else {
                    v.setAlpha(0.5f);
                }
                return false;
            }
        });
        // Pulling down reloads from the first page; pulling up appends the next page.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                reloadData();
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getMoreData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stopping with the last row visible puts the footer into its refreshing state,
                // the same state a pull-up gives, so reaching the end asks for more.
                if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    refreshView.footerRefreshing();
                }
                // The adapter is told when scrolling stops and is redrawn once the list settles.
                if (scrollState != SCROLL_STATE_IDLE) {
                    MyArticleItemAdapter.isScrolling = true;
                } else {
                    MyArticleItemAdapter.isScrolling = false;
                    artivleItemAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_refresh_no_dynamic) {
            RefreshAsCreated();
        } else if (v == bt_go_publish) {
            // The publish screen is started and this one closes at once, handing
            // MY_SELF_GO_MY_ARTICLE_RESULT_CODE back to whoever opened it.
            Intent intent = new Intent(this, PublishedActivity.class);
            startActivityForResult(intent, Values.MY_ARTICLE_GO_PUBLISH_DYNAMIC_REQUEST_CODE);
            setResult(Values.MY_SELF_GO_MY_ARTICLE_RESULT_CODE);
            finish();
        } else if (v == iv_refresh) {
            RefreshAsCreated();
        } else if (v == ll_back) {
            finish();
        }
    }

    /**
     * Queues a new Comment on the server with saveEventually, then updates the local article
     * (commentCount, commentSnapshot, commentUserIdList) so the row shows the comment without a
     * refetch; the article itself is not saved here. For a reply, avCommentReply must hold the
     * comment that was tapped, because its owner becomes "to".
     */
    private void publishComment(AVObject article, String text, boolean isReply, int position, int listPosition) {
        AVObject comment = new AVObject("Comment");
        // A pointer holding only the objectId links the comment to the article, so the whole
        // loaded article is not attached to the new object.
        AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
        comment.put("article", articleTem);
        comment.put("owner", AVUser.getCurrentUser());
        if (isReply) {
            comment.put("to", avCommentReply.getAVUser("owner"));
        }
        comment.put("text", text);
        comment.saveEventually();

        List<String> commentUserIdList = new ArrayList<String>();
        List<AVObject> commentSnapshot = new ArrayList<AVObject>();
        // The count is derived locally from the loaded value; for example, 3 comments become 4 on
        // screen, whatever the server count is meanwhile.
        int commentCount = article.getInt("commentCount") + 1;
        boolean hasMyCommentSnap = false;
        if (article.getList("commentSnapshot") != null) {
            commentSnapshot = article.getList("commentSnapshot");
            commentSnapshot.add(comment);
            article.put("commentSnapshot", commentSnapshot);
            for (int i = 0; i < commentSnapshot.size(); i++) {
                if (commentSnapshot.get(i).getAVUser("owner") == AVUser.getCurrentUser()) {
                    hasMyCommentSnap = true;
                }
            }
        }
        if (!hasMyCommentSnap) {
            commentSnapshot.add(comment);
        }
        if (article.getList("commentUserIdList") != null) {
            commentUserIdList = article.getList("commentUserIdList");
        }
        // The current user's id is appended even if already present, so the list holds one entry
        // per comment rather than one per user.
        commentUserIdList.add(AVUser.getCurrentUser().getObjectId());
        article.put("commentSnapshot", commentSnapshot);
        article.put("commentCount", commentCount);
        article.put("commentUserIdList", commentUserIdList);
        // listPosition is the row index the comment box was opened for; replacing that row and
        // notifying redraws it with the new comment.
        listArticleDate.set(listPosition, article);
        artivleItemAdapter.notifyDataSetChanged();
    }

    /**
     * Callers pass trimmed text, so input of only spaces is refused with a toast as well.
     */
    private boolean isCommentNotEmpty(String comment) {
        boolean can = false;
        if (comment.equals("")) {
            Toast.makeText(ActivityTags.this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            can = true;
        }
        return can;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE && resultCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_RESULT_CODE) {

        } else if (requestCode == Values.STATE_REQUEST_CODE_COPY_DELET && resultCode == Values.STATE_RESULT_CODE_COPY_DELET) {
            // Answer of the copy/delete chooser opened for a comment; the article and comment
            // positions come from the last comment click.
            String result = data.getStringExtra("result");
            if (result.equals("删除")) {
                AVObject article = listArticleDate.get(listDeletId);
                List<String> commentUserIdList = article.getList("commentUserIdList");
                // Reverses what publishComment did locally: count minus one, comment removed from
                // the snapshot, and one of the current user's ids removed.
                int commentCount = article.getInt("commentCount") - 1;
                List<AVObject> commentSnapshot = article.getList("commentSnapshot");
                AVObject comment = commentSnapshot.get(listeachDeletId);
                comment.deleteInBackground();
                commentSnapshot.remove(comment);
                // List.remove(Object) drops only the first matching entry, so an id list [A, B, A]
                // for current user A becomes [B, A], keeping one entry for the user's remaining
                // comment.
                commentUserIdList.remove(AVUser.getCurrentUser().getObjectId());
                article.put("commentSnapshot", commentSnapshot);
                article.put("commentCount", commentCount);
                article.put("commentUserIdList", commentUserIdList);
                listArticleDate.set(listDeletId, article);
                artivleItemAdapter.notifyDataSetChanged();
                comment.deleteEventually();
            } else if (result.equals("复制")) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                AVObject article = listArticleDate.get(listDeletId);
                List<AVObject> commentSnapshot = article.getList("commentSnapshot");
                AVObject avComment = commentSnapshot.get(listeachDeletId);
                cmb.setText(avComment.getString("text"));
            }
        } else if (requestCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST
                && resultCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT) {
            // Return from a nested ActivityTags opened through REQUEST_TAG_ACTIVITY; it reloads
            // from the first page the way RefreshAsCreated does, and call() closes the loading
            // dialog through isCreatedSuccess.
            if (!NetJudgeUtil.isNetworkAvailable(this)) {
                ll_no_net_erro_gone.setVisibility(View.VISIBLE);
                ll_has_net.setVisibility(View.GONE);
            } else {
                ll_no_net_erro_gone.setVisibility(View.GONE);
                ll_has_net.setVisibility(View.VISIBLE);
                isCreatedSuccess = false;
                showLoadingDialog();
                dataSource.reset();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AVObject> list = dataSource.fetch();
                        AVQueryUser avQueryUser = new AVQueryUser(ActivityTags.this);
                        avQueryUser.queryUserAndSaveUser(list);
                        resetPrepareData();
                        prepareDataInbackground();
                        isCreatedSuccess = true;
                        runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                    }
                }).start();
            }
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK) {
            // ShareMsgListActivity reported success for an in-app share; Sharetype is already 4
            // from the share callback, and setShare records it.
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");
            setShare();
        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
        } else if (requestCode == Values.STATE_REQUEST_CODE_COPY_REPORT && resultCode == Values.STATE_REQUEST_CODE_COPY_REPORT) {
            String result = data.getStringExtra("result");
            if (result.equals("复制")) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String newStrin = "";
                if (textViewCommentCopy != null) {
                    CharSequence copiedText = textViewCommentCopy.getText();
                    if (copiedText != null && copiedText.length() > 0) {
                        // Only text containing a colon is copied; the part before the first colon
                        // is dropped and later colons are put back. For example, "Name:see: here"
                        // splits into three parts and "see: here" is copied.
                        if (copiedText.toString().indexOf(":") != -1) {
                            String a[] = copiedText.toString().split(":");
                            if (a.length > 1) {
                                // drop the leading user name, keep the rest of the comment text
                                for (int i = 1; i < a.length; i++) {
                                    newStrin += (i > 1 ? ":" : "") + a[i];
                                }
                                cmb.setText(newStrin);
                            }
                        }
                    }
                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已复制到粘贴板");
                }
            } else if (result.equals("举报")) {
                // The report screen is opened without extras from this path.
                Intent goReportActivityForDynamic = new Intent(this, ReportActivityForDynamic.class);
                startActivity(goReportActivityForDynamic);
            }
        } else if (requestCode == Values.DELET_ARTICLE_FROM_SINGLE && resultCode == Values.DELET_ARTICLE_FROM_SINGLE) {
            // ActivityDynamicMore deleted the article, so the row remembered in positionGoSigle is
            // removed.
            listArticleDate.remove(positionGoSigle);
            artivleItemAdapter.notifyDataSetChanged();
        } else if (requestCode == Values.DELET_ARTICLE_FROM_SINGLE && resultCode == Values.UPDATE_ARTICLE) {
            Bundle bundle = data.getExtras();
            AVObject avArticle = bundle.getParcelable("avArticle");
            if (avArticle != null) {
                // The includes load the article's pointer fields (owner, company, images,
                // snapshots and their owners or companies) in the same query, so the refreshed row
                // can be drawn without further fetches.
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
                    public void done(AVObject avObject, AVException avException) {
                        if (avException == null && avObject != null) {
                            // Runs in the save callback; the fetched article replaces the row at
                            // positionGoSigle only when the query succeeded and returned an
                            // object.
                            listArticleDate.set(positionGoSigle, avObject);
                            artivleItemAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Row index of the article last opened in ActivityDynamicMore, read when that screen returns.
     */
    private int positionGoSigle = 0;
    /**
     * Created on the main thread as a field, so handleMessage runs on the UI thread and can touch
     * views and listArticleDate.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message except a comment click hides the comment input bar, because a comment
            // click may open that bar for a reply.
            if (msg.what != Values.ARTICLE_COMMENT_MSG_WHAT) {
                closeEmojiView();
            }
            if (msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND) {
                // Only the empty check runs for this message; comments are actually sent from
                // sendBtn in showEmojiEdite.
                String str = (String) msg.obj;
                if (isCommentNotEmpty(str.trim())) {

                }
            } else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT) {
                AVObject avArticle = (AVObject) msg.obj;
                int position = msg.arg1;
                // DynamicUtils.setZan returns an array whose first element is the updated article,
                // which replaces the row at arg1.
                avArticle = DynamicUtils.setZan(avArticle)[0];
                listArticleDate.set(position, avArticle);
                artivleItemAdapter.notifyDataSetChanged();
            } else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
                // arg1 is the row index and obj the article; both are kept for setShare, which
                // runs only after a share result arrives.
                positionShare = msg.arg1;
                avArticleShare = (AVObject) msg.obj;
                AVUser owner = avArticleShare.getAVUser("owner");
                AVFile avatar = owner.getAVFile("profile");
                if (avArticleShare.get("shortId") != null) {
                    shortId = avArticleShare.get("shortId").toString();
                } else {
                    shortId = "";
                }
                // The share URL comes from the online config parameter "articleShareUrl" and has
                // {shortId} and {user.zm} placeholders. shortId is empty when this article has
                // none.
                String urlMyWeb = AVAnalytics.getConfigParams(ActivityTags.this, "articleShareUrl");
                urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
                urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser().getString("zm"));
                titleUrl = urlMyWeb;
                String content = "";
                if (avArticleShare.getString("text") != null) {
                    content = avArticleShare.getString("text");
                }

                // A fixed logo is used as the share image unless the owner has a profile file, in
                // which case its 300 by 300 thumbnail is used.
                String imageUrl = "http://m.app.example/img/logo.png";
                if (avatar != null) {
                    imageUrl = avatar.getThumbnailUrl(true, 300, 300);
                }
                final String imageUrlShare = imageUrl;
                OpenShareSdk.showShare(ActivityTags.this, "直脉动态", titleUrl, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {

                    @Override
                    public void isCickZhimai(int result) {
                        // Result 4 is the in-app share: the article is sent through
                        // ShareMsgListActivity, and the Share record is written only when that
                        // screen returns success. Results 1 to 3 show a toast for the chosen
                        // target, and setShare runs at once for any result other than 4.
                        if (result == 4) {
                            Sharetype = 4;
                            String articleId = avArticleShare.getObjectId();
                            String iconUrl = imageUrlShare;
                            String name = "";
                            if (owner.getString("name") != null) {
                                name = owner.getString("name");
                            }
                            String companyAndCity = DynamicUtils.getCL(owner);
                            String msg = "";
                            if (avArticleShare.getString("text") != null) {
                                msg = avArticleShare.getString("text");
                            }
                            Intent intent = new Intent(ActivityTags.this, ShareMsgListActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("articleId", articleId);
                            intent.putExtra("iconUrl", iconUrl);
                            // The preview line is built as name, " | ", company and city, a space,
                            // then the text; for example "A | B·C hello".
                            intent.putExtra("msg", name + " | " + companyAndCity + " " + msg);
                            startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);
                        } else {
                            if (result == 1) {
                                Sharetype = 1;
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");

                            } else if (result == 2) {
                                Sharetype = 2;
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信朋友圈成功");
                            } else if (result == 3) {
                                Sharetype = 3;
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
                            }
                            setShare();
                        }
                    }
                });
            } else if (msg.what == Values.ARTICLE_COMMENT_MSG_WHAT) {
                // arg2 is the article's row index, arg1 the comment's index in commentSnapshot,
                // and obj the comment itself, kept in avCommentReply for a reply.
                listDeletId = msg.arg2;
                listeachDeletId = msg.arg1;
                avCommentReply = (AVObject) msg.obj;
                // When Values.REPLY_OWNER_HINT equals "Alert" a copy/delete chooser opens and its
                // answer returns in onActivityResult; otherwise the input bar opens as a reply
                // with the comment owner's display name as hint.
                if (Values.REPLY_OWNER_HINT.equals("Alert")) {
                    Intent intent = new Intent(ActivityTags.this, CommentCopyOrDeletPopupWindowActivity.class);
                    startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
                } else {
                    hintKeyBord = DynamicUtils.getDisplayName(avCommentReply.getAVUser("owner"), ActivityTags.this);
                    AVObject article = listArticleDate.get(listDeletId);
                    showEmojiEdite(article, true, listeachDeletId, listDeletId);
                }
            } else if (msg.what == Values.ARTICLE_COMMENT_LL_WHAT) {
                // A direct comment on an article: no reply target, so the comment index passed is
                // 0 and arg1 is the row index.
                hintKeyBord = "评论";
                AVObject article = (AVObject) msg.obj;
                int postionComment = msg.arg1;
                showEmojiEdite(article, false, 0, postionComment);
            } else if (msg.what == Values.REPLY_ITEM_CLICK) {
                int position = (int) msg.obj;
            } else if (msg.what == Values.DELET_ARTICLE) {
                // Confirmation dialog whose right button deletes; the server delete uses a pointer
                // with only the objectId.
                final AVObject article = (AVObject) msg.obj;
                new MyCustomDialog(ActivityTags.this, R.style.MyDialog, "确认要删除此动态吗?", "取消", "删除",
                        "提醒", new MyCustomDialog.DialogClickListener() {
                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                        AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
                        articleTem.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // After a successful delete the article leaves both the data
                                    // source and listArticleDate, so a later clone in call() does
                                    // not bring it back; failure keeps the row and shows a toast.
                                    dataSource.removeObject(article);
                                    artivleItemAdapter.setItems(listArticleDate);
                                    listArticleDate.remove(article);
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
            } else if (msg.what == Values.GO_DYNAMIC_MORE) {
                int position = (int) msg.obj;
                // The position is remembered so the result from ActivityDynamicMore, deleted or
                // updated, can act on the same row.
                positionGoSigle = position;
                AVObject article = listArticleDate.get(position);
                Intent goSingleArticle = new Intent(ActivityTags.this, ActivityDynamicMore.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("article", article);
                goSingleArticle.putExtras(mBundle);
                goSingleArticle.putExtra("isLocal", true);
                startActivityForResult(goSingleArticle, Values.DELET_ARTICLE_FROM_SINGLE);
            } else if (msg.what == Values.REQUEST_TAG_ACTIVITY) {
                // A tag tapped inside an article opens another ActivityTags; an empty tag is
                // ignored. Its return code triggers the full reload in onActivityResult.
                String tag = (String) msg.obj;
                if (!tag.equals("")) {
                    Intent intent = new Intent(ActivityTags.this, ActivityTags.class);
                    intent.putExtra("tag", tag);
                    startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
                }
            } else if (msg.what == Values.LONGC_CLICK_POPWINDOW) {
                // Long press on an article: the menu depends on whether the current user owns it,
                // with copy and delete for own articles and copy, collect and report for others.
                // The menu index follows the order of titles.
                boolean flagLongClickIsMy = false;
                final int position = msg.arg1;
                View v = (View) msg.obj;
                final AVObject article = listArticleDate.get(position);
                AVUser avUser = (AVUser) article.get("owner");
                if (avUser != null) {
                    if (avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        flagLongClickIsMy = true;
                    }
                    ArrayList<String> titles = new ArrayList<>();
                    if (flagLongClickIsMy) {
                        titles.add("拷贝");
                        titles.add("删除");
                    } else {
                        titles.add("拷贝");
                        titles.add("收藏");
                        titles.add("举报");
                    }
                    mInflater = getLayoutInflater();
                    View view = mInflater.inflate(R.layout.popupwindow_long_click, null);
                    PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view.findViewById(R.id.llayout_popupwindow);
                    popUpwindowLayout.initViews(ActivityTags.this, titles, false);
                    final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    // Measuring with UNSPECIFIED specs makes the wrap-content size known before the
                    // window is shown.
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int popupWidth = view.getMeasuredWidth();
                    int popupHeight = view.getMeasuredHeight();
                    int[] location = new int[2];

                    // PopupWindow needs a background drawable for setOutsideTouchable to close it
                    // on a touch outside; focusable lets the back key dismiss it as well.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    v.getLocationOnScreen(location);
                    popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                    // The popup is centered over the pressed view and placed just above it. For
                    // example, a view at x 100 with width 200 and a popup 120 wide gives x = 100 +
                    // 100 - 60 = 140; at y 500 with a popup 80 tall it sits at y 420.
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);

                    if (!flagLongClickIsMy) {
                        popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
                            @Override
                            public void onItemClick(LinearLayout popupWindowLayout, int caller, int index) {
                                switch (index) {
                                    case 0:// 复制
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The copied text is Values.TEXT_FOR_COPY_CONTENT, not
                                        // read from the article here.
                                        cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                        popupWindow.dismiss();
                                        break;
                                    case 1:// 收藏
                                        popupWindow.dismiss();
                                        // Collecting creates an ArticleCollection row linking the
                                        // current user to the article; the toast reports the
                                        // outcome of the background save.
                                        AVObject avCollection = new AVObject("ArticleCollection");
                                        avCollection.put("owner", AVUser.getCurrentUser());
                                        avCollection.put("article", article);
                                        avCollection.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                if (e == null) {
                                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已收藏");
                                                } else {
                                                    e.printStackTrace();
                                                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "收藏失败,请检查网络连接");
                                                }
                                            }
                                        });
                                        break;
                                    case 2:// 举报
                                        Intent goReportActivityForDynamic = new Intent(ActivityTags.this, ReportActivityForDynamic.class);
                                        // The report screen gets the article's string form and
                                        // report type 0.
                                        goReportActivityForDynamic.putExtra("Avobject", article.toString());
                                        goReportActivityForDynamic.putExtra("reportType", 0);
                                        startActivity(goReportActivityForDynamic);
                                        popupWindow.dismiss();
                                        break;
                                }
                            }
                        });
                    } else {
                        popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
                            @Override
                            public void onItemClick(LinearLayout popupWindowLayout, int caller, int index) {
                                switch (index) {
                                    case 0:// 复制
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                        popupWindow.dismiss();
                                        break;
                                    case 1:// 删除
                                        // In this dialog the button labels are swapped relative to
                                        // the other delete dialog: the left button is "删除", so
                                        // onLeftBtnClick is the one that deletes.
                                        new MyCustomDialog(ActivityTags.this, R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒",
                                                new MyCustomDialog.DialogClickListener() {
                                                    @Override
                                                    public void onRightBtnClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onLeftBtnClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                        // The row is removed locally first, and the server
                                                        // delete is queued with deleteEventually; the data
                                                        // source keeps the article.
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
            } else if (msg.what == Values.GO_MY_WEB_VIEW) {
                String url = (String) msg.obj;
                Intent intent = new Intent(ActivityTags.this, ActivityMyWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (msg.what == Values.GO_USER_INFO_BY_ONJECTID) {
                // An empty objectId is ignored. Otherwise the user is rebuilt from data held by
                // ArticleRelatedUserDataKeeper, and a user not found there gives a toast naming
                // the id.
                String objectId = msg.obj.toString();
                AVObject avUser = null;
                if (!objectId.equals("")) {
                    try {
                        avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(objectId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (avUser != null) {
                        // Goes through goPeopleMsgActivity and call() to open PeopleMsgActivity.
                        goPeopleMsgActivity(avUser);
                    } else {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "用户本地不存在" + objectId);
                    }
                }
            } else if (msg.what == Values.ARTICLE_COMMENT_MSG__LONG_CLICK) {
                // The TextView is kept so the copy branch in onActivityResult can read its text
                // after the chooser returns.
                textViewCommentCopy = (TextView) msg.obj;
                Intent intent = new Intent(ActivityTags.this, CommentCopyOrReportPopupWindowActivity.class);
                startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_REPORT);
            } else if (msg.what == Values.TOUCH_CLOSE_EMOJI) {
                closeEmojiView();
            }
        }

    };
    private boolean flagSuccess = false;

    /**
     * Opens the comment input bar for one article. postion is the comment index for a reply and
     * postionList the article's row index; the send listener captures them. Each call replaces the
     * click listeners on faceBtn and sendBtn, so sending always uses the latest article. The input
     * is limited to 100 characters and the keyboard is forced open.
     */
    void showEmojiEdite(final AVObject article, final boolean isRply, final int postion, final int postionList) {
        context = this;
        msgEdit = (EditText) context.findViewById(R.id.sign_et);
        msgEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        InputMethodManager imm_ = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        showEmojiView();
        msgEdit.requestFocus();
        imm_.showSoftInput(msgEdit, InputMethodManager.SHOW_FORCED);
        rzlay = (ResizeLayout) context.findViewById(R.id.rzlay);
        view = context.findViewById(R.id.ll_facechoose);
        emojiLayout = (EmojiFaceRelativeLayout) context.findViewById(R.id.FaceRelativeLayout);
        emojiLayout.setEditText(msgEdit);
        sendBtn = (Button) context.findViewById(R.id.bt_send);
        faceBtn = (ImageView) context.findViewById(R.id.iv_biaoqing);

        faceBtn.setImageResource(R.drawable.btn_faceback_selector);
        faceBtn.setTag(R.drawable.btn_faceback_selector);

        msgEdit.setHint(hintKeyBord);

        faceBtn.setImageResource(R.drawable.btn_face_selector);
        faceBtn.setTag(R.drawable.btn_face_selector);
        // The emoji panel starts hidden with the face icon, so the keyboard shows first; emojiFlag
        // is the panel's open state.
        view.setVisibility(View.GONE);
        curTat = 1;

        faceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the emoji panel and the keyboard: opening the panel hides the
                // keyboard, and closing it shows the keyboard again.
                emojiFlag = !emojiFlag;
                if (emojiFlag) {
                    msgEdit.requestFocus();
                    InputMethodManager imm_ = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm_.hideSoftInputFromWindow(faceBtn.getWindowToken(), 0);
                    view.setVisibility(View.VISIBLE);
                    faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                    faceBtn.setTag(R.drawable.btn_faceback_selector);
                } else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInputFromInputMethod(faceBtn.getWindowToken(), 0);
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);
                }
                if (view.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(msgEdit, 0);
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is only checked; the untrimmed text is published, so "  hi "
                // passes as "hi" and is sent with its spaces.
                String str = msgEdit.getText().toString();
                if (isCommentNotEmpty(str.trim())) {
                    publishComment(article, str, isRply, postion, postionList);
                }
                // The input is cleared and reset to the plain comment hint whether or not anything
                // was sent, and the panel, keyboard and bar are closed.
                msgEdit.setText("");
                msgEdit.setHint("评论");
                emojiFlag = false;
                view.setVisibility(View.GONE);
                faceBtn.setImageResource(R.drawable.btn_face_selector);
                faceBtn.setTag(R.drawable.btn_face_selector);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
                closeEmojiView();
            }
        });

        msgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button's background shows whether there is text to send.
                if (s != null && s.length() > 0) {
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
                }
            }
        });

        msgEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field hides the emoji panel; returning false lets the EditText
                // still take focus and open the keyboard.
                view.setVisibility(View.GONE);
                faceBtn.setImageResource(R.drawable.btn_face_selector);
                faceBtn.setTag(R.drawable.btn_face_selector);
                return false;
            }
        });
    }

    private ResizeLayout rzlay;
    private boolean emojiFlag = false;
    private boolean emojiFirstFlag = true;
    private int changeHeight = 0;
    private View ll_emoji_gone;

    void showEmojiView() {
        findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
    }

    void closeEmojiView() {
        findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
    }

    private TagArticleDS dataSource;

    /**
     * Pull-down refresh: restarts the data source from its first page and clears the static text
     * caches, then posts CALL_UPDATE_REFRESH with refreshSuccess so call() ends the header
     * animation.
     */
    public void reloadData() {
        if (!NetJudgeUtil.isNetworkAvailable(this)) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            refreshSuccess = false;
            dataSource.reset();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<AVObject> list = dataSource.fetch();
                    AVQueryUser avQueryUser = new AVQueryUser(ActivityTags.this);
                    avQueryUser.queryUserAndSaveUser(list);
                    resetPrepareData();
                    prepareDataInbackground();
                    refreshSuccess = true;
                    runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                }
            }).start();
        }
    }

    /**
     * Pull-up or scroll-to-end load. The data source is not reset and the caches are kept, so
     * prepareDataInbackground only computes entries for new articles. With no more pages the
     * footer animation ends at once.
     */
    public void getMoreData() {
        if (!NetJudgeUtil.isNetworkAvailable(this)) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            LoadMoreSuccess = false;
            if (dataSource.haveMore()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<AVObject> list = dataSource.fetch();
                        AVQueryUser avQueryUser = new AVQueryUser(ActivityTags.this);
                        avQueryUser.queryUserAndSaveUser(list);
                        prepareDataInbackground();
                        LoadMoreSuccess = true;
                        runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                    }
                }).start();
            } else {
                refreshView.onFooterRefreshComplete();
            }
        }

    }

    /**
     * Queues a Share record with saveEventually and updates the local article at positionShare.
     * shareCount always grows by one, but the user is added to shareUserIdList and
     * shareUserSnapshot only once. For example, count 2 with the user already listed becomes 3
     * with the lists unchanged.
     */
    private void setShare() {
        final AVObject avShare = new AVObject("Share");
        avShare.put("owner", AVUser.getCurrentUser());
        avShare.put("article", avArticleShare);
        avShare.put("type", Sharetype);
        avShare.saveEventually();

        List<String> shareUserIds = new ArrayList<String>();
        List<AVUser> shareSnapUsers = new ArrayList<AVUser>();
        int countShare = avArticleShare.getInt("shareCount");
        countShare = countShare + 1;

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

    /**
     * Starts three workers over a clone of the data source's list and returns without waiting. The
     * caller posts CALL_UPDATE_REFRESH right after, so the caches may still be filling when call()
     * hands the list to the adapter.
     */
    private void prepareDataInbackground() {//异步准备数据
        // The copy of the data source's list is taken on the calling thread, so the workers
        // iterate a fixed list even if it changes meanwhile.
        final ArrayList<AVObject> listArticleDateCloen = (ArrayList<AVObject>) dataSource.getDatas().clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Height of a single line at 16sp across the screen width, used as the divisor for
                // every article's line count.
                float eachTextHeight = TextViewHeightUtil.getHeight(ActivityTags.this, "一行", DisplayUtil.sp2px(ActivityTags.this, 16), Global.screnWidth);
                for (int i = 0; i < listArticleDateCloen.size(); i++) {
                    if (mapLines.get(listArticleDateCloen.get(i).getObjectId()) == null) {
                        String text = listArticleDateCloen.get(i).getString("text");
                        float eachTotal = TextViewHeightUtil.getHeight(ActivityTags.this, text, DisplayUtil.sp2px(ActivityTags.this, 16), Global.screnWidth);
                        int line;
                        // Rounds the text height divided by the line height up to whole lines. For
                        // example, 130 over 40 is 3.25, which is above the integer quotient 3,
                        // giving 4; 120 over 40 gives exactly 3. A line height under one pixel
                        // would make the integer division throw.
                        if (eachTotal / eachTextHeight > ((int) eachTotal / (int) eachTextHeight)) {
                            line = (int) eachTotal / (int) eachTextHeight + 1;
                        } else {
                            line = (int) eachTotal / (int) eachTextHeight;
                        }
                        mapLines.put(listArticleDateCloen.get(i).getObjectId(), line);
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listArticleDateCloen.size(); i++) {
                    if (mapTextEmoji.get(listArticleDateCloen.get(i).getObjectId()) == null) {
                        String text = listArticleDateCloen.get(i).getString("text");
                        SpannableString spannableString;
                        if (text == null) {
                            spannableString = new SpannableString("");
                        } else if (text.indexOf("[") != -1 && text.indexOf("]") != -1) {
                            spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(ActivityTags.this, text);
                        } else {
                            spannableString = new SpannableString(text);
                        }
                        mapTextEmoji.put(listArticleDateCloen.get(i).getObjectId(), spannableString);
                    }
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listArticleDateCloen.size(); i++) {
                    // One map per article, from comment objectId to its converted text.
                    Map mapComment = new HashMap();
                    if (listArticleDateCloen.get(i).getList("commentSnapshot") != null) {
                        List<AVObject> comments = listArticleDateCloen.get(i).getList("commentSnapshot");
                        for (int j = 0; j < comments.size(); j++) {
                            AVObject comment = comments.get(j);
                            String text = comment.getString("text");
                            SpannableString spannableString;
                            if (text.indexOf("[") != -1 && text.indexOf("]") != -1) {
                                spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(ActivityTags.this, text);
                            } else {
                                spannableString = new SpannableString(text);
                            }
                            mapComment.put(comment.getObjectId(), spannableString);
                        }
                    }
                    // Entry i lines up with row i of the cloned list. After resetPrepareData every
                    // map is appended; on a load more, earlier indices are overwritten with maps
                    // for the same rows.
                    if (i < listMapComment.size()) {
                        listMapComment.set(i, mapComment);
                    } else {
                        listMapComment.add(mapComment);
                    }
                }
            }
        }).start();
    }


    /**
     * Static list indexed like the article list, each element mapping comment objectIds to
     * converted comment text.
     */
    public static List<Map> listMapComment = new ArrayList();

    /**
     * Gives each static cache a fresh empty collection so a full reload recomputes every entry;
     * getMoreData skips this so earlier entries stay.
     */
    private void resetPrepareData() {
        mapLines = null;
        mapTextEmoji = null;
        listMapComment = null;
        mapLines = new HashMap();
        mapTextEmoji = new HashMap();
        listMapComment = new ArrayList();
    }


    /**
     * First load and retry buttons: checks the network, shows the loading dialog, restarts the
     * data source and loads on a worker thread. isCreatedSuccess tells call() to close the dialog.
     */
    public void RefreshAsCreated() {
        if (!NetJudgeUtil.isNetworkAvailable(this)) {
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
        } else {
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            isCreatedSuccess = false;
            showLoadingDialog();
            dataSource.reset();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<AVObject> list = dataSource.fetch();
                    AVQueryUser avQueryUser = new AVQueryUser(ActivityTags.this);
                    avQueryUser.queryUserAndSaveUser(list);
                    resetPrepareData();
                    prepareDataInbackground();
                    isCreatedSuccess = true;
                    runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
                }
            }).start();
        }
    }

    /**
     * The objectId goes through runCallFunctionInHandler to call(), which opens PeopleMsgActivity
     * for a result.
     */
    private void goPeopleMsgActivity(AVObject aVUser) {
        runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, aVUser.getObjectId());
    }


    @Override
    public void onResume() {
        super.onResume();
        // A nested ActivityTags may have replaced the static adapter while this screen was hidden;
        // restoring it makes upDateBackFromSingle and the handler's refreshes reach this screen's
        // list.
        artivleItemAdapter = ownItemAdapter;
        // AVAnalytics.onResume and onPause are called as a pair so the analytics session covers
        // the time this screen is visible.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }
}
