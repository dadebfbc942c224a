/*
 * Binds article records to rows of a list for the current user's own articles. getView inflates a
 * row or reuses one through its ViewHolder tag. It then fills in the author block, the like, share
 * and comment counters with clickable name lists, an image grid picked by image count, a nested
 * comment list, and the article text with emoji, mention and link spans. No action is performed
 * here: every tap becomes a Message with a Values code, sent to the Handler passed to the
 * constructor. Static maps on ActivityMyArticle serve as caches for converted text and line
 * counts, and TextSpanClick encodes each span's target as a one-character prefix plus an id.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyArticle;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleNoScrollGridAdapter;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;

/**
 * Rows are recycled, so getView resets every conditional view property before setting it again;
 * otherwise one article's state would show on another.
 */
public class MyArticleItemAdapter extends BaseAdapter {

	/**
	 * The context is used for inflating rows, reading colors, measuring text, building child
	 * adapters and starting the image viewer.
	 */
	private Context mContext = null;
	private List<AVObject> items = null;
	/**
	 * This handler receives every user action from every row, so it must be non-null before the
	 * first bind.
	 */
	private Handler handler = null;
	
	private static boolean loadOnlyOnce=false;
	/**
	 * This static value is shared by all adapter instances and is read and written only through
	 * the two accessors below.
	 */
	private static String urlForWeb = "";
	private static String newContent = "";
	public static boolean lockLoadImage = false;
	/**
	 * isScrolling is read only when a grid or comment adapter is constructed in getView, so a
	 * change takes effect on rows bound after it.
	 */
	public static boolean isScrolling = false;
	/**
	 * This holds the measured height of one line of 16sp text at screen width. It is measured
	 * lazily on the first bind that needs a line count; zero means not yet measured.
	 */
	private float eachTextHeight = 0;
	/**
	 * Each bind of a row with comments overwrites this static field, so it refers only to the
	 * comment adapter built most recently.
	 */
	public static ArticleCommentAdapter adapterCommen;

	/**
	 * Starts true, so a plain tap on the description opens the detail view; TextSpanClick clears
	 * it so the click that follows a span tap is swallowed.
	 */
	private boolean isClickTextView = true;
	
	
	public static String getUrlForWeb() {
		return urlForWeb;
	}

	public static void setUrlForWeb(String urlForWeb) {
		MyArticleItemAdapter.urlForWeb = urlForWeb;
	}


