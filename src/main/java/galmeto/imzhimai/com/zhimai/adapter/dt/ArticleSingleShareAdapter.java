/*
 * Shows one row per share record of an article. Each row shows the record's "owner" user with
 * display name, province and city, a verified company code and VIP styling. The constructor drops
 * records whose owner already appears earlier in the list, editing the caller's list in place.
 * getView then binds rows through a cached ViewHolder. Row taps, long presses and avatar taps are
 * not handled here: each becomes a Message sent to the Handler given to the constructor, so the
 * screen that owns that Handler decides what to open.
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

/**
 * 文章内容更多分享、赞
 * 
 */
public class ArticleSingleShareAdapter extends BaseAdapter {

	/**
	 * Row index read by TextSpanClick.onClick when it reports a user tap.
	 */
	private static int ItemClick;
	private LayoutInflater m_inflater;
	// 评论人信息
	private List<AVObject> Shares;
	private Context context;
	// 回复tetxView
	private TextView contacts_number2;
	// 是否是评论
	private boolean flagIsComment;
	// 可点击或可选择文字的处理
	private boolean isClickText = true;
	SpannableStringBuilder spb;
	private Handler handler;
	
	/**
	 * Owner of the row bound most recently, overwritten on every getView call; the listeners read
	 * the owner again from Shares by position instead of using this field.
	 */
	private AVUser avUserOwner;
	
	/**
	 * The list is kept by reference and deduplicated in place, so the caller's list shrinks too; a
	 * list passed later to setShares is not deduplicated.
	 */
	public ArticleSingleShareAdapter(Handler handler, Context context,
			List<AVObject> Shares) {
		
		m_inflater = LayoutInflater.from(context);
		this.Shares = Shares;
		this.context = context;
		this.handler = handler;
		
		/**
		 * 去除同时同一点赞人
		 */
		removeSmaeValue(Shares);
	}

	
	public List<AVObject> getShares() {
		return Shares;
	}


