/*
 * Runs the Pages helpers in a fixed order, starting the server before start() so that the page can
 * reach it. NATIVE graphics mode makes drawing the window produce real pixels.
 */
package com.game.alarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.game.alarm.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host here (not part of the test run):
 * mvn test -Dtest=Start -Durl=URL -Dtitle=TITLE
 * starts the server stand-in, launches MainActivity on the URL, prints the title bar and the URL the page loaded,
 * and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Pages.startServer();
        // By default this loads port 8090 on loopback, which is the port AppServer listens on by
        // default, with an empty title.
        MainActivity activity = Pages.start(System.getProperty("url", "http://127.0.0.1:8090/"), System.getProperty("title", ""));
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.web_title_mid_tv)).getText());
        System.out.println("url: " + Pages.webView(activity).getLastLoadedUrl());
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect. The target folder must
            // already exist, or the stream cannot be opened.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
