package galmeto.imzhimai.com.zhimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Banner picture cell (layout item_cache_view). The image loader and Glide draw into it; the
 * banner code keeps the picture URL in its tag.
 */
public class CacheImageView extends ImageView {

    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
