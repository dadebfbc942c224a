/*
 * Shows one user's posts in a pull-to-refresh list: the signed-in user when the intent has no
 * "user" extra, otherwise the user parsed from that extra. Loads run on plain threads. Each resets
 * or pages WhoseArticleDS, calls fetch, rebuilds the static text caches and raises a success flag.
 * It then hands CALL_UPDATE_REFRESH to runCallFunctionInHandler, and call() handles that id by
 * copying the data source into listArticleDate and the adapter. Row actions come back from
 * MyArticleItemAdapter as messages to handler, keyed by msg.what: likes, shares, comments,
 * deletes, long clicks and navigation. Results from the screens these open return through
 * onActivityResult, which patches rows in place by stored indexes.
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
import android.view.ViewGroup.LayoutParams;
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
import galmeto.imzhimai.com.zhimai.datasource.WhoseArticleDS;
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

public class ActivityMyArticle extends BaseActivity {

	private static final int MSG_RESIZE = 1;
	private final static int BIGGER = 1;
	EmojiFaceRelativeLayout emojiLayout;
	private static final int SMALLER = 2;
	private WhoseArticleDS dataSource;
	/**
	 * Static so that the static upDateBackFromSingle can redraw it; each onCreate replaces it with
	 * a new adapter bound to this instance's handler.
	 */
	private static MyArticleItemAdapter artivleItemAdapter;
	private TextView textViewTitle;
	private LayoutInflater mInflater;
	private Button bt_go_publish;
	/**
	 * Static list read and pruned only through upDateBackFromSingle; its entries are compared with
	 * equals when removed.
	 */
	private static ArrayList<ArticleItemEntity> itemEntities = new ArrayList<ArticleItemEntity>();
	private static ArrayList<ArticleItemEntity> itemEntitiesForUpdate = new ArrayList<ArticleItemEntity>();
	private static ArticleItemEntity itemEntityForSingle;
	private LinearLayout ll_no_dynamic_gone;
	private ListView listView;
	private PullToRefreshView refreshView;
	private TextView tv_dsc;
	private static ArticleItemEntity itemEntityForPublish;
	/**
	 * Returns whatever entity was last stored with setItemEntityForSingle; null until then.
	 */
	public static ArticleItemEntity getItemEntityForSingle() {
		return itemEntityForSingle;
	}

	public static void setItemEntityForSingle(ArticleItemEntity itemEntityForSingle2) {
		itemEntityForSingle = itemEntityForSingle2;
	}

	public static ArticleItemEntity getItemEntityForPublish() {
		return itemEntityForPublish;
	}

	/**
	 * Removes the stored single entity from itemEntities by equals and redraws the list. It needs
	 * onCreate to have run first, because artivleItemAdapter is null until then and
	 * notifyDataSetChanged would throw.
	 */
	public static void upDateBackFromSingle() {
		itemEntities.remove(itemEntityForSingle);
		artivleItemAdapter.notifyDataSetChanged();
	}

	private String absoluteEndTime;
	private Activity activity;
	private Activity context;
	private int count;
	private boolean isReply;
	private LinearLayout ll_pianhao,ll_fabu,notifycation;
	public EditText msgEdit;
	private ResizeLayout rzlay;
	public InputSignPopupWindow popupWindow;
	private View view;
	private Button sendBtn;
	private ImageView faceBtn;
	private int curTat;
	private AVObject avCommentReply;
	private int[] imgs;
	private View circleView;
	private View mainRootView;
	private View ll_emoji_gone;
	private static CommentAdapter adapter;
	private List<CommentBean> list;
	private CommentNoScrollListView commentList;
	private ArrayList<ArticleBeen> articleBeenList;
	private AVObject userWhoseArticle = null;// 该动态属于的那个用户对象,如果getIntent为空,查看自己空间,否则取得查看的好友
	private Context ctx = this;

	private int queryCount = 10;
	private ImageView iv_refresh,iv_refresh_no_dynamic;
	private boolean isRefreshDataForNotification = false;
	private boolean isClickUserName = false;
	private boolean isRefreshDataFlgg = false;
	private boolean isCreated = true;
	private boolean isLoadMoreFlgg = false;
	private boolean isLoadMoreSuccess = false;
	private boolean isLoading = false;
	private AVObject avArticle;
	/**
	 * Row index of the article being shared, kept from the share message so that setShare can
	 * write the updated article back to the same row after the share finishes.
	 */
	private static int positionShare;
	/**
	 * Article being shared; read by setShare, which raises its shareCount and records the current
	 * user on it.
	 */
	private AVObject avArticleShare = null;
	/**
	 * Share channel saved with the Share record: 1 WeChat friends, 2 WeChat Moments, 3 QQ, 4 the
	 * in-app share list, as set in the share callback.
	 */
	private int Sharetype = 0;
	private boolean isNewPublishRefresh = false;
	private int intNotification = 0;
	private LinearLayout ll_has_net;
	private LinearLayout ll_no_net_erro_gone;
	private TextView tv_notifycation;
	private int position;
	private String titleUrl = "";
	private String shortId = "";
	/**
	 * Row index of the article whose comment was tapped; the copy/delete result reads
	 * listArticleDate at this index.
	 */
	private int listDeletId;
	/**
	 * Index of the tapped comment inside that article's commentSnapshot list, used together with
	 * listDeletId.
	 */
	private int listeachDeletId;
	/**
	 * Static so the long-pressed comment view survives until
	 * CommentCopyOrReportPopupWindowActivity returns and its text is copied.
	 */
	private static TextView textViewCommentCopy;
	private boolean isListView = true;
	private boolean isNetWorkNotAccess = false;
	private boolean isNoDynamic = false;
	private boolean hideLoadFlag = false;
	/**
	 * The three success flags are set to false before a load starts and set to true when its
	 * thread finishes. call() tests them in the order created, refresh, load more, and only the
	 * first true one is cleared, which chooses whether the loading dialog, the header or the
	 * footer is stopped.
	 */
	private boolean isCreatedSuccess = false;
	private boolean refreshSuccess = false;
	private boolean LoadMoreSuccess = false;
	private ArrayList<AVObject> avObjects = new ArrayList<AVObject>();
	private String hintKeyBord = "";
	/**
	 * Row opened in ActivityDynamicMore; when that screen returns, the row at this index is
	 * removed or replaced.
	 */
	private int positionGoSigle = 0;
	private XListView listview;
	public static HashMap mapTextEmoji = new HashMap<>();//存放解析后的表情文本
	public static HashMap mapLines = new HashMap<>();//存放解析后文本内容的行数
	/**
	 * Holds one map per article at the article's index in the data source order, each mapping
	 * comment objectId to its parsed text.
	 */
	public static List<Map> listMapComment = new ArrayList<>();// 计算所有评论 的map
	
	/**
	 * 动态列表信息列表，跟随listView绑定的数据源
	 */
	private ArrayList<AVObject> listArticleDate=new ArrayList<AVObject>();
	/**
	 * The handler is created on the main thread with the activity, so its callbacks can touch
	 * views. The adapter posts row events here and the branches below pick them by msg.what.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A comment tap opens the input bar, so only that message keeps the emoji bar open;
			// every other event hides it first.
			if(msg.what!= Values.ARTICLE_COMMENT_MSG_WHAT){
				//非评论点击消息时关闭表情布局
				closeEmojiView();
			}
			// isCommentNotEmpty toasts on empty text. That toast is this branch's only effect.
			if(msg.what ==Values.INPUT_HANDLER_MSG_RESULT_SEND){
				String str = (String) msg.obj;
				//空数据时提示用户
				if(isCommentNotEmpty(str.trim())){
				}
			}else if(msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT){
				//赞点击事件
				AVObject avArticle = (AVObject) msg.obj;
				// setZan returns an array whose first element is the toggled article; it replaces
				// the row at arg1 so the like count and state redraw.
				int position = msg.arg1;
				avArticle = DynamicUtils.setZan(avArticle)[0];
				
				listArticleDate.set(position, avArticle);
				artivleItemAdapter.notifyDataSetChanged();
			}else if(msg.what == Values.ARTICLE_SHARE_MSG_WHAT){
				// The share link comes from the "articleShareUrl" online config param, with
				// {shortId} and {user.zm} replaced by the article's short id and the current
				// user's zm value.
				positionShare = msg.arg1;
				avArticleShare = (AVObject) msg.obj;
				AVUser owner = avArticleShare.getAVUser("owner");
				AVFile avatar = owner.getAVFile("profile");
				
				if((avArticleShare.get("shortId"))!=null){
					shortId = avArticleShare.get("shortId").toString();
				}
				String urlMyWeb =  AVAnalytics.getConfigParams(ActivityMyArticle.this, "articleShareUrl");
				urlMyWeb = urlMyWeb.replace("{shortId}", shortId);
				urlMyWeb = urlMyWeb.replace("{user.zm}",  AVUser.getCurrentUser().getString("zm"));
				
				titleUrl = urlMyWeb;
				String text = "";
				if(avArticleShare.getString("text") != null){
					text = avArticleShare.getString("text");
				}
				// Fallback image for the share card, used when the owner has no "profile" file;
				// otherwise a 300x300 thumbnail of the avatar is used.
				String	imageUrl = "http://m.sample-app.example/img/logo.png";
				if(avatar != null)
					imageUrl = avatar.getThumbnailUrl(true, 300, 300);
				final String imageUrlShare = imageUrl;
				// Codes 1 to 3 mean an external share finished, so the toast shows and setShare
				// records it at once. Code 4 opens the in-app share list instead, and the share is
				// recorded only when that screen returns SHARE_ZHIMAI_SUCCESS with RESULT_OK.
				OpenShareSdk.showShare(ActivityMyArticle.this,"直脉动态",titleUrl ,text ,imageUrl,new OpenShareSdk.ShareResultMyCallBack() {
					@Override
					public void isCickZhimai(int que) {
						if(que == 4){
							Sharetype = 4;
							//分享站内,跳转到直替列表
							String articleId = avArticleShare.getObjectId();
							String iconUrl = imageUrlShare;
							String name = "";
							if(owner.getString("name")!=null){
								name = owner.getString("name");
							}
							String companyAndCity = DynamicUtils.getCL(owner) ;
							
							String msg = "";
							if(avArticleShare.getString("text")!=null){
								msg =avArticleShare.getString("text");
							}
							Intent intent = new Intent(ActivityMyArticle.this,ShareMsgListActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("articleId", articleId);
							intent.putExtra("iconUrl", iconUrl);
							// The preview message has the form "name | company-and-city text",
							// with empty strings standing in when the owner name or post text is
							// missing.
							intent.putExtra("msg", name + " | " + companyAndCity + " " + msg);
							startActivityForResult(intent, Values.SHARE_ZHIMAI_SUCCESS);
						}
						else{
							if(que==1){
								Sharetype = 1;
								sendMessageToHanler(Values.SHOW_TOAST_TEXT,
										"分享微信好友成功");
								
							}
							else if(que == 2){
								Sharetype = 2;
								sendMessageToHanler(Values.SHOW_TOAST_TEXT,
										"分享微信朋友圈成功");
							}
							else if(que == 3){
								Sharetype = 3;
								sendMessageToHanler(Values.SHOW_TOAST_TEXT,
										"分享QQ成功");
							}
						
							
							setShare();
						}
					}
				});
			}else if(msg.what == Values.ARTICLE_COMMENT_MSG_WHAT){
				listDeletId =  msg.arg2;//列表上第position条
				listeachDeletId = msg.arg1;//第position条中的第eachPostion评论
				avCommentReply = (AVObject) msg.obj;
				// When REPLY_OWNER_HINT is "Alert", a comment tap opens the copy/delete chooser.
				// Otherwise it opens the reply input, with the comment owner's display name as the
				// hint and isRply true, so the reply's "to" field gets that owner.
				if(Values.REPLY_OWNER_HINT.equals("Alert")){
					Intent intent = new Intent(ActivityMyArticle.this, CommentCopyOrDeletPopupWindowActivity.class);
					startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
				}else{
					hintKeyBord = DynamicUtils.getDisplayName(avCommentReply.getAVUser("owner"),ActivityMyArticle.this);
					showEmojiEdite(listArticleDate.get(listDeletId), true,listeachDeletId ,listDeletId);
				}
			}else if(msg.what == Values.ARTICLE_COMMENT_LL_WHAT){
				// Tapping a row's comment area starts a top-level comment: hint "评论", isRply false
				// and comment index 0.
				hintKeyBord = "评论";
				AVObject article = (AVObject) msg.obj;
				int postionComment = msg.arg1;
				showEmojiEdite(article, false,0,postionComment);
			}else if(msg.what == Values.REPLY_ITEM_CLICK){
				((Integer) msg.obj).intValue();
			}else if(msg.what == Values.DELET_ARTICLE){
				// Confirms before deleting. Here the right button is "删除". createWithoutData
				// builds an object that only carries the id, which is enough for
				// deleteInBackground. The row leaves the data source and the list only after the
				// server reports success; otherwise a network toast is shown.
				AVObject article = (AVObject) msg.obj; 
				new MyCustomDialog(ActivityMyArticle.this, R.style.MyDialog,
						"确认要删除此动态吗?", "取消", "删除",
						"提醒", new MyCustomDialog.DialogClickListener() {
							
							@Override
							public void onRightBtnClick(Dialog dialog) {
								dialog.dismiss();
								AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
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
											sendMessageToHanler(Values.SHOW_TOAST_TEXT,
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
			}else if(msg.what == Values.GO_DYNAMIC_MORE){
				// obj is a boxed row index. The article travels as a Parcelable with isLocal true,
				// and the result comes back as DELET_ARTICLE_FROM_SINGLE or UPDATE_ARTICLE in
				// onActivityResult.
				int position = (int) msg.obj;
				positionGoSigle = position;
				AVObject article = listArticleDate.get(position);
				Intent goSingleArticle = new Intent(ActivityMyArticle.this,ActivityDynamicMore.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("article", article);//Parcelable 
				goSingleArticle.putExtras(mBundle);
				goSingleArticle.putExtra("isLocal", true);
				System.out.println("--==== 66 startActivityForResult");
				startActivityForResult(goSingleArticle, Values.DELET_ARTICLE_FROM_SINGLE);
			}else if(msg.what == Values.REQUEST_TAG_ACTIVITY){
				String tag = (String) msg.obj;
				// An empty tag opens nothing; any other tag opens the tag page, and its refresh
				// result reloads this list.
				if(!tag.equals("")){
					Intent intent = new Intent(ActivityMyArticle.this,ActivityTags.class);
					intent.putExtra("tag", tag);
					startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
				}
			}else if(msg.what == Values.LONGC_CLICK_POPWINDOW){
				// The popup menu depends on ownership. The owner gets copy and delete, everyone
				// else gets copy, favorite and report. The index passed to onItemClick follows
				// this title order. Rows without an owner show no popup.
				boolean flagLongClickIsMy = false;
				int position = msg.arg1;
				View v = (View) msg.obj;
				final AVObject article = listArticleDate.get(position);
				AVUser avUser = (AVUser) article.get("owner");
				if(avUser != null){
					if(avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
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
					/** 设置popupWindow */
					 mInflater = getLayoutInflater();
					View view = mInflater.inflate(R.layout.popupwindow_long_click, null);
					// 加载popupWindow的布局文件
					final PopUpwindowLayoutLongClick popUpwindowLayout = (PopUpwindowLayoutLongClick) view
							.findViewById(R.id.llayout_popupwindow);
					
					popUpwindowLayout.initViews(ActivityMyArticle.this, titles, false);
					final PopupWindow popupWindow = new PopupWindow(view,
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Measuring with unspecified size makes width and height known before
					// showing. The popup is centred over v and sits directly above it. With
					// v at x=100 and width 200, and a popup 80 wide, x is 100+100-40=160.
					view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					int popupWidth = view.getMeasuredWidth();
					int popupHeight = view.getMeasuredHeight();
					int[] location = new int[2];
					// 形成PopupWindow的背景图片
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					/* 点击PopupWindow外部可关闭 */
					popupWindow.setOutsideTouchable(true);
	
					/* 设置PopupWindow的可获得焦点 */
					popupWindow.setFocusable(true);
					v.getLocationOnScreen(location);
					popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
					
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
							+ v.getWidth() / 2 - popupWidth / 2, location[1]
							- popupHeight);
					if(flagLongClickIsMy){
						popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
							
							@Override
							public void onItemClick(LinearLayout parentView, int size,
									int index) {
								switch (index) {
								case 0:
									//拷贝
									// 将内容设置到系统剪切板
									ClipboardManager cmb = (ClipboardManager)ActivityMyArticle.this.getSystemService(Context.CLIPBOARD_SERVICE);
									// Copies the text held in Values.TEXT_FOR_COPY_CONTENT at
									// click time, not a value read from this row.
									cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
									popupWindow.dismiss();
									break;
								case 1:
									// In this dialog the labels are swapped: "删除" is the left
									// button, so onLeftBtnClick does the delete and the right
									// button only closes.
									new MyCustomDialog(ActivityMyArticle.this, R.style.MyDialog,
											"确认要删除此动态吗?", "删除", "取消",
											"提醒", new MyCustomDialog.DialogClickListener() {
												
												@Override
												public void onRightBtnClick(Dialog dialog) {
													dialog.dismiss();
												}
												
												@Override
												public void onLeftBtnClick(Dialog dialog) {
													dialog.dismiss();
											 		// The row is removed by its object, since the list may
											 		// have changed after the long click. deleteEventually
											 		// queues the server delete, and the row is dropped
											 		// locally at once.
											 		listArticleDate.remove(article);
													artivleItemAdapter.notifyDataSetChanged();
													article.deleteEventually();
												}
											}).show();
									popupWindow.dismiss();
									break;

								default:
									break;
								}
							}
						});
						
					}else{
						popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
							
							@Override
							public void onItemClick(LinearLayout parentView, int size,
									int index) {
								switch (index) {
								case 0:
									//拷贝
									// 将内容设置到系统剪切板
									ClipboardManager cmb = (ClipboardManager)ActivityMyArticle.this.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
									popupWindow.dismiss();
									break;
								case 1:
									//收藏
									popupWindow.dismiss();
									// Favoriting saves an ArticleCollection row linking the
									// current user and this article; a toast reports success or a
									// network failure.
									AVObject avCollection = new AVObject("ArticleCollection");
									avCollection.put("owner", AVUser.getCurrentUser());
									avCollection.put("article", article);
									avCollection.saveInBackground(new SaveCallback() {
										@Override
										public void done(com.avos.avoscloud.AVException e) {
											if (e == null) {
												sendMessageToHanler(
														Values.SHOW_TOAST_TEXT,
														"已收藏");
											} else {
												e.printStackTrace();
												sendMessageToHanler(Values.SHOW_TOAST_TEXT,
														"收藏失败,请检查网络连接");  
											}
										}
									 });
									
									break;
								case 2:
									//举报
									Intent goReportActivityForDynamic = new Intent(ActivityMyArticle.this, ReportActivityForDynamic.class);
									// The report screen receives the article as its toString text
									// under "Avobject", with reportType 0.
									goReportActivityForDynamic.putExtra("Avobject", article.toString());
									goReportActivityForDynamic.putExtra("reportType", 0);
									startActivity(goReportActivityForDynamic);
									popupWindow.dismiss();
									break;

								default:
									break;
								}
							}
						});
					}
				}
			}else if(msg.what == Values.GO_MY_WEB_VIEW){
				String url = (String) msg.obj; 
				Intent intent  = new Intent(ActivityMyArticle.this, ActivityMyWebView.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}else if(msg.what == Values.GO_USER_INFO_BY_ONJECTID){
				// obj is a user objectId taken from a span in the text. The user JSON cached by
				// ArticleRelatedUserDataKeeper is parsed, and a parse failure leaves avUser null,
				// which shows a toast naming the id. An empty id does nothing.
				String objectId =   msg.obj.toString();
				AVObject avUser = null;
				if(!objectId.equals("")){
					try {
						avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(objectId));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(avUser!=null){
						goPeopleMsgActivity(avUser);
					}else{
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,
								"用户本地不存在"+objectId);
					}
				}
			}else if(msg.what == Values.ARTICLE_COMMENT_MSG__LONG_CLICK){
				// Keeps the pressed comment view until the copy/report chooser returns.
				textViewCommentCopy = (TextView) msg.obj;
				Intent intent = new Intent(ActivityMyArticle.this, CommentCopyOrReportPopupWindowActivity.class);
				startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_REPORT);
			}else if(msg.what == Values.TOUCH_CLOSE_EMOJI){
				closeEmojiView();
			}
		}
	};
	
	/**
	 * findViews must run before addAction, since the listeners attach to the views it finds. The
	 * owner of the list is decided before the data source is built. Loading starts last, once the
	 * adapter is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dynamic_for_my_article);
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
		// 使用颜色资源 
		tintManager.setStatusBarTintResource(R.color.main_color); 
		
		 textViewTitle = (TextView) findViewById(R.id.textViewTitle);
			// No "user" extra means the signed-in user's own page, which has the publish button;
			// any other value is parsed as the viewed user.
			if(getIntent().getStringExtra("user") == null){
				userWhoseArticle = AVUser.getCurrentUser();
				 textViewTitle.setText("我的动态");
				 tv_dsc.setText("忙碌的一天,总有灵感突发的瞬间");
				bt_go_publish.setVisibility(View.VISIBLE);
			}else{
				tv_dsc.setText("这个家伙很懒，还没有发布任何动态");
				bt_go_publish.setVisibility(View.GONE);
	
				String userStr = getIntent().getStringExtra("user");
				try {
					 userWhoseArticle = AVObject.parseAVObject(userStr);
					 // A missing "name" throws here inside the try, so the title keeps its layout
					 // text and the error is only printed.
					 String hisName = userWhoseArticle.get("name").toString();
					 textViewTitle.setText(hisName+"的动态");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			dataSource = new WhoseArticleDS(userWhoseArticle);
			artivleItemAdapter = new MyArticleItemAdapter(handler,  this);
			listView.setAdapter(artivleItemAdapter);
	        RefreshAsCreated();

	}


	/**
	 * CALL_UPDATE_REFRESH stops the spinner chosen by the success flags and shows a copy of the
	 * data source's list, so later fetches do not change the adapter's rows until the next update.
	 * An empty result swaps the list for the no-posts view.
	 */
	@Override
	public void call(int callID, Object... args) {
		if (callID==Values.CALL_UPDATE_REFRESH) {
			if (dataSource.getDatas()!=null){
				if(isCreatedSuccess){
					cancleLoading();
					isCreatedSuccess = false;
					listArticleDate = new ArrayList<AVObject>();
				}else if(refreshSuccess){
					refreshView.onHeaderRefreshComplete();
					refreshSuccess = false;
					listArticleDate = new ArrayList<AVObject>();
				}else if(LoadMoreSuccess){
					refreshView.onFooterRefreshComplete();
					LoadMoreSuccess = false;
				}
				listArticleDate = (ArrayList<AVObject>) dataSource.getDatas().clone();
				artivleItemAdapter.setItems(listArticleDate);
				artivleItemAdapter.notifyDataSetChanged();
				
				if(listArticleDate.size() == 0){
					ll_no_dynamic_gone.setVisibility(View.VISIBLE);
					ll_has_net.setVisibility(View.GONE);
				}else{
					ll_has_net.setVisibility(View.VISIBLE);
					ll_no_dynamic_gone.setVisibility(View.GONE);
				}
			}
		}else if ((callID==Values.CALL_PEOPLE_GET_AVOBJECT)) {
			Intent intent = new Intent(this,PeopleMsgActivity.class);
			intent.putExtra("userId", args[0].toString());
			startActivityForResult(intent, Values.REQ_FOR_PEOPLE_SET);
		}else if ((callID==Values.NOTIFY_DATA)) {
			artivleItemAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * ll_has_net holds the list, ll_no_net_erro_gone the offline view and ll_no_dynamic_gone the
	 * empty view; the load paths switch between these three. The emoji input bar starts hidden
	 * until a comment is started.
	 */
	@Override
	public void findViews() {
		ll_pianhao = (LinearLayout) findViewById(R.id.ll_pianhao);
		ll_fabu= (LinearLayout) findViewById(R.id.ll_fabu);
		notifycation = (LinearLayout) findViewById(R.id.notifycation);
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
		ll_emoji_gone.setVisibility(View.GONE);//默认关闭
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
		iv_refresh_no_dynamic.setOnClickListener(this);
		bt_go_publish.setOnClickListener(this);
		// Dims the view to half alpha while it is pressed and restores it on ACTION_UP. Returning
		// false lets the click listener still fire.
		iv_refresh_no_dynamic.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_UP){
					v.setAlpha(1);
				}else{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		
		bt_go_publish.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_UP){
					v.setAlpha(1);
				}else{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		
		
		iv_refresh.setOnClickListener(this);
		iv_refresh.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_UP){
					v.setAlpha(1);
				}else{
					v.setAlpha(0.5f);
				}
				return false;
			}
		});
		// Pulling the header reloads from the first page; pulling the footer loads the next page.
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
		listView.setOnScrollListener (new AbsListView.OnScrollListener() {  

            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
            	// Stopping on the last row starts a footer load.
            	// The adapter reads isScrolling and is redrawn once scrolling stops.
            	if(scrollState==SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount()-1 ){
            		refreshView.footerRefreshing();
            	}
            	
            	if(scrollState!=SCROLL_STATE_IDLE){
            		MyArticleItemAdapter.isScrolling = true;
            	}else{
            		MyArticleItemAdapter.isScrolling = false;
            		artivleItemAdapter.notifyDataSetChanged();
            	}
            }  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
            }
		});
	}
	
	/**
	 * The publish button sets MY_SELF_GO_MY_ARTICLE_RESULT_CODE for the caller and closes this
	 * screen right after starting PublishedActivity.
	 */
	@Override
	public void onClick(View v) {
		if(v==ll_pianhao){
			finish();
		}else if(v==ll_fabu){//点击发布按钮
			Intent intent = new Intent(this, PublishedActivity.class);
			startActivityForResult(intent, Values.PUBLISH_SUCCESS_REFRESH_DATA_REQUEST_CODE);
		}else if(v ==notifycation){
			
			notifycation.setVisibility(View.GONE);
			Intent intent = new Intent(this, NotifyCationActivity.class);
			startActivity(intent);
		}else if(v ==  iv_refresh_no_dynamic){
			RefreshAsCreated();
		}else if(v ==  bt_go_publish){
			Intent intent = new Intent(this, PublishedActivity.class);
			startActivityForResult(intent, Values.MY_ARTICLE_GO_PUBLISH_DYNAMIC_REQUEST_CODE);
			setResult(Values.MY_SELF_GO_MY_ARTICLE_RESULT_CODE);
			finish();
		}else if(v ==  iv_refresh){
			RefreshAsCreated();
		}
	}
	
 

	/**
	 * The Comment is queued with saveEventually, so it is written even when offline. The article
	 * is then patched locally: commentCount goes up by one, the comment goes into commentSnapshot
	 * and the current user's id is appended to commentUserIdList. The row at listPosition is
	 * replaced so it redraws without a refetch. When isReply is true, "to" takes the owner of
	 * avCommentReply, so that field must have been set by the comment-tap message.
	 */
	private void publishComment(AVObject article, String text, boolean isReply, int position, int listPosition ){
		AVObject comment = new AVObject("Comment");
		AVObject articleTem = AVObject.createWithoutData("Article", article.getObjectId());
		comment.put("article", articleTem);
		comment.put("owner", AVUser.getCurrentUser());
		if(isReply){
			comment.put("to", avCommentReply.getAVUser("owner"));
		}
		comment.put("text", text);
		comment.saveEventually();
		
		List<String> commentUserIdList = new ArrayList<String>();
		List<AVObject> commentSnapshot = new ArrayList<AVObject>();
		int commentCount = article.getInt("commentCount");
		commentCount ++;
		boolean hasMyCommentSnap = false;
		
		if(article.getList("commentSnapshot")!=null){
			commentSnapshot = article.getList("commentSnapshot");
			commentSnapshot.add(comment);
			article.put("commentSnapshot", commentSnapshot);
			//判断自己的评论是否在评论列表中
			for(int i = 0;i<commentSnapshot.size();i++){
				if(commentSnapshot.get(i).getAVUser("owner")==AVUser.getCurrentUser())
					hasMyCommentSnap = true;
			}
		}
		if(!hasMyCommentSnap){commentSnapshot.add(comment);}
		
		if(article.getList("commentUserIdList")!=null){
			commentUserIdList = article.getList("commentUserIdList");
		}
		commentUserIdList.add(AVUser.getCurrentUser().getObjectId());
		article.put("commentSnapshot", commentSnapshot);
		article.put("commentCount", commentCount);
		article.put("commentUserIdList", commentUserIdList);
		
		listArticleDate.set(listPosition, article);
		artivleItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Callers pass trimmed text, so whitespace-only input is rejected as well and shows the
	 * empty-comment toast.
	 */
	private boolean isCommentNotEmpty(String comment) {
		if (comment.equals("")) {
			Toast.makeText(ActivityMyArticle.this, "评论不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
		//复制或删除评论
		if(requestCode == Values.STATE_REQUEST_CODE_COPY_DELET
				&&resultCode == Values.STATE_RESULT_CODE_COPY_DELET){
			// Deleting undoes a comment locally: commentCount goes down by one, the comment leaves
			// commentSnapshot and its owner's id leaves commentUserIdList. deleteEventually queues
			// the server delete.
			String result = data.getStringExtra("result");
			if(result.equals("删除")){
				
				AVObject article = listArticleDate.get(listDeletId);
				List<String> commentUserIdList = article.getList("commentUserIdList");
				int commentCount = article.getInt("commentCount");
				commentCount --;
				
				List<AVObject> commentSnapshot = article.getList("commentSnapshot");
				AVObject comment = commentSnapshot.get(listeachDeletId);
				commentSnapshot.remove(comment);
				if(comment.getAVUser("owner")!=null){
					// List.remove with an object drops only the first match. If the id appears
					// twice, because the user commented twice, one copy stays, which matches the
					// user still having a comment.
					commentUserIdList.remove(comment.getAVUser("owner").getObjectId());
				}
				article.put("commentSnapshot", commentSnapshot);
				article.put("commentCount", commentCount);
				article.put("commentUserIdList", commentUserIdList);
				listArticleDate.set(listDeletId, article);
				artivleItemAdapter.notifyDataSetChanged();
				//删除未上传的本地评论
				comment.deleteEventually();
				
			}else if(result.equals("复制")){
				// 将内容设置到系统剪切板
				ClipboardManager cmb = (ClipboardManager)ActivityMyArticle.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw text of the comment at the saved row and comment index, with
				// emoji codes left as typed.
				AVObject article = listArticleDate.get(listDeletId);
				
				List<AVObject> commentSnapshot = article.getList("commentSnapshot");
				AVObject avComment = commentSnapshot.get(listeachDeletId);
				cmb.setText(avComment.getString("text"));
			}
		}
		else if(requestCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST && resultCode == Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_RESULT){
			// Same load as RefreshAsCreated, run after the tag page asks for a refresh: reset,
			// fetch, cache users, rebuild the caches, then update through call().
			if (!NetJudgeUtil.isNetworkAvailable(ActivityMyArticle.this)) {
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
						AVQueryUser avQueryUser = new AVQueryUser(ActivityMyArticle.this);
						avQueryUser.queryUserAndSaveUser(list);
						resetPrepareData();
						prepareDataInbackground();
						isCreatedSuccess = true;
						runCallFunctionInHandler(
								Values.CALL_UPDATE_REFRESH);  
					}
				}).start();
			}
		}else if(requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_OK){
			// The in-app share is recorded only after the share list reports RESULT_OK.
			sendMessageToHanler(Values.SHOW_TOAST_TEXT,
					"分享直脉成功");
			setShare();
		}else if(requestCode == Values.SHARE_ZHIMAI_SUCCESS && resultCode == Values.RESULT_FAIL){
			sendMessageToHanler(Values.SHOW_TOAST_TEXT,
					"分享直脉失败");
		}else if(requestCode == Values.STATE_REQUEST_CODE_COPY_REPORT
				&&resultCode == Values.STATE_REQUEST_CODE_COPY_REPORT){
			// Copy keeps only what follows the first ":" of the shown comment line, later colons
			// included. For example, "a:b:c" splits to ["a","b:c"] and copies "b:c". Text with no
			// ":" copies nothing.
			String result = data.getStringExtra("result");
			if(result.equals("复制")){
				// 将内容设置到系统剪切板
				ClipboardManager cmb = (ClipboardManager)ActivityMyArticle.this.getSystemService(Context.CLIPBOARD_SERVICE);
				if(textViewCommentCopy!=null){
					CharSequence copiedText = textViewCommentCopy.getText();
					if(copiedText!=null&&copiedText.length()>0){
						if(copiedText.toString().indexOf(":")!=-1){
							String[] a = copiedText.toString().split(":", 2);
							if(a.length>1){
								String newStrin="";
								for(int i = 1;i<a.length;i++){
									newStrin +=a[i];
								}
								cmb.setText(newStrin);
							}
						}
					}
					sendMessageToHanler(Values.SHOW_TOAST_TEXT,
							"已复制到粘贴板");
				}
			}else if(result.equals("举报")){
				// Reporting from a comment opens the report screen without extras.
				Intent goReportActivityForDynamic = new Intent(ActivityMyArticle.this, ReportActivityForDynamic.class);
				startActivity(goReportActivityForDynamic);
			}
		}else if(requestCode == Values.DELET_ARTICLE_FROM_SINGLE
				 && resultCode == Values.DELET_ARTICLE_FROM_SINGLE){
			// Removes by the saved index. An empty list shows the no-posts view; otherwise
			// NOTIFY_DATA redraws the adapter.
			listArticleDate.remove(positionGoSigle);
			if(listArticleDate.size() ==0){
				ll_has_net.setVisibility(View.GONE);
				ll_no_net_erro_gone.setVisibility(View.GONE);
				ll_no_dynamic_gone.setVisibility(View.VISIBLE);
			}else{
				call(Values.NOTIFY_DATA);
			}
		}else if(requestCode == Values.DELET_ARTICLE_FROM_SINGLE
				 && resultCode == Values.UPDATE_ARTICLE){
			// An edited article is fetched again with its owner, company, images, tags, like,
			// share and comment relations included, so the replaced row has its nested objects
			// filled in. The row at positionGoSigle is replaced only when the fetch succeeds and
			// returns an object.
			Bundle bundle = data.getExtras(); 
			AVObject avArticle = (AVObject) bundle.getParcelable("avArticle");
			if (avArticle != null) {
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
						if (e == null) {
							if(avObject != null){
								listArticleDate.set(positionGoSigle, avObject);
								artivleItemAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Rebinds the shared input bar to one article on each call. Text is capped at 100 characters
	 * and the hint comes from hintKeyBord. The keyboard is forced open with the emoji panel
	 * hidden. Listeners are set again on each call, so the send button always uses the article and
	 * indexes from the latest call.
	 */
	void showEmojiEdite(final AVObject article,final boolean isRply,final int postion,final int postionList) {
		context = this;
		msgEdit = (EditText) context.findViewById(R.id.sign_et);// 评论输入框
		msgEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)});
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(msgEdit, InputMethodManager.SHOW_FORCED);
		showEmojiView();
		rzlay = (ResizeLayout) context.findViewById(R.id.rzlay);
		view = context.findViewById(R.id.ll_facechoose);//表情选择布局
		emojiLayout = (EmojiFaceRelativeLayout) context.findViewById(R.id.FaceRelativeLayout);

		emojiLayout.setEditText(msgEdit);

	    sendBtn = (Button) context.findViewById(R.id.bt_send);//发送按钮
		faceBtn = (ImageView) context.findViewById(R.id.iv_biaoqing);
		faceBtn.setImageResource(R.drawable.btn_faceback_selector);
		faceBtn.setTag(R.drawable.btn_faceback_selector);
		msgEdit.setHint(hintKeyBord);

		faceBtn.setImageResource(R.drawable.btn_face_selector);
		faceBtn.setTag(R.drawable.btn_face_selector);
		view.setVisibility(View.GONE);
		curTat=1;

		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// emojiFlag tracks whether the emoji panel is open. Opening it hides the soft
				// keyboard; closing it brings the keyboard back.
				emojiFlag =! emojiFlag;
				if(emojiFlag){
					msgEdit.requestFocus();
					view.setVisibility(View.VISIBLE);
					faceBtn.setImageResource(R.drawable.btn_faceback_selector);
					faceBtn.setTag(R.drawable.btn_faceback_selector);
				}else{
					view.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);
				}
				
				if(view.getVisibility()==View.VISIBLE){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				}else{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgEdit, 0);
				}
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check uses the trimmed text, but the untrimmed text is published.
				// The bar is reset and closed either way, so an empty send also dismisses it.
				String str = msgEdit.getText().toString();
				if(isCommentNotEmpty(str.trim())){
						publishComment(article, str, isRply, postion,postionList);
				}
				msgEdit.setText("");
				msgEdit.setHint("评论");
				emojiFlag =false;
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button background switches between two drawables depending on whether
				// there is any text.
				if (s!=null&&s.length()>0) {
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
				}else{
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
				}
			}
		});
		msgEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field hides the emoji panel; returning false lets the field
				// still take focus and place the cursor.
				view.setVisibility(View.GONE);
				faceBtn.setImageResource(R.drawable.btn_face_selector);
				faceBtn.setTag(R.drawable.btn_face_selector);
				return false;	
			}
		});
	}
	/**
	 * ll_emoji_gone wraps the whole comment input bar, so these two methods show or hide input,
	 * send and emoji panel together.
	 */
	void showEmojiView() {
		findViewById(R.id.ll_emoji_gone).setVisibility(View.VISIBLE);
	}
	void closeEmojiView() {
		findViewById(R.id.ll_emoji_gone).setVisibility(View.GONE);
	}
	
	//表情
	private boolean flagSuccess = false;
	/**
	 * True while the emoji panel is shown; toggled by the face button and cleared after a send.
	 */
	private boolean emojiFlag = false;
	private boolean emojiFirstFlag = true;

	private int changeHeight = 0;
	
	/**
	 * Starts again from the first page, as RefreshAsCreated does, but without the loading dialog.
	 * refreshSuccess makes call() stop the header animation. With no network only the offline view
	 * is shown.
	 */
	public void reloadData() {
		if (!NetJudgeUtil.isNetworkAvailable(ActivityMyArticle.this)) {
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
					AVQueryUser avQueryUser = new AVQueryUser(ActivityMyArticle.this);
					avQueryUser.queryUserAndSaveUser(list);
					resetPrepareData();
					prepareDataInbackground();
					refreshSuccess = true;
					runCallFunctionInHandler(
							Values.CALL_UPDATE_REFRESH);  
				}
			}).start();
		}
	}
	
	
	/**
	 * Skips reset, so the data source pages on from its current state, and the caches are kept,
	 * letting entries already built for earlier rows be reused. When haveMore is false the footer
	 * is stopped at once and nothing is fetched.
	 */
	public void getMoreData() {
		if (!NetJudgeUtil.isNetworkAvailable(ActivityMyArticle.this)) {
			ll_no_net_erro_gone.setVisibility(View.VISIBLE);
			ll_has_net.setVisibility(View.GONE);
		} else {
			ll_no_net_erro_gone.setVisibility(View.GONE);
			ll_has_net.setVisibility(View.VISIBLE);
			LoadMoreSuccess = false;
			if(dataSource.haveMore()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<AVObject> list = dataSource.fetch();
						AVQueryUser avQueryUser = new AVQueryUser(ActivityMyArticle.this);
						avQueryUser.queryUserAndSaveUser(list);
						prepareDataInbackground();
						LoadMoreSuccess = true;
						runCallFunctionInHandler(
								Values.CALL_UPDATE_REFRESH);
					}
				}).start();
			}else{
				refreshView.onFooterRefreshComplete();
			}
		}
	}


	/**
	 * The Share record is queued with saveEventually. Locally shareCount always rises by one, but
	 * the user's id and snapshot entry are added only when missing. With shareCount 3 and the user
	 * already listed, the count becomes 4 and both lists stay the same. The row at positionShare
	 * is then replaced.
	 */
	private void setShare(){
		AVObject avShare = new AVObject("Share");
		avShare.put("owner", AVUser.getCurrentUser());
		avShare.put("article", avArticleShare);
		avShare.put("type", Sharetype);
		avShare.saveEventually();
		
		List<String> shareUserIds = new ArrayList<String>();
		List<AVUser> shareSnapUsers = new ArrayList<AVUser>();
		
		int countShare =avArticleShare.getInt("shareCount") + 1;
		if(avArticleShare.getList("shareUserIdList")!=null){
			shareUserIds = avArticleShare.getList("shareUserIdList");
		}
		if(avArticleShare.getList("shareUserSnapshot")!=null){
			shareSnapUsers = avArticleShare.getList("shareUserSnapshot");
		}
		if(!shareUserIds.contains(AVUser.getCurrentUser().getObjectId())){
			shareUserIds.add(AVUser.getCurrentUser().getObjectId());
			avArticleShare.put("shareUserIdList", shareUserIds);
			if(!shareSnapUsers.contains(AVUser.getCurrentUser())){
				shareSnapUsers.add(AVUser.getCurrentUser());
				avArticleShare.put("shareUserSnapshot", shareSnapUsers);
			}
		}
		avArticleShare.put("shareCount", countShare);
		
		listArticleDate.set(positionShare, avArticleShare);
		artivleItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Goes through the call path with CALL_PEOPLE_GET_AVOBJECT, so call() opens PeopleMsgActivity
	 * for this user id.
	 */
	private void goPeopleMsgActivity(AVObject aVUser) {
		runCallFunctionInHandler(
				Values.CALL_PEOPLE_GET_AVOBJECT,aVUser.getObjectId()); 
	}

	/** 开线程后台处理数据 */
	private void prepareDataInbackground() {
		// Works on a copy of the data source so the three threads see a fixed list while fetch or
		// call() runs. The threads run alongside the adapter update, so a row can be drawn before
		// its cache entry is ready.
		final ArrayList<AVObject> listArticleDateCloen = (ArrayList<AVObject>) dataSource.getDatas().clone();  
		//1. 计算文本行数
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Line count is the text height divided by the height of one line at 16sp across
				// the screen width, rounded up. With a total of 130 and a line of 40, 3.25 is more
				// than 3, which gives 4 lines; a total of 120 gives exactly 3.
				float eachTextHeight = TextViewHeightUtil.getHeight(ActivityMyArticle.this, "一行", DisplayUtil.sp2px(ActivityMyArticle.this, 16), Global.screnWidth);
				int line ;
				for(int i = 0;i<listArticleDateCloen.size();i++){
					//复用
					if(mapLines.get(listArticleDateCloen.get(i).getObjectId())==null){
					 	String text = listArticleDateCloen.get(i).getString("text");
	 					float eachTotal = TextViewHeightUtil.getHeight(ActivityMyArticle.this, text, DisplayUtil.sp2px(ActivityMyArticle.this, 16), Global.screnWidth);
					    if((eachTotal /eachTextHeight)>((int) eachTotal /(int) eachTextHeight)){
					    	line = ((int) eachTotal /(int) eachTextHeight)+1;
					    }else{
					    	line = ((int) eachTotal /(int) eachTextHeight);
					    }
					    mapLines.put(listArticleDateCloen.get(i).getObjectId(), line);
					}
				}
			}
		}).start();
		
		//2.对象装换 map
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i = 0;i<listArticleDateCloen.size();i++){
					//复用
					if(mapTextEmoji.get(listArticleDateCloen.get(i).getObjectId())==null){
						SpannableString spannableString;
						String text = listArticleDateCloen.get(i).getString("text");
						// Null text becomes an empty span. Emoji conversion runs only when both
						// "[" and "]" appear, so "hi [x]" is converted while "a[b" stays plain.
						if(text==null){
							spannableString = new SpannableString(""); 
						}else if(text.indexOf("[")!=-1&&text.indexOf("]")!=-1){
							spannableString = EmojiFaceConversionUtil.getInstace(). getExpressionString(ActivityMyArticle.this, text);
						}else{
							spannableString = new SpannableString(text);
						}
						mapTextEmoji.put(listArticleDateCloen.get(i).getObjectId(), spannableString);
					}
				}
			}
		}).start();
		//3. 评论对象装模式
		new Thread(new Runnable() {
			@Override
			public void run() {
				//解析每条评论中的表情
				for(int i = 0;i<listArticleDateCloen.size();i++){
					// Comment maps are rebuilt for every article on each call, keyed by comment
					// objectId, with the same bracket rule for emoji as the article text.
					Map mapComment = new HashMap<>();
					if(listArticleDateCloen.get(i).getList("commentSnapshot")!=null){
						List<AVObject> comments = (List<AVObject>) listArticleDateCloen.get(i).getList("commentSnapshot");
						for (int j = 0;j<comments.size();j++) {
							AVObject comment = comments.get(j);
							SpannableString spannableString;
							String text = comment.getString("text");
							if(text.indexOf("[")!=-1&&text.indexOf("]")!=-1){
								spannableString = EmojiFaceConversionUtil.getInstace(). getExpressionString(ActivityMyArticle.this, text);
							}else{
								spannableString = new SpannableString(text);
							}
							
							//重组装
							mapComment.put(comment.getObjectId(), spannableString);
						}
					}
					// One comment map per article, put at the article's index in the clone.
					if(i < listMapComment.size()){
						listMapComment.set(i, mapComment);
					}else{
						listMapComment.add(mapComment);
					}
				}
			}
		}).start();
	}
	
	 
	/**
	 * Replaces the three static caches with new empty ones before a full reload, so deleted or
	 * edited articles keep no old entries. Load-more does not call this.
	 */
	private void resetPrepareData(){
		 mapLines = new HashMap<>();
		 mapTextEmoji = new HashMap<>();
		 listMapComment = new ArrayList<>();
	}
	
	/**
	 * Used at startup and by both refresh icons. The loading dialog shown here is closed by
	 * cancleLoading in call() once isCreatedSuccess is set. Without network it shows the offline
	 * view and loads nothing.
	 */
	public void RefreshAsCreated() {
		
		if (!NetJudgeUtil.isNetworkAvailable(ActivityMyArticle.this)) {
			 ll_no_net_erro_gone.setVisibility(View.VISIBLE);
			 ll_has_net.setVisibility(View.GONE);
		} else {
			ll_no_net_erro_gone.setVisibility(View.GONE);
			ll_has_net.setVisibility(View.VISIBLE);
			isCreatedSuccess = false;
			showLoadingDialog();
			dataSource.reset();
			
			List<AVObject> list = new ArrayList<AVObject>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<AVObject> list = dataSource.fetch();
					AVQueryUser avQueryUser = new AVQueryUser(ActivityMyArticle.this);
					avQueryUser.queryUserAndSaveUser(list);
					resetPrepareData();
					prepareDataInbackground();
					isCreatedSuccess = true;
					runCallFunctionInHandler(Values.CALL_UPDATE_REFRESH);  
				}
			}).start();
			 
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	    // AVAnalytics.onResume and onPause are called as a pair so the platform can time this
	    // screen's session.
	    AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	    AVAnalytics.onPause(this);
	}
}
