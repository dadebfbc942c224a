/*
 * Builds the rows of a feed of posts. Each row shows a title, place, time, avatar, VIP badge,
 * image grid, comments, like and share name lines, and post text with clickable @mentions. getView
 * builds a row once per position and stores it in lmap, so later calls return that stored view
 * unchanged until the map is cleared or replaced. No user action is carried out here: each one
 * goes to the constructor's Handler as a Message whose what names the action and whose obj holds
 * the row position or a tag text. Names, VIP flags and mentions come from cached article and user
 * data. Two per-position maps, shared by getView and the more-button listener, hold the expand
 * state of the text.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.ArticleItemEntity;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.CountStringCnAndOther;
import galmeto.imzhimai.com.zhimai.utils.DisplayUtil;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.TextViewHeightUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.utils.zxing.GetScreenWightHeight;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.CommentNoScrollListView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;

public class TagListItemAdapter extends BaseAdapter{
	private Context mContext;

	private ArrayList<ArticleItemEntity> items;
	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row being
	 * built during that call; listeners therefore use a local copy instead.
	 */
	private ViewHolder holder;
	/**
	 * Static and replaced each time a row is built, so after a pass it holds the comment adapter
	 * of the last row built, across all instances of this class.
	 */
	public static TagCommentAdapter adapterCommen;

	/**
	 * Receives every row action as a Message; this adapter never performs those actions itself.
	 */
	private Handler handler;

	/**
	 * Maps a list position to the row view built for it. getView returns the stored view for any
	 * position found here, so when items change the map must be cleared or replaced, or rows keep
	 * their old content.
	 */
	private HashMap<Integer,View> lmap = new HashMap<Integer,View>();
	/**
	 * Per position: true when the text counts more than 400 characters, so the more button opens
	 * the detail page instead of expanding in place.
	 */
	private HashMap<Integer, Boolean> isOpenOrOtherMap = new HashMap<Integer, Boolean>();//短所文本是否而外字符串
	/**
	 * Per position: true while the short text view, not the long one, is the one on screen.
	 */
	private HashMap<Integer, Boolean> isShowShortTextMap = new HashMap<Integer, Boolean>();//是否显示短所文本

	public HashMap<Integer, View> getLmap() {
		return lmap;
	}

	/**
	 * Swapping the map in from outside decides which positions are rebuilt on the next getView
	 * call.
	 */
	public void setLmap(HashMap<Integer, View> lmap) {
		this.lmap = lmap;
	}

	public TagListItemAdapter(Handler handler,Context ctx, ArrayList<ArticleItemEntity> items) {
		this.mContext = ctx;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check here, so a position past the end of items throws.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Cleared first, so the cached-row branch below sets it only from the stored tag.
		holder = null;
		// Rows are cached by position instead of reusing convertView. A row is inflated only when
		// this position has no stored view, and the whole fill below runs only in that case.
		if (lmap.get(position)== null){
			// Both flags are set only when the row is first built. A cached row keeps them.
			isOpenOrOtherMap.put(position,false);
			isShowShortTextMap.put(position,true);
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_dynamic,
					null);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_city_and_province = (TextView) convertView.findViewById(R.id.tv_city_and_province);
			holder.bt_more = (Button) convertView.findViewById(R.id.bt_more);
			holder.tv_desc_short = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_desc_short);
			holder.tv_desc_long = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_desc_long);
			holder.gridview = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview);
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
			holder. fragment_myself_ic_vip = (ImageView) convertView.findViewById(R.id.fragment_myself_ic_vip);
			// Stored before it is filled; the same object is filled below, so the cache ends up
			// holding the finished row.
			lmap.put(position, convertView);
			convertView.setTag(holder);
			holder.tv_title.setText(items.get(position).getTitle());
			holder.tv_city_and_province.setText(items.get(position).getStrCityAndLocation());

			//如果是我发的话加上删除按钮
			if(AVUser.getCurrentUser().get("name").equals(items.get(position).getTitle())){
				holder.tv_delet.setText("删除");
				holder.tv_delet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = Values.DELET_ARTICLE;
						msg.obj = position;
						handler.sendMessage(msg);
					}
				});
			}

		//点赞
		int countZan = 0;
		if(items.get(position).getZanCount() > 0){
			countZan = items.get(position).getZanCount();
		}

		//点赞快照
		if(items.get(position).getZanUserIds() != null && items.get(position).getZanUserIds().size()  > 0){
				holder.tv_zan.setText(countZan + "");

				String[] userZan = new String[items.get(position).getZanUserIds().size()];
				String[] userZanId = new String[items.get(position).getZanUserIds().size()];
				SpannableString ss = null;
				// Each index starts with the id from the list and an empty name, so a failed
				// lookup still leaves a usable slot.
				for (int k = 0; k < items.get(position).getZanUserIds().size(); k++) {
					AVUser avuserZan = null;
					userZan[k] = "";
					userZanId[k] = items.get(position).getZanUserIds().get(k);
					try {
						// Each liker is parsed from cached user data. If parsing or the name
						// lookup fails, that name slot stays empty and the loop goes on.
						avuserZan=(AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext,items.get(position).getZanUserIds().get(k)));
						userZan[k] = avuserZan.get("name").toString();
						userZanId[k] = items.get(position).getZanUserIds().get(k);


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//快照记录
				if(items.get(position).getZanUserIds().size() == 1){
					ss = new SpannableString(userZan[0]);
					ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(items.get(position).getZanUserIds().size() == 2){
					ss = new SpannableString(userZan[0]+"  、"+userZan[1]);
					ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userZanId[1]), userZan[0].length()+3, userZan[0].length()+3+userZan[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else if(items.get(position).getZanUserIds().size() >= 3){
					String moreStr = "";
					if(items.get(position).getZanUserIds().size() > 3){
						moreStr = "等"+countZan+"人";
					}
					for (int i=0;i<userZan.length;i++){
					}
					for (int i = 0; i <userZanId.length ; i++) {
					}
					ss = new SpannableString(userZan[0]+"  、"+userZan[1]+"  、"+userZan[2]+moreStr);
					ss.setSpan(new TextSpanClick(userZanId[0]), 0, userZan[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userZanId[1]), userZan[0].length()+3, userZan[0].length()+3+userZan[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userZanId[2]), userZan[0].length()+3+userZan[1].length()+3, userZan[0].length()+3+userZan[1].length()+3+userZan[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				holder.tv_zanUser1.setText(ss);
				holder.tv_zanUser1.setMovementMethod(LinkMovementMethod.getInstance());
				holder.ll_zan_user.setVisibility(View.VISIBLE);
		}else{
			holder.tv_zan.setText("赞");
		}

		// Sends the like action with the position and plays the like animation on the pressed
		// area; the shown count is not changed here.
		holder.ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.obj = position;
				handler.sendMessage(msg);
				Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.anim_zan);
				v.startAnimation(animation);
			}
		});

		//分享
		int countShare = 0;
		if(items.get(position).getShareCount() > 0){
			countShare = items.get(position).getShareCount();
		}
		if(items.get(position).getShareUserIds() != null && items.get(position).getShareUserIds().size()  > 0){
				holder.tv_share.setText(countShare + "");
				String[] userShare = new String[items.get(position).getShareUserIds().size()];
				String[] userShareId = new String[items.get(position).getShareUserIds().size()];
				SpannableString ss = new SpannableString("");

				for (int k = 0; k < items.get(position).getShareUserIds().size(); k++) {
					AVUser avuserShare = null;
					userShare[k] = "";
					userShareId[k] = items.get(position).getShareUserIds().get(k);
					try {
						avuserShare=(AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext,items.get(position).getShareUserIds().get(k)));

						// Unlike the like loop, an unparsed sharer is skipped explicitly, leaving
						// its name slot empty.
						if(avuserShare!=null){
							userShare[k] = avuserShare.get("name").toString();
							userShareId[k] = items.get(position).getShareUserIds().get(k);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(items.get(position).getShareUserIds().size() == 1){
					ss = new SpannableString(userShare[0]);
					ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}else if(items.get(position).getShareUserIds().size() == 2){
					ss = new SpannableString(userShare[0]+"  、"+userShare[1]);
					ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userShareId[1]), userShare[0].length()+3, userShare[0].length()+3+userShare[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else if(items.get(position).getShareUserIds().size() >= 3){
					String moreStr = "";
					if(items.get(position).getShareUserIds().size() > 3){
						moreStr = "等"+countShare+"人";
					}
					ss = new SpannableString(userShare[0]+"  、"+userShare[1]+"  、"+userShare[2]+moreStr);
					ss.setSpan(new TextSpanClick(userShareId[0]), 0, userShare[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userShareId[1]), userShare[0].length()+3, userShare[0].length()+3+userShare[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new TextSpanClick(userShareId[2]), userShare[0].length()+3+userShare[1].length()+3, userShare[0].length()+3+userShare[1].length()+3+userShare[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				holder.tv_shareUser1.setText(ss);
				holder.tv_shareUser1.setMovementMethod(LinkMovementMethod.getInstance());
				holder.ll_share_user.setVisibility(View.VISIBLE);
		}else{
			holder.tv_share.setText("分享");
		}


		// Sends the share action with the row position; sharing is done by the handler.
		holder.ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		// Shows the number only when it is above zero; otherwise shows the plain comment label.
		int countComment = 0;
		if(items.get(position).getCommentCount() > 0){
			countComment = items.get(position).getCommentCount();
		}
		if(countComment > 0){
			holder.tv_comment.setText(countComment + "");
		}else{
			holder.tv_comment.setText("评论");
		}
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared static reply hint is reset to the plain comment text before the
				// message goes out.
				Values.REPLY_OWNER_HINT="评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		holder.tv_time.setText(ToolDateTime.formatFriendly(items.get(position).getCreateDate()));
		// The placeholder is set first, so an empty avatar string keeps it and a URL load starts
		// from it.
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		if (items.get(position).getAvatar().equals("")) {
			holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
			// The loader shows the placeholder while loading and on failure, and caches the bitmap
			// in memory and on disk as RGB_565, two bytes per pixel.
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.fragment_people_back_list_icon)
					.showImageOnFail(R.drawable.fragment_people_back_list_icon)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(items.get(position).getAvatar(), holder.iv_avatar, options);

		}
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//显示VIP
		holder. fragment_myself_ic_vip.setVisibility(View.GONE);
		try {
			AVUser user =(AVUser) (AVObject.parseAVObject(ArticleDataKeeper.getArticleData(mContext, items.get(position).getArticleIds())).get("owner"));
			Boolean isVip = (Boolean) user.get("vip");
			if(isVip){
				holder. fragment_myself_ic_vip.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ArrayList<String> imageUrls = items.get(position).getImageUrls();
		final ArrayList<String> imageUrlsShort= items.get(position).getImageUrlsShort();
		// A single image gets two columns, so its cell spans half the row instead of a third.
		// Several images use three columns, and with no images the grid is hidden.
		if (imageUrls != null && imageUrls.size() != 0) {
			if(imageUrls.size()==1){
				holder.gridview.setNumColumns(2);
				holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext, 
						imageUrls,imageUrlsShort));
			}else{
				holder.gridview.setNumColumns(3);
				holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext,
						imageUrls,imageUrlsShort));
			}
		} else {
			holder.gridview.setVisibility(View.GONE);
		}

		// This listener's position parameter is the tapped image index and shadows the row
		// position. That index and the full-size URL list go to the image pager.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				imageBrower(position, imageUrls);
			}
		});

		// Each row gets its own comment adapter over that item's comment list, given the handler
		// and the row position.
		adapterCommen = new  TagCommentAdapter(mContext,items.get(position).getCommenBeanList(), R.layout.adapter_dynamic_comment_item,
				handler,position);//评论适配器
		holder.commentList.setAdapter(adapterCommen);

		//处理正文文字及@用户超链接
		ArrayList<String> arrayListAt = new ArrayList<String>();//被@的用户名
		ArrayList<String> arrayListAtUserIds = new ArrayList<String>();//被@的用户id
		String articleId = items.get(position).getArticleIds();
		try {

			// relateUsers is read as a JSON object whose values each carry an objectId. Only users
			// found in the cached user data are added, and any failure ends this pass with what
			// was added so far.
			AVObject avArticle =AVObject.parseAVObject(ArticleDataKeeper.getArticleData(mContext, articleId));
			JSONObject avUserRelatedUserId = (JSONObject) avArticle.get("relateUsers");
			JSONArray array = (JSONArray) avArticle.get("tags");
			if(avUserRelatedUserId!=null){
				Object[] objects = avUserRelatedUserId.values().toArray();
				for (int m = 0; m < objects.length; m++) {
					int[] r = new int[objects.length];
					JSONObject jsonObject = (JSONObject) objects[m];
					String userId = jsonObject.get("objectId").toString();
					AVObject avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext, userId));
					if(avUser!=null){
						arrayListAtUserIds.add(userId);
						String userName =  avUser.get("name").toString();
						arrayListAt.add(userName);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject avUserRelatedUserId = (JSONObject) AVObject.parseAVObject(ArticleDataKeeper.getArticleData(mContext, articleId)).get("relateUsers");
			if(avUserRelatedUserId!=null){
				Object[] objects = avUserRelatedUserId.values().toArray();
				for (int m = 0; m < objects.length; m++) {
					int[] r = new int[objects.length];
					JSONObject jsonObject = (JSONObject) objects[m];
					String userId = jsonObject.get("objectId").toString();
					AVObject avUser = AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext, userId));
					if(avUser!=null){
						arrayListAtUserIds.add(userId);
						String userName =  avUser.get("name").toString();
						arrayListAt.add(userName);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		String emojiStr = "" + items.get(position).getContent();
		SpannableString spannable= EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, emojiStr);
		if(arrayListAt.size()>0){
			spannable= EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, emojiStr);
			// Each occurrence of @name in the converted text becomes a link to that user's id, and
			// the search restarts just past each match. Example: in "hi @Ann and @Ann" the spans
			// cover 3–7 and 12–16, then indexOf returns -1 and the loop stops.
			for (int i=0;i<arrayListAt.size();i++){
				String spanText = spannable.toString();
				int index = 0;
				int start = 0;
				while(index!=-1){
					index = spanText.indexOf("@"+arrayListAt.get(i), start);
					if(index!=-1){
						spannable.setSpan(new TextSpanClick(arrayListAtUserIds.get(i)), index, index+("@"+arrayListAt.get(i)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start = index+("@"+arrayListAt.get(i)).length();
					}
				}

			}
		}

		// Both views carry the same text; the line count below and the more button decide which
		// one shows.
		holder.tv_desc_short.setText(spannable);
		holder.tv_desc_long.setText(spannable);
		holder.tv_desc_short.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		holder.tv_desc_long.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		//计算textview所占的行数
		float eachTextHeight = TextViewHeightUtil.getHeight(mContext, "一行",
				DisplayUtil.sp2px(mContext, 16),GetScreenWightHeight.getScreenHW(mContext)[0]);
		float eachTotal = TextViewHeightUtil.getHeight(mContext, spannable.toString(),
				DisplayUtil.sp2px(mContext, 16),GetScreenWightHeight.getScreenHW(mContext)[0]);
		int line = 0;
		// The casts bind to each operand, so the right side is integer division. Example: 130 over
		// 40 gives 3.25, above 3, so 4 lines; 120 over 40 is exactly 3, so 3 lines.
		if(eachTotal / eachTextHeight > (int) eachTotal / (int) eachTextHeight){
			line = (int) eachTotal / (int) eachTextHeight + 1;
		}else{
			line = (int) eachTotal / (int) eachTextHeight;
		}

		// Fewer than five lines need no more button. From five lines up the button shows, and a
		// text counted above 400 characters marks the row to open the detail page instead of
		// expanding.
		if (line<5){
			holder.bt_more.setVisibility(View.GONE);
			holder.tv_desc_long.setVisibility(View.GONE);
			isOpenOrOtherMap.put(position,false);
		}else {
			if(CountStringCnAndOther.countNum(emojiStr)>400){
				isOpenOrOtherMap.put(position,true);
			}else {
				isOpenOrOtherMap.put(position,false);
			}

			holder.bt_more.setVisibility(View.VISIBLE);
			holder.tv_desc_long.setVisibility(View.GONE);

		}

		// holder is a shared field that later getView calls reassign, so the listener captures
		// this row's holder in a local and acts on its own views.
		final ViewHolder rowHolder = holder;
		holder.bt_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: if the short view is shown and the text is not over the length
				// limit, expand in place; if it is over the limit, always send the detail message;
				// otherwise collapse back to the short view. Example: a 450-character, six-line
				// text skips the first branch on every press.
				if(isShowShortTextMap.get(position) && !isOpenOrOtherMap.get(position)){
					rowHolder.tv_desc_short.setVisibility(View.GONE);
					rowHolder.tv_desc_long.setVisibility(View.VISIBLE);
					isShowShortTextMap.put(position,false);
				}else {
					//跳转到动态详情
					if(isOpenOrOtherMap.get(position)){
						Message msg = new Message();
						msg.what = Values.GO_DYNAMIC_MORE;
						msg.obj = position;
						isShowShortTextMap.put(position,false);
						handler.sendMessage(msg);
					}else {
						rowHolder.tv_desc_short.setVisibility(View.VISIBLE);
						rowHolder.tv_desc_long.setVisibility(View.GONE);
						isShowShortTextMap.put(position,true);
					}

				}
				// A press that goes to the detail page leaves the label unchanged.
				if(!isOpenOrOtherMap.get(position)){
					toogleMoreButton(rowHolder.bt_more);
				}
			}
		});


		}else{
			convertView =  lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * 大图浏览
	 *
	 * @param position
	 * @param urls2
	 */

	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Passes the full-size URL list and the tapped index under the keys image_urls and
		// image_index.
		Intent intent = new Intent(mContext, BigImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	/**
	 * Flips the label between 展开 and 收起; any text other than 展开 becomes 展开.
	 */
	private void toogleMoreButton(Button btn) {

		String text = (String) btn.getText();
		String moreText = "展开";
		String lessText = "收起";
		if (moreText.equals(text)) {
			btn.setText(lessText);
		} else {
			btn.setText(moreText);
		}
	}

	/**
	 * Treats the description as expandable when the long view is taller than the short one, then
	 * shows only the short view; otherwise it shows only the long view. Before layout both heights
	 * are 0, which falls into the second case.
	 */
	private boolean mesureDescription(TextView shortView,
									  TextView longView) {
		boolean isExpandable = false;
		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();
		if (longHeight > shortHeight) {
			isExpandable = true;
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
		} else {
			isExpandable = false;
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
		}
		return isExpandable;
	}

	/**
	 * Measures an off-screen TextView holding the text at a pixel size, wrapping within
	 * deviceWidth and free to grow in height. The result is the pixel height of the wrapped text.
	 */
	private int measureTextViewHeight(String description, int textSize,
									  int deviceWidth) {
		TextView textView = new TextView(mContext);
		textView.setText(description);

		// int皆是px（像素）为单位
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// 照下列数据去测量 返回高度
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
				View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}

	/**
	 * Holds the views of one row, looked up once at inflation and stored as the row's tag.
	 */
	class ViewHolder {
		private RelativeLayout rl_root;
		private LinearLayout ll_zan,ll_comment,ll_share,ll_zan_user,ll_share_user;
		private FrameLayout fl_desc;
		private ImageView iv_avatar,iv_zan,iv_share,iv_comment,fragment_myself_ic_vip;
		private TextView tv_title, tv_city_and_province,tv_time,tv_zan,tv_comment,tv_share,tv_zanUser1,tv_shareUser1,tv_delet;
		private TextViewFixTouchConsume tv_desc_short;
		private TextViewFixTouchConsume tv_desc_long;
		private Button bt_more;
		private ArticleNoScrollGridView gridview;
		private CommentNoScrollListView commentList;
	}

	/**
	 * Clickable link carrying a user id or tag text, drawn in the reply color without an
	 * underline.
	 */
	private final class TextSpanClick extends ClickableSpan {
		private String id;
		public TextSpanClick(String s) {
			this.id = s;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {
			// The literal 详情 is ignored. An id containing # is a tag: every # is removed and the
			// rest goes to the handler, so #music# sends music. Any other id is a user id whose
			// cached name is shown in a toast; a failed lookup leaves the name empty.
			if(!id.equals("详情")){
				if(id.indexOf("#")!=-1){
					String tagClick = id.replace("#","");
					Message msg = handler.obtainMessage();
					msg.what = Values.REQUEST_TAG_ACTIVITY;
					msg.obj = tagClick;
					handler.sendMessage(msg);
				}else{
					String msgStr = "";
					try {
						AVUser avuserShare = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(mContext,id));
						msgStr =avuserShare.get("name").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext,"进入"+msgStr+"的个人信息页面",Toast.LENGTH_SHORT).show();
				}


			}
		}
	}

}
