package galmeto.imzhimai.com.zhimai;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.avos.avoscloud.LocalServer;
import com.avos.avoscloud.im.v2.IMServer;
import com.facebook.soloader.SoLoader;
import com.qiyukf.unicorn.api.Unicorn;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import de.greenrobot.dao.AbstractDaoSession;
import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.utils.dt.BimpTool;

/**
 * The app's Application as Robolectric creates it before each test. A test starts as a fresh
 * install would: the stand-ins hold their seed data only, and the app's process-wide caches of
 * preferences files, databases and singletons (kept in static fields) are dropped, since
 * Robolectric keeps static state from one test to the next; so are the draft's picked pictures and
 * the phone book read at start-up. Screens' AsyncTasks run their
 * background part at once, so none outlives its test. Fresco's native loader runs in test mode.
 */
public class TestApp extends GalmeTo {

    private static final String[] CACHING_PACKAGES = {"keeper", "db", "db/greendao", "db/service",
            "addfans/util", "utils", "utils/downimage", "utils/dt"};

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalServer.reset();
        IMServer.reset();
        ShareSDK.getShares().clear();
        OnekeyShare.getShown().clear();
        Unicorn.getServiceRequests().clear();
        Unicorn.setUserInfo(null);
        Global.cleanData();
        GalmeTo.isDevMod = false;
        GalmeTo.isShowAD = true;
        Global.allNativeMbls = null;
        BimpTool.bmp = new ArrayList<Bitmap>();
        BimpTool.drr = new ArrayList<String>();
        BimpTool.max = 0;
        for (String pkg : CACHING_PACKAGES) {
            dropCaches(pkg);
        }
        super.onCreate();
    }

    private static void dropCaches(String pkg) {
        String path = "galmeto/imzhimai/com/zhimai/" + pkg;
        URL url = TestApp.class.getClassLoader().getResource(path);
        File[] files = url == null ? null : new File(url.getPath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".class")) {
                continue;
            }
            try {
                Class<?> type = Class.forName(path.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    Class<?> t = field.getType();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (t == type
                            || SharedPreferences.class.isAssignableFrom(t) || SharedPreferences.Editor.class.isAssignableFrom(t)
                            || Context.class.isAssignableFrom(t) || AbstractDaoSession.class.isAssignableFrom(t)
                            || SQLiteDatabase.class.isAssignableFrom(t) || SQLiteOpenHelper.class.isAssignableFrom(t))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Throwable ignored) {
                // a class that cannot load here holds no cache this app uses
            }
        }
    }
}
