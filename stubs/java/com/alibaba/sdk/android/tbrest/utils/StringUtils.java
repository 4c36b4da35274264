package com.alibaba.sdk.android.tbrest.utils;

/**
 * Stand-in for the string helpers shipped with the Aliyun push SDK: null- and blank-safe tests.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, "" and strings of whitespace only. */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
