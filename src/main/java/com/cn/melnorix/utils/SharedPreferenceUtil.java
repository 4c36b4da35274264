/*
 * Reads and writes string entries in the private preferences file user, opening it on every call.
 * Each write uses commit, so the write finishes before the method returns.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据存储，文件 "user"（与直接读取 getSharedPreferences("user") 的页面共用）
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "user";

    /** 登录后保存的用户信息，退出登录时清除 */
    private static final String[] USER_KEYS = {"loginName", "identityNumber", "identityType", "phone",
            "accountType", "userId", "corpData", "link_person_name", "link_person_cid", "cookie", "enCodePhone",
            "name", "pid"};

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 没有保存过的键返回 "" */
    public static String getPreference(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    /** 清除全部数据 */
    public static void clearReferencr(Context context) {
        sp(context).edit().clear().commit();
    }

    /** 清除登录用户的数据 */
    public static void clearUserReferencr(Context context) {
        // Only the keys listed in USER_KEYS are removed, in one commit, so other entries survive
        // logout. A new per-user key must be added to that list to be cleared here.
        SharedPreferences.Editor editor = sp(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    public static void clearReferencrByName(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}
