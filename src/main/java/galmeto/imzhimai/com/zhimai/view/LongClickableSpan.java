/*
 * A ClickableSpan that adds an abstract long-press callback for subclasses.
 */
package galmeto.imzhimai.com.zhimai.view;

import android.text.style.ClickableSpan;
import android.view.View;


public abstract class LongClickableSpan extends ClickableSpan{

    public abstract void onLongClick(View view);
}
