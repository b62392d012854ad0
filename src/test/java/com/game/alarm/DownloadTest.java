package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.waitFor;
import static com.game.alarm.WebPageTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;
import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static String game(String url, String packageName) {
        return "{\"id\":\"1\",\"package_name\":\"" + packageName + "\",\"down_url\":\"" + url
                + "\",\"name\":\"Game\",\"cover\":\"\",\"get_point_mark\":\"m\"}";
    }

    static String info(String url, int flag, int progress) {
        return "{\"url\":\"" + url + "\",\"flag\":" + flag + ",\"pg\":" + progress + "}";
    }

    @Test
    public void downloadAddsNewUrlsOnce() throws Exception {
        Pages.startServer();
        MainActivity activity = start(URL, "");
        String url = App.getInstance().getString(R.string.base_url) + "file?size=300000";
        DownloadManager manager = DownloadService.getDownloadManager();
        call(activity, "download", game(url, "com.example.one"));
        assertEquals("Game添加下载成功~！", ShadowToast.getTextOfLatestToast());
        final DownloadInfo first = manager.getDownloadInfo(url);
        waitFor(() -> first.getState() == 4);
        call(activity, "download", game(url, "com.example.one"));
        assertEquals("Game已在下载列表~！", ShadowToast.getTextOfLatestToast());
        assertSame(first, manager.getDownloadInfo(url));
        assertTrue(new File(activity.getExternalFilesDir("download"), "com.example.one.apk").delete());
        call(activity, "download", game(url, "com.example.one"));
        assertEquals("Game添加下载成功~！", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, manager.getDownloadInfo(url));
        call(activity, "download", game(url + "0", "com.game.alarm"));
        assertEquals("Game已安装,无须下载~！", ShadowToast.getTextOfLatestToast());
        assertNull(manager.getDownloadInfo(url + "0"));
    }

    @Test
    public void downloadInfoAndInstallFollowTheDownload() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final CountDownLatch rest = new CountDownLatch(1);
        new Thread(() -> {
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nContent-Length: 200\r\n\r\n".getBytes());
                out.write(new byte[100]);
                out.flush();
                rest.await();
                out.write(new byte[100]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        final String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/slow.apk";
        final MainActivity activity = start(URL, "");
        assertEquals(info(url, 0, 0), call(activity, "get_download_info", url));
        call(activity, "download", game(url, "com.example.slow"));
        waitFor(() -> info(url, 2, 50).equals(call(activity, "get_download_info", url)));
        call(activity, "install", url);
        assertNull(shadowOf(activity).getNextStartedActivity());
        rest.countDown();
        waitFor(() -> info(url, 3, 100).equals(call(activity, "get_download_info", url)));
        call(activity, "install", url);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("/com.example.slow.apk"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.slow";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertEquals(info(url, 1, 100), call(activity, "get_download_info", url));
        server.close();
    }
}
