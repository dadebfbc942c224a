/*
 * Binds article records from the AVOS cloud SDK to rows of item_list_dynamic: an author header,
 * like, share and comment bars with lists of names, image grids, a comment preview, and a
 * description with clickable tags, mentions and links. getView resets and refills a recycled
 * ViewHolder for each row. Each tap becomes a Message carrying a Values code, posted to the
 * Handler given to the constructor, which acts on it. The one exception is a tap on an image grid,
 * which starts an activity directly. Clickable text uses TextSpanClick, whose id prefix picks the
 * message. Static caches on ActivityMyCollection supply converted emoji text, line counts and
 * comment maps.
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
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityMyCollection;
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

public class MyArticleCollectionItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<AVObject> items;
	/**
	 * Overwritten by each getView call that binds a row with comments, so it refers to the comment
	 * adapter of the most recently bound such row, not to any particular position.
	 */
	public static ArticleCommentAdapter adapterCommen;

	/**
	 * Receives every request raised from rows; the adapter never handles these messages itself.
	 */
	private Handler handler;

	private static boolean loadOnlyOnce = false;
	private static String urlForWeb = "";
	private static String newContent = "";

	/**
	 * Read while binding and passed to the grid and comment adapters, so a change affects only
	 * rows bound afterwards; rows already on screen keep the value they were built with.
	 */
	public static boolean isScrolling = false;
	public static boolean lockLoadImage = false;

	/**
	 * Height of one line of 16sp text at screen width; 0 means not measured yet, and once filled
	 * it is reused for every row.
	 */
	private float eachTextHeight = 0;
	/**
	 * Set false by a TextSpanClick on the description so that the description's own click, which
	 * follows, is swallowed once; the description's listener sets it back to true.
	 */
	private boolean isClickTextView = true;


	/**
	 * Static, so the value is shared by all adapter instances.
	 */
	public static String getUrlForWeb() {
		return urlForWeb;
	}

	public static void setUrlForWeb(String urlForWeb) {
		MyArticleCollectionItemAdapter.urlForWeb = urlForWeb;
	}



	private boolean scrollState = false;


	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setItems is called.
	 */
	public MyArticleCollectionItemAdapter(Handler handler, Context ctx) {
		mContext = ctx;
		items = new ArrayList<AVObject>();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The null check matters because setItems stores whatever reference it is given, including
		// null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Resolution order: a note name kept by NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper for
	 * this id, then the profile's name, then its zm field when name is null or empty. An empty
	 * note name is returned as is, since only null falls through; null comes back when none is
	 * set.
	 */
	private String getDisplayName(AVUser user) {
		String name = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper
				.getNameData(user.getObjectId());
		if (name == null) {
			name = user.getString("name");
			if (name == null || name.length() == 0) {
				name = user.getString("zm");
			}
		}
		return name;
	}

	/**
	 * Builds the location line: company sn plus a space, then province and city joined with no
	 * separator. For sn "A", province "B" and city "C" the result is "A BC". Missing parts are
	 * skipped, and with none set the result is empty.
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
	 * The like count is the length of zanUserIdList, so a null list gives 0.
	 */
	private Integer getArticleZanCount(AVObject article) {
		if (article.getList("zanUserIdList") != null) {
			return article.getList("zanUserIdList").size();
		} else {
			return 0;
		}
	}

	/**
	 * An empty or null list returns false before getCurrentUser is consulted; otherwise this
	 * checks whether the signed-in user's id is in the list.
	 */
	private boolean haveZanArticle(AVObject article) {
		List<String> idList = article.getList("zanUserIdList");
		if (idList == null || idList.size() == 0) { return false; }
		return idList.contains(AVUser.getCurrentUser().getObjectId());
	}

	/**
	 * Same test as haveZanArticle, run against shareUserIdList.
	 */
	private boolean haveSharedArticle(AVObject article) {
		List<String> idList = article.getList("shareUserIdList");
		if (idList == null || idList.size() == 0) { return false; }
		return idList.contains(AVUser.getCurrentUser().getObjectId());
	}

	/**
	 * Every piece of view state is set unconditionally before any conditional change, because
	 * convertView is recycled. A branch that only set state when its condition held would leave
	 * the previous article's values in the row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A view without a tag is treated as fresh and inflated anew, so the holder lookups below
		// run once per inflated row.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_dynamic,
					null);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_city_and_province = (TextView) convertView
					.findViewById(R.id.tv_city_and_province);

			holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
			holder.fl_desc = (FrameLayout) convertView.findViewById(R.id.fl_desc);
			holder.tv_desc_short = (TextView) convertView
					.findViewById(R.id.tv_desc_short);
			holder.flForGone = (FrameLayout) convertView.findViewById(R.id.flForGone);


			holder.gridview3 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview3);
			holder.gridview2 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview2);
			holder.gridview1 = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview1);
			holder.commentList = (CommentNoScrollListView) convertView.findViewById(R.id.commentList);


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
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);

			holder.tv_zanUser1 = (TextView) convertView.findViewById(R.id.tv_zanUser1);
			holder.tv_shareUser1 = (TextView) convertView.findViewById(R.id.tv_shareUser1);

			holder.ll_zan_user = (LinearLayout) convertView.findViewById(R.id.ll_zan_user);
			holder.ll_share_user = (LinearLayout) convertView.findViewById(R.id.ll_share_user);

			holder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);

			holder.tv_allComment = (TextView) convertView.findViewById(R.id.tv_allComment);

			holder.fragment_myself_ic_vip = (ImageView) convertView
					.findViewById(R.id.fragment_myself_ic_vip);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// The article and owner are captured final for the listeners below; each bind installs new
		// listeners, so a recycled row does not keep callbacks for its earlier article.
		final AVObject article = items.get(position);

		final AVUser owner = article.getAVUser("owner");

		AVFile avatar = owner.getAVFile("profile");
		// Cancels any load still pending on this ImageView from an earlier row and shows the
		// placeholder, so a late response cannot place the previous author's avatar here.
		Glide.clear(holder.iv_avatar);
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		if (avatar != null) {

			// Loads a 150x150 thumbnail URL of the profile file with the app-wide context; on
			// error the placeholder is shown again.
			Glide.with(GalmeTo.app).load(avatar.getThumbnailUrl(true, 150, 150)).error(R.drawable.fragment_people_back_list_icon).crossFade().into(holder.iv_avatar);
		}

		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = owner.getObjectId();
				handler.sendMessage(msg);
			}
		});

		// The badge is hidden first because only the VIP branch shows it; VIP authors also get an
		// orange name, others black.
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
		holder.tv_time.setText(ToolDateTime.formatFriendly(article
				.getCreatedAt()));

		holder.tv_delet.setText("");
		holder.tv_delet.setOnClickListener(null);
		// Delete is offered only to a signed-in user who has a name and owns the article; the text
		// and listener are cleared just above, so a recycled row shows no delete otherwise.
		if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().has("name") && AVUser.getCurrentUser().getObjectId().equals(owner.getObjectId())) {
			holder.tv_delet.setText("删除");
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


		// Default label 赞 with no names; replaced by the count when the article has likes.
		holder.tv_zan.setText("赞");

		holder.tv_zanUser1.setText("");

		holder.ll_zan_user.setVisibility(View.GONE);
		// The count comes from zanUserIdList while the displayed names come from zanUserSnapshot,
		// so the count can exceed the number of names shown.
		int countZan = getArticleZanCount(article);
		holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		if (countZan > 0) {

			holder.ll_zan_user.setVisibility(View.VISIBLE);
			holder.tv_zan.setText("" + countZan);

			holder.tv_zanUser1.setText("");

			holder.ll_zan_user.setVisibility(View.GONE);

			if (haveZanArticle(article)) {
				holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan02);

			}


			// Snapshot entries are used directly as user objects, unlike the share list below,
			// which rebuilds each user from ArticleRelatedUserDataKeeper.
			List<AVUser> zanSnapshotUserList = article.getList("zanUserSnapshot");

			if (zanSnapshotUserList != null && zanSnapshotUserList.size() > 0) {
				String[] zanSnapshotUserIdList = new String[zanSnapshotUserList.size()];
				String[] zanNameList = new String[zanSnapshotUserList.size()];

				SpannableString ss = null;

				for (int z = 0; z < zanSnapshotUserList.size(); z++) {

					AVUser avuserZan = zanSnapshotUserList.get(z);
					String userId = avuserZan.getObjectId();

					zanSnapshotUserIdList[z] = userId;

					String zanName = getDisplayName(avuserZan);
					// A null display name becomes empty, so the string building and span offsets
					// below never see null.
					zanNameList[z] = zanName == null ? "" : zanName;

				}
				// At most the first three names are written, joined by ", ", and each gets a span
				// with prefix Z and its user id. Names "Ann" and "Bo" give "Ann, Bo" with spans
				// over 0–3 and 4–7. Names "Ann", "Bo" and "Cy" give spans over 0–3, 4–7 and 9–11.
				if (zanNameList.length == 1) {
					ss = new SpannableString(zanNameList[0]);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]), 0, zanNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (zanNameList.length == 2) {
					 ss = new SpannableString(zanNameList[0] + ", " + zanNameList[1]);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]), 0, zanNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[1])
							, zanNameList[0].length() + 1, zanNameList[0].length() + 1 + zanNameList[1].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else if (zanNameList.length >= 3) {

					String moreStr = "";
					// The suffix 等N人 is added only when the total like count is above three, for
					// example four likes give "Ann, Bo, Cy等4人"; the suffix has no span.
					if (countZan > 3) {
						moreStr = "等" + countZan + "人";
					}

					ss = new SpannableString(zanNameList[0] + ", " + zanNameList[1] + ", " + zanNameList[2] + moreStr);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[0]), 0, zanNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[1])
							, zanNameList[0].length() + 1, zanNameList[0].length() + zanNameList[1].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss.setSpan(new TextSpanClick("Z" + zanSnapshotUserIdList[2])
							, zanNameList[0].length() + 1 + zanNameList[1].length() + 3, zanNameList[0].length() + 1 + zanNameList[1].length() + zanNameList[2].length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.tv_zanUser1.setText(ss);
				holder.ll_zan_user.setVisibility(View.VISIBLE);

				// LinkMovementMethod is what lets the ClickableSpans in this text receive taps.
				holder.tv_zanUser1.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.ll_zan_user.setVisibility(View.GONE);
			}
		} else {
			holder.tv_zan.setText("赞");
		}

		// The row position goes in arg1 and the article in obj, so the handler knows which item to
		// update.
		holder.ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});

		holder.tv_share.setText("分享");
		holder.ll_share_user.setVisibility(View.GONE);
		holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);
		// Whether the share names appear depends on shareUserSnapshot, while the number shown is
		// the separate shareCount field.
		if (article.getList("shareUserSnapshot") != null && article.getList("shareUserSnapshot").size() > 0) {
			List<Object> shareSnapshopList = article.getList("shareUserSnapshot");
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

					AVUser avuserShare = null;

					String userId = shareSnapshotUserList.get(z).getObjectId();

					snapshotIdList[z] = userId;
					// Each sharer is rebuilt from JSON held by ArticleRelatedUserDataKeeper. If
					// that throws, the name is left empty, so the array keeps its length and stays
					// aligned with snapshotIdList.
					try {
						avuserShare = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper
								.getCommenSpanUserData(userId));
						snapshotNameList[z] = getDisplayName(avuserShare);
					} catch (Exception e1) {
						snapshotNameList[z] = "";
					}
				}

				// Same text layout and offsets as the like names, with prefix S; the 等N人 suffix
				// here uses shareCount.
				if (snapshotNameList.length == 1) {
					ss = new SpannableString(snapshotNameList[0]);
					ss.setSpan(new TextSpanClick("S" + snapshotIdList[0]), 0, snapshotNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (snapshotNameList.length == 2) {
					ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1]);
					ss.setSpan(new TextSpanClick("S" + snapshotIdList[0]), 0, snapshotNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("S" + snapshotIdList[1])
							, snapshotNameList[0].length() + 1, snapshotNameList[0].length() + 1 + snapshotNameList[1].length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (snapshotNameList.length >= 3) {

					String moreStr = "";
					if (article.getInt("shareCount") > 3) {
						moreStr = "等" + article.getInt("shareCount") + "人";
					}

					ss = new SpannableString(snapshotNameList[0] + ", " + snapshotNameList[1] + ", " + snapshotNameList[2] + moreStr);
					ss.setSpan(new TextSpanClick("S" + snapshotIdList[0]), 0, snapshotNameList[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick("S" + snapshotIdList[1])
							, snapshotNameList[0].length() + 1, snapshotNameList[0].length() + snapshotNameList[1].length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss.setSpan(new TextSpanClick("S" + snapshotIdList[2])
							, snapshotNameList[0].length() + 1 + snapshotNameList[1].length() + 3, snapshotNameList[0].length() + 1 + snapshotNameList[1].length() + snapshotNameList[2].length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

		holder.ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});

		List<Object> comment = article.getList("commentSnapshot");
		List<String> commentUserIdList = article.getList("commentUserIdList");
		holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);

		// The filled comment icon appears when the current user is in commentUserIdList.
		if (commentUserIdList != null && commentUserIdList.contains(
				AVUser.getCurrentUser().getObjectId())) {
			holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);



		}
		// Shows the comment count when it is above zero, otherwise the label 评论.
		holder.tv_comment.setText("评论");
		int countComment = article.getInt("commentCount");
		if (countComment > 0) {
			holder.tv_comment.setText(countComment + "");
		} else {
			holder.tv_comment.setText("评论");
		}

		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared static hint before posting, so code that reads it while handling
				// this message sees 评论.
				Values.REPLY_OWNER_HINT = "评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_LL_WHAT;
				msg.arg1 = position;
				msg.obj = article;
				handler.sendMessage(msg);
			}
		});


		// Transparent selectors remove the press highlight on image cells.
		holder.gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));


		// All three grids and their frame are hidden and their item-click listeners cleared, so an
		// article without images shows none of the previous row's pictures.
		holder.flForGone.setVisibility(View.GONE);

		holder.gridview3.setVisibility(View.GONE);

		holder.gridview2.setVisibility(View.GONE);


		holder.gridview1.setVisibility(View.GONE);
		holder.gridview3.setOnItemClickListener(null);
		holder.gridview2.setOnItemClickListener(null);
		holder.gridview1.setOnItemClickListener(null);

		// Held final so the long-press callbacks read the description at press time, after the
		// spans below have been applied.
		final TextView tvDescForCopy0 = holder.tv_desc_short;

		List<AVFile> images = article.getList("images");
		if (images != null && images.size() > 0) {
			final ArrayList<String> imageUrls = new ArrayList<String>();
			final ArrayList<String> thumbnailUrls = new ArrayList<String>();
			// Full URLs go to the pager and 200x200 thumbnails to the grid cells; both lists keep
			// the order of the images.
			for (AVFile image : images) {
				imageUrls.add(image.getUrl());
				thumbnailUrls.add(image.getThumbnailUrl(true, 200, 200));
			}

			holder.flForGone.setVisibility(View.VISIBLE);
			// The grid depends only on image count: one image uses gridview1, exactly four use
			// gridview2, and any other count, such as 2, 3 or 5, uses gridview3.
			if (images.size() == 1) {
				holder.gridview1.setVisibility(View.VISIBLE);
				holder.gridview1.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls, isScrolling));
				holder.gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Opens the full-screen pager at the tapped image.
						imageBrower(position, imageUrls, thumbnailUrls);
					}
				});

				holder.gridview1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						// The description is stored in the shared static before the message is
						// posted, so the handler can read it while processing the message.
						Values.TEXT_FOR_COPY_CONTENT = tvDescForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});

			} else if (images.size() == 4) {
				holder.gridview2.setVisibility(View.VISIBLE);
				holder.gridview2.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls, isScrolling));
				holder.gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						imageBrower(position, imageUrls, thumbnailUrls);
					}
				});

				holder.gridview2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = tvDescForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			} else {
				holder.gridview3.setVisibility(View.VISIBLE);

				holder.gridview3.setAdapter(new ArticleNoScrollGridAdapter(
						mContext, imageUrls, thumbnailUrls, isScrolling));
				holder.gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						imageBrower(position, imageUrls, thumbnailUrls);
					}
				});

				holder.gridview3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = tvDescForCopy0.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			}
		}


		// The preview is shown when commentCount is above zero and is fed from commentSnapshot and
		// the shared comment map; a new adapter is built on every bind.
		holder.commentList.setVisibility(View.GONE);
		if (countComment > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			adapterCommen = new ArticleCommentAdapter(mContext, article.getList("commentSnapshot"), ActivityMyCollection.listMapComment, R.layout.adapter_dynamic_comment_item, handler, position, isScrolling);
			holder.commentList.setAdapter(adapterCommen);
		}


		holder.tv_allComment.setVisibility(View.GONE);
		// Shown only above three comments; for example, 7 comments gives 查看全部7条评论. It posts the
		// row position like the other detail links.
		if (countComment > 3) {
			holder.tv_allComment.setVisibility(View.VISIBLE);


			holder.tv_allComment.setText("查看全部" + countComment + "条评论");
			holder.tv_allComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Values.GO_DYNAMIC_MORE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});
		}


		// A missing text field is treated as empty, so the searches below run on a non-null
		// string.
		String body = article.getString("text");
		if(body==null){
			body = "";
		}
		List<String> tags = article.getList("tags");

		String tagsStr = "";

		// Each tag becomes " #tag", so tags ["a","b"] give " #a #b", which is appended after the
		// body.
		if (tags != null && tags.size() > 0) {
			for (String tag : tags) {
				tagsStr += " #" + tag;
			}
		}

		final SpannableString spannableString;

		final SpannableString spannChar = new SpannableString("");

		// Reuses the emoji-converted text cached by article id in mapTextEmoji when the map is
		// non-empty, its size is at least position and not equal to it, and an entry exists.
		// Entries must be SpannableString for the cast to succeed.
		if (ActivityMyCollection.mapTextEmoji != null && ActivityMyCollection.mapTextEmoji.size() != 0 && ActivityMyCollection.mapTextEmoji.size() != position && ActivityMyCollection.mapTextEmoji.size() >= position && ActivityMyCollection.mapTextEmoji.get(article.getObjectId()) != null) {
			spannableString = (SpannableString) ActivityMyCollection.mapTextEmoji.get(article.getObjectId());
		} else {

			// Emoji conversion runs only when the body contains both '[' and ']', in either order.
			if ((body.indexOf("[") != -1) && (body.indexOf("]") != -1)) {
				//有表情字符
				spannableString = EmojiFaceConversionUtil
						.getInstace().getExpressionString(mContext, body);
			} else {
				spannableString = new SpannableString(body);
			}

		}


		// Mentions, tags and links are added to this builder after the first setText, and it is
		// set on the view again below to show them.
		SpannableStringBuilder  spannable2 = new SpannableStringBuilder("");
		spannable2.append(spannableString);
		spannable2.append(tagsStr);
		holder.tv_desc_short.setText(spannable2);
		if (!isScrolling) {

		}

		// For each entry in relateUsers, the user is loaded by that entry's objectId. Every
		// occurrence of "@"+name in the raw body gets a span with prefix @ and the user id.
		// Offsets found in body are applied to spannable2, which begins with the body's displayed
		// text.
		if (article.has("relateUsers")) {
			JSONObject relatedUsers = article.getJSONObject("relateUsers");

			if (relatedUsers != null) {
				Iterator<String> nameKeysIterator = relatedUsers.keys();
				while (nameKeysIterator.hasNext()) {

					String key = nameKeysIterator.next();
					try {
						JSONObject obj = (JSONObject) relatedUsers.get(key);
						AVUser user = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper
								.getCommenSpanUserData((String) obj.get("objectId")));
						int start = 0;
						int whitch = 0;
						String name = user.getString("name");
						// Searching restarts one past each hit so every occurrence is found: in
						// "@Li hi @Li" the name Li matches at 0 and 7, and the loop ends when
						// indexOf returns -1.
						while (whitch != -1) {
							whitch = body.indexOf("@" + name, start);

							start = whitch + 1;

							if (whitch != -1) {
								spannable2.setSpan(new TextSpanClick("@" + user.getObjectId()), whitch, ("@" + name).length() + whitch, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
		// Tag spans are found by searching "#tag" in the final text, which ends with tagsStr. Every
		// tag receives a click span.
		if (tags != null && tags.size() > 0) {
			String strS2 = spannable2.toString();
			if (tags.size() == 1) {
				int start = 0;
				int whitch = strS2.indexOf("#" + tags.get(0), start);
				spannable2.setSpan(new TextSpanClick("#" + tags.get(0)), whitch, ("#" + tags.get(0)).length() + whitch, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				int start = 0;
				int whitch = 0;
				for (int i = 0; i < tags.size(); i++) {
					if (i == 0) {
						whitch = strS2.indexOf("#" + tags.get(0), start);
						spannable2.setSpan(new TextSpanClick("#" + tags.get(0)), whitch, ("#" + tags.get(0)).length() + whitch, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {

						// For each later tag the search starts at the previous tag's position, so a
						// tag whose text contains the previous one is not matched earlier.
						start = strS2.indexOf("#" + tags.get(i - 1), start);
						whitch = strS2.indexOf("#" + tags.get(i), start);
						spannable2.setSpan(new TextSpanClick("#" + tags.get(i)), whitch, ("#" + tags.get(i)).length() + whitch, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		loadOnlyOnce = false;


		// Reads back the view's current text. Each URLSpan range found there gets a TextSpanClick
		// with prefix L and a NoUnderlineSpan on spannable2, so the link goes through the handler
		// and draws without underline.
		CharSequence text = holder.tv_desc_short.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.tv_desc_short.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			for (URLSpan url : urls) {
				spannable2.setSpan(new TextSpanClick("L" + url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable2.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		holder.tv_desc_short.setText(spannable2);
		// Installs LocalLinkMovementMethod so span taps in the description reach TextSpanClick.
		holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		// The final displayed text, kept for the long-press copy.
		final CharSequence strTextForCopy = holder.tv_desc_short.getText();


		holder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		holder.tv_desc_short
				.setOnLongClickListener(new View.OnLongClickListener() {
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
		// Posts TOUCH_CLOSE_EMOJI on every touch event delivered to the row and returns false, so
		// the event still reaches the row's click handling.
		holder.rl_root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = new Message();
				msg.what = Values.TOUCH_CLOSE_EMOJI;
				handler.sendMessage(msg);
				return false;
			}
		});

		// A tap already handled by a span arrives here with isClickTextView false. The flag is
		// reset and the tap ignored, so one tap does not both follow the span and post
		// GO_DYNAMIC_MORE.
		holder.tv_desc_short.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClickTextView) {
					isClickTextView = true;
					return;
				}

				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);

			}
		});

		holder.fl_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		holder.bt_more.setVisibility(View.GONE);

		// Uses the line count cached in mapLines under this article's id when the guard on the map
		// passes; five or more lines show the more button.
		if (ActivityMyCollection.mapLines != null && ActivityMyCollection.mapLines.size() > 0 && ActivityMyCollection.mapLines.size() > position && ActivityMyCollection.mapLines.get(position) != null) {

			if ((Integer) ActivityMyCollection.mapLines.get(article.getObjectId()) < 5) {
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}
		} else {

			// One line's height is measured once with a two-character sample at 16sp across screen
			// width, then cached in eachTextHeight.
			if (eachTextHeight == 0) {
				eachTextHeight = TextViewHeightUtil.getHeight(mContext, "一行", DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
			}

			int line;
			float eachTotal = TextViewHeightUtil.getHeight(mContext, spannable2.toString(), DisplayUtil.sp2px(mContext, 16), Global.screnWidth);
			//计算行数
			if ((eachTotal / eachTextHeight) > ((int) eachTotal / (int) eachTextHeight)) {
				line = (int) eachTotal / (int) eachTextHeight + 1;
			} else {
				line = (int) eachTotal / (int) eachTextHeight;
			}

			if (line < 5) {
				holder.bt_more.setVisibility(View.GONE);
			} else {
				holder.bt_more.setVisibility(View.VISIBLE);
			}
		}

		holder.bt_more.setOnClickListener(new View.OnClickListener() {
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
	 * A clickable span whose id carries a one-character kind prefix followed by its payload: # for
	 * a tag, @ for a mentioned user id, L for a link URL, Z for a liker id, S for a sharer id. It
	 * draws in danamic_reply_color without underline.
	 */
	private final class TextSpanClick extends ClickableSpan {

		private String id;

		public TextSpanClick(String id) {
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {
			// Cleared first so tv_desc_short's own click handler skips the detail navigation for
			// this tap. Taps on other text views have no such click to skip.
			if (v.getId() == R.id.tv_desc_short) {
				isClickTextView = false;
			}

			// Prefixes are checked in this order, and an id is handled by the first one it starts
			// with; the tag sent is the id with every '#' removed.
			if (id.startsWith("#")) {

				String tagClick = id.replace("#", "");

				Message msg = handler.obtainMessage();
				msg.what = Values.REQUEST_TAG_ACTIVITY;
				msg.obj = tagClick;
				handler.sendMessage(msg);

			} else if (id.startsWith("@")) {

				// The user is rebuilt from ArticleRelatedUserDataKeeper before posting; if that
				// throws, the exception is printed and no message is sent.
				try {
					//处理@昵称
					AVUser avuserAt = null;

					avuserAt = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper
							.getCommenSpanUserData(id.replace("@", "")));

					String name = avuserAt.get("name").toString();

					String userId = id.replace("@", "");

					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					msg.obj = userId;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (id.startsWith("L")) {

				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				// Only the first character is dropped, so the URL itself reaches the handler
				// unchanged.
				msg.obj = id.substring(1);
				handler.sendMessage(msg);

			} else if (id.startsWith("Z")) {

				// The id with every 'Z' removed is posted as the user id; the S branch below does
				// the same with 'S'.
				String userId = id.replace("Z", "");

				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);

			} else if (id.startsWith("S")) {

				String userId = id.replace("S", "");

				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);

			}
		}
	}

	/**
	 * Draws in the paint's link color with no underline; it is laid over link ranges together with
	 * TextSpanClick.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Holds a row position; its onClick has an empty body.
	 */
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
	 * Starts BigImagePagerActivity from mContext, passing the full URLs, the start index and the
	 * thumbnails under the extras image_urls, image_index and thumbnailUrls.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2, ArrayList<String> thumbnailUrls) {
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.putExtra("thumbnailUrls", thumbnailUrls);
		mContext.startActivity(intent);
	}

	/**
	 * Compares the current heights of two text views. When the long one is taller it shows the
	 * short one and returns true; otherwise it shows the long one and returns false. Heights are 0
	 * before layout, so the long view is shown then.
	 */
	private boolean mesureDescription(TextView shortView, TextView longView) {

		boolean z = false;

		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();
		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			z = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}
		return z;
	}


	/**
	 * Measures the height a new TextView needs for the text at textSize pixels, wrapping at no
	 * more than deviceWidth with unbounded height.
	 */
	private int measureTextViewHeight(String text, int textSize,
									  int deviceWidth) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}


	/**
	 * Stores the given reference without copying; the list redraws only after
	 * notifyDataSetChanged.
	 */
	public void setItems(List<AVObject> items) {
		this.items = items;
	}

	/**
	 * Same measurement as measureTextViewHeight, but with a typeface, a SPANNABLE buffer, textSize
	 * in sp, and fixed padding of 55, 3, 20 and 3 pixels, which narrows the width available for
	 * wrapping.
	 */
	public static int getHeight(Context context, CharSequence text,
								int textSize, int deviceWidth, Typeface typeface,
								int padding) {
		TextView textView = new TextView(context);
		textView.setPadding(55, 3, 20, 3);
		textView.setTypeface(typeface);
		textView.setText(text, TextView.BufferType.SPANNABLE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}


	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated; it is
	 * stored as the row's tag.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_city_and_province;
		private TextView tv_time;

		private Button bt_more;
		private FrameLayout fl_desc;
		private TextView tv_desc_short;

		private FrameLayout flForGone;

		private ArticleNoScrollGridView gridview1;
		private ArticleNoScrollGridView gridview2;
		private ArticleNoScrollGridView gridview3;

		private CommentNoScrollListView commentList;



		private ImageView iv_zan;
		private ImageView iv_comment;
		private ImageView iv_share;

		private TextView tv_zan;
		private TextView tv_comment;
		private TextView tv_share;

		private LinearLayout ll_zan;
		private LinearLayout ll_comment;
		private LinearLayout ll_share;

		private TextView tv_shareUser1;
		private TextView tv_zanUser1;

		private LinearLayout ll_zan_user;
		private LinearLayout ll_share_user;

		private RelativeLayout rl_root;

		private TextView tv_delet;

		private TextView tv_allComment;

		private ImageView fragment_myself_ic_vip;

	}
}