	public void setShares(List<AVObject> shares) {
		Shares = shares;
	}


	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return Shares == null ? 0 : Shares.size();
	}

	@Override
	public Object getItem(int position) {
		return Shares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A convertView is reused only when it carries a holder; otherwise a new row is inflated
		// and its child views are looked up once and cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = m_inflater.inflate(R.layout.item_dynamic_single_zan_or_share, null);
			holder.name = (TextView) convertView.findViewById(R.id.contacts_name);
			holder.number = (TextView) convertView.findViewById(R.id.contacts_number);
			holder.imageViewFriendIcon = (ImageView) convertView.findViewById(R.id.imageViewFriendIcon);
			holder.imageViewFriendVip = (ImageView) convertView.findViewById(R.id.imageViewFriendVip);
			holder.contacts_sn = (TextView) convertView.findViewById(R.id.contacts_sn);
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
			
			convertView.setTag(holder); 
		}
		
		// Every holder view is set again below, because a recycled row still shows the previous
		// owner's values.
		avUserOwner = Shares.get(position).getAVUser("owner");
		DynamicUtils.getDisplayName(avUserOwner, context);
		String fname = DynamicUtils.getDisplayName(avUserOwner, context);
		String fAddress = "";
		if(avUserOwner.has("province")){
			fAddress = avUserOwner.getString("province");
		}
		String city = "";
		if(avUserOwner.has("city")){
			city = avUserOwner.getString("city");
		}
		String sn = "";
		// With a company the row shows that company's sn; without one sn stays empty and the sn
		// view is hidden further down.
		if(avUserOwner.has("company")){
			sn = avUserOwner.getAVObject("company").getString("sn");
		}
		boolean isVip = avUserOwner.getBoolean("vip");
		AVFile ap = avUserOwner.getAVFile("profile");
		String iconUrl = null;
		if(ap != null){
			iconUrl = ap.getThumbnailUrl(false, 150, 150);
		}
		// The color is reset to black first so a recycled row that showed a VIP name does not stay
		// orange.
		holder.name.setTextColor(Color.parseColor("#000000"));
		if (isVip) {
			holder.name.setTextColor(Color.parseColor("#ff7800"));
		}
		holder.name.setText(fname);
		holder.number.setText(" " + fAddress + city);
		if(iconUrl != null && !TextUtils.isEmpty(iconUrl)){
			Glide.with(context).load(iconUrl)
			.error(R.drawable.fragment_people_back_list_icon)
			.crossFade().into(holder.imageViewFriendIcon);
		}else{
			// Clearing cancels any Glide load still pending on this recycled ImageView, so an
			// older avatar cannot later replace the placeholder.
			Glide.clear(holder.imageViewFriendIcon);
			holder.imageViewFriendIcon.setImageResource(R.drawable.fragment_people_back_list_icon);
		}
		if (isVip) {
			holder.imageViewFriendVip.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewFriendVip.setVisibility(View.GONE);
		}
		if (sn != null) {
			if (sn.equals("")) {
				holder.contacts_sn.setVisibility(View.GONE);
			} else {
				holder.contacts_sn.setVisibility(View.VISIBLE);
				holder.contacts_sn.setText(sn);
			}
		} else {
			holder.contacts_sn.setVisibility(View.GONE);
		}
		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flagIsComment is never assigned in this class, so it stays false and a row tap
				// sends arg2 2 with the owner user.
				if (flagIsComment) {// 评论点击
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position; // item Position
					msg.arg2 = 1;// 1 评论 2点赞
					msg.obj = Shares.get(position).getAVUser("owner");
					handler.sendMessage(msg);

				} else {// 点赞点击
					Message msg = new Message();
					msg.what = Values.ITEM_CLICK_SINGLE;
					msg.arg1 = position; // item Position
					msg.arg2 = 2;// 1 评论 2点赞
					msg.obj = Shares.get(position).getAVUser("owner");
					handler.sendMessage(msg);
				}
			}
		});

		// Held as final for the listener; a long press hands the address TextView itself to the
		// Handler.
		final TextView numberView = holder.number;
		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
				msg.obj = numberView;
				handler.sendMessage(msg);

				return true;
			}
		});

		// Same message as a row tap: what ITEM_CLICK_SINGLE, arg2 2, and the owner user as obj.
		holder.imageViewFriendIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = position; // item Position
				msg.arg2 = 2;// arg2=2 点击的是头像 1评论
				msg.obj = Shares.get(position).getAVUser("owner");
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * Child views of one row, stored as the row's tag so they are looked up only when the row is
	 * inflated.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView number;
		//用户头像
		private ImageView imageViewFriendIcon;
		// v标识
		private ImageView imageViewFriendVip;
		// 公司前经过认证的公司编号
		private TextView contacts_sn;
		// 整个item root
		private LinearLayout rootView;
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
	 * Clickable span whose id prefix picks the action: "ZM_C" reports the owner of row ItemClick
	 * as a user tap, and "ZM_L" sends the rest of the id as a link for GO_MY_WEB_VIEW.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String id;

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
			isClickText = false;
			if (id.indexOf("ZM_C") != -1) {
				Message msg = new Message();
				msg.what = Values.ITEM_CLICK_SINGLE;
				msg.arg1 = ItemClick; // item Position
				msg.arg2 = 2;// arg2=2 点击的是头像 1评论
				msg.obj = Shares.get(ItemClick).getAVUser("owner");
				handler.sendMessage(msg);

			} else if (id.indexOf("ZM_L") != -1) {// 点击了链接地址
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				// Every "ZM_L" in the id is removed, so id "ZM_Lxyz" sends "xyz".
				msg.obj = id.replace("ZM_L", "");
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 去除重复值。
	 * @param list
	 * @return
	 */
	private List removeSmaeValue(List<AVObject>list){
		// Keeps the first record of each owner objectId. For each i, j walks from the end down to
		// i+1 and removes later matches, so a removal never shifts an index still to be checked.
		// Example: owners A,B,A,C,B; at i=0 index 2 is removed, giving A,B,C,B; at i=1 index 3 is
		// removed, giving A,B,C.
		for(int i=0;i<list.size();i++){
			for(int j=list.size()-1;j>i;j--){
				if(list.get(i).getAVUser("owner").getObjectId().equals(list.get(j).getAVUser("owner").getObjectId())){
					list.remove(j);
				}
			}
		}
		return list;
	}
}