	private boolean scrollState = false;

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}


	/**
	 * The list starts empty rather than null, so getCount returns 0 until setItems supplies data.
	 */
	public MyArticleItemAdapter(Handler handler, Context ctx) {
		mContext = ctx;
		items = new ArrayList<AVObject>();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// setItems can store null, and this guard turns that into an empty list for the ListView.
		if (items == null){
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check: position must be below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when setItems replaces the list.
		return position;
	}

	/**
	 * 备注名，没有则用名字，再没有则用zm
	 */
	private String getDisplayName(AVUser u) {

		// The lookup order is the saved note name for this user id, then the "name" field, then
		// "zm". Only null skips the note name, while an empty "name" also falls through, so the
		// result can still be null if "zm" is absent.
		String dName = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(u.getObjectId());
		if (dName == null){
			dName = u.getString("name");
			if (dName == null || dName.length() == 0){
				dName = u.getString("zm");
			}
		}
		return dName;

	}

	/**
	 * 获取公司+省+城
	 */
	private String getCL(AVUser u) {
		// The company's "sn" value is followed by one space, and province and city are appended
		// with no separator. For example, sn "X", province "A" and city "B" give "X AB"; with no
		// company the result is "AB".
		String cl = "";
		if (u.getAVObject("company") != null) {
			cl = u.getAVObject("company").get("sn") + " ";
		}
		if (u.getString("province") != null) {
			cl = cl + u.getString("province");
		}
		if (u.getString("city") != null) {
			cl = cl + u.getString("city");
		}
		return cl;
	}

	/**
	 * The count is the size of zanUserIdList, or 0 when the field is absent.
	 */
	private Integer getArticleZanCount(AVObject article) {
		if (article.getList("zanUserIdList") != null)
			return article.getList("zanUserIdList").size();
		else
			return 0;
	}

	/**
	 * This is true only when the logged-in user's objectId appears in zanUserIdList. It
	 * dereferences the current user, so it requires one to be logged in.
	 */
	private boolean haveZanArticle(AVObject article) {
		List<String> zanIdList = article.getList("zanUserIdList");
		if (zanIdList != null && zanIdList.size() != 0) {
			return zanIdList.contains(AVUser.getCurrentUser().getObjectId());
		} else {
			return false;
		}
	}

	/**
	 * This is the same membership test as haveZanArticle, applied to shareUserIdList and requiring
	 * a logged-in user.
	 */
	private boolean haveSharedArticle(AVObject article) {
		List<String> shareIdList = article.getList("shareUserIdList");
		if (shareIdList != null && shareIdList.size() != 0) {
			return shareIdList.contains(AVUser.getCurrentUser().getObjectId());
		} else {
			return false;
		}
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A convertView without a ViewHolder tag is treated like a missing one and replaced with a
		// fresh inflation.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_dynamic,
					null);
			// 头像
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			
			// 标题
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

			// 时间
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			// 省和城市
			holder.tv_city_and_province = (TextView) convertView.findViewById(R.id.tv_city_and_province);

			holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);

			//最多5行的信息
			holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);

			// 文字内容简短的
			holder.tv_desc_short = (TextView) convertView.findViewById(R.id.tv_desc_short);

			// 以下是图片
			holder.flForGone = (FrameLayout) convertView.findViewById(R.id.flForGone);
			holder.gridview3 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview3);
			holder.gridview2 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview2);
			holder.gridview1 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview1);
			holder.commentList = (CommentNoScrollListView) convertView.findViewById(R.id.commentList);

			holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);

			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);

			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);

			holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);

			// 赞和分享人
			holder.tv_zanUser1 = (TextView) convertView.findViewById(R.id.tv_zanUser1);
			holder.tv_shareUser1 = (TextView) convertView.findViewById(R.id.tv_shareUser1);

			holder.ll_zan_user = (LinearLayout) convertView.findViewById(R.id.ll_zan_user);
			holder.ll_share_user = (LinearLayout) convertView.findViewById(R.id.ll_share_user);


			holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);

			holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);

			//如果评论超过三条，显示查看全部评论
			holder.tv_allComment = (TextView) convertView.findViewById(R.id.tv_allComment);


			holder.fragment_myself_ic_vip = (ImageView)convertView.findViewById(R.id.fragment_myself_ic_vip);

			// The tag is the holder, which is how later binds of this view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The article must carry an "owner" user, because it is dereferenced straight away for the
		// avatar and name.
		final AVObject article = items.get(position);
		AVUser owner = article.getAVUser("owner");

		// 当前动态所属用户的头像
		AVFile headerfile = owner.getAVFile("profile");
		// The placeholder is set before any load, so a recycled row never keeps the previous
		// author's picture while Glide works or when there is no profile file.
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);

		if (headerfile != null) {
			// This loads a 150 by 150 thumbnail through the application-wide GalmeTo.app, falling
			// back to the placeholder on error.
			Glide.with(GalmeTo.app).load(headerfile.getThumbnailUrl(true, 150, 150))
					.error(R.drawable.fragment_people_back_list_icon)
					.crossFade().into(holder.iv_avatar);
		}

		holder.iv_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the avatar sends the owner's objectId as obj; opening the profile is
				// left to the handler.
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = owner.getObjectId();
				handler.sendMessage(msg);
			}
		});


		// The VIP badge is hidden by default. VIP owners get the badge and a #ff7800 title, and
		// everyone else gets a black title.
		holder.fragment_myself_ic_vip.setVisibility(View.GONE);

		//如果是会员
		if (owner.getBoolean("vip")) {
			holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#ff7800"));
		}else{
			holder.tv_title.setTextColor(Color.parseColor("#000000"));
		}

		// 显示用户名字
		holder.tv_title.setText(getDisplayName(owner));

		// 显示公司和省，城位置
		holder.tv_city_and_province.setText(getCL(owner));

		// 显示发布时间
		holder.tv_time.setText(ToolDateTime.formatFriendly(article.getCreatedAt()));

		int countZan = 0;


		// Both text and listener are cleared first so a recycled row loses its delete action. It
		// comes back only when a logged-in user with a name field owns this article.
		holder.tv_delet.setText("");
		holder.tv_delet.setOnClickListener(null);

		if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().has("name")) {

			if (AVUser.getCurrentUser().getObjectId().equals(owner.getObjectId())){
				holder.tv_delet.setText("删除");
				holder.tv_delet.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = Values.DELET_ARTICLE;
						// The delete message carries the whole article object, not the position.
						msg.obj = article;
						handler.sendMessage(msg);
					}
				});
			}

		}

		// Like state is reset to its defaults before the count decides what to show.
		holder.tv_zan.setText("赞");
		holder.tv_zanUser1.setText("");

		holder.ll_zan_user.setVisibility(View.GONE);


		countZan = getArticleZanCount(article);

		// 显示赞和赞人
		holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		// The counter shows zanUserIdList's size, while the names below come from zanUserSnapshot,
		// which may list fewer users than that count.
		if (countZan > 0) {
			holder.ll_zan_user.setVisibility(View.VISIBLE);
			holder.tv_zan.setText(countZan + "");
			// 显示赞人是谁
			holder.tv_zanUser1.setText("");
			// Visibility set here is provisional; the snapshot branches below decide the final
			// state.
			holder.ll_zan_user.setVisibility(View.GONE);

			if (haveZanArticle(article)) {
				holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan02);
			}

			List<AVUser> articleZanUserList = article
					.getList("zanUserSnapshot");

			if (articleZanUserList!=null){
				if (articleZanUserList.size()>0){
					String[] snapshotUserIdList,snapshotNameList;
					SpannableString ss = null;
					// These arrays are parallel: index z holds the id and display name of the same
					// snapshot user.
					snapshotUserIdList = new String[articleZanUserList.size()];
					snapshotNameList = new String[articleZanUserList.size()];
					{
						for (int z=0;z<articleZanUserList.size();z++){
							String userId = "";
							AVUser avuser = articleZanUserList.get(z);
							userId = avuser.getObjectId();
							snapshotUserIdList[z] = userId;
							snapshotNameList[z] = getDisplayName(avuser);
						}
					}
					// Names are joined with ", " and each gets a TextSpanClick tagged "Z" plus
					// that user's id. At most three names are written, however long the snapshot
					// is.
					if (snapshotNameList.length == 1){
						ss = new SpannableString(snapshotNameList[0]);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[0]), 0,
								snapshotNameList[0].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (snapshotNameList.length == 2){
						ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1]);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[0]), 0,
								snapshotNameList[0].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[1]), snapshotNameList[0].length()+1,
								snapshotNameList[0].length()+1+snapshotNameList[1].length()+1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (snapshotNameList.length >= 3){
						String moreStr = "";
						// The suffix depends on the total like count, not the snapshot size. For
						// example, a count of 5 with snapshot names A, B, C gives "A, B, C等5人",
						// while a count of 3 gives just "A, B, C".
						if (countZan> 3){
							moreStr = "等"+countZan+"人";
						}
						ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1] + ", " + snapshotNameList[2]+moreStr);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[0]), 0,
								snapshotNameList[0].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[1]), snapshotNameList[0].length()+1,
								snapshotNameList[0].length()+snapshotNameList[1].length()+2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(
								new TextSpanClick("Z" + snapshotUserIdList[2]),
								snapshotNameList[0].length()+1+snapshotNameList[1].length()+3,
								snapshotNameList[0].length()+1+snapshotNameList[1].length()+snapshotNameList[2].length()+3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					holder.tv_zanUser1.setText(ss);
					holder.ll_zan_user.setVisibility(View.VISIBLE);
					// Without a movement method the TextView ignores taps on ClickableSpans, so
					// the names would not be clickable.
					holder.tv_zanUser1.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					holder.ll_zan_user.setVisibility(View.GONE);
				}
			} else {
				holder.ll_zan_user.setVisibility(View.GONE);
			}
		} else {
			holder.tv_zan.setText("赞");
		}

		// The like toggle is left to the handler, which receives the row position in arg1 and the
		// article in obj.
		holder.ll_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});

		// 显示分享和分享人
		holder.tv_share.setText("分享");

		holder.ll_share_user.setVisibility(View.GONE);


		holder.iv_share
				.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);

		// Unlike likes, the share counter uses the stored shareCount field, and names are resolved
		// from ArticleRelatedUserDataKeeper's cached user JSON rather than from the snapshot
		// objects.
		if (article.getList("shareUserSnapshot")!=null){
			List<AVUser> shareUserList = article.getList("shareUserSnapshot");
			if (article.getList("shareUserSnapshot").size() > 0) {
				holder.tv_share.setText(article.getInt("shareCount") + "");
				holder.tv_shareUser1
						.setText("");
				if (haveSharedArticle(article)) {
					holder.iv_share
							.setImageResource(R.drawable.activity_dynamic_dt_kuosan02);
				}
				SpannableString ss = new SpannableString("");
				List<AVUser> articleSharedUserList = article
						.getList("shareUserSnapshot");

				if (articleSharedUserList!=null){
					if (articleSharedUserList.size()>0){
						String[] snapshotNameList = null;
						String[] snapshotIdList = null;

						snapshotNameList = new String[articleSharedUserList.size()];
						snapshotIdList = new String[articleSharedUserList.size()];

						for (int z=0;z<articleSharedUserList.size();z++){
							String userId = "";
							AVUser sharer = articleSharedUserList.get(z);
							userId = sharer.getObjectId();
							snapshotIdList[z] = userId;
							try{
								// If the cached user data is missing or fails to parse, the name
								// becomes an empty string, so building the joined string and its
								// spans still runs.
								AVUser u = (AVUser)AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(userId));
								snapshotNameList[z] = getDisplayName(u);

							}catch (Exception e){
								snapshotNameList[z] = "";
							}
						}

						if (snapshotNameList.length == 1){
							ss = new SpannableString(snapshotNameList[0]);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[0]), 0,
									snapshotNameList[0].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else if (snapshotNameList.length == 2){
							ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1]);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[0]), 0,
									snapshotNameList[0].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[1]), snapshotNameList[0].length()+1,
									snapshotNameList[0].length()+1+snapshotNameList[1].length()+1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else if (snapshotNameList.length >= 3){
							String moreStr = "";
							// The suffix uses shareCount in the same way as the like list uses its
							// count, and spans are tagged "S".
							if (article.getInt("shareCount")> 3){
								moreStr = "等"+article.getInt("shareCount")+"人";
							}
							ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1] + ", " + snapshotNameList[2]+moreStr);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[0]), 0,
									snapshotNameList[0].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[1]), snapshotNameList[0].length()+1,
									snapshotNameList[0].length()+snapshotNameList[1].length()+2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(
									new TextSpanClick("S" + snapshotIdList[2]),
									snapshotNameList[0].length()+1+snapshotNameList[1].length()+3,
									snapshotNameList[0].length()+1+snapshotNameList[1].length()+snapshotNameList[2].length()+3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						holder.tv_shareUser1.setText(ss);
						holder.tv_shareUser1.setMovementMethod(LinkMovementMethod.getInstance());
						holder.ll_share_user.setVisibility(View.VISIBLE);
					} else {
						holder.ll_share_user.setVisibility(View.GONE);
					}
				}
			} else {
				holder.tv_share.setText("分享");
			}

		}

		// The share message matches the like message: row position in arg1 and article in obj.
		holder.ll_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});

		List<String> commentSnapshotList = article
				.getList("commentSnapshot");
		List<String> mCommentUserList = article
				.getList("commentUserIdList");
		holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);
		if (mCommentUserList!=null){
			// This dereferences the current user without a null check, so the row assumes a
			// logged-in user at this point.
			if (mCommentUserList.contains( AVUser.getCurrentUser().getObjectId())){
				holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);
			}
		}
		holder.tv_comment.setText("评论");
		// A positive commentCount replaces the word label with the number.
		if (article.getInt("commentCount") > 0) {
			holder.tv_comment.setText(article.getInt("commentCount") + "");
		} else {
			holder.tv_comment.setText("评论");
		}


		holder.ll_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared Values.REPLY_OWNER_HINT is written before sending, so whatever
				// handles ARTICLE_COMMENT_LL_WHAT reads this value.
				Values.REPLY_OWNER_HINT = "评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_LL_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});

		// Transparent selectors remove the pressed highlight from image cells.
		holder.gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// All three grids are hidden and their item click listeners cleared each bind; at most one
		// grid is re-enabled below, according to the image count.
		holder.flForGone.setVisibility(View.GONE);
		holder.gridview3.setVisibility(View.GONE);
		holder.gridview2.setVisibility(View.GONE);
		holder.gridview1.setVisibility(View.GONE);

		holder.gridview3.setOnItemClickListener(null);
		holder.gridview2.setOnItemClickListener(null);
		holder.gridview1.setOnItemClickListener(null);

		// Captured so that a long press on an image copies this row's description text into
		// Values.TEXT_FOR_COPY_CONTENT.
		final TextView tvForCopy0 = holder.tv_desc_short;

		final ArrayList<String> imageUrls;
		final ArrayList<String> thumbnailUrls;

		// Each image yields its full URL and a 200 by 200 thumbnail in the same order, so a cell
		// index points at matching entries in both lists.
		List<AVFile> listImage = article.getList("images");
		if (listImage != null && listImage.size() > 0) {
			imageUrls = new ArrayList<String>();
			thumbnailUrls = new ArrayList<String>();
			for (AVFile aVFile : listImage) {
				imageUrls.add(aVFile.getUrl());
				thumbnailUrls.add(aVFile.getThumbnailUrl(true, 200,
						200));

			}

			holder.flForGone.setVisibility(View.VISIBLE);

			// One image uses gridview1, exactly four use gridview2, and any other count, such as
			// 2, 3 or 5, uses gridview3.
			if (listImage.size() == 1) {

				holder.gridview1.setVisibility(View.VISIBLE);
				holder.gridview1.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls,
						isScrolling));

				holder.gridview1
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int positionN, long id) {
								// The tapped cell index becomes the starting page of the
								// full-screen viewer.
								imageBrower(positionN, imageUrls,
										thumbnailUrls);
							}
						});



				// Returning true consumes the long press, so the item click does not also fire;
				// arg1 is the cell index and obj is the cell view.
				holder.gridview1.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position1, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position1;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});

			} else if (listImage.size() == 4) {

				holder.gridview2.setVisibility(View.VISIBLE);
				holder.gridview2.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls,
						isScrolling));

				holder.gridview2
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int positionN, long id) {
								imageBrower(positionN, imageUrls,
										thumbnailUrls);
							}
						});


				holder.gridview2.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position1, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position1;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});

			} else {
				holder.gridview3.setVisibility(View.VISIBLE);
				holder.gridview3.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls,
						isScrolling));

				holder.gridview3
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int positionN, long id) {
								imageBrower(positionN, imageUrls,
										thumbnailUrls);
							}
						});


				holder.gridview3.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position1, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position1;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			}
		}

		// A new ArticleCommentAdapter is built on every bind from commentSnapshot and
		// ActivityMyArticle.listMapComment, with the row position and the current isScrolling
		// value.
		holder.commentList.setVisibility(View.GONE);
		if (article.getInt("commentCount") > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			adapterCommen = new ArticleCommentAdapter(mContext,
					article.getList("commentSnapshot"),ActivityMyArticle.listMapComment,
					R.layout.adapter_dynamic_comment_item, handler,
					position,isScrolling);
			holder.commentList.setAdapter(adapterCommen);
		}

		holder.tv_allComment.setVisibility(View.GONE);
		// More than three comments shows a link with the total count; its message boxes the
		// position into obj rather than arg1.
		if (article.getInt("commentCount") > 3) {
			holder.tv_allComment.setVisibility(View.VISIBLE);
			holder.tv_allComment.setText("查看全部"
					+ article.getInt("commentCount") + "条评论");
			holder.tv_allComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Values.GO_DYNAMIC_MORE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});
		}


		String text = article.getString("text");

		// A missing text field is treated as empty, so the span and line-count steps below always
		// have a string to work on.
		if (text == null) {
			text = "";
		}

		SpannableString spanString;
		// The cached span from mapTextEmoji is reused only when the map is non-empty, its size
		// differs from position, its size is at least position, and an entry exists for this
		// objectId. Otherwise the text is rebuilt. For example, size 10 at position 3 with an
		// entry reuses the cache, while size 3 at position 3 rebuilds it.
		if (ActivityMyArticle.mapTextEmoji != null && ActivityMyArticle.mapTextEmoji.size() != 0 && (ActivityMyArticle.mapTextEmoji.size() != position && (ActivityMyArticle.mapTextEmoji.size() >=position && ActivityMyArticle.mapTextEmoji.get(article.getObjectId())!= null))) {
			spanString = (SpannableString) ActivityMyArticle.mapTextEmoji.get(article.getObjectId());
		}else{
			// Emoji conversion runs only when both '[' and ']' occur somewhere in the text;
			// otherwise the plain text is wrapped.
			if (text.indexOf("[")!=-1&&text.indexOf("]")!=-1){
				spanString = EmojiFaceConversionUtil.getInstace().getExpressionString(mContext,text);
			} else {
				spanString = new SpannableString(text);
			}
		}

		// The builder copies the base spans, so the mention and link spans added below go onto
		// this builder and not onto the SpannableString taken from the shared cache.
		SpannableStringBuilder spannable2 = new SpannableStringBuilder("");
		spannable2.append(spanString);
		int end;
		// Each value in relateUsers is JSON with an objectId. The user is loaded from
		// ArticleRelatedUserDataKeeper, and every occurrence of "@" plus that user's name gets a
		// span tagged "@" plus the id.
		if (article.has("relateUsers")) {
			JSONObject relatedUsers = article.getJSONObject("relateUsers");
			if (relatedUsers != null){
				Iterator<String> nameKeysIterator= relatedUsers.keys();
				while(nameKeysIterator.hasNext()){
					String curkey = nameKeysIterator.next();
					try {
						JSONObject obj = (JSONObject) relatedUsers.get(curkey);
						AVUser u = (AVUser)AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData((String)obj.get("objectId")));
						int start = 0;
						int whitch = 0;
						String name = u.getString("name");
						// The search restarts just past each match. For "hi @Ann and @Ann" the
						// first match is at 3 and the search resumes at 7; the second is at 12 and
						// it resumes at 16; then indexOf returns -1 and the loop ends.
						while(whitch!=-1){
							whitch = text.indexOf("@"+name,start);
							// 从本次找到的@名字之后继续查找
							start = whitch + ("@" + name).length();

							if (whitch!=-1){
								spannable2
										.setSpan(new TextSpanClick("@"
														+ u.getObjectId()), whitch,
												whitch
														+ ("@" + name)
														.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}


					} catch (JSONException e) {
						// A user whose data cannot be loaded or cast is logged and skipped, while
						// the other keys are still processed.
						e.printStackTrace();
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		// The text is set once so the TextView's own copy can be scanned for URLSpan ranges. Each
		// range is overlaid on spannable2 with an "L" click span and a NoUnderlineSpan, and then
		// spannable2 is set again.
		holder.tv_desc_short.setText(spannable2);

		loadOnlyOnce = false;

		CharSequence text2 = holder.tv_desc_short.getText();
		if (text2 instanceof Spannable) {
			end = text2.length();
			Spannable sp = (Spannable) holder.tv_desc_short.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			for (URLSpan url : urls) {
				spannable2
						.setSpan(new TextSpanClick("L" + url.getURL()),
								sp.getSpanStart(url), sp.getSpanEnd(url),
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable2.setSpan(new NoUnderlineSpan(),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			}
		}

		holder.tv_desc_short.setText(spannable2);

		// The custom movement method dispatches taps on the spans added above.
		holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());// 开始响应点击事件

		// Captured after the final setText, so a long press copies the text with all its spans.
		final CharSequence strTextForCopy = holder.tv_desc_short.getText();
		// 增加item的点击事件
		holder.rl_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		holder.tv_desc_short.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = Values.LONGC_CLICK_POPWINDOW;
				msg.arg1 = position;
				msg.obj = v;
				Values.TEXT_FOR_COPY_CONTENT = strTextForCopy;
				handler.sendMessage(msg);
				return true;
			}
		});


		holder.rl_root.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = new Message();
				msg.what = Values.TOUCH_CLOSE_EMOJI;
				handler.sendMessage(msg);
				// Returning false lets the click and long-click listeners still receive the
				// gesture; the TOUCH_CLOSE_EMOJI message is sent on every touch event the row
				// gets.
				return false;
			}
		});

		holder.tv_desc_short.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a span tap has just cleared the flag, this click only restores it, so a
				// mention or link tap does not also open the detail view.
				if (!isClickTextView){
					isClickTextView = true;
				} else {
					Message msg = new Message();
					msg.what = Values.GO_DYNAMIC_MORE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			}
		});

		holder.fl_desc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		// The "more" button appears for text of five or more lines. The line count comes from
		// ActivityMyArticle.mapLines when that cache has an entry and more elements than position;
		// otherwise it is measured here.
		holder.bt_more.setVisibility(View.GONE);
		if (ActivityMyArticle.mapLines != null && ActivityMyArticle.mapLines.size() > 0 && ActivityMyArticle.mapLines.size() > position && ActivityMyArticle.mapLines.get(article.getObjectId()) != null) {
			// 小于5行
			if ((Integer) ActivityMyArticle.mapLines.get(article.getObjectId()) < 5){
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}
		} else {

			if (eachTextHeight == 0) {
				eachTextHeight = TextViewHeightUtil.getHeight(mContext, "一行", DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
			}
			float eachTotal = TextViewHeightUtil.getHeight(mContext, spannable2.toString(), DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
			int line = 0;
			// The count is total height divided by one line's height, rounded up when there is a
			// remainder. For example, a total of 100 with 40 per line gives 2.5, so 3 lines, while
			// 120 gives exactly 3.
			if ((eachTotal / eachTextHeight) > ((int) eachTotal / (int) eachTextHeight)) {
				line = ((int) eachTotal / (int) eachTextHeight) + 1;
			} else {
				line = ((int) eachTotal / (int) eachTextHeight);
			}

			//小于5行
			if (line < 5) {
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}
		}

		holder.bt_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * The full URL list, the start index and the thumbnail list are passed as extras under
	 * "image_urls", "image_index" and "thumbnailUrls".
	 */
	protected void imageBrower(int position, ArrayList<String> urls2,
			ArrayList<String> thumbnailUrls) {
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("thumbnailUrls", thumbnailUrls);
		mContext.startActivity(intent);
	}

	/**
	 * This compares the two views' current laid-out heights, so both must already be laid out;
	 * before layout both are 0 and the long view is shown. It returns true when the long text is
	 * taller and the short view is kept.
	 */
	private boolean mesureDescription(TextView tv_desc_short,
			TextView tv_desc_long) {
		boolean tag = false;
		int heightShot = tv_desc_short.getHeight();
		int heightLong = tv_desc_long.getHeight();
		if (heightLong > heightShot) {
			tag = true;
			tv_desc_short.setVisibility(View.VISIBLE);
			tv_desc_long.setVisibility(View.GONE);
		} else {
			tag = false;
			tv_desc_short.setVisibility(View.GONE);
			tv_desc_long.setVisibility(View.VISIBLE);
		}
		return tag;
	}

	/**
	 * This measures a throwaway TextView with the font size in pixels, a width of at most
	 * deviceWidth and no height limit, and returns the resulting height.
	 */
	private int measureTextViewHeight(String msg, int fontSize, int deviceWidth) {
		TextView view = new TextView(mContext);
		view.setText(msg);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		int widthSpec = MeasureSpec.makeMeasureSpec(deviceWidth,
				MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredHeight();
	}

	/**
	 * One holder is created per inflated row and stored as its tag, so the lookups happen only
	 * once per view.
	 */
	class ViewHolder {

		
		private TextView tv_share, tv_zan;
		private TextView tv_title, tv_time;
		
		private TextView tv_zanUser1,tv_shareUser1;
		private FrameLayout flForGone, fl_desc;
		private TextView tv_desc_short;

		private Button bt_more;

		private TextView tv_city_and_province,tv_allComment, tv_comment, tv_delet;

		private LinearLayout ll_share_user, ll_zan_user;

		private ArticleNoScrollGridView gridview3, gridview2, gridview1;
		private CommentNoScrollListView commentList;
		
		private ImageView iv_share, iv_zan, iv_comment;
		
		private ImageView iv_avatar;
		private LinearLayout ll_share, ll_zan, ll_comment;
		
		private RelativeLayout rl_root;

		private ImageView fragment_myself_ic_vip;
	}


	/**
	 * Only the list reference is replaced; the caller must call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setItems(List<AVObject> list) {
		this.items = list;
	}

	private final class TextviewClickListener implements OnClickListener {

		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}


	/**
	 * This builds a throwaway TextView with fixed pixel padding of 55, 3, 20 and 3, the given
	 * typeface, and textSize in sp. It then measures with a width of at most deviceWidth and no
	 * height limit, and returns the measured height.
	 */
	public static int getHeight(Context context, CharSequence text, int textSize, int deviceWidth, Typeface typeface,int padding) {
		TextView view = new TextView(context);
		view.setPadding(55, 3, 20, 3);
		view.setTypeface(typeface);
		view.setText(text, TextView.BufferType.SPANNABLE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		int widthSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);

		return view.getMeasuredHeight();
	}

	/**
	 * The first character of id selects the action: '#' for a tag, '@' for a mention, 'L' for a
	 * link, 'Z' for a liker and 'S' for a sharer. The rest identifies the target.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String id;

		public TextSpanClick(String id) {
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Spans are drawn in the danamic_reply_color resource with no underline.
			ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// This must run before the message is sent. The description's click listener reads the
			// flag to skip exactly one click, so only a tap on the description clears it.
			if (widget.getId() == R.id.tv_desc_short) {
				isClickTextView = false;
			}
			if (id.startsWith("#")) {
				// Every '#' in the id is removed, not just the leading one; for example, "#abc" is
				// sent as "abc".
				String tagClick = id.replace("#", "");
				Message msg = handler.obtainMessage();
				msg.what = Values.REQUEST_TAG_ACTIVITY;
				msg.obj = tagClick;
				handler.sendMessage(msg);
			}else if (id.startsWith("@")){
				try {
					// The mentioned user must load from ArticleRelatedUserDataKeeper; if that
					// lookup or its cast throws, the exception is logged and no message is sent.
					AVUser u = (AVUser)AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(id.replace("@","")));
					final String displayName = u.get("name").toString();
					String userId = id.replace("@", "");
					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					msg.obj = userId;
					handler.sendMessage(msg);
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (id.startsWith("L")){
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				// substring(1) removes only the "L" prefix, so the URL is passed through
				// unchanged.
				msg.obj = id.substring(1);
				handler.sendMessage(msg);
			} else if (id.startsWith("Z")){
				// Liker and sharer spans both open the user's profile by objectId, just like an
				// avatar tap.
				String userId = id.replace("Z", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			} else if (id.startsWith("S")){
				String userId = id.replace("S", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * This draws URL ranges in the paint's link color with no underline, overriding the underline
	 * a URLSpan would otherwise draw.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setColor(tp.linkColor);
			tp.setUnderlineText(false);
		}
	}
}
