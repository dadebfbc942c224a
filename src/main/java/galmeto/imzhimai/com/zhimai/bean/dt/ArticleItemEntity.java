/*
 * Holds one feed article for display: author avatar, title, text, location, image address lists,
 * several user-id lists, counters, comment beans, a styled SpannableString and an Android Handler.
 * The all-fields constructor fills nearly everything at once, and the getters and setters read or
 * replace single fields afterwards. Lists, the Handler and the SpannableString are kept by
 * reference with no copying, so changing a list returned by a getter changes this entity as well.
 * No field is derived from another; each holds exactly what a caller passed in.
 */
package galmeto.imzhimai.com.zhimai.bean.dt;

import android.os.Handler;
import android.text.SpannableString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple POJO representing a news item.
 * 
 */
public class ArticleItemEntity implements Serializable{

	/**
	 * Comment beans from the constructor or setCommenBeanList; kept apart from commentCount, which
	 * is set on its own.
	 */
	private List<CommentBean>  commenBeanList;
	 /**
	  * Raw, untyped list, so its element type is whatever the caller of the constructor or
	  * setJsonArrays put in; readers must cast the elements themselves.
	  */
	 private List jsonArrays;
	private String  strCityAndLocation;
	private String articleIds; // 文章的id
	private String avatar; // 头像
	private String title; // 名字
	private String content; // 内容
	private  ArrayList<String> imageUrls; // 存储网络图片的缩略图地址
	private  ArrayList<String> imageUrlsShort; // 显示的图片地址
	private  ArrayList<String> ownerUserList;
	private  ArrayList<String> arrayListAtUserIds;
	private  ArrayList<String> zanUserIds;
	private  ArrayList<String> shareUserIds;
	private  ArrayList<String> commentMyUserIds;
	/**
	 * Pre-built styled text supplied by the caller; this class only stores and returns it.
	 */
	private  SpannableString spannableList;

	/**
	 * Stored and returned exactly as passed; nothing in this class posts to it.
	 */
	private Handler handler;
	/**
	 * The three counters are plain ints set independently of zanUserIds, shareUserIds and
	 * commenBeanList; nothing here keeps a count equal to the size of its list.
	 */
	private int commentCount; // 评论数量
	private int zanCount; // 赞次数
	private int shareCount; // 分享次数
	private Date createDate;
	public SpannableString getSpannableList() {
		return spannableList;
	}
	public void setSpannableList(SpannableString spannableList) {
		this.spannableList = spannableList;
	}
	public ArrayList<String> getOwnerUserList() {
		return ownerUserList;
	}
	public void setOwnerUserList(ArrayList<String> ownerUserList) {
		this.ownerUserList = ownerUserList;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public ArrayList<String> getZanUserIds() {
		return zanUserIds;
	}

	public void setZanUserIds(ArrayList<String> zanUserIds) {
		this.zanUserIds = zanUserIds;
	}

	public ArrayList<String> getShareUserIds() {
		return shareUserIds;
	}

	public void setShareUserIds(ArrayList<String> shareUserIds) {
		this.shareUserIds = shareUserIds;
	}

	public String getArticleIds() {
		return articleIds;
	}
	public void setArticleIds(String articleIds) {
		this.articleIds = articleIds;
	}

	public ArrayList<String> getCommentMyUserIds() {
		return commentMyUserIds;
	}
	public void setCommentMyUserIds(ArrayList<String> commentMyUserIds) {
		this.commentMyUserIds = commentMyUserIds;
	}
	public ArrayList<String> getImageUrlsShort() {
		return imageUrlsShort;
	}

	public void setImageUrlsShort(ArrayList<String> imageUrlsShort) {
		this.imageUrlsShort = imageUrlsShort;
	}

	public ArrayList<String> getArrayListAtUserIds() {
		return arrayListAtUserIds;
	}
	public void setArrayListAtUserIds(ArrayList<String> arrayListAtUserIds) {
		this.arrayListAtUserIds = arrayListAtUserIds;
	}
	public List getJsonArrays() {
		return jsonArrays;
	}
	public void setJsonArrays(List jsonArrays) {
		this.jsonArrays = jsonArrays;
	}

	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getZanCount() {
		return zanCount;
	}
	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * Arguments are matched only by position, and several ArrayList<String> parameters sit side by
	 * side (imageUrlList and imageUrlShortList; zanUserIds, shareUserIds and ownerUserList), so
	 * swapping two of them still compiles. Each field is assigned straight from its parameter with
	 * no copy, default or null check, so a null argument leaves that field null.
	 */
	public ArticleItemEntity(String articleId, String avatart, String title, Date createAt , String strCityAndLocation, String cotent, int zanCount, int shareCount, int commentCount, ArrayList<String> imageUrlList, ArrayList<String>  imageUrlShortList, List<CommentBean> commenBeanList, Handler handler, ArrayList<String>  zanUserIds, ArrayList<String>  shareUserIds, ArrayList<String> ownerUserList, List jsonArrays, ArrayList<String> arrayListAtUserIds, SpannableString spannableList) {
		this.ownerUserList = ownerUserList;
		this.spannableList = spannableList;
		this.articleIds =  articleId;
		this.avatar = avatart;
		this.title = title;
		this.createDate = createAt;
		this.content =  cotent;
		this.imageUrls = imageUrlList;
		this.imageUrlsShort = imageUrlShortList;
		this.strCityAndLocation = strCityAndLocation;
		this.commenBeanList = commenBeanList;
		this.handler = handler;
		this.zanCount = zanCount;
		this.shareCount = shareCount;
		this.commentCount = commentCount;
		this.zanUserIds = zanUserIds;
		this.shareUserIds = shareUserIds;
		this. arrayListAtUserIds = arrayListAtUserIds;
		this.jsonArrays = jsonArrays;
	}
	public List<CommentBean> getCommenBeanList() {
		return commenBeanList;
	}
	public void setCommenBeanList(List<CommentBean> commenBeanList) {
		this.commenBeanList = commenBeanList;
	}
	public String getStrCityAndLocation() {
		return strCityAndLocation;
	}
	public void setStrCityAndLocation(String strCityAndLocation) {
		this.strCityAndLocation = strCityAndLocation;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<String>  getImageUrls() {
		return imageUrls;
	}
	public void setImageUrls(ArrayList<String>  imageUrls) {
		this.imageUrls = imageUrls;
	}
	/**
	 * Prints only avatar, title, strCityAndLocation, content and imageUrls; ids, counters and the
	 * other lists are left out.
	 */
	@Override
	public String toString() {
		return "ItemEntity [avatar=" + avatar + ", title=" + title + ", strCityAndLocation" + strCityAndLocation + ", content="
				+ content + ", imageUrls=" + imageUrls + "]";
	}

}
