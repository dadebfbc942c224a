/*
 * Shows one article in full and lets the current user like, share, comment on, reply to, copy,
 * collect, report or delete it. onCreate gets the article in one of two ways: as a parcel when
 * "isLocal" is set, or by fetching it by id with its pointers included, caching it and its users,
 * and then running initData, showEmoji and initDateSouse in that order. Clicks, spans and adapter
 * callbacks are posted as Messages to the single handler, which dispatches on msg.what, and the
 * choices made in popup activities return through onActivityResult. Three data sources page
 * comments, shares and likes into commentList, sharetList and zanList. whichAdapter picks which of
 * these fills the shared ListView and which one load-more pages. Count and list changes are
 * applied to avArticle in memory and returned as the "avArticle" extra when leaving through the
 * back button.
 */
package galmeto.imzhimai.com.zhimai.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVACL;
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
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrDeletPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.commen.CommentCopyOrReportPopupWindowActivity;
import galmeto.imzhimai.com.zhimai.activity.message.ShareMsgListActivity;
import galmeto.imzhimai.com.zhimai.activity.people.PeopleMsgActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleNoScrollGridAdapter;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleSingleCommentAdapter;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleSingleShareAdapter;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleSingleZanAdapter;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.commen.OpenShareSdk;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.datasource.AVQueryUser;
import galmeto.imzhimai.com.zhimai.datasource.ArticleCommentDS;
import galmeto.imzhimai.com.zhimai.datasource.ArticleShareDS;
import galmeto.imzhimai.com.zhimai.datasource.ArticleZanDS;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindow;
import galmeto.imzhimai.com.zhimai.dialog.InputSignPopupWindowDefualtHide;
import galmeto.imzhimai.com.zhimai.dialog.MyCustomDialog;
import galmeto.imzhimai.com.zhimai.dialog.PopUpwindowLayoutLongClick;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.EmojiFaceRelativeLayout;
import galmeto.imzhimai.com.zhimai.view.LongClickableSpan;
import galmeto.imzhimai.com.zhimai.view.ResizeLayout;
import galmeto.imzhimai.com.zhimai.view.dt.ActionItem;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;
import galmeto.imzhimai.com.zhimai.view.dt.TitlePopup;
import galmeto.imzhimai.com.zhimai.view.loadmore.lib.cptr.PtrClassicFrameLayout;
import galmeto.imzhimai.com.zhimai.view.loadmore.lib.cptr.loadmore.OnLoadMoreListener;

public class ActivityDynamicMore extends BaseActivity {
	 private LinearLayout ll_back;
	 private LinearLayout ll_more;
	 private LinearLayout ll_srcollView;
	 private ScrollView dynamic_scroll_view;
	 private View mainRootView;
	 private TitlePopup titlePopup;
	 private ImageButton titleBtn;
	 private View forPopAbove;

	 /**
	  * Only read in initDateSouse, where true sets showCommenAdpter; nothing in this class sets it
	  * to false.
	  */
	 boolean isFirstCreated=true;
	 private Context ctx = this;
	 private ResizeLayout rzlay;
	 private Button sendBtn;	
	 public EditText msgEdit;
	 private View ll_facechoose;

	private int curTat;

	// 表情
	private ImageView faceBtn;
	EmojiFaceRelativeLayout emojiLayout;
    private Activity activity;
    /**
     * activity and context are both set to this in onCreate before any article data is used; the
     * background user query and the back button handler read context.
     */
    private Activity context;
    /**
     * The article on screen. It is null until it arrives from the intent or the fetch, and
     * deletion sets it back to null. The counters, menus and content helpers all read it, so they
     * must run only after it is set.
     */
    private AVObject avArticle=null;
	/**
	 * Channel code of the last share: 1 to 3 from the share sheet callback, 4 for the in-app
	 * share. setShare writes it into the new Share row's "type".
	 */
	private int Sharetype=0;
	/**
	 * Set to avArticle when a share starts. setShare updates its share lists and count and then
	 * copies it back into avArticle.
	 */
	private AVObject avArticleShare=null;
	private static int positionShare;
	private dDynamicEntity entity;
	private TextView tv_delet;
	/**
	 * Index into commentList of the comment chosen for copy or delete, taken from msg.arg1.
	 * onActivityResult uses it once the popup returns.
	 */
	private int listDeletId=0; 
	private boolean isReply;	
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;
	private ImageView iv_avatar;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_city_and_province;
	private ArticleNoScrollGridView gridview;
	private ListView listComment;
	 private ImageView iv_zan;
	 private ImageView iv_share;
	 private ImageView iv_comment;
	 private TextView tv_zan;
	 private TextView tv_comment;
	 private TextView tv_share;
	 private LinearLayout ll_zan;
	 private LinearLayout ll_comment;
	 private LinearLayout ll_share;
	 /**
	  * The three adapters are created in initDateSouse and are static, so every instance of this
	  * class shares the latest ones. call(NOTIFY_DATA), publishComment and the like handler notify
	  * them, so none of these may run before initDateSouse.
	  */
	 public static ArticleSingleCommentAdapter commentAdapter ;
	 public static ArticleSingleShareAdapter shareAdapter;
	 public static  ArticleSingleZanAdapter zanAdapter;
	    /**
	     * Tab headers over the shared list. Clicking one sets whichAdapter and swaps the list
	     * adapter. setShareCommentZanBg writes the counts into their labels.
	     */
	    private TextView tv_zan_adapter;
		private TextView tv_share_adapter;
		private TextView tv_comment_adapter;

     /**
      * True while the emoji panel is open. The face button toggles it, and sending a comment
      * resets it to false.
      */
     private boolean emojiFlag = false;
     private boolean emojiFirstFlag = true;
     private int changeHeight = 0;
     private boolean isMeOpenInput = false;
     /**
      * Comes from the parcelled article, or from the "articleId" extra, and falls back to an empty
      * string when that extra is absent.
      */
     private String articleId="";
     /**
      * The loader replaces these three lists with fetched pages, and load-more replaces them with
      * clones of each source's buffer. Like, share and comment actions then change them in memory
      * so the list updates without a refetch.
      */
     private List<AVObject>commentList=new ArrayList<AVObject>();
     private List<AVObject>sharetList=new ArrayList<AVObject>();
     private List<AVObject>zanList=new ArrayList<AVObject>();
     /**
      * Comment beans passed in msg.obj when the comment message arrives in "Alert" mode.
      */
     private List<CommentBean> list;
     private int whichFlag=0;
     private static boolean showCommenAdpter=false;
     private static boolean showZanAdpter=false;
     private static boolean showShareAdpter=false;
     private AVUser userReply=null;
     /**
      * Share link built in shareCommen from the "articleShareUrl" config template.
      */
     private String titleUrl="";
     /**
      * The article's shortId used in the share link; it keeps its previous value when the article
      * has none.
      */
     private String shortId="";
	 public   InputSignPopupWindowDefualtHide popupWindow;
	 public  InputSignPopupWindow popupWindowComment;
	 /**
	  * Selected tab: 0 comments, 1 shares, 2 likes. It decides the tab highlight, the list
	  * adapter, which source load-more pages and which haveMore check shows the footer.
	  */
	 private int whichAdapter=0;
	 /**
	  * The long-pressed comment TextView. Its text is copied when the copy/report popup returns
	  * "复制".
	  */
	 private TextView textViewCommentCopy;

	 private PtrClassicFrameLayout ptrClassicFrameLayout;
	 /**
	  * Owner of the article, set in initData. POP_WINDOW_SELECT compares it with the current user
	  * to decode the menu index, so the menu must not be used before initData.
	  */
	 private AVUser avUser;
	 private TextView tv_loading;
	 private TextView tv_loading_null;
	 private View loadMore;
	 public AVObject getAvArticle() {
		 return avArticle;
	 }

