/*
 * Shows the user's article feed in a pull-to-refresh list and handles liking, sharing, commenting,
 * deleting, collecting and reporting on each row. Loading runs on worker threads: getSeverArticle
 * builds a filtered, paged AVQuery, caches each article and its author as JSON, and turns results
 * into ArticleBeen objects; creatDate then has newData fetch the referenced users and build
 * ArticleItemEntity rows, and call with CAHNGE_UI_6 swaps them into the static itemEntities list
 * and its adapter. Messages reaching the handler carry a row position that indexes itemEntities,
 * and branches that act on the server reparse the cached article JSON. The flags isCreated,
 * isRefreshDataFlgg and isLoadMoreFlgg decide whether a fetch replaces or extends the list and
 * which notification window follows it. An emoji comment bar in the host activity collects text
 * that publishComment posts to the row held in the position field.
 */
package galmeto.imzhimai.com.zhimai.fragment;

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
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.SaveCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrReportPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyWebView;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivitySelectDate;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
import galmeto.imzhimai.com.zhimai.activity.dynamic.NotifyCationActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.PublishedActivity;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ReportActivityForDynamic;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleListItemAdapter;
import galmeto.imzhimai.com.zhimai.adapter.dt.CommentAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NotificationTimeDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.CheckIsFriend;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;
import galmeto.imzhimai.com.zhimai.view.dt.photoview.ArticleBeen;
import galmeto.imzhimai.com.zhimai.view.dt.xlistview.XListView;

/**
 * Implements IXListViewListener so the list calls onRefresh on a pull and onLoadMore when the
 * footer is reached; both start worker threads that end in call through runCallFunctionInHandler.
 */
