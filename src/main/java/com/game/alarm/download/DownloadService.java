/*
 * Keeps one process-wide DownloadManager in a static field, created on first request. The manager
 * lives as long as the process, not the service, and the service accepts no binding.
 */
package com.game.alarm.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务，持有应用唯一的下载管理器
 */
public class DownloadService extends Service {

    private static DownloadManager downloadManager;

    /**
     * Synchronized so two first calls from different threads cannot create two managers with
     * separate download maps.
     */
    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
