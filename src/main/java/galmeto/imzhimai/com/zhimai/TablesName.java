/*
 * Names of the cloud tables the app queries: collected articles, articles, companies and comments.
 */
package galmeto.imzhimai.com.zhimai;

public class TablesName {
	/**
	 * 存放用户所收藏的文章id表
	 */
	public static final String ARTICLECOLLECTION = "ArticleCollection";
	/**
	 * 文章表
	 */
	public static final String ARTICLE = "Article";

	public static final String COMPANY = "company";

	/**
	 * 评论表
	 */
	public static final String COMMENT = "Comment";
}
