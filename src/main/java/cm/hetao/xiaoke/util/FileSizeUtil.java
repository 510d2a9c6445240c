/*
 * Sums a directory's bytes by recursion and formats a byte count with 1024-based units to two
 * decimals.
 */
package cm.hetao.xiaoke.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 获取缓存大小
 * 格式化单位
 *
 */
public class FileSizeUtil {

    /**
     * 递归求取目录大小
     */
    public static long getFolderSize(File f) {
        // A regular file or an unreadable directory gives null from listFiles and counts as 0;
        // files in nested directories are added through the recursive call.
        long size = 0;
        try {
            File files[] = f.listFiles();
            if (files != null) {
                for (int i = 0, len = files.length; i < len; i++) {
                    if (files[i].isDirectory()) {
                        size = size + getFolderSize(files[i]);
                    } else {
                        size = size + files[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(double size) {
        // Each step divides by 1024 and returns at the first unit below 1; under 1024 bytes gives
        // "0K". Example: 1536 gives kiloByte 1.5, printed "1.50KB".
        double kiloByte = size / 1024;
        String result;
        if (kiloByte < 1) {
            result = "0K";
            return result;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString makes the rounding work on the shortest decimal form,
            // such as "1.5", not on the binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            result = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return result;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            result = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return result;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            result = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return result;
        }
        // This branch uses the double constructor, which takes the exact binary value before
        // rounding.
        BigDecimal result4 = new BigDecimal(teraBytes);
        result = result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
        return result;
    }
}
