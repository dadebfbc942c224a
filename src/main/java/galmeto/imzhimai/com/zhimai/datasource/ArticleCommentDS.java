/*
 * Pages through one article's Comment objects, newest first. Each comment comes with its author,
 * its reply target and their companies loaded inline.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

public class ArticleCommentDS extends AVQueryDataSourceBase {
    private AVObject article;

    public ArticleCommentDS(AVObject object) {
        article = object;
        // Called after the article is set, because reset builds its filter from that field.
        reset();
    }

    @Override
    public void reset() {
        super.reset();

        // 评论数据源
        AVQuery<AVObject> query = new AVQuery<>("Comment");
        query.include("owner");
        query.include("owner.company");
        query.include("to");
        query.include("to.company");
        query.addDescendingOrder("createdAt");
        // Matches the article by object reference, so every page stays scoped to the same article.
        query.whereEqualTo("article", article);
        this.query = query;
    }
}
