/*
 * Trims the cacheDir/video folder once its total size passes 200 MB. It sums the sizes of the
 * files directly in the folder and sorts them by lastModified, oldest first. It then deletes in
 * that order until the total is at or under the limit.
 */
package com.ixnotix.baobeimall.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the video cache folder (cacheDir/video) under a size limit.
 */
public class VideoLRUCacheUtil {

    private static final long MAX_SIZE = 200L * 1024 * 1024;

    /**
     * 缓存超过上限时，按最近使用时间（lastModified）从旧到新删除文件，直到不超过上限
     */
    public static void checkCacheSize() {
        File[] files = new File(Utils.getApp().getCacheDir(), "video").listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > MAX_SIZE; i++) {
            long size = files[i].length();
            // Only a successful delete lowers the total; a file that fails to delete is skipped,
            // and the loop moves on to the next one.
            if (files[i].delete()) {
                total -= size;
            }
        }
    }
}
