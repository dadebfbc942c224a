package galmeto.imzhimai.com.zhimai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local picture scaled down, so large camera photos don't run out of memory.
 */
public class DecodeLocalBitmapSafe {

    /**
     * The sample size is the largest power of two that keeps the picture at least reqWidth x
     * reqHeight; for example a 4000x3000 photo asked for 960x960 is decoded at 1/2, 2000x1500.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap getFitSampleBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
