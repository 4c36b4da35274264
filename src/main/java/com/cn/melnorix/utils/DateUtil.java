/*
 * Formats a date with the given pattern, using a new SimpleDateFormat on each call.
 */
package com.cn.melnorix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
