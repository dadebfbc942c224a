/*
 * Binds AVObject articles to feed rows: author avatar, name, location and time; like, share and
 * comment counters with up to three clickable user names; an image grid picked by image count; a
 * preview list of comments; and body text with clickable hashtags, @mentions and links. Most taps
 * do not act directly but post a Message with a Values code to the Handler given to the
 * constructor, and the code that owns that Handler does the work. Rows are recycled through a
 * ViewHolder, so each bind resets the views it may change before filling them. Cached emoji text
 * and line counts come from static maps on ActivityTags.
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
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityTags;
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
 * Feed adapter over a list of article AVObjects. setItems must be called with data before any rows
 * show, because the constructor starts with an empty list.
 */
public class TagItemAdapter extends BaseAdapter {

	private static boolean loadOnlyOnce = false;// 只加载一次
	/**
	 * Static, so every instance of this adapter shares this one value through getUrlForWeb and
	 * setUrlForWeb.
	 */
	private static String urlForWeb = "";// 下一级跳转链接
	private static String newContent = "";// 替换后的内容
	private List<AVObject> items; // 实体类数据
	private Context mContext;
	private Handler handler;
	public static boolean lockLoadImage = false;// 锁定加载图片
	/**
	 * Pixel height of one line of 16sp text at screen width. It stays 0 until the first row that
	 * has no cached line count measures it, and it is then reused for every later row.
	 */
	private float eachTextHeight = 0f;// 每行文本高度
	/**
	 * Static and replaced on each bind of a row that has comments, so it holds the comment adapter
	 * of the row bound most recently.
	 */
	public static ArticleCommentAdapter adapterCommen;// 评论适配器
	private boolean isScrolling = false;// 是否列表正在滚动
	/**
	 * Handshake flag between TextSpanClick.onClick and the description's own click listener. A
	 * span tap sets it to false so that the click on the description which follows only sets it
	 * back to true.
	 */
	private boolean isClickTextView = true;

	private boolean scrollState = false;

	public static String getUrlForWeb() {
		return urlForWeb;
	}

	public static void setUrlForWeb(String urlForWeb) {
		TagItemAdapter.urlForWeb = urlForWeb;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}


	// 初始化适配器
	public TagItemAdapter(Handler callBackHandler, Context ctx) {
		// The handler receives every Message this adapter posts. The context is used to inflate
		// rows, start activities and measure text.
		mContext = ctx;
		items = new ArrayList<AVObject>();
		this.handler = callBackHandler;
	}

	@Override
	// 列表的行数
	public int getCount() {
		// The null check is needed because setItems stores whatever list it is given, including
		// null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids move when items are inserted or removed.
		return position;
	}
	
	
	//显示别名
	private String getDisplayName(AVUser avUserOwner) {
		//别名
		String displayName=NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(avUserOwner.getObjectId());
		// Name priority is: the locally saved note name for this user id, then the "name" field,
		// then "zm" when "name" is null or empty. A non-null note name is returned unchanged, even
		// when it is empty.
		if (displayName==null) {
			 displayName = avUserOwner.getString("name");
				if(displayName==null||displayName.length()==0){
					displayName=avUserOwner.getString("zm");
				}
		}
		return displayName;
	}
	

	//公司，省，城市
	private String getCL(AVUser avUserOwner) {
		// Company "sn" followed by a space, then province and city joined with no separator. For
		// example, sn "X", province "A" and city "B" give "X AB". With none of these set, the
		// result is "".
		String cityAndProvinceText="";
		if(avUserOwner.getAVObject("company")!=null){
			cityAndProvinceText=avUserOwner.getAVObject("company").get("sn")+" ";
		}
		if(avUserOwner.getString("province")!=null){
			cityAndProvinceText+=avUserOwner.getString("province");
		}
		if(avUserOwner.getString("city")!=null){
			cityAndProvinceText+=avUserOwner.getString("city");
		}
		return cityAndProvinceText;
	}
	
	
	//获取赞数量
	private Integer getArticleZanCount(AVObject article) {
		// 赞
			if(article.getList("zanUserIdList")!=null){
				// The like count is the size of the liker id list. Shares and comments instead
				// read the stored "shareCount" and "commentCount" fields.
				return article.getList("zanUserIdList").size(); 
			}
			return 0;
	}
	
	
	//检测文章登录用户是否赞过
	private boolean haveZanArticle(AVObject article) {
		// Compares against the logged-in user's object id, so a current user must exist when this
		// is called.
		List<String> zanUserIdList = article.getList("zanUserIdList");
		if (zanUserIdList == null || zanUserIdList.size() == 0) {
			return false;
		}
		
		return zanUserIdList.contains(AVUser.getCurrentUser().getObjectId());

	}
	
	
	//查看当前登录用户是否分享过
	private boolean haveSharedArticle(AVObject article) {
		// Works the same way as haveZanArticle, but on "shareUserIdList". An absent or empty list
		// counts as not shared.
		List<String> shareUserIdList = article.getList("shareUserIdList");
		if(shareUserIdList==null||shareUserIdList.size()==0){
		return false;
		}

		return shareUserIdList.contains(AVUser.getCurrentUser().getObjectId());

	}

