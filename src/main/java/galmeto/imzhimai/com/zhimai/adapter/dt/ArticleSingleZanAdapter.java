/*
 * Fills a list with one row for each AVObject in Zans. Each row shows the owner's display name,
 * province and city, company sn, a 150 by 150 avatar thumbnail and a VIP badge. Rows are inflated
 * once and then reused through a ViewHolder kept in the view's tag. No click is handled here: each
 * one builds an android.os.Message and sends it to the Handler passed in, so the Handler's owner
 * decides what the click does. setZans only swaps the list reference and does not notify the list
 * view.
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

import java.util.List;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;

public class ArticleSingleZanAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it. TextSpanClick uses it as the row position for its
	 * message.
	 */
	private static int ItemClick = 0;
	/**
	 * Overwritten on every getView call, so it only holds the most recently bound owner. The
	 * listeners read the owner from Zans again at click time instead.
	 */
	private AVUser                   avUserOwner;
	private LayoutInflater           m_inflater;
	private Context                  context;
	private boolean                  isClickText         = true;
	/**
	 * Defaults to false. It decides whether a row click sends arg2 = 1 (true) or 2 (false).
	 */
	private boolean                  flagIsComment;
	SpannableStringBuilder           spb;
	private Handler                  handler;
	private TextView                 contacts_number2;
	private List<AVObject>           Zans;

	public ArticleSingleZanAdapter(Handler handler, Context context,List<AVObject> Zans) {
		m_inflater = LayoutInflater.from(context);
		this.Zans=Zans;
		this.context = context;
		this.handler = handler;

	}
	public List<AVObject> getZans() {
		return Zans;
	}

	public void setZans(List<AVObject> zans) {
		Zans = zans;
	}

	@Override
	public int getCount() {
			// A null list counts as zero rows, so the list shows empty instead of throwing.
			return Zans==null?0:Zans.size();
	}

	@Override
	public Object getItem(int position) {
		return Zans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		// A view that arrives without a holder in its tag is inflated again, not cast.
		if (null == convertView|| convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.item_dynamic_single_zan_or_share, null);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
			holder.number = (TextView) convertView.findViewById(R.id.contacts_number);
			holder.imageViewFriendIcon= (ImageView) convertView.findViewById(R.id.imageViewFriendIcon);
			holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
			holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every entry needs an owner: a null owner throws on the has() call below.
		avUserOwner = Zans.get(position).getAVUser("owner");
		String fname = DynamicUtils.getDisplayName(avUserOwner, context);
		String fAddress = avUserOwner.has("province") ? avUserOwner
				.getString("province") : "";
		String city = avUserOwner.has("city") ? avUserOwner.getString("city")
				: "";
		// An owner with no company gets an empty sn, which hides contacts_sn further down.
		String sn = avUserOwner.has("company") ? avUserOwner.getAVObject(
				"company").getString("sn") : "";
		boolean isVip = avUserOwner.getBoolean("vip");
		String iconUrl = null;
		AVFile ap = avUserOwner.getAVFile("profile");
		if (ap != null) {
			iconUrl = ap.getThumbnailUrl(false, 150, 150);
		}
		// Reset to black first, because a reused row may still be orange from a VIP row it showed
		// before.
		holder.name.setTextColor(Color.parseColor("#000000"));
		if (isVip) {
			holder.name.setTextColor(Color.parseColor("#ff7800"));
		}
		holder.name.setText(fname);
		// The values are joined with no separator, e.g. province "A" and city "B" give " AB".
		holder.number.setText(" " + fAddress + city);
		if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
			// Clearing cancels any Glide load still pending on this reused ImageView, so an
			// earlier row's avatar cannot arrive late over the placeholder.
			Glide.clear(holder.imageViewFriendIcon);
			holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);

		} else {
			Glide.with(context).load(iconUrl)
					.error(R.drawable.fragment_people_back_list_icon)
					.crossFade().into(holder.imageViewFriendIcon);
		}
		if (isVip) {
			holder.imageViewFriendVip.setVisibility(View.VISIBLE);

		} else {
			holder.imageViewFriendVip.setVisibility(View.GONE);
		}

		if (sn == null || sn.equals("")) {
			holder.contacts_sn.setVisibility(View.GONE);
		} else {
			holder.contacts_sn.setVisibility(View.VISIBLE);
			holder.contacts_sn.setText(sn);
		}
		// Listeners are set again on every bind so they capture this call's final position.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flagIsComment) {
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position;
					msg.arg2 = 1;
					msg.obj = Zans.get(position).getAVUser("owner");
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position;
					msg.arg2 = 2;
					msg.obj = Zans.get(position).getAVUser("owner");
					handler.sendMessage(msg);
				}
			}

		});
		// Copied into a final local so the anonymous listener can capture it. The long-click
		// message carries this TextView itself as obj.
		final TextView numberView = holder.number;
		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
				msg.obj = numberView;
				handler.sendMessage(msg);
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});
		// An avatar tap always sends arg2 = 2, whatever flagIsComment holds.
		holder.imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = position;
				msg.arg2 = 2;
				msg.obj = Zans.get(position).getAVUser("owner");
				handler.sendMessage(msg);

			}
		});
		return convertView;
	}





	private class ViewHolder {
		private TextView name;
		private TextView number;
		private TextView contacts_sn;
		private ImageView imageViewFriendIcon;
		private ImageView imageViewFriendVip;
		private LinearLayout rootView;
	}

	/**
	 * Draws the text in the paint's link colour with no underline.
	 */
	public final class NoUnderlineSpan extends UnderlineSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);// 去除超链接的下划线
		}
	}

	/**
	 * A clickable span whose action depends on a marker inside id.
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
			// "ZM_C" is checked first, so an id holding both markers is treated as a user click.
			// Only "ZM_L" opens the web view, and the marker is stripped first, e.g. "ZM_Labc"
			// sends "abc".
			if (id.indexOf("ZM_C") != -1) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = ItemClick;
				msg.arg2 = 2;
				msg.obj =  Zans.get(ItemClick).getAVUser("owner");
				handler.sendMessage(msg);
			} else if (id.indexOf("ZM_L") != -1) {

				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				msg.obj = id.replace("ZM_L", "");
				handler.sendMessage(msg);
			}
		}
	}
}
