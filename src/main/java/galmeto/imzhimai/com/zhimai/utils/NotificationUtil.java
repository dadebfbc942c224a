/*
 * Builds and posts one status-bar notification that opens the given Intent when tapped. The notify
 * id and the PendingIntent request code are both the fixed NOTIFICATION_MSG_ID. Together with
 * FLAG_UPDATE_CURRENT, this makes each call replace the previous notification and update the
 * extras of the existing pending intent, so notifications do not stack.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.bean.NotifyDialogBean;

public class NotificationUtil {
    private static final int NOTIFICATION_MSG_ID = 100;

    public static void showNotification(Context context, String title, String desc, NotifyDialogBean notifyDialogBean, Intent intent, Class clasz) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 设置下拉目时显示的标题
        builder.setContentTitle(title);
        // 设置下拉目时显示的内容
        builder.setContentText(desc);
        // The notification is removed as soon as the user taps it.
        builder.setAutoCancel(true);
        // 设置伴随状态文字的提示。当有通知到的时候，顶部status状态栏上会显示此内容
        builder.setTicker("消息内容:" + desc);
        // 设置右下角的时间显示
        builder.setWhen(System.currentTimeMillis());
        // 设置震动 需要VIBRATE权限
        long[] vibrates = {0, 300, 500, 700};
        // Android reads the pattern as off/on pairs starting with off: wait 0 ms, vibrate 300 ms,
        // pause 500 ms, vibrate 700 ms, then stop.
        builder.setVibrate(vibrates);
        // 设置通知下次到达时的提示音
        // Only DEFAULT_SOUND is set, so the explicit vibrate pattern above is kept.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.drawable.ic_icon);// 必须
        // The large icon bitmap is decoded from the same drawable as the small icon on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon));
        // 当用户点击通知时就执行指定的Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_MSG_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);
        // Reusing id 100 replaces any notification still showing from an earlier call.
        nManager.notify(NOTIFICATION_MSG_ID, builder.build());
    }
}
