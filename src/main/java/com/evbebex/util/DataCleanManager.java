/*
 * Sizes and empties the app's internal cache directory, plus the external one only while external
 * storage is mounted. Both public methods walk the trees recursively. Sizing sums the file lengths
 * and formats the total; clearing deletes everything below each cache directory.
 */
package com.evbebex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存的大小与清理
 */
public class DataCleanManager {

    /**
     * 内部缓存加外部缓存的总大小，如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清空内部和外部缓存
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 只删除目录里的内容，缓存目录本身保留
    private static void deleteDir(File dir) {
        // A null directory, or one whose listing fails (listFiles returns null), is skipped
        // silently.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                deleteDir(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles returns null for a plain file, so its own length is the size.
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB. For example, 1310720
        // bytes becomes 1.25 with MB and prints "1.25MB", while 900 stays "900B".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return i == 0 ? (long) size + units[0] : String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
