/*
 * Activity shown as a share sheet. It reads the title, content, page URL, preview image and "ext"
 * value from its intent and shows the image and title. Either button sends a web-page message
 * through App's WeChat client, to a chat or to the timeline, and then closes the sheet. When
 * WeChat is not installed it only shows a toast and stays open.
 */
package com.game.alarm.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.alarm.R;
import com.game.alarm.app.App;
import com.game.alarm.utils.UtilsToast;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享框：把页面分享到微信好友或朋友圈
 */
public class ShareDialog extends Activity implements View.OnClickListener {

    private Bitmap img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Null when the intent has no "img" extra; the image view then stays empty and no
        // thumbnail is attached.
        img = getIntent().getParcelableExtra("img");
        ((ImageView) findViewById(R.id.share_img)).setImageBitmap(img);
        ((TextView) findViewById(R.id.share_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.share_moments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!App.mWxapi.isWXAppInstalled()) {
            UtilsToast.showRes(R.string.install_wx_first);
            return;
        }
        // Built from the intent on every click, so the extras are the only source of the shared
        // page, title and description.
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(getIntent().getStringExtra("page_url")));
        message.title = getIntent().getStringExtra("title");
        message.description = getIntent().getStringExtra("content");
        if (img != null) {
            message.setThumbImage(img);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // ext 随请求带给微信，分享结果回来时交还页面
        req.transaction = getIntent().getStringExtra("ext");
        req.message = message;
        // The moments button posts to the timeline; every other clicked view sends to a single
        // chat.
        req.scene = v.getId() == R.id.share_moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        App.mWxapi.sendReq(req);
        // Finishes right after handing over the request, so this activity never sees the share
        // result.
        finish();
    }
}
