/*
 * Renders one article as the only row of a list: the owner header, text with clickable mentions,
 * tags and links, an image grid, like/share/comment counters, and a nested list that switches
 * between comments, shares and likes. Each user action is sent as a Message to the Handler given
 * to the constructor, with a code from Values and the position, article, owner or user id as
 * payload. The adapter does no network work itself. getView must run before setAdapter, because
 * setAdapter and the click listeners work through the static holder. The whichAdapter field keeps
 * the selected tab across rebinds.
 */
package galmeto.imzhimai.com.zhimai.adapter.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.bean.dt.CommentBean;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.dt.ArticleItemAdapter;
import galmeto.imzhimai.com.zhimai.dt.DynamicUtils;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;
import galmeto.imzhimai.com.zhimai.utils.ToolDateTime;
import galmeto.imzhimai.com.zhimai.view.LongClickableSpan;
import galmeto.imzhimai.com.zhimai.view.dt.ArticleNoScrollGridView;
import galmeto.imzhimai.com.zhimai.view.dt.TextViewFixTouchConsume;

public class ArticleSingleAdapter extends BaseAdapter {
	/**
	 * These three static flags are shared by every instance. After each setAdapter call, exactly
	 * one of them is true: the one for the list it just showed.
	 */
	private static boolean showCommenAdpter= false;
	private static boolean showZanAdpter= false;
	private static boolean showShareAdpter= false;
	/**
	 * getView overwrites this with the row position. Because getCount returns at most 1, that
	 * position is always 0.
	 */
	private  int postionForDel;
	private  TextView tv_loading ;
	private  TextView tv_loading_null ;
	boolean isFirstCreated = true;
	/**
	 * This is static and assigned in the constructor, so every instance uses the context of the
	 * most recently constructed adapter.
	 */
	private static Context mContext;


	ArrayList<String> companyIdList = null;
	ArrayList<CommentBean> replyBeanList = null;
	private  boolean isZanFirst = true;
	private  boolean isCommentFirst = true;
	private  boolean isShareFirst = true;

	/**
	 * This is static. setAdapter and the tab listeners use this field rather than a per-view
	 * holder, so it always refers to the holder of the last view bound in getView.
	 */
	private static ViewHolder holder;

	/**
	 * This is set only when a new row view is inflated. TextSpanClick sends it as the payload for
	 * the "详情" span id.
	 */
	private  int posotionCommen;
	private  List<AVObject> zanLists;
	private  List<AVObject> shareLists;
	private  List<AVObject> commentLists;

	private AVObject avArticle;

	/**
	 * The selected sub-list: 0 is comments, 1 is shares, 2 is likes. Tab clicks update it, and
	 * each getView re-applies it, so a rebind keeps the current tab.
	 */
	private  int whichAdapter = 0;

    /**
     * This receives every user action as a Message. The adapter itself only fills in the what code
     * and the payload.
     */
    private  Handler handler;
    public int  getPostionForDel() {
        return postionForDel;
    }

    public  void  setPostionForDel(int postionForDel) {
        this. postionForDel = postionForDel;
    }
    public static  void setWitchAdapter (int flag){


	}

	/**
	 * These are public statics. Each setAdapter call replaces one of them with a new instance, so
	 * each holds the last adapter created for its list across all instances.
	 */
	public static ArticleSingleCommentAdapter commentAdapter;
	public static ArticleSingleShareAdapter shareAdapter;
	public static ArticleSingleZanAdapter zanAdapter;
	/**
	 * The three lists are stored as given and must be non-null, because setAdapter calls size() on
	 * them.
	 */
	public ArticleSingleAdapter(Handler handler, Context context, AVObject avArticle, List<AVObject> commentLists,List<AVObject> shareLists,List<AVObject> zanLists) {
		super();
		this.mContext = context;
		this.handler = handler;
		this.avArticle = avArticle;
        this.zanLists = zanLists;
        this.shareLists = shareLists;
        this.commentLists = commentLists;
	}

