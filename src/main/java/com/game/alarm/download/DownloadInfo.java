/*
 * State of one APK download, filled in by DownloadManager and read by the UI. The identity fields
 * are fixed at creation, while the download thread writes state and progress.
 */
package com.game.alarm.download;

import java.io.File;

public class DownloadInfo {

    /**
     * State starts at 0 before the download thread runs, which matches none of these constants.
     */
    public static final int STATE_LOADING = 2;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = 5;

    final String id;
    final String packageName;
    final String url;
    final String name;
    final String cover;
    final String mark;
    final File file;
    /**
     * Volatile because the download thread writes these while other threads poll them.
     */
    volatile int state;
    /**
     * Percent from 0 to 100. When the server sends no length it stays 0 until the whole file has
     * been read.
     */
    volatile int progress;

    DownloadInfo(String id, String packageName, String url, String name, String cover, String mark, File file) {
        this.id = id;
        this.packageName = packageName;
        this.url = url;
        this.name = name;
        this.cover = cover;
        this.mark = mark;
        this.file = file;
    }

    public int getState() {
        return state;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 已下载完成，但文件已被删除
     */
    public boolean isDeleted() {
        // False for any unfinished state, even if the file is missing.
        return state == STATE_FINISHED && !file.exists();
    }
}
