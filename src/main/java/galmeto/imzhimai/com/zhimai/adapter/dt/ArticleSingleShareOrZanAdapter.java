/*
 * Lists the users who liked, shared or commented on an article, choosing at construction between a
 * like/share row layout and a comment row layout. Each getView inflates a new row and reads the
 * user's name, place, company code, VIP flag and avatar. In comment mode it also builds the
 * comment text from the matching CommentBean, adding a tappable reply-to name and turning URL
 * spans into tappable spans. Every tap (row, text, avatar, long press, reply name, link) becomes a
 * Message for the supplied Handler. Cached user and company JSON comes from
 * ArticleRelatedUserDataKeeper and CommenCompanyDataKeeper.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.CommenCompanyDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.downimage.ImageLoader;

public class ArticleSingleShareOrZanAdapter extends BaseAdapter {

	private static int ItemClick;
	private LayoutInflater m_inflater;
	// 评论人信息
	private ArrayList<AVObject> avusers;
	private Context context;
	// 回复tetxView
	private TextView contacts_number2;
	// 是否是评论
	private boolean flagIsComment;
	// 可点击或可选择文字的处理
	private boolean isClickText = true;
	SpannableStringBuilder spb;
	private Handler handler;
	// 评论的时候传入的内容数据
	private ArrayList<CommentBean> replyBeanList;
	// 查询的结果集中含有所有人的公司信息
	private ArrayList<String> cmpanyNames;

	/**
	 * In comment mode replyBeanList is read at the same position as avusers, so the two lists must
	 * line up; cpanyNames is only stored.
	 */
	public ArticleSingleShareOrZanAdapter(Handler handler, Context context,
			ArrayList<AVObject> avusers, ArrayList<String> cpanyNames,// 公司名字
			boolean flagIsComment, ArrayList<CommentBean> replyBeanList) {

		m_inflater = LayoutInflater.from(context);
		this.avusers = avusers;
		this.context = context;
		this.cmpanyNames = cpanyNames;
		this.flagIsComment = flagIsComment;
		this.replyBeanList = replyBeanList;
		this.handler = handler;

	}

	/**
	 * Replaces only the user list; replyBeanList stays as given to the constructor, so in comment
	 * mode a new list must keep the same order.
	 */
	public void updateListView(ArrayList<AVObject> avusers) {
		this.avusers = avusers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return avusers == null ? 0 : avusers.size();
	}

	@Override
	public Object getItem(int position) {
		return avusers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no view state carries
		// over between rows.
		View view;
		ItemClick = position;
		if (!flagIsComment) {
			view = m_inflater.inflate(R.layout.item_dynamic_single_zan_or_share, null);
		} else {
			view = m_inflater.inflate(R.layout.item_dynamic_single_comment, null);
			contacts_number2 = (TextView) view.findViewById(R.id.contacts_number2);

			String commentString = "";
			if (replyBeanList != null && replyBeanList.size() > 0) {
				// The bean's text is put on the view first so the URL spans it carries can be read
				// back below.
				contacts_number2.setText(replyBeanList.get(position).getSpannableString());
				// An empty getCommentNicknameTo means a plain comment; otherwise the comment
				// answers another user, whose cached JSON is looked up by that value.
				if (replyBeanList.get(position).getCommentNicknameTo().equals("")) {
					spb = new SpannableStringBuilder(replyBeanList.get(position).getSpannableString());
				} else {
					// 表示评论了回复
					String commenSpanUserData = ArticleRelatedUserDataKeeper.getCommenSpanUserData(replyBeanList
							.get(position).getCommentNicknameTo());

					try {
						AVObject av = AVObject.parseAVObject(commenSpanUserData);
						String toName = av.get("name").toString();
						// commentString is empty, so the text becomes "回复" + name + ": " +
						// comment. "回复" is two characters, so the name span runs from 2 to 2 +
						// name length; for a four-character name that is [2, 6).
						spb = new SpannableStringBuilder(commentString);
						spb.append("回复");
						spb.append(toName);
						spb.append(": ");
						spb.append(replyBeanList.get(position).getSpannableString());
						// The span carries this row and the parsed user, so tapping it reports the
						// replied-to user and not the commenter.
						TextSpanClick nameSpan = new TextSpanClick("ZM_C" + av.getObjectId());
						nameSpan.rowPosition = position;
						nameSpan.toUser = av;
						spb.setSpan(nameSpan, 2, 2 + toName.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
						e.printStackTrace();
						spb = new SpannableStringBuilder(replyBeanList.get(position).getSpannableString());
					}
				}
			}

			// 解析超链接
			CharSequence text = contacts_number2.getText();
			// URL spans found on the displayed comment text are copied onto spb, shifted past any
			// reply prefix, and replaced by clickable spans tagged "ZM_L".
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) contacts_number2.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				for (URLSpan url : urls) {
					// Example: with the prefix "回复Li: " (6 chars) and a 20-character comment, spb
					// holds 26 chars, so offset is 6 and a URL at [3, 10) moves to [9, 16); for a
					// plain comment the offset is 0.
					int offset = spb.length() - end;
					spb.setSpan(new TextSpanClick("ZM_L" + url.getURL()), offset + sp.getSpanStart(url),
							offset + sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}

			contacts_number2.setText(spb);
			// LinkMovementMethod lets the ClickableSpans receive taps.
			contacts_number2.setMovementMethod(LinkMovementMethod.getInstance());

			contacts_number2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A span tap sets isClickText false. When the view's own click then arrives,
					// it is swallowed and the flag is reset, so tapping a name or link does not
					// also report a comment tap.
					if (isClickText) {
						Message msg = new Message();
						msg.what = Values.ITEM_CLICK_SINGLE;
						msg.arg1 = position; // item Position
						msg.arg2 = 1;// arg2=2 点击的是头像 1评论
						msg.obj = avusers.get(position);
						handler.sendMessage(msg);
					} else {
						isClickText = true; // 点击文字事件结束
					}
				}
			});
		}
		String fname = "";
		String fAddress = "";
		String sn = "";
		String city = "";
		boolean isVip = false;
		String iconUrl = null;
		// The cast sits outside any try, so every element must be an AVUser. Each field below is
		// read in its own try, so a missing or odd field leaves that value at its default without
		// stopping the rest.
		AVUser user = (AVUser) avusers.get(position);
		if (user != null) {
			try {
				// A user without "name" keeps an empty name.
				fname = user.get("name").toString();
			} catch (Exception e) {
				e.printStackTrace();
				fname = "";
			}

			try {
				fAddress = user.get("province").toString();
			} catch (Exception e1) {
			}
			try {
				if (user.get("city") != null) {
					city = user.get("city").toString();
				} else {
					city = "";
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (user.get("company") != null) {
					// sn comes from the cached company JSON keyed by the company objectId, not
					// from the user's company pointer; any failure leaves sn empty and the sn view
					// hidden.
					AVObject company = (AVObject) user.get("company");
					if (company != null) {
						String companyObjStr = CommenCompanyDataKeeper.getCommenCompanyData(company.getObjectId());
						AVObject companyIncludeName = AVObject.parseAVObject(companyObjStr);
						sn = companyIncludeName.get("sn").toString();
					}
				} else {
					sn = "";
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				sn = "";
			}
			try {
				// Only a stored true makes the row VIP; any exception counts as not VIP.
				isVip = user.get("vip").equals(true);
			} catch (Exception e1) {
				isVip = false;
				e1.printStackTrace();
			}
			try {
				// Any failure here leaves iconUrl null, and the placeholder icon is shown.
				AVFile ap = (AVFile) user.get("profile");
				iconUrl = ap.getThumbnailUrl(false, 150, 150);
			} catch (Exception e) {
			}
		}
		TextView name = (TextView) view.findViewById(R.id.contacts_name);
		// Black is set before the VIP check, so only VIP names turn orange.
		name.setTextColor(Color.parseColor("#000000"));
		if (isVip) {
			name.setTextColor(Color.parseColor("#ff7800"));
		}
		name.setText(fname);
		TextView number = (TextView) view.findViewById(R.id.contacts_number);
		// Province and city are joined with no separator, after a leading space.
		number.setText(" " + fAddress + city);
		ImageView imageViewFriendIcon = (ImageView) view.findViewById(R.id.imageViewFriendIcon);
		if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
			ImageLoader.getInstance(context).loadImage(iconUrl, imageViewFriendIcon, false);
		} else {
			imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
		}
		ImageView imageViewFriendVip = (ImageView) view.findViewById(R.id.imageViewFriendVip);
		if (isVip) {
			imageViewFriendVip.setVisibility(View.VISIBLE);
		} else {
			imageViewFriendVip.setVisibility(View.GONE);
		}
		TextView contacts_sn = (TextView) view.findViewById(R.id.contacts_sn);
		if (sn != null) {
			if (sn.equals("")) {
				contacts_sn.setVisibility(View.GONE);
			} else {
				contacts_sn.setVisibility(View.VISIBLE);
				contacts_sn.setText(sn);
			}
		} else {
			contacts_sn.setVisibility(View.GONE);
		}
		LinearLayout rootView = (LinearLayout) view.findViewById(R.id.rootView);
		// Like/share rows have no comment view, so a long press there sends a null obj.
		final TextView commentView = flagIsComment ? contacts_number2 : null;
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comment rows report arg2 1 and like/share rows arg2 2, both with the row's user
				// as obj.
				if (flagIsComment) {// 评论点击
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position; // item Position
					msg.arg2 = 1;// 1 评论 2点赞
					msg.obj = avusers.get(position);
					handler.sendMessage(msg);

				} else {// 点赞点击
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position; // item Position
					msg.arg2 = 2;// 1 评论 2点赞
					msg.obj = avusers.get(position);
					handler.sendMessage(msg);
				}
			}
		});

		rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
				msg.obj = commentView;
				handler.sendMessage(msg);

				return true;
			}
		});

		// Avatar taps report arg2 2 with the row's user in both modes.
		imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = position; // item Position
				msg.arg2 = 2;// arg2=2 点击的是头像 1评论
				msg.obj = avusers.get(position);
				handler.sendMessage(msg);
			}
		});
		return view;
	}

	/**
	 * Span that draws its text in the paint's link color without an underline.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Span tapped inside comment text. An id containing "ZM_C" reports toUser at rowPosition as a
	 * user tap with arg2 2; an id containing "ZM_L" sends the id with "ZM_L" removed as the link
	 * for GO_MY_WEB_VIEW.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String id;
		private int rowPosition;
		private AVObject toUser;

		public TextSpanClick(String id) {
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);
		}

		@Override

		public void onClick(View widget) {
			// Marks the tap as handled by a span, so the text view's click listener skips its
			// comment message once.
			isClickText = false;
			if (id.indexOf("ZM_C") != -1) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = rowPosition; // item Position
				msg.arg2 = 2;// arg2=2 点击的是头像 1评论
				msg.obj = toUser;
				handler.sendMessage(msg);

			} else if (id.indexOf("ZM_L") != -1) {// 点击了链接地址
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				msg.obj = id.replace("ZM_L", "");
				handler.sendMessage(msg);
			}
		}
	}

}
