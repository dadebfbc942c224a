/*
 * Picks a BigImageGestureDetector implementation by the running Android SDK level and attaches the
 * given listener before returning it.
 */
package galmeto.imzhimai.com.zhimai.view.dt.photoview.guestures;

import android.content.Context;
import android.os.Build;

public final class BigImageVersionedGestureDetector {

    public static BigImageGestureDetector newInstance(Context context,
                                                      BigImageOnGestureListener listener) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        BigImageGestureDetector detector;
        // Checks run from oldest to newest: below ECLAIR gets the Cupcake detector, ECLAIR up to
        // below FROYO the Eclair one, FROYO or later the Froyo one; SDK level 7 lands on Eclair.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new BigImageCupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new BigImageBigImageEclairGestureDetector(context);
        } else {
            detector = new BigImageFroyoGestureDetector(context);
        }

        detector.setOnGestureListener(listener);

        return detector;
    }

}
