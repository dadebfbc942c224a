package galmeto.imzhimai.com.zhimai.utils.dt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the post being written. The lists are static, so they outlive the
 * screens that fill and show them; the publishing screen clears them.
 */
public class BimpTool {
    /**
     * How many entries of drr have been decoded into bmp so far.
     */
    public static int max = 0;
    /**
     * How many pictures the album screen lets the user pick; a web page can set it before opening
     * the picker.
     */
    public static int maxCount = 9;
    /**
     * The decoded pictures, in the order of drr.
     */
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * The file paths of the picked pictures.
     */
    public static List<String> drr = new ArrayList<String>();

    /**
     * Decodes the picture at path halved as often as needed until both sides are at most 1000
     * pixels; a 4000x3000 photo comes back as 1000x750.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
            i++;
        }
        in = new BufferedInputStream(new FileInputStream(path));
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
