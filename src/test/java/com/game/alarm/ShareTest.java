package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.waitFor;
import static com.game.alarm.Pages.webView;
import static com.game.alarm.WebPageTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;
import com.game.alarm.dialog.ShareDialog;
import com.game.alarm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FramedWebView.class)
public class ShareTest {

    static Intent menuShare(Activity activity) {
        activity.findViewById(R.id.web_title_set_img).performClick();
        shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.share).performClick();
        Pages.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShareSendsPageAndSnapshot() {
        MainActivity activity = start(URL, "");
        Intent intent = menuShare(activity);
        assertEquals(ShareDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.game_web_share_title, ((WebView) activity.findViewById(R.id.wap_web)).getTitle()), intent.getStringExtra("title"));
        assertEquals(URL, intent.getStringExtra("page_url"));
        assertEquals(100, ((Bitmap) intent.getParcelableExtra("img")).getWidth());
        assertTrue(new File(intent.getStringExtra("img_url")).exists());
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, ShareDialog.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        assertNull(menuShare(activity));

        MainActivity day = start("http://127.0.0.1/anfeng_day", "");
        Bitmap yearImage = BitmapFactory.decodeResource(day.getResources(), R.mipmap.af_year);
        shadowOf(day.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        assertEquals(yearImage.getWidth(), ((Bitmap) menuShare(day).getParcelableExtra("img")).getWidth());
    }

    @Test
    public void shareParamsWinAndImageIsLoaded() throws Exception {
        final MainActivity activity = start(URL, "");
        File image = new File(activity.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call(activity, "share", "{\"title\":\"T\",\"url\":\"http://127.0.0.1/s\",\"content\":\"C\",\"ext\":\"e1\",\"img\":\"" + Uri.fromFile(image) + "\"}");
        System.gc(); // nothing but the loader holds the ImageView it loads into
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("T", intent.getStringExtra("title"));
        assertEquals("http://127.0.0.1/s", intent.getStringExtra("page_url"));
        assertEquals("C", intent.getStringExtra("content"));
        assertEquals("e1", intent.getStringExtra("ext"));
        Bitmap img = intent.getParcelableExtra("img");
        assertEquals(100, img.getWidth());
        assertEquals(Color.RED, img.getPixel(50, 50));

        call(activity, "share", "{\"title\":\"T2\",\"img\":\"file:///missing.png\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("T2", intent.getStringExtra("title"));
        assertNotEquals(Color.RED, ((Bitmap) intent.getParcelableExtra("img")).getPixel(50, 50));

        call(activity, "share_param", "{\"title\":\"P\",\"ext\":\"e2\"}");
        assertEquals("e2", menuShare(activity).getStringExtra("ext"));
    }

    @Test
    public void shareDialogSharesToWeixinAndAnswerReachesPage() throws Exception {
        MainActivity activity = start(URL, "");
        call(activity, "share_param", "{\"title\":\"T\",\"ext\":\"e1\"}");
        Intent intent = menuShare(activity);
        ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, intent).setup().get();
        assertEquals("T", ((TextView) dialog.findViewById(R.id.share_title)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.share_img)).getDrawable());
        dialog.findViewById(R.id.share_friend).performClick();
        assertEquals(dialog.getString(R.string.install_wx_first), ShadowToast.getTextOfLatestToast());

        List<Object> sent = Pages.weixin(true);
        dialog.findViewById(R.id.share_moments).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("T", req.message.title);
        assertEquals("e1", req.transaction);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("javascript:callJs({\"code\":\"0\",\"ext\":\"e1\"})", webView(activity).getLastLoadedUrl());
    }
}
