package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void opensPageWithDeviceTag() {
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        MainActivity activity = start("http://127.0.0.1/page", "Title");
        assertEquals("http://127.0.0.1/page#AnFengHelper/dev42", webView(activity).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.web_title_mid_tv);
        assertEquals("Title", title.getText().toString());
        webView(activity).getWebChromeClient().onReceivedTitle(null, "Page");
        assertEquals("Page", title.getText().toString());
    }
}
