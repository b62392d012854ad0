/*
 * Robolectric tests for the in-app web page hosted by MainActivity. Each test opens a page with
 * start(url, title) and fires its WebView callbacks through the ShadowWebView from webView(). It
 * then clicks title-bar views or invokes the JavaScript bridge through call(), and checks views,
 * toasts, started intents and fragments. A null web(activity) is read as the page being closed,
 * and several tests start a second activity so that a case begins on a fresh page.
 */
package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.idle;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.web;
import static com.game.alarm.Pages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;
import com.game.alarm.fragment.Fragment_Category_Game;
import com.game.alarm.fragment.Fragment_Collect_detail;
import com.game.alarm.fragment.Fragment_FirstPay;
import com.game.alarm.fragment.Fragment_Game_Detail;
import com.game.alarm.fragment.Fragment_Gift_Detail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    static final String URL = "http://127.0.0.1/page";

    /**
     * Uses the class name as the fragment tag. FragmentManager returns null when no such fragment
     * exists, which the tests read as that page never having opened.
     */
    static Fragment page(Activity activity, Class<?> cls) {
        return activity.getFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * Joins every message logged under the Fragment_Home tag, one per line, so the bridge test can
     * search for the result code and bundle that the home fragment logs.
     */
    static String homeLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Fragment_Home")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void opensPageAndFollowsItsLoading() {
        // The device id is set before start so that the loaded URL carries it; with dev42, the
        // page URL gains the suffix #AnFengHelper/dev42.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        MainActivity activity = start(URL, "Title");
        assertEquals(URL + "#AnFengHelper/dev42", webView(activity).getLastLoadedUrl());
        WebView webView = activity.findViewById(R.id.wap_web);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        TextView title = activity.findViewById(R.id.web_title_mid_tv);
        assertEquals("Title", title.getText().toString());
        WebChromeClient chrome = webView(activity).getWebChromeClient();
        // These chrome callbacks get a null view, so the title and progress handlers must not need
        // the WebView.
        chrome.onReceivedTitle(null, "Page");
        assertEquals("Page", title.getText().toString());
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        chrome.onProgressChanged(null, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(null, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_title_set_img).getVisibility());

        // This URL already has a fragment and names lucky_money. It is expected to load exactly as
        // given, with no device suffix and no menu button.
        MainActivity marker = start("http://127.0.0.1/lucky_money#top", "");
        assertEquals("http://127.0.0.1/lucky_money#top", webView(marker).getLastLoadedUrl());
        assertEquals(View.GONE, marker.findViewById(R.id.web_title_set_img).getVisibility());
    }

    @Test
    public void loadErrorShowsRetryThatReloads() {
        MainActivity activity = start(URL, "");
        WebView webView = activity.findViewById(R.id.wap_web);
        WebViewClient client = webView(activity).getWebViewClient();
        client.onReceivedError(webView, -2, "down", URL);
        // The error view is taken as the third child of fv_frame, so reordering that layout breaks
        // this lookup.
        View error = ((ViewGroup) activity.findViewById(R.id.fv_frame)).getChildAt(2);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        error.performClick();
        assertEquals(1, webView(activity).getReloadInvocations());
        client.onPageStarted(webView, URL, null);
        // onPageStarted is not expected to swap the views back synchronously. Advancing the main
        // looper by one second lets work posted with a delay of up to that much run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void backGoesBackInPageThenClosesIt() {
        MainActivity activity = start(URL, "");
        webView(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_title_close_tv).getVisibility());
        assertNotNull(web(activity));
        webView(activity).setCanGoBack(false);
        activity.findViewById(R.id.web_title_back_img).performClick();
        // With no history, the back arrow closes only the page and the activity stays alive. The
        // check waits for idle() because the click itself is not expected to finish the removal.
        idle();
        assertNull(web(activity));
        assertFalse(activity.isFinishing());

        MainActivity other = start(URL, "");
        // The shadow is kept while the page still exists, so that destroy() on its WebView can be
        // checked after the close button ends the page.
        ShadowWebView closed = webView(other);
        other.findViewById(R.id.web_title_close_tv).performClick();
        idle();
        assertNull(web(other));
        assertTrue(closed.wasDestroyCalled());
    }

    @Test
    public void menuDimsWindowAndRefreshes() {
        MainActivity activity = start(URL, "");
        activity.findViewById(R.id.web_title_set_img).performClick();
        // The menu is the latest popup Robolectric recorded for the application. Window alpha
        // drops to 0.5 while it shows and returns to 1 after a menu item is used, and both values
        // are compared exactly.
        PopupWindow menu = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
        menu.getContentView().findViewById(R.id.refresh).performClick();
        assertEquals(1, webView(activity).getReloadInvocations());
        assertFalse(menu.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void linksLeaveTheApp() throws Exception {
        // Robolectric has no WeChat installed. So every weixin: route, whether the start URL, a
        // link click or the weixin_pay bridge call, should end in the install_wx_first toast.
        String noWeixin = App.getInstance().getString(R.string.install_wx_first);
        start("weixin://wap/pay?id=1", "");
        assertEquals(noWeixin, ShadowToast.getTextOfLatestToast());
        MainActivity activity = start(URL, "");
        WebView webView = activity.findViewById(R.id.wap_web);
        WebViewClient client = webView(activity).getWebViewClient();
        ShadowToast.reset();
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=2"));
        assertEquals(noWeixin, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        call(activity, "weixin_pay", "weixin://wap/pay?id=3");
        assertEquals(noWeixin, ShadowToast.getTextOfLatestToast());
        // alipays: links are consumed by the client, which returns true, and are handed to another
        // activity with the link as data. A download URL from the download listener is handled the
        // same way.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(activity).getNextStartedActivity().getDataString());
        webView(activity).getDownloadListener().onDownloadStart("http://127.0.0.1/game.apk", "", "", "", 10);
        assertEquals("http://127.0.0.1/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fileInputGetsPickedImageOrNull() {
        final Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        };
        MainActivity noCard = start(URL, "");
        webView(noCard).getWebChromeClient().onShowFileChooser(null, callback, null);
        idle();
        // Before external storage is set to mounted, asking for a file should give only the
        // SDcard_no_exit toast.
        assertEquals("SDcard_no_exit", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = start(URL, "");
        WebView webView = activity.findViewById(R.id.wap_web);
        webView(activity).getWebChromeClient().onShowFileChooser(webView, callback, null);
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(chooser).getItems().length);
        // The second dialog item starts a chooser for a result. An OK result carrying an image URI
        // should reach the callback as a one-element array.
        shadowOf(chooser).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri image = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, answer[0]);

        // This is preset to an empty array, so a later null proves the callback was answered when
        // the dialog was dismissed.
        answer[0] = new Uri[0];
        webView(activity).getWebChromeClient().onShowFileChooser(webView, callback, null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        assertNull(answer[0]);
        // A result that arrives after that answer must not reach the callback again, so the value
        // stays null.
        web(activity).onActivityResult(3, Activity.RESULT_OK, new Intent().setData(image));
        assertNull(answer[0]);
    }

    @Test
    public void bridgeOpensPagesWithTheirArguments() throws Exception {
        MainActivity activity = start(URL, "");
        // Arguments are read back by tag. Game and gift ids arrive as strings, and JSON objects
        // are split into their id and name fields.
        call(activity, "open_game_detail", "7");
        assertEquals("7", page(activity, Fragment_Game_Detail.class).getArguments().getString("game_id"));
        call(activity, "open_gift_detail", "8");
        assertEquals("8", page(activity, Fragment_Gift_Detail.class).getArguments().getString("id"));
        call(activity, "open_game_special", "{\"id\":\"3\",\"name\":\"RPG\"}");
        assertEquals("RPG", page(activity, Fragment_Collect_detail.class).getArguments().getString("name"));
        call(activity, "open_game_category", "{\"id\":\"4\",\"name\":\"Cards\"}");
        Fragment category = page(activity, Fragment_Category_Game.class);
        assertEquals("4", category.getArguments().getString("category_id"));
        assertEquals("Cards", category.getArguments().getString("title"));
        call(activity, "firstpay");
        assertNotNull(page(activity, Fragment_FirstPay.class));

        MainActivity other = start(URL, "");
        // Text that isn't JSON, or JSON without a name, opens no page and throws nothing out of
        // the bridge call.
        call(other, "open_game_special", "not json");
        call(other, "open_game_category", "{\"id\":\"4\"}");
        assertNull(page(other, Fragment_Collect_detail.class));
        assertNull(page(other, Fragment_Category_Game.class));
    }

    @Test
    public void bridgeAnswersAndHandsResultsHome() throws Exception {
        MainActivity activity = start(URL, "");
        // get_version is expected to answer the number 1 and device_imei an empty string. The
        // installed-package answer includes this app's package name in quotes.
        assertEquals(1, call(activity, "get_version"));
        assertEquals("", call(activity, "device_imei"));
        assertTrue(((String) call(activity, "install_game_package")).contains("\"com.game.alarm\""));
        call(activity, "app_tips", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Bridge calls that hand data home are checked through the home fragment's log. Adding
        // points arrives with code 19 and score 5, and open_home_gift arrives with 2003 and then
        // closes the page.
        call(activity, "users_add_point", "5");
        assertTrue(homeLog().contains("onFragmentResult:19 Bundle[{score=5}]"));
        call(activity, "open_home_gift");
        assertTrue(homeLog().contains("onFragmentResult:2003"));
        assertNull(web(activity));

        MainActivity other = start(URL, "");
        call(other, "js_back");
        assertNull(web(other));
    }
}