	 public void setAvArticle(AVObject avArticle) {
		 this.avArticle = avArticle;
	 }
    private ImageView fragment_myself_ic_vip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_dynamic_more);	
		// The status bar is made translucent only on KitKat and above. It is then tinted with
		// main_color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main_color);
		// findViews must run before addAction, which attaches listeners to the views it finds.
		findViews();
		addAction();
	    activity=this;
	    context=this;
	    Intent intent=getIntent();
		// titlePopup is created here so that initData can add its menu actions later, on either
		// path.
		initView();
		boolean isLocal=intent.getBooleanExtra("isLocal",false);
		// On the local path the article arrives as a parcel under "article", and no network fetch
		// is made before the screen is filled.
		if(isLocal){
			this.avArticle=getIntent().getParcelableExtra("article");
			articleId=this.avArticle.getObjectId();
			initData();
			showEmoji();
			initDateSouse();
		}else{
			if(intent.getStringExtra("articleId")!=null){
				articleId=intent.getStringExtra("articleId");
			}else{
				articleId="";
			}				   	
			// Every pointer the screen reads is included: owner and company, images, tags, the
			// user lists and snapshots, and the owner and "to" of each comment in commentSnapshot.
			// This lets the later code read them without extra queries.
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

			queryArticle.whereEqualTo("objectId", articleId);
			queryArticle.getInBackground(articleId, new GetCallback<AVObject>() {
				@Override
				public void done(AVObject avObject, AVException e) {
					if (e == null&&avObject!=null) {
						avArticle=avObject;
						// The article and its users are kept before the screen is built: the
						// menu's delete, the avatar, replies and @-mentions read them there.
						ArticleDataKeeper.setArticleData(avObject.getObjectId(), avObject.toString());
						// The user query runs on a background thread. onPostExecute then runs the
						// three setup steps on the UI thread after the users are stored, because
						// the @-mention spans look users up from ArticleRelatedUserDataKeeper.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								new AVQueryUser(context).queryUserAndSaveUser(Collections.singletonList(avArticle), false);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								initData();
								showEmoji();
								initDateSouse();
							}
						}.execute();
					} else {
						// A fetch error or a missing article shows a toast and closes the screen.
						sendMessageToHanler(Values.SHOW_TOAST_TEXT,"帖子找不着啦");
                        finish();
						cancleLoading();
					}
				}
			});
		}
	}
	/**
	 * NOTIFY_DATA refreshes the counters and the comment list height. CALL_PEOPLE_GET_AVOBJECT,
	 * which goPeopleMsgActivity sends, opens the profile of the user whose id is args[0],
	 * expecting a REQ_FOR_PEOPLE_SET result.
	 */
	@Override
	public void call(int callID, Object... args) {
		if (callID == Values.NOTIFY_DATA) {
			setShareCommentZanBg();
			commentAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listComment);
		}
		else if (callID==Values.CALL_PEOPLE_GET_AVOBJECT) {
			Intent intent=new Intent(this,PeopleMsgActivity.class);
			intent.putExtra("userId",args[0].toString());
			startActivityForResult(intent,Values.REQ_FOR_PEOPLE_SET);
		}
	}

	@Override
	public void findViews() {
	    ll_back=(LinearLayout)findViewById(R.id.ll_back);
	    ll_more=(LinearLayout)findViewById(R.id.ll_more);
		mainRootView = findViewById(R.id.mainRootView);
	    ll_srcollView=(LinearLayout)findViewById(R.id.ll_srcollView);
		// Focus goes to the content container, so msgEdit is not focused when the screen opens.
		ll_srcollView.setFocusable(true);
		ll_srcollView.setFocusableInTouchMode(true);
		ll_srcollView.requestFocus();
		// Pressing down on the content hides the input bar. Returning false leaves the touch
		// unconsumed, so children still get their clicks.
		ll_srcollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rzlay.setVisibility(View.GONE);
				}
				return false;
			}
		});
		dynamic_scroll_view=(ScrollView)findViewById(R.id.dynamic_scroll_view);
		// Any touch on the scroll view hides the input bar, again without consuming the event, so
		// scrolling still works.
		dynamic_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rzlay.setVisibility(View.GONE);
				return false;
			}
		});
	    forPopAbove=findViewById(R.id.forPopAbove);
		msgEdit=(EditText)findViewById(R.id.sign_et);
		// A comment is capped at 200 characters as it is typed.
		msgEdit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(200)
		});

		rzlay = (ResizeLayout)findViewById(R.id.rzlay);
		// The input bar and the emoji panel start hidden. The comment button and replies show the
		// bar.
		rzlay.setVisibility(View.GONE);
		ll_facechoose = findViewById(R.id.ll_facechoose);
		emojiLayout = (EmojiFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_city_and_province = (TextView) findViewById(R.id.tv_city_and_province);
		tv_content = (TextView) findViewById(R.id.tv_content);
		gridview = (ArticleNoScrollGridView) findViewById(R.id.gridview);
		listComment = (ListView) findViewById(R.id.listComment);
		tv_delet = (TextView) findViewById(R.id.tv_delet);
	    iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_comment = (ImageView) findViewById(R.id.iv_comment);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_share = (TextView) findViewById(R.id.tv_share);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		 tv_zan_adapter = (TextView) findViewById(R.id.tv_zan_adapter);
		 tv_share_adapter = (TextView) findViewById(R.id.tv_share_adapter);
		 tv_comment_adapter = (TextView) findViewById(R.id.tv_comment_adapter);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loading_null = (TextView) findViewById(R.id.tv_loading_null);
		fragment_myself_ic_vip = (ImageView) findViewById(R.id.fragment_myself_ic_vip);
		ptrClassicFrameLayout=(PtrClassicFrameLayout)findViewById(R.id.test_list_view_frame);
		ll_facechoose.setVisibility(View.GONE);
 }
	@Override
	public void addAction() {
		ll_back.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		// Pull-to-refresh is off and only load-more is enabled. Each load-more request runs
		// AsyncLoader_GuessInfo2, which pages the source of the current tab.
		ptrClassicFrameLayout.setPullToRefresh(false);
		ptrClassicFrameLayout.autoRefresh(false);
		ptrClassicFrameLayout.setKeepHeaderWhenRefresh(false);
		ptrClassicFrameLayout.setLoadMoreEnable(true);
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				new AsyncLoader_GuessInfo2().execute();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Back hides the keyboard and returns the article, with its in-memory count and list
		// changes, as the "avArticle" parcel under result UPDATE_ARTICLE before finishing.
		if (v == ll_back) {
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				Intent intent2 = new Intent();
				Bundle bunde = new Bundle();
				bunde.putParcelable("avArticle", avArticle);
				intent2.putExtras(bunde);
				setResult(Values.UPDATE_ARTICLE, intent2);
				finish();
			}
		} else if (v == ll_more && v != null && titlePopup != null) {
			titlePopup.show(v);
		}
	}

	/**
	 * Every click, span and adapter callback on this screen ends up here. The branches run on the
	 * UI thread, so they can touch views and the shared lists directly.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the index picked in titlePopup, decoded against the items initData added.
			// For someone else's article 0 shares, 1 collects and 2 reports. For the user's own
			// article 0 shares and 1 deletes.
			if (msg.what == Values.POP_WINDOW_SELECT) {
				if(!avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
					if (msg.arg1 == 0) {
						shareCommen(msg);
					} else if (msg.arg1 == 1) {
						collectionArticle(avArticle);
					}else if (msg.arg1 == 2) {
						Intent goReportActivityForDynamic = new Intent(ActivityDynamicMore.this, ReportActivityForDynamic.class);
						goReportActivityForDynamic.putExtra("Avobject", avArticle.toString());
						startActivity(goReportActivityForDynamic);
					}
				}else{
					if (msg.arg1 == 0) {
						shareCommen(msg);
					}else  if (msg.arg1 == 1) {
						// obj is set to 0 because deletArticle unboxes msg.obj as an Integer.
						Message deleteMsg = new Message();
						deleteMsg.obj=0;
						deletArticle(deleteMsg);
					}
				}
			}else if(msg.what==Values.ARTICLE_COMMENT_MSG__LONG_CLICK){
				// Keeps the pressed comment view for the copy step. The popup's choice comes back
				// under STATE_REQUEST_CODE_COPY_REPORT.
				textViewCommentCopy=(TextView) msg.obj;
				Intent intent=new Intent(ActivityDynamicMore.this,CommentCopyOrReportPopupWindowActivity.class);
				startActivityForResult(intent,Values.STATE_REQUEST_CODE_COPY_REPORT);
			} else if (msg.what == Values.DELET_ARTICLE) {
				deletArticle(msg);
			}else if (msg.what == Values.ARTICLE_COMMENT_ZAN_MSG_WHAT) {
				// DynamicUtils.setZan returns a pair: [0] is the updated article and [1] is the
				// new like row, or null when the current user's like was removed. A new row goes
				// to the head of zanList. Otherwise every row owned by the current user is looked
				// for and removed.
				AVObject[] avObject=DynamicUtils.setZan(avArticle);
				avArticle=avObject[0];
			    if(avObject[1]!=null){
					zanList.add(0,avObject[1]);
				}else {
					for(int i=0;i<zanList.size();i++){
						if(zanList.get(i).getAVUser("owner").getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
							zanList.remove(i);
						}
					}
				}
				setShareCommentZanBg();
				zanAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(listComment);
			}else if (msg.what == Values.ARTICLE_SHARE_MSG_WHAT) {
				shareCommen(msg);
			}else if(msg.what==Values.ARTICLE_COMMENT_MSG_WHAT){
				// The comment button sends this message. The keyboard is shown and arg2 is kept in
				// position.
				InputMethodManager m = (InputMethodManager) ActivityDynamicMore.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(msgEdit, 0);
				isReply = false;
				position = msg.arg2;//插入评论回复位置
				AVUser avUser=null;
				// Values.REPLY_OWNER_HINT is a global used both as a mode and as a key: "评论" means
				// a plain comment, "Alert" opens the copy/delete popup, and any other value is
				// looked up as a user id. A failed lookup leaves avUser null.
				try {
					avUser = (AVUser) AVUser.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(Values.REPLY_OWNER_HINT));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!Values.REPLY_OWNER_HINT.equals("评论")){
					if(Values.REPLY_OWNER_HINT.equals("Alert")){
						// In "Alert" mode msg.obj carries the comment beans and arg1 the chosen
						// index. The popup's choice is handled under
						// STATE_REQUEST_CODE_COPY_DELET.
						list= (List<CommentBean>) msg.obj;
						listDeletId=msg.arg1;

						Intent intent=new Intent(ActivityDynamicMore.this,CommentCopyOrDeletPopupWindowActivity.class);
						ActivityDynamicMore.this.startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
					}else {
						if(avUser!=null&&avUser.getString("name")!=null){
							avUser.getString("name");
						}
					}

				}

			}else if(msg.what==Values.ARTICLE_COMMENT_MSG__LONG_CLICK){
				Intent intent=new Intent(ActivityDynamicMore.this,CommentCopyOrReportPopupWindowActivity.class);
				ActivityDynamicMore.this.startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_REPORT);
			}else if(msg.what==Values.LONGC_CLICK_POPWINDOW){
				boolean flagLongClickIsMy=false;
				int arg1=msg.arg1;
				TextView v=(TextView) msg.obj;
				if(avArticle!=null){
					AVUser avUser=(AVUser) avArticle.get("owner");
					if(avUser!=null){
						if(avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
							flagLongClickIsMy=true;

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
						LayoutInflater mInflater = getLayoutInflater();
						View view=mInflater.inflate(R.layout.popupwindow_long_click,null);
						PopUpwindowLayoutLongClick popUpwindowLayout=(PopUpwindowLayoutLongClick) view.findViewById(R.id.llayout_popupwindow);
						popUpwindowLayout.initViews(ActivityDynamicMore.this, titles,false);
						final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						int width = view.getMeasuredWidth();
						int height = view.getMeasuredHeight();
						int[] location = new int[2];
						popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片，不能在布局中设置，要通过代码来设置
						popupWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上
						popupWindow.setFocusable(true);

						v.getLocationOnScreen(location);
						popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
						popupWindow.showAsDropDown(forPopAbove);
						// Non-owner menu: index 0 copies the pressed view's text, 1 saves an
						// ArticleCollection row for the current user, and 2 opens the report
						// screen with the article JSON and reportType 0.
						if(!flagLongClickIsMy){
							popUpwindowLayout.setClickListener(new PopUpwindowLayoutLongClick.OnClickCallback() {
								@Override
								public void onItemClick(LinearLayout parentView, int size, int index) {
									switch (index) {
										case 0:

											sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已复制到粘贴板");
											ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(v.getText());
											popupWindow.dismiss();
											break;
										case 1:
											popupWindow.dismiss();
											AVObject      avCollection = new AVObject("ArticleCollection");
											avCollection.put("owner",  AVUser.getCurrentUser());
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
											Intent goReportActivityForDynamic = new Intent(ActivityDynamicMore.this, ReportActivityForDynamic.class);
											goReportActivityForDynamic.putExtra("Avobject",avArticle.toString());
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
											// Owner menu: copy takes Values.TEXT_FOR_COPY_CONTENT,
											// which the tv_content long-click listener sets before
											// posting this message.
											ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(Values.TEXT_FOR_COPY_CONTENT);
											popupWindow.dismiss();
											break;
										case 1:
											new MyCustomDialog(ActivityDynamicMore.this, R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
												@Override
												public void onRightBtnClick(Dialog dialog) {
													dialog.dismiss();

												}

												// In this dialog only the left button deletes; the
												// right button just dismisses it.
												@Override
												public void onLeftBtnClick(Dialog dialog) {

													dialog.dismiss();
													System.out.println("====-----66  点击删除按钮");
													String id = avArticle.getObjectId();
													try {
														// avArticle is replaced by the copy stored in
														// ArticleDataKeeper under the same id before
														// deleting. A null parse result shows the failure
														// toast, and exceptions are only printed.
														avArticle = AVObject.parseAVObject(ArticleDataKeeper.getArticleData(id));

														if (avArticle != null) {
															AVObject articleTem = AVObject.createWithoutData("Article", avArticle.getObjectId());
															articleTem.deleteInBackground(new DeleteCallback() {
																@Override
																public void done(AVException e) {
																	// Only a successful delete clears the article,
																	// reports DELET_ARTICLE_FROM_SINGLE to the caller
																	// and finishes; an error leaves the screen as it is,
																	// with no message.
																	if (e == null) {
																		avArticle = null;
																		System.out.println("--==== 66  0  setResult");
																		setResult(Values.DELET_ARTICLE_FROM_SINGLE);
																		finish();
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
									}
								}
							});
						}


					}

				}
			}else if(msg.what == Values.INPUT_HANDLER_MSG_RESULT_SEND){
				// obj holds the typed text. Text that is blank after trimming is rejected by
				// isCommentNotEmpty, and the untrimmed text is what gets published.
				String str = (String)msg.obj;
				if(isCommentNotEmpty(str.trim())){
					// The emoji panel is closed and the face button is reset before the comment is
					// published, the same as the send button does.
					ll_facechoose.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);

					publishComment(str);
				}
			}else if(msg.what == Values.GO_MY_WEB_VIEW){


				// obj is the web URL taken from an "L链接" span. It opens in the in-app web view
				// with an empty title.
				String url = (String) msg.obj;
				Intent intent=new Intent(activity,ActivityMyWebViewForShareZhuShou.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "");
				startActivity(intent);
			}else if(msg.what == Values.GO_USER_INFO_BY_ONJECTID){

				// The user id comes from an avatar or an @-mention span. An empty id is ignored,
				// and a failed lookup in ArticleRelatedUserDataKeeper is only printed, so no
				// profile opens.
				final String objectId = msg.obj.toString();
				if(!objectId.equals("")){

					try {
						AVObject avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(objectId));
						goPeopleMsgActivity(avUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == Values.REQUEST_TAG_ACTIVITY){
				// The tag arrives without its "#tag" prefix, already stripped by TextSpanClick.
				String tag = (String) msg.obj;
				if(!tag.equals("")){
					Intent intent=new Intent(ActivityDynamicMore.this,ActivityTags.class);
					intent.putExtra("tag", tag);
					startActivityForResult(intent, Values.BACK_TO_DYNAMIC_NEEDED_REFRESH_REQUEST);
				}

			}else if(msg.what==Values.ITEM_CLICK_SINGLE){
				int witch=msg.arg2;
				AVUser user=(AVUser) msg.obj;
				listDeletId=msg.arg1;
				if(witch==1){
					if(user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
						Values.REPLY_OWNER_HINT="";
						Intent intent=new Intent(activity,CommentCopyOrDeletPopupWindowActivity.class);
						ActivityDynamicMore.this.startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
					}else{
						rzlay.setVisibility(View.VISIBLE);
						Values.REPLY_OWNER_HINT=user.getObjectId();
						ll_facechoose.setVisibility(View.GONE);
						faceBtn.setImageResource(R.drawable.btn_face_selector);
						faceBtn.setTag(R.drawable.btn_face_selector);
						msgEdit.setHint("回复 " + user.get("name"));
						msgEdit.requestFocus();
						InputMethodManager m =(InputMethodManager) ActivityDynamicMore.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						m.showSoftInput(msgEdit, 0);
					}
				}else if(witch==2){
					goPeopleMsgActivity(user);
				}else  if(witch==3){
					// Same as case 1, except the input bar's visibility and msgEdit's focus are
					// left as they are.
					if(user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
						Values.REPLY_OWNER_HINT="";
						Intent intent=new Intent(activity,CommentCopyOrDeletPopupWindowActivity.class);
						ActivityDynamicMore.this.startActivityForResult(intent, Values.STATE_REQUEST_CODE_COPY_DELET);
					}else{
						Values.REPLY_OWNER_HINT=user.getObjectId();
						ll_facechoose.setVisibility(View.GONE);
						faceBtn.setImageResource(R.drawable.btn_face_selector);
						faceBtn.setTag(R.drawable.btn_face_selector);
						msgEdit.setHint("回复 " + user.get("name"));
						InputMethodManager m =(InputMethodManager) ActivityDynamicMore.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						m.showSoftInput(msgEdit, 0);
					}
				}
			}


		};
	};

	/**
	 * Asks for confirmation first. The delete goes through a pointer object built from the article
	 * id only. On success the article is cleared, DELET_ARTICLE_FROM_SINGLE is set and the screen
	 * finishes. A null article only shows the failure toast.
	 */
	private void deletArticle(Message msg) {
		final int positioned = (Integer) msg.obj;
		new MyCustomDialog(ActivityDynamicMore.this, R.style.MyDialog, "确认要删除此动态吗?", "删除", "取消", "提醒", new MyCustomDialog.DialogClickListener() {
			public void onRightBtnClick(Dialog dialog) {
				dialog.dismiss();

			}

			public void onLeftBtnClick(Dialog dialog) {

				dialog.dismiss();

				if (avArticle != null) {
					AVObject articleTem = AVObject.createWithoutData("Article", avArticle.getObjectId());
					articleTem.deleteInBackground(new DeleteCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								avArticle = null;
								setResult(Values.DELET_ARTICLE_FROM_SINGLE);
								finish();
							}
						}
					});
				} else {
					sendMessageToHanler(Values.SHOW_TOAST_TEXT, "删除失败");
				}
			}
		}).show();
	}
	/**
	 * Opens the share sheet for the current article. A share counts only once a channel reports
	 * success, at which point setShare records it.
	 */
	private void shareCommen(Message msg) {
		positionShare = 0;
		avArticleShare=avArticle;
		final AVUser      owner       = avArticleShare.getAVUser("owner");
		final AVFile      avatar      = owner.getAVFile("profile");
		String content = "";
		if (avArticleShare.get("shortId")!=null) {
			shortId=avArticleShare.get("shortId").toString();
		}
		// Placeholders in the config template are filled by plain replacement: with shortId "abc"
		// and zm "7", "a/{shortId}/{user.zm}" becomes "a/abc/7". The current user must have a "zm"
		// value.
		String urlMyWeb = AVAnalytics.getConfigParams(this, "articleShareUrl").replace("{shortId}",shortId);
		urlMyWeb = urlMyWeb.replace("{user.zm}", AVUser.getCurrentUser().get("zm").toString());
		titleUrl=urlMyWeb;
		if (avArticleShare.getString("text") != null) {
			content = avArticleShare.getString("text");
		}
		String imageUrl = "http://m.app.example/img/logo.png";
		// The share image is the owner's avatar thumbnail at 300 by 300 when there is one,
		// otherwise the default logo.
		if (avatar != null) {
			imageUrl = avatar.getThumbnailUrl(true, 300, 300);
		}
		final String imageUrlShare=imageUrl;
		OpenShareSdk.showShare(this, "直脉动态", titleUrl, content, imageUrl, new OpenShareSdk.ShareResultMyCallBack() {
			@Override
			public void isCickZhimai(int code) {
				// Code 4 is the in-app share. It opens the message list with the article id, icon
				// and a "name | company city text" line. setShare runs later from onActivityResult
				// when that screen returns RESULT_OK.
				if (code==4) {
					ActivityDynamicMore.this.Sharetype=4;
					String articleId=avArticleShare.getObjectId();
					String iconUrl=imageUrlShare;
					String name="";
					if (owner.getString("name") != null) {
						name = owner.getString("name");
					}
					String companyAndCity=DynamicUtils.getCL(owner);
					String msg="";
					if (avArticleShare.getString("text") != null){
						msg  = avArticleShare.getString("text");
					}
					Intent intent=new Intent(ActivityDynamicMore.this,ShareMsgListActivity.class);
					intent.putExtra("type",1);
					intent.putExtra("articleId",articleId);
					intent.putExtra("iconUrl",iconUrl);
					intent.putExtra("msg",name+" | "+companyAndCity+" "+msg);
					startActivityForResult(intent,Values.SHARE_ZHIMAI_SUCCESS);
				}else {
					// Codes 1 to 3 are the external channels. Each sets Sharetype, shows its toast
					// and then setShare records the share.
					if(code==1){
						ActivityDynamicMore.this.Sharetype=1;
						sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信好友成功");
					}else if(code==2){
						ActivityDynamicMore.this.Sharetype=2;
						sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享微信朋友圈成功");
					}else if(code==3){
						ActivityDynamicMore.this.Sharetype=3;
						sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享QQ成功");
					}

					setShare();
				}
			}
		});
	}


	 private void initView(){
		titlePopup = new TitlePopup(this, handler,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	 }
	 /**
	  * The order of these actions fixes the arg1 indices that POP_WINDOW_SELECT decodes. An
	  * article with no owner gets the owner's menu, because the first branch needs a non-null
	  * owner.
	  */
	 private void initData(){

		 avUser = avArticle.getAVUser("owner");

			if (avUser!=null&&!avUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
				titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
				titlePopup.addAction(new ActionItem(this, "收藏", R.drawable.ic_launcher));
				titlePopup.addAction(new ActionItem(this, "举报", R.drawable.ic_launcher));
			}else{
				titlePopup.addAction(new ActionItem(this, "分享", R.drawable.ic_launcher));
				titlePopup.addAction(new ActionItem(this, "删除", R.drawable.ic_launcher));
			}

	 }
	/**
	 * Each call saves a new ArticleCollection row that links the current user to the article, and
	 * shows a toast for success or failure.
	 */
	private void collectionArticle(AVObject avArticle) {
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
	}
	/**
	 * Callers pass trimmed text, so input of only spaces arrives as "" and gets the toast and
	 * false.
	 */
	private boolean isCommentNotEmpty(String comment) {
		boolean flag = false;
		if(comment.equals("")){
			Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * The comment is saved synchronously with save() on the calling thread, and a failed save shows
	 * a toast and changes nothing. The article's counters and lists below are changed only in memory. They reach
	 * the caller as the "avArticle" extra when leaving through the back button.
	 */
	private void publishComment(String comment) {

		CommentBean commentBean=new CommentBean();
		// The comment is public to read, but only its author may change it.
		AVACL avacl= new AVACL();
		avacl.setPublicReadAccess(true);
		avacl.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);
		AVObject commentInfomation = new AVObject("Comment");
		commentInfomation.setACL(avacl);
		commentInfomation.put("text", comment);
		AVObject articleTem = AVObject.createWithoutData("Article", avArticle.getObjectId());
		commentInfomation.put("article", articleTem);
		commentInfomation.put("owner", AVUser.getCurrentUser());
		AVUser userTo=null;
		try {
			// For a reply REPLY_OWNER_HINT holds the target's id. When the lookup throws, userTo
			// stays null and the comment is saved with no "to".
			userTo = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(Values.REPLY_OWNER_HINT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		commentInfomation.put("to", userTo);
		commentInfomation.put("createdAt", new Date(System.currentTimeMillis()));
		try {
			commentInfomation.save();
		} catch (AVException e) {
			e.printStackTrace();
			sendMessageToHanler(Values.SHOW_TOAST_TEXT, "评论失败");
			return;
		}
		AVObject      article= avArticle;
		List<String> commentUserIdList = new ArrayList<String>();
		List<AVObject> commentSnapshot = new ArrayList<AVObject>();
		// The count is taken from the article plus one, so a commentCount of 4 becomes 5.
		int commentCount=article.getInt("commentCount")+1;
		boolean hasMyCommentSnap=false;
		// An existing snapshot list gets the new comment appended. When the article has no
		// snapshot list yet, the comment starts a fresh list in the check below.
		if (article.getList("commentSnapshot")!=null) {
			  commentSnapshot=article.getList("commentSnapshot");
			  commentSnapshot.add(commentInfomation);
			  article.put("commentSnapshot",commentSnapshot);
			for (int i = 0; i < commentSnapshot.size(); i++) {
				AVObject avComment = commentSnapshot.get(i);
				if(avComment.getAVUser("owner")==AVUser.getCurrentUser()){
					hasMyCommentSnap=true;
				}
			}
		}
		if(!hasMyCommentSnap){
			commentSnapshot.add(commentInfomation);
		}
		// The current user's id is added to the article's commentUserIdList, which is what
		// setShareCommentZanBg checks to highlight the comment icon.
		if(article.getList("commentUserIdList")!=null){
			// The id is added even when already present, so repeated comments repeat it.
			// setShareCommentZanBg only tests contains.
			commentUserIdList=article.getList("commentUserIdList");
		}
		commentUserIdList.add(AVUser.getCurrentUser().getObjectId());
		article.put("commentSnapshot",commentSnapshot);
		article.put("commentCount", commentCount);
		article.put("commentUserIdList", commentUserIdList);
		// The new comment goes to the end of the list, and the counters and list height are
		// refreshed straight away.
		commentList.add(commentInfomation);
		setShareCommentZanBg();
		commentAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listComment);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "删除" queues deletion of commentList[listDeletId], removes it locally and lowers
		// commentCount by one. The comment icon stays highlighted only if another comment by the
		// current user remains. With 3 comments, deleting one sets the tab to "评论 2".
		// commentUserIdList is not changed here.
		if(requestCode==Values.STATE_REQUEST_CODE_COPY_DELET&&resultCode==Values.STATE_RESULT_CODE_COPY_DELET){
			String result=data.getStringExtra("result");
			if(result.equals("删除")){
				commentList.get(listDeletId).deleteEventually();
				commentList.remove(listDeletId);
				avArticle.put("commentCount",avArticle.getInt("commentCount")-1);
				commentAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(listComment);
				iv_comment.setImageResource(R.drawable.icon_pinglun);
				if (AVUser.getCurrentUser() != null&&commentList!=null) {
					for (AVObject c : commentList) {
						if (c.getAVUser("owner")!=null&&AVUser.getCurrentUser().getObjectId().equals(c.getAVUser("owner").getObjectId())) {
							iv_comment.setImageResource(R.drawable.icon_pinglun_highlight);
						}
					}
				}
				tv_comment.setText("评论");
				int countComment = commentList.size();
				if (countComment > 0) {
					tv_comment_adapter.setText("评论 " + countComment);
				} else {
					tv_comment.setText("评论");
				}
			}else if(result.equals("复制")){
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(commentList.get(listDeletId).getString("text"));
			}
		}else if(requestCode==Values.SHARE_ZHIMAI_SUCCESS&resultCode==Values.RESULT_OK){
			sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉成功");
			setShare();
		}else if(requestCode==Values.SHARE_ZHIMAI_SUCCESS&resultCode==Values.RESULT_FAIL){
			sendMessageToHanler(Values.SHOW_TOAST_TEXT, "分享直脉失败");
		}
		else if(requestCode==Values.STATE_REQUEST_CODE_COPY_REPORT&&resultCode==Values.STATE_REQUEST_CODE_COPY_REPORT){
			String result=data.getStringExtra("result");
			if(result.equals("复制")){
				ClipboardManager cmb = (ClipboardManager) ActivityDynamicMore.this.getSystemService(ActivityDynamicMore.CLIPBOARD_SERVICE);
				   if(textViewCommentCopy!=null){
					   CharSequence copiedText =textViewCommentCopy.getText();
					   if(copiedText!=null&&copiedText.length()>0){
						   if(copiedText.toString().indexOf(":")!=-1){
							   String[] parts=copiedText.toString().split(":", 2);
							   if(parts.length>1){
								   String newStrin="";
								   for(int i=1;i<parts.length;i++){
									   newStrin+=parts[i];
								   }
								   cmb.setText(newStrin);
							   }
						   }
						   else {
							   cmb.setText(copiedText.toString());
						   }
					   }
					   sendMessageToHanler(Values.SHOW_TOAST_TEXT, "已复制到粘贴板");
				   }
			} else if(result.equals("举报")){
				// The report screen opens with no extras on this path.
				Intent goReportActivityForDynamic = new Intent(ActivityDynamicMore.this, ReportActivityForDynamic.class);
				startActivity(goReportActivityForDynamic);
			}
	}
	}
	/**
	 * Wires the comment input. The emoji layout writes into msgEdit, and the face button's tag
	 * always mirrors its drawable id so the current state can be read back from the view.
	 */
	private void showEmoji(){
		context = this;
		emojiLayout.setEditText(msgEdit);

		sendBtn = (Button) findViewById(R.id.bt_send);
		faceBtn = (ImageView) findViewById(R.id.iv_biaoqing);
		faceBtn.setImageResource(R.drawable.btn_faceback_selector);
		faceBtn.setTag(R.drawable.btn_faceback_selector);
		msgEdit.setHint("评论");
		faceBtn.setImageResource(R.drawable.btn_face_selector);
		faceBtn.setTag(R.drawable.btn_face_selector);
		ll_facechoose.setVisibility(View.GONE);
		curTat = BIGGER;
		// The face button toggles the emoji panel against the keyboard: opening the panel hides
		// the keyboard, closing it shows the keyboard.
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emojiFlag = !emojiFlag;
				if (emojiFlag) {
					ll_facechoose.setVisibility(View.VISIBLE);
					faceBtn.setImageResource(R.drawable.btn_faceback_selector);
					faceBtn.setTag(R.drawable.btn_faceback_selector);
				} else {
					ll_facechoose.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.btn_face_selector);
					faceBtn.setTag(R.drawable.btn_face_selector);
				}
				if (ll_facechoose.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				} else {
					InputMethodManager m =(InputMethodManager) ActivityDynamicMore.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.showSoftInput(msgEdit, 0);
				}

			}
		});
		// Text that is not blank is published. The input is then cleared, reset to the "评论" hint,
		// closed and hidden even when nothing was sent.
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = msgEdit.getText().toString();
				if (isCommentNotEmpty(str.trim())) {
					publishComment(str);
				}
				msgEdit.setText("");
				msgEdit.setHint("评论");
				emojiFlag = false;
				ll_facechoose.setVisibility(View.GONE);
				faceBtn.setImageResource(R.drawable.btn_face_selector);
				faceBtn.setTag(R.drawable.btn_face_selector);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
				rzlay.setVisibility(View.GONE);
			}
		});
		// The send button looks active whenever the field has any character, spaces included;
		// isCommentNotEmpty still rejects blank text.
		msgEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {  }

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send_click);
				} else {
					sendBtn.setBackgroundResource(R.drawable.dynamic_btn_send2_click);
				}

			}
		});
		// Touching the field closes the emoji panel. The event is not consumed, so the field still
		// takes focus and opens the keyboard.
		msgEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_facechoose.setVisibility(View.GONE);
				faceBtn.setImageResource(R.drawable.btn_face_selector);
				faceBtn.setTag(R.drawable.btn_face_selector);
				return false;
			}
		});
	}
	/**
	 * Set from arg2 of the comment message and sent as arg1 or obj in the click messages.
	 * deletArticle unboxes it from obj.
	 */
	private int position;
	private ArticleCommentDS articleCommentDS;
	private ArticleShareDS articleShareDS;
	private ArticleZanDS articleZanDS;


	/**
	 * Builds the three data sources and adapters, starts the first fetch, then fills the header:
	 * delete button, VIP mark, location, counters, click handlers, time, avatar, image grid, tabs
	 * and the article text with its emoji, tag, mention and link spans.
	 */
	private void initDateSouse() {
		showLoadingDialog();
		articleCommentDS=new ArticleCommentDS(avArticle);
		articleShareDS=new ArticleShareDS(avArticle);
		articleZanDS=new ArticleZanDS(avArticle);
		// Each source is reset before the first fetch so that paging starts from the beginning.
		articleCommentDS.reset();
		articleShareDS.reset();
		articleZanDS.reset();

		zanAdapter= new ArticleSingleZanAdapter(handler,this, zanList);
		shareAdapter=new ArticleSingleShareAdapter(handler,this,sharetList);
		commentAdapter=new ArticleSingleCommentAdapter(handler,this,zanList);
		// The fetch runs in the background while the header is built. The loader replaces the list
		// fields, so the adapters are given the new lists again in setAdapter or onPostExecute.
		new AsyncLoader_GuessInfo().execute();
		tv_loading.setVisibility(View.VISIBLE);
		tv_loading_null.setVisibility(View.GONE);
		final AVUser owner = avArticle.getAVUser("owner");
		tv_delet.setText("");
		// The delete label and its handler are set only when the current user owns the article.
		if(TextUtils.equals(AVUser.getCurrentUser().getObjectId(), owner.getObjectId())){
		 tv_delet.setVisibility(View.VISIBLE);
		 tv_delet.setText("删除");
		 tv_delet.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				// position is boxed into obj because deletArticle reads msg.obj as an Integer.
				Message msg =new Message();
				msg.what=Values.DELET_ARTICLE;
				msg.obj=position;
				handler.sendMessage(msg);
			}
		});
		}

		final boolean isVip =  owner.getBoolean("vip");
		if (isFirstCreated) {
			showCommenAdpter=true;
		}
		tv_city_and_province.setText(getCL(owner));
		setShareCommentZanBg();

		// The like row is left unfocusable until the first fetch completes;
		// AsyncLoader_GuessInfo's onPostExecute turns focus back on.
		ll_zan.setFocusable(false);
		ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.arg1 = position;
				msg.obj= avArticle;
				handler.sendMessage(msg);
			}
		});

        ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.arg1 = position;
				msg.obj= avArticle;
				handler.sendMessage(msg);
			}
		});

		// A plain comment: REPLY_OWNER_HINT is set to "评论" so publishComment stores no reply
		// target, and the handler only shows the keyboard.
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rzlay.setVisibility(View.VISIBLE);
				Values.REPLY_OWNER_HINT="评论";
					Message msg = new Message();
					msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
					msg.arg2 = position;
					msg.obj = owner;
					handler.sendMessage(msg);

			}
		});
			tv_time.setText(ToolDateTime.formatFriendly(avArticle.getCreatedAt()));

		// The placeholder is set first. The 150 by 150 avatar thumbnail then loads over it only
		// while the activity is not finishing.
		AVFile avatar=owner.getAVFile("profile");
		iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		if(avatar!=null&&this!=null&&!isFinishing()) {
			Glide.with(this).load(avatar.getThumbnailUrl(true,150,150)).error(R.drawable.fragment_people_back_list_icon)
					.crossFade().into(iv_avatar);
		}

		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = owner.getObjectId();
				handler.sendMessage(msg);
			}
		});
		tv_title.setText(DynamicUtils.getDisplayName(owner, this));
		tv_title.setTextColor(Color.parseColor("#000000"));
		tv_title.setVisibility(View.VISIBLE);

		// VIP owners get the badge and an orange name; everyone else gets a black name and no
		// badge.
		if (isVip) {
			fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			tv_title.setTextColor(Color.parseColor("#ff7800"));
		} else {
			fragment_myself_ic_vip.setVisibility(View.GONE);
			tv_title.setTextColor(Color.parseColor("#000000"));
		}
		ArrayList<String> imageUrls = new ArrayList<String>();
		ArrayList<String> thumbnailUrls = new ArrayList<String>();// 缩略图列表

		List<AVFile> images = (List<AVFile>) avArticle.getList("images");
		if (images != null && images.size() > 0) {
			for (AVFile image : images) {
				imageUrls.add(image.getUrl());
				thumbnailUrls.add(image.getThumbnailUrl(true, 300, 300));

			}
		}

		// No images hides the grid. A single image uses two columns and two or more use three. A
		// tapped cell opens the pager at that index with the full-size URLs.
		if (imageUrls == null || imageUrls.size() == 0) {
			gridview.setVisibility(View.GONE);
		} else {

			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if(imageUrls.size()==1){
				gridview.setNumColumns(2);
				gridview.setAdapter(new ArticleNoScrollGridAdapter(this, imageUrls,thumbnailUrls, false));

			}else{
				gridview.setNumColumns(3);
				gridview.setAdapter(new ArticleNoScrollGridAdapter(this, imageUrls,thumbnailUrls, false));
			}
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, imageUrls);
			}
		});
		tv_zan_adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter=2;
				setAdapter(whichAdapter);
			}
		});
		tv_share_adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter=1;
				setAdapter(whichAdapter);

			}
		});
		tv_comment_adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter=0;
				setAdapter(whichAdapter);

			}
		});
		String body = avArticle.getString("text");
		if (body == null) {
			body = "";
		}

		SpannableString spannableString;
		// Emoji conversion is run only when the body has both "[" and "]"; other bodies are
		// wrapped as they are.
		if (body.indexOf("[") == -1 || body.indexOf("]") == -1) {
			spannableString = new SpannableString(body);
		} else {
			spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(this, body);
		}
		List<String> tags = avArticle.getList("tags");
		String tagsStr = "";
		// Each tag is appended after the body as " #" plus the tag, so tags ["a","bc"] add " #a
		// #bc".
		if (tags != null && tags.size() > 0) {
			for (String tag : tags) {
				tagsStr += " #" + tag;
			}

		}

		SpannableStringBuilder spannable = new SpannableStringBuilder("");
		spannable.append(spannableString);
		spannable.append(tagsStr);
		// 实现某段字符串的点击事件:
		if (avArticle.has("relateUsers")) {
			// relateUsers maps keys to objects holding an objectId. Each user is read from
			// ArticleRelatedUserDataKeeper and every "@name" in the body gets a span carrying "@"
			// plus the id. For body "hi @Bo and @Bo" the spans cover 3 to 6 and 11 to 14. A user
			// whose lookup throws is skipped.
			JSONObject avUserRelatedUserId = avArticle.getJSONObject("relateUsers");
			if (avUserRelatedUserId != null) {
				Iterator<String> nameKeysIterator = avUserRelatedUserId.keys();
				while (nameKeysIterator.hasNext()) {
					String key = nameKeysIterator.next();
					try {
						JSONObject obj = (JSONObject) avUserRelatedUserId.get(key);

						AVUser user = (AVUser) AVUser
								.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData((String) obj.get("objectId")));

						int start = 0;
						int whitch = 0;
						String name = user.getString("name");
						while (whitch != -1) {
							whitch = body.indexOf("@" + name, start);
							start = whitch + ("@" + name).length();
							if (whitch != -1) {
								spannable.setSpan(
										new TextSpanClick("@" + user.getObjectId()),
										whitch,
										whitch + ("@" + name).length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								break;
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		// The text is set here so that Linkify can find web URLs in tv_content. Their offsets are
		// then copied onto spannable, which is set again at the end.
		tv_content.setText(spannable);

		// Each tag is searched as "#tag", and from the second tag on the search starts at the
		// previous tag's position so the tags map in order. In "text #a #bc", "#a" is found at 5
		// and "#bc" is then found from 5, at 8. Spans carry "#tag" plus the tag.
		if (tags != null && tags.size() > 0) {
			String strS2 = spannable.toString();
			if (tags.size() == 1) {
				int start = 0;
				int whitch = strS2.indexOf("#" + tags.get(0), start);
				spannable.setSpan(new TextSpanClick("#tag"+tags.get(0)), whitch,whitch +("#" + tags.get(0)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else {
				int whitch;
				int start = 0;
				for (int i = 0; i < tags.size(); i++) {
					if (i == 0) {
						start = 0;
						whitch = strS2.indexOf("#" + tags.get(0), start);
						spannable.setSpan(new TextSpanClick("#tag"+tags.get(0)), whitch,whitch +("#" + tags.get(0)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						start = strS2.indexOf("#" + tags.get(i - 1), start);
						whitch = strS2.indexOf("#" + tags.get(i), start);

						spannable.setSpan(new TextSpanClick("#tag"+tags.get(i)), whitch,whitch +("#" + tags.get(i)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}

		}

		// Linkify's URL spans are not kept. Each is replaced on spannable by a TextSpanClick with
		// "L链接" plus the URL and a NoUnderlineSpan over the same range, so links open in the
		// in-app web view.
		Linkify.addLinks(tv_content, Linkify.WEB_URLS);
		CharSequence text = tv_content.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv_content.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			for (URLSpan url : urls) {

				spannable.setSpan(new TextSpanClick("L链接" + url.getURL()),sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		tv_content.setText(spannable);
		// This movement method makes the spans clickable. The long-press listener returns true, so
		// a long press does not also fire a span click.
		tv_content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		// The full text, spans included, is captured once here. Each long press stores it in
		// Values.TEXT_FOR_COPY_CONTENT for the owner's copy item.
		final CharSequence strTextForCopy=tv_content.getText();
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg=new Message();
				msg.what=Values.LONGC_CLICK_POPWINDOW;
				msg.arg1=position;
				msg.obj=v;
				Values.TEXT_FOR_COPY_CONTENT=strTextForCopy;
				handler.sendMessage(msg);
				return true;
			}
		});

		cancleLoading();
	}


	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(ActivityDynamicMore.this,BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	/**
	 * Records a share. The Share row is saved with saveEventually, and shareCount always rises by
	 * one. The user's id, the snapshot entry and the sharetList row are added only on that user's
	 * first share. A user already listed moves shareCount from 2 to 3 and leaves the lists
	 * unchanged. The result becomes avArticle.
	 */
	private void setShare(){
		AVACL avacl= new AVACL();
		avacl.setPublicReadAccess(true);
		avacl.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);
		int countShare=0;
		AVObject avShare = new AVObject("Share");
		avShare.setACL(avacl);
		avShare.put("owner",  AVUser.getCurrentUser());
		avShare.put("article", avArticleShare);
		avShare.put("type", Sharetype);
		avShare.saveEventually();
		List<String> shareUserIds = new ArrayList<String>();
		List<AVUser>shareSnapUsers = new ArrayList<AVUser>();
		countShare =avArticleShare.getInt("shareCount")+1;
		if (avArticleShare.getList("shareUserIdList")!=null) {
			shareUserIds=avArticleShare.getList("shareUserIdList");
		}
		if (avArticleShare.getList("shareUserSnapshot")!=null) {
			shareSnapUsers=avArticleShare.getList("shareUserSnapshot");
		}
		if (!shareUserIds.contains(AVUser.getCurrentUser().getObjectId())) {
			shareUserIds.add(AVUser.getCurrentUser().getObjectId());
			avArticleShare.put("shareUserIdList", shareUserIds);
			if (!shareSnapUsers.contains(AVUser.getCurrentUser())) {
				shareSnapUsers.add(AVUser.getCurrentUser());
				avArticleShare.put("shareUserSnapshot", shareSnapUsers);
			}
			sharetList.add(avShare);
		}
		avArticleShare.put("shareCount", countShare);
		avArticle=avArticleShare;
		shareAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listComment);
		setShareCommentZanBg();
	}

	/**
	 * Company short name plus a space, then province and city with no separator. Company "X",
	 * province "P" and city "C" give "X PC"; missing parts are left out.
	 */
	private String getCL(AVUser user) {
		String cl = "";
		if (user.getAVObject("company") != null) {
			cl = user.getAVObject("company").get("sn") + " ";
		}
		if (user.getString("province") != null) {
			cl += user.getString("province");
		}
		if (user.getString("city") != null) {
			cl += user.getString("city");
		}

		return cl;
	}

	/**
	 * True only when the current user's id is in zanUserIdList. A null article, user or list, or
	 * an empty list, gives false.
	 */
	private boolean haveZanArticle(AVObject article) {
		boolean result = false;
		if (article != null && AVUser.getCurrentUser() != null) {
			List<String> idList = article.getList("zanUserIdList");
			if (idList != null && idList.size() != 0) {
				result = idList.contains(AVUser.getCurrentUser().getObjectId());
			}
		}
		return result;
	}

	/**
	 * Same check as haveZanArticle, against shareUserIdList.
	 */
	private boolean haveSharedArticle(AVObject article) {
		boolean result = false;
		if (article != null && AVUser.getCurrentUser() != null) {
			List<String> idList = article.getList("shareUserIdList");
			if (idList != null && idList.size() != 0) {
				result = idList.contains(AVUser.getCurrentUser().getObjectId());
			}
		}
		return result;
	}

	/**
	 * The like count is the size of zanUserIdList, not a stored counter, and it is 0 when the list
	 * is absent.
	 */
	private Integer getArticleZanCount(AVObject article) {
		Integer result;
		    if(article.getList("zanUserIdList")!=null){
			result =article.getList("zanUserIdList").size();
			}
			else {
			result = 0;
			}
		return result;
	}
	/**
	 * The chosen tab gets the updynamic drawable and the other two get white. The matching list
	 * goes into its adapter, with shares reduced to one per owner. The ListView's adapter is
	 * swapped and its height recomputed.
	 */
	void setAdapter(int whichAdapter){
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.updynamic);
		Drawable drableButtom = new BitmapDrawable(this.getResources(), bm);
		drableButtom.setBounds(0, 0, drableButtom.getMinimumWidth(), drableButtom.getMinimumHeight());
		if (whichAdapter==0) {
			tv_zan_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			tv_comment_adapter.setBackgroundDrawable(drableButtom);
			tv_share_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			commentAdapter.setComments(commentList);
			listComment.setAdapter(commentAdapter);
			commentAdapter.notifyDataSetChanged();
		}else if (whichAdapter==1) {
			tv_zan_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			tv_comment_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			tv_share_adapter.setBackgroundDrawable(drableButtom);
			shareAdapter.setShares(removeSmaeValue(sharetList));
			listComment.setAdapter(shareAdapter);
			commentAdapter.notifyDataSetChanged();
		}else if (whichAdapter==2) {
			tv_zan_adapter.setBackgroundDrawable(drableButtom);
			tv_comment_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			tv_share_adapter.setBackgroundColor(this.getResources().getColor(R.color.white));
			zanAdapter.setZans(zanList);
			listComment.setAdapter(zanAdapter);
			commentAdapter.notifyDataSetChanged();
		}
		setListViewHeightBasedOnChildren(listComment);
	}

	/**
	 * The ListView sits in a ScrollView, so its height is set to the sum of its rows. Each row is
	 * measured at most the list's width and at unspecified height, and the divider height times
	 * count minus one is added: three 100px rows with a 2px divider give 304. The load-more frame
	 * gets the same height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView!=null) {
			setShareCommentZanBg();
			// More than one row shows the frame. Otherwise the frame is hidden, "内容为空" is shown
			// and the height step below returns early.
			if (listComment!=null&&listComment.getAdapter()!=null) {
			 	if (listComment.getAdapter().getCount()>1) {
					ptrClassicFrameLayout.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.GONE);
					tv_loading_null.setVisibility(View.GONE);
				}else {
					ptrClassicFrameLayout.setVisibility(View.GONE);
					tv_loading.setVisibility(View.GONE);
					tv_loading_null.setVisibility(View.VISIBLE);
					tv_loading_null.setText("内容为空");
				}
			}
			// The load-more footer is hidden once the current tab's source reports no more pages.
			// This needs the data sources, so it must run after initDateSouse.
			if (whichAdapter==0) {
                if (articleCommentDS.haveMore()) {
					ptrClassicFrameLayout.hideLoadMore(false);
				}else {
					ptrClassicFrameLayout.hideLoadMore(true);
				}
			}else  if (whichAdapter==1) {
				if (articleShareDS.haveMore()) {
					ptrClassicFrameLayout.hideLoadMore(false);
				}else {
					ptrClassicFrameLayout.hideLoadMore(true);
				}
			}else if (whichAdapter==2) {
				if (articleZanDS.haveMore()) {
					ptrClassicFrameLayout.hideLoadMore(false);
				}else {
					ptrClassicFrameLayout.hideLoadMore(true);
				}
			}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter==null||listAdapter!=null&&listAdapter.getCount()<=1) {
			return;
		}
		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();

		}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height =  totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();

			ViewGroup.LayoutParams params1=ptrClassicFrameLayout.getLayoutParams();
			params1.height=params.height;
			ptrClassicFrameLayout.setLayoutParams(params1);
			ptrClassicFrameLayout.requestLayout();
	    }
	}

	  /**
	   * Refreshes icons and labels from avArticle, which must not be null. The like count comes
	   * from zanUserIdList, the share count from shareCount, and the comment highlight from
	   * commentUserIdList. When commentCount is above 0 the comment tab shows commentList's size.
	   */
	  private void setShareCommentZanBg() {
	tv_zan.setText("点赞");
	int countZan = getArticleZanCount(avArticle);
	iv_zan.setImageResource(R.drawable.icon_dianzan);
	if (countZan > 0) {
		tv_zan_adapter.setText("点赞 "+countZan);
		if (haveZanArticle(avArticle)) {
			iv_zan.setImageResource(R.drawable.icon_dianzan_small);
		}
	} else {
		tv_zan_adapter.setText("赞 ");
		tv_zan.setText("赞");
	    }
		tv_share.setText("分享");
		int countShare=avArticle.getInt("shareCount");
		iv_share.setImageResource(R.drawable.icon_zhuanfa);
		if (countShare > 0) {
			tv_share_adapter.setText("分享"+countShare);

			if (haveSharedArticle(avArticle)) {
				iv_share.setImageResource(R.drawable.icon_zhuanfa_small);

			}
		} else {
			tv_share.setText("分享");
		}
		iv_comment.setImageResource(R.drawable.icon_pinglun);
		List<String> commentUserIdList = avArticle.getList("commentUserIdList");
		if (AVUser.getCurrentUser() != null&&commentUserIdList!=null&&commentUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
			iv_comment.setImageResource(R.drawable.icon_pinglun_highlight);
		}
		tv_comment.setText("评论");
		int countComment=avArticle.getInt("commentCount");
		if (countComment > 0) {

			tv_comment_adapter.setText("评论 " + commentList.size());
		} else {

			tv_comment.setText("评论");
		}

	}


	/**
	 * First load: all three sources fetch their first page in the background and the list fields
	 * are replaced. On the UI thread the current tab is then shown.
	 */
	class AsyncLoader_GuessInfo extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... arg0) {

			commentList =articleCommentDS.fetch();
			sharetList  =articleShareDS.fetch();
			zanList     =articleZanDS.fetch();

			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ll_zan.setFocusable(true);
			// Tab 0 goes through setAdapter, which also sets the list adapter and height. The
			// other tabs only refresh the adapter they already show.
			if (whichAdapter==0) {
				setAdapter(whichAdapter);
			}else  if (whichAdapter==1) {
				shareAdapter.setShares(removeSmaeValue(sharetList));
				shareAdapter.notifyDataSetChanged();
			} else if (whichAdapter==2) {
				zanAdapter.setZans(zanList);
				zanAdapter.notifyDataSetChanged();
			}

		}
	}
	/**
	 * Removes every later row whose owner matches an earlier one and keeps the first, working in
	 * place. j counts down, so a removal never shifts an index still to be visited. Owners
	 * [A,B,A,C,B] become [A,B,C]. Every caller passes sharetList itself, so reading from
	 * sharetList reads the same list.
	 */
	private List removeSmaeValue(List<AVObject> list) {
		if(list!=null){
			for(int i=0;i<list.size();i++){
				for(int j=list.size()-1;j>i;j--){
					if((list.get(i).getAVUser("owner").getObjectId().equals(sharetList.get(j).getAVUser("owner").getObjectId()))){
						list.remove(j);
					}
				}
			}
		}
		return list;
	}
	/**
	 * Load-more: fetches the next page for the current tab only when its source has more. For
	 * comments the fetch result is not kept, because onPostExecute reads getDatas instead.
	 */
	class AsyncLoader_GuessInfo2 extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... arg0) {
			if (whichAdapter==0) {
				if (articleCommentDS.haveMore()) {
					articleCommentDS.fetch();
				}
			}else  if (whichAdapter==1) {
				if (articleShareDS.haveMore()) {
					sharetList=articleShareDS.fetch();
				}
			}

			else if (whichAdapter==2) {
				if (articleZanDS.haveMore()) {
					zanList=articleZanDS.fetch();
				}
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A tab is refreshed only when its source's buffer now holds more rows than the list
			// on screen. The list becomes a clone, so the adapter holds its own copy apart from
			// the source's buffer. The footer is always marked complete.
			if (whichAdapter==0) {
				if (articleCommentDS.getDatas().size()>commentList.size()) {
					commentList = (List<AVObject>) articleCommentDS.getDatas().clone();
					commentAdapter.setComments(commentList);
					commentAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listComment);
				}
			}else  if (whichAdapter==1) {
				if (articleShareDS.getDatas().size()>sharetList.size()) {
					sharetList = (List<AVObject>) articleShareDS.getDatas().clone();
					shareAdapter.setShares(removeSmaeValue(sharetList));
					shareAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(listComment);
				}
			} else if (whichAdapter==2) {
			    	if (articleZanDS.getDatas().size()>zanList.size()) {
						zanList = (List<AVObject>) articleZanDS.getDatas().clone();
						zanAdapter.setZans(zanList);
						zanAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(listComment);

					}
			}
			ptrClassicFrameLayout.loadMoreComplete(true);

		}

	}


	/**
	 * Routes through the base class's call mechanism, which reaches call with
	 * CALL_PEOPLE_GET_AVOBJECT and the user id first.
	 */
	private void goPeopleMsgActivity(AVObject aVUser) {
		runCallFunctionInHandler(Values.CALL_PEOPLE_GET_AVOBJECT, aVUser.getObjectId(),aVUser);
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
	class MyLongClickableSpan extends LongClickableSpan {
		String content;
		public MyLongClickableSpan(String content) {
			this.content = content;
		}
		@Override
		public void onLongClick(View widget) {
		}
		@Override
		public void onClick(View widget) {
			if (widget.getTag() != null) {
				widget.setTag(null);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);

		}

	}
	/**
	 * Laid over the link ranges: drawn in the theme's link colour, without an underline.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}
	/**
	 * The id says what a click does by its prefix: "#tag" plus a tag, "@" plus a user id, or "L链接"
	 * plus a URL. The prefixes are checked before the "Z" and "S" branches, which match anywhere
	 * in the id, strip every such letter and open the rest as a user id.
	 */
	private final class TextSpanClick extends ClickableSpan{
		private String id;

		public TextSpanClick(String id){
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Every span of this kind is drawn in danamic_reply_color, without an underline.
			ds.setColor(getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {

			if(id.equals("全文")){
				Toast.makeText(ActivityDynamicMore.this, "全文", Toast.LENGTH_SHORT).show();
			}else if(id.startsWith("#tag")){
				String tagClick = id.replace("#tag", "");
				Message msg = handler.obtainMessage();
				msg.what = Values.REQUEST_TAG_ACTIVITY;
				msg.obj = tagClick;
				handler.sendMessage(msg);

			}else if(id.startsWith("@")){
				// The user is looked up before the message is sent, so a failed lookup means no
				// profile opens. The handler looks the id up again itself.
				try {
					AVUser avuserAt = (AVUser) AVUser.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(id.replace("@", "")));
					String name = avuserAt.get("name").toString();
					String userId = id.replace("@", "");
					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					msg.obj = userId;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(id.startsWith("L链接")){
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				msg.obj = id.replace("L链接", "");
				handler.sendMessage(msg);
			}else if(id.indexOf("Z")!=-1){
				String userId = id.replace("Z", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}else if(id.indexOf("S")!=-1){
				String userId = id.replace("S", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}
		}

	}





}
