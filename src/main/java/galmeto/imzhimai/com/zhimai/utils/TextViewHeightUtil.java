package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextViewHeightUtil {

    /**
     * The height in pixels that text at textSize pixels takes when wrapped within width pixels,
     * laid out as a plain TextView does (font padding included, no extra line spacing). Dividing
     * by the height of one line gives the line count. It builds no view, so it can run off the UI
     * thread. Null text measures as one empty line.
     */
    public static int getHeight(Context context, String text, int textSize, int width) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getHeight();
    }
}
