/*
 * Writes a bitmap as a PNG into the app's image cache directory under a timestamp name, optionally
 * showing toasts. It then adds the image to the MediaStore and asks the media scanner to scan both
 * the directory and the file. The result is "" when storage is not mounted, when the file cannot
 * be opened, or when setup throws before the directory File exists. The chosen path is also kept
 * in the static fileName, which any later call overwrites.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import galmeto.imzhimai.com.zhimai.Global;

public class SavaBitmapToLocal {
    /**
     * This holds the path from the most recent call. It is shared by all callers, who read it
     * through getFileName.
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
    public static String savaBitmap(Bitmap saveBitmap, Context context, boolean showToast) {
        String sdcardPath = "";
        FileOutputStream outStream = null;
        File file = null;
        String filePath = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                filePath = Global.zhimaiDynamicImageCache;
                file = new File(filePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level, and its result is not checked.
                    file.mkdir();
                }
                // 文件名
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String date = formatter.format(new Date());
                // The directory path is concatenated directly, so it must end with a separator for
                // the file to land inside the directory.
                fileName = filePath + date + ".png";
                sdcardPath = fileName;
                File sdfile = new File(fileName);
                try {
                    // 写文件到本地存储
                    outStream = new FileOutputStream(fileName);
                    // PNG is lossless, so the quality value 100 has no effect. The boolean result
                    // of compress is not checked.
                    saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    if (showToast) {
                        Toast.makeText(context, "已保存到" + fileName, Toast.LENGTH_LONG).show();
                    }
                } catch (FileNotFoundException e) {
                    if (showToast) {
                        Toast.makeText(context, "保存时遇到异常，请重启手机稍后重试。。。", Toast.LENGTH_LONG).show();
                    }
                    e.printStackTrace();
                    // This returns before the MediaStore and scanner steps; the finally block
                    // still runs and closes the stream.
                    return "";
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
                if (showToast) {
                    Toast.makeText(context, "保存时遇到异常，请重启手机稍后重试。。。", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (showToast) {
                Toast.makeText(context, "SDCard不存在或者为写保护状态", Toast.LENGTH_LONG).show();
            }
        }

        try {
            // file stays null only when storage was not mounted or the path setup threw before the
            // File was built.
            if (file == null) return "";
            // The MediaStore entry takes the full path as its title and has no description. A
            // FileNotFoundException here is printed and the scans still run.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), sdcardPath,
                    fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The directory is scanned first, then the file itself, so the gallery picks up the new
        // image.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        //通知相册更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
        // The path is returned once the file is opened, even if writing to it failed.
        return sdcardPath;
    }
}
