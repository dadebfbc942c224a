package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

/**
 * Articles carrying one tag, newest first, each with its owner, company, images, tags and the
 * zan/share/comment snapshots in the same request.
 */
public class TagArticleDS extends AVQueryDataSourceBase {

    private String tag;

    public TagArticleDS(String tag) {
        this.tag = tag;
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        AVQuery<AVObject> queryArticle = DTFeedDS.articleQuery();
        queryArticle.whereEqualTo("tags", tag);
        this.query = queryArticle;
    }
}