    public List<AVObject> getZanLists() {
        return zanLists;
    }

    /**
     * Setting a list here does not change the screen by itself. The new list appears only when
     * setAdapter runs again, either from a tab click or from getView on rebind.
     */
    public void setZanLists(List<AVObject> zanLists) {
        this.zanLists = zanLists;
    }

    public List<AVObject> getShareLists() {
        return shareLists;
    }

    public void setShareLists(List<AVObject> shareLists) {
        this.shareLists = shareLists;
    }

	public List<AVObject> getCommentLists() {
		return commentLists;
	}

	public void setCommentLists(List<AVObject> commentLists) {
		this.commentLists = commentLists;
	}
	/**
	 * The like count is the length of zanUserIdList, not a stored counter. For example, a list of
	 * 3 ids gives 3, and a missing list gives 0.
	 */
	private Integer getArticleZanCount(AVObject avArticle){
		if (avArticle.getList("zanUserIdList")!= null){
			return avArticle.getList("zanUserIdList").size();
		}else {
			return 0;
		}
	}
	/**
	 * Builds the location line as the company's "sn" value plus a space, followed by the province
	 * and city with no separator between them. For example, sn "ABC", province "P" and city "C"
	 * give "ABC PC". With no company the result is "PC", and with none of the three it is "".
	 */
	private String getCL(AVUser owner){
		String cl = "";
		//公司
		if (owner.getAVObject("company") != null){
			cl = owner.getAVObject("company").get("sn") + " ";
		}
		//省份
		if (owner.getString("province")!= null){
			cl += owner.getString("province");
		}
		//城市
		if(owner.getString("city") != null){
			cl += owner.getString("city");
		}
		return cl;
	}
	/**
	 * Returns true only when a user is logged in and their objectId appears in zanUserIdList. It
	 * returns false for a null article, no current user, or a missing or empty list.
	 */
	private boolean haveZanArticle(AVObject avArticle) {

		if(avArticle != null && AVUser.getCurrentUser()!= null) {
			List<String> list = avArticle.getList("zanUserIdList");
			if(list == null || list.size() == 0){
				return false;
			}else {
				return list.contains(AVUser.getCurrentUser().getObjectId());
			}
		}
		return false;
	}
	/**
	 * Same test as the like check, but against shareUserIdList.
	 */
	private boolean haveSharedArticle(AVObject avArticle) {
		if(avArticle != null && AVUser.getCurrentUser()!= null) {
			List<String> list = avArticle.getList("shareUserIdList");
			if(list == null || list.size() == 0){
				return false;
			}else {
				return list.contains(AVUser.getCurrentUser().getObjectId());
			}
		}
		return false;
	}



