/*
 * Shows the same row content and sends the same Handler messages as ArticleSingleZanAdapter, but
 * for a list named Comments. It does not reuse rows: every getView call inflates a new row and
 * looks up each child view by id. As a result no state carries over from the row's previous use.
 * Clicks, long clicks and avatar taps all become Messages sent to the Handler passed in, which
 * decides what happens. The list is set only in the constructor.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;

public class ArticleSingleZanOrShare2Adapter extends BaseAdapter {
	private static int ItemClick = 0;
	private LayoutInflater m_inflater;
	private Context context;
	private boolean isClickText = true;
	/**
	 * Never assigned in this class, so it stays false and a row click sends arg2 = 2.
	 */
	private boolean flagIsComment;
	SpannableStringBuilder spb;
	private Handler handler;
	private TextView contacts_number2;

	private ArrayList<String> cmpanyNames;
	private ArrayList<AVObject> avusers;
	private List<AVObject> Comments;

	public ArticleSingleZanOrShare2Adapter(Handler handler, Context context,
			List<AVObject> Comments) {
		m_inflater = LayoutInflater.from(context);
		this.Comments = Comments;
		this.context = context;
		this.handler = handler;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return Comments==null?0:Comments.size();
	}

	@Override
	public Object getItem(int position) {
		return Comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every entry needs an owner: a null owner throws on the has() calls below.
		AVUser avUserOwner = Comments.get(position).getAVUser("owner");
		DynamicUtils.getDisplayName(avUserOwner, context);

		// convertView is ignored and a new row is always inflated, which is why there is no
		// ViewHolder and no Glide.clear.
		convertView = m_inflater.inflate(R.layout.item_dynamic_single_zan_or_share, null);
		String fname = DynamicUtils.getDisplayName(avUserOwner, context);
		String fAddress = avUserOwner.has("province") ? avUserOwner
				.getString("province") : "";
		String city = avUserOwner.has("city") ? avUserOwner.getString("city")
				: "";
		// The sn is read only when the owner has a company. Otherwise it is empty and the sn view
		// is hidden.
		String sn = avUserOwner.has("company") ? avUserOwner.getAVObject(
				"company").getString("sn") : "";
		boolean isVip = avUserOwner.getBoolean("vip");
		String iconUrl = null;
		AVFile ap = avUserOwner.getAVFile("profile");
		if (ap != null) {
			// Requests a 150 by 150 thumbnail; with no profile file the URL stays null and the
			// placeholder drawable is used.
			iconUrl = ap.getThumbnailUrl(false, 150, 150);
		}
		TextView contacts_name = (TextView) convertView.findViewById(R.id.contacts_name);
		// Black is the default name colour and orange marks a VIP.
		contacts_name.setTextColor(Color.parseColor("#000000"));
		if (isVip) {
			contacts_name.setTextColor(Color.parseColor("#ff7800"));
		}
		contacts_name.setText(fname);
		final TextView contacts_number  = (TextView)convertView.findViewById(R.id.contacts_number);
		// Province and city are joined with no separator after a leading space, e.g. "A" and "B"
		// give " AB".
		contacts_number.setText(" "+fAddress + city);
		ImageView imageViewFriendIcon = (ImageView) convertView.findViewById(R.id.imageViewFriendIcon);
		if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
			imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);

		} else {
			Glide.with(context).load(iconUrl)
					.error(R.drawable.fragment_people_back_list_icon)
					.crossFade().into(imageViewFriendIcon);
		}
		ImageView imageViewFriendVip = (ImageView)convertView.findViewById(R.id.imageViewFriendVip);
		if (isVip) {
			imageViewFriendVip.setVisibility(View.VISIBLE);

		} else {
			imageViewFriendVip.setVisibility(View.GONE);
		}
		TextView contacts_sn = (TextView)convertView.findViewById(R.id.contacts_sn);
		if (sn == null || sn.equals("")) {
			contacts_sn.setVisibility(View.GONE);
		} else {
			contacts_sn.setVisibility(View.VISIBLE);
			contacts_sn.setText(sn);
		}
		LinearLayout rootView = (LinearLayout)convertView.findViewById(R.id.rootView);
		// Each listener captures the final position and reads the owner from Comments when
		// clicked, not when bound.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg2 tells the Handler which case applies: 1 when flagIsComment is true,
				// otherwise 2.
				if (flagIsComment) {
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position;
					msg.arg2 = 1;
					msg.obj = Comments.get(position).getAVUser("owner");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position;
					msg.arg2 = 2;
					msg.obj = Comments.get(position).getAVUser("owner");
					handler.sendMessage(msg);
				}
			}
		});
		// The long-click message carries the contacts_number TextView itself as obj.
		rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
				msg.obj = contacts_number;
				handler.sendMessage(msg);
				// Returning true consumes the long press, so the row click does not fire as well.
				return true;
			}
		});
		// An avatar tap always sends arg2 = 2.
		imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = position;
				msg.arg2 = 2;
				msg.obj = Comments.get(position).getAVUser("owner");
				handler.sendMessage(msg);

			}
		});
		return convertView;
	}

	/**
	 * Keeps the link colour but removes the underline.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);// 去除超链接的下划线
		}
	}

	/**
	 * Decides what to do from a marker substring inside id.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String id;

		public TextSpanClick(String id) {
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(
					R.color.danamic_reply_color));
			ds.setUnderlineText(false);

		}

		@Override
		public void onClick(View v) {
			isClickText = false;
			// "ZM_C" takes priority over "ZM_L". The position sent is the static ItemClick, not a
			// row index passed to this span.
			if (id.indexOf("ZM_C") != -1) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = ItemClick;
				msg.arg2 = 2;
				msg.obj = Comments.get(ItemClick).getAVUser("owner");
				handler.sendMessage(msg);
			} else if (id.indexOf("ZM_L") != -1) {

				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				// The "ZM_L" marker is removed before sending, e.g. "ZM_Lxyz" becomes "xyz".
				msg.obj = id.replace("ZM_L", "");
				handler.sendMessage(msg);
			}
		}
	}
}
