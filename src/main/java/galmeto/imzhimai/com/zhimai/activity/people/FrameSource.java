// Stands in for the scanner's camera preview: it hands the frames of android.hardware.Camera
// preview callbacks to its listener when a camera opens, and otherwise delivers nothing. A test
// feeds it a picture with feed(Bitmap).
package galmeto.imzhimai.com.zhimai.activity.people;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Frames for ZxingSaoActivity, as ZXing luminance sources.
 */
public class FrameSource {

    /** Receives each frame, on the thread that delivers it (the main thread for the camera). */
    public interface FrameListener {
        void onFrame(LuminanceSource frame);
    }

    private FrameListener listener;
    private Camera camera;

    /** Starts delivering frames to the listener; without a camera that opens, none come. */
    public void start(FrameListener frameListener) {
        listener = frameListener;
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (listener == null || data == null) {
                        return;
                    }
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    listener.onFrame(new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false));
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            // No camera, no permission or no preview: no frames.
            stop();
            listener = frameListener;
        }
    }

    /** Stops delivering and releases the camera. */
    public void stop() {
        listener = null;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
            }
            camera = null;
        }
    }

    /** Delivers a picture as one frame, as the camera would. */
    public void feed(Bitmap bitmap) {
        if (listener == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        listener.onFrame(new RGBLuminanceSource(width, height, pixels));
    }
}
