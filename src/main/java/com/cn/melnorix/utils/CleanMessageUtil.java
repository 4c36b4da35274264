/*
 * Empties the app's internal cache directory and, only while external storage is mounted, the
 * external one. It deletes depth-first and recursively, and also removes each cache directory
 * itself.
 */
package com.cn.melnorix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class CleanMessageUtil {

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除文件
     *
     * @param dir
     * @return
     */
    private static boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory. The first failure
        // stops the walk and returns false, which leaves the later entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();// 获取文件夹所有子文件夹的名字到String数组children里面。
            for (int i = 0; i < children.length; i++) {// 循环children数组的长度，依次删除文件。
                boolean success = deleteDir(new File(dir, children[i]));// 如果子文件夹还有子文件夹，则递归deleteDir，再删除子文件下面的所有子文件和当前要删除的子文件。
                if (!success) {
                    return false;
                }
            }
        }
        // 删除用户手动创建的空文件夹或已经删除子文件的文件夹
        return dir.delete();
    }
}