	/**
	 * Binds one row in this order: header, delete, likes, shares, comment counter, images, comment
	 * preview, body text with spans, then the "read more" check. Listeners are attached again on
	 * every bind, so their captured position and article always belong to the current row.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// 优化listview
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_list_dynamic,
					null);

			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_city_and_province = (TextView) convertView
					.findViewById(R.id.tv_city_and_province);
			holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
			holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);
			holder.tv_desc_short = (TextView) convertView
					.findViewById(R.id.tv_desc_short);
			holder.flForGone = (FrameLayout) convertView
					.findViewById(R.id.flForGone);

			holder.gridview3 = (ArticleNoScrollGridView) convertView
					.findViewById(R.id.gridview3);
			holder.gridview2 = (ArticleNoScrollGridView) convertView
					.findViewById(R.id.gridview2);
			holder.gridview1 = (ArticleNoScrollGridView) convertView
					.findViewById(R.id.gridview1);
			holder.commentList = (CommentNoScrollListView) convertView
					.findViewById(R.id.commentList);
			holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.iv_share = (ImageView) convertView
					.findViewById(R.id.iv_share);
			holder.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.tv_share = (TextView) convertView
					.findViewById(R.id.tv_share);
			holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.ll_share = (LinearLayout) convertView
					.findViewById(R.id.ll_share);

			holder.tv_zanUser1 = (TextView) convertView
					.findViewById(R.id.tv_zanUser1);
			holder.tv_shareUser1 = (TextView) convertView
					.findViewById(R.id.tv_shareUser1);
			holder.ll_zan_user = (LinearLayout) convertView
					.findViewById(R.id.ll_zan_user);
			holder.ll_share_user = (LinearLayout) convertView
					.findViewById(R.id.ll_share_user);
			holder.rl_root = (RelativeLayout) convertView
					.findViewById(R.id.rl_root);
			holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);
			holder.tv_allComment = (TextView) convertView
					.findViewById(R.id.tv_allComment);

			holder.fragment_myself_ic_vip = (ImageView) convertView
					.findViewById(R.id.fragment_myself_ic_vip);

			// Storing the holder as the tag lets later binds skip every findViewById lookup.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//获取文章
		final AVObject article = items.get(position);

		// 获取文章用户
		final AVUser owner = article.getAVUser("owner");

		// 头像
		final AVFile avatar = owner.getAVFile("profile");
		
		// Placeholder is set first, so a recycled row never keeps the previous author's face while
		// Glide loads, or when this author has no "profile" file.
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		
		if (avatar != null) {
			// Requests a 150x150 thumbnail URL. The error drawable is the same placeholder, so a
			// failed load looks like "no avatar".
			Glide.with(GalmeTo.app)
			.load(avatar.getThumbnailUrl(true, 150, 150))
			.error(R.drawable.fragment_people_back_list_icon)
			.crossFade()
			.into(holder.iv_avatar);

			
		}
		

		// 点击头像进入用户信息
		holder.iv_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posts the author's object id. The handler opens that user's profile.
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = owner.getObjectId();
				handler.sendMessage(msg);
			}
		});

		// Badge and title colour are set on both branches, because a recycled row may still show
		// the previous article's VIP styling.
		holder.fragment_myself_ic_vip.setVisibility(View.GONE);
		if (owner.getBoolean("vip")) {
			holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#ff7800"));
			
		}else{
			holder.tv_title.setTextColor(Color.parseColor("#000000"));
		}

		// 标题 名字
		holder.tv_title.setText(getDisplayName(owner));

		// 省，城市
		holder.tv_city_and_province.setText(getCL(owner));
		
		// 时间
		holder.tv_time.setText(ToolDateTime.formatFriendly(article.getCreatedAt()));


		// 删除
		holder.tv_delet.setText("");
		// Text and listener are cleared before the ownership check, so a recycled row can't keep
		// the delete action from another post. Delete appears only when a current user exists, has
		// a "name", and owns this article.
		holder.tv_delet.setOnClickListener(null);
		if (AVUser.getCurrentUser() != null
				&& AVUser.getCurrentUser().get("name") != null) {

			if (AVUser.getCurrentUser().getObjectId()
					.equals(owner.getObjectId())) {
				holder.tv_delet.setText("删除");

				holder.tv_delet.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = Values.DELET_ARTICLE;
						msg.obj = article;
						handler.sendMessage(msg);
					}
				});
			}
		}

		// 赞
		holder.tv_zan.setText("赞");
		// Resets the liker line. Its final visibility is decided further down, by whether
		// "zanUserSnapshot" has entries.
		holder.tv_zanUser1.setText("");
		holder.ll_zan_user.setVisibility(View.GONE);

		
		final int countZan = getArticleZanCount(article);
		holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		
		if (countZan > 0) {
			// 赞图标+
			holder.ll_zan_user.setVisibility(View.VISIBLE);
			holder.tv_zan.setText("" + countZan);
			holder.tv_zanUser1.setText("");
			// This undoes the VISIBLE two lines above. The liker line is shown again only when the
			// snapshot list is non-empty.
			holder.ll_zan_user.setVisibility(View.GONE);

			// 赞图标++
			if (haveZanArticle(article)) {
				// The filled icon marks that the current user is in "zanUserIdList". Otherwise the
				// outline icon set above stays.
				holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan02);
			}

			// 显示赞了文章的用户
			List<AVUser> zanSnapshotUserList = article
					.getList("zanUserSnapshot");
			if (zanSnapshotUserList != null && zanSnapshotUserList.size() > 0) {
				// zanSnapshotUserIdList
				String[] zanSnapshotUserIdList = new String[zanSnapshotUserList
						.size()];
				// nameList
				String[] zanNameList = new String[zanSnapshotUserList.size()];
				SpannableString ss = null;
				for (int z = 0; z < zanSnapshotUserList.size(); z++) {
					AVUser avuserZan = zanSnapshotUserList.get(z);
					String userId = avuserZan.getObjectId();
					zanSnapshotUserIdList[z] = userId;
					zanNameList[z] = getDisplayName(avuserZan);
				}
				if (zanNameList.length == 1) {
					ss = new SpannableString(zanNameList[0]);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]),
							0, zanNameList[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				if (zanNameList.length == 2) {
					ss = new SpannableString(zanNameList[0] + ", "
							+ zanNameList[1]);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]),
									0, zanNameList[0].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[1]),
							zanNameList[0].length() + 1,
							zanNameList[0].length() + 1 + zanNameList[1].length()
									+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				// With names Ann, Bo and Cy the text is "Ann, Bo, Cy", and the three spans cover
				// offsets 0-3, 4-7 and 9-11. When countZan is over 3, for example 8, the text
				// "等8人" is appended without a span.
				if (zanNameList.length >= 3) {
					String str = "";
					if (countZan > 3) {
						str = "等" + countZan + "人";
					}
					ss = new SpannableString(zanNameList[0] + ", "
							+ zanNameList[1] + ", " + zanNameList[2] + str);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]),
							0, zanNameList[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[1]),
							zanNameList[0].length() + 1,
							zanNameList[0].length() + zanNameList[1].length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[2]),
							zanNameList[0].length() + 1 + zanNameList[1].length() + 3,
							zanNameList[0].length() + 1 + zanNameList[1].length()
									+ zanNameList[2].length() + 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.tv_zanUser1.setText(ss);
				holder.ll_zan_user.setVisibility(View.VISIBLE);

				// LinkMovementMethod is what routes taps on the TextSpanClick spans to their
				// onClick. Without it the names draw but do not respond.
				holder.tv_zanUser1.setMovementMethod(LinkMovementMethod
						.getInstance());

			} else {
				holder.ll_zan_user.setVisibility(View.GONE);
			}

		} else {
			holder.tv_zan.setText("赞");
		}

		// 点击赞按钮
		holder.ll_zan.setOnClickListener(new OnClickListener() {
			// Posts the row position and the article. The handler owner carries out the like; this
			// adapter changes nothing itself.
			@Override
			public void onClick(View v) {

				// 赞赋值
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);

			}
		});

		// 分享
		holder.tv_share.setText("分享");
		holder.ll_share_user.setVisibility(View.GONE);
		// The share line and icon are reset first for recycled rows. The line is shown only when
		// "shareUserSnapshot" is non-empty.
		holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);

		
		// 分享过
		if (article.getList("shareUserSnapshot") != null
				&& article.getList("shareUserSnapshot").size() > 0) {

			List<AVUser> shareSnapshotUserList = article
					.getList("shareUserSnapshot");
			// The counter shows the "shareCount" field rather than the snapshot size. The same
			// field decides the "等N人" suffix below.
			holder.tv_share.setText(article.getInt("shareCount") + "");
			holder.tv_shareUser1.setText("");
			SpannableString ss = new SpannableString("");

			// 分享图标++
			if (haveSharedArticle(article)) {
				holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan02);
			}

			if (shareSnapshotUserList != null
					&& shareSnapshotUserList.size() > 0) {
				String[] snapshotNameList = new String[shareSnapshotUserList
						.size()];
				String[] snapshotIdList = new String[shareSnapshotUserList
						.size()];
				String name_S = "";
				for (int z = 0; z < shareSnapshotUserList.size(); z++) {
					String userId_S = shareSnapshotUserList.get(z)
							.getObjectId();
					snapshotIdList[z] = userId_S;
					try {
						 // Sharer names are taken from the user JSON cached in
						 // ArticleRelatedUserDataKeeper, parsed into an AVUser, not from the
						 // snapshot objects. If the lookup or parse throws, that name becomes "".
						 name_S = getDisplayName((AVUser)AVObject.parseAVObject(ArticleRelatedUserDataKeeper
								.getCommenSpanUserData(userId_S)));
					} catch (Exception e) {
						name_S="";
					}
					snapshotNameList[z] = name_S;
				}
				if (snapshotNameList.length == 1) {
					ss = new SpannableString(snapshotNameList[0]);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[0]),
							0,
							snapshotNameList[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				if (snapshotNameList.length == 2) {
					ss = new SpannableString(snapshotNameList[0] + ", "
							+ snapshotNameList[1]);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[0]),
							0,
							snapshotNameList[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[1]),
							snapshotNameList[0].length() + 1,
							snapshotNameList[0].length() + 1
									+ snapshotNameList[1].length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				if (snapshotNameList.length >= 3) {
					String str = "";
					if (article.getInt("shareCount") > 3) {
						str = "等" + article.getInt("shareCount") + "人";
					}
					ss = new SpannableString(snapshotNameList[0] + ", "
							+ snapshotNameList[1] + ", " + snapshotNameList[2]
							+ str);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[0]),
							0,
							snapshotNameList[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[1]),
							snapshotNameList[0].length() + 1,
							snapshotNameList[0].length()
									+ snapshotNameList[1].length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(
							new TextSpanClick("S" + snapshotIdList[2]),
							snapshotNameList[0].length() + 1
									+ snapshotNameList[1].length() + 3,
							snapshotNameList[0].length() + 1
									+ snapshotNameList[1].length()
									+ snapshotNameList[2].length() + 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// Spans use the "S" prefix, so TextSpanClick opens the sharer's profile.
				holder.tv_shareUser1.setText(ss);
				holder.tv_shareUser1.setMovementMethod(LinkMovementMethod
						.getInstance());

				holder.ll_share_user.setVisibility(View.VISIBLE);
			} else {
				holder.ll_share_user.setVisibility(View.GONE);
			}

		} else {
			holder.tv_share.setText("分享");
		}
		// 点击分享按钮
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

		
		//评论
		article.getList("commentSnapshot");

		List<String> commentUserIdList = article.getList("commentUserIdList");
		holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);

		if (commentUserIdList != null) {

			// The filled comment icon marks that the current user's id is in "commentUserIdList".
			// This needs a logged-in user.
			if (commentUserIdList.contains(AVUser.getCurrentUser()
					.getObjectId())) {
				holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);
			}
		}

		holder.tv_comment.setText("评论");
		// "commentCount" drives three things: the counter text, whether the preview list shows
		// (above 0), and whether the "all comments" link shows (above 3).
		final int countComment = article.getInt("commentCount");
		if (countComment > 0) {
			holder.tv_comment.setText(countComment + "");

		} else {
			holder.tv_comment.setText("评论");

		}

		// 点击评论按钮
		holder.ll_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//输入框提示
				Values.REPLY_OWNER_HINT = "评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_LL_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});//end onClick
		
		
		//点击后去除背景颜色
		holder.gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.flForGone.setVisibility(View.GONE);
		
		//隐藏
		holder.gridview3.setVisibility(View.GONE);
		holder.gridview2.setVisibility(View.GONE);
		holder.gridview1.setVisibility(View.GONE);

		//去除点击监听
		holder.gridview3.setOnItemClickListener(null);
		holder.gridview2.setOnItemClickListener(null);
		holder.gridview1.setOnItemClickListener(null);
		
		// Image long-presses read this TextView's text when the press happens, not when the row is
		// bound.
		final TextView tvForCopy0=holder.tv_desc_short;
			
		//图片
		final List<AVFile> images = article.getList("images");
		
		if (images != null&&images.size()>0) {
			final ArrayList<String> imageUrls = new ArrayList<String>();
			final ArrayList<String> thumbnailUrls = new ArrayList<String>();
			// Full URLs and 200x200 thumbnails are built in the same order, so the tapped grid
			// index selects matching entries in both lists.
			for (AVFile image : images) {
				imageUrls.add(image.getUrl());
				thumbnailUrls.add(image.getThumbnailUrl(true,200,200));
			}

			/**
			 * 九宫格: 一张图 gridview1, 四张图 gridview2, 其他 gridview3
			 */

