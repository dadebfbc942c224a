/*
 * Saves a bitmap as a JPEG at quality 100 into the app's image cache directory under a timestamp
 * name, optionally showing toasts. On success it asks MediaScannerConnection to index the file.
 * The method returns the same bitmap it was given, so callers read the saved path through
 * getFileName. That path is null after an open failure or other exception. When storage is not
 * mounted, it keeps whatever value an earlier call left.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import galmeto.imzhimai.com.zhimai.Global;

public class savaBitmap {
    /**
     * The path is shared across all calls and holds only the result of the latest save.
     */
    private static String fileName;

    public static String getFileName() {
        return fileName;
    }

    /**
     * 直接保存Bitmap 文件到存储设备上
     *
     * @param showToast 是否显示吐丝
     */
    public static Bitmap savaBitmap(Bitmap saveBitmap, Context context, boolean showToast) {
        FileOutputStream outStream = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String filePath = Global.zhimaiDynamicImageCache;
                File file = new File(filePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level, and its result is not checked.
                    file.mkdir();
                }
                // 文件名
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = formatter.format(new Date());
                // Names have second resolution, so two saves within one second write to the same
                // file.
                fileName = filePath + date + ".jpg";
                File sdfile = new File(fileName);
                try {
                    // 写文件到本地存储
                    outStream = new FileOutputStream(fileName);
                    // JPEG at quality 100 is the highest setting but still lossy.
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    if (showToast) {
                        Toast.makeText(context, "已保存到" + fileName, Toast.LENGTH_LONG).show();
                    }
                    // The scan is requested only on the success path, right after compressing.
                    MediaScannerConnection.scanFile(context,
                            new String[]{fileName}, null, null);
                } catch (FileNotFoundException e) {
                    // Clearing the path here is how callers learn, through getFileName, that the
                    // file could not be opened.
                    fileName = null;
                    if (showToast) {
                        Toast.makeText(context, "保存时遇到异常，请重启手机稍后重试。。。", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.flush();
                            outStream.close();
                        } catch (IOException e) {
                            if (showToast) {
                                Toast.makeText(context, "保存时遇到异常，请重启手机稍后重试。。。", Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception during setup or writing also clears the path.
                fileName = null;
                e.printStackTrace();
                if (showToast) {
                    Toast.makeText(context, "保存时遇到异常，请重启手机稍后重试。。。", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (showToast) {
                Toast.makeText(context, "SDCard不存在或者为写保护状态", Toast.LENGTH_LONG).show();
            }
        }

        Uri localUri = Uri.parse("file://" + fileName);
        // The input bitmap is returned unchanged whether or not saving succeeded.
        return saveBitmap;
    }
}
