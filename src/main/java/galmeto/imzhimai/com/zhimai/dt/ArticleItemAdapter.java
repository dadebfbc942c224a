/*
 * Binds a list of AVObject articles to feed rows, each showing the owner's avatar, name and place,
 * the post time, the text with tags, a grid of images, and the like, share and comment counts with
 * the first few names. getView pulls the article at a position and fills a recycled ViewHolder,
 * resetting every view it may change first, because rows are reused. Clicks on text spans, row
 * parts and grid images are not handled here: each becomes a Message with a Values code sent to
 * the Handler given at construction. Static caches on DynamicArticleFragment (mapTextEmoji,
 * mapLines, listMapComment) and the static isScrolling flag decide how much work each bind does.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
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
 * BaseAdapter over a mutable article list; the item id is simply the position, so ids change when
 * the list is replaced through setItems.
 */
public class ArticleItemAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Replaced wholesale by setItems; getItem and the ViewHolder handlers index into it, so a
	 * position must stay valid for the list in place when a click arrives.
	 */
	private List<AVObject> items;
	/**
	 * Shared by all instances; when true, getView skips the mention, tag and link span pass and
	 * passes the flag on to the image grid and comment adapters.
	 */
	public static boolean isScrolling = false;
    public static  boolean isUpScolling=false;
	/**
	 * Static flag reset to false on each bind that runs the span pass.
	 */
	private static boolean loadOnlyOnce = false;
	/**
	 * Static value read and written through getUrlForWeb and setUrlForWeb.
	 */
	private static String urlForWeb = "";
	private static String newContent = "";
	public static boolean lockLoadImage = false;
	private TextView tvShort;
	/**
	 * Height of one line of 16sp text at screen width, measured once on first need and reused for
	 * every later row.
	 */
	private float eachTextHeight = 0;
	/**
	 * Set to false when a span inside tv_desc_short is clicked, so the view's own click handler
	 * resets it and skips opening the detail for that tap.
	 */
	private boolean isClickTextView = true;
    /**
     * Adapter-wide slot reassigned on every getView, so it refers to whichever row was bound most
     * recently; TextSpanClick reads tv_desc_short through it.
     */
    private ViewHolder holder=null;
	private boolean scrollState = false;
	/**
	 * Static reference overwritten whenever a row with comments is bound, so it points at the
	 * comment adapter of the last such row.
	 */
	public static  ArticleCommentAdapter adapterCommen;
	/**
	 * Receives every message built here; the code sending it decides what each Values code does.
	 */
	private Handler handler;
	public static String getUrlForWeb() {
		return urlForWeb;
	}

	public static void setUrlForWeb(String urlForWeb) {
		ArticleItemAdapter.urlForWeb = urlForWeb;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}
	/**
	 * The list starts empty, so getCount returns 0 until setItems supplies articles.
	 */
	public ArticleItemAdapter(Handler handler,Context ctx) {
		this.mContext = ctx;
		this.items = new ArrayList<AVObject>();
		this.handler=handler;
	}

	@Override
	public int getCount() {
		// A null list, possible after setItems(null), counts as empty instead of throwing.
		return this.items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lookup order is the name saved by NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper for the
	 * user id, then the user's "name", then "zm" when "name" is null or empty; a null user yields
	 * "". A saved empty string is returned as is, since only null falls through.
	 */
	private String getDisplayName(AVUser user) {
		String name = "";
		if (user == null) {
			name = "";
		} else {
			name = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(user.getObjectId());
			if (name == null) {
				name = user.getString("name");
				if (name == null || name.length() == 0) {
					name = user.getString("zm");
				}
			}
		}
		return name;
	}

	/**
	 * Joins the company's "sn" plus a space, then province and city with no separator; for sn "A",
	 * province "B", city "C" the result is "A BC", and missing parts are left out. The user must
	 * not be null.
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
	 * Like count comes from the size of "zanUserIdList", not from a stored counter; a missing list
	 * counts as 0.
	 */
	private Integer getArticleZanCount(AVObject article) {
		if (article.getList("zanUserIdList") != null) {
			return article.getList("zanUserIdList").size();
		}
		return 0;
	}

	/**
	 * True only when an article and a current user exist and the user's object id is in
	 * "zanUserIdList"; this picks the filled like icon.
	 */
	private boolean haveZanArticle(AVObject article) {
		boolean result = false;
		if (article == null) {
			return false;
		}
		if (AVUser.getCurrentUser() == null) {
			return false;
		}
		List<String> idList = article.getList("zanUserIdList");
		if (idList == null || idList.size() == 0) {
			return false;
		} else {
			result = idList.contains(AVUser.getCurrentUser().getObjectId());
		}
		return result;
	}

	/**
	 * Same test as haveZanArticle against "shareUserIdList", used to pick the filled share icon.
	 */
	private boolean haveSharedArticle(AVObject article) {
		boolean result = false;
		if (article == null) {
			return false;
		}
		if (AVUser.getCurrentUser() == null) {
			return false;
		}
		List<String> idList = article.getList("shareUserIdList");
		if (idList == null || idList.size() == 0) {
			return false;
		} else {
			result = idList.contains(AVUser.getCurrentUser().getObjectId());
		}
		return result;
	}

	public void setStartLoadImage(boolean startLoadImage) {
		this.startLoadImage = startLoadImage;
	}

	private boolean startLoadImage = false;

	/**
	 * Fills one row in a fixed order: header, delete link, likes, shares, comments, images,
	 * comment list, text and its line count, then, when not scrolling, clickable spans over
	 * mentions, tags and links.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is reused only when it carries a ViewHolder tag; otherwise the row is inflated
		// and every listener is wired once to the new holder, which serves all its clicks.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_dynamic, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.iv_avatar.setOnClickListener(holder);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_city_and_province = (TextView) convertView.findViewById(R.id.tv_city_and_province);
			holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
			holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);
			holder.tv_desc_short = (TextView) convertView.findViewById(R.id.tv_desc_short);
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
			holder.tv_zanUser1 = (TextView) convertView.findViewById(R.id.tv_zanUser1);
			holder.tv_shareUser1 = (TextView) convertView.findViewById(R.id.tv_shareUser1);
			holder.ll_zan_user = (LinearLayout) convertView.findViewById(R.id.ll_zan_user);
			holder.ll_share_user = (LinearLayout) convertView.findViewById(R.id.ll_share_user);
			holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);
			holder.tv_allComment = (TextView) convertView.findViewById(R.id.tv_allComment);
			holder.fragment_myself_ic_vip = (ImageView) convertView.findViewById(R.id.fragment_myself_ic_vip);

			holder.ll_zan.setOnClickListener(holder);
			holder.ll_share.setOnClickListener(holder);
			holder.ll_comment.setOnClickListener(holder);
			holder.tv_allComment.setOnClickListener(holder);
			holder.rl_root.setOnClickListener(holder);
			holder.tv_desc_short.setOnClickListener(holder);
			holder.bt_more.setOnClickListener(holder);
			holder.gridview1.setOnItemClickListener(holder);
			holder.gridview2.setOnItemClickListener(holder);
			holder.gridview3.setOnItemClickListener(holder);
			holder.gridview1.setOnItemLongClickListener(holder);
			holder.gridview2.setOnItemLongClickListener(holder);
			holder.gridview3.setOnItemLongClickListener(holder);
			// Touching anywhere on the row root reaches ViewHolder.onTouch, which asks the handler
			// to close the emoji panel.
			holder.rl_root.setOnTouchListener(holder);
			holder.tv_desc_short.setOnLongClickListener(holder);
			// Storing the holder as the tag is what lets the branch above reuse this row.
			convertView.setTag(holder);
		}



		// Must run before any click can arrive, because each ViewHolder handler looks up the
		// article through this stored position.
		holder.setPosition(position);
		holder.tv_desc_short.scrollTo(0, 0);
		// A fresh listener per bind resets the text's scroll offset on every touch and returns
		// false so span clicks and long presses still go through.
		holder.tv_desc_short.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.scrollTo(0, 0);
				return false;
			}
		});
		final AVObject article = items.get(position);
		// The owner and the current user are dereferenced without null checks, so every article
		// must carry an owner and a user must be logged in.
		AVUser owner = article.getAVUser("owner");
		AVFile avatar = owner.getAVFile("profile");
		// The placeholder is set first so a recycled row never shows the previous avatar while
		// Glide loads a 150 by 150 thumbnail.
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		if (avatar != null) {
			Glide
					.with(mContext)
					.load(avatar.getThumbnailUrl(true, 150, 150))
					.error(R.drawable.fragment_people_back_list_icon)
					// 用户失败时默认的显示图片
					.crossFade() // 动画渲染过渡
					.into(holder.iv_avatar);
		}
		// The VIP badge is hidden first and shown only for VIP owners, whose name is drawn in
		// orange; others get black.
		holder.fragment_myself_ic_vip.setVisibility(View.GONE);
		if (owner.getBoolean("vip")) {
			holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#ff7800"));
		} else {
			holder.tv_title.setTextColor(Color.parseColor("#000000"));
		}
		holder.tv_title.setText(getDisplayName(owner));
		holder.tv_city_and_province.setText(getCL(owner));
		holder.tv_time.setText(ToolDateTime.formatFriendly(article.getCreatedAt()));

		//删除消息
		holder.tv_delet.setVisibility(View.GONE);
		// Only the article's owner sees the delete link; it sends DELET_ARTICLE with the article
		// object itself.
		if(AVUser.getCurrentUser().getObjectId().equals(owner.getObjectId())){
			holder.tv_delet.setVisibility(View.VISIBLE);
			holder.tv_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Values.DELET_ARTICLE;
					msg.obj = article;
					handler.sendMessage(msg);
				}
			});
		}

		int countZan = 0,
				countComment = 0;
		//---------处理点赞用户开始----------
		holder.tv_zan.setText("赞");
		holder.tv_zanUser1.setText("");
		holder.ll_zan_user.setVisibility(View.GONE);
		// The like label shows the count when positive and stays the literal text otherwise.
		countZan = getArticleZanCount(article);
		// The icon is reset to the empty variant each bind and swapped for the filled one only if
		// the current user liked the article.
		holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		if (countZan > 0) {
			holder.ll_zan_user.setVisibility(View.VISIBLE);
			holder.tv_zan.setText("" + countZan);
			holder.tv_zanUser1.setText("");
			holder.ll_zan_user.setVisibility(View.GONE);
			if (haveZanArticle(article)) {
				holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan02);
			}
			// Names come from the "zanUserSnapshot" list, while the count comes from
			// "zanUserIdList", so the two can differ.
			List<AVUser> zanSnapshotUserList = article.getList("zanUserSnapshot");
			if (zanSnapshotUserList != null && zanSnapshotUserList.size() > 0) {
				String[] zanSnapshotUserIdList = new String[zanSnapshotUserList.size()];
				String[] zanNameList = new String[zanSnapshotUserList.size()];
				SpannableString ss = null;
				for (int z = 0; z < zanSnapshotUserList.size(); z++) {
					AVUser avuserZan = zanSnapshotUserList.get(z);
					String userId = avuserZan.getObjectId();
					zanSnapshotUserIdList[z] = userId;
					zanNameList[z] = getDisplayName(avuserZan);
				}
				// Each name gets a TextSpanClick whose id is the "Z赞" prefix plus the user id,
				// which TextSpanClick.onClick routes to the user page.
				if (zanNameList.length == 1) {
					ss = new SpannableString(zanNameList[0]);
					ss.setSpan(new TextSpanClick("Z赞" + zanSnapshotUserIdList[0]), 0,
							zanNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (zanNameList.length == 2) {
					// With names "Li" and "Wang" the text is "Li, Wang" (length 8); the first span
					// covers 0 to 2 and the second 3 to 8, which includes the space before "Wang".
					ss = new SpannableString(zanNameList[0] + ", " + zanNameList[1]);
					ss.setSpan(new TextSpanClick("Z赞" + zanSnapshotUserIdList[0]), 0,
							zanNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z赞" + zanSnapshotUserIdList[1]),
							zanNameList[0].length() + 1,
							zanNameList[0].length() + 1 + zanNameList[1].length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (zanNameList.length >= 3) {
					// Only the first three names are shown; the suffix with the total is added
					// only when the id list holds more than three likes, and it gets no span.
					String moreStr = "";
					if (countZan > 3) {
						moreStr = "等" + countZan + "人";
					}
					ss = new SpannableString(zanNameList[0] + ", " + zanNameList[1] + ", "
							+ zanNameList[2]+moreStr);
					ss.setSpan(new TextSpanClick("Z赞" + zanSnapshotUserIdList[0]), 0,
							zanNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z赞" + zanSnapshotUserIdList[1]),
							zanNameList[0].length() + 1,
							zanNameList[0].length() + zanNameList[1].length() + 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// For "Li", "Wang", "Zhao" the text is "Li, Wang, Zhao"; this span runs from
					// 2+4+4=10 to 14, exactly "Zhao", while the second span covered 3 to 8.
					ss.setSpan(
							new TextSpanClick("Z赞" + zanSnapshotUserIdList[2]),
							zanNameList[0].length() + 1 + zanNameList[1].length() + 3,
							zanNameList[0].length() + 1 + zanNameList[1].length()
									+ zanNameList[2].length() + 3,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.tv_zanUser1.setText(ss);
				holder.ll_zan_user.setVisibility(View.VISIBLE);
				holder.tv_zanUser1.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.ll_zan_user.setVisibility(View.GONE);
			}
		} else {
			holder.tv_zan.setText("赞");
		}

		//---------处理点赞用户结束----------

		//---------处理分享用户开始----------
		holder.tv_share.setText("分享");
		holder.ll_share_user.setVisibility(View.GONE);
		holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);
		// The share section shows only when the "shareUserSnapshot" list is non-empty; the count
		// shown comes from the "shareCount" field.
		if (article.getList("shareUserSnapshot") != null
				&& article.getList("shareUserSnapshot").size() > 0) {
			article.getList("shareUserSnapshot");

			holder.tv_share.setText("" + article.getInt("shareCount"));
			holder.tv_shareUser1.setText("");
			if (haveSharedArticle(article)) {
				holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan02);
			}
			List<AVUser> shareSnapshotUserList = article.getList("shareUserSnapshot");
			SpannableString ss = new SpannableString("");
			if (shareSnapshotUserList != null && shareSnapshotUserList.size() > 0) {
				String[] snapshotNameList = new String[shareSnapshotUserList.size()];
				String[] snapshotIdList = new String[shareSnapshotUserList.size()];
				for (int z = 0; z < shareSnapshotUserList.size(); z++) {
					String userId = shareSnapshotUserList.get(z).getObjectId();
					snapshotIdList[z] = userId;
					// Each share name is resolved from the user data cached by
					// ArticleRelatedUserDataKeeper under that id; any failure in lookup or parsing
					// leaves an empty name for that slot.
					try {

						AVUser avuserShare = (AVUser) AVObject
								.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(userId));
						snapshotNameList[z] = getDisplayName(avuserShare);
					} catch (Exception e) {
						snapshotNameList[z] = "";
					}
				}
				// Span ids use the "S分享" prefix with the same offset scheme as the like names.
				if (snapshotNameList.length == 1) {
					ss = new SpannableString(snapshotNameList[0]);
					ss.setSpan(new TextSpanClick("S分享" + snapshotIdList[0]), 0,
							snapshotNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (snapshotNameList.length == 2) {
					ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1]);
					ss.setSpan(new TextSpanClick("S分享" + snapshotIdList[0]), 0,
							snapshotNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("S分享" + snapshotIdList[1]),
							snapshotNameList[0].length() + 1,
							snapshotNameList[0].length() + 1 + snapshotNameList[1].length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (snapshotNameList.length >= 3) {
					String moreStr = "";
					// The suffix uses "shareCount", so it appears only when more than three shares
					// are recorded.
					if (article.getInt("shareCount") > 3) {
						moreStr = "等" + article.getInt("shareCount") + "人";
					}
					ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1]
							+ ", " + snapshotNameList[2]+moreStr);
					ss.setSpan(new TextSpanClick("S分享" + snapshotIdList[0]), 0,
							snapshotNameList[0].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("S分享" + snapshotIdList[1]),
							snapshotNameList[0].length() + 1,
							snapshotNameList[0].length() + snapshotNameList[1].length() + 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(
							new TextSpanClick("S分享" + snapshotIdList[2]),
							snapshotNameList[0].length() + 1 + snapshotNameList[1].length() + 3,
							snapshotNameList[0].length() + 1 + snapshotNameList[1].length()
									+ snapshotNameList[2].length() + 3,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.tv_shareUser1.setText(ss);
				holder.tv_shareUser1.setMovementMethod(LinkMovementMethod.getInstance());
				holder.ll_share_user.setVisibility(View.VISIBLE);
			} else {
				holder.ll_share_user.setVisibility(View.GONE);
			}

		} else {
			holder.tv_share.setText("分享");
		}
		//---------处理分享用户结束----------

		//---------处理评论用户开始----------
		List<String> commentUserIdList = article.getList("commentUserIdList");
		// The comment icon is filled when the current user's id is in "commentUserIdList".
		holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);
		if (commentUserIdList != null
				&& commentUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
			holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);
		}
		holder.tv_comment.setText("评论");
		// "commentCount" drives the label, the comment list and the show-all link below.
		countComment = article.getInt("commentCount");
		if (countComment > 0) {
			holder.tv_comment.setText("" + countComment);

		} else {
			holder.tv_comment.setText("评论");
		}

		//---------处理评论用户结束----------

		holder.gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));


		// All image containers are hidden first so a recycled row never keeps a grid from its
		// previous article.
		holder.flForGone.setVisibility(View.GONE);
		holder.gridview3.setVisibility(View.GONE);
		holder.gridview2.setVisibility(View.GONE);
		holder.gridview1.setVisibility(View.GONE);

		CharSequence descText = holder.tv_desc_short.getText();
		holder.setTextForCopy(descText.toString());

		List<AVFile> images = article.getList("images");

		// Each image gives a full URL and a 200 by 200 thumbnail URL, kept in matching order for
		// the grid adapter.
		if (images != null && images.size() > 0) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			ArrayList<String> thumbnailUrls = new ArrayList<String>();
			for (AVFile image : images) {
				imageUrls.add(image.getUrl());
				thumbnailUrls.add(image.getThumbnailUrl(true, 200, 200));
			}

			holder.flForGone.setVisibility(View.VISIBLE);

			// One image uses gridview1 and exactly four use gridview2; every other count,
			// including 2, 3 and 5 or more, uses gridview3.
			if (images.size() == 1) {
				holder.gridview1.setVisibility(View.VISIBLE);
				holder.gridview1.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls, thumbnailUrls, isScrolling));
			}else if (images.size() == 4) {
				holder.gridview2.setVisibility(View.VISIBLE);


				holder.gridview2.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls, thumbnailUrls, isScrolling));
			} else {
				holder.gridview3.setVisibility(View.VISIBLE);
				holder.gridview3.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls, thumbnailUrls, isScrolling));
			}

		}
		// When there are comments, a new ArticleCommentAdapter is built from "commentSnapshot"
		// with the shared listMapComment, the handler, this position and the scrolling flag.
		holder.commentList.setVisibility(View.GONE);
		if (countComment > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			Logger.e("article" + article.getList("commentSnapshot"));
			adapterCommen =new ArticleCommentAdapter(mContext, article.getList("commentSnapshot"),DynamicArticleFragment.listMapComment,
					R.layout.adapter_dynamic_comment_item, handler, position, isScrolling);
			holder.commentList.setAdapter(adapterCommen);
		}
		holder.tv_allComment.setVisibility(View.GONE);
		// The show-all link appears only above three comments, with the total in its text.
		if (countComment > 3) {
			holder.tv_allComment.setVisibility(View.VISIBLE);
			holder.tv_allComment.setText("查看全部" + countComment + "条评论");
		}
		// The body is cut to 300 characters before emoji conversion and span placement; a missing
		// text becomes "".
		String body = article.getString("text");
		if (body == null) {
			body = "";
		} else if (body.length() > 300) {
			body = body.substring(0, 300);
		}
		// Each tag becomes " #tag" appended after the body, so tags always follow the text.
		List<String> tags = article.getList("tags");
		String tagsStr = "";
		if (tags != null && tags.size() > 0) {
			for (String tag : tags) {
				tagsStr += " #" + tag;
			}
		}
		holder.bt_more.setVisibility(View.GONE);
		SpannableString spannableString = null;

		// The cached emoji string for this article id is reused only when the cache holds more
		// entries than the position; the two size tests together mean size > position.
		if (DynamicArticleFragment.mapTextEmoji != null && DynamicArticleFragment.mapTextEmoji.size() != 0
				&& DynamicArticleFragment.mapTextEmoji.size() != position
				&& DynamicArticleFragment.mapTextEmoji.size() >= position
				&& DynamicArticleFragment.mapTextEmoji.get(article.getObjectId()) != null) {
			spannableString = (SpannableString) DynamicArticleFragment.mapTextEmoji.get(article.getObjectId());
		} else {
			// Emoji conversion runs only when the body contains both "[" and "]"; otherwise the
			// body is wrapped as plain spannable text.
			if (body.indexOf("[") != -1 && body.indexOf("]") != -1) {
				spannableString =  EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, body);
			}else{
				spannableString = new SpannableString(body);
			}
		}
		// The builder holds body plus tags; the later span passes mark ranges on it, and it is set
		// on the view again once they are added.
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("");
		spannableBuilder.append(spannableString);
		spannableBuilder.append(tagsStr);
		holder.tv_desc_short.setText(spannableBuilder);
		holder.setTextForCopy(spannableBuilder.toString());
		// A cached line count for this article id wins over measuring; the "more" button shows at
		// five lines or more.
		if (DynamicArticleFragment.mapLines.get(article.getObjectId()) != null) {
			if (((Integer) DynamicArticleFragment.mapLines.get(article.getObjectId())).intValue()
					< 5) {
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}
		} else {
			// Measured lazily here because it needs a context and Global.screnWidth.
			if (eachTextHeight == 0) {
				eachTextHeight = TextViewHeightUtil.getHeight(
						mContext, "一行", DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
			}

			float eachTotal = TextViewHeightUtil
					.getHeight(
							mContext,
							spannableBuilder
									.toString(),
							DisplayUtil
									.sp2px(mContext, 16),
							Global.screnWidth);
			int line;
			if (spannableBuilder.toString().length() > 300) {
				line = 10;
			} else {
				if (eachTotal
						/ eachTextHeight
						> (int) eachTotal
						/ (int) eachTextHeight) {
					line = ((int) eachTotal
							/ (int) eachTextHeight) + 1;
				} else {
					line = (int) eachTotal
							/ (int) eachTextHeight;
				}
			}
			if (line
					< 5) {
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}

		}
		// The clickable span pass runs only when the list is idle, keeping fast scrolling cheap.
		if (!isScrolling) {
			JSONObject relatedUsers = null;
			// "relateUsers" maps keys to JSON objects holding an "objectId"; each id is resolved
			// from the cached user data to get the name that follows "@" in the text.
			if (article.has("relateUsers")) {

				relatedUsers = article.getJSONObject("relateUsers");
				if(relatedUsers != null ){
					for(Iterator<String> nameKeysIterator = relatedUsers.keys();nameKeysIterator.hasNext();){
						String key = nameKeysIterator.next();
						try
						{
							JSONObject obj = (JSONObject)relatedUsers.get(key);

							AVUser user = (AVUser) AVObject
									.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData((String) obj.get("objectId")));
							int start=0;
							int whitch=0;

							String name = user.getString("name");
							// Finds every "@name" from the current start and moves start past each
							// match until indexOf returns -1; spans use offsets in the truncated
							// body, which the builder begins with.
							while(whitch!=-1){
								whitch = body.indexOf("@"+name,start);
								start=whitch+("@"+name).length();
								if(whitch!=-1){
									spannableBuilder.setSpan(new TextSpanClick("@" + user.getObjectId()), whitch,whitch+("@"+name).length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}
						}catch (JSONException e1) {
							e1.printStackTrace();
						}catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}


			// Every tag gets a click span.
			if (tags != null && tags.size() > 0) {

				// Tag positions are searched in the builder's plain text, where the tags sit after
				// the body as " #tag".
				String plainText = spannableBuilder.toString();
				if (tags.size() == 1) {
					int start=0;
					int whitch=plainText.indexOf("#"+tags.get(0), start);
					spannableBuilder.setSpan(new TextSpanClick("#Tag" + tags.get(0)), whitch,
							whitch+("#"+tags.get(0)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					int start=0;
					int whitch=0;
					for(int i=0;i<tags.size();i++){
						if(i==0){
							whitch = plainText.indexOf("#"+tags.get(0), start);

							spannableBuilder.setSpan(new TextSpanClick("#Tag" + tags.get(0)),
									whitch,
									whitch+("#"+tags.get(0)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							// Each later tag is searched from where the previous tag was found, so
							// a match earlier in the text is skipped.
							start = plainText.indexOf("#"+tags.get(i - 1), start);
							whitch = plainText.indexOf("#"+tags.get(i), start);

							spannableBuilder.setSpan(new TextSpanClick("#Tag" + tags.get(i)),
									whitch,
									whitch+("#"+tags.get(i)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}

			// Reset on every bind that runs the span pass.
			loadOnlyOnce = false;
			CharSequence text = holder.tv_desc_short.getText();
			// Every URLSpan already on the view's text gets a TextSpanClick with the "L链接" prefix
			// and the URL, plus a NoUnderlineSpan, over the same range on the builder.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.tv_desc_short.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				for (URLSpan url : urls) {
					spannableBuilder.setSpan(new TextSpanClick("L链接" + url.getURL()), sp.getSpanStart(url),
							sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					spannableBuilder.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url),
							sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			// Setting the builder again is what makes the mention, tag and link spans added above
			// take effect on screen.
			holder.tv_desc_short.setText(spannableBuilder);
			// The span click handling comes from TextViewFixTouchConsume's movement method,
			// applied only when the spans were built.
			holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

			article.getString("text");
			if (article.getString("text") == null) {
			}
		}
		return convertView;
	}

	/**
	 * Opens BigImagePagerActivity at the tapped index with the full and thumbnail URL lists as
	 * extras.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2, ArrayList<String> thumbnailUrls) {
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("thumbnailUrls", thumbnailUrls);
		mContext.startActivity(intent);
	}

	/**
	 * Shows the short view and returns true when the long view's laid-out height exceeds it;
	 * otherwise shows the long one and returns false. Both views must already be laid out, or both
	 * heights read 0.
	 */
	private boolean mesureDescription(TextView shortView, TextView longView) {
		boolean ismore = false;
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();
		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			ismore = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}
		return ismore;
	}

	/**
	 * Measures a throwaway TextView with a pixel text size, width capped at deviceWidth and
	 * unbounded height, and returns the height it would need.
	 */
	private int measureTextViewHeight(String text, int textSize, int deviceWidth) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Stores the given list reference itself; the caller must still notify the adapter to redraw.
	 */
	public void setItems(List<AVObject> items) {
		this.items = items;
	}

	/**
	 * Static variant that sets a typeface, text size in sp and fixed paddings of 55, 3, 20 and 3
	 * pixels before measuring the same way.
	 */
	public static int getHeight(Context context, CharSequence text, int textSize,
			int deviceWidth, Typeface typeface, int padding) {
		TextView textView = new TextView(context);
		textView.setPadding(55, 3, 20, 3);
		textView.setTypeface(typeface);
		textView.setText(text, TextView.BufferType.SPANNABLE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Draws link text in the paint's link color with no underline; getView lays it over URL ranges
	 * together with the click span.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	private final class TextviewClickListener implements View.OnClickListener {
		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * One span class covers every clickable piece of row text; the prefix of id chooses the
	 * action, and clicks turn into handler messages.
	 */
	private final class TextSpanClick extends ClickableSpan {

		private String id;

		public TextSpanClick(String id) {

			this.id = id;
		}

		/**
		 * All spans share the reply color from resources and drop the underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);

		}

		@Override
		public void onClick(View v) {
			// Resets the scroll of the most recently bound row's text, and clears isClickTextView
			// when the click came from tv_desc_short.
			holder.tv_desc_short.scrollTo(0, 0);
			if (v.getId() == R.id.tv_desc_short) {
				isClickTextView = false;
			}
			// Prefixes are tested in order: "#Tag" sends REQUEST_TAG_ACTIVITY with the tag, "@",
			// "Z赞" and "S分享" send GO_USER_INFO_BY_ONJECTID with the user id, "L链接" sends
			// GO_MY_WEB_VIEW with the URL.
			if (id.startsWith("#Tag")) {
				String tagClick = id.replace("#Tag", "");

				Message msg = handler.obtainMessage();
				msg.what = Values.REQUEST_TAG_ACTIVITY;
				msg.obj = tagClick;
				handler.sendMessage(msg);
			} else {
				if (id.startsWith("@")) {
					AVUser avuserAt;
					try {
						avuserAt = (AVUser) AVObject
								.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(id.replace("@", "")));
						// If the cached user cannot be parsed or has no "name", the exception is
						// caught and no message is sent for this mention.
						String name = avuserAt.get("name").toString();
						String userId = id.replace("@", "");
						Message msg = new Message();
						msg.what = Values.GO_USER_INFO_BY_ONJECTID;
						msg.obj = userId;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (id.startsWith("L链接")) {
						Message msg = new Message();
						msg.what = Values.GO_MY_WEB_VIEW;

						msg.obj = id.replace("L链接", "");
						handler.sendMessage(msg);
					} else {
						if (id.startsWith("Z赞")) {
							String userId = id.replace("Z赞", "");
							Message msg = new Message();
							msg.what = Values.GO_USER_INFO_BY_ONJECTID;
							msg.obj = userId;
							handler.sendMessage(msg);
						} else {
							if (id.startsWith("S分享")) {
								String userId = id.replace("S分享", "");
								Message msg = new Message();
								msg.what = Values.GO_USER_INFO_BY_ONJECTID;
								msg.obj = userId;
								handler.sendMessage(msg);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * One instance per inflated row serves as every listener for that row; positionHold is updated
	 * on each bind so handlers always act on the article now shown.
	 */
	class ViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,View.OnTouchListener,View.OnLongClickListener {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_city_and_province;
		private TextView tv_time;
		private FrameLayout fl_desc;
		private Button bt_more;
		private TextView tv_desc_short;
		private FrameLayout flForGone;
		private ArticleNoScrollGridView gridview3, gridview2, gridview1;
		private ImageView iv_zan, iv_comment, iv_share;
		private TextView tv_zan, tv_comment, tv_share, tv_allComment, tv_zanUser1, tv_shareUser1,
				tv_delet;
		private LinearLayout ll_zan, ll_comment, ll_share, ll_zan_user, ll_share_user;
		private CommentNoScrollListView commentList;
		private RelativeLayout rl_root;
		private ImageView fragment_myself_ic_vip;

		/**
		 * Text placed into Values.TEXT_FOR_COPY_CONTENT just before a long-press message is sent.
		 */
		private String textForCopy="";
		private int positionHold ;

		public void setTextForCopy(String textForCopy) {
			this.textForCopy = textForCopy;
		}

		public void setPosition(int position) {
			this.positionHold = position;
		}

		/**
		 * Each case sends a handler message: the avatar opens the owner's page by id, like, share
		 * and comment send the article with the position in arg1, and the remaining cases send
		 * GO_DYNAMIC_MORE with the position.
		 */
		@Override
		public void onClick(View v) {
			AVObject article =  items.get(positionHold);
			AVUser owner = article.getAVUser("owner");
			Message msg = new Message();
				switch (v.getId()) {
					//点击头像
					case R.id.iv_avatar:
						msg.what = Values.GO_USER_INFO_BY_ONJECTID;
						msg.obj = owner.getObjectId();
						handler.sendMessage(msg);
						break;
					//点赞
					case R.id.ll_zan:
						msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
						msg.arg1 = positionHold;
						msg.obj = article;
						handler.sendMessage(msg);
						break;
					//分享
					case R.id.ll_share:
						msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
						msg.arg1 = positionHold;
						msg.obj = article;
						handler.sendMessage(msg);
						break;
					//评论列表
					case R.id.ll_comment:
						msg.what = Values.ARTICLE_COMMENT_LL_WHAT;
						msg.arg1 = positionHold;
						msg.obj = article;
						handler.sendMessage(msg);
						break;
					//更多
					case R.id.rl_root:
						msg.what = Values.GO_DYNAMIC_MORE;
						msg.obj = positionHold;
						handler.sendMessage(msg);
						break;

					case R.id.tv_allComment:
						msg.what = Values.GO_DYNAMIC_MORE;
						msg.obj = positionHold;
						handler.sendMessage(msg);
						break;
					case R.id.tv_desc_short:

						// A span click just set the flag to false; resetting it and breaking keeps
						// one tap from both following the span and opening the detail.
						if(!isClickTextView){
							isClickTextView=true;
							break;
						}
						msg.what = Values.GO_DYNAMIC_MORE;
						msg.obj = positionHold;
						handler.sendMessage(msg);
						break;
					case R.id.bt_more:
						msg.what = Values.GO_DYNAMIC_MORE;
						msg.obj = positionHold;
						handler.sendMessage(msg);
						break;
					default:
						break;
				}
		}


		/**
		 * Rebuilds the full and thumbnail URL lists from the article and opens the viewer at the
		 * tapped grid index; with no images, null lists are passed on.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AVObject article = items.get(positionHold);
			List<AVFile> images = article.getList("images");
			ArrayList<String> imageUrls = null;
			ArrayList<String> thumbnailUrls = null;
			switch (parent.getId()) {
				case R.id.gridview3:
				case R.id.gridview2:
				case R.id.gridview1:
					if (images != null && images.size() > 0) {
						imageUrls = new ArrayList<String>();
						thumbnailUrls = new ArrayList<String>();
						for (AVFile image : images) {
							imageUrls.add(image.getUrl());
							thumbnailUrls.add(image.getThumbnailUrl(true, 200, 200));
						}
					}
					imageBrower(position, imageUrls, thumbnailUrls);
					break;
				default:
					break;
			}
		}

		/**
		 * A long press on any grid publishes the row's copy text and sends LONGC_CLICK_POPWINDOW
		 * with the tapped index and view; returning true stops a click from following.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
				case R.id.gridview3:
				case R.id.gridview2:
				case R.id.gridview1:
					Message msg = new Message();
					msg.what = Values.LONGC_CLICK_POPWINDOW;
					msg.arg1 = position;
					msg.obj =view;
					Values.TEXT_FOR_COPY_CONTENT = textForCopy;
					handler.sendMessage(msg);
					break;
				default:
					break;
			}
			return true;
		}

		/**
		 * Returns false so the touch still reaches the row's click handling after the close-emoji
		 * message is sent.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.rl_root:
					Message msg = new Message();
					msg.what = Values.TOUCH_CLOSE_EMOJI;
					handler.sendMessage(msg);
					break;
			}
			return false;
		}

		/**
		 * A long press on the text publishes the copy text first, so whatever handles
		 * LONGC_CLICK_POPWINDOW reads the current row's text.
		 */
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.tv_desc_short:
					Message msg = new Message();
					msg.what = Values.LONGC_CLICK_POPWINDOW;
					msg.arg1 = positionHold;
					msg.obj =v;
					Values.TEXT_FOR_COPY_CONTENT = textForCopy;
					handler.sendMessage(msg);
					break;
			}
			// Returning true consumes the long press, so the view's click does not also fire on
			// release.
			return true;
		}
	}
}
