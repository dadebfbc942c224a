package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

/**
 * The dynamic feed: every article, newest first, each with its owner, company, images, tags and the
 * zan/share/comment snapshots in the same request.
 */
public class DTFeedDS extends AVQueryDataSourceBase {

    public DTFeedDS() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        this.query = articleQuery();
    }

    /**
     * Articles newest first, with the owner, company, images, tags and snapshots included; the
     * tag and owner lists add their condition to it.
     */
    static AVQuery<AVObject> articleQuery() {
        AVQuery<AVObject> queryArticle = new AVQuery<AVObject>("Article");
        queryArticle.include("owner");
        queryArticle.include("owner.company");
        queryArticle.include("images");
        queryArticle.include("company");
        queryArticle.include("zanUserSnapshot");
        queryArticle.include("relateUsers");
        queryArticle.include("tags");
        queryArticle.include("zanUserIdList");
        queryArticle.include("zanUserIdList.company");
        queryArticle.include("shareUserIdList");
        queryArticle.include("shareUserIdList.company");
        queryArticle.include("commentUserIdList");
        queryArticle.include("commentUserIdList.company");
        queryArticle.include("zanUserSnapshot.company");
        queryArticle.include("shareUserSnapshot.company");
        queryArticle.include("shareUserSnapshot");
        queryArticle.include("commentSnapshot");
        queryArticle.include("commentSnapshot.owner");
        queryArticle.include("commentSnapshot.to");
        queryArticle.addDescendingOrder("createdAt");
        return queryArticle;
    }
}
