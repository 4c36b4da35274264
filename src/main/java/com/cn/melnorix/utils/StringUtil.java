/*
 * Null-safe emptiness checks. isBlank trims first, so whitespace-only strings such as a tab count
 * as blank.
 */
package com.cn.melnorix.utils;

/**
 * 字符串判空
 */
public class StringUtil {

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null、"" 或只含空白 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
