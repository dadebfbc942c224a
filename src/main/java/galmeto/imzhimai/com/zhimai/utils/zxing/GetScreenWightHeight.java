package galmeto.imzhimai.com.zhimai.utils.zxing;

import android.content.Context;
import android.util.DisplayMetrics;

public class GetScreenWightHeight {

    /**
     * The screen size in pixels: [0] is the width, [1] the height.
     */
    public static int[] getScreenHW(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
