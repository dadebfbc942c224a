/*
 * Binds a list of feed articles into recycled rows: author avatar and name, VIP badge, place and
 * friendly time, a delete action for the viewer's own posts, like and share counts with clickable
 * name lists, an image grid, an embedded comment list, and a rich description built from text,
 * emoji, hashtags, @mentions and links. Almost every tap or long press becomes a Message sent to
 * the Handler given to the constructor, carrying the row position or a user id, and that handler's
 * owner does the navigation. Article and user records are parsed on every bind from strings held
 * by ArticleDataKeeper and ArticleRelatedUserDataKeeper. Some state is shared beyond one row: the
 * static comment adapter and web URL, the Values fields written just before a message is sent, and
 * the click flag that link spans and the description's click listener both use.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.utils.zxing.GetScreenWightHeight;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;

public class ArticleListItemAdapter extends BaseAdapter {

	/**
	 * Static, so it is shared by every instance; each getView call sets it back to false after the
	 * description is built, and outside code reads or sets it only through isLoadOnlyOnce and
	 * setLoadOnlyOnce.
	 */
	private static boolean loadOnlyOnce = false;
	private ArrayList<ArticleItemEntity> items;
	private Context mContext;
	/**
	 * Static and overwritten by each bind of a row that has comments, so it holds the comment
	 * adapter of the most recently bound such row, not of any particular row.
	 */
	public static CommentAdapter adapterCommen;
	private Handler handler = null;
	private boolean isClickText = true;
	/**
	 * Shared by all rows. A link span tap on a description clears it, and the description's click
	 * listener then swallows one click and sets it back to true.
	 */
	private boolean isClickTextView = true;
	/**
	 * Both fields are reassigned on every bind, so they point at the views of whichever row was
	 * bound last.
	 */
	private RelativeLayout rl_rootForLongClick;
	private TextView forCopy;
	/**
	 * Set by a link span just before it sends GO_MY_WEB_VIEW, because that message carries no obj;
	 * the receiver must read the URL back through getUrlForWeb.
	 */
	private static String urlForWeb = "";
	private static String newContent = "";

	public ArrayList<ArticleItemEntity> getItems() {
		return items;
	}

	/**
	 * Only the reference is stored, so later changes to the same list are seen by the next
	 * getCount and getView calls.
	 */
	public void setItems(ArrayList<ArticleItemEntity> items) {
		this.items = items;
	}

	/**
	 * The handler receives every action message and is used without a null check in each listener,
	 * so it must be non-null before any row can be tapped.
	 */
	public ArticleListItemAdapter(Handler handler, Context ctx,
			ArrayList<ArticleItemEntity> items) {
		super();
		this.mContext = ctx;
		this.items = items;
		this.handler = handler;
	}

	public static CommentAdapter getCommentAdapter() {
		return adapterCommen;
	}

	public boolean isLoadOnlyOnce() {
		return loadOnlyOnce;
	}

	public static void setLoadOnlyOnce(boolean loadOnlyOnce) {
		ArticleListItemAdapter.loadOnlyOnce = loadOnlyOnce;
	}

	public static String getUrlForWeb() {
		return urlForWeb;
	}

	public static void setUrlForWeb(String urlForWeb) {
		ArticleListItemAdapter.urlForWeb = urlForWeb;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getItem or getView while items
		// is null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an article when the list is
		// reordered or shortened.
		return position;
	}

	/**
	 * Every call first resets each field it touches, because a recycled convertView still shows
	 * the previous article's avatar, spans, grids and listeners. Several lines dereference
	 * AVUser.getCurrentUser() outside any try block, so binding requires a logged-in user.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;

		// The layout is inflated and searched only when no recycled view is offered; the holder
		// stored in the tag saves the findViewById lookups on later binds.
		if (convertView == null) {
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
			holder.fl_desc = (FrameLayout) convertView
					.findViewById(R.id.fl_desc);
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
			holder.tv_delet = (TextView) convertView
					.findViewById(R.id.tv_delet);
			holder.tv_allComment = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.tv_allComment);
			holder.fragment_myself_ic_vip = (ImageView) convertView
					.findViewById(R.id.fragment_myself_ic_vip);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is set before any load, so a recycled row does not show the previous
		// author's face while the new image arrives.
		holder.iv_avatar
				.setImageResource(R.drawable.fragment_people_back_list_icon);
		if (items.get(position).getAvatar().equals("")) {
			holder.iv_avatar
					.setImageResource(R.drawable.fragment_people_back_list_icon);
		} else {// 设置默认显示图片
			holder.iv_avatar
					.setImageResource(R.drawable.fragment_people_back_list_icon);
			// Universal Image Loader shows the placeholder while loading and on failure, caches in
			// memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel instead of
			// 4.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(
							R.drawable.fragment_people_back_list_icon).showImageOnFail(
							R.drawable.fragment_people_back_list_icon).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(
					items.get(position).getAvatar(), holder.iv_avatar, options);
		}
		// Each tap parses the article again from ArticleDataKeeper and sends the owner's object
		// id, or an empty string when the article has no owner; if parsing throws, the stack trace
		// is printed and no message is sent.
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					AVObject avObjectArticle = AVObject
							.parseAVObject(ArticleDataKeeper
									.getArticleData(
											mContext,
											items.get(position)
													.getArticleIds()));
					AVUser owner = (AVUser) avObjectArticle.get("owner");
					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					String id = "";
					if (owner != null) {
						id = owner.getObjectId();
					}
					msg.obj = id;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The badge starts hidden. If the owner or its "vip" value is missing, the cast or the
		// unboxing throws, the catch leaves isVip false, and the badge stays hidden.
		holder.fragment_myself_ic_vip.setVisibility(View.GONE);
		boolean isVip = false;
		try {
			AVObject avObjectArticle = AVObject.parseAVObject(ArticleDataKeeper
					.getArticleData(mContext, items.get(position)
							.getArticleIds()));
			AVUser owner = (AVUser) avObjectArticle.get("owner");
			isVip = (Boolean) owner.get("vip");
			if (isVip) {
				holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			} else {
				holder.fragment_myself_ic_vip.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The title is cleared and set back to black so that a recycled VIP row does not keep its
		// orange name; if the article has no owner the title stays empty.
		holder.tv_title.setText("");
		holder.tv_title.setTextColor(Color.parseColor("#000000"));
		try {
			AVObject avObjectArticleCurrent = AVObject
					.parseAVObject(ArticleDataKeeper.getArticleData(mContext,
							items.get(position).getArticleIds()));
			if (avObjectArticleCurrent.get("owner") != null) {
				AVUser owner = (AVUser) avObjectArticleCurrent
						.get("owner");
				// 先查询对方备注名字
				if (NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext, owner.getObjectId())!= null && NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext, owner.getObjectId()).startsWith(AVUser.getCurrentUser().getObjectId())) {
					// 备注以当前用户的ID为前缀，空格之后才是备注名
					String noteName = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext, owner.getObjectId());
					// The display name is the token after the first space: "abc123 Tom Lee" splits
					// into ["abc123", "Tom", "Lee"] and shows "Tom". A note with no space makes
					// index 1 throw, and the catch leaves the title empty.
					String[] nameParts = noteName.split(" ");
					holder.tv_title.setText(nameParts[1]); //真正要显示的备注名字
				} else {
					holder.tv_title.setText(items.get(position).getTitle());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The VIP colour overrides the black set above; non-VIP rows keep black.
		if (isVip) {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(Color.parseColor("#ff7800"));
		}
		// 设置地址
		holder.tv_city_and_province.setText(items.get(position)
				.getStrCityAndLocation());

		// 设置时间
		holder.tv_time.setText(ToolDateTime.formatFriendly(items.get(position)
				.getCreateDate()));
		// The delete label and listener are cleared first, then added back only when the current
		// user's "name" equals the item title, so ownership is decided by comparing display names,
		// not ids. The message carries the row position.
		holder.tv_delet.setText("");
		holder.tv_delet.setOnClickListener(null);
		if (AVUser.getCurrentUser() != null
				&& AVUser.getCurrentUser().has("name")
				&& AVUser.getCurrentUser().getString("name")
						.equals(items.get(position).getTitle())) {
			holder.tv_delet.setText("删除");
			holder.tv_delet.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Values.DELET_ARTICLE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});
		}

		// 判断赞的情况
		holder.tv_zan.setText("赞");
		// Negative like counts are treated as 0. The heart switches to the filled icon only when
		// the current user's id is in the liker list.
		holder.tv_zanUser1.setText("");
		holder.ll_zan_user.setVisibility(View.GONE);
		int countZan = 0;
		if (items.get(position).getZanCount() > 0) {
			countZan = items.get(position).getZanCount();
		}
		holder.iv_zan
				.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		SpannableString ss = null;
		if (items.get(position).getZanUserIds() != null
				&& items.get(position).getZanUserIds().size() > 0) {
			holder.ll_zan_user.setVisibility(View.VISIBLE);
			holder.tv_zan.setText(countZan + "");
			holder.tv_zanUser1.setText("");
			holder.ll_zan_user.setVisibility(View.GONE);
			if (items.get(position).getZanUserIds()
					.contains(AVUser.getCurrentUser().getObjectId())) {
				holder.iv_zan
						.setImageResource(R.drawable.activity_dynamic_dt_zan02);
			}
			String[] userZan = new String[items.get(position).getZanUserIds()
					.size()];
			String[] userZanId = new String[items.get(position).getZanUserIds()
					.size()];
			// Each liker is looked up in ArticleRelatedUserDataKeeper. A user without a "name" key
			// shows as two spaces, while a "name" key holding null leaves the entry null, which
			// makes the span building below skip and leaves ss null.
			for (int z = 0; z < items.get(position).getZanUserIds().size(); z++) {
				try {
					AVUser avuserZan = (AVUser) AVObject
							.parseAVObject(ArticleRelatedUserDataKeeper
									.getCommenSpanUserData(mContext, items
											.get(position).getZanUserIds()
											.get(z)));
					if (avuserZan != null && avuserZan.has("name")) {
						if (avuserZan.get("name") != null) {
							userZan[z] = avuserZan.get("name").toString();
						}
					} else {
						userZan[z] = "  ";
					}
					userZanId[z] = items.get(position).getZanUserIds().get(z);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Each name gets a TextSpanClick with id "Z" plus the user id, so tapping a name opens
			// that user.
			if (items.get(position).getZanUserIds().size() == 1) {
				if (userZanId[0] != null && userZan[0] != null) {
					ss = new SpannableString(userZan[0]);
					ss.setSpan(new TextSpanClick("Z" + userZanId[0]), 0,
							userZan[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				if (items.get(position).getZanUserIds().size() == 2) {
					if (userZanId[0] != null && userZan[0] != null
							&& userZanId[1] != null && userZan[1] != null) {
						ss = new SpannableString(userZan[0] + ", " + userZan[1]);
						ss.setSpan(new TextSpanClick("Z" + userZanId[0]), 0,
								userZan[0].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The second span starts at the first name's length plus one, which is the
						// space after the comma. For "Ann" and "Bo" the text "Ann, Bo" gets spans
						// 0–3 ("Ann") and 4–7 (" Bo").
						ss.setSpan(new TextSpanClick("Z" + userZanId[1]),
								userZan[0].length() + 1, userZan[0].length()
										+ 1 + userZan[1].length() + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					if (items.get(position).getZanUserIds().size() >= 3) {
						String moreStr = "";
						// Only the first three names are shown, and the count suffix appears only
						// when the like count is above 3. For example, with five likes the text is
						// "Ann, Bo, Cy等5人".
						if (countZan > 3) {
							moreStr = "等" + countZan + "人";
						}
						if (userZanId[0] != null && userZan[0] != null
								&& userZanId[1] != null && userZan[1] != null
								&& userZanId[2] != null && userZan[2] != null) {
							ss = new SpannableString(userZan[0] + ", "
									+ userZan[1] + ", " + userZan[2] + moreStr);
							ss.setSpan(new TextSpanClick("Z" + userZanId[0]), 0,
									userZan[0].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new TextSpanClick("Z" + userZanId[1]),
									userZan[0].length() + 1, userZan[0].length()
											+ userZan[1].length() + 2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// For "Ann", "Bo" and "Cy" the spans are 0–3, 4–7 and 9–11, so the
							// third covers exactly "Cy" and the suffix is never clickable.
							ss.setSpan(
									new TextSpanClick("Z" + userZanId[2]),
									userZan[0].length() + 1 + userZan[1]
											.length() + 3, userZan[0].length() + 1
											+ userZan[1].length()
											+ userZan[2].length() + 3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
			// A null ss shows as empty text. LinkMovementMethod is what lets the ClickableSpans in
			// this view receive taps.
			holder.tv_zanUser1.setText(ss);
			holder.ll_zan_user.setVisibility(View.VISIBLE);
			// 开始高亮超链接
			holder.tv_zanUser1.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			holder.tv_zan.setText("赞");
		}

		// The tap only reports the row position; updating the like list and redrawing the row are
		// up to the handler's owner.
		holder.ll_zan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		holder.tv_share.setText("分享");
		holder.ll_share_user.setVisibility(View.GONE);
		// Share names follow the same pattern as likes, but a user whose record has no "name"
		// throws inside the loop; that is caught and the entry stays null, so its spans are
		// skipped.
		int countShare = 0;
		if (items.get(position).getShareCount() > 0) {
			countShare = items.get(position).getShareCount();
		}
		holder.iv_share
				.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);
		SpannableString ssShare = null;
		if (items.get(position).getShareUserIds() != null
				&& items.get(position).getShareUserIds().size() > 0) {
			holder.tv_share.setText(countShare + "");
			holder.tv_shareUser1.setText("");
			if (items.get(position).getShareUserIds()
					.contains(AVUser.getCurrentUser().getObjectId())) {
				holder.iv_share
						.setImageResource(R.drawable.activity_dynamic_dt_kuosan02);
			}
			String[] userShare = new String[items.get(position)
					.getShareUserIds().size()];
			String[] userShareId = new String[items.get(position)
					.getShareUserIds().size()];
			// Starting from an empty string means the view shows nothing, rather than null, when
			// no span branch applies.
			ssShare = new SpannableString("");
			for (int z = 0; z < items.get(position).getShareUserIds().size(); z++) {
				try {
					AVUser avuserShare = (AVUser) AVObject
							.parseAVObject(ArticleRelatedUserDataKeeper
									.getCommenSpanUserData(mContext, items
											.get(position).getShareUserIds()
											.get(z)));
					if (avuserShare != null) {
						userShare[z] = avuserShare.get("name").toString();
						userShareId[z] = items.get(position).getShareUserIds()
								.get(z);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (items != null && items.get(position).getShareUserIds() != null
					&& items.get(position).getShareUserIds().size() == 1) {
				if (userShare != null && userShare[0] != null) {
					ssShare = new SpannableString(userShare[0]);
					// A single sharer gets an "S" span while two or more get "Z" spans;
					// TextSpanClick sends the same user-info message for both prefixes.
					ssShare.setSpan(new TextSpanClick("S" + userShareId[0]), 0,
							userShare[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (items != null
					&& items.get(position).getShareUserIds() != null
					&& items.get(position).getShareUserIds().size() == 2) {
				if (userShare != null && userShare.length == 2
						&& userShare[0] != null && userShare[1] != null) {
					ssShare = new SpannableString(userShare[0] + ", "
							+ userShare[1]);
					ssShare.setSpan(new TextSpanClick("Z" + userShareId[0]), 0,
							userShare[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The offsets match the like list: for "Ann" and "Bo" the spans cover 0–3 and
					// 4–7.
					ssShare.setSpan(new TextSpanClick("Z" + userShareId[1]),
							userShare[0].length() + 1, userShare[0].length()
									+ 1 + userShare[1].length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (items != null
					&& items.get(position).getShareUserIds() != null
					&& items.get(position).getShareUserIds().size() >= 3) {

				if (userShare != null && userShare.length >= 3
						&& userShare[0] != null && userShare[1] != null
						&& userShare[2] != null) {
					String moreStr = "";
					if (countShare > 3) {
						moreStr = "等" + countShare + "人";
					}
					ssShare = new SpannableString(userShare[0] + ", "
							+ userShare[1] + ", " + userShare[2] + moreStr);
					ssShare.setSpan(new TextSpanClick("Z" + userShareId[0]), 0,
							userShare[0].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssShare.setSpan(new TextSpanClick("Z" + userShareId[1]),
							userShare[0].length() + 1, userShare[0].length()
									+ userShare[1].length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssShare.setSpan(
							new TextSpanClick("Z" + userShareId[2]),
							userShare[0].length() + 1
									+ userShare[1].length() + 3, userShare[0]
									.length() + 1 + userShare[1].length()
									+ userShare[2].length() + 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			holder.tv_shareUser1.setText(ssShare);
			// 开始高亮超链接
			holder.tv_shareUser1.setMovementMethod(LinkMovementMethod
					.getInstance());
			holder.ll_share_user.setVisibility(View.VISIBLE);
		} else {
			holder.tv_share.setText("分享");
		}
		// The row position is the only payload; the handler decides what sharing means.
		holder.ll_share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		items.get(position).getCommenBeanList();
		AVUser.getCurrentUser().getObjectId();
		// The comment icon is highlighted only when the current user's id is in the item's owner
		// user list.
		holder.iv_comment
				.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);
		if (items.get(position).getOwnerUserList() != null
				&& items.get(position).getOwnerUserList().size() > 0) {
			if (items.get(position).getOwnerUserList()
					.contains(AVUser.getCurrentUser().getObjectId())) {
				holder.iv_comment
						.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);
			}
		}

		holder.tv_comment.setText("评论");
		// Negative comment counts are treated as 0, and this value also decides below whether the
		// comment list and the "view all" link appear.
		int countComment = 0;
		if (items.get(position).getCommentCount() > 0) {
			countComment = items.get(position).getCommentCount();
		}
		if (countComment > 0) {
			holder.tv_comment.setText(countComment + "");
		} else {
			holder.tv_comment.setText("评论");
		}

		// The hint text is set in Values before the message is sent, and the position travels in
		// arg2, not obj, so the receiver must read arg2.
		holder.ll_comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Values.REPLY_OWNER_HINT = "评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
				msg.arg2 = position;
				handler.sendMessage(msg);
			}
		});

		// 图片数量为1、4和其它时分别用不同列数的网格显示
		holder.gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// All three grids start hidden with item clicks cleared, so a recycled row never shows an
		// image grid from the previous article.
		holder.gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		holder.flForGone.setVisibility(View.GONE);
		holder.gridview3.setVisibility(View.GONE);
		holder.gridview2.setVisibility(View.GONE);
		holder.gridview1.setVisibility(View.GONE);
		holder.gridview1.setOnItemClickListener(null);
		holder.gridview2.setOnItemClickListener(null);
		holder.gridview3.setOnItemClickListener(null);
		// The grid long-click listeners read the description when pressed and hand it to the
		// handler through Values.TEXT_FOR_COPY_CONTENT.
		if (items.get(position).getImageUrls() != null
				&& items.get(position).getImageUrls().size() > 0) {
			// A tap opens the full-screen pager at the tapped image's index within the full image
			// list.
			holder.flForGone.setVisibility(View.VISIBLE);
			if (items.get(position).getImageUrls().size() == 1) {
				holder.gridview1.setVisibility(View.VISIBLE);
				holder.gridview1
						.setAdapter(new ArticleNoScrollGridAdapter(
								mContext, items.get(position).getImageUrls(),items.get(position).getImageUrlsShort()));
				holder.gridview1
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int positionN, long id) {
								imageBrower(positionN, items.get(position)
										.getImageUrls());
							}
						});
				holder.gridview1.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = holder.tv_desc_short.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			} else if (items.get(position).getImageUrls().size() == 4) {
				// Exactly four images use this second grid; one image and every other count each
				// use their own grid.
				holder.gridview2.setVisibility(View.VISIBLE);
				holder.gridview2
						.setAdapter(new ArticleNoScrollGridAdapter(
								mContext, items.get(position).getImageUrls(),items.get(position).getImageUrlsShort()));
				holder.gridview2
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int positionN, long id) {
								imageBrower(positionN, items.get(position)
										.getImageUrls());
							}
						});
				holder.gridview2.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = holder.tv_desc_short.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			} else {
				// Any count other than 1 or 4, from 2 upward, uses this third grid.
				holder.gridview3.setVisibility(View.VISIBLE);
				holder.gridview3
						.setAdapter(new ArticleNoScrollGridAdapter(
								mContext, items.get(position).getImageUrls(),items.get(position).getImageUrlsShort()));

				holder.gridview3
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int positionN, long id) {
								imageBrower(positionN, items.get(position)
										.getImageUrls());
							}
						});
				holder.gridview3.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Message msg = new Message();
						msg.what = Values.LONGC_CLICK_POPWINDOW;
						msg.arg1 = position;
						msg.obj = view;
						Values.TEXT_FOR_COPY_CONTENT = holder.tv_desc_short.getText();
						handler.sendMessage(msg);
						return true;
					}
				});
			}
		}

		// A new CommentAdapter is made on each bind with the row position, so comment actions can
		// name their article, and it is also published through the static adapterCommen.
		holder.commentList.setVisibility(View.GONE);
		if (countComment > 0) {
			holder.commentList.setVisibility(View.VISIBLE);
			adapterCommen = new CommentAdapter(mContext,
					items.get(position).getCommenBeanList(),
					R.layout.adapter_dynamic_comment_item, handler, position);
			holder.commentList.setAdapter(adapterCommen);
		}
		

		holder.tv_allComment.setVisibility(View.GONE);
		// The "view all" link appears only above three comments; for example, 5 comments gives
		// "查看全部5条评论", and a tap sends GO_DYNAMIC_MORE with the row position.
		if (countComment > 3) {
			holder.tv_allComment.setVisibility(View.VISIBLE);
			holder.tv_allComment.setText("查看全部" + countComment + "条评论");
			holder.tv_allComment.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Values.GO_DYNAMIC_MORE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});
		}
		holder.tv_desc_short.setText("");
		// Each mentioned user id is resolved to a display name, using the viewer's note name when
		// it is stored under the viewer's id prefix and the user's "name" otherwise. Users whose
		// records fail to parse are skipped, and the rest are added in order.
		ArrayList<String> arrayListAt = new ArrayList<String>();
		ArrayList<String> arrayListAtUserIds = items.get(position)
				.getArrayListAtUserIds();
		List jsonArrays = items.get(position).getJsonArrays();
		if (arrayListAtUserIds != null) {
			for (int i = 0; i < arrayListAtUserIds.size(); i++) {
				AVObject avUser = null;
				try {
					avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper
							.getCommenSpanUserData(mContext,
									arrayListAtUserIds.get(i)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (avUser != null) {
					String userName = "";
					// 先查询对方备注名字
					if (NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext,avUser.getObjectId())!=null && NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext,avUser.getObjectId()).startsWith(AVUser.getCurrentUser().getObjectId())) {
						String noteName = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(mContext, avUser.getObjectId());
						String[] nameParts = noteName.split(" ");
						// Unlike the title code, a note without a space yields an empty name
						// instead of throwing.
						userName = nameParts.length > 1 ? nameParts[1] : ""; //真正要显示的备注名字
					} else {
						userName = avUser.get("name") != null ? avUser.get("name").toString() : "";
					}
					arrayListAt.add(userName);
				}
			}
		}
		String tags = "";
		// Tags are appended after the body, each as " #tag"; for example, ["a", "b"] adds " #a
		// #b".
		if (jsonArrays != null && jsonArrays.size() > 0) {
			for (int i = 0; i < jsonArrays.size(); i++) {
				tags += " #" + jsonArrays.get(i);
			}
		}
		String content = "" + newContent;
		SpannableStringBuilder spannable = new SpannableStringBuilder("");
		SpannableString spannableString = new SpannableString(items.get(position)
				.getSpannableList().toString());
		// Emoji conversion runs only when the text contains both "[" and "]"; otherwise the plain
		// text is used.
		if ((items.get(position).getSpannableList().toString()
				.indexOf("[") != -1)
				&& (items.get(position).getSpannableList().toString()
						.indexOf("]") != -1)) {
			spannableString = EmojiFaceConversionUtil.getInstace()
					.getExpressionString(mContext,
							items.get(position).getSpannableList().toString());
		}
		spannable.append(spannableString);
		spannable.append(tags);
		holder.tv_desc_short.setText(spannable);
		// Every occurrence of "@name" gets a span holding "@" plus the matching user id, and the
		// search resumes one character after each match. For example, in "@Tom hi @Tom" spans are
		// placed at 0–4 and 8–12.
		if (arrayListAt.size() > 0 && arrayListAtUserIds != null) {
			for (int i = 0; i < arrayListAt.size(); i++) {
				int whitch = 0;
				int start = 0;
				String fullText = spannable.toString();
				while (whitch != -1) {
					whitch = fullText.indexOf("@" + arrayListAt.get(i), start);
					if (whitch != -1) {
						spannable.setSpan(
								new TextSpanClick("@" + arrayListAtUserIds.get(i)),
								whitch, whitch + ("@" + arrayListAt.get(i)).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 从本次匹配之后继续查找
						start = whitch + 1;
					}
				}
			}
		}

		if (jsonArrays != null && jsonArrays.size() > 0) {
			int whitchTag = 0;
			String fullText = spannable.toString();

			// A single tag is matched at its first occurrence in the whole text, which can be
			// inside the body when the body contains the same "#tag".
			if (jsonArrays.size() == 1) {
				int start = 0;
				whitchTag = fullText.indexOf("#" + jsonArrays.get(0), start);
				spannable.setSpan(new TextSpanClick("#" + jsonArrays.get(0)),
						whitchTag, whitchTag + ("#" + jsonArrays.get(0)).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				int start = 0;
				for (int i = 0; i < jsonArrays.size(); i++) {
					if (i == 0) {
						start = 0;
						whitchTag = fullText.indexOf("#" + jsonArrays.get(0),
								start);
						spannable.setSpan(
								new TextSpanClick("#" + jsonArrays.get(0)),
								whitchTag,
								whitchTag + ("#" + jsonArrays.get(0)).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						// The search for each later tag starts from where the previous tag was
						// found, so it moves forward. For "x #a #b", "#a" is found at 2, then "#b"
						// is searched from 2 and found at 5.
						start = fullText.indexOf("#" + jsonArrays.get(i - 1), start);
						whitchTag = fullText.indexOf("#" + jsonArrays.get(i),
								start);
						spannable.setSpan(
								new TextSpanClick("#" + jsonArrays.get(i)),
								whitchTag,
								whitchTag + ("#" + jsonArrays.get(i)).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		loadOnlyOnce = false;
		CharSequence text = holder.tv_desc_short.getText();
		// Any URLSpan the view's text carries after setText is mirrored onto spannable as an
		// "L"-prefixed TextSpanClick plus a NoUnderlineSpan over the same range, so a link tap
		// goes to the handler as GO_MY_WEB_VIEW. The offsets are valid because both texts have the
		// same characters.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) holder.tv_desc_short.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			for (URLSpan url : urls) {
				spannable.setSpan(new TextSpanClick("L" + url.getURL()),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new NoUnderlineSpan(),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		// The description uses TextViewFixTouchConsume's LocalLinkMovementMethod instead of the
		// LinkMovementMethod used by the name lists.
		holder.tv_desc_short.setText(spannable);
		// 开始高亮超链接
		holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		// The text is captured at bind time, so a long press copies this row's description even
		// after the view has been rebound.
		final CharSequence strTextForCopy = holder.tv_desc_short.getText();
		holder.rl_root.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		holder.tv_desc_short.setOnLongClickListener(new OnLongClickListener() {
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
		// Returning false lets the touch go on to the click and long-click listeners after the
		// emoji panel close message is sent.
		holder.rl_root.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = new Message();
				msg.what = Values.TOUCH_CLOSE_EMOJI;
				handler.sendMessage(msg);
				return false;
			}
		});
		holder.tv_desc_short.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Setting the flag back to true here means only one click is swallowed per span
				// tap.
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

		holder.fl_desc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		// These fields end up holding the views of whichever row getView bound last.
		forCopy = holder.tv_desc_short;
		rl_rootForLongClick = holder.rl_root;

		holder.bt_more.setVisibility(View.GONE);

		// The line count is the description's total laid-out height divided by the height of a
		// one-line sample, both at 14sp against the full screen width, rounded up. For example, a
		// height of 170 with 40 per line gives 4.25, which rounds up to 5 lines.
		float eachTextHeight = TextViewHeightUtil.getHeight(mContext, "一行", DisplayUtil.sp2px(mContext,14),GetScreenWightHeight.getScreenHW(mContext)[0]);
		float eachTotal = TextViewHeightUtil.getHeight(mContext, spannable.toString(), DisplayUtil.sp2px(mContext,
				14), GetScreenWightHeight.getScreenHW(mContext)[0]);
		int line;
		if (eachTotal / eachTextHeight > (int) eachTotal / (int) eachTextHeight) {
			line = (int) eachTotal / (int) eachTextHeight + 1;
		} else {
			line = (int) eachTotal / (int) eachTextHeight;
		}
		// Five or more lines show the "more" button, which opens the article detail like the other
		// row taps.
		if (line < 5) {
			holder.bt_more.setVisibility(View.GONE);
		} else {
			holder.bt_more.setVisibility(View.VISIBLE);
		}
		
		holder.bt_more.setOnClickListener(new OnClickListener() {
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
	 * Passes the whole URL list and the starting index, so the pager can swipe through all of the
	 * article's images.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * 测量Description显示伸缩，给出布尔值方便上一层处理
	 */
	private boolean mesureDescription(TextView shortView, TextView longView) {
		// Both heights are 0 until the views have been laid out, so the result means something
		// only after layout. When the heights are equal, the long view is shown and false is
		// returned.
		boolean SHOW_MORE = false;
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();
		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			SHOW_MORE = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}
		return SHOW_MORE;
	}

	/**
	 * 测量文本内容高度
	 */
	private int measureTextViewHeight(String str, int textSizePx, int deveiceWidth) {
		// Measures a throwaway TextView with the width capped at AT_MOST and the height
		// UNSPECIFIED, so the result is the height the wrapped text needs within that width.
		TextView v = new TextView(mContext);
		v.setText(str);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(deveiceWidth,
				MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		return v.getMeasuredHeight();
	}

	private final class TextSpanClick extends ClickableSpan {
		/**
		 * The first character encodes the action: "#" tag, "@" mentioned user id, "L" URL, and "Z"
		 * or "S" user id. The whole id "详情" is ignored.
		 */
		private String id;

		public TextSpanClick(String id) {
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));// 设置超链接颜色
			ds.setUnderlineText(false); // 去掉下划线
		}

		/**
		 * Prefixes are stripped with replace, which removes every occurrence of that character, so
		 * an id like "#a#b" becomes "ab" and not "a#b". An "@" tap navigates only when the user's
		 * record parses and has a name; otherwise the exception is printed and nothing is sent.
		 */
		@Override
		public void onClick(View widget) {
			// Clearing the flag makes the description's click listener ignore the click that comes
			// with this span tap. Only a tap on the description has such a click.
			if (widget.getId() == R.id.tv_desc_short) {
				isClickTextView = false;
			}
			if (!id.equals("详情")) {
				if (id.startsWith("#")) {
					String tagClick = id.replace("#", "");
					Message msg = handler.obtainMessage();
					msg.what = Values.REQUEST_TAG_ACTIVITY;
					msg.obj = tagClick;
					handler.sendMessage(msg);
				} else if (id.startsWith("@")) {
					try {
						AVUser avuserAt = (AVUser) AVObject
								.parseAVObject(ArticleRelatedUserDataKeeper
										.getCommenSpanUserData(mContext, id
												.replace("@", "")));
						avuserAt.get("name").toString();

						String userId = id.replace("@", "");
						Message msg = new Message();
						msg.what = Values.GO_USER_INFO_BY_ONJECTID;
						msg.obj = userId;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (id.startsWith("L")) {
					// The URL goes through the static setter because this message carries no obj.
					Message msg = new Message();
					msg.what = Values.GO_MY_WEB_VIEW;
					setUrlForWeb(id.substring(1));
					handler.sendMessage(msg);
				} else if (id.startsWith("Z")) {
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
	}

	/**
	 * 去下划线
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		/**
		 * Drops the underline and paints with the paint's link colour; it is applied over each
		 * link range in the description.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * ViewHolder模式
	 *
	 */
	class ViewHolder {
		/**
		 * Holds the child views found once at inflation, so getView rebinds them without searching
		 * the layout again.
		 */
		private ImageView iv_avatar;
		private ImageView fragment_myself_ic_vip;
		private Button bt_more;
		private TextView tv_title;
		private TextView tv_city_and_province;
		private TextView tv_time;
		private FrameLayout fl_desc;
		private TextView tv_desc_short;
		private ArticleNoScrollGridView gridview1;
		private ArticleNoScrollGridView gridview2;
		private ArticleNoScrollGridView gridview3;
		private CommentNoScrollListView commentList;
		private ImageView iv_zan;
		private ImageView iv_share;
		private ImageView iv_comment;
		private TextView tv_zan;
		private TextView tv_share;
		private TextView tv_zanUser1;
		private TextView tv_shareUser1;
		private TextView tv_comment;
		private LinearLayout ll_zan_user;
		private LinearLayout ll_share_user;
		private LinearLayout ll_zan;
		private LinearLayout ll_comment;
		private LinearLayout ll_share;
		private FrameLayout flForGone;
		private RelativeLayout rl_root;
		private TextView tv_delet;
		private TextViewFixTouchConsume tv_allComment;

	}

	/**
	 * 主题内容点击监听
	 */
	private final class TextviewClickListener implements OnClickListener {

		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
