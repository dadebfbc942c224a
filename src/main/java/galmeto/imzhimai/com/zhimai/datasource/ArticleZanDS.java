/*
 * Pages through the Zan records for one article, newest first. Each record's owner and owner
 * company are loaded inline.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

public class ArticleZanDS extends AVQueryDataSourceBase {
    private AVObject article;

    public ArticleZanDS(AVObject object) {
        article = object;
        // Called after article is set, because the rebuilt query filters on it.
        reset();
    }

    @Override
    public void reset() {
        super.reset();

        // 获取被赞的数据源
        AVQuery<AVObject> queryZan = new AVQuery<>("Zan");
        queryZan.include("owner");
        queryZan.include("owner.company");
        // Only Zan rows linked to this article are returned.
        queryZan.whereEqualTo("article", article);
        queryZan.addDescendingOrder("createdAt");
        this.query = queryZan;
    }
}
