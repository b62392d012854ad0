package com.game.alarm;

import static com.game.alarm.Pages.call;
import static com.game.alarm.Pages.start;
import static com.game.alarm.Pages.waitFor;
import static com.game.alarm.Pages.web;
import static com.game.alarm.Pages.webView;
import static com.game.alarm.WebPageTest.URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.game.alarm.activity.MainActivity;
import com.game.alarm.fragment.FragmentWeb;
import com.game.alarm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void weixinPayAnswerReachesPage() throws Exception {
        List<Object> sent = Pages.weixin(true);
        MainActivity activity = start(URL, "");
        call(activity, "h5_call_ori_wx_pay", "{\"game_id\":\"g9\"}");
        assertTrue(sent.isEmpty());
        call(activity, "h5_call_ori_wx_pay", "{\"game_id\":\"g9\",\"param\":{\"appid\":\"wx1\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"100\",\"sign\":\"s1\"}}");
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wx1 p1 pre1 Sign=WXPay n1 100 s1",
                String.join(" ", req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        entry.onResp(resp);
        assertEquals("javascript:callJs({\"state\":\"1\",\"game_id\":\"g9\"})", webView(activity).getLastLoadedUrl());
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("javascript:callJs({\"state\":\"0\",\"game_id\":\"g9\"})", webView(activity).getLastLoadedUrl());
    }

    @Test
    public void alipayAnswerReachesPage() throws Exception {
        final MainActivity activity = start(URL, "");
        call(activity, "h5_call_ori_ali_pay", "{\"game_id\":\"a1\",\"param\":\"app_id=1&biz_content=x\"}");
        waitFor(() -> String.valueOf(webView(activity).getLastLoadedUrl()).startsWith("javascript:"));
        assertEquals("javascript:callJs({\"state\":\"0\",\"game_id\":\"a1\"})", webView(activity).getLastLoadedUrl());
        // The SDK's answer for a paid order, as it hands it over
        Field field = FragmentWeb.class.getDeclaredField("payHandler");
        field.setAccessible(true);
        ((Handler) field.get(web(activity))).obtainMessage(201, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        Pages.idle();
        assertEquals("javascript:callJs({\"state\":\"1\",\"game_id\":\"a1\"})", webView(activity).getLastLoadedUrl());
    }
}