	@Override
	public int getCount() {
		// There is at most one row: the article, or nothing when it is null.
		return avArticle == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return avArticle;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once when a row is inflated, then cached in the holder through the
		// view's tag so reused views skip findViewById.
		if(convertView == null){
			posotionCommen = position;
			holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_dynamic_single, null);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_city_and_province = (TextView) convertView.findViewById(R.id.tv_city_and_province);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.gridview = (ArticleNoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.commentList = (ListView) convertView.findViewById(R.id.commentList);
			holder.tv_delet = (TextView) convertView.findViewById(R.id.tv_delet);
			holder.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
			holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
			holder.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.tv_zan_adapter = (TextView) convertView.findViewById(R.id.tv_zan_adapter);
            holder.tv_share_adapter = (TextView) convertView.findViewById(R.id.tv_share_adapter);
            holder.tv_comment_adapter = (TextView) convertView.findViewById(R.id.tv_comment_adapter);
			holder.tv_loading = (TextView) convertView.findViewById(R.id.tv_loading);
			holder.tv_loading_null = (TextView) convertView.findViewById(R.id.tv_loading_null);
            holder.fragment_myself_ic_vip = (ImageView) convertView.findViewById(R.id.fragment_myself_ic_vip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The article must have an owner. The owner's "vip" flag later decides the title color and
		// the badge.
		final AVUser owner = avArticle.getAVUser("owner");
		 final boolean isVip = owner.getBoolean("vip");
		if (isFirstCreated){
			showCommenAdpter = true;
		}
		postionForDel = position;
		holder.tv_city_and_province.setText(getCL(owner));
		// Text and listener are cleared on every bind so a reused view never keeps a delete action
		// from a previous bind.
		holder.tv_delet.setText("");
		holder.tv_delet.setOnClickListener(null);
		// The delete action is offered only when the logged-in user's objectId equals the owner's.
		// The position travels as a boxed Integer in obj.
		if(AVUser.getCurrentUser() != null && owner.getObjectId() != null && owner.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
			holder.tv_delet.setVisibility(View.VISIBLE);
			holder.tv_delet.setText("删除");
			holder.tv_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除帖子
					Message msg = new Message();
					msg.what = Values.DELET_ARTICLE;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			});
		}
		//点赞
		holder.tv_zan.setText("赞");
		// When the count is above zero, the number replaces the label, and the highlighted icon
		// shows only if the current user is among the likers. For example, two likes including the
		// viewer show "2" with zan02.
		int countZan = getArticleZanCount(avArticle);

		holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan01);
		if (countZan >0){
			holder.tv_zan.setText(countZan + "");
			if (haveZanArticle(avArticle)){
				holder.iv_zan.setImageResource(R.drawable.activity_dynamic_dt_zan02);
			}

		}else {
			holder.tv_zan.setText("赞");
		}
		// The like action is only reported: position goes in arg1 and the article in obj, and the
		// handler performs the update.
		holder.ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_ZAN_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = avArticle;
				handler.sendMessage(msg);
			}
		});
		//分享
		holder.tv_share.setText("分享");
		// Unlike likes, the share count comes from the stored shareCount field. Only the
		// highlighted icon depends on shareUserIdList.
		int countShare = avArticle.getInt("shareCount");
		holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan01);
		if (countShare >0){
			holder.tv_share.setText(countShare+"");
			if (haveSharedArticle(avArticle)){
				holder.iv_share.setImageResource(R.drawable.activity_dynamic_dt_kuosan02);
			}

		}else {
			holder.tv_share.setText("分享");
		}
		holder.ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = Values.ARTICLE_SHARE_MSG_WHAT;
				msg.arg1 = position;
				msg.obj = avArticle;
				handler.sendMessage(msg);
			}
		});

		//评论
		holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun01);
		// The comment icon is highlighted when the current user appears in commentUserIdList. The
		// number shown comes separately from the commentCount field.
		List<String> commentUserIdList = avArticle.getList("commentUserIdList");
		if(AVUser.getCurrentUser() != null && commentUserIdList != null) {
			if (commentUserIdList.contains(AVUser.getCurrentUser().getObjectId())) {
				holder.iv_comment.setImageResource(R.drawable.activity_dynamic_dt_pinglun02);
			}
		}
		holder.tv_comment.setText("评论");
		int countComment= avArticle.getInt("commentCount");

		if(countComment> 0){
			holder.tv_comment.setText(countComment + "");
		}else {
			holder.tv_comment.setText("评论");
		}
		// The static hint is reset to the comment wording before sending, so the receiver opens a
		// comment rather than a reply. Here the position goes in arg2, not arg1 as for likes and
		// shares, and the owner goes in obj.
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论
				//设置评论/回复内容提示默认为评论
				Values.REPLY_OWNER_HINT = "评论";
				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
				msg.arg2 = position;
				msg.obj = owner;
				handler.sendMessage(msg);

			}
		});
		//时间
		holder.tv_time.setText(ToolDateTime.formatFriendly(avArticle.getCreatedAt()));
		//头像
		AVFile avatar = owner.getAVFile("profile");
		// The placeholder is set first so a reused view does not show the previous avatar while
		// Glide loads. Glide requests a 150×150 thumbnail and falls back to the same placeholder
		// on error.
		holder.iv_avatar.setImageResource(R.drawable.fragment_people_back_list_icon);
		if (avatar != null){
			Glide.with(mContext)
			.load(avatar.getThumbnailUrl(true, 150, 150))
			.error(R.drawable.fragment_people_back_list_icon)
			.crossFade()
			.into(holder.iv_avatar);
		}


		// Tapping the avatar sends the owner's objectId so the handler can open that user's
		// profile.
		holder.iv_avatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = owner.getObjectId();
				handler.sendMessage(msg);
			}
		});

		holder.commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// This only logs when the last item is visible after scrolling stops.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						System.out.println("=======----/加载更多功能的代码");
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		holder.tv_title.setText(DynamicUtils.getDisplayName(owner,mContext));
        // The title is black by default. VIP owners get an orange title and a visible badge, and
        // all others have the badge removed.
        holder.tv_title.setTextColor(Color.parseColor("#000000"));
		holder.tv_title.setVisibility(View.VISIBLE);
        if(isVip) {
            holder.fragment_myself_ic_vip.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(Color.parseColor("#ff7800"));
        }else {
            holder.fragment_myself_ic_vip.setVisibility(View.GONE);
            holder.tv_title.setTextColor(Color.parseColor("#000000"));
		  }

		// The full-size URLs and the 300×300 thumbnails are filled in the same order, so a tapped
		// grid position indexes the same image in imageUrls for the big viewer.
		final ArrayList<String> imageUrls = new ArrayList<String>();
		ArrayList<String> thumbnailUrls = new ArrayList<String>();
		List<AVFile> images = (List<AVFile>) avArticle.getList("images");
		if (images != null)
		for(AVFile image :images) {
			imageUrls.add(image.getUrl());
			thumbnailUrls.add(image.getThumbnailUrl(true, 300, 300));
		}
        // imageUrls is always created above, so only the empty check matters here. An article with
        // no images hides the grid.
        if(imageUrls == null || imageUrls.size() == 0){
            holder.gridview.setVisibility(View.GONE);
        }else {
            holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // A single image is laid out in a two-column grid, so it takes half the width instead
            // of a third.
            if (imageUrls.size() == 1) {
                holder.gridview.setNumColumns(2);
                holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls,thumbnailUrls,false));
            }else {
                holder.gridview.setNumColumns(3);
                holder.gridview.setAdapter(new ArticleNoScrollGridAdapter(mContext, imageUrls,thumbnailUrls,false));

            }
        }


		// The inner position is the tapped image index, and it shadows the row position.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position,imageUrls);
			}
		});

		// Each of 0, 1 and 2 re-applies the selected tab on every bind. Any other value leaves the
		// nested list as it is.
		if (whichAdapter== 0){
			setAdapter(whichAdapter);
		}else if (whichAdapter==1){
			setAdapter(whichAdapter);
		}else if (whichAdapter==2){
			setAdapter(whichAdapter);
		}
        // Tab mapping: likes set 2, shares 1, comments 0. Storing the value in whichAdapter keeps
        // the tab after a rebind.
        holder.tv_zan_adapter .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter = 2;
				setAdapter(whichAdapter);
			}
		});
        holder.tv_share_adapter .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter = 1;
				setAdapter(whichAdapter);
			}
		});
        holder.tv_comment_adapter .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichAdapter = 0;
				setAdapter(whichAdapter);
			}
		});

		//处理内容
		//内容
		int index = 0 ;
		String body = avArticle.getString("text");
		// Missing text is treated as an empty body, so the span logic below always has a string to
		// work on.
		if(body == null){
			body = "";
		}
		// 表情
		Spannable spannableString = null;
		// Emoji conversion runs only when both brackets occur. For example, "hi [x]" goes through
		// EmojiFaceConversionUtil, while "hi" is wrapped as plain text.
		if(body.indexOf("[") != -1 && body.indexOf("]") != -1){
			spannableString = EmojiFaceConversionUtil.getInstace().getExpressionString(mContext, body);
		}else{
			spannableString = new SpannableString(body);
		}
		//处理tag
		List<String> tags = avArticle.getList("tags");
		// Each tag is appended as " #tag". For example, tags ["a","b"] after body "x" give the
		// text "x #a #b".
		String tagsStr = "";
		if(tags != null && tags.size() >0){
			for(String tag :tags){
				tagsStr += " #" + tag;
			}

		}
		SpannableStringBuilder spannable2 = new SpannableStringBuilder("");
		spannable2.append(spannableString);
		//正文和标签的内容一起显示可以点击
		spannable2.append(tagsStr);

		//处理@的人
		if (avArticle.has("relateUsers")){
			JSONObject avUserRelatedUserId = avArticle.getJSONObject("relateUsers");
			if(avUserRelatedUserId!= null){
				Iterator<String> nameKeysIterator = avUserRelatedUserId.keys();
				while (nameKeysIterator.hasNext()) {
					String key = nameKeysIterator.next();
					try {
						JSONObject obj = (JSONObject) avUserRelatedUserId.get(key);
						//每个人
						AVUser avuserAt = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData((String) obj.get("objectId")));
						String name = avuserAt.getString("name");
						int whitch  = 0;
						int start  = 0 ;
						while(whitch != -1) {

							// The search restarts one character after each match and ends when
							// indexOf returns -1. For example, body "@Li hi @Li" with name "Li"
							// matches at 0 and 7, giving spans 0–3 and 7–10, each with id "@" plus
							// the objectId.
							whitch = body.indexOf("@" + name,start);
							// 从本次匹配之后继续查找
							start = whitch + 1;

							if(whitch != -1){
							spannable2.setSpan(new TextSpanClick("@" + avuserAt.getObjectId()), whitch,
									whitch + "@".length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						}
						}
					}  catch (JSONException e1) {
						e1.printStackTrace();
					}catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// The text is set here before the tag and link spans are added, and set again once they
		// are in place.
		holder.tv_content.setText(spannable2);
		//处理标签
		if(tags != null && tags.size() >0) {
			String strS2 = spannable2.toString();
			index = 0;
			if (tags.size() == 1) {
				String strS = "#";
				index = strS2.indexOf(strS + tags.get(0), index);
				spannable2.setSpan(new TextSpanClick(("#tag" + tags.get(0))), index, index + strS.length() + tags.get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				int startIndex = 0;
				for (int i = 0; i < tags.size(); i++) {
					if (i == 0) {
						startIndex = 0;
						String strS = "#";
						index = strS2.indexOf(strS + tags.get(0), startIndex);
						spannable2.setSpan(new TextSpanClick(("#tag" + tags.get(0))), index, index + strS.length() + tags.get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						String strS = "#";
						startIndex = strS2.indexOf(strS + tags.get(i - 1), startIndex);
						index = strS2.indexOf(strS + tags.get(i), startIndex);
						spannable2.setSpan(new TextSpanClick(("#tag" + tags.get(i))), index, index + strS.length() + tags.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		//http
		CharSequence text = holder.tv_content.getText();
		if (text instanceof Spannable) {
			int end = text.length();


			Spannable sp = (Spannable) holder.tv_content.getText();

			URLSpan[] urls1 = sp.getSpans(0, end, URLSpan.class);

			for (URLSpan url : urls1) {
				spannable2.setSpan(new TextSpanClick(("L链接" + url.getURL())), sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable2.setSpan(new NoUnderlineSpan(), sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

		}
		//网址
		holder.tv_content.setText(spannable2);
		//可点击
		holder.tv_content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		// The displayed text is captured once per bind. On long press it is stored in the static
		// Values.TEXT_FOR_COPY_CONTENT, the view is sent in obj, and returning true consumes the
		// press.
		final CharSequence strTextForCopy = holder.tv_content.getText();

		holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = Values.LONGC_CLICK_POPWINDOW;
				msg.arg1 = position;
				msg.obj = (Object) v;
				Values.TEXT_FOR_COPY_CONTENT = strTextForCopy;
				handler.sendMessage(msg);
				return true;
			}
		});
        return convertView;
    }

    /**
     * Opens BigImagePagerActivity with the full-size URL list and the index of the tapped image.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, BigImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    //切换评论/分享/点赞列表
    void setAdapter(int whichAdapter) {
        // Each call decodes the underline bitmap again and builds a new sub-adapter from the
        // current list field, which is how list changes made through the setters become visible.
        Bitmap bm;
        Drawable drableButtom ;
        bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dynamic_select_bg);
        drableButtom = new BitmapDrawable(mContext.getResources(), bm);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // here or the underline would not appear.
        drableButtom.setBounds(0, 0,drableButtom.getMinimumWidth(), drableButtom.getMinimumHeight());
		// Each branch follows the same pattern. The chosen tab gets the underline drawable and the
		// blue text color, the other two are cleared to black, and an empty list hides the
		// ListView and shows tv_loading_null. tv_loading is hidden in every branch.
		if(whichAdapter == 0){
			isCommentFirst = false;
            holder.tv_zan_adapter .setCompoundDrawables(null,null,null,null);
            holder.tv_comment_adapter.setCompoundDrawables(null,null,null,drableButtom);
            holder.tv_share_adapter.setCompoundDrawables(null,null,null,null);
			showCommenAdpter = true;
			showZanAdpter = false;
			showShareAdpter = false;
            if (commentLists.size() > 0){
                holder.commentList.setVisibility(View.VISIBLE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.GONE);
            }else {
                holder.commentList.setVisibility(View.GONE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.VISIBLE);
            }
            holder.tv_share_adapter.setTextColor(Color.parseColor("#000000"));
            holder.tv_zan_adapter.setTextColor(Color.parseColor("#000000"));
            holder.tv_comment_adapter.setTextColor(Color.parseColor("#1e86f1"));
            commentAdapter  = new ArticleSingleCommentAdapter(handler,mContext,commentLists);
            holder.commentList.setAdapter(commentAdapter );
		}else if(whichAdapter == 1){
			isShareFirst = false;
            holder.tv_zan_adapter .setCompoundDrawables(null,null,null,null);
            holder.tv_comment_adapter.setCompoundDrawables(null,null,null,null);
            holder.tv_share_adapter.setCompoundDrawables(null,null,null,drableButtom);

            showCommenAdpter = false;
			showZanAdpter = false;
			showShareAdpter = true;
            if(shareLists.size() > 0) {
                holder.commentList.setVisibility(View.VISIBLE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.GONE);
            }else {
                holder.commentList.setVisibility(View.GONE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.VISIBLE);
            }
            holder.tv_share_adapter.setTextColor(Color.parseColor("#1e86f1"));
            holder.tv_zan_adapter.setTextColor(Color.parseColor("#000000"));
            holder.tv_comment_adapter.setTextColor(Color.parseColor("#000000"));
            shareAdapter  = new ArticleSingleShareAdapter(handler,mContext,shareLists);
            holder.commentList.setAdapter(shareAdapter);
		}else if(whichAdapter == 2){
			isZanFirst = false;
            holder.tv_zan_adapter .setCompoundDrawables(null,null,null,drableButtom);
            holder.tv_comment_adapter.setCompoundDrawables(null,null,null,null);
            holder.tv_share_adapter.setCompoundDrawables(null,null,null,null);

            showCommenAdpter = false;
			showZanAdpter = true;
			showShareAdpter = false;
            if(zanLists.size() > 0){
                holder.commentList.setVisibility(View.VISIBLE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.GONE);
            }else {
                holder.commentList.setVisibility(View.GONE);
				holder.tv_loading.setVisibility(View.GONE);
				holder.tv_loading_null.setVisibility(View.VISIBLE);
            }
            holder.tv_share_adapter.setTextColor(Color.parseColor("#000000"));
            holder.tv_zan_adapter.setTextColor(Color.parseColor("#1e86f1"));
            holder.tv_comment_adapter.setTextColor(Color.parseColor("#000000"));
            zanAdapter  = new ArticleSingleZanAdapter(handler,mContext,zanLists);
            holder.commentList.setAdapter(zanAdapter);
		}
	}
	/**
	 * Holds the views found in one inflated row, stored as the row's tag.
	 */
	class ViewHolder {
		private TextView tv_title;
		private TextView tv_time;
		private ImageView iv_avatar;
		private TextView tv_city_and_province;
		private TextView tv_content;
		private ArticleNoScrollGridView gridview;
		private ListView commentList;
		private TextView tv_delet;
		private ImageView iv_zan;
		private ImageView iv_share;
		private ImageView iv_comment;
		private TextView tv_zan;
		private TextView tv_comment;
		private TextView tv_share;
		private LinearLayout ll_zan;
		private LinearLayout ll_comment;
		private LinearLayout ll_share;
		private TextView tv_zan_adapter;
		private TextView tv_share_adapter;
		private TextView tv_comment_adapter;
		private TextView tv_loading;
        private  ImageView fragment_myself_ic_vip;
        private TextView tv_loading_null;
	}
	private final class TextSpanClick extends ClickableSpan {
		private String id ;
	    public TextSpanClick(String id) {
	        this.id = id;
	    }
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        super.updateDrawState(ds);
	        // Every span drawn by this class uses the reply color from resources and has no
	        // underline.
	        ds.setColor(mContext.getResources().getColor(R.color.danamic_reply_color));
	        ds.setUnderlineText(false);
	    }
	    @Override
	    public void onClick(View v) {
	        // 点击后的行为
			if (id.equals("全文")) {
				Toast.makeText(mContext,"全文",Toast.LENGTH_SHORT).show();
			}else if (id.equals("详情")){
				Message msg = handler.obtainMessage();
				msg.what = Values.GO_DYNAMIC_MORE;
				msg.obj = posotionCommen;
				handler.sendMessage(msg);
			}else if(id.startsWith("#tag")){
				String tagClick = id.replace("#tag", "");
				Message msg = handler.obtainMessage();
				msg.what = Values.REQUEST_TAG_ACTIVITY;
				msg.obj = tagClick;
				handler.sendMessage(msg);
			}else if(id.startsWith("@")){
				try {
					// The user data is parsed and its name read before sending. If the keeper has
					// no data or parsing fails, the exception is printed and no message is sent.
					AVUser avuserAt = (AVUser) AVObject.parseAVObject(ArticleRelatedUserDataKeeper.getCommenSpanUserData(id.replace("@", "")));
					avuserAt.get("name").toString();

					String userId = id.replace("@", "");
					Message msg = new Message();
					msg.what = Values.GO_USER_INFO_BY_ONJECTID;
					msg.obj = userId;
					handler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}else if(id.startsWith("L链接")){
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				//全局变量保存URL
				ArticleItemAdapter.setUrlForWeb(id.replace("L链接", ""));
				handler.sendMessage(msg);
			}else if(id.indexOf("Z") != -1){//点赞的人
				String userId = id.replace("Z", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}else if(id.indexOf("S") != -1){
				String userId = id.replace("S", "");
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = userId;
				handler.sendMessage(msg);
			}
		}
	}

    /**
     * Used over link ranges to keep the link color while removing the underline.
     */
    public final class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
	/**
	 * A long-click span that clears the widget's tag when tapped and does nothing on long press.
	 * Its drawing keeps the parent style without an underline.
	 */
	class MyLongClickableSpan extends LongClickableSpan {
		String content;
		public MyLongClickableSpan(String content) {
			this.content = content;
		}
		@Override
		public void onLongClick(View widget) {
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			if(widget.getTag() != null){
				widget.setTag(null);
			}
		}
	}
}
