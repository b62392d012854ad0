package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.WebPageTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;
import com.game.alarm.fragment.FragmentWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    static ShortcutInfo addShortcut(ImageView icon) throws Exception {
        MainActivity activity = Pages.open(FragmentWeb.newInstanceWithIcon(URL + "?id=3&from=home", "T", "g3", "Game", icon));
        call(activity, "add_shortcut");
        ShortcutInfo shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Game", shortcut.getShortLabel().toString());
        return shortcut;
    }

    @Test
    public void shortcutOpensTrimmedPageWithIcon() throws Exception {
        ImageView icon = new ImageView(App.getInstance());
        icon.setImageBitmap(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        ShortcutInfo shortcut = addShortcut(icon);
        assertEquals(30, shortcut.getIcon().getBitmap().getWidth());
        Intent intent = shortcut.getIntent();
        assertEquals(URL + "?id=3", intent.getDataString());
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Pages.idle();
        assertTrue(Pages.webView(launched).getLastLoadedUrl().startsWith(URL + "?id=3#AnFengHelper/"));
    }

    @Test
    public void shortcutWithoutIconCarriesAppIcon() throws Exception {
        Bitmap appIcon = BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.ic_launcher);
        assertEquals(appIcon.getWidth(), addShortcut(null).getIcon().getBitmap().getWidth());
    }
}
