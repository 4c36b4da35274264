/*
 * Reports whether notifications are enabled for this app, as NotificationManagerCompat sees it.
 */
package com.cn.melnorix.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    public static boolean checkNotifySetting(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
