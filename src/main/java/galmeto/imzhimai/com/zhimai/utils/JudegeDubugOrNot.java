/*
 * Reports whether the running app is debuggable by testing the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo, and returns false on any exception.
 */
package galmeto.imzhimai.com.zhimai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class JudegeDubugOrNot {
    //判断当前运行环境
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }
}
