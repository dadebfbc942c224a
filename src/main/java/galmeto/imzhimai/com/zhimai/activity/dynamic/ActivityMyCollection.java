/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list and lets the user like,
 * comment on, share, copy, report, uncollect or delete them. Loads run on worker threads in one
 * order: the data source is reset or paged, each fetched row's "article" pointer is appended to
 * the static myCollection, owners are queried, the text caches are rebuilt, and
 * call(CALL_UPDATE_REFRESH) gives the list to the adapter. The adapter reports row actions as
 * Messages to the handler, whose what code picks a branch. Most branches edit an AVObject in
 * myCollection in place and redraw. Child screens answer through onActivityResult, with stored
 * indexes telling which row a result belongs to.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk.ShareResultMyCallBack;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.datasource.AVQueryUser;
import galmeto.imzhimai.com.zhimai.datasource.MyArticleCollectionDS;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog.DialogClickListener;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.dt.MyArticleCollectionItemAdapter;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.NetJudgeUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView.OnFooterRefreshListener;
import galmeto.imzhimai.com.zhimai.view.PullToRefreshView.OnHeaderRefreshListener;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.photoview.ArticleBeen;
import galmeto.imzhimai.com.zhimai.view.dt.xlistview.XListView;

/**
 * 我的收藏
 */
public class ActivityMyCollection extends BaseActivity {
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Static, so shared by every instance of this screen; in this class only upDateBackFromSingle
	 * reads it, removing itemEntityForSingle.
	 */
	private static ArrayList<ArticleItemEntity> itemEntities = new ArrayList<ArticleItemEntity>();
	private static ArrayList<ArticleItemEntity> itemEntitiesForUpdate = new ArrayList<ArticleItemEntity>();
	/**
	 * Cache of display line counts for article text, filled by prepareDataInbackground under the
	 * article objectId. It is public and static so other classes can reach it, and
	 * resetPrepareData replaces it with a new empty map.
	 */
	public static HashMap mapLines = new HashMap();
	/**
	 * Cache from article objectId to the article text as a SpannableString, with emoji codes
	 * converted when the text holds both '[' and ']'.
	 */
	public static HashMap mapTextEmoji = new HashMap();
	/**
	 * One map per article index in myCollection; each map goes from comment objectId to that
	 * comment's text as a SpannableString.
	 */
	public static List<Map> listMapComment = new ArrayList<Map>();
	private LinearLayout ll_pianhao;// 返回键
	/**
	 * Static holder read and written through the static accessors below; upDateBackFromSingle
	 * removes this entity from itemEntities.
	 */
	private static ArticleItemEntity itemEntityForSingle;
	private static ArticleItemEntity itemEntityForPublish;
	private String absoluteEndTime;
	private Activity activity;
	private AVObject avArticle;
	private LinearLayout ll_fabu;
	private LinearLayout notifycation;// Notification
	private TextView tv_notifycation;
	private TextView tv_dsc;
	/**
	 * The comment TextView last long-pressed; onActivityResult reads its text when the copy/report
	 * screen returns "复制".
	 */
	private static TextView textViewCommentCopy;
	// -----下拉刷新视图
	private PullToRefreshView refreshView;
	private boolean isRefreshDataForNotification = false;
	private LayoutInflater mInflater;
	/**
	 * Hint placed in the comment box by showEmojiEdite: the replied-to user's display name for a
	 * reply, or "评论" for a new comment.
	 */
	private String hintKeyBord = "";
	// 背景蒙板
	private View mainRootView;
	private int count;
	private LinearLayout ll_has_net;
	private LinearLayout ll_no_net_erro_gone;
	private LinearLayout ll_no_dynamic_gone;
	private Button bt_go_publish;
	private ImageView iv_refresh_no_dynamic;
	private ImageView iv_refresh;
	private static CommentAdapter adapter;
	private static int positionShare;
	/**
	 * Index in myCollection of the article being shared; setShare writes the updated article back
	 * at this index.
	 */
	private int curTat;
	private int[] imgs;
	private Button sendBtn;
	private ImageView faceBtn;
	public EditText msgEdit;
	EmojiFaceRelativeLayout emojiLayout;
	private View view;
	private View circleView;
	private CommentNoScrollListView commentList;
	private List<CommentBean> list;
	private boolean isReply = false;
	/**
	 * The comment being replied to; publishComment takes its owner as the "to" user when isReply
	 * is true.
	 */
	private AVObject avCommentReply;
	/**
	 * Index in myCollection of the article whose comment was tapped, taken from msg.arg2.
	 */
	private int listDeletId;
	/**
	 * Index of the tapped comment inside that article's commentSnapshot list, taken from msg.arg1.
	 */
	private int listeachDeletId;
	private TextView textViewTitle;
	private AVObject userWhoseArticle = null;
	private Context ctx = ActivityMyCollection.this;
	private ListView listView;
	private XListView listview;
	private View ll_emoji_gone;
	/**
	 * Static list of article AVObjects on screen. Full reloads replace it with a new list, and
	 * load-more swaps in an enlarged copy, so code holding the old reference keeps the old
	 * contents.
	 */
	private static ArrayList<AVObject> myCollection;
	/**
	 * Static so upDateBackFromSingle can reach it; it is null until onCreate has run.
	 */
	private static MyArticleCollectionItemAdapter artivleItemAdapter;
	public InputSignPopupWindow popupWindow;
	private int position;
	// 下拉刷新、集合，上拉加载更多
	private int queryCount = 10;
	private boolean isClickUserName = false;
	private boolean isRefreshDataFlgg = false;
	private boolean isCreated = true;
	private boolean isLoadMoreFlgg = false;
	private boolean isLoadMoreSuccess = false;
	private boolean isLoading = false;
	/**
	 * The article being shared; set when a share starts and used again by setShare after the share
	 * result comes back.
	 */
	private AVObject avArticleShare = null;
	/**
	 * Share channel code stored on the Share record: 1, 2 and 3 are set from the share callback, 4
	 * for sharing to in-app friends.
	 */
	private int Sharetype = 0;
	private boolean isNewPublishRefresh = false;
	private int intNotification = 0;
	private String titleUrl = "";
	private String shortId = "";
	private Activity context;
	private boolean isListView = true;
	private boolean isNetWorkNotAccess = false;
	private boolean isNoDynamic = false;
	private boolean hideLoadFlag = false;
	private MyArticleCollectionDS dataSource;
	/**
	 * These three flags mark which load finished; call() checks them in the order create, refresh,
	 * load-more and clears the first one set, ending the matching spinner.
	 */
	private boolean isCreatedSuccess = false;
	private boolean refreshSuccess = false;
	private boolean LoadMoreSuccess = false;
	private ArrayList<ArticleBeen> articleBeenList;
	private ArrayList<AVObject> avObjects = new ArrayList<AVObject>();
	/**
	 * Index of the article opened in the detail screen; the delete and update results from that
	 * screen act on this row.
	 */
	private int positionGoSigle = 0;

