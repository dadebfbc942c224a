package galmeto.imzhimai.com.zhimai.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.db.greendao.DaoMaster;
import galmeto.imzhimai.com.zhimai.db.greendao.DaoSession;
import galmeto.imzhimai.com.zhimai.handler.MsgHandler;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMChangeNameMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMingPianMessage;
import galmeto.imzhimai.com.zhimai.typemessage.AVIMMsgMessage;
import galmeto.imzhimai.com.zhimai.view.dynamic.DynamicStatusView;

/**
 * The Application. Sets up the cloud SDK, the image loaders and the IM message types and handler,
 * and holds the process-wide state the screens share: the greenDAO session, the dev-mode and ad
 * flags, the dynamic being viewed or shared, and the state of the system pop-up
 * (NotifyDialogActivity).
 */
public class GalmeTo extends Application {

    private static final String APP_ID = "zhimai-app-id";
    private static final String APP_KEY = "zhimai-app-key";
    private static final String DB_NAME = "zhimai-db";

    public static GalmeTo app;

    /** Developer mode, switched on from the about screen; some pages then use test addresses. */
    public static boolean isDevMod = false;
    /** Whether the feed shows its ad banner; closing the banner clears it. */
    public static boolean isShowAD = true;
    /** The status view whose dynamic is being shared, told when the share went out. */
    public static DynamicStatusView dsv;
    /** The dynamic DynamicActivity shows. */
    public static dDynamicEntity dynamicEntity;

    /** How many system pop-ups are open, and priority and type of the one shown (-1 for none). */
    public static int sysDialogIsOpen = 0;
    public static int sysDialogPriority = -1;
    public static int sysDialogType = -1;

    private DaoSession daoSession;

    private List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        AVOSCloud.initialize(this, APP_ID, APP_KEY);
        AVIMMessageManager.registerAVIMMessageType(AVIMMsgMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMMingPianMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMChangeNameMessage.class);
        AVIMMessageManager.registerDefaultMessageHandler(new MsgHandler(this));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Fresco.initialize(this);
    }

    /**
     * The application's greenDAO session over the app database, opened on first use.
     */
    public static DaoSession getDaoSession(Context context) {
        if (app.daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            app.daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return app.daoSession;
    }

    /**
     * Remembers an activity that exit() is to close (the system pop-up in front).
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every activity added with addActivity and forgets them.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
