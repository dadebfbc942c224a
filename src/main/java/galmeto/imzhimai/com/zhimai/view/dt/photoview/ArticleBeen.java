/*
 * Carries the data for one article shown in the photo view: author details, text, creation date,
 * like, comment and share counts, image URL lists and lists of related user IDs. It holds state
 * only and does no work of its own; each private field is reached through a plain getter and
 * setter pair that stores or returns the same reference. Object fields stay null and counts stay 0
 * until a setter is called, so readers must handle unset values.
 */
package galmeto.imzhimai.com.zhimai.view.dt.photoview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleBeen {

    //对象信息
    private String userName;
    private String text;
    private String logoUrl;
    private String companyAndLocation;
    //被赞和被评
    private int zanCount;
    private int commentCount;
    private int shareCount;
    /**
     * Held as a String with no format check; the setter accepts any value, including null or
     * empty.
     */
    private String articleId;


    //图片路径和缩略图
    private ArrayList<String> imagesUrlList,imagesUrlListShort;
    //相关用户的ID
    private ArrayList<String> zanUserList,shareUserList,commentUserList,toUserList,ownerUserList;
    //每一条评论就一个用户
    private ArrayList<String> articleCommenUserToList,articleCommenUserOwnerList;
    //把每一条评论都附上
    private ArrayList commentEachList,commentEachListId;
    //文章对象
    private List avArticle;

    /**
     * Returns the stored Date itself, not a copy, so changing it through the result also changes
     * this object; null until setCreateDate runs.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    private Date createDate;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * The short list is stored apart from imagesUrlList; nothing here keeps the two the same
     * length or order, so code pairing them by index must check both.
     */
    public ArrayList<String> getImagesUrlListShort() {
        return imagesUrlListShort;
    }

    public void setImagesUrlListShort(ArrayList<String> imagesUrlListShort) {
        this.imagesUrlListShort = imagesUrlListShort;
    }

    public ArrayList<String> getZanUserList() {
        return zanUserList;
    }

    public void setZanUserList(ArrayList<String> zanUserList) {
        this.zanUserList = zanUserList;
    }

    public ArrayList<String> getShareUserList() {
        return shareUserList;
    }

    public void setShareUserList(ArrayList<String> shareUserList) {
        this.shareUserList = shareUserList;
    }

    public ArrayList<String> getCommentUserList() {
        return commentUserList;
    }

    public void setCommentUserList(ArrayList<String> commentUserList) {
        this.commentUserList = commentUserList;
    }

    public ArrayList<String> getToUserList() {
        return toUserList;
    }

    /**
     * Like the other list getters, this returns the live list, so edits made by the caller are
     * seen by every other holder of this object.
     */
    public ArrayList<String> getArrayListAtUserIds() {
        return arrayListAtUserIds;
    }

    public void setArrayListAtUserIds(ArrayList<String> arrayListAtUserIds) {
        this.arrayListAtUserIds = arrayListAtUserIds;
    }

    /**
     * Raw ArrayList: the element type is not fixed, so readers must cast each element to whatever
     * the producer stored.
     */
    public ArrayList getJsonArrays() {
        return jsonArrays;
    }

    public void setJsonArrays(ArrayList jsonArrays) {
        this.jsonArrays = jsonArrays;
    }

    private ArrayList<String> arrayListAtUserIds;
    private ArrayList jsonArrays;
    public void setToUserList(ArrayList<String> toUserList) {
        this.toUserList = toUserList;
    }

    public ArrayList<String> getOwnerUserList() {
        return ownerUserList;
    }

    public void setOwnerUserList(ArrayList<String> ownerUserList) {
        this.ownerUserList = ownerUserList;
    }

    public ArrayList<String> getArticleCommenUserOwnerList() {
        return articleCommenUserOwnerList;
    }

    public void setArticleCommenUserOwnerList(ArrayList<String> articleCommenUserOwnerList) {
        this.articleCommenUserOwnerList = articleCommenUserOwnerList;
    }

    public ArrayList<String> getArticleCommenUserToList() {
        return articleCommenUserToList;
    }

    public void setArticleCommenUserToList(ArrayList<String> articleCommenUserToList) {
        this.articleCommenUserToList = articleCommenUserToList;
    }

    /**
     * commentEachList and commentEachListId are separate raw lists; any pairing of a comment with
     * its ID by index is kept only by the code that fills them.
     */
    public ArrayList getCommentEachList() {
        return commentEachList;
    }

    public void setCommentEachList(ArrayList commentEachList) {
        this.commentEachList = commentEachList;
    }

    public ArrayList getCommentEachListId() {
        return commentEachListId;
    }

    public void setCommentEachListId(ArrayList commentEachListId) {
        this.commentEachListId = commentEachListId;
    }

    /**
     * Raw List whose element type is set by whoever calls setAvArticle.
     */
    public List getAvArticle() {
        return avArticle;
    }

    public void setAvArticle(List avArticle) {
        this.avArticle = avArticle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public ArrayList<String> getImagesUrlList() {
        return imagesUrlList;
    }

    public void setImagesUrlList(ArrayList<String> imagesUrlList) {
        this.imagesUrlList = imagesUrlList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyAndLocation() {
        return companyAndLocation;
    }

    public void setCompanyAndLocation(String companyAndLocation) {
        this.companyAndLocation = companyAndLocation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Stores the argument unchecked, so a negative count is kept as given.
     */
    public void setCommentCount(int ommentCount) {
        this.commentCount = ommentCount;
    }
}
