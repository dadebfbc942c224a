package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;

/**
 * Converts between sp and pixels with the display's scaled density (which follows the user's font
 * size setting).
 */
public class DisplayUtil {

    /**
     * Rounded to the nearest pixel: 16sp at a scaled density of 3.0 gives 48.
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }
}
