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
        queryArticle.whereEqualTo("tags", tag);
        queryArticle.addDescendingOrder("createdAt");
        this.query = queryArticle;
    }
}
