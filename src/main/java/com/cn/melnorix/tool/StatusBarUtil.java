/*
 * Colours the status bar of an activity's window from a colour resource.
 */
package com.cn.melnorix.tool;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏
 */
public class StatusBarUtil {

    /**
     * 状态栏颜色
     * @param colorRes 颜色资源
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Without this flag the window does not draw the status bar background, and the colour set
        // next would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
