/*
 * Each start command reads the download address at once. A worker thread then fetches the file
 * into the app's external Downloads folder under a fixed name. Only when download reports success
 * does it launch a view intent with the package-archive type. The service then stops for that
 * start id, whether or not the download worked.
 */
package galmeto.imzhimai.com.zhimai.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import galmeto.imzhimai.com.zhimai.Global;

/**
 * Downloads the new apk from Global.verSionUrl (the "androidDownloadLink" online parameter) on a
 * background thread, then opens the system installer on it. A failed download does nothing. Stops
 * itself when done.
 */
public class UpdateService extends Service {

    private static final String APK_NAME = "zhimai.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // This is read on the main thread when the command arrives, so a later change to the
        // global doesn't affect this download.
        final String url = Global.verSionUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because the name is fixed, each update overwrites the previous apk in the same
                // place.
                File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
                if (download(url, apk)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // This flag is required because a service has no activity task to start the
                    // installer in.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Copies the body of url into file; false on any failure or a non-200 answer.
     */
    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getResponseCode performs the request. Any status but 200 returns before the file is
            // opened, so an earlier apk stays untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams close even when a read or write throws, and the exception then
                // reaches the outer catch and gives false.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Disconnect runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
