package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.waitFor;
import static com.game.alarm.Pages.web;
import static com.game.alarm.Pages.webView;
import static com.game.alarm.WebPageTest.URL;
import static com.game.alarm.WebPageTest.homeLog;
import static com.game.alarm.WebPageTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.game.alarm.activity.ChargeActivity;
import com.game.alarm.activity.LoginActivity;
import com.game.alarm.activity.MainActivity;
import com.game.alarm.app.App;
import com.game.alarm.app.EventBus;
import com.game.alarm.dialog.ExpectDialog;
import com.game.alarm.event.GameFollowChangedEvent;
import com.game.alarm.fragment.FragmentWeb;
import com.game.alarm.fragment.Fragment_My_Coupon;
import com.game.alarm.fragment.Fragment_Task_Center;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    public static class Follows {
        final List<GameFollowChangedEvent> got = new ArrayList<>();

        @EventBus.onReceive
        public void onFollow(GameFollowChangedEvent event) {
            got.add(event);
        }
    }

    @Before
    public void startServer() throws Exception {
        Pages.startServer();
    }

    static LoginActivity loginScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void signIn(final LoginActivity login, String name) throws Exception {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing());
    }

    static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usersLoginSignsInAndReloadsPage() throws Exception {
        MainActivity activity = start(URL, "");
        assertEquals("", call(activity, "get_users_status"));
        call(activity, "users_login");
        LoginActivity login = loginScreen(activity);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        signIn(login, "alice");
        String token = App.getUserInfo().getToken();
        assertFalse(token.isEmpty());
        assertEquals(1, webView(activity).getReloadInvocations());
        webView(activity).getWebViewClient().onPageStarted(null, URL, null);
        assertEquals(token, call(activity, "get_users_status"));
        assertEquals(token, call(activity, "requestToken"));
        webView(activity).getWebViewClient().onPageStarted(null, "http://example.com/", null);
        assertEquals("", call(activity, "requestToken"));
    }

    @Test
    public void pagesBehindSignInAskForItFirst() throws Exception {
        MainActivity activity = start(URL, "");
        call(activity, "open_task_center");
        call(activity, "my_coupon");
        call(activity, "open_charge");
        loginScreen(activity);
        loginScreen(activity);
        assertNull(page(activity, Fragment_Task_Center.class));
        signIn(loginScreen(activity), "bob");
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the sign-in screens
        }
        call(activity, "open_task_center");
        assertNotNull(page(activity, Fragment_Task_Center.class));
        call(activity, "my_coupon");
        assertNotNull(page(activity, Fragment_My_Coupon.class));
        call(activity, "open_charge");
        ShadowActivity.IntentForResult charge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChargeActivity.class.getName(), charge.intent.getComponent().getClassName());
        assertEquals(300, charge.requestCode);
        assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        web(activity).onActivityResult(0, 401, null);
        assertEquals(2, webView(activity).getReloadInvocations());
    }

    @Test
    public void gameOrderReservesOnceAndAddsReminder() throws Exception {
        String order = "{\"gameId\":\"g1\",\"downTime\":\"1700000000\",\"gameName\":\"Foo\"}";
        MainActivity activity = start(URL, "");
        call(activity, "game_order_2", order);
        signIn(loginScreen(activity), "carol");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Follows follows = new Follows();
        EventBus.register(follows);
        call(activity, "game_order_2", order);
        toast("预约成功");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpectDialog);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues event = inserts.get(0).getContentValues();
        assertEquals(activity.getString(R.string.expect_title_1) + "Foo" + activity.getString(R.string.expect_title_2),
                event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1700000000000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1700003600000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(2, inserts.size());
        assertTrue(homeLog().contains("onFragmentResult:15"));
        assertEquals("g1", follows.got.get(0).getGameId());

        call(activity, "game_order_2", order);
        toast("您已预约过该游戏");
        assertEquals(2, inserts.size());
        assertEquals(1, follows.got.size());
        EventBus.unregister(follows);
    }

    @Test
    public void gameOrderFallsBackOnPageGameId() throws Exception {
        MainActivity activity = Pages.open(FragmentWeb.newInstanceWithIcon(URL, "", "g7", "Game", null));
        call(activity, "users_login");
        signIn(loginScreen(activity), "dave");
        call(activity, "game_order_2", "{}");
        toast("预约成功");
        assertTrue(App.getUserInfo().getExpectIds().contains("g7"));

        MainActivity plain = start(URL, "");
        ShadowToast.reset();
        call(plain, "game_order_2", "{}");
        Thread.sleep(300);
        Pages.idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void bindPhoneSendsNumber() throws Exception {
        MainActivity activity = start(URL, "");
        call(activity, "users_login");
        signIn(loginScreen(activity), "erin");
        call(activity, "bind_phone");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.idle();
        assertEquals(activity.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        call(activity, "bind_phone");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("13800000000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("绑定成功");
    }
}
