/*
 * Answers three questions about what is in the foreground, reading each from a system service on
 * every call and keeping no state: whether this app's own process is foreground, whether the top
 * task belongs to a launcher, and whether a presentation display is attached or the keyguard is
 * locked. Util.antiHiJacking ORs the three results and warns only when all of them are false.
 */
package com.cn.melnorix.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;

import java.util.List;

/**
 * 防界面劫持的检查
 */
public class AntiHijackingUtil {

    /** 前台进程是否为本应用 */
    public static boolean checkActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only a process whose name equals the package name counts, so only the app's main process
        // qualifies. A null list is treated as not foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** 前台是否为桌面 */
    public static boolean isHome(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Every activity that answers the home intent counts as a launcher, so when several
        // launchers are installed, any of them on top returns true.
        List<ResolveInfo> launchers = context.getPackageManager()
                .queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        String top = tasks.get(0).topActivity.getPackageName();
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.packageName.equals(top)) {
                return true;
            }
        }
        return false;
    }

    /** 是否在投屏或锁屏（此时界面不是被其他应用覆盖） */
    public static boolean isReflectScreen(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0) {
            return true;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }
}
