/*
 * Renders each comment of one article as a single clickable line in a list: the author's name, an
 * optional reply-to name, then the comment text, with emoji and links. getView builds the line as
 * a SpannableStringBuilder, reusing a cached spannable from DynamicArticleFragment.listMapComment
 * when one exists for this list index and comment id. Spans and listeners do not act on their own;
 * they send Messages to the handler passed in. The static flag Values.IS_CLICK_USER_NAME links
 * span clicks and row clicks, so a tap on a name does not also count as a tap on the comment.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.Context;
import android.graphics.Color;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.commen.Values;
import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;
import galmeto.imzhimai.com.zhimai.utils.EmojiFaceConversionUtil;

public class ArticleCommentAdapter extends BaseAdapter {


	private ViewHolder holder = null;
	private int positionItem;
	private List<AVObject> list;
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	private int resourceId;
	private int positionList;
	private boolean isScrolling;

	private int posituionForDelet;

	/**
	 * Static, so it is shared by every adapter instance; getView sets it to false after each bind,
	 * and MyURLSpan reads it.
	 */
	private static boolean loadOnlyOnce = false;
	private String msgStr = "";
	private SpannableStringBuilder ssb;
	/**
	 * The constructor stores the caller's list here, but getView reads the cache from the static
	 * DynamicArticleFragment.listMapComment.
	 */
	private List<Map> listMapComment = new ArrayList<Map>();

	public ArticleCommentAdapter(Context context, List<AVObject> list,
								 List<Map> listMapComment, int resourceId, Handler handler, int positionList, boolean isScrolling) {

		this.list = list;

		this.context = context;
		this.handler = handler;
		this.resourceId = resourceId;
		this.positionList = positionList;
		this.listMapComment = listMapComment;
		this.isScrolling = isScrolling;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled: a new holder is made only when the list has no spare row, otherwise
		// the one stored in the view's tag is reused.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(resourceId, null);
			holder.commentItemContent = (TextView) convertView
					.findViewById(R.id.commentItemContent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		positionItem = position;

		AVObject comment = list.get(position);

		// An "owner" is required here; "to" is optional, and toId stays null when the comment is
		// not a reply.
		String ownerId = comment.getAVObject("owner").getObjectId();
		String toId = null;
		if (comment.getAVObject("to") != null) {
			toId = comment.getAVObject("to").getObjectId();
		}

		String ownerStr = "";
		String toStr = "";

		// Names come from user data cached by ArticleRelatedUserDataKeeper and parsed back into
		// AVUser objects; any exception leaves the names not yet resolved as "".
		try {
			AVUser userOwner = (AVUser) AVObject
					.parseAVObject(ArticleRelatedUserDataKeeper
							.getCommenSpanUserData(ownerId));
			if (userOwner != null){
				ownerStr = DynamicUtils.getDisplayName(userOwner, context);
			}

			AVUser userTo = (AVUser) AVObject
					.parseAVObject(ArticleRelatedUserDataKeeper
							.getCommenSpanUserData(toId));
			if (userTo != null){
				toStr = DynamicUtils.getDisplayName(userTo, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The concatenation turns a missing text into the string "null" rather than a null
		// reference.
		String emojiStr = "" + comment.getString("text");

		SpannableString spannable2;

		// reuse the cached spannable for this comment when available
		if(DynamicArticleFragment.listMapComment == null ||
				DynamicArticleFragment.listMapComment.size() <= positionList ||
				DynamicArticleFragment.listMapComment.get(positionList) == null||
				DynamicArticleFragment.listMapComment.get(positionList).size() <= position
				||DynamicArticleFragment.listMapComment.get(positionList).get(comment.getObjectId()) == null){

		// Emoji conversion runs only when the text contains both '[' and ']'; otherwise the text
		// stays plain.
		if(emojiStr.indexOf("[") != -1 && emojiStr.indexOf("]") != -1){
			spannable2 = EmojiFaceConversionUtil.getInstace()
					.getExpressionString(context, emojiStr);
		}else{
			spannable2 = new SpannableString(emojiStr);
		}


		}else{

			// Cached entries are keyed by comment object id inside the map for this list index.
			spannable2 = (SpannableString) DynamicArticleFragment.listMapComment.get(positionList).get(comment.getObjectId());

		}
		
		// With owner "Ann" and to "Bob" the prefix is "Ann回复Bob : "; the owner span covers 0..3
		// and the reply span 5..8, since "回复" is two characters.
		if(toStr != null && toStr.length() > 0){
			
			ssb = new SpannableStringBuilder(
					ownerStr+"回复" + toStr + " : ");
			ssb.append(spannable2);

			ssb.setSpan(new TextSpanClick(comment, "O"), 0, ownerStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.setSpan(
					new TextSpanClick(comment, "T"),
					ownerStr.length() + 2,
					toStr.length() + ownerStr.length()+2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}else{
			ssb = new SpannableStringBuilder(
					ownerStr+" : ");
			ssb.append(spannable2);
           
			ssb.setSpan(new TextSpanClick(comment, "O"), 0, ownerStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}

		holder.commentItemContent.setText(ssb);
		// Clears the shared flag after each bind, so MyURLSpan.onClick acts again.
		loadOnlyOnce = false;

		// While the list is not scrolling, every URLSpan in the shown text gets a TextSpanClick
		// over the same range, and the text is set again to show them.
		if (!isScrolling) {
			CharSequence text = holder.commentItemContent.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.commentItemContent.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				for (URLSpan url : urls) {
					@SuppressWarnings("unused")
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					
					// The "L" prefix marks a link for TextSpanClick, which strips it to get the
					// URL back.
					ssb.setSpan(new TextSpanClick(comment,"L"+url.getURL()),sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			holder.commentItemContent.setText(ssb);
		}
		
		holder.commentItemContent
				.setMovementMethod(LinkMovementMethod.getInstance());
		// Each bind attaches a fresh listener so the click reports this row's position, not one
		// from an earlier use of a recycled view.
		holder.commentItemContent.setOnClickListener(new TextviewClickListener(position));

		// Returning true consumes the long press, so no normal click follows it; the view itself
		// goes to the handler.
		holder.commentItemContent.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {

				Message msg = new Message();
				msg.what = Values.ARTICLE_COMMENT_MSG__LONG_CLICK;
				msg.obj = v;
				handler.sendMessage(msg);

				return true;
			}
		});

		return convertView;
	}

	private final class ViewHolder {

		private TextView commentItemContent;

	}

	/**
	 * Row click: both branches send ARTICLE_COMMENT_MSG_WHAT with arg1 = comment position, arg2 =
	 * list index and the comment as obj.
	 */
	private final class TextviewClickListener implements View.OnClickListener {

		private int position;

		public TextviewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			AVObject comment = list.get(position);
			String ownerId = comment.getAVUser("owner").getObjectId();
			Values.REPLY_OWNER_HINT = ownerId;

			// A span click has just set the flag; this resets it and sends nothing, so a tap on a
			// name does not also reply to the comment.
			if (!Values.IS_CLICK_USER_NAME) {
				String userId = AVUser.getCurrentUser().getObjectId();
				// When the current user wrote the comment, the position is kept and
				// REPLY_OWNER_HINT is set to "Alert" before the same message is sent.
				if (userId.equals(ownerId)) {
					posituionForDelet = position;
					Values.COMMENT_ADAPTER_FOR_COMMENT_CLICK_COMMENT = positionList;
					Values.REPLY_OWNER_HINT = "Alert";
					Message msg = new Message();
					msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
					msg.arg2 = positionList;
					msg.arg1 = position;
					msg.obj = comment;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = Values.ARTICLE_COMMENT_MSG_WHAT;
					msg.arg2 = positionList;
					msg.arg1 = position;
					msg.obj = comment;
					handler.sendMessage(msg);
				}
			} else {
				Values.IS_CLICK_USER_NAME = false;
			}

		}

	}

	/**
	 * whitchStr picks the action: "O" opens the author, "T" the replied-to user, and "L" followed
	 * by a URL opens that URL; all other values do nothing.
	 */
	private final class TextSpanClick extends ClickableSpan {

		private String whitchStr;
		private AVObject comment;

		public TextSpanClick(AVObject comment, String whitchStr) {
			this.whitchStr = whitchStr;
			this.comment = comment;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(
					R.color.danamic_reply_color));
			ds.setUnderlineText(false);// 设置是否显示下划线
		}
		@Override
		public void onClick(View v) {
			// Raised first so the row's click listener skips this tap.
			Values.IS_CLICK_USER_NAME = true;
			if (whitchStr.equals("O")) {
				msgStr = comment.getAVUser("owner").getObjectId();

				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = msgStr;
				handler.sendMessage(msg);

			} else if (whitchStr.equals("T")) {
				// A missing "to" user sends an empty id.
				msgStr = "";
				if (comment.getAVUser("to") != null) {
					msgStr = comment.getAVUser("to").getObjectId();
				}
				Message msg = new Message();
				msg.what = Values.GO_USER_INFO_BY_ONJECTID;
				msg.obj = msgStr;
				handler.sendMessage(msg);

			} else if (whitchStr.startsWith("L")) {
				
				// Removes the one-character "L" tag, leaving the URL.
				msgStr = whitchStr.substring(1);
				
				Message msg = new Message();
				msg.what = Values.GO_MY_WEB_VIEW;
				msg.obj = msgStr;
				handler.sendMessage(msg);
			}
		}
		}


	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

			// Acts only while loadOnlyOnce is false.
			if(!loadOnlyOnce){
			widget.setBackgroundColor(Color.parseColor("#00000000"));
			Toast.makeText(context, "" + mUrl, Toast.LENGTH_LONG);
			}
		}
	}
}
