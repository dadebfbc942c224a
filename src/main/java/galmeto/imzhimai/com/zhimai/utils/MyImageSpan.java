package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span that draws a drawable resource at a fixed size, e.g. an emoji at the height of one
 * text line. The drawable is loaded when the span is drawn; a resource that doesn't exist draws
 * nothing instead of throwing.
 */
public class MyImageSpan extends ImageSpan {
    private int width;
    private int height;

    public MyImageSpan(Context context, int resourceId, int width, int height) {
        super(context, resourceId);
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }
}