	public static ArticleItemEntity getItemEntityForSingle() {
		return itemEntityForSingle;
	}

	public static void setItemEntityForSingle(
			ArticleItemEntity itemEntityForSingle2) {
		itemEntityForSingle = itemEntityForSingle2;
	}

	public static ArticleItemEntity getItemEntityForPublish() {
		return itemEntityForPublish;
	}

	/**
	 * Static, and needs onCreate to have created artivleItemAdapter first; otherwise the notify
	 * call has no adapter to use.
	 */
	public static void upDateBackFromSingle() {
		itemEntities.remove(itemEntityForSingle);
		artivleItemAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dynamic_for_my_collection);
		// findViews must run before addAction, which attaches listeners to the views it looks up.
		findViews();
		addAction();
		// Starts with the list container shown and both the offline and the empty views hidden;
		// the loaders switch these later.
		ll_has_net.setVisibility(View.VISIBLE);
		ll_no_net_erro_gone.setVisibility(View.GONE);
		ll_no_dynamic_gone.setVisibility(View.GONE);
		// 一开始是直接隐藏的
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status bar is asked for only on KitKat and later; the tint manager then
			// colours the bar with main_color.
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);// 通知栏所需颜色

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// The data source and adapter must exist before RefreshAsCreated, which resets the source
		// and later gives the adapter its items.
		dataSource = new MyArticleCollectionDS();
		// The adapter gets this activity's handler, so row taps, long presses and menu actions
		// come back as Messages handled below.
		artivleItemAdapter = new MyArticleCollectionItemAdapter(handler, this);
		listView.setAdapter(artivleItemAdapter);
		// 普通方式,数据是动态加载
		RefreshAsCreated();
	}

	@Override
	public void call(int callID, Object... args) {
		// Reached from the loaders once a fetch and the cache rebuild have been started. Example:
		// after a pull-down refresh refreshSuccess is true, so the header spinner stops, the flag
		// is cleared and the new list is shown.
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
				artivleItemAdapter.setItems(myCollection);
				artivleItemAdapter.notifyDataSetChanged();
				// An empty result swaps the list for the "no content" view; a non-empty one shows
				// the list again.
				if (myCollection.size() == 0) {
					ll_no_dynamic_gone.setVisibility(View.VISIBLE);
					ll_has_net.setVisibility(View.GONE);
				} else {
					ll_has_net.setVisibility(View.VISIBLE);
					ll_no_dynamic_gone.setVisibility(View.GONE);
				}
			}
		} else if (callID == Values.CALL_PEOPLE_GET_AVOBJECT) {
			// Raised by goPeopleMsgActivity; args[0] is the user's objectId, passed on as
			// "userId".
			Intent intent = new Intent(this, PeopleMsgActivity.class);
			intent.putExtra("userId", args[0].toString());
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
		}
	}

	@Override
	public void findViews() {
		ll_pianhao = (LinearLayout) findViewById(R.id.ll_pianhao);
		ll_fabu = (LinearLayout) findViewById(R.id.ll_fabu);
		notifycation = (LinearLayout) findViewById(R.id.notifycation);
		tv_notifycation = (TextView) findViewById(R.id.tv_notifycation);
		mainRootView = findViewById(R.id.mainRootViewRl);
		bt_go_publish = (Button) findViewById(R.id.bt_go_publish);
		iv_refresh_no_dynamic = (ImageView) findViewById(R.id.iv_refresh_no_dynamic);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		// ll_has_net holds the list, ll_no_net_erro_gone the offline message and
		// ll_no_dynamic_gone the empty-list message; the loaders show one of them at a time.
		ll_has_net = (LinearLayout) findViewById(R.id.ll_listView);
		ll_no_net_erro_gone = (LinearLayout) findViewById(R.id.ll_no_net_erro);
		ll_no_dynamic_gone = (LinearLayout) findViewById(R.id.ll_no_dynamic);
		tv_dsc = (TextView) findViewById(R.id.tv_dsc);
		listView = (ListView) findViewById(R.id.listView);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		ll_emoji_gone = findViewById(R.id.ll_emoji_gone);
		// The comment input bar starts hidden; showEmojiView and closeEmojiView toggle this same
		// view.
		ll_emoji_gone.setVisibility(View.GONE);
	}

	@Override
	public void runCallFunctionInHandler(int callID, Object... args) {
		super.runCallFunctionInHandler(callID, args);
	}

	/**
	 * Dispatches row events from MyArticleCollectionItemAdapter by msg.what; arg1, arg2 and obj
	 * carry positions, articles or views as each branch reads them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message other than a comment tap closes the input bar first, so starting another
			// action dismisses a half-typed comment.
			if (msg.what != Values.ARTICLE_COMMENT_MSG_WHAT) {
				closeEmojiView();
			}
			if (msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND) {
				String str = (String) msg.obj;
				if (isCommentNotEmpty(str.trim())) {
				}
			} else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT) {
				// Like toggle: DynamicUtils.setZan returns an array whose first entry is the
				// updated article, stored back at row msg.arg1.
				AVObject avArticle = (AVObject) msg.obj;
				int position = msg.arg1;
				avArticle = DynamicUtils.setZan(avArticle)[0];
				myCollection.set(position, avArticle);
				artivleItemAdapter.notifyDataSetChanged();
			}
			// --------分享
			else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
				// Keeps the row and article so setShare can update them once the share result is
				// known, which may be after a child screen returns.
				positionShare = msg.arg1;
				avArticleShare = (AVObject) msg.obj;
				AVUser owner = avArticleShare.getAVUser("owner");
				AVFile avatar = owner.getAVFile("profile");
				if (avArticleShare.get("shortId") != null) {
					shortId = avArticleShare.get("shortId").toString();
				}
				// The share link is an online config template with two placeholders. Example:
				// "{shortId}" becomes the article's shortId and "{user.zm}" becomes the current
				// user's "zm" field.
				String urlMyWeb = AVAnalytics.getConfigParams(
						ActivityMyCollection.this, "articleShareUrl");
				urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
				urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser()
						.get("zm").toString());
				titleUrl = urlMyWeb;
				String content = "";
				if (avArticleShare.getString("text") != null) {
					content = avArticleShare.getString("text");
				}
				String imageUrl = "http://m.app.example/img/logo.png";
				// Without an owner profile file the fixed logo URL is shared; otherwise a 300x300
				// thumbnail of the owner's picture is shared.
				if (avatar != null) {
					imageUrl = avatar.getThumbnailUrl(true, 300, 300);
				}
				final String imageUrlShare = imageUrl;
				OpenShareSdk.showShare(ActivityMyCollection.this, "直脉动态",
						titleUrl, content, imageUrl,
						new ShareResultMyCallBack() {
							@Override
							public void isCickZhimai(int code) {
								// Code 4 opens the in-app friend list, and setShare waits for its
								// result in onActivityResult. Other codes call setShare at once;
								// codes 1 to 3 also set Sharetype and show a toast.
								if (code == 4) {// 直脉好友
									Sharetype = 4;
									String articleId = avArticleShare
											.getObjectId();
									String iconUrl = imageUrlShare;
									String name = "";
									if (owner.getString("name") != null) {
										name = owner.getString("name");
									}
									String companyAndCity = DynamicUtils
											.getCL(owner);
									String msg = "";
									if (avArticleShare.getString("text") != null) {
										msg = avArticleShare.getString("text");
									}
									Intent intent = new Intent(
											ActivityMyCollection.this,
											ShareMsgListActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("articleId", articleId);
									intent.putExtra("iconUrl", iconUrl);
									// Message preview has the form "name | companyAndCity text",
									// with empty strings for missing name or text.
									intent.putExtra("msg", name + " | "
											+ companyAndCity + " " + msg);
									startActivityForResult(intent,
											Values.SHARE_ZHIMAI_SUCCESS);
								} else {
									if (code == 1) {
										// 微信好友
										Sharetype = 1;
										sendMessageToHanler(
												Values.SHOW_TOAST_TEXT,
												"分享微信好友成功");
									} else if (code == 2) {
										// 微信朋友圈
										Sharetype = 2;
										sendMessageToHanler(
												Values.SHOW_TOAST_TEXT,
												"分享微信朋友圈成功");
									} else if (code == 3) {
										// QQ
										Sharetype = 3;
										sendMessageToHanler(
												Values.SHOW_TOAST_TEXT,
												"分享QQ成功");
									}
									setShare();
								}
							}
						});
			}
			// ---------弹出Emoji层
			else if (msg.what == Values.ARTICLE_COMMENT_MSG_WHAT) {
				listDeletId = msg.arg2;
				listeachDeletId = msg.arg1;
				avCommentReply = (AVObject) msg.obj;
				// With REPLY_OWNER_HINT equal to "Alert" the tap opens the copy/delete screen;
				// otherwise the input bar opens as a reply, its hint set to the comment owner's
				// display name.
				if (Values.REPLY_OWNER_HINT.equals("Alert")) {
					Intent intent = new Intent(ActivityMyCollection.this,
							CommentCopyOrDeletPopupWindowActivity.class);
					startActivityForResult(intent,
							Values.STATE_REQUEST_CODE_COPY_DELET);
				} else {
					hintKeyBord = DynamicUtils.getDisplayName(avCommentReply
							.getAVUser("owner"), ActivityMyCollection.this);
					showEmojiEdite(myCollection.get(listDeletId), true,
							listeachDeletId, listDeletId);
				}
			} else if (msg.what == Values.ARTICLE_COMMENT_LL_WHAT) {
				// Tap on an article's comment area opens the input bar for a new comment (isRply
				// false) on the article at arg1.
				hintKeyBord = "评论";
				AVObject article = (AVObject) msg.obj;
				int postionComment = msg.arg1;
				showEmojiEdite(article, false, 0, postionComment);
			} else if (msg.what == Values.REPLY_ITEM_CLICK) {
				int position = (Integer) msg.obj;
			} else if (msg.what == Values.DELET_ARTICLE) {
				final AVObject article = (AVObject) msg.obj;
				// Right button "删除" deletes the article on the server; left button "取消" only
				// closes the dialog.
				new MyCustomDialog(ActivityMyCollection.this,
						R.style.MyDialog, "确认要删除此动态吗?", "取消", "删除", "提醒",
						new DialogClickListener() {
							@Override
							public void onRightBtnClick(Dialog dialog) {
								dialog.dismiss();
								// Builds a pointer by objectId only, so the delete sends just the
								// id. On success the article is removed from myCollection and its
								// collection row, at the same index, from the data source; on
								// failure a toast is shown.
								AVObject articleTem = AVObject.createWithoutData(
										"Article", article.getObjectId());
								articleTem.deleteInBackground(new DeleteCallback() {
									@Override
									public void done(AVException e) {
										if (e == null) {
											// indexOf runs before myCollection.remove because this
											// index is the only link to the matching row in the
											// data source; -1 skips that removal.
											int index = myCollection.indexOf(article);
											if (index >= 0) {
												dataSource.getDatas().remove(index);
											}
											myCollection.remove(article);
											artivleItemAdapter.setItems(myCollection);
											artivleItemAdapter.notifyDataSetChanged();
										} else {
											e.printStackTrace();
											sendMessageToHanler(
													Values.SHOW_TOAST_TEXT,
													"删除失败,请检查网络连接");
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
			// 动态至动态详情
			else if (msg.what == Values.GO_DYNAMIC_MORE) {
				// Opens the detail screen with the article as a Parcelable and isLocal true;
				// positionGoSigle lets the delete or update result find the row again.
				int position = (Integer) msg.obj;
				positionGoSigle = position;
				AVObject article = myCollection.get(position);
				Intent goSingleArticle = new Intent(
						ActivityMyCollection.this,
						ActivityDynamicMore.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("article", article);
				goSingleArticle.putExtras(mBundle);
				goSingleArticle.putExtra("isLocal", true);
				startActivityForResult(goSingleArticle,
						Values.DELET_ARTICLE_FROM_SINGLE);
			}
			// 页面跳转
			else if (msg.what == Values.REQUEST_TAG_ACTIVITY) {
				String tag = (String) msg.obj;
				// An empty tag opens nothing.
				if (!tag.equals("")) {
					Intent intent = new Intent(ActivityMyCollection.this,
							ActivityTags.class);
					intent.putExtra("tag", tag);
					startActivityForResult(intent,
							Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
				}
			}
			// 长按动态条目 弹出菜单
			else if (msg.what == Values.LONGC_CLICK_POPWINDOW) {
				// Ownership is decided by comparing the owner's objectId with the current user's.
				// Own articles get "拷贝", "删除"; others get "拷贝", "取消收藏", "举报", and the switch
				// indexes below follow these lists.
				boolean flagLongClickIsMy = false;
				final int position = msg.arg1;
				final View v = (View) msg.obj;
				final AVObject article = myCollection.get(position);
				final AVUser avUser = (AVUser) article.get("owner");
				// An article without an owner shows no menu.
				if (avUser != null) {
					if (avUser.getObjectId().equals(
							AVUser.getCurrentUser().getObjectId())) {
						flagLongClickIsMy = true;
					}
					final ArrayList<String> titles = new ArrayList<String>();
					if (flagLongClickIsMy) {
						titles.add("拷贝");
						titles.add("删除");
					} else {
						titles.add("拷贝");
						titles.add("取消收藏");
						titles.add("举报");
					}
					mInflater = getLayoutInflater();
					View view = mInflater.inflate(
							R.layout.popupwindow_long_click, null);
					PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view
							.findViewById(R.id.llayout_popupwindow);
					popUpwindowLayout.initViews(ActivityMyCollection.this,
							titles, false);
					final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// 测量布局
					view.measure(View.MeasureSpec.UNSPECIFIED,
							View.MeasureSpec.UNSPECIFIED);
					// The popup is measured with UNSPECIFIED specs to learn its size before
					// showing. Example: v at x=100 with width 200 and a popup 120 wide gives x =
					// 100 + 100 - 60 = 140; y puts the popup's bottom edge at v's top.
					int popupWidth = view.getMeasuredWidth();
					int popupHeight = view.getMeasuredHeight();

					int[] location = new int[2];

					// A background drawable together with outside touch and focus lets a tap
					// outside the popup close it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					// 获取点击View的坐标
					v.getLocationOnScreen(location);
					popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
							+ v.getWidth() / 2 - popupWidth / 2, location[1]
							- popupHeight);
					if (!flagLongClickIsMy) {// 不是我自己发的动态长按菜单
						popUpwindowLayout
								.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
									@Override
									@SuppressWarnings("deprecation")
									public void onItemClick(
											LinearLayout parentView,
											int size, int index) {
										switch (index) {
										// 拷贝
										case 0:
											// Copies whatever Values.TEXT_FOR_COPY_CONTENT holds
											// at this moment, not a string read from the article
											// here.
											ClipboardManager cmb = (ClipboardManager) ActivityMyCollection.this
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
											popupWindow.dismiss();
											break;
										// 取消收藏
										case 1:
											popupWindow.dismiss();
											// Uncollect: the collection row at the same position
											// in the data source is deleted with deleteEventually,
											// so the server call is queued, not awaited. The row
											// then leaves both lists at that index and the cache
											// entries for the article are dropped.
											AVObject temp = dataSource
													.getDatas().get(position);
											temp.deleteEventually();
											myCollection.remove(position);
											dataSource.getDatas().remove(position);
											// The line and text caches are keyed by objectId,
											// the comment cache by position.
											mapLines.remove(article.getObjectId());
											mapTextEmoji.remove(article.getObjectId());
											if (position < listMapComment.size()) {
												listMapComment.remove(position);
											}
											artivleItemAdapter
													.notifyDataSetChanged();
											break;
										// 举报
										case 2:
											// The report screen receives the article as its
											// toString() text and reportType 0.
											Intent goReportActivityForDynamic = new Intent(
													ActivityMyCollection.this,
													ReportActivityForDynamic.class);
											goReportActivityForDynamic
													.putExtra("Avobject",
															article.toString());
											goReportActivityForDynamic
													.putExtra("reportType", 0);
											startActivity(goReportActivityForDynamic);
											popupWindow.dismiss();
											break;
										}
									}
								});
					} else {// 我自己发的动态长按菜单
						popUpwindowLayout
								.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {

									@SuppressWarnings("deprecation")
									@Override
									public void onItemClick(
											LinearLayout parentView,
											int size, int index) {
										switch (index) {
										// 拷贝
										case 0:
											ClipboardManager cmb = (ClipboardManager) ActivityMyCollection.this
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
											popupWindow.dismiss();
											break;
										// 删除
										case 1:
											// In this dialog "删除" is the left button, so
											// onLeftBtnClick does the delete and the right button
											// "取消" only closes it.
											new MyCustomDialog(
													ActivityMyCollection.this,
													R.style.MyDialog, "确认要删除此动态吗?",
													"删除", "取消", "提醒",
													new DialogClickListener() {
														@Override
														public void onRightBtnClick(
																Dialog dialog) {
															dialog.dismiss();
														}

														@Override
														public void onLeftBtnClick(
																Dialog dialog) {
															dialog.dismiss();
															// The row is removed locally by position first, from
															// both lists. The server delete is then queued with
															// deleteEventually.
															myCollection
																	.remove(position);
															dataSource.getDatas().remove(position);
															artivleItemAdapter
																	.notifyDataSetChanged();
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
			// 跳转至正常的webView
			else if (msg.what == Values.GO_MY_WEB_VIEW) {
				// Opens the in-app web view with the URL carried in msg.obj.
				String url = (String) msg.obj;
				Intent intent = new Intent(ActivityMyCollection.this,
						ActivityMyWebView.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (msg.what == Values.GO_USER_INFO_BY_ONJECTID) {
				// Looks up the user saved locally by ArticleRelatedUserDataKeeper; a parse failure
				// leaves avUser null and shows a "not found locally" toast with the id. An empty
				// id does nothing.
				String objectId = msg.obj.toString();
				AVObject avUser = null;
				if (!objectId.equals("")) {
					try {
						avUser = AVObject
								.parseAVObject(ArticleRelatedUserDataKeeper
										.getCommenSpanUserData(objectId));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (avUser != null) {
						goPeopleMsgActivity(avUser);
					} else {
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,
								"用户本地不存在" + objectId);
					}
				}
			}
			// 长按复制或者举报
			else if (msg.what == Values.ARTICLE_COMMENT_MSG__LONG_CLICK) {
				// Keeps the pressed comment view so the copy branch of onActivityResult can read
				// its text.
				textViewCommentCopy = (TextView) msg.obj;
				Intent intent = new Intent(ActivityMyCollection.this,
						CommentCopyOrReportPopupWindowActivity.class);
				startActivityForResult(intent,
						Values.STATE_REQUEST_CODE_COPY_REPORT);
			} else if (msg.what == Values.TOUCH_CLOSE_EMOJI) {
				closeEmojiView();
			}
		}
	};

	private ResizeLayout rzlay;

	private boolean flagSuccess = false;

	/**
	 * True while the emoji face panel is open; the face button toggles it and sending a comment
	 * clears it.
	 */
	private boolean emojiFlag = false;

	private boolean emojiFirstFlag = true;

	private int changeHeight = 0;

	/**
	 * Builds the Comment and queues it with saveEventually, then updates the local article at
	 * once, without waiting for the save. The count is incremented, the comment is added to the
	 * snapshot and the user id to commentUserIdList, and the article is written back at
	 * listPosition.
	 */
	private void publishComment(AVObject article, String text, boolean isReply,
			int position, int listPosition) {
		AVObject comment = new AVObject("Comment");
		// A pointer made from the objectId alone, so the comment references the article without
		// the full article being saved with it.
		AVObject articleTem = AVObject.createWithoutData("Article",
				article.getObjectId());
		comment.put("article", articleTem);
		comment.put("owner", AVUser.getCurrentUser());
		// "to" is set only for replies, taken from the owner of avCommentReply.
		if (isReply) {
			comment.put("to", avCommentReply.getAVUser("owner"));
		}
		comment.put("text", text);
		comment.saveEventually();
		List<String> commentUserIdList = new ArrayList<String>();
		List<AVObject> commentSnapshot = new ArrayList<AVObject>();
		// Example: an article with commentCount 3 is stored locally with 4.
		int commentCount = article.getInt("commentCount") + 1;
		boolean hasMyCommentSnap = false;
		if (article.getList("commentSnapshot") != null) {
			commentSnapshot = article.getList("commentSnapshot");
			commentSnapshot.add(comment);
			article.put("commentSnapshot", commentSnapshot);
			for (int i = 0; i < commentSnapshot.size(); i++) {
				if (commentSnapshot.get(i).getAVUser("owner") == AVUser
						.getCurrentUser()) {
					hasMyCommentSnap = true;
				}
			}
		}
		// When the article has no snapshot list, hasMyCommentSnap stays false and the comment goes
		// into a new list.
		if (!hasMyCommentSnap) {
			commentSnapshot.add(comment);
		}
		if (article.getList("commentUserIdList") != null) {
			commentUserIdList = article.getList("commentUserIdList");
		}
		// The current user's id is appended to the commenter id list, created empty when the
		// article has none.
		commentUserIdList.add(AVUser.getCurrentUser().getObjectId());
		article.put("commentSnapshot", commentSnapshot);
		article.put("commentCount", commentCount);
		article.put("commentUserIdList", commentUserIdList);
		myCollection.set(listPosition, article);
		artivleItemAdapter.notifyDataSetChanged();
	}

	private boolean isCommentNotEmpty(String comment) {
		// Callers pass trimmed text, so input made only of spaces counts as empty and shows the
		// "评论不能为空" toast.
		boolean notEmpty = false;
		if (comment.equals("")) {
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
		} else {
			notEmpty = true;
		}
		return notEmpty;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE
				&& resultCode == Values.PUBLISH_SUCCESS_REFRESH_DATA_RESULT_CODE) {
		}
		// 点击动态评论栏之后的操作
		else if (requestCode == Values.STATE_REQUEST_CODE_COPY_DELET
				&& resultCode == Values.STATE_RESULT_CODE_COPY_DELET) {
			// Comment delete: removes the comment at listeachDeletId from the snapshot of article
			// listDeletId and lowers commentCount by one (5 becomes 4). The owner's id leaves
			// commentUserIdList, the row is redrawn and the server delete is queued.
			String result = data.getStringExtra("result");
			if (result.equals("删除")) {
				AVObject article = myCollection.get(listDeletId);
				List<String> commentUserIdList = article
						.getList("commentUserIdList");
				int commentCount = article.getInt("commentCount") - 1;
				List<AVObject> commentSnapshot = article
						.getList("commentSnapshot");
				AVObject comment = commentSnapshot.get(listeachDeletId);
				commentSnapshot.remove(comment);
				if (comment.getAVUser("owner") != null) {
					// List.remove(Object) takes out only the first matching id, so a user with two
					// comments on the article stays in the list once.
					commentUserIdList.remove(comment.getAVUser("owner").getObjectId());
				}
				article.put("commentSnapshot", commentSnapshot);
				article.put("commentCount", commentCount);
				article.put("commentUserIdList", commentUserIdList);
				myCollection.set(listDeletId, article);
				artivleItemAdapter.notifyDataSetChanged();
				comment.deleteEventually();
			} else if (result.equals("复制")) {
				// Copy: puts the tapped comment's raw "text" field on the clipboard.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				AVObject article = myCollection.get(listDeletId);
				List<AVObject> commentSnapshot = article.getList("commentSnapshot");
				AVObject avComment = commentSnapshot.get(listeachDeletId);
				cmb.setText(avComment.getString("text"));
			}
		}
		// 从标签点击状态中回来
		else if (requestCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST
				&& resultCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT) {
			// Back from a tag screen that asks for a refresh: the same full reload as
			// RefreshAsCreated, with the loading dialog, or the offline view without network.
			if (!NetJudgeUtil.isNetworkAvailable(this)) {
				ll_no_net_erro_gone.setVisibility(View.VISIBLE);
				ll_has_net.setVisibility(View.GONE);
			} else {
				ll_no_net_erro_gone.setVisibility(View.GONE);
				ll_has_net.setVisibility(View.VISIBLE);
				isCreatedSuccess = false;
				showLoadingDialog();
				dataSource.reset();
				myCollection = new ArrayList<AVObject>();
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<AVObject> list = dataSource.fetch();
						AVQueryUser avQueryUser = new AVQueryUser(
								ActivityMyCollection.this);
						getArticleDate(list);
						avQueryUser.queryUserAndSaveUser(myCollection);
						resetPrepareData();
						prepareDataInbackground();
						isCreatedSuccess = true;
						runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
					}
				}).start();
			}
		}
		// 分享直脉朋友
		else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS
				&& resultCode == Values.RESULT_OK) {
			// In-app share succeeded: toast, then setShare records it. A failure below only shows
			// a toast.
			sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");
			setShare();
		} else if (requestCode == Values.SHARE_ZHIMAI_SUCCESS
				&& resultCode == Values.RESULT_FAIL) {
			sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
		}
		// 跳转至拷贝、举报页面
		else if (requestCode == Values.STATE_REQUEST_CODE_COPY_REPORT
				&& resultCode == Values.STATE_REQUEST_CODE_COPY_REPORT) {
			String result = data.getStringExtra("result");
			if (result.equals("复制")) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// With no stored comment view nothing is copied and no toast is shown.
				if (textViewCommentCopy != null) {
					CharSequence copiedText = textViewCommentCopy.getText();
					if (copiedText != null && copiedText.length() > 0
							&& copiedText.toString().indexOf(":") != -1) {
						// Drops everything up to the first ':' and keeps the rest with its
						// colons. Example: "user: hi: there" copies " hi: there". Text without ':'
						// leaves the clipboard unchanged, but the toast still shows.
						String[] a = copiedText.toString().split(":", 2);
						if (a.length > 1) {
							String newStrin = "";
							for (int i = 1; i < a.length; i++) {
								newStrin = newStrin + a[i];
							}
							cmb.setText(newStrin);
						}
					}
					sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已复制到粘贴板");
				}
			} else if (result.equals("举报")) {
				// Opens the report screen without extras.
				Intent goReportActivityForDynamic = new Intent(this,
						ReportActivityForDynamic.class);
				startActivity(goReportActivityForDynamic);
			}
		} else if (requestCode == Values.DELET_ARTICLE_FROM_SINGLE // 从单独的动态出来的删除
				&& resultCode == Values.DELET_ARTICLE_FROM_SINGLE) {
			// The detail screen deleted the article, so the row at positionGoSigle is removed from
			// myCollection and the list redrawn.
			myCollection.remove(positionGoSigle);
			artivleItemAdapter.notifyDataSetChanged();
		}else if (requestCode == Values.DELET_ARTICLE_FROM_SINGLE // 从动态详情返回后更新该条动态
				&& resultCode == Values.UPDATE_ARTICLE) {
			// The detail screen changed the article; it is fetched again by objectId.
			Bundle bundle = data.getExtras();
			AVObject avArticle = (AVObject) bundle.getParcelable("avArticle");
			if (avArticle != null) {
				// The includes make the owner, companies, images, tags and the like, share and
				// comment snapshots come back as full objects, the form the list rows read. On
				// success the row at positionGoSigle is replaced; on error the old row stays.
				AVQuery<AVObject> queryArticle = new AVQuery<AVObject>(
						"Article");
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
				queryArticle.getInBackground(avArticle.getObjectId(),
						new GetCallback<AVObject>() {
							@Override
							public void done(AVObject avObject, AVException e) {
								if (e == null && avObject != null) {
									myCollection.set(positionGoSigle, avObject);
									artivleItemAdapter.notifyDataSetChanged();
								}
							}
						});
			}
		}
	}

	/**
	 * Opens the comment input bar for one article. Views are looked up on each call and the face
	 * and send listeners are set again, so they capture this call's article, reply flag and
	 * positions. Input is capped at 100 characters, the keyboard is forced open and the face panel
	 * starts hidden.
	 */
	void showEmojiEdite(final AVObject article, final boolean isRply,
			final int postion, final int postionList) {
		context = ActivityMyCollection.this;
		msgEdit = (EditText) context.findViewById(R.id.sign_et);
		msgEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
		InputMethodManager imm = (InputMethodManager) (context
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.showSoftInput(msgEdit, InputMethodManager.SHOW_FORCED);
		showEmojiView();
		rzlay = (ResizeLayout) context.findViewById(R.id.rzlay);
		view = context.findViewById(R.id.ll_facechoose);
		emojiLayout = (EmojiFaceRelativeLayout) context
				.findViewById(R.id.FaceRelativeLayout);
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
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the face panel hides the keyboard and closing it shows the keyboard
				// again, so the two are not shown together.
				emojiFlag = !emojiFlag;
				if (emojiFlag) {
					msgEdit.requestFocus();
					view.setVisibility(View.VISIBLE);
					faceBtn.setImageResource(R.drawable.btn_faceback_selector);
					faceBtn.setTag(R.drawable.btn_faceback_selector);
				} else {
					view.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);
				}
				if (view.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				} else {
					InputMethodManager imm = (InputMethodManager) ActivityMyCollection.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgEdit, 0);
				}
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty trimmed text shows a toast and publishes nothing, but the box is still
				// cleared, reset to the "评论" hint and the bar closed. Non-empty text is published
				// as typed, without trimming.
				String str = msgEdit.getText().toString();
				if (isCommentNotEmpty(str.trim())) {
					publishComment(article, str, isRply, postion, postionList);
				}
				msgEdit.setText("");
				msgEdit.setHint("评论");
				emojiFlag = false;
				view.setVisibility(View.GONE);
				faceBtn.setImageResource(R.drawable.btn_face_selector);
				faceBtn.setTag(R.drawable.btn_face_selector);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				closeEmojiView();
			}
		});
		msgEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button background shows whether there is text to send.
				if (s != null && s.length() > 0) {
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
				} else {
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
				}

			}
		});
		msgEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box hides the face panel; returning false lets the EditText
				// still take the touch for focus and cursor.
				view.setVisibility(View.GONE);
				faceBtn.setImageResource(R.drawable.btn_face_selector);
				faceBtn.setTag(R.drawable.btn_face_selector);
				return false;
			}
		});
	}

	@Override
	public void addAction() {
		// This activity is the click listener for these views and for iv_refresh; onClick tells
		// them apart by identity.
		ll_fabu.setOnClickListener(this);
		ll_pianhao.setOnClickListener(this);
		notifycation.setOnClickListener(this);
		iv_refresh_no_dynamic.setOnClickListener(this);
		bt_go_publish.setOnClickListener(this);
		// 按下时半透明
		iv_refresh_no_dynamic.setOnTouchListener(new OnTouchListener() {
			// Dims the view to half opacity while touched and restores it on ACTION_UP; returning
			// false lets the click still fire.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		bt_go_publish.setOnTouchListener(new OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		// 刷新
		iv_refresh.setOnClickListener(this);
		// 按下时半透明
		iv_refresh.setOnTouchListener(new OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1f);
				} else {
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		// 监听下拉刷新和上托更多
		refreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				reloadData();
			}
		});
		refreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getMoreData();
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops on the last item, the footer refresh is started, so
				// reaching the end loads more without a pull.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == listView
								.getCount() - 1) {
					refreshView.footerRefreshing();
				}
				// 设置状态
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
					// Sets the adapter's static isScrolling flag while the list moves; when it
					// stops the flag is cleared and the list is redrawn.
					MyArticleCollectionItemAdapter.isScrolling = true;
				} else {
					// 滚动暂停
					MyArticleCollectionItemAdapter.isScrolling = false;
					artivleItemAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 点击返回键
		if (v == ll_pianhao) {
			// Back button closes the screen.
			finish();
		}
		// 发布动态点击事件
		else if (v == ll_fabu) {
			Intent intent = new Intent(this, PublishedActivity.class);
			startActivityForResult(intent, Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE);
		}
		// Notification
		else if (v == notifycation) {
			// The notification bar is hidden before the notification screen opens.
			notifycation.setVisibility(View.GONE);
			Intent intent = new Intent(this, NotifyCationActivity.class);
			startActivity(intent);
		}
		// 点击刷新
		else if (v == iv_refresh_no_dynamic) {
			RefreshAsCreated();
		}
		// 点击关注收藏
		else if (v == bt_go_publish) {
			// The empty-list button closes this screen with MY_SELF_GO_MY_COLLECTION_RESULT_CODE
			// so the caller can react to it.
			setResult(Values.MY_SELF_GO_MY_COLLECTION_RESULT_CODE);
			finish();
		}
		else if (v == iv_refresh) {
			RefreshAsCreated();
		}
	}

	void showEmojiView() {
		findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
	}

	void closeEmojiView() {
		findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
	}

	// ---------以下为业务逻辑
	// 下拉刷新
	public void reloadData() {
		// Pull-down refresh. Offline it only swaps in the offline view. Online it resets the
		// source, starts myCollection as a new empty list and fetches on a worker thread, then
		// rebuilds the caches. refreshSuccess is set before the callback so call() ends the header
		// spinner.
		if (!NetJudgeUtil.isNetworkAvailable(this)) {
			ll_no_net_erro_gone.setVisibility(View.VISIBLE);
			ll_has_net.setVisibility(View.GONE);
		} else {
			ll_no_net_erro_gone.setVisibility(View.GONE);
			ll_has_net.setVisibility(View.VISIBLE);
			refreshSuccess = false;
			dataSource.reset();
			myCollection = new ArrayList<AVObject>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<AVObject> list = dataSource.fetch();
					AVQueryUser avQueryUser = new AVQueryUser(
							ActivityMyCollection.this);
					getArticleDate(list);
					avQueryUser.queryUserAndSaveUser(myCollection);
					resetPrepareData();
					prepareDataInbackground();
					refreshSuccess = true;
					runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
				}
			}).start();
		}
	}

	// 加载更多
	public void getMoreData() {
		// Next page: fetched only while dataSource.haveMore() is true, else the footer spinner
		// stops at once. The caches are not reset; prepareDataInbackground recomputes them over
		// the whole enlarged list.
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
						AVQueryUser avQueryUser = new AVQueryUser(
								ActivityMyCollection.this);
						// The page goes into a copy, which call() hands to the adapter on the UI
						// thread; the list on screen never grows under it.
						myCollection = new ArrayList<AVObject>(myCollection);
						getArticleDate(list);
						avQueryUser.queryUserAndSaveUser(myCollection);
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
	 * Records a share: a Share row (owner, article, type) is queued with saveEventually, and the
	 * local article gets shareCount + 1. The current user is added to shareUserIdList and
	 * shareUserSnapshot only if the id list lacks them. Example: count 2 with the user already
	 * listed becomes 3 with lists unchanged.
	 */
	private void setShare() {
		AVObject avShare = new AVObject("Share");
		avShare.put("owner", AVUser.getCurrentUser());
		avShare.put("article", avArticleShare);
		avShare.put("type", Sharetype);
		avShare.saveEventually();
		List<String> shareUserIds = new ArrayList<String>();
		List<AVUser> shareSnapUsers = new ArrayList<AVUser>();
		int countShare = avArticleShare.getInt("shareCount") + 1;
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
		myCollection.set(positionShare, avArticleShare);
		artivleItemAdapter.notifyDataSetChanged();
	}

	private void prepareDataInbackground() {
		// The clone fixes the list the three threads walk, so a later swap of myCollection does
		// not change what they read. The threads fill mapLines, mapTextEmoji and listMapComment in
		// parallel and finish after call() may already have shown the list.
		final ArrayList<AVObject> listArticleDateCloen = (ArrayList<AVObject>) myCollection
				.clone();
		// 通过View获取一行高加载
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Height of one line of 16sp text across the screen width, used as the unit for
				// the line count.
				float eachTextHeight = TextViewHeightUtil.getHeight(
						ActivityMyCollection.this, "一行",
						DisplayUtil.sp2px(ActivityMyCollection.this, 16),
						Global.screnWidth);// 一行文字的高
				for (int i = 0; i < listArticleDateCloen.size(); i++) {
					if (mapLines.get(i) == null) {
						String text = listArticleDateCloen.get(i).getString(
								"text");
						float eachTotal = TextViewHeightUtil.getHeight(
								ActivityMyCollection.this, text,
								DisplayUtil.sp2px(ActivityMyCollection.this, 16),
								Global.screnWidth);
						int line = 0;// 行数默认为零
						// Rounds up the ratio of text height to line height. Example: 130 / 40 =
						// 3.25 > 3, so 4 lines; 120 / 40 = 3 exactly, so 3 lines.
						if (eachTotal / eachTextHeight > (int) eachTotal
								/ (int) eachTextHeight) {
							line = ((int) eachTotal / (int) eachTextHeight) + 1;
						} else {
							line = ((int) eachTotal / (int) eachTextHeight);
						}
						mapLines.put(listArticleDateCloen.get(i).getObjectId(),
								line);
					}
				}
			}
		}).start();
		// 通过EMoji加载
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listArticleDateCloen.size(); i++) {
					if (mapTextEmoji.get(i) == null) {
						String text = listArticleDateCloen.get(i).getString(
								"text");
						SpannableString spannableString = null;
						// Null text becomes an empty span; text holding both '[' and ']' goes
						// through the emoji converter; other text is wrapped as it is.
						if (text == null) {
							spannableString = new SpannableString("");
						} else if (text.indexOf("[") != -1
								&& text.indexOf("]") != -1) {
							spannableString = EmojiFaceConversionUtil
									.getInstace().getExpressionString(
											ActivityMyCollection.this, text);
						} else {
							spannableString = new SpannableString(text);
						}
						mapTextEmoji.put(listArticleDateCloen.get(i)
								.getObjectId(), spannableString);
					}
				}
			}
		}).start();
		// 评论解析
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listArticleDateCloen.size(); i++) {
					Map mapComment = new HashMap();
					if (listArticleDateCloen.get(i)
							.getList("commentSnapshot") != null) {
						List<AVObject> comments = listArticleDateCloen.get(i)
								.getList("commentSnapshot");
						for (int j = 0; j < comments.size(); j++) {
							AVObject comment = comments.get(j);
							String text = comment.getString("text");
							SpannableString spannableString;
							// Same rule for each comment: emoji conversion only when both brackets
							// appear.
							if (text.indexOf("[") != -1
									&& text.indexOf("]") != -1) {
								spannableString = EmojiFaceConversionUtil
										.getInstace().getExpressionString(
												ActivityMyCollection.this, text);
							} else {
								spannableString = new SpannableString(text);
							}
							mapComment.put(comment.getObjectId(),
									spannableString);
						}
					}
					// Puts one map per article, keyed by comment objectId, at the article's index
					// in the copy. An article with no snapshot gets an empty map so the positions
					// stay aligned.
					if (i < listMapComment.size()) {
						listMapComment.set(i, mapComment);
					} else {
						listMapComment.add(mapComment);
					}
				}
			}
		}).start();
	}

	private void resetPrepareData() {
		// Replaces the three static caches with new empty ones; a reference to an old map held
		// elsewhere still sees the old contents. Full reloads call this before
		// prepareDataInbackground; load-more does not.
		mapLines = null;
		mapTextEmoji = null;
		listMapComment = null;
		mapLines = new HashMap();
		mapTextEmoji = new HashMap();
		listMapComment = new ArrayList<Map>();
	}

	public void RefreshAsCreated() {
		// First load and the refresh buttons: like reloadData, but it shows the loading dialog and
		// sets isCreatedSuccess, so call() closes the dialog with cancleLoading.
		if (!NetJudgeUtil.isNetworkAvailable(this)) {
			ll_no_net_erro_gone.setVisibility(View.VISIBLE);
			ll_has_net.setVisibility(View.GONE);
		} else {
			ll_no_net_erro_gone.setVisibility(View.GONE);
			ll_has_net.setVisibility(View.VISIBLE);
			isCreatedSuccess = false;
			showLoadingDialog();
			dataSource.reset();
			myCollection = new ArrayList<AVObject>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<AVObject> list = dataSource.fetch();
					AVQueryUser avQueryUser = new AVQueryUser(
							ActivityMyCollection.this);
					getArticleDate(list);
					avQueryUser.queryUserAndSaveUser(myCollection);
					resetPrepareData();
					prepareDataInbackground();
					isCreatedSuccess = true;
					runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);
				}
			}).start();
		}
	}

	private void getArticleDate(List<AVObject> list) {
		// Appends each fetched row's "article" pointer to myCollection in fetch order; a null or
		// empty list adds nothing. The removal branches index myCollection and
		// dataSource.getDatas() by the same position.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				myCollection.add(list.get(i).getAVObject("article"));
			}
		}
	}

	private void goPeopleMsgActivity(AVObject aVUser) {
		// Raises CALL_PEOPLE_GET_AVOBJECT with the user's objectId, which call() turns into the
		// profile screen.
		runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT,
				aVUser.getObjectId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// AVAnalytics.onResume and onPause are called as a pair so the analytics library can time
		// this screen.
		AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
}
