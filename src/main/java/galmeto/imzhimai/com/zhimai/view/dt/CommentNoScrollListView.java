package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import galmeto.imzhimai.com.zhimai.activity.dynamic.ActivityDynamicMore;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.dt.DynamicEmojiPopwindow;
import galmeto.imzhimai.com.zhimai.dt.dArticleCommentAdapter;

/**
 * Comment list of a dynamic inside a list row. It is as tall as all its rows (it never scrolls
 * itself). After initalizeData, setMap, setPopWindow and setBtMore, notifyChangData shows the
 * dynamic's comment snapshot and, when the dynamic has more comments than that, the "查看全部"
 * label, which opens the dynamic's page.
 */
public class CommentNoScrollListView extends ListView {

    private dDynamicEntity entity;
    private DynamicEmojiPopwindow popWindow;
    private TextView btMore;
    private Map<Integer, Boolean> map;
    private int position;
    private boolean isScrolling;

    public CommentNoScrollListView(Context context) {
        super(context);
    }

    public CommentNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentNoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initalizeData(dDynamicEntity entity) {
        this.entity = entity;
    }

    /** The popup the comment rows use for replying. */
    public void setPopWindow(DynamicEmojiPopwindow popWindow) {
        this.popWindow = popWindow;
    }

    /** The label under the list that leads to all comments. */
    public void setBtMore(TextView btMore) {
        this.btMore = btMore;
    }

    /** map tells per data position whether that dynamic has comments; position is this row's. */
    public void setMap(Map<Integer, Boolean> map, int position) {
        this.map = map;
        this.position = position;
    }

    /** Whether the list was last refreshed by a pull; kept like the other row views do. */
    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    /** Rebuilds the comments of the current dynamic. */
    public void notifyChangData() {
        boolean hasComments = map != null && Boolean.TRUE.equals(map.get(position));
        if (entity == null || !hasComments || entity.commentSnapshot == null) {
            setAdapter(null);
            if (btMore != null) {
                btMore.setVisibility(View.GONE);
            }
            return;
        }
        setAdapter(new dArticleCommentAdapter(getContext(), entity, popWindow));
        if (btMore == null) {
            return;
        }
        if (entity.commentCount > entity.commentSnapshot.size()) {
            btMore.setVisibility(View.VISIBLE);
            btMore.setText("查看全部" + entity.commentCount + "条评论");
            final String articleId = entity.objectId;
            btMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActivityDynamicMore.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLocal", false);
                    bundle.putString("articleId", articleId);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        } else {
            btMore.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the list measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
