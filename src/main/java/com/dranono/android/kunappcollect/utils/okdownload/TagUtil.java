/*
 * Keeps the total size and the priority of a download task under keys 0 and 1 of the task's keyed
 * tags, and clears both together with the downloaded file.
 */
package com.dranono.android.kunappcollect.utils.okdownload;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

/**
 * 下载任务的附加信息，按键存在任务的 tag 里（任务的无键 tag 另有他用）
 */
public class TagUtil {

    private static final int KEY_TOTAL = 0;
    private static final int KEY_PRIORITY = 1;

    static void saveTotal(DownloadTask task, long total) {
        task.addTag(KEY_TOTAL, total);
    }

    /**
     * 任务的总字节数；没有记录到进度时取已下载文件的大小
     */
    public static long getTotal(DownloadTask task) {
        Object total = task.getTag(KEY_TOTAL);
        // Only a Long stored by saveTotal counts; otherwise the size of the file on disk is used,
        // or 0 when there is no file.
        if (total instanceof Long) {
            return (Long) total;
        }
        File file = task.getFile();
        if (file != null && file.exists()) {
            return file.length();
        }
        return 0;
    }

    static void savePriority(DownloadTask task, int priority) {
        task.addTag(KEY_PRIORITY, priority);
    }

    /**
     * 清除任务的记录并删除已下载的文件
     */
    static void clearProceedTask(DownloadTask task) {
        // Both keyed values go before the file, so once the file is gone getTotal on this task
        // returns 0.
        task.removeTag(KEY_TOTAL);
        task.removeTag(KEY_PRIORITY);
        File file = task.getFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
