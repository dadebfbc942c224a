/*
 * Pages through one article's Share records, newest first. Each share's owner and the owner's
 * company are loaded inline.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

public class ArticleShareDS extends AVQueryDataSourceBase {
    private AVObject article;

    public ArticleShareDS(AVObject article) {
        this.article = article;
        // Needs the article assigned first, since reset reads it to build the query.
        reset();
    }

    @Override
    public void reset() {
        super.reset();

        // 获取分享的数据源
        AVQuery<AVObject> queryShare = new AVQuery<>("Share");
        queryShare.include("owner");
        queryShare.include("owner.company");
        // Restricts results to shares pointing at this article.
        queryShare.whereEqualTo("article", article);
        queryShare.addDescendingOrder("createdAt");
        this.query = queryShare;
    }
}
