package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.keeper.ArticleDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.CommenCompanyDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.CommenReplyDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.CommenSpanUserDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.FriendDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.FriendIdDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.FriendRequestDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.FriendRequestIdDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NativeMblDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.NotificationTimeDataKeeper;
import galmeto.imzhimai.com.zhimai.keeper.OtherDataKeeper;

public class Utils {

    /**
     * Clears what the keepers stored for the logged-in user (friends, requests, contacts, names
     * and article caches), at log-in, log-out and when no user is found. The version code and
     * the test-money totals are kept.
     */
    public static void setNullKeeper(Context context) {
        FriendDataKeeper.cleanData(context);
        FriendRequestDataKeeper.cleanData(context);
        FriendIdDataKeeper.setDateNull(context);
        FriendRequestIdDataKeeper.setDateNull(context);
        NativeMblDataKeeper.cleanData(context);
        OtherDataKeeper.cleanData(context);
        NotificationTimeDataKeeper.setDateNull(context);
        ArticleDataKeeper.setDateNull();
        CommenCompanyDataKeeper.setDateNull();
        CommenReplyDataKeeper.setDateNull();
        // Also empties ArticleRelatedUserDataKeeper, which shares its file.
        CommenSpanUserDataKeeper.setDateNull();
        NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.setDateNull();
    }

    /**
     * Writes data to fileName in the app's files dir, replacing what was there. A failed write is
     * only printed.
     */
    public static void cacheData(String fileName, String data, Context context) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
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
     * The text cacheData wrote to fileName, or null when there is no such file.
     */
    public static String readCacheData(String fileName, Context context) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bitmap as JPEG bytes at quality 100, ready for a ".jpg" upload.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Turns full-width characters into their half-width forms (the ideographic space into a plain
     * space, "Ａ" into "A"), so mixed text wraps evenly in a TextView.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * True when the text starts with a Chinese character or a Latin letter, i.e. it has a pinyin
     * or letter initial to be grouped under. Null or empty text gives false.
     */
    public static boolean isPinYinAndZiMu(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        char c = str.charAt(0);
        return (c >= '\u4e00' && c <= '\u9fa5') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Removes spaces, tabs and line breaks. Null gives "".
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return Pattern.compile("\\s").matcher(str).replaceAll("");
    }

    /**
     * Appends a time-stamped line to log.txt in Global.zhimaiDynamicImageCache, for errors worth
     * reading later on the device. A failed write is only printed.
     */
    public static void saveFile(String str) {
        FileWriter writer = null;
        try {
            File dir = new File(Global.zhimaiDynamicImageCache);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            writer = new FileWriter(new File(dir, "log.txt"), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            writer.write(time + " " + str + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The text URL-encoded as UTF-8, for use as one query value ("a b/c" gives "a+b%2Fc").
     * Returns "" if the encoding fails.
     */
    public static String toURLEncoded(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
