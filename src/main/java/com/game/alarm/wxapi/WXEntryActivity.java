package com.game.alarm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.game.alarm.app.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享的回调，结果交给请求分享的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.mWxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (App.shareFragment != null) {
            App.shareFragment.callJsWithCode(String.valueOf(resp.errCode), resp.transaction);
        }
        finish();
    }
}
