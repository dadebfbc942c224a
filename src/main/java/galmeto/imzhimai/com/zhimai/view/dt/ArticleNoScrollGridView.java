package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.avos.avoscloud.AVFile;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.activity.dynamic.BigImagePagerActivity;
import galmeto.imzhimai.com.zhimai.adapter.dt.ArticleNoScrollGridAdapter;

/**
 * Picture grid of a dynamic inside a list row. It is as tall as all its rows (it never scrolls
 * itself). initalizeView fills it from the dynamic's images.
 */
public class ArticleNoScrollGridView extends GridView {

    private boolean isScrolling;

    public ArticleNoScrollGridView(Context context) {
        super(context);
    }

    public ArticleNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleNoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Passed on to the grid adapter: while true the cells show only the placeholder. */
    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    /**
     * Shows the thumbnails of images (two columns for one picture, three otherwise), or hides the
     * grid when there are none. A tap opens the full-size pictures at the tapped one.
     */
    public void initalizeView(List<AVFile> images) {
        if (images == null || images.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        final ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<String> thumbnailUrls = new ArrayList<String>();
        for (AVFile image : images) {
            imageUrls.add(image.getUrl());
            thumbnailUrls.add(image.getThumbnailUrl(true, 300, 300));
        }
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setNumColumns(imageUrls.size() == 1 ? 2 : 3);
        setAdapter(new ArticleNoScrollGridAdapter(getContext(), imageUrls, thumbnailUrls, isScrolling));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), BigImagePagerActivity.class);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", position);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