public class DynamicFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Pull-to-refresh list; onCreateView enables its load-more footer and registers this fragment
     * as listener, and call hides the footer when a load-more page comes back short.
     */
    private XListView listview;
    /**
     * Set to this instance in onCreateView and returned by getDynamicActivity, so static callers
     * reach the most recently created fragment.
     */
    private static DynamicFragment dynamicFragment;
    /**
     * Shared with static methods such as upDateBackFromSingle. CAHNGE_UI_6 replaces it with a new
     * adapter whenever the list object is swapped, so it is null until some load reaches that
     * branch.
     */
    private static ArticleListItemAdapter artivleItemAdapter;
    private static CommentAdapter adapter;
    /**
     * Rows currently shown. Handler branches, publishComment and onActivityResult all index it by
     * row position, and CAHNGE_UI_6 may replace the whole object after a first load or refresh.
     */
    private static ArrayList<ArticleItemEntity> itemEntities = new ArrayList<ArticleItemEntity>();
    /**
     * Built by newData on the worker thread: a new list for first load or refresh, or the
     * itemEntities object itself for load more, so load-more rows are appended directly to the
     * visible list.
     */
    private static ArrayList<ArticleItemEntity> itemEntitiesForUpdate = new ArrayList<ArticleItemEntity>();
    /**
     * Entry stored by outside callers through setItemEntityForSingle; upDateBackFromSingle removes
     * it from itemEntities by equals.
     */
    private static ArticleItemEntity itemEntityForSingle;
    private static ArticleItemEntity itemEntityForPublish;
    /**
     * Comment view saved on a comment long-click; onActivityResult reads its text when the
     * copy/report popup returns '复制'.
     */
    private static TextView textViewCommentCopy;
    ArrayList<String> CommenSpanOwnerObjectIds;
    private String[] getCommentUserObjectId;
    ArrayList<String> CommenSpanToObjectIds;
    /**
     * Comment list carried by the last comment-tap message whose hint was 'Alert';
     * onActivityResult removes or copies its entry at listDeletId.
     */
    private List<CommentBean> list;
    /**
     * Index into list of the comment chosen for copy or delete, taken from msg.arg1 of that same
     * message.
     */
    private int listDeletId;
    private int count;
    List<AVObject> listCommenSpanUser;
    /**
     * Page size: the limit of both the article and notification queries, and the threshold
     * NEED_HIDE_MORE compares against; a load-more page of 7 with this value of 10 hides the
     * footer.
     */
    private int queryCount = 10;

    ArticleBeen articleBeen;
    /**
     * Intermediate per-article data: getSeverArticle rebuilds it for every page, and newData reads
     * it right after on the same worker thread, turning each entry into one ArticleItemEntity.
     */
    private ArrayList<ArticleBeen> articleBeenList;
    private ArrayList<String> articleCommenUserOwnerIdList;
    private ArrayList<String> articleCommenUserToIdList;
    private ArrayList<String> articleZanSpanIdList;
    private ArrayList<String> articleShareSpanIdList;
    /**
     * Count of new notifications shown in the banner; queryNotifycation writes it on a worker
     * thread and the banner branches of call read it to show or hide the banner and the top dot.
     */
    private static int intNotification = 0;
    private ImageView imageViewNotifycationPoint;
    /**
     * Row index saved when a share starts, because the share callback and the later
     * onActivityResult for the in-app share run after the handler's local position has gone out of
     * scope.
     */
    private static int positionShare;

    private boolean isRefreshDataForNotification = false;
    private boolean isClickUserName = false;

    /**
     * Ids of every user the loaded rows refer to: comment authors and targets, likers, sharers and
     * @-mentioned users. getSeverArticle starts a new list on first load or refresh and appends on
     * load more; newData dedups it and fetches those users in one query.
     */
    private ArrayList<String> articleCommenUserAllIdList = new ArrayList<String>();

    private String ownerNameBean = "";
    private String toNameBean = "";
    private View view;
    /**
     * Row the next comment goes to: the comment-tap branch sets it from msg.arg2 before opening
     * the input bar, and publishComment reads it when send is pressed. The delete-article branch
     * writes it too.
     */
    private int position;
    private boolean isReply;
    private boolean isRefreshDataFlgg = false;
    /**
     * True for a first-load style fetch. It makes getSeverArticle start a new id list, newData
     * start a new row list, CAHNGE_UI_6 install a new adapter and close the loading dialog, and
     * CAHNGE_UI_2 show that dialog; CAHNGE_UI_1 and CAHNGE_UI_6 clear it.
     */
    private boolean isCreated = true;
    /**
     * Set by onLoadMore and cleared by onRefresh. While true, an empty or short page does not
     * switch to the no-articles layout, and new rows are appended rather than replacing the list.
     */
    private boolean isLoadMoreFlgg = false;
    /**
     * Reset by onLoadMore and set by newData once it adds a row; CAHNGE_UI_6 only stops the footer
     * animation and redraws for load more when it is true.
     */
    private boolean isLoadMoreSuccess = false;
    private boolean isLoading = false;

    private DynamicFragment dynamicActivity;

    private Activity context;
    private LayoutInflater mInflater;
    public InputSignPopupWindow popupWindow;

    /**
     * Article parsed on the last long-click; the collect and report menu actions read it when an
     * item is tapped, so a newer long-click changes their target.
     */
    private AVObject avArticle;
    /**
     * Article being shared; both the share callback and the in-app share result save a Share row
     * pointing at it.
     */
    private AVObject avArticleShare = null;
    /**
     * Channel code of the current share: 1, 2 and 3 are set together with their toasts in the
     * share callback, and 4 marks the in-app share. Any other code leaves the previous value in
     * place.
     */
    private int Sharetype = 0;

    /**
     * Root view passed to showLoadingDialog, on creation and whenever CAHNGE_UI_2 runs for a
     * first-load style fetch.
     */
    private View circleView;
    /**
     * When true, the first-load path of CAHNGE_UI_6 shows the publish-success toast, then clears
     * it and closes the loading dialog.
     */
    private boolean isNewPublishRefresh = false;
    /**
     * Set when a load-more page returns fewer than queryCount articles; while it is set,
     * onLoadMore returns without fetching.
     */
    private boolean hideLoadFlag = false;
    /**
     * True means no refresh worker is running. The worker sets it false for the length of its
     * fetch and back to true on return or AVException, so a second pull during a fetch starts no
     * second thread.
     */
    private boolean lockRefresh = true;
    /**
     * True while a RefreshAsCreated worker is fetching; RefreshAsCreated starts a worker only
     * while it is false.
     */
    private boolean lockCreated = false;
    /**
     * True while a load-more worker is fetching; onLoadMore starts a worker only while it is
     * false.
     */
    private boolean lockLoadMore = false;
    private boolean isListView = true;
    private boolean isNetWorkNotAccess = false;
    private boolean isNoDynamic = false;
    private String titleUrl = "";
    private String shortId = "";
    // 动态管理
    private LinearLayout ll_no_dynamic_gone;
    private LinearLayout ll_no_net_erro_gone;
    private LinearLayout ll_has_net;
    private TextView tv_notifycation;
    private LinearLayout notifycation;
    private ImageView iv_refresh;
    private ImageView iv_refresh_no_dynamic;
    /**
     * Paging cursor: each fetch asks for articles created at or before it, parsed with the pattern
     * 'yyyy-MM-dd HH:mm:ss', and a non-empty page moves it to the oldest article's createdAt.
     * First load, refresh and filter changes reset it to the current time.
     */
    private String absoluteEndTime;
    private LinearLayout ll_pianhao;
    private LinearLayout ll_fabu;
    /**
     * Set when the preference or tag screen returns a reload result.
     */
    private boolean isPianhao = false;

    public static ArticleItemEntity getItemEntityForSingle() {
        return itemEntityForSingle;
    }

    public static void setItemEntityForSingle(ArticleItemEntity itemEntityForSingle) {
        DynamicFragment.itemEntityForSingle = itemEntityForSingle;
    }

    public static ArticleItemEntity getItemEntityForPublish() {
        return itemEntityForPublish;
    }

    public static void setItemEntityForPublish(ArticleItemEntity itemEntityForPublish) {
        DynamicFragment.itemEntityForPublish = itemEntityForPublish;
    }

    public static int getIntNotification() {
        return intNotification;
    }

    public static void setIntNotification(int intNotification) {
        DynamicFragment.intNotification = intNotification;
    }

    /**
     * Drops the entry set with setItemEntityForSingle from the visible list and redraws through
     * the static adapter, so it needs an adapter from a completed load. ArrayList.remove(Object)
     * matches by equals and leaves the list unchanged when the entry is absent.
     */
    public static void upDateBackFromSingle() {
        itemEntities.remove(itemEntityForSingle);
        artivleItemAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the feed from the current time as if the fragment were new: it shows the list
     * layout, hides both empty-state layouts and starts a worker. With isCreated true,
     * getSeverArticle starts a new id list and CAHNGE_UI_6 installs a fresh adapter and closes the
     * loading dialog.
     */
    public void RefreshAsCreated() {
        absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
        isCreated = true;
        ll_has_net.setVisibility(View.VISIBLE);
        ll_no_dynamic_gone.setVisibility(View.GONE);
        ll_no_net_erro_gone.setVisibility(View.GONE);
        // isCreated was set just above, so lockCreated alone decides whether a second worker
        // starts.
        if (isCreated && !lockCreated) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The lock is held only for the duration of the fetch and released again
                        // on both normal return and AVException.
                        lockCreated = true;
                        getSeverArticle(absoluteEndTime, queryCount);
                        lockCreated = false;
                    } catch (AVException e) {
                        lockCreated = false;
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    public static DynamicFragment getDynamicActivity() {
        return dynamicFragment;
    }

    /**
     * Static entry that forwards to the given fragment; a null fragment is ignored.
     */
    public static void upDateBackFromPublish(DynamicFragment activity) {
        if (activity != null) {
            activity.upDateBackFromPublishNoStatic();
        }
    }

    public void upDateBackFromPublishNoStatic() {
    }

    /**
     * Main-thread dispatcher for row actions, keyed by msg.what. Positions in msg.obj or msg.arg
     * index the static itemEntities list, and branches that need the server object rebuild it from
     * the JSON that getSeverArticle cached in ArticleDataKeeper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message except a comment tap closes the emoji input bar, so any other row
            // action dismisses an open comment box.
            if (msg.what != Values.ARTICLE_COMMENT_MSG_WHAT) {
                closeEmojiView();
            }

            // Blankness is judged on the trimmed text, but the untrimmed text is published: '  '
            // is rejected with a toast while ' hi ' is sent with its spaces.
            if (msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND) {
                String str = (String) msg.obj;
                if (isCommentNotEmpty(str.trim())) {
                    publishComment(str);
                }

            } else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT) {

                // Toggles the current user's like on the row, deciding from the local zanUserIds
                // list rather than the server. If the id is present the count drops and the Zan
                // rows are deleted, otherwise the count rises and a Zan row is saved; a row at
                // count 3 that lists the user goes to 2. The local row changes before the server
                // call, and the callbacks only log failures.
                int position = (Integer) msg.obj;
                AVObject avArticle = null;
                try {
                    avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), itemEntities.get(position).getArticleIds()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String idMy = AVUser.getCurrentUser().getObjectId();

                int count = 0;
                if (itemEntities != null && itemEntities.size() > 0) {
                    count = itemEntities.get(position).getZanCount();
                }

                boolean flagExist = false;

                // flagExist stays false when the list is empty or position is at or past its end.
                if (itemEntities != null && itemEntities.size() > 0 && itemEntities.size() > position) {
                    if (itemEntities.get(position).getZanUserIds() != null && itemEntities.get(position).getZanUserIds().size() > 0) {

                        for (int i = 0; i < itemEntities.get(position).getZanUserIds().size(); i++) {
                            if (itemEntities.get(position).getZanUserIds().size() != 0
                                    && itemEntities.get(position).getZanUserIds().get(i).equals(idMy)) {
                                flagExist = true;
                            }
                        }
                    }

                } else {
                    flagExist = false;
                }
                if (flagExist) {
                    count = count - 1;
                    if (itemEntities.size() >= position) {
                        itemEntities.get(position).setZanCount(count);
                        itemEntities.get(position).getZanUserIds().remove(idMy);
                        itemEntities.get(position).setZanUserIds(itemEntities.get(position).getZanUserIds());
                    }
                    // Deletes every Zan row for this article and user together, not just one of
                    // them.
                    AVQuery avZan = new AVQuery("Zan");
                    avZan.whereEqualTo("article", avArticle);
                    avZan.whereEqualTo("owner", AVUser.getCurrentUser());
                    avZan.deleteAllInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                HashMap<String, Object> objectObject = new HashMap<String, Object>();
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    count = count + 1;

                    if (itemEntities.size() >= position) {
                        itemEntities.get(position).setZanCount(count);
                        itemEntities.get(position).getZanUserIds().add(idMy);
                        itemEntities.get(position).setZanUserIds(itemEntities.get(position).getZanUserIds());
                    }

                    AVObject avZan = new AVObject("Zan");
                    avZan.put("owner", AVUser.getCurrentUser());
                    avZan.put("article", avArticle);
                    avZan.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                HashMap<String, Object> objectObject = new HashMap<String, Object>();
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Redraws right away with the locally updated count, without waiting for the
                // server.
                runCallFunctionInHandler(Values.NOTIFY_DATA);

            } else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
                // Starts a share of the row's article; positionShare and avArticleShare keep the
                // target for the callback below and for onActivityResult.
                int position = (Integer) msg.obj;
                String articleId = itemEntities.get(position).getArticleIds();
                try {
                    avArticleShare = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), articleId));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                positionShare = position; // 保证点为当前

                // Reset for every share, so an article without shortId fills its placeholder with
                // an empty string rather than the previous article's id.
                shortId = "";
                if (avArticleShare.get("shortId") != null) {
                    shortId = avArticleShare.get("shortId").toString();
                }

                // The link comes from the online config parameter articleShareUrl with its
                // {shortId} and {user.zm} placeholders filled: template 'p/{shortId}/{user.zm}'
                // with shortId 'k2' and zm 'z7' gives 'p/k2/z7'. Without the parameter the link
                // stays empty.
                String urlMyWeb = "";
                if (AVAnalytics.getConfigParams(getActivity(), "articleShareUrl") != null) {
                    urlMyWeb = AVAnalytics.getConfigParams(getActivity(), "articleShareUrl");
                }
                urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
                urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser().getString("zm"));

                titleUrl = urlMyWeb;
                final String content = itemEntities.get(position).getContent();

                String imageUrl = itemEntities.get(position).getAvatar();
                // A row without an avatar falls back to a fixed logo image for the share card.
                if (imageUrl == null || imageUrl.equals("")) {
                    imageUrl = "http://m.app.example/img/logo.png";
                }
                final String pinlunImage = imageUrl;

                OpenShareSdk.showShare(getActivity(), "直脉动态", titleUrl, content, pinlunImage, new OpenShareSdk.ShareResultMyCallBack() {

                    @Override
                    public void isCickZhimai(int shareType) {

                        // Codes 1 to 3 toast and fall through to the counting below; code 4 opens
                        // the in-app share list and returns, and onActivityResult counts it once
                        // that screen reports success.
                        if (shareType == 1) {
                            Sharetype = 1;
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
                        } else if (shareType == 2) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享朋友圈成功");
                            Sharetype = 2;
                        } else if (shareType == 3) {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
                            Sharetype = 3;
                        } else if (shareType == 4) {
                            Sharetype = 4;//分享到直脉

                            String articleId = itemEntities.get(positionShare).getArticleIds();
                            String iconUrl = itemEntities.get(positionShare).getAvatar();
                            String name = itemEntities.get(positionShare).getTitle();
                            String companyAndCity = itemEntities.get(positionShare).getStrCityAndLocation();
                            String msg = itemEntities.get(positionShare).getContent();
                            Intent intent = new Intent(getActivity(), ShareMsgListActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("articleId", articleId);
                            intent.putExtra("iconUrl", iconUrl);
                            intent.putExtra("msg", name + " | " + companyAndCity + " " + msg);
                            startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);
                            return;
                        }
                        // Adds one to the local share count and adds the user to the row's sharer
                        // list at most once, then records a Share row carrying the channel in
                        // Sharetype; the adapter is notified only when the save succeeds.
                        int countShare = itemEntities.get(positionShare).getShareCount();
                        countShare = countShare + 1;
                        itemEntities.get(positionShare).setShareCount(countShare);
                        ArrayList<String> userIds = new ArrayList<String>();

                        userIds = itemEntities.get(positionShare).getShareUserIds();

                        String currentUserId = AVUser.getCurrentUser().getObjectId();
                        // A null sharer list is left null and stored back unchanged.
                        if (userIds != null && !userIds.contains(currentUserId)) {
                            userIds.add(AVUser.getCurrentUser().getObjectId());
                        }
                        itemEntities.get(positionShare).setShareUserIds(userIds);

                        AVObject avShare = new AVObject("Share");
                        avShare.put("owner", AVUser.getCurrentUser());
                        avShare.put("article", avArticleShare);
                        avShare.put("type", Sharetype);
                        avShare.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    runCallFunctionInHandler(Values.NOTIFY_DATA);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

            } else if (msg.what == Values.ARTICLE_COMMENT_MSG_WHAT) {
                // Prepares the comment bar for the tapped row. Values.REPLY_OWNER_HINT is read as
                // the cache key of the reply target user, and its value 'Alert' instead means an
                // existing comment was tapped and opens the copy/delete popup.
                boolean isReplyAndIsOwner = false;
                isReply = false;
                position = msg.arg2;
                AVUser avUser = null;
                try {
                    avUser = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), Values.REPLY_OWNER_HINT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!Values.REPLY_OWNER_HINT.equals("评论")) {
                    String replayName = "";
                    if (avUser != null && avUser.get("name") != null) {
                        replayName = avUser.get("name").toString();
                    }

                } else if (Values.REPLY_OWNER_HINT.equals("评论")) {

                }
                // 'Alert' keeps the comment list and index for onActivityResult and skips opening
                // the input bar.
                if (Values.REPLY_OWNER_HINT.equals("Alert")) {
                    list = (List<CommentBean>) msg.obj;
                    listDeletId = msg.arg1;
                    isReplyAndIsOwner = true;
                    Intent intent = new Intent(getActivity(), CommentCopyOrDeletPopupWindowActivity.class);
                    startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
                }

                if (!isReplyAndIsOwner) {
                    showEmojiEdite();
                }

            } else if (msg.what == Values.REPLY_ITEM_CLICK) {
                int pos = (Integer) msg.obj;
            } else if (msg.what == Values.DELET_ARTICLE) {
                // Saves the row in the position field and asks for confirmation; the left button
                // deletes the server article, and the row at that position is removed only after
                // the delete callback reports success.
                position = (Integer) msg.obj;
                new MyCustomDialog(getActivity(), R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

                    @Override
                    public void onRightBtnClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftBtnClick(Dialog dialog) {
                        dialog.dismiss();
                        String id = itemEntities.get(position).getArticleIds();
                        AVObject avArticle = null;
                        try {
                            avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), id));

                            if (avArticle != null) {

                                avArticle.deleteInBackground(new DeleteCallback() {

                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {

                                            // Runs in the delete callback; the row and the adapter
                                            // update happen only when the server delete succeeded.
                                            itemEntities.remove(position);
                                            artivleItemAdapter.notifyDataSetChanged();

                                        }

                                    }

                                });

                            } else {
                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }).show();
            } else if (msg.what == Values.GO_DYNAMIC_MORE) {//正文查看活动
                // An empty list leaves nothing to open, so the tap is dropped.
                int position = (Integer) msg.obj;
                if (itemEntities == null || itemEntities.size() == 0) {
                    return;
                }
                Intent goSingleArticle = new Intent(getActivity(), ActivityDynamicMore.class);
                goSingleArticle.putExtra("articleId", itemEntities.get(position).getArticleIds());
                startActivity(goSingleArticle);
            } else if (msg.what == Values.REQUEST_TAG_ACTIVITY) {
                // An empty tag is ignored; otherwise the tag screen opens for a result, and its
                // reload result brings the feed back through onActivityResult.
                String tag = (String) msg.obj;
                if (tag.equals("")) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ActivityTags.class);
                intent.putExtra("tag", tag);
                startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
            } else if (msg.what == Values.LONGC_CLICK_POPWINDOW) {
                // Shows a small menu above the long-pressed view. The owner of the cached article
                // decides the entries: the author gets copy and delete, anyone else copy, collect
                // and report. The index passed to onItemClick is the position of the tapped title
                // in that list.
                boolean flagLongClickIsMy = false;
                final int position = msg.arg1;
                View v = (View) msg.obj;
                String articleId = itemEntities.get(position).getArticleIds();
                try {
                    avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), articleId));

                    if (avArticle != null) {
                        AVUser avUser = (AVUser) avArticle.get("owner");
                        if (avUser != null) {
                            if (avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                                flagLongClickIsMy = true;
                            }

                            ArrayList<String> titles = new ArrayList<String>();
                            if (flagLongClickIsMy) {
                                titles.add("拷贝");
                                titles.add("删除");
                            } else {
                                titles.add("拷贝");
                                titles.add("收藏");
                                titles.add("举报");
                            }

                            View view;
                            PopUpwindowLayoutLongClick popUpwindowLayout;
                            final PopupWindow popupWindow;
                            view = mInflater.inflate(R.layout.popupwindow_long_click, null);
                            popUpwindowLayout = (PopUpwindowLayoutLongClick) view.findViewById(R.id.llayout_popupwindow);
                            popUpwindowLayout.initViews(getContext(), titles, false);
                            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Measuring with UNSPECIFIED specs makes the natural size known before
                            // the window is shown.
                            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            int popupWidth = view.getMeasuredWidth(); // 获取测量后的宽度
                            int popupHeight = view.getMeasuredHeight(); // 获取测量后的高度

                            int[] location = new int[2];

                            // A background together with outside-touchable and focusable lets a
                            // touch outside the window dismiss it.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());

                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);

                            // Centres the popup on the view and puts its bottom edge at the view's
                            // top: a view at x=100, width 200, with a popup 80 wide gives x =
                            // 100+100-40 = 160, and a view top at y=500 with a popup 60 high gives
                            // y = 440.
                            v.getLocationOnScreen(location);
                            popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);

                            if (!flagLongClickIsMy) {
                                popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {

                                    @Override
                                    public void onItemClick(LinearLayout parentView, int size, int index) {
                                        switch (index) {
                                            case 0:

                                                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                // Copies Values.TEXT_FOR_COPY_CONTENT, a shared
                                                // value filled elsewhere, not text read from this
                                                // row.
                                                cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                                popupWindow.dismiss();
                                                break;

                                            case 1:
                                                popupWindow.dismiss();
                                                // Collect saves an ArticleCollection row linking the
                                                // user to the long-pressed article and toasts the
                                                // outcome.
                                                AVObject avCollection = new AVObject("ArticleCollection");
                                                avCollection.put("owner", AVUser.getCurrentUser());
                                                avCollection.put("article", avArticle);
                                                avCollection.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        if (e == null) {
                                                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已收藏");
                                                        } else {
                                                            e.printStackTrace();
                                                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "收藏失败");
                                                        }

                                                    }
                                                });

                                                break;

                                            case 2:
                                                Intent goReportActivityForDynamic = new Intent(getActivity(), ReportActivityForDynamic.class);
                                                // The report screen receives the article serialized
                                                // with toString and reportType 0.
                                                goReportActivityForDynamic.putExtra("Avobject", avArticle.toString());
                                                goReportActivityForDynamic.putExtra("reportType", 0);
                                                startActivity(goReportActivityForDynamic);
                                                popupWindow.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            } else {
                                popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {

                                    @Override
                                    public void onItemClick(LinearLayout parentView, int size, int index) {
                                        switch (index) {
                                            case 0:
                                                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
                                                popupWindow.dismiss();
                                                break;
                                            case 1:

                                                // The confirmation dialog opens and the menu is
                                                // dismissed at once; the delete itself waits for the
                                                // dialog's left button.
                                                new MyCustomDialog(getActivity(), R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {

                                                    @Override
                                                    public void onRightBtnClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onLeftBtnClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                        String id = itemEntities.get(position).getArticleIds();
                                                        AVObject avArticle = null;
                                                        try {
                                                            avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), id));

                                                            if (avArticle != null) {

                                                                avArticle.deleteInBackground(new DeleteCallback() {

                                                                    @Override
                                                                    public void done(AVException e) {
                                                                        if (e == null) {

                                                                            // This delete removes the row by the final position
                                                                            // from msg.arg1 and redraws through
                                                                            // runCallFunctionInHandler rather than calling the
                                                                            // adapter directly.
                                                                            itemEntities.remove(position);
                                                                            runCallFunctionInHandler(Values.NOTIFY_DATA);

                                                                        }

                                                                    }

                                                                });

                                                            } else {
                                                                sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                }).show();
                                                popupWindow.dismiss();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == Values.GO_MY_WEB_VIEW) {
                // The target URL is read from a static on ArticleListItemAdapter.
                Intent intent = new Intent(getActivity(), ActivityMyWebView.class);
                intent.putExtra("url", ArticleListItemAdapter.getUrlForWeb());
                startActivity(intent);
            } else if (msg.what == Values.GO_USER_INFO_BY_ONJECTID) {
                // Opens a profile for a tapped user id. Only users already cached in
                // ArticleRelatedUserDataKeeper can be opened; CheckIsFriend picks the screen, and
                // a null Intent opens nothing.
                String objectId = (String) msg.obj;
                AVObject avUser = null;

                if (objectId.equals("")) {
                    return;
                }
                CheckIsFriend checkIsFriend = new CheckIsFriend();
                try {
                    avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), objectId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (avUser != null) {
                    Intent intent = checkIsFriend.checkWithMySelf(avUser, getActivity());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } else if (msg.what == Values.ARTICLE_COMMENT_MSG__LONG_CLICK) {
                // Saves the long-pressed comment view so the copy branch of onActivityResult can
                // read its text after the popup returns.
                textViewCommentCopy = (TextView) msg.obj;
                Intent intent = new Intent(getActivity(), CommentCopyOrReportPopupWindowActivity.class);
                startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_REPORT);

            } else if (msg.what == Values.TOUCH_CLOSE_EMOJI) {
                // The close at the top of handleMessage has already run for this message; this
                // branch only repeats it.
                closeEmojiView();
            }

        }

    };

    /**
     * Scratch ids written per comment while getSeverArticle walks commentSnapshot.
     */
    String userOwnerObjectId = "";
    String userToObjectId = "";

    /**
     * Set at the end of newData, where creatDate reads it as success; nothing in this class clears
     * it.
     */
    private boolean flagSuccess = false;
    /**
     * True while the emoji panel replaces the keyboard; the face button flips it and send resets
     * it.
     */
    private boolean emojiFlag = false;
    private boolean emojiFirstFlag = true;


    private int changeHeight = 0;// 高度变化
    private final static int BIGGER = 1;
    private final static int SMALLER = 2;
    private ResizeLayout rzlay;
    public EditText msgEdit;
    EmojiFaceRelativeLayout emojiLayout;

    private Button sendBtn;// 发送按钮

    private ImageView faceBtn;// 表情键

    private int curTat;// 当前状态，是保持原始还是表情还是相册

    private PopUpwindowLayoutLongClick popWidowForCopyText;

    /**
     * Sets up the list, registers for pull and load-more events, stores itself in the static
     * instance and starts the first fetch from the current time on a worker thread. isCreated is
     * true for that fetch, so its rows replace the list and CAHNGE_UI_6 closes the loading dialog
     * shown here.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic, null);
        listview = (XListView) view.findViewById(R.id.listview);
        circleView = listview.getRootView();
        showLoadingDialog(circleView);

        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        findViews(view);
        addAction();
        CommenSpanOwnerObjectIds = new ArrayList<String>();
        CommenSpanToObjectIds = new ArrayList<String>();

        DateUtil.systemToString(System.currentTimeMillis());
        absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
        isCreated = true;
        isLoadMoreFlgg = false;
        dynamicActivity = this;
        dynamicFragment = dynamicActivity;
        mInflater = inflater;
        // getSeverArticle blocks on find(), so it runs off the main thread and sends its UI
        // changes back through runCallFunctionInHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    getSeverArticle(absoluteEndTime, queryCount);
                } catch (AVException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return view;
    }

    /**
     * UI update IDs that the workers pass to runCallFunctionInHandler and call handles. call tests
     * Values.NEED_HIDE_MORE and Values.NOTIFY_DATA first, so if either equals one of these values,
     * that earlier branch runs instead.
     */
    private int CAHNGE_UI_1 = 1;
    private int CAHNGE_UI_2 = 2;
    private int CAHNGE_UI_3 = 3;
    private int CAHNGE_UI_4 = 4;
    private int CAHNGE_UI_5 = 5;
    private int CAHNGE_UI_6 = 6;
    /**
     * Outcome of the last creatDate, written on the worker just before CAHNGE_UI_6 is sent: 2
     * applies the new rows, any other value only ends the loading state.
     */
    private int RESULT_REFRESH = 0;
    private int CAHNGE_UI_NOTIFCATION = 7;

    /**
     * Applies UI changes sent by the fetch workers and server callbacks, keyed by callID. The
     * CAHNGE_UI branches switch among the list layout, the no-network layout and the no-articles
     * layout, and keep isListView, isNetWorkNotAccess and isNoDynamic in step with them.
     */
    @Override
    public void call(int callID, Object... args) {
        // Only a load-more page can hide the footer: 7 articles against a page size of 10 means
        // the end was reached, so the footer hides and hideLoadFlag blocks onLoadMore; a full page
        // of 10 shows the footer again.
        if (callID == Values.NEED_HIDE_MORE) {
            int articleSize = (Integer) args[0];
            if (isLoadMoreFlgg) {

                if (articleSize < queryCount) {
                    hideLoadFlag = true;
                    listview.hideFootView(true);
                } else {
                    hideLoadFlag = false;
                    listview.hideFootView(false);
                }
            }
        } else if (callID == Values.NOTIFY_DATA) {
            artivleItemAdapter.notifyDataSetChanged();
        } else if (callID == CAHNGE_UI_1) {
            // No network: the first-load flag is cleared so iv_refresh can start another attempt,
            // and the error layout replaces the list.
            isCreated = false;
            isListView = false;
            isNetWorkNotAccess = true;
            isNoDynamic = false;
            ll_no_net_erro_gone.setVisibility(View.VISIBLE);
            ll_has_net.setVisibility(View.GONE);
        } else if (callID == CAHNGE_UI_2) {
            isListView = true;
            isNetWorkNotAccess = false;
            isNoDynamic = false;
            ll_no_net_erro_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
            // Network is up; the loading dialog is shown only for a first-load style fetch, not
            // for pull-to-refresh or load more.
            if (isCreated) {
                showLoadingDialog(circleView);
            }
        } else if (callID == CAHNGE_UI_3) {
            isListView = false;
            isNetWorkNotAccess = false;
            isNoDynamic = true;
            // An empty page during load more keeps the list visible; only an empty first page or
            // refresh switches to the no-articles layout.
            if (!isLoadMoreFlgg) {
                ll_no_dynamic_gone.setVisibility(View.VISIBLE);
                ll_has_net.setVisibility(View.GONE);
            }
        } else if (callID == CAHNGE_UI_4) {
            cancleLoading();
        } else if (callID == CAHNGE_UI_5) {
            ll_no_dynamic_gone.setVisibility(View.GONE);
            ll_has_net.setVisibility(View.VISIBLE);
        } else if (callID == CAHNGE_UI_6) {
            // 2 means newData finished. itemEntitiesForUpdate is a new list after first load or
            // refresh and the same object as itemEntities after load more, so this assignment only
            // changes anything in the first two cases.
            if (RESULT_REFRESH == 2) {
                itemEntities = itemEntitiesForUpdate;
                // Refresh path: updates the banner from intNotification, binds the list to a new
                // adapter and stops the pull animation.
                if (isRefreshDataFlgg) {
                    // 如果信息出现了点
                    if (intNotification == 0) {
                        notifycation.setVisibility(View.GONE);

                        imageViewNotifycationPoint.setVisibility(View.GONE);
                    } else {
                        notifycation.setVisibility(View.VISIBLE);

                        imageViewNotifycationPoint.setVisibility(View.VISIBLE);
                        tv_notifycation.setText(intNotification + "条动态通知");
                    }

                    // A new adapter is required because itemEntities was replaced, and the old
                    // adapter still points at the old list.
                    artivleItemAdapter = new ArticleListItemAdapter(handler, getActivity(), itemEntities);
                    listview.setAdapter(artivleItemAdapter);
                    onLoad();
                    isRefreshDataFlgg = true;
                }
                // First-load path: same banner update and rebinding, then closes the loading
                // dialog and, after a publish, shows the success toast.
                if (isCreated) {
                    // 如果信息出现了点
                    if (intNotification == 0) {
                        notifycation.setVisibility(View.GONE);
                        imageViewNotifycationPoint.setVisibility(View.GONE);
                    } else {
                        notifycation.setVisibility(View.VISIBLE);
                        imageViewNotifycationPoint.setVisibility(View.VISIBLE);
                        tv_notifycation.setText(intNotification + "条动态通知");
                    }
                    isCreated = false;
                    artivleItemAdapter = new ArticleListItemAdapter(handler, getActivity(), itemEntities);
                    listview.setAdapter(artivleItemAdapter);

                    if (!isNewPublishRefresh) {
                        cancleLoading();
                    }
                    // 如果是来自新建正文返回
                    if (isNewPublishRefresh) {
                        sendMessageToHanler(Values.SHOW_TOAST_TEXT, "发布成功");
                        isNewPublishRefresh = false;
                        cancleLoading();
                    }
                }
                // Load-more path: stops the footer animation and redraws the rows that newData
                // appended to the same list.
                if (isLoadMoreFlgg && isLoadMoreSuccess) {
                    isLoading = false;
                    onLoad();
                    HashMap<String, Object> objectObject = new HashMap<String, Object>();

                    runCallFunctionInHandler(Values.NOTIFY_DATA);
                }
                // 动态notification
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Every applied page is followed by a notification query on its own
                        // thread, which reads the fetch flags as they stand when it runs.
                        queryNotifycation();
                    }
                }).start();
            } else {
                // 出现误差
                if (isCreated) {
                    // Any result other than 2: a first load or load more still ends its loading
                    // animation, and the list keeps its previous rows.
                    isCreated = false;
                    cancleLoading();
                }
                if (isLoadMoreFlgg) {
                    onLoad();
                }
            }

        }
        // 刷新动态notification
        else if (callID == CAHNGE_UI_NOTIFCATION) {

            // 如果信息出现了点
            if (intNotification == 0) {
                // Banner update on its own, sent by queryNotifycation after each successful
                // notification query.
                notifycation.setVisibility(View.GONE);
                imageViewNotifycationPoint.setVisibility(View.GONE);
            } else {
                notifycation.setVisibility(View.VISIBLE);
                imageViewNotifycationPoint.setVisibility(View.VISIBLE);
                tv_notifycation.setText(intNotification + "条动态通知");
            }
        }
    }

    /**
     * 找控件
     *
     * @param root
     */
    @Override
    public void findViews(View root) {
        // Looks up the fragment's own views under root; the notification dot is found in the host
        // activity instead, so the activity layout must contain imageViewNotifycationPoint.
        ll_pianhao = (LinearLayout) root.findViewById(R.id.ll_pianhao);
        ll_fabu = (LinearLayout) root.findViewById(R.id.ll_fabu);
        // 推送框
        notifycation = (LinearLayout) root.findViewById(R.id.notifycation);
        tv_notifycation = (TextView) root.findViewById(R.id.tv_notifycation);
        // 没有网络
        ll_no_net_erro_gone = (LinearLayout) root.findViewById(R.id.ll_no_net_erro_gone);
        ll_has_net = (LinearLayout) root.findViewById(R.id.ll_has_net);
        iv_refresh = (ImageView) root.findViewById(R.id.iv_refresh);
        // 没找到动态
        ll_no_dynamic_gone = (LinearLayout) root.findViewById(R.id.ll_no_dynamic_gone);
        iv_refresh_no_dynamic = (ImageView) root.findViewById(R.id.iv_refresh_no_dynamic);
        // 顶部通知点
        imageViewNotifycationPoint = (ImageView) getActivity().findViewById(R.id.imageViewNotifycationPoint);
    }

    /**
     * 执行handler中的call方法
     *
     * @param callID
     * @param args
     */
    @Override
    public void runCallFunctionInHandler(int callID, Object... args) {
        super.runCallFunctionInHandler(callID, args);
    }

    /**
     * 事件绑定
     */
    @Override
    public void addAction() {
        // Both refresh images dim to half opacity while touched and return to full on release; the
        // touch listeners return false so the click listener still gets the tap.
        ll_fabu.setOnClickListener(this);
        ll_pianhao.setOnClickListener(this);
        notifycation.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        iv_refresh.setOnTouchListener(new View.OnTouchListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
        iv_refresh_no_dynamic.setOnClickListener(this);
        iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
     * 事件实现
     */

    @Override
    public void onClick(View v) {
        // Preference and publish screens are opened for a result; onActivityResult reloads only
        // for the preference screen's reload result, and handles nothing for a publish.
        if (v == ll_pianhao) {
            Intent intent = new Intent(getActivity(), ActivitySelectDate.class);
            startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
        } else if (v == ll_fabu) {
            Intent intent = new Intent(getActivity(), PublishedActivity.class);
            startActivityForResult(intent, Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE);
        } else if (v == notifycation) {
            // Stores a time two seconds ahead as the last-seen notification time, so the next
            // refresh counts only notifications created after that point.
            NotificationTimeDataKeeper.setNotificationTimeData(getActivity(), "notificationLastTimeRefresh", DateUtil.systemToString(System.currentTimeMillis() + 2000));
            // 隐藏动态刷新框
            notifycation.setVisibility(View.GONE);
            imageViewNotifycationPoint.setVisibility(View.GONE);
            Intent intent = new Intent(getActivity(), NotifyCationActivity.class);
            startActivity(intent);
        } else if (v == iv_refresh) {// 刷新动态
            // Runs only when no first load is in progress. The worker sets isCreated true so
            // CAHNGE_UI_6 takes the first-load path, and CAHNGE_UI_6 clears it.
            absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());
            if (!isCreated) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isCreated = true;
                            getSeverArticle(absoluteEndTime, queryCount);
                        } catch (AVException e) {
                            isCreated = false;
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        } else if (iv_refresh_no_dynamic == v) {// 没找到动态的时候的点击事件
            // The no-articles screen opens the preference screen without a result, so returning
            // from it starts no reload.
            Intent intent = new Intent(getActivity(), ActivitySelectDate.class);
            startActivity(intent);
        }
    }

    /**
     * 发布评论并保存到服务器
     *
     * @param comment
     */
    private void publishComment(final String comment) {
        // Adds the comment to the row at the position field at once and saves it in the
        // background. The target user comes from the cache under Values.REPLY_OWNER_HINT, and 'to'
        // is saved as null when nothing is cached under that key. Success redraws and shows the
        // list layout, failure shows the no-network layout; the local comment and count stay
        // either way.
        final CommentBean bean = new CommentBean();
        String articleId = itemEntities.get(position).getArticleIds();

        AVObject avArticle = null;
        try {
            avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(getActivity(), articleId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bean.setCommentContent(comment);

        bean.setCommentNicknameOwner(AVUser.getCurrentUser().getObjectId());
        bean.setSpannableString(EmojiFaceConversionUtil.getInstace().getExpressionString(getActivity(), comment));

        // The local bean stores the hint value as its reply target, whereas rows built by newData
        // store a user id there.
        bean.setCommentNicknameTo(Values.REPLY_OWNER_HINT);

        itemEntities.get(position).getCommenBeanList().add(bean);

        itemEntities.get(position).setCommentCount(itemEntities.get(position).getCommentCount() + 1);
        AVObject commentInfomation = new AVObject("Comment");
        commentInfomation.put("text", comment);
        commentInfomation.put("article", avArticle);
        commentInfomation.put("owner", AVUser.getCurrentUser());

        AVUser userTo = null;
        try {
            userTo = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), Values.REPLY_OWNER_HINT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        commentInfomation.put("to", userTo);
        commentInfomation.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException e) {
                if (e == null) {
                    HashMap<String, Object> objectObject = new HashMap<String, Object>();

                    runCallFunctionInHandler(Values.NOTIFY_DATA);
                    ll_no_net_erro_gone.setVisibility(View.GONE);//发表评论，重新刷新一下没有网络的情况
                    ll_has_net.setVisibility(View.VISIBLE);
                } else {
                    e.printStackTrace();
                    ll_no_net_erro_gone.setVisibility(View.VISIBLE);
                    ll_has_net.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 判断没有评论的时候提示
     */
    private boolean isCommentNotEmpty(String comment) {
        // Shows a toast and returns false for an empty string; callers pass text that is already
        // trimmed.
        boolean flag = false;
        if (comment.equals("")) {
            Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
        } else
            flag = true;
        return flag;

    }

    /**
     * 这个方法是去服务器端查询数据
     */
    private void getSeverArticle(String strCurrentTime, final int queryCount) throws AVException {

        // Fetches one page and turns each article into an ArticleBeen, then calls creatDate to
        // build rows and send CAHNGE_UI_6. The query keeps articles created at or before
        // strCurrentTime, newest first, at most queryCount, minus blocked authors, narrowed by the
        // user's friends, company or region settings. It blocks on the network, so callers run it
        // on workers. Outside load more the footer animation is stopped first.
        if (!isLoadMoreFlgg) {
            listview.stopLoadMore();
        }
        boolean isAccessNet = NetJudgeUtil.isNetworkAvailable(getContext());
        if (!isAccessNet) {
            // 显示异常网络
            runCallFunctionInHandler(CAHNGE_UI_1);
        } else {
            runCallFunctionInHandler(CAHNGE_UI_2);
            // A first load or refresh starts a new set of referenced user ids; load more keeps
            // adding to the current one.
            if (isRefreshDataFlgg || isCreated) {
                articleCommenUserAllIdList = new ArrayList<String>();
            }

            // 我不愿意看到user的动态
            AVQuery<AVObject> doNotWhantToSomene = AVQuery.getQuery("UserPrefs");
            // Excludes articles whose owner appears as 'user' in the current user's UserPrefs rows
            // with blockUserFlow set.
            doNotWhantToSomene.whereEqualTo("owner", AVUser.getCurrentUser());
            doNotWhantToSomene.whereEqualTo("blockUserFlow", true);
            // 排除被我屏蔽的用户的动态
            AVQuery<AVObject> queryArticle1 = AVQuery.getQuery("Article");
            queryArticle1.whereDoesNotMatchKeyInQuery("owner", "user", doNotWhantToSomene);

            // 不让我看其动态的用户
            AVQuery<AVObject> noAccessToSomene = AVQuery.getQuery("UserPrefs");
            // Excludes articles whose owner owns a UserPrefs row naming the current user with
            // blockUserViewMyFlow set.
            noAccessToSomene.whereEqualTo("user", AVUser.getCurrentUser());
            noAccessToSomene.whereEqualTo("blockUserViewMyFlow", true);
            // 排除这些用户的动态
            AVQuery<AVObject> queryArticle2 = AVQuery.getQuery("Article");
            queryArticle2.whereDoesNotMatchKeyInQuery("owner", "owner", noAccessToSomene);

            boolean flowOnlyFriends = false;
            // flowOnlyFriends uses its stored boolean, while flowCompany and flowRegion count as
            // on whenever the field holds any non-null value.
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().has("flowOnlyFriends")) {
                flowOnlyFriends = AVUser.getCurrentUser().getBoolean("flowOnlyFriends");
            }

            boolean flowCompany = false;
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().has("flowCompany")
                    && AVUser.getCurrentUser().get("flowCompany") != null) {
                flowCompany = true;
            }
            boolean flowRegion = false;
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().has("flowRegion")
                    && AVUser.getCurrentUser().get("flowRegion") != null) {
                flowRegion = true;
            }

            AVQuery<AVObject> queryArticle;
            // 如果设置黑名单，只看朋友，只看公司，只看区域 这几个筛选条件
            if (flowOnlyFriends || flowRegion || flowCompany) {
                // Friends-only takes precedence: when on, company and region are ignored and the
                // feed is the user's own articles OR those whose owner is a 'theFriend' of the
                // user's Friend rows.
                AVQuery<AVObject> queryArticle3 = AVQuery.getQuery("Article");

                if (flowOnlyFriends) {
                    AVQuery<AVObject> friendQuery = AVQuery.getQuery("Friend");
                    friendQuery.whereEqualTo("owner", AVUser.getCurrentUser());// 筛选出我朋友

                    // 朋友的动态
                    AVQuery<AVObject> query11 = AVQuery.getQuery("Article");
                    query11.whereMatchesKeyInQuery("owner", "theFriend", friendQuery);

                    // 自己的动态
                    AVQuery<AVObject> query21 = AVQuery.getQuery("Article");
                    query21.whereEqualTo("owner", AVUser.getCurrentUser());

                    List<AVQuery<AVObject>> orQueries = new ArrayList<AVQuery<AVObject>>();
                    orQueries.add(query11);
                    orQueries.add(query21);
                    queryArticle3 = AVQuery.or(orQueries);
                } else {
                    // 这里要查询出来user
                    AVQuery<AVObject> userQuery = AVQuery.getQuery("_User");
                    // Otherwise authors are limited to users matching the chosen company, the
                    // chosen region, or both.
                    if (flowCompany) {
                        userQuery.whereEqualTo("company", AVUser.getCurrentUser().get("flowCompany"));
                    }
                    if (flowRegion) {

                        // flowRegion holds a province and optionally a city: a two-entry map such
                        // as {province, city} filters on both, a one-entry map filters on province
                        // only.
                        Map hashMap = (HashMap) AVUser.getCurrentUser().getMap("flowRegion");
                        userQuery.whereEqualTo("province", hashMap.get("province").toString());
                        if (hashMap.size() == 2) {// 城市
                            userQuery.whereEqualTo("city", hashMap.get("city").toString());
                        }
                    }
                    queryArticle3.whereMatchesQuery("owner", userQuery);
                }
                List<AVQuery<AVObject>> queryArticleSelect = new ArrayList<AVQuery<AVObject>>();
                queryArticleSelect.add(queryArticle1);
                queryArticleSelect.add(queryArticle2);
                queryArticleSelect.add(queryArticle3);
                // The two block filters and the preference filter are ANDed, so an article must
                // pass all three.
                queryArticle = AVQuery.and(queryArticleSelect);
            } else {
                // 我想要看到的动态
                List<AVQuery<AVObject>> queryArticleSelect = new ArrayList<AVQuery<AVObject>>();
                queryArticleSelect.add(queryArticle1);
                queryArticleSelect.add(queryArticle2);
                queryArticle = AVQuery.and(queryArticleSelect); // 通过我的黑名单来求出动态
            }
            AVQuery<AVObject> queryCommen = new AVQuery<AVObject>("Comment");
            // 每页只显示n个
            queryArticle.setLimit(queryCount);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Includes bring the owner, company, images, snapshots and their nested users in the
            // same response, so the loop below reads them without further requests.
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

            queryArticle.addDescendingOrder("createdAt");
            try {
                // On a parse failure the loading dialog is closed and the query runs with no upper
                // time bound.
                queryArticle.whereLessThanOrEqualTo("createdAt", df.parse(strCurrentTime));
            } catch (ParseException e) {
                if (e.toString().indexOf("java.net.UnknownHostException") == -1) {
                    e.printStackTrace();
                }
                cancleLoading();
                e.printStackTrace();
            }
            // find() blocks the calling thread until the server replies.
            List<AVObject> listArticle = queryArticle.find();

            if (listArticle != null) {
                judgeCount = listArticle.size();
                // Reports the page size before any row is built, so call can decide on the
                // load-more footer first.
                runCallFunctionInHandler(Values.NEED_HIDE_MORE, listArticle.size());
                articleBeenList = new ArrayList<ArticleBeen>();
                if (listArticle.size() > 0) {
                    if (!isLoadMoreFlgg) {
                        // 如果又刷到了
                        runCallFunctionInHandler(CAHNGE_UI_5);
                    }

                    ArrayList<String> articleId = new ArrayList<String>();
                    if (listArticle.size() > 0) {

                        // 修改时间
                        String endCurrentTime = listArticle.get(listArticle.size() - 1).get("createdAt").toString();
                        // Results are newest first, so the last one is the oldest; the cursor
                        // moves there and the next load more continues from it.
                        absoluteEndTime = ToolDateTime.dateToString((Date) listArticle.get(listArticle.size() - 1).get("createdAt"));
                    }

                    for (int i = 0; i < listArticle.size(); i++) {

                        articleBeen = new ArticleBeen();
                        // Each article is cached as JSON under its id; the handler branches
                        // rebuild AVObjects from this cache rather than keeping the objects.
                        ArticleDataKeeper.setArticleData(getActivity(), listArticle.get(i).getObjectId(), listArticle.get(i).toString());

                        AVUser avOwner = (AVUser) listArticle.get(i).get("owner");
                        // The author is cached only when absent, so an existing entry is kept as
                        // is; caching is skipped when getActivity() returns null.
                        if (getActivity() != null && ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), avOwner.getObjectId()) == null) {
                            ArticleRelatedUserDataKeeper.setCommenSpanUserData(getActivity(), avOwner.getObjectId(), avOwner.toString());
                        }

                        articleBeen.setArticleId(listArticle.get(i).getObjectId());

                        AVUser avuser = (AVUser) listArticle.get(i).get("owner");
                        String userName = "";
                        if (avuser.has("name") && avuser.get("name") != null) {
                            userName = (String) avuser.get("name");
                        }
                        articleBeen.setUserName(userName);

                        Date createDate = (Date) listArticle.get(i).get("createdAt");
                        articleBeen.setCreateDate(createDate);
                        ToolDateTime.formatFriendly(createDate);
                        // shareCount and commentCount are read as Integer, while the like count is
                        // the length of zanUserIdList, or 0 when that list is absent.
                        articleBeen.setShareCount((Integer) listArticle.get(i).get("shareCount"));
                        articleBeen.setCommentCount((Integer) listArticle.get(i).get("commentCount"));
                        List zanHistroy = (ArrayList) listArticle.get(i).get("zanUserIdList");
                        if (zanHistroy == null) {
                            articleBeen.setZanCount(0);
                        } else {
                            articleBeen.setZanCount(zanHistroy.size());
                        }

                        AVFile avFileLogo = avuser.getAVFile("profile");
                        String url = "";
                        if (avFileLogo != null) {
                            // Thumbnails use fixed sizes: 150 by 150 for the avatar, and 300 by
                            // 300 for the short image list kept alongside the full-size URLs.
                            url = avFileLogo.getThumbnailUrl(false, 150, 150);
                        }
                        articleBeen.setLogoUrl(url);

                        AVObject avCompany = null;
                        if (avuser.get("company") != null) {
                            avCompany = (AVObject) avuser.get("company");
                        }
                        String companyName = "";
                        if (avCompany != null && avCompany.get("sn") != null) {
                            companyName = (String) avCompany.get("sn");
                        }

                        String provinceName = "";
                        String cityName = "";
                        if (avuser.get("province") != null) {
                            provinceName = avuser.get("province").toString();
                        }
                        if (avuser.get("city") != null) {
                            cityName = avuser.get("city").toString();
                        }

                        // The location line is the company short name, a space, then province and
                        // city with no space between; a user without a company gets a line
                        // starting with a space.
                        articleBeen.setCompanyAndLocation(companyName + " " + provinceName + cityName);
                        articleBeen.setText((String) listArticle.get(i).get("text"));

                        ArrayList<AVFile> avImagesList = (ArrayList<AVFile>) listArticle.get(i).get("images");
                        ArrayList<String> articleImagesList = new ArrayList<String>();
                        ArrayList<String> articleImagesListShort = new ArrayList<String>();// 短的
                        ArrayList<String> articleCommenList = new ArrayList<String>(); // 每一个评论
                        ArrayList<String> articleCommenListId = new ArrayList<String>(); // 每一个评论的Id
                        ArrayList<String> articleZanList = new ArrayList<String>();
                        ArrayList<String> articleMyCommentList = new ArrayList<String>();
                        ArrayList<String> articleShareList = new ArrayList<String>();
                        // These per-article lists are fields but are replaced for every article,
                        // so each bean keeps its own list objects.
                        articleCommenUserOwnerIdList = new ArrayList<String>();
                        articleCommenUserToIdList = new ArrayList<String>();
                        articleZanSpanIdList = new ArrayList<String>();
                        articleShareSpanIdList = new ArrayList<String>();
                        if (avImagesList != null) {
                            for (int ii = 0; ii < avImagesList.size(); ii++) {
                                AVFile avFile = avImagesList.get(ii);
                                String imageUrl = avFile.getUrl();
                                String imageUrlShort = avFile.getThumbnailUrl(false, 300, 300);
                                articleImagesList.add(imageUrl);
                                articleImagesListShort.add(imageUrlShort);
                            }
                        }
                        articleBeen.setImagesUrlList(articleImagesList);
                        articleBeen.setImagesUrlListShort(articleImagesListShort);

                        // Each snapshot comment adds its text, id, owner id and target id at the
                        // same index in four lists, which newData relies on when it pairs them
                        // again.
                        ArrayList<AVObject> arrComments = (ArrayList<AVObject>) listArticle.get(i).get("commentSnapshot");
                        if (arrComments != null) {
                            for (int j = 0; j < arrComments.size(); j++) {
                                AVObject avComment = arrComments.get(j);
                                String textEach = (String) avComment.get("text");
                                String textEachId = avComment.getObjectId();
                                articleCommenList.add(textEach);
                                articleCommenListId.add(textEachId);
                                AVUser avUserOwner = (AVUser) avComment.get("owner");
                                AVUser avUserTo = (AVUser) avComment.get("to");

                                if (avUserOwner != null) {
                                    userOwnerObjectId = avUserOwner.getObjectId();
                                    articleMyCommentList.add(userOwnerObjectId);

                                    if (avUserTo != null) {
                                        userToObjectId = avUserTo.getObjectId();
                                    } else {
                                        userToObjectId = "";
                                    }
                                }
                                articleCommenUserOwnerIdList.add(userOwnerObjectId);
                                articleCommenUserToIdList.add(userToObjectId);
                                // Owner and target ids enter the shared id list once each, and
                                // only when non-empty.
                                if (!articleCommenUserAllIdList.contains(userOwnerObjectId) && userOwnerObjectId.length() > 0) {// 保证Id不重复
                                    articleCommenUserAllIdList.add(userOwnerObjectId);
                                }
                                if (!articleCommenUserAllIdList.contains(userToObjectId) && userToObjectId.length() > 0) {// 保证Id不重复
                                    articleCommenUserAllIdList.add(userToObjectId);
                                }

                            }
                        }

                        articleBeen.setCommentEachList(articleCommenList);
                        articleBeen.setCommentEachListId(articleCommenListId);
                        articleBeen.setOwnerUserList(articleCommenUserOwnerIdList);
                        articleBeen.setToUserList(articleCommenUserToIdList);

                        // zanUserId and shareUserId end with only the last id from their snapshot
                        // loop, or an empty string when the snapshot is empty; those two values
                        // join the shared id list, and newData removes duplicates.
                        String zanUserId = "";
                        String shareUserId = "";
                        ArrayList<AVObject> avUserZan = (ArrayList<AVObject>) listArticle.get(i).get("zanUserSnapshot");
                        if (avUserZan != null) {
                            for (int z = 0; z < avUserZan.size(); z++) {
                                zanUserId = avUserZan.get(z).getObjectId();
                                articleZanList.add(zanUserId);
                            }
                        }
                        ArrayList<AVObject> avUserShare = (ArrayList<AVObject>) listArticle.get(i).get("shareUserSnapshot");
                        if (avUserShare != null && avUserShare.size() > 0) {
                            for (int j = 0; j < avUserShare.size(); j++) {
                                if (avUserShare.get(j).getObjectId() != null) {
                                    shareUserId = avUserShare.get(j).getObjectId();
                                    articleShareList.add(shareUserId);
                                }

                            }
                        }

                        // 把所有显示的userId都保存到一个集合里，然后去请求
                        articleCommenUserAllIdList.add(zanUserId);
                        articleCommenUserAllIdList.add(shareUserId);

                        // Full like, share and comment user id lists are appended without checks;
                        // duplicates go in newData before the user query.
                        ArrayList<String> avUserZanHistory = (ArrayList<String>) listArticle.get(i).get("zanUserIdList");
                        if (avUserZanHistory != null) {
                            for (int j = 0; j < avUserZanHistory.size(); j++) {
                                articleCommenUserAllIdList.add(avUserZanHistory.get(j));
                            }
                        }
                        ArrayList<String> avUserShareHistory = (ArrayList<String>) listArticle.get(i).get("shareUserIdList");
                        if (avUserShareHistory != null) {
                            for (int j = 0; j < avUserShareHistory.size(); j++) {
                                articleCommenUserAllIdList.add(avUserShareHistory.get(j));
                            }
                        }

                        ArrayList<String> avUserCommentHistory = (ArrayList<String>) listArticle.get(i).get("commentUserIdList");
                        if (avUserCommentHistory != null) {
                            for (int j = 0; j < avUserCommentHistory.size(); j++) {
                                articleCommenUserAllIdList.add(avUserCommentHistory.get(j));
                            }
                        }

                        ArrayList<String> arrayListAtUserIds = new ArrayList<String>();
                        ArrayList jsonArrays = (ArrayList) listArticle.get(i).get("tags");
                        // relateUsers is a JSON object whose values are user objects; each value's
                        // objectId is an @-mentioned user, kept both for the user fetch and for
                        // name replacement in newData.
                        JSONObject avUserRelatedUserId = (JSONObject) listArticle.get(i).get("relateUsers");
                        String userId;
                        if (avUserRelatedUserId != null) {
                            Object objects[] = avUserRelatedUserId.values().toArray();
                            for (int m = 0; m < objects.length; m++) {
                                JSONObject jsonObject = (JSONObject) objects[m];
                                userId = jsonObject.get("objectId").toString();
                                articleCommenUserAllIdList.add(userId);
                                arrayListAtUserIds.add(userId);
                            }
                        }

                        articleBeen.setCommentUserList(articleMyCommentList);
                        articleBeen.setZanUserList(articleZanList);
                        articleBeen.setShareUserList(articleShareList);
                        articleBeen.setArrayListAtUserIds(arrayListAtUserIds);
                        articleBeen.setJsonArrays(jsonArrays);
                        articleBeenList.add(articleBeen);
                    }
                } else {
                    if (!isLoadMoreFlgg) {
                        runCallFunctionInHandler(CAHNGE_UI_3);
                    }
                }
                // creatDate runs for every non-null result, an empty page included, so CAHNGE_UI_6
                // is sent for that case too.
                creatDate();
            } else {
                // A null result only closes the loading dialog.
                runCallFunctionInHandler(CAHNGE_UI_4);
            }
        }
    }

    private int judgeCount = 0;

    /**
     * Runs on the worker thread. First load or refresh builds a new list that CAHNGE_UI_6 puts in
     * place of itemEntities, and load more appends to it. Any adapter built on the old list must
     * therefore be recreated, which CAHNGE_UI_6 does.
     */
    void newData() {
        // For load more both names point to one list, so rows added below enter the visible list
        // on this worker thread before CAHNGE_UI_6 redraws it.
        itemEntitiesForUpdate = itemEntities;
        if (isRefreshDataFlgg || isCreated) {
            itemEntitiesForUpdate = new ArrayList<ArticleItemEntity>();
        }

        // Dedup before the whereContainedIn query; [a, b, a] becomes [a, b].
        articleCommenUserAllIdList = removeDuplicate(articleCommenUserAllIdList);

        AVQuery<AVObject> queryCommenSpanUser = new AVQuery<AVObject>("_User");
        // One query fetches every referenced user, and those not yet cached are stored for the
        // comment and mention lookups below. A failure is only logged, and rows are still built
        // from whatever the cache holds.
        queryCommenSpanUser.whereContainedIn("objectId", articleCommenUserAllIdList);
        try {
            List<AVObject> listUser = queryCommenSpanUser.find();

            if (listUser != null && listUser.size() > 0) {
                listCommenSpanUser = listUser;
                for (int i = 0; i < listCommenSpanUser.size(); i++) {
                    if (ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), listUser.get(i).getObjectId()) == null) {
                        ArticleRelatedUserDataKeeper.setCommenSpanUserData(getActivity(), listUser.get(i).getObjectId(), listUser.get(i).toString());
                    }
                }

            }
        } catch (AVException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < articleBeenList.size(); i++) {

            ArrayList<String> CommenObjectIds = new ArrayList<String>();
            ArrayList<String> getOwnerAndToObject = new ArrayList<String>();

            ArrayList<String> url_Image = articleBeenList.get(i).getImagesUrlList();
            ArrayList<String> url_ImageShort = articleBeenList.get(i).getImagesUrlListShort();
            articleBeenList.get(i).getCommentEachList();
            List<CommentBean> list = new ArrayList<CommentBean>();

            // Rebuilds each comment: owner and target ids come from the cached users at the same
            // index and stay empty strings when the owner is not cached or parsing fails.
            for (int mmm = 0; mmm < articleBeenList.get(i).getCommentEachList().size(); mmm++) {
                String text = (String) articleBeenList.get(i).getCommentEachList().get(mmm);
                String commenId = (String) articleBeenList.get(i).getCommentEachListId().get(mmm);
                String ownerUserId = "";
                String toUserId = "";
                CommentBean been = new CommentBean();

                if (ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), articleBeenList.get(i).getOwnerUserList().get(mmm)) != null) {
                    try {
                        ownerUserId = ((AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), articleBeenList.get(i).getOwnerUserList().get(mmm)))).getObjectId();

                        AVUser avuserTo = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), articleBeenList.get(i).getToUserList().get(mmm)));
                        if (avuserTo != null) {
                            toUserId = avuserTo.getObjectId();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                been.setCommentNicknameOwner(ownerUserId);
                been.setCommentNicknameTo(toUserId);
                been.setCommentContent(text);

                // Server comments get a plain SpannableString, whereas publishComment runs new
                // text through the emoji converter.
                been.setSpannableString(new SpannableString(text));
                been.setCommentContentId(commenId);
                list.add(been);

            }

            List<SpannableString> spannableList = new ArrayList<SpannableString>();
            // The body reads article i on each pass, so spannableList gets one copy of article i's
            // reworked text per article in the batch, and entry i is the one handed to the row.
            for (int m = 0; m < articleBeenList.size(); m++) {
                // 两次转换使换行不一样
                String emojiStr = articleBeenList.get(i).getText();
                // Line breaks are normalized to double spacing: 'a\n\nb\nc' first becomes
                // 'a\nb\nc', then 'a\n\nb\n\nc'.
                emojiStr = emojiStr.replace("\n\n", "\n");
                emojiStr = emojiStr.replace("\n", "\n\n");
                // 1.是否有记录
                // 2.替换
                if (articleBeenList.get(i).getArrayListAtUserIds() != null && articleBeenList.get(i).getArrayListAtUserIds().size() > 0) {
                    for (int j = 0; j < articleBeenList.get(i).getArrayListAtUserIds().size(); j++) {
                        try {
                            AVObject avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(getActivity(), articleBeenList.get(i).getArrayListAtUserIds().get(j)));
                            // A mentioned user's name is replaced by the note name the current
                            // user saved. Entries start with the owner's id and a space, so for
                            // current user u1 the entry 'u1 Ann' replaces the name with 'Ann';
                            // entries from another account are skipped.
                            if (avUser != null
                                    && NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(getActivity(), avUser.getObjectId()) != null
                                    && NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(getActivity(), avUser.getObjectId()).startsWith(
                                    AVUser.getCurrentUser().getObjectId())) {
                                String userNoteName = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(getActivity(), avUser.getObjectId());
                                userNoteName = userNoteName.split(" ")[1];
                                emojiStr = emojiStr.replace(avUser.get("name").toString(), userNoteName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                spannableList.add(new SpannableString(emojiStr));

            }

            ArticleItemEntity entity = null;
            // The row receives both the raw text and the reworked display text, plus the handler.
            entity = new ArticleItemEntity(articleBeenList.get(i).getArticleId(), articleBeenList.get(i).getLogoUrl(), articleBeenList.get(i).getUserName(), articleBeenList
                    .get(i).getCreateDate(), articleBeenList.get(i).getCompanyAndLocation(), articleBeenList.get(i).getText(), articleBeenList.get(i).getZanCount(),
                    articleBeenList.get(i).getShareCount(), articleBeenList.get(i).getCommentCount(), url_Image, url_ImageShort, // 最后一个为短的
                    list, handler, articleBeenList.get(i).getZanUserList(), articleBeenList.get(i).getShareUserList(), articleBeenList.get(i).getOwnerUserList(), articleBeenList.get(i)
                    .getJsonArrays(), articleBeenList.get(i).getArrayListAtUserIds(), spannableList.get(i));

            itemEntitiesForUpdate.add(entity);

            // Set once per added row, so a page with no articles leaves it false and CAHNGE_UI_6
            // skips the load-more finish.
            isLoadMoreSuccess = true;// 为后来的赋值

        }
        flagSuccess = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pull-to-refresh: resets the cursor to now, ends any load-more state, marks the fetch as a
     * refresh so results replace the list, and starts a worker unless one is running. On
     * AVException the pull animation is stopped on the main thread through handler.post.
     */
    @Override
    public void onRefresh() {
        isRefreshDataForNotification = true;
        absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());

        if (isLoadMoreFlgg) {
            onLoad();
            isLoadMoreFlgg = false;
        }
        isRefreshDataFlgg = true;
        // 刷新动态--从服务器重新查找数据
        if (lockRefresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lockRefresh = false;
                        getSeverArticle(absoluteEndTime, queryCount);
                        lockRefresh = true;
                    } catch (AVException e) {
                        lockRefresh = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoad();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Fetches the page older than the cursor and appends it. It does nothing once a short page has
     * set hideLoadFlag, or while a previous load-more worker holds lockLoadMore.
     */
    @Override
    public void onLoadMore() {
        // 加载更多数据
        if (!hideLoadFlag) {
            isCreated = false;
            isRefreshDataFlgg = false;
            isLoadMoreFlgg = true;
            isLoadMoreSuccess = false;
            isLoading = false;

            if (!lockLoadMore) {
                isLoading = true;
                lockLoadMore = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lockLoadMore = true;
                            getSeverArticle(absoluteEndTime, queryCount);
                            lockLoadMore = false;
                        } catch (AVException e) {
                            lockLoadMore = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoad();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }

    }

    /**
     * Ends both the pull and the footer animations and labels the last refresh '刚刚' ('just now').
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Runs newData on the worker and hands its outcome to call through RESULT_REFRESH. flagSuccess
     * is not cleared here, so after one successful run every later run that returns normally also
     * yields 2; an exception yields -1.
     */
    void creatDate() {
        // 结果：2 数据成功拿到，-1 出错，0 其他
        int result = 0;
        try {
            newData();

            if (flagSuccess) {
                result = 2;
            }
        } catch (Exception e) {
            result = -1;// 网络和数据不能加载
        }
        // RESULT_REFRESH must be written before CAHNGE_UI_6 is sent, because call reads it there.
        RESULT_REFRESH = result;
        runCallFunctionInHandler(CAHNGE_UI_6);

    }

    /**
     * Handles results from screens this fragment starts: comment copy/delete, preference or tag
     * screens asking for a reload, the in-app share, and comment copy/report. Each branch needs
     * both its request code and the matching result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE && resultCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_RESULT_CODE) {
            // 发布成功返回时不做处理
        } else if (requestCode == Values.STATE_REQUEST_CODE_COPY_DELET && resultCode == Values.STATE_RESULT_CODE_COPY_DELET) {// 拷贝还是删除
            ClipboardManager cmb;
            // result names the chosen action; the comment id comes from the shared
            // Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_ID, and the row from
            // Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_COMMENT.
            String result = data.getStringExtra("result");
            String idClick = Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_ID;
            if (result.equals("删除")) {
                AVQuery avCommen = new AVQuery("Comment");
                avCommen.whereEqualTo("objectId", idClick);
                avCommen.deleteAllInBackground(new DeleteCallback() {

                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // After the server delete, the comment at listDeletId leaves the list
                            // saved with the 'Alert' message, and the row's count drops by one.
                            int positionList = Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_COMMENT;
                            list.remove(listDeletId);
                            itemEntities.get(positionList).setCommentCount(itemEntities.get(positionList).getCommentCount() - 1);
                            runCallFunctionInHandler(Values.NOTIFY_DATA);
                        } else {
                            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
                        }

                    }
                });
            } else if (result.equals("复制")) {

                cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(list.get(listDeletId).getCommentContent());

            }

        } else if (requestCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST && resultCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT) {
            // A returning preference or tag screen reloads from now as a first load, so rows
            // matching the new filters replace the list.
            isPianhao = true;
            absoluteEndTime = DateUtil.systemToString(System.currentTimeMillis());

            isCreated = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSeverArticle(absoluteEndTime, queryCount);
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK) {
            // 成功
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");

            // Counts an in-app share the same way the share callback counts the other channels,
            // with type 4.
            int countShare = itemEntities.get(positionShare).getShareCount();
            countShare = countShare + 1;
            itemEntities.get(positionShare).setShareCount(countShare);
            ArrayList<String> userIds = new ArrayList<String>();

            userIds = itemEntities.get(positionShare).getShareUserIds();
            String currentUserId = AVUser.getCurrentUser().getObjectId();
            if (userIds != null && !userIds.contains(currentUserId)) {
                userIds.add(AVUser.getCurrentUser().getObjectId());
            }
            itemEntities.get(positionShare).setShareUserIds(userIds);

            AVObject avShare = new AVObject("Share");
            avShare.put("owner", AVUser.getCurrentUser());
            avShare.put("article", avArticleShare);
            avShare.put("type", 4);
            avShare.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        runCallFunctionInHandler(Values.NOTIFY_DATA);
                    } else {
                        e.printStackTrace();
                    }
                }
            });


        } else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL) {
            sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
        } else if (requestCode == Values.STATE_REQUEST_CODE_COPY_REPORT && resultCode == Values.STATE_REQUEST_CODE_COPY_REPORT) {// 复制
            // The popup's result code is compared with the request code constant itself.
            String result = data.getStringExtra("result");
            if (result.equals("复制")) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (textViewCommentCopy != null) {
                    CharSequence copiedText = textViewCommentCopy.getText();
                    if (copiedText != null && copiedText.length() > 0) {
                        // Comment rows show "name:text". Everything after the first colon is
                        // copied, so "Bob:a:b" copies "a:b". Text without a colon copies nothing,
                        // but the toast still shows.
                        if (copiedText.toString().indexOf(":") != -1) {
                            String[] parts = copiedText.toString().split(":", 2);
                            if (parts.length > 1) {
                                String newStrin = "";
                                for (int i = 1; i < parts.length; i++) {
                                    newStrin = newStrin + parts[i];
                                }

                                cmb.setText(newStrin);
                            }
                        }


                    }

                    sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已复制到粘贴板");
                }
            } else if (result.equals("举报")) {
                // 评论举报

                Intent goReportActivityForDynamic = new Intent(getActivity(), ReportActivityForDynamic.class);
                // The report screen for a comment is opened with no extras.
                startActivity(goReportActivityForDynamic);
            }

        }
    }

    /**
     * 显示长按复制的文字
     */
    void showLongClickCopyText(View v) {

        // Shows a one-entry copy menu above v, placed the same way as the article long-click menu;
        // choosing it copies Values.TEXT_FOR_COPY_CONTENT.
        ArrayList<String> titles = new ArrayList<String>();

        titles.add("拷贝");

        View view;
        PopUpwindowLayoutLongClick popUpwindowLayout;
        final PopupWindow popupWindow;
        mInflater = getActivity().getLayoutInflater();
        view = mInflater.inflate(R.layout.popupwindow_long_click, null);
        popUpwindowLayout = (PopUpwindowLayoutLongClick) view.findViewById(R.id.llayout_popupwindow);
        popUpwindowLayout.initViews(getActivity(), titles, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = view.getMeasuredWidth(); // 获取测量后的宽度
        int popupHeight = view.getMeasuredHeight(); // 获取测量后的高度

        int[] location = new int[2];

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        v.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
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

                    default:
                        break;
                }
            }
        });
    }

    //////////////////// 键盘处理的方法////////////

    /**
     * 显示软件盘
     */
    void showEmojiEdite() {
        // Opens the comment bar in the host activity: forces the keyboard, swaps the bottom bar
        // for the input bar, and wires the face button, send button and text watcher. Views are
        // looked up in the activity on each call, so its layout must contain sign_et, rzlay,
        // ll_facechoose, FaceRelativeLayout, bt_send and iv_biaoqing.
        context = getActivity();
        msgEdit = (EditText) context.findViewById(R.id.sign_et);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(msgEdit, InputMethodManager.SHOW_FORCED);

        showEmojiView();

        rzlay = (ResizeLayout) context.findViewById(R.id.rzlay);
        view = context.findViewById(R.id.ll_facechoose);
        emojiLayout = (EmojiFaceRelativeLayout) context.findViewById(R.id.FaceRelativeLayout);
        emojiLayout.setEditText(msgEdit);

        sendBtn = (Button) context.findViewById(R.id.bt_send);
        faceBtn = (ImageView) context.findViewById(R.id.iv_biaoqing);

        faceBtn.setImageResource(R.drawable.btn_faceback_selector);
        faceBtn.setTag(R.drawable.btn_faceback_selector);
        // When the layout shrinks the input takes focus; when it grows it loses focusability,
        // unless the emoji panel is hidden, in which case focus is requested again.
        rzlay.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                } else {
                    msgEdit.setFocusable(false);
                    msgEdit.setFocusableInTouchMode(false);
                }

                if (view.getVisibility() == View.GONE) {
                    msgEdit.setFocusable(true);
                    msgEdit.setFocusableInTouchMode(true);
                    msgEdit.requestFocus();
                }
            }
        });
        msgEdit.setHint("评论");
        faceBtn.setImageResource(R.drawable.btn_face_selector);
        faceBtn.setTag(R.drawable.btn_face_selector);

        view.setVisibility(View.GONE);
        curTat = 1;
        faceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap swaps between emoji panel and keyboard: on shows the panel and hides
                // the keyboard, off does the reverse, and the icon and its tag follow the state.
                emojiFlag = !emojiFlag;
                if (emojiFlag) {
                    msgEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(faceBtn.getWindowToken(), 0);
                    view.setVisibility(View.VISIBLE);
                    faceBtn.setImageResource(R.drawable.btn_faceback_selector);
                    faceBtn.setTag(R.drawable.btn_faceback_selector);
                } else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(msgEdit, 0);
                    view.setVisibility(View.GONE);
                    faceBtn.setImageResource(R.drawable.btn_face_selector);
                    faceBtn.setTag(R.drawable.btn_face_selector);
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Publishes the text, then clears the field and closes keyboard and emoji bar
                // whether or not the text was accepted.
                String str = msgEdit.getText().toString();
                if (isCommentNotEmpty(str.trim())) {
                    publishComment(str);
                }

                msgEdit.setText("");
                msgEdit.setHint("评论");

                emojiFlag = false;
                view.setVisibility(View.GONE);
                faceBtn.setImageResource(R.drawable.btn_face_selector);
                faceBtn.setTag(R.drawable.btn_face_selector);
                msgEdit.setFocusable(true);
                msgEdit.setFocusableInTouchMode(true);
                msgEdit.requestFocus();
                HideKeyboard(msgEdit);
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
                // The send button background shows whether the field holds any text.
                if (s != null && s.length() > 0) {// 输入的时候
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
                } else {
                    sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
                }
            }
        });

    }

    /**
     * Shows the input bar and hides the bottom bar and its line; INVISIBLE keeps their space in
     * the layout, unlike GONE.
     */
    void showEmojiView() {
        getActivity().findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.layoutBottom).setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showEmojiView, restoring the bottom bar and removing the input bar from the layout.
     */
    void closeEmojiView() {
        getActivity().findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
        getActivity().findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);

    }

    /**
     * Hides the keyboard through the view's application window token, and does nothing when the
     * input method manager reports no active input.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }

    }

    /**
     * 点击键盘，弹出，然后收起的方法
     */
    public static void KeyBoard(final EditText txtSearchKey, final String status) {
        // status 'open' forces the keyboard open for the field; any other value hides it.
        InputMethodManager m = (InputMethodManager) txtSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (status.equals("open")) {
            m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
        } else {
            m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
        }

    }

    /**
     * 查找通知
     */
    void queryNotifycation() {
        // Counts or pages the current user's notifications and sends the count to call with
        // CAHNGE_UI_NOTIFCATION. For first load or refresh it asks for notifications newer than
        // the stored last-refresh time; for load more, those at or before the stored load-more
        // time.
        if(AVUser.getCurrentUser()==null){
            return;
        }
        String curentTime = "";
        if (isCreated || isRefreshDataFlgg) {
            if (NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeRefresh") != null
                    && NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeRefresh").length() >= 1) {
                curentTime = NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeRefresh");
            } else {
                // Without a stored time the fallback is half of the current epoch milliseconds, an
                // instant far in the past, so the lower bound admits older notifications too.
                curentTime = DateUtil.systemToString(System.currentTimeMillis() / 2);
            }

        } else if (isLoadMoreFlgg) {
            if (NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeLoadMore") != null
                    && NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeLoadMore").length() >= 1) {
                curentTime = NotificationTimeDataKeeper.getNotificationTimeData(getActivity(), "notificationLastTimeLoadMore");
            } else {
                curentTime = DateUtil.systemToString(System.currentTimeMillis() / 2);
            }
        }

        AVQuery<AVObject> queryNotifycation = AVQuery.getQuery("Notification");
        queryNotifycation.include("relateUser");
        queryNotifycation.whereEqualTo("ownerId", AVUser.getCurrentUser().getObjectId());

        queryNotifycation.addDescendingOrder("createdAt");
        // The limit also caps the count: with 15 new notifications the query returns 10 and the
        // banner shows 10.
        queryNotifycation.setLimit(queryCount);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (isCreated || isRefreshDataFlgg) {
                queryNotifycation.whereGreaterThan("createdAt", dateFormat.parse(curentTime));
            } else if (isLoadMoreFlgg) {
                // 从上次最早到最晚查询到的
                queryNotifycation.whereLessThanOrEqualTo("createdAt", dateFormat.parse(curentTime));

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 添加查询通知
        try {

            List<AVObject> list = queryNotifycation.find();
            int count = list.size();

            if (count > 0) {
                if (isCreated || isRefreshDataFlgg) {
                    intNotification = list.size();
                    // After counting, the last-refresh time becomes now, so the next refresh does
                    // not count the same notifications again.
                    NotificationTimeDataKeeper.setNotificationTimeData(getActivity(), "notificationLastTimeRefresh", DateUtil.systemToString(System.currentTimeMillis()));
                } else if (isLoadMoreFlgg) {
                    // Load more stores the oldest returned createdAt as its next paging point and
                    // leaves intNotification unchanged.
                    NotificationTimeDataKeeper.setNotificationTimeData(getActivity(), "notificationLastTimeLoadMore", ToolDateTime.dateToString((Date) list.get(list.size() - 1).get("createdAt")));
                }

            } else {
                // No results sets the count to 0 in either mode, which hides the banner.
                intNotification = 0;
            }
            runCallFunctionInHandler(CAHNGE_UI_NOTIFCATION, intNotification);

        } catch (AVException e) {
            e.printStackTrace();
        }

    }

    // 去除list重复数据
    public static ArrayList removeDuplicate(ArrayList list) {
        // Removes later duplicates in place and returns the same list, keeping each first
        // occurrence. For [a, b, a, c, b]: i=0 removes the a at index 2, giving [a, b, c, b]; i=1
        // removes the last b, giving [a, b, c]. j runs from the end down, so a removal never
        // shifts an index still to be checked; the cost grows with the square of the size.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }
}
