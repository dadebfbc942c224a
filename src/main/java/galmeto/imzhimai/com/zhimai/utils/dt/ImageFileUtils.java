package galmeto.imzhimai.com.zhimai.utils.dt;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import galmeto.imzhimai.com.zhimai.Global;

/**
 * Keeps the compressed copies of the pictures being published in one folder, SDPATH, as
 * "name.JPEG".
 */
public class ImageFileUtils {
    public static String SDPATH = Global.zhimaiDynamicImageCache + "publish/";

    /**
     * Writes bm as SDPATH + picName + ".JPEG" at quality 90, replacing an older copy. A failed
     * write is only printed.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        FileOutputStream out = null;
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f = new File(SDPATH, picName + ".JPEG");
            if (f.exists()) {
                f.delete();
            }
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the files in SDPATH and then the folder.
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
