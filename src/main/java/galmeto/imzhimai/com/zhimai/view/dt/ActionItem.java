package galmeto.imzhimai.com.zhimai.view.dt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One entry of a TitlePopup menu: its text and icon.
 */
public class ActionItem {

    public CharSequence mTitle;
    public Drawable mDrawable;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = ContextCompat.getDrawable(context, drawableId);
    }
}
