package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

/**
 * Articles of one user, newest first, each with its owner, company, images, tags and the
 * zan/share/comment snapshots in the same request.
 */
public class WhoseArticleDS extends AVQueryDataSourceBase {

    private AVObject user;

    public WhoseArticleDS(AVObject user) {
        this.user = user;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        AVQuery<AVObject> queryArticle = DTFeedDS.articleQuery();
        queryArticle.whereEqualTo("owner", user);
        this.query = queryArticle;
    }
}
