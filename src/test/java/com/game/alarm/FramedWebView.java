package com.game.alarm;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView takes no size; a device's does (its provider hands setFrame back), so it can be drawn. */
@Implements(WebView.class)
public class FramedWebView extends ShadowWebView {

    @RealObject
    WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return webView.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }
}
