/*
 * getFolderSize sums file lengths down through subdirectories, and getFormatSize turns a byte
 * count into short text with two decimals.
 */
package com.cn.melnorix.tool;

import com.dorbeno.logger.Logger;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件大小的计算和显示
 */
public class FileUtil {
    static Logger logger = Logger.getLogger(FileUtil.class);

    /**
     * 递归方法 计算文件的大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or unreadable path. The loop's
            // NullPointerException is then caught, so such a path counts as 0, and a failure
            // part-way returns the sum so far.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    // Errors inside a subdirectory are caught by that recursive call, so its
                    // siblings are still counted.
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes shows as 0K.
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // 保留两位小数，四舍五入，toPlainString：不用科学计数法
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP);
            return result1.toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP);
            return result2.toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // The unit suffixes are K, M, GB and TB, so 3 GiB shows as 3.00GB.
            return result3.toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