			holder.flForGone.setVisibility(View.VISIBLE);
			
				//一张图
				if (images.size() == 1) {
					
					holder.gridview1.setVisibility(View.VISIBLE);
				
					holder.gridview1.setAdapter(new ArticleNoScrollGridAdapter(
							mContext, imageUrls,thumbnailUrls,false));
					
						holder.gridview1
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int positionN, long id) {
										// Opens the full-screen pager directly, at the tapped
										// image.
										imageBrower(positionN, imageUrls,thumbnailUrls);
									}
								});
						// 对动态图片长按事件
						holder.gridview1
								.setOnItemLongClickListener(new OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(AdapterView<?> parent,
											View view, int position, long id) {

										Message msg = new Message();
										msg.what = Values.LONGC_CLICK_POPWINDOW;
										// This position is the listener's own parameter, which
										// hides the row position. arg1 therefore carries the
										// tapped image's index within the grid.
										msg.arg1 = position;
										msg.obj = view;
										Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
										handler.sendMessage(msg);
										return true;
									}
								});
					
					
					// 四张图
				} else if (images.size() == 4) {
				
					holder.gridview2.setVisibility(View.VISIBLE);
					// 设置适配器
					holder.gridview2.setAdapter(new ArticleNoScrollGridAdapter(
							mContext, imageUrls,thumbnailUrls,false));
					holder.gridview2
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int positionN, long id) {
									imageBrower(positionN, imageUrls,thumbnailUrls);
								}
							});
					// 对动态图片长按事件
					holder.gridview2
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent,
										View view, int position, long id) {

									Message msg = new Message();
									msg.what = Values.LONGC_CLICK_POPWINDOW;
									msg.arg1 = position;
									msg.obj = view;
									Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
									handler.sendMessage(msg);
									return true;
								}
							});

				} else {
					
					holder.gridview3.setVisibility(View.VISIBLE);
					holder.gridview3.setAdapter(new ArticleNoScrollGridAdapter(
							mContext, imageUrls,thumbnailUrls,false));
					holder.gridview3
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int positionN, long id) {
									imageBrower(positionN, imageUrls,thumbnailUrls);
								}
							});

					holder.gridview3
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent,
										View view, int position, long id) {

									Message msg = new Message();
									msg.what = Values.LONGC_CLICK_POPWINDOW;
									msg.arg1 = position;
									msg.obj = view;
									Values.TEXT_FOR_COPY_CONTENT = tvForCopy0.getText();
									handler.sendMessage(msg);
									return true;
								}
							});

				}
			
		}

		// A new ArticleCommentAdapter is built on each bind from "commentSnapshot" and
		// ActivityTags.listMapComment, with the row position passed along.
		holder.commentList.setVisibility(View.GONE);
		if (countComment > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			adapterCommen = new ArticleCommentAdapter(mContext,
					article.getList("commentSnapshot"),ActivityTags.listMapComment, R.layout.adapter_dynamic_comment_item,
					handler,position,isScrolling);
			holder.commentList.setAdapter(adapterCommen);
		}
	
		holder.tv_allComment.setVisibility(View.GONE);
		// For example, commentCount 7 shows "查看全部7条评论". At 3 or fewer the link stays hidden.
		if (countComment > 3) {
			holder.tv_allComment.setVisibility(View.VISIBLE);
			holder.tv_allComment.setText("查看全部" + countComment + "条评论");

			holder.tv_allComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = new Message();
					msg.what = Values.GO_DYNAMIC_MORE;
					// The row position is sent as msg.obj, boxed as an Integer, unlike the like,
					// share and comment messages, which use arg1.
					msg.obj = position;
					handler.sendMessage(msg);

				}
			});
		}

	
			
			String body=article.getString("text");
			// A missing "text" field is treated as "", so the later indexOf calls and span
			// building always have a string to work on.
			if(body==null){
				body="";
			}
			SpannableString spannableString;
			// Uses the cached SpannableString keyed by article id only when the map is non-empty,
			// its size is at least position and not equal to it, and an entry exists. For example,
			// at position 3 with a map of size 3 the text is built again.
			if (ActivityTags.mapTextEmoji != null && ActivityTags.mapTextEmoji.size() != 0&& ActivityTags.mapTextEmoji.size() != position&&ActivityTags.mapTextEmoji.size()>=position&&ActivityTags.mapTextEmoji.get(article.getObjectId())!=null) {
				//从内存中加载
				 spannableString=(SpannableString)ActivityTags.mapTextEmoji.get(article.getObjectId());
			}else{
				//然后判断是否有emoji然后再显示表情
				if(body.indexOf("[")!=-1&&body.indexOf("]")!=-1){
					spannableString = EmojiFaceConversionUtil.getInstace()
						.getExpressionString(mContext,body);
					
				}else{
					//纯文本
					 spannableString=new SpannableString(body);
				}
			}
			
			List<String> tags=article.getList("tags");
			
			// Each tag adds " #tag". For example, tags ["a","b"] give " #a #b", appended after the
			// body.
			String tagsStr="";
			if(tags!=null&&tags.size()>0){
				for(String perSingleTag:tags){
					tagsStr+=" #"+perSingleTag;
				}
			}
			
			
			 // Body and tag text are combined into one builder, so the mention, tag and link spans
			 // below all apply to the text that is finally shown.
			 SpannableStringBuilder spannable2=new SpannableStringBuilder("");
			 spannable2.append(spannableString);
			 //添加话题内容
			 spannable2.append(tagsStr);
			 
				//@用户高亮
				if(article.has("relateUsers")){

					// Each value under "relateUsers" must be a JSON object carrying "objectId".
					// The user's "name" comes from ArticleRelatedUserDataKeeper's cached JSON, not
					// from this object.
					JSONObject  relatedUsers=article.getJSONObject("relateUsers");
					if(relatedUsers!=null){
						
						Iterator<String> nameKeysIterator = relatedUsers.keys();
						
						while (nameKeysIterator.hasNext()) {

							String key = nameKeysIterator.next();
							try {

								JSONObject user=(JSONObject)relatedUsers.get(key);

								AVUser  avuserAt = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData((String) user.get("objectId")));
								int whitch=0;

								int start=0;
								String name=avuserAt.getString("name");
								
								// Marks every "@name" in the body. For example, in "@Li hi @Li"
								// matches are found at 0 and 7, and the search from 10 returns -1,
								// which ends the loop. Spans use "@" plus the object id.
								while(whitch!=-1){

									whitch=body.indexOf("@"+name, start);
									start=whitch+("@"+name).length();
									if(whitch!=-1){
										spannable2.setSpan(new TextSpanClick("@"+avuserAt.getObjectId()), whitch,whitch+("@"+name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
								}
							}catch (JSONException e) {
								// A failure for one mentioned user is printed, and the loop moves
								// on to the next key.
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
			
		
		
		// The text is set here so the URLSpans can be read back from the TextView below. It is set
		// again after the tag and link spans are added.
		holder.tv_desc_short.setText(spannable2);
		
		if (tags!=null&&tags.size()>0){
			
			String strS2=spannable2.toString();
			
			// Hashtag spans are made for one or two tags only, by searching the flattened string.
			// For example, body "x" with tag "a" gives "x #a", with a span at 2-4. Three or more
			// tags get no tag spans.
			if(tags.size()==1){
					int start=0;	
			 int whitch=strS2.indexOf("#"+tags.get(0), start);

			 spannable2.setSpan(new TextSpanClick("#"+tags.get(0)), whitch,whitch+("#"+tags.get(0)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(tags.size()==2){
				
				int start=0;	
				 int whitch=0;
				 for(int i=0;i<tags.size();i++){
					 
					 if(i==0){
						  start = 0;
						 
						 whitch=strS2.indexOf("#"+tags.get(0), start);
						 
						 spannable2.setSpan(new TextSpanClick("#"+tags.get(0)), whitch,whitch+("#"+tags.get(0)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						 
					 }else if(i==1){
						 
						 // The second tag's search starts at the first tag's match, so a second
						 // tag is found at or after the first one.
						 start=strS2.indexOf("#"+tags.get(0),start);
						
						 whitch=strS2.indexOf("#"+tags.get(1), start);
						
						 spannable2.setSpan(new TextSpanClick("#"+tags.get(1)), whitch,whitch+("#"+tags.get(1)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						 
					 }
				 }
			}
		}
			
			
		
		//Linkfy
		loadOnlyOnce=false;
		CharSequence text = holder.tv_desc_short.getText();
		if (text instanceof Spannable) {
			    
			        int end = text.length();
			        
					Spannable sp = (Spannable) holder.tv_desc_short.getText();
					// Each URLSpan found in the TextView's text is copied onto spannable2 at the
					// same offsets. It becomes an "L"-prefixed TextSpanClick plus a
					// NoUnderlineSpan, so links go through the handler and not the default URL
					// action.
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					
					for(URLSpan url:urls){

						spannable2.setSpan(new TextSpanClick("L"+url.getURL()), sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						spannable2.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
		}
					
		
	
		holder.tv_desc_short.setText(spannable2);
		// This movement method from TextViewFixTouchConsume delivers taps on the description's
		// spans.
		holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		
		// Captured at bind time. The description's own long-press copies this text into
		// Values.TEXT_FOR_COPY_CONTENT.
		final CharSequence strTextForCopy=holder.tv_desc_short.getText();
		
		//点击根布局
		holder.rl_root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		
		//文字对动态内容长按事件
		holder.tv_desc_short.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				
				Message msg = new Message();
				msg.what = Values.LONGC_CLICK_POPWINDOW;
				msg.arg1 = position;
				msg.obj = v;
				Values.TEXT_FOR_COPY_CONTENT=strTextForCopy;
				handler.sendMessage(msg);
				return true;
				
			}
		});
		
		//处理触摸事件
		holder.rl_root.setOnTouchListener(new OnTouchListener(){
			  @Override
			public boolean onTouch(View v, MotionEvent event) {
				  
				  Message msg = new Message();
					msg.what = Values.TOUCH_CLOSE_EMOJI;
					handler.sendMessage(msg);
					
					// Posts TOUCH_CLOSE_EMOJI for every touch event on the row, moves included.
					// Returning false lets the normal click handling continue.
					return false;
				
			}
			});
			
		
		
		holder.tv_desc_short.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 // False here means a span inside the description was just tapped. This click only
				 // re-arms the flag and does not open the detail view.
				 if (!isClickTextView) { 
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
		 
		 
			//是否显示阅读全文
			holder.bt_more.setVisibility(View.GONE);
			
			//从内存中加载datas
			if(ActivityTags.mapLines!=null&&ActivityTags.mapLines.size()>0 && ActivityTags.mapLines.size()>position &&ActivityTags.mapLines.get(article.getObjectId())!=null){
				if(((Integer)ActivityTags.mapLines.get(article.getObjectId())).intValue()<5){
					holder.bt_more.setVisibility(View.GONE);	
				}else{
					holder.bt_more.setVisibility(View.VISIBLE);
				}
				
			}else{
				
				if(eachTextHeight==0){
					// Measures the height of one line of 16sp text across the full screen width.
					// The result is the divisor for line counting.
					eachTextHeight=TextViewHeightUtil.getHeight(mContext, "一行", DisplayUtil.sp2px(mContext, 16), Global.screnWidth);	
				}
				
				int line = 0;
				float eachTotal=TextViewHeightUtil.getHeight(mContext, spannable2.toString(), DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
				// Rounds the line count up. For example, a total height of 130 with a line height
				// of 40 gives 3.25, which is more than 3, so the count is 4. Five or more lines
				// show the "read more" button.
				if(eachTotal/eachTextHeight>(int)eachTotal/(int)eachTextHeight){
					line=(int)eachTotal/(int)eachTextHeight+1;
				}else{
					line=(int)eachTotal/(int)eachTextHeight;
				}
				
				if(line<5){
					holder.bt_more.setVisibility(View.GONE);	
				}else{
					holder.bt_more.setVisibility(View.VISIBLE);
				}
			}
			
			//查看全文按钮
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
		
	}//end getView 

	protected void imageBrower(int position, ArrayList<String> urls2,ArrayList<String> thumbnailUrls) {
		// These extra keys must match the keys BigImagePagerActivity reads. image_index picks the
		// page that opens first.
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("thumbnailUrls", thumbnailUrls);
		mContext.startActivity(intent);
	}
	

	/**
	 * Shows the short view when the full view is taller, and otherwise shows only the full view.
	 * It reads laid-out heights, which are 0 until the views have been through layout.
	 */
	private boolean mesureDescription(final TextView tvShortDesc,final TextView tvFullDesc) {
		//通过这种方式先看shortTextView显示是否占有多行
		int shortHeight = tvShortDesc.getHeight();
		int longHeight = tvFullDesc.getHeight();
	 
		boolean isHaveMoreLine; //是否有多行
		if(longHeight > shortHeight) { //如果存在多行，需要让shortTextView显示
			isHaveMoreLine = true;
			tvShortDesc.setVisibility(View.VISIBLE);
			tvFullDesc.setVisibility(View.GONE);
		} else { //如果单行，则显示fullTextView
			isHaveMoreLine = false;
			tvShortDesc.setVisibility(View.GONE);
			tvFullDesc.setVisibility(View.VISIBLE);
		}
	 
		return isHaveMoreLine;
	}
	
	//测量TextView的高度
		private int measureTextViewHeight(String text, int TextSize,int deviceWidth){
			//首先得到一个新的textview对象
			TextView textView = new TextView(mContext);
			//然后把要显示的文字赋值给textview
			textView.setText(text);
			//设置文字大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
			//textview的宽度
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
			// A detached TextView measured with AT_MOST width and an unspecified height reports
			// the height of the wrapped text. The text size here is in pixels.
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
			
			textView.measure(widthMeasureSpec,heightMeasureSpec);
			//最后测量的
			return textView.getMeasuredHeight();
	}	
	
	
	// getter setter
	public void setItems(List<AVObject> items) {
		this.items = items;

	}
	
	/**
	 * Holds one inflated row's child views, so binds reuse them without searching the view tree
	 * again.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_city_and_province;
		private Button bt_more;
		private TextView tv_desc_short;
		private FrameLayout flForGone;
		private ArticleNoScrollGridView gridview1, gridview2, gridview3;
		private CommentNoScrollListView commentList;
		private ImageView iv_zan, iv_share, iv_comment;
		private TextView tv_zan, tv_comment, tv_share;
		private LinearLayout ll_zan, ll_comment, ll_share;
		private TextView tv_zanUser1, tv_shareUser1;
		private LinearLayout ll_zan_user, ll_share_user;
		private RelativeLayout rl_root;
		private TextView tv_delet;
		private FrameLayout fl_desc;
		private TextView tv_allComment;
		private ImageView fragment_myself_ic_vip;

	}
	
	// 静态方法，测量文本高度
	public static int getHeight(Context context, CharSequence text,
			int textSize, int deviceWidth, Typeface fontFamily, int textSytle) {
		// Unlike measureTextViewHeight, the text size here is in sp and the result includes fixed
		// padding of 55, 3, 20 and 3 pixels. That padding adds 6 to the measured height and takes
		// 75 from the width that text can use.
		TextView appText = new TextView(context);
		appText.setPadding(55, 3, 20, 3);
		appText.setTypeface(fontFamily);
		appText.setText(text, TextView.BufferType.SPANNABLE);
		appText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); // standard
																	// size
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth,
				MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		appText.measure(widthMeasureSpec, heightMeasureSpec);
		return appText.getMeasuredHeight();
	}

	
	//令下划线无效 
	public final class NoUnderlineSpan extends UnderlineSpan { 
		  
	    /**
	     * Draws the text in the paint's link colour with no underline. It is set over the same
	     * range as each "L" link span.
	     */
	    @Override 
	    public void updateDrawState(TextPaint ds) { 
	        ds.setColor(ds.linkColor); 
	        ds.setUnderlineText(false); 
	    } 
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

	
	//Textview处HashTag点击事件
	private final class TextSpanClick extends ClickableSpan {
		/**
		 * The first character selects the action in onClick: '#' opens a tag, '@' a mentioned
		 * user, 'L' a link URL, 'Z' a liker and 'S' a sharer. The rest is the payload.
		 */
		private String id;

		public TextSpanClick(String id) {
			this.id = id;
		}

		//处理HashTag颜色
		@Override
		public void updateDrawState(TextPaint ds) {
			// Every span in this adapter is drawn in danamic_reply_color with no underline,
			// whatever its prefix.
			super.updateDrawState(ds);
			ds.setColor(mContext.getResources().getColor(
					R.color.danamic_reply_color));
			ds.setUnderlineText(false);// 去除下划线
		}

		@Override
		public void onClick(View v) {

			// This must stay first so the description's own onClick skips opening the detail view
			// for this tap. Taps on other text views have no such click to skip.
			if (v.getId() == R.id.tv_desc_short) {
				isClickTextView = false;
			}
			// 点击了若为标签名
			if (id.startsWith("#")) {
				
							// Every '#' is removed. For example, "#a" becomes "a", which is sent
							// with REQUEST_TAG_ACTIVITY.
							String tagClick = id.replace("#", "");
							Message msg = handler.obtainMessage();
							msg.what = Values.REQUEST_TAG_ACTIVITY;
							msg.obj = tagClick;
							handler.sendMessage(msg);
				
				return;
			}
			
			
			// 点击了若为@用户
			if (id.startsWith("@")) {
				
				try {
					
					// The cached user lookup and its "name" must both succeed. If either throws,
					// the exception is printed and no navigation message is posted.
					AVUser avuserAt = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(id.replace("@", "")));
					avuserAt.get("name").toString();
					String userId = id.replace("@", "");
					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					msg.obj = userId;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return;
			}
			
			// 点击了若为超链接
			if (id.startsWith("L")) {
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				// Only the leading 'L' is dropped, so the URL is passed on intact.
				msg.obj = id.substring(1);
				handler.sendMessage(msg);
				return;
			}
			
			// 点赞用户
			if (id.startsWith("Z")) {
				String userId = id.replace("Z", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);

			}
			
			// 分享用户
			if (id.startsWith("S")) {
				String userId = id.replace("S", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}

		}
		

	}

}
