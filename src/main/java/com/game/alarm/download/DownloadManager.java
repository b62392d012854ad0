/*
 * Runs APK downloads, each on its own background thread, keyed by download URL. It writes them to
 * app storage and hands finished files to the system installer. Entries stay in the map after
 * finishing or failing until removeDownload, so getDownloadInfo keeps reporting them. Each thread
 * watches the map and stops reading once its own entry is removed or replaced.
 */
package com.game.alarm.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;

import com.game.alarm.app.App;
import com.game.alarm.utils.Logout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Keyed by URL and shared with the download threads, hence concurrent. A second download of
     * the same URL replaces the first entry.
     */
    private final Map<String, DownloadInfo> downloads = new ConcurrentHashMap<>();

    public void addDownload(String id, String packageName, String url, String name, String cover, boolean flag) {
        addDownloadWithMark(id, packageName, url, name, cover, flag, null);
    }

    /**
     * The file is named after the package name, or after the id when the package name is empty:
     * package "com.a.b" gives com.a.b.apk, and id "12" with no package gives 12.apk. The external
     * "download" directory is used, or the internal files directory when external storage is
     * unavailable.
     */
    public void addDownloadWithMark(String id, String packageName, String url, String name, String cover, boolean flag, String mark) {
        File dir = App.getInstance().getExternalFilesDir("download");
        final DownloadInfo info = new DownloadInfo(id, packageName, url, name, cover, mark,
                new File(dir != null ? dir : App.getInstance().getFilesDir(), (TextUtils.isEmpty(packageName) ? id : packageName) + ".apk"));
        // Registered before the thread starts, so the identity check in the read loop finds this
        // entry from the first read.
        downloads.put(url, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
    }

    private void download(DownloadInfo info) {
        info.state = DownloadInfo.STATE_LOADING;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            // -1 when the server sends no length, which the total > 0 check below treats as
            // unknown progress.
            long total = connection.getContentLength();
            info.file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(info.file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                // The map check stops the copy once this entry has been removed, or replaced by a
                // newer download of the same URL.
                while ((count = in.read(buffer)) != -1 && downloads.get(info.url) == info) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // Computed in long so done * 100 cannot overflow for large files; 4,096 of
                        // 8,192 bytes gives 50.
                        info.progress = (int) (done * 100 / total);
                    }
                }
            }
            info.progress = 100;
            info.state = DownloadInfo.STATE_FINISHED;
        } catch (Exception e) {
            // Any error, including an HTTP failure in getInputStream, marks the download failed;
            // the partial file stays on disk.
            Logout.log("DownloadManager", info.url + ": " + e);
            info.state = DownloadInfo.STATE_FAILED;
        }
    }

    public DownloadInfo getDownloadInfo(String url) {
        return downloads.get(url);
    }

    public void removeDownload(String url) {
        // Also deletes the file, whether the download finished, failed or is still running.
        DownloadInfo info = downloads.remove(url);
        if (info != null) {
            info.file.delete();
        }
    }

    public void installApk(DownloadInfo info, Context context) {
        // 以 file:// 交给系统安装器
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type makes the system open the file as a package to install.
        intent.setDataAndType(Uri.fromFile(info.file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name is reported as not installed without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
