/*
 * Pages through the current user's ArticleCollection rows, newest collection first. Each row
 * carries its article with the article's owner, company, images and related-user data loaded
 * inline. The snapshot and user-list fields are expanded down to their companies, and comment
 * snapshots include their owner and reply target. These are the fields that
 * AVQueryUser.queryUserAndSaveUser reads.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

public class MyArticleCollectionDS extends AVQueryDataSourceBase {

	public MyArticleCollectionDS() {
		reset();
	}

	@Override
	public void reset() {
		super.reset();
		
		// 获取收藏文章的数据源
		AVQuery<AVObject> queryCollection = new AVQuery<>("ArticleCollection");

		// Each include path below names a pointer field, up to three levels deep, that is loaded
		// inline with the row.
		queryCollection.include("article");
		queryCollection.include("owner");
		queryCollection.include("article.createdAt");
		queryCollection.include("article.owner");
		queryCollection.include("article.owner.company");
		queryCollection.include("article.images");
		queryCollection.include("article.company");
		queryCollection.include("article.zanUserSnapshot");
		queryCollection.include("article.relateUsers");

		queryCollection.include("article.zanUserIdList");
		queryCollection.include("article.zanUserIdList.company");

		queryCollection.include("article.shareUserIdList");
		queryCollection.include("article.shareUserIdList.company");

		queryCollection.include("article.commentUserIdList");
		queryCollection.include("article.commentUserIdList.company");

		queryCollection.include("article.zanUserSnapshot.company");
		queryCollection.include("article.shareUserSnapshot.company");


		queryCollection.include("article.shareUserSnapshot");
		// Comment snapshots need owner and to loaded, because AVQueryUser reads their object ids.
		queryCollection.include("article.commentSnapshot");
		queryCollection.include("article.commentSnapshot.owner");
		queryCollection.include("article.commentSnapshot.to");


		queryCollection.addDescendingOrder("createdAt");
		// The current user is read only when reset runs. A query built before a login change keeps
		// the earlier user until reset is called again.
		queryCollection.whereEqualTo("owner", AVUser.getCurrentUser());
		this.query = queryCollection;
	}
}
