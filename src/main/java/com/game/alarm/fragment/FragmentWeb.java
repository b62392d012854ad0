/*
 * Shows a web page in a WebView under a native title bar and lets the page drive app features
 * through a JavaScript bridge registered as "anfeng". The URL and title come from the arguments
 * set by the factory methods; onActivityCreated reads them, configures the WebView and loads the
 * page. Bridge calls arrive on a WebView background thread, and every one that touches views or
 * fragments is posted to payHandler first. Payment, login, upload and share flows leave the
 * fragment and return through EventBus events, onActivityResult or Handler messages, and results
 * go back to the page through its global callJs function.
 */
package com.game.alarm.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.game.alarm.R;
import com.game.alarm.activity.MainActivity;
import com.game.alarm.activity.ChargeActivity;
import com.game.alarm.app.App;
import com.game.alarm.app.EventBus;
import com.game.alarm.base.BaseFragment;
import com.game.alarm.base.BaseFragmentActivity;
import com.game.alarm.beans.WebDownloadInfo;
import com.game.alarm.dialog.ExpectDialog;
import com.game.alarm.dialog.ShareDialog;
import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;
import com.game.alarm.event.GameFollowChangedEvent;
import com.game.alarm.event.LoginSuccessEvent;
import com.game.alarm.event.WeixinPaySuccessEvent;
import com.game.alarm.http.HttpManager;
import com.game.alarm.http.SimpleRequestCallback;
import com.game.alarm.pay.PayResult;
import com.game.alarm.utils.ImageLoaderHelper;
import com.game.alarm.utils.Logout;
import com.game.alarm.utils.UtilsApp;
import com.game.alarm.utils.UtilsDeviceInfo;
import com.game.alarm.utils.UtilsFirstPay;
import com.game.alarm.utils.UtilsFragment;
import com.game.alarm.utils.UtilsImage;
import com.game.alarm.utils.UtilsJson;
import com.game.alarm.utils.UtilsToast;
import com.game.alarm.utils.UtilsUrl;
import com.game.alarm.widget.LoadingFrameView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the host activity's back listener, so the hardware back key first walks the
 * WebView history (see onBackPressed).
 */
public class FragmentWeb extends BaseFragment implements BaseFragmentActivity.OnBackPressedListener {

    /**
     * Appended with the device tag by loadInitialUrl, but only to a URL that has no '#'; a URL
     * that already carries a fragment is loaded unchanged.
     */
    static String urlTag = "#AnFengHelper";

    @BindView(R.id.web_title_back_img)
    ImageView mTitleBackImg;
    @BindView(R.id.web_title_mid_tv)
    TextView mTitleMidTv;
    @BindView(R.id.web_title_close_tv)
    TextView mTitleCloseTv;
    @BindView(R.id.web_title_set_img)
    ImageView mTitleSetImg;
    @BindView(R.id.wap_web)
    WebView webview;
    @BindView(R.id.fv_frame)
    LoadingFrameView fvFrame;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Built on the first showMenu call and reused after that; dismissMenu does nothing while it is
     * still null.
     */
    private PopupWindow menuWindow;
    /**
     * Last JSON string the page passed to share_param; the menu's share item hands it to
     * showShareDialog, or hands null while it is empty.
     */
    private String shareParam = null;
    /**
     * Title from the arguments; the text view later shows page titles, but this field keeps the
     * argument value and is put on the shortcut intent in add_shortcut.
     */
    private String title;
    /**
     * Starting URL, never null after onActivityCreated; add_shortcut may cut it at its first '&',
     * which also changes the URL that showShareDialog uses later.
     */
    String url;
    /**
     * Written by onPageStarted on the UI thread and read by isOwnPage on the bridge thread;
     * volatile makes the latest write visible to that other thread.
     */
    volatile String pageUrl;
    /**
     * Set in onActivityCreated; the bridge's download, get_download_info and install methods all
     * go through it.
     */
    private DownloadManager downloadManager;
    /**
     * Callback for the older openFileChooser path; it must receive exactly one value and then be
     * cleared, either in onActivityResult or in the chooser dialog's dismiss listener.
     */
    ValueCallback<Uri> uploadCallback;

    /**
     * Substrings of url: either one hides the menu button, and anfengDayMarker also triggers a
     * delayed reload and a fixed share image.
     */
    private String luckyMoneyMarker = "lucky_money";
    private String anfengDayMarker = "anfeng_day";

    /**
     * Bound to the looper of the thread that constructs the fragment; bridge Runnables and the
     * Alipay result message both run there.
     */
    private MyHandler payHandler = new MyHandler();

    // 支付结果回传给页面时使用的游戏ID
    String aliGameId;
    /**
     * Set by the bridge right before a payment starts and read later when the result arrives, so a
     * second payment started before the first result replaces the ID the first result reports.
     */
    String weixinGameId;

    /**
     * The two values stored here are read back by onActivityCreated; a null url becomes "" there.
     */
    public static FragmentWeb newInstance(String url, String title) {
        FragmentWeb tFragmentWeb = new FragmentWeb();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        tFragmentWeb.setArguments(bundle);
        return tFragmentWeb;
    }

    /**
     * Besides url and title, stores the game ID and name and a bitmap copy of the image view's
     * drawable; add_shortcut reads name and icon and placeGameOrder falls back to gameId. A null
     * imageView leaves "icon" absent, and add_shortcut then uses the launcher icon.
     */
    public static FragmentWeb newInstanceWithIcon(String url, String title, String gameId, String name, ImageView imageView) {
        FragmentWeb tFragmentWeb = new FragmentWeb();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("gameId", gameId);
        bundle.putString("name", name);
        if (imageView != null) {
            Bitmap icon = UtilsImage.drawableToBitmap(imageView.getDrawable(), App.getInstance());
            bundle.putParcelable("icon", icon);
        }
        tFragmentWeb.setArguments(bundle);
        return tFragmentWeb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        // Fills the @BindView fields; they are null until this runs, so nothing below may touch
        // them earlier.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy, so events can still arrive after the view is gone;
        // the receivers check isFragmentInvalid before acting.
        EventBus.register(this);
        // 获取下载管理器
        downloadManager = DownloadService.getDownloadManager();

        Bundle bundle = getArguments();
        // Both a missing Bundle and a missing "url" key end as "" after the next check, so the
        // later contains and startsWith calls never see null.
        url = bundle != null ? bundle.getString("url") : "";

        if (url == null) url = "";
        Logout.log(getLogTag(), "请求的Url:" + url);

        title = bundle != null ? bundle.getString("title") : "";
        mTitleMidTv.setText(title);

        // For example a url containing "anfeng_day" hides the menu button, so neither refresh nor
        // share is reachable from the title bar on that page.
        if (url.contains(luckyMoneyMarker) || url.contains(anfengDayMarker)) {
            mTitleSetImg.setVisibility(View.GONE);
        } else {
            mTitleSetImg.setVisibility(View.VISIBLE);
        }

        // initWebView installs the clients and the bridge before it loads the page, so the first
        // page load already sees them.
        initWebView();
        fvFrame.setContainerShown(true);
    }

    @Override
    public void onDestroyView() {
        // Destroying here ties the WebView to the fragment's view rather than to the fragment,
        // which can outlive its view.
        webview.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * A URL x without '#' is loaded as x + urlTag + "/" + device tag; a weixin: URL is never
     * loaded in the WebView but handed to the external app.
     */
    private void loadInitialUrl() {
        if (url.startsWith("weixin:")) {
            openWeixinUrl(url);
        } else {
            if (url.contains("#")) {
                webview.loadUrl(url);
            } else {
                String suffix = urlTag + "/" + UtilsDeviceInfo.getDeviceTag();
                webview.loadUrl(url + suffix);
                Logout.log(getLogTag(), "url:" + url + suffix);
            }
        }

        // The reload runs 1500 ms after the first load starts, on this thread's looper, and only
        // for URLs containing anfengDayMarker.
        if (url.contains(anfengDayMarker)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    webview.reload();
                }
            }, 1500);
        }
    }

    /**
     * Enables JavaScript, DOM storage and database storage, which the bridge pages need, and keeps
     * the default cache mode and normal text size.
     */
    private void initWebView() {
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The suffix is appended to the WebView's own user agent rather than replacing it, so the
        // standard browser tokens are kept.
        String ua = webview.getSettings().getUserAgentString();
        webview.getSettings().setUserAgentString(ua + "; anfan");


        // Blocks HTTP content inside HTTPS pages from Lollipop on; older releases keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webview.setWebViewClient(new WebViewClient() {

            // Only installs a retry action that reloads the page; no error text or page of its own
            // is shown here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (fvFrame != null) {
                    fvFrame.setRepeatRunnable(new Runnable() {
                        @Override
                        public void run() {
                            webview.reload();
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
                if (fvFrame != null) {
                    fvFrame.delayShowContainer(true);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                if (url.startsWith("weixin:")) {
                    openWeixinUrl(url);
                    result = true;
                } else if (url.startsWith("alipays://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                        result = true;
                    } catch (Exception e) {
                        result = false;
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });

        // Sets the download listener and chrome client before the bridge is added and the first
        // page is loaded.
        setupWebClients();
        // The page reaches JsInterface's annotated methods as window.anfeng.
        webview.addJavascriptInterface(new JsInterface(), "anfeng");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView is switched on only when the app is built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        loadInitialUrl();
    }

    /**
     * Does nothing once the fragment is detached; when the Weixin app is not installed it shows a
     * toast instead of starting the intent.
     */
    private void openWeixinUrl(String url) {
        if (getContext() != null) {
            boolean isInstall = App.mWxapi.isWXAppInstalled();
            if (!isInstall) {
                UtilsToast.showRes(R.string.install_wx_first);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Copies the seven fields of the JSON into a PayReq and sends it; a missing key throws, the
     * exception is only printed, no request is sent and the page is not told.
     */
    private void payWithWeixin(String jsonStr) {
        if (!isFragmentInvalid()) {
            Log.i("debug_wx", "jsonStr = " + jsonStr);
            try {
                JSONObject obj = new JSONObject(jsonStr);

                PayReq req = new PayReq();
                req.appId = obj.getString("appid");
                req.partnerId = obj.getString("partnerid");
                req.prepayId = obj.getString("prepayid");
                req.packageValue = obj.getString("package");
                req.nonceStr = obj.getString("noncestr");
                req.timeStamp = obj.getString("timestamp");
                req.sign = obj.getString("sign");
                App.mWxapi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @EventBus.onReceive
    public void onWeixinPaySuccessEvent(WeixinPaySuccessEvent event) {
        if (!isFragmentInvalid()) {
            Log.i("debug_wx", "errorCode = " + event.getErrCode());
            if (event != null && (event.getErrCode() == 0)) {
                reportPayResult(weixinGameId, "1");
            } else {
                reportPayResult(weixinGameId, "0");
            }
        }
    }

    /**
     * The argument is placed as-is inside the javascript: URL, so it must already be a valid
     * JavaScript expression, such as a number or a quoted string.
     */
    public void callJs2(String result) {
        webview.loadUrl("javascript:callJs(" + result + ")");
    }

    /**
     * With an empty ext the code alone is passed raw; otherwise both values go inside a JSON
     * object, for example callJs({"code":"1","ext":"x"}), which escapes them.
     */
    public void callJsWithCode(String code, String ext) {
        if (TextUtils.isEmpty(ext)) {
            callJs2(code);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("code", code);
                json.put("ext", ext);
                webview.loadUrl("javascript:callJs(" + json.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to payHandler as message 201, which MyHandler turns into a callJs call.
     */
    private void payWithAlipay(final String tokenId) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(tokenId, true);
                    Message msg = new Message();
                    msg.what = 201;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * For gameId "12" and state "1" the page runs callJs({"state":"1","game_id":"12"}); putting a
     * null gameId removes that key, so the object then holds only state.
     */
    private void reportPayResult(String gameId, String state) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("game_id", gameId);
            Log.i("debug_pay_result", "obj = " + json.toString());
            webview.loadUrl("javascript:callJs(" + json.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseFragmentActivity host sends back presses here; any other host keeps its own
        // back behaviour.
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).setOnBackPressedListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handle = false;
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            mTitleCloseTv.setVisibility(View.VISIBLE);
            handle = true;
        }
        return handle;
    }

    @Override
    public void onFragmentResult(int requestCode, Bundle result) {

    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {

    }

    @EventBus.onReceive
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        if (!isFragmentInvalid()) {
            if (webview != null) {
                webview.reload();
            }
        }
    }

    /**
     * Set in showUploadChooser before the camera is started; onActivityResult reads it back for
     * request code 2.
     */
    String photoPath;
    /**
     * Callback for onShowFileChooser; it follows the same answer-once-then-clear rule as
     * uploadCallback.
     */
    ValueCallback<Uri[]> fileChooserCallback;
    /**
     * openCamera and openGalleryPicker clear its dismiss listener, so picking an item does not
     * answer the callbacks with null while the camera or gallery is still open.
     */
    AlertDialog chooserDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 401 && webview != null) {
            webview.reload();
        }
        if (uploadCallback != null || fileChooserCallback != null) {
            Uri result = null;
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // The photo is registered with MediaStore and a scan is requested only if the
                // camera actually wrote the file at photoPath.
                saveImageToGallery();
                File file = new File(photoPath);
                if (file.exists()) {
                    result = Uri.fromFile(file);
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }

            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                result = data == null ? null : data.getData();
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
            if (fileChooserCallback != null) {
                // A null result gives a null array rather than an empty one; both callbacks are
                // cleared after one delivery so they are never answered twice.
                Uri[] uriArr = result != null ? new Uri[]{result} : null;
                fileChooserCallback.onReceiveValue(uriArr);
                fileChooserCallback = null;
            }
        }
    }

    /**
     * Shared between placeGameOrder and its asynchronous response callback; each call resets them,
     * so a second order started before the first response changes what the first response uses.
     */
    String gameId = "";
    String downTime = "";
    String gameName = "";

    /**
     * Expects JSON with gameId, downTime and gameName; parsing stops at the first missing key,
     * leaving the later fields "". The order proceeds only with a non-empty game ID and when
     * App.checkLogin passes, and sends one request per URL in the map returned by UtilsUrl.
     */
    private void placeGameOrder(String jsonStr) {
        gameId = downTime = gameName = "";
        try {
            JSONObject json = new JSONObject(jsonStr);
            gameId = json.getString("gameId");
            downTime = json.getString("downTime");
            gameName = json.getString("gameName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(gameId)) {
            Bundle arguments = getArguments();
            // A fragment made with newInstance has no "gameId" argument, so getString gives null,
            // TextUtils.isEmpty treats it as empty and the method returns.
            gameId = arguments.getString("gameId");
            if (TextUtils.isEmpty(gameId)) {
                return;
            }
        }

        if (App.checkLogin(getActivity(), true)) {
            Map<String, TreeMap<String, String>> orderInfoMap = UtilsUrl.getGameOrderUrls(gameId);
            for (final String url : orderInfoMap.keySet()) {
                Logout.log(getLogTag(), url);
                HttpManager.request(url, orderInfoMap.get(url), new SimpleRequestCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Logout.log(getLogTag(), response);
                        if (!isFragmentInvalid()) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                String info = object.getString("info");
                                String data = object.getString("data");
                                JSONObject dataObject = new JSONObject(data);
                                String follow = dataObject.getString("follow");
                                UtilsToast.show(info);
                                // A non-zero status counts as success: the ID joins the expect
                                // list, a dialog appears when follow is "1", a calendar reminder
                                // is added when downTime is set, not "0" and calendar permission
                                // is granted, then Fragment_Home gets result 15 and a
                                // GameFollowChangedEvent is posted.
                                if (status != 0) {
                                    App.getUserInfo().getExpectIds().add(gameId);
                                    if ("1".equals(follow)) {
                                        showExpectDialog();
                                    }
                                    if (!TextUtils.isEmpty(downTime) && !"0".equals(downTime)) {
                                        if (UtilsApp.hasCalendarPermission(FragmentWeb.this.getActivity())) {
                                            addCalendarReminder(downTime, gameName);
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", gameId);
                                    bundle.putString("follow", "1");
                                    UtilsFragment.getInstance().sendResult(FragmentWeb.this.getActivity(), Fragment_Home.class, 15, bundle);
                                    EventBus.post(new GameFollowChangedEvent(true, gameId));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
            }
        }
    }

    /**
     * The dialog's only button just dismisses it; nothing else happens on close.
     */
    private void showExpectDialog() {
        final ExpectDialog expectDialog = new ExpectDialog(getActivity());
        expectDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expectDialog.dismiss();
            }
        });
        expectDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addCalendarReminder(String stringTime, String gameName) {
        String CALANDER_REMIDER_URI;
        String CALANDER_EVENT_URI;
        String CALANDER_URI;
        // Picks the calendar provider's content authority by release; FROYO and later use the
        // first set of URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CALANDER_REMIDER_URI = "content://com.android.calendar/reminders";
            CALANDER_EVENT_URI = "content://com.android.calendar/events";
            CALANDER_URI = "content://com.android.calendar/calendars";
        } else {
            CALANDER_REMIDER_URI = "content://calendar/reminders";
            CALANDER_EVENT_URI = "content://calendar/events";
            CALANDER_URI = "content://calendar/calendars";
        }
        ContentResolver mCr = getActivity().getContentResolver();
        Cursor cursor = mCr.query(Uri.parse(CALANDER_URI), null, null, null, null);
        String calendarId = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            calendarId = cursor.getString(cursor.getColumnIndex("_id"));
        }
        // downTime is in seconds and gets milliseconds by appending three zeros: "100" gives
        // 100000. The end adds 3600 seconds first, so 100 + 3600 = 3700 gives 3700000, one hour
        // later.
        long startMillis = Long.parseLong(stringTime + "000");
        Logout.log("debug", "startMillis = " + startMillis);
        long endMillis = Long.parseLong((Integer.parseInt(stringTime) + 3600) + "000");
        Logout.log("debug", "endMillis = " + endMillis);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, endMillis);
        event.put(CalendarContract.Events.TITLE, getResources().getString(R.string.expect_title_1) + gameName + getResources().getString(R.string.expect_title_2));
        event.put(CalendarContract.Events.DESCRIPTION, getResources().getString(R.string.expect_description));
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.EVENT_LOCATION, "示例应用");
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = getActivity().getContentResolver().insert(Uri.parse(CALANDER_EVENT_URI), event);
        // If the event insert returns null the reminder is inserted with an empty event_id.
        String id = newEvent != null ? newEvent.getLastPathSegment() : "";
        ContentValues values = new ContentValues();
        values.put("event_id", id);
        // 提前5分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, 5);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URI), values);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Evaluated once when the fragment is constructed, so a card mounted or removed later is not
     * noticed by showUploadChooser.
     */
    boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    /**
     * Every download the page starts is opened externally with ACTION_VIEW rather than queued in
     * downloadManager; the bridge's download method is the route into the app's own downloader.
     */
    private void setupWebClients() {
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logout.log("webview", "游戏下载连接URL: " + url);

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        // From ECLAIR_MR1 on, MyWebChromeClient is used, which adds file upload; the fallback
        // client only tracks progress and title and shows alerts as toasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webview.setWebChromeClient(new MyWebChromeClient());
        } else {
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (!isFragmentInvalid()) {
                        Logout.log("webview", "当前加载进度:" + newProgress);
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            if (progressBar.getVisibility() == View.GONE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    UtilsToast.show(message);
                    // Returning false after the toast leaves the alert to the WebView's default
                    // handling as well.
                    return false;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (!isFragmentInvalid()) {
                        mTitleMidTv.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
                    }
                }
            });
        }
    }

    /**
     * Message 2 comes from the file chooser callbacks; queuing it shows the dialog after the
     * WebView callback has returned instead of inside it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    showUploadChooser();
                    break;
            }
        }
    };

    /**
     * @effect 选择一个要上传的图片
     */
    protected void showUploadChooser() {

        // Without a mounted card no photo path can be built, so the method returns before any
        // dialog is shown.
        if (!sdCardMounted) {
            UtilsToast.show("SDcard_no_exit");
            return;
        }
        // Names the photo after the current time, such as .../usercenter/temp/1234.jpg, so each
        // upload gets its own file.
        photoPath = Environment.getExternalStorageDirectory().getPath() + "/usercenter/temp/" + System.currentTimeMillis() + ".jpg";
        String[] items = {"打开相机", "选择图库"};
        // Item 0 opens the camera and item 1 the gallery, matching the order of the items array.
        chooserDialog = new AlertDialog.Builder(getActivity()).setTitle("上传图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGalleryPicker();
                        break;
                }
            }
        }).create();
        // Dismissing without choosing, by back or by tapping outside, answers both callbacks with
        // null so the page's file input is not left waiting.
        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
            }
        });
        chooserDialog.show();
    }

    /**
     * @effect 打开系统相机，拍照
     */
    private void openCamera() {
        // Picking an item also dismisses the dialog; clearing the listener first keeps it from
        // answering the callbacks before the camera result arrives.
        chooserDialog.setOnDismissListener(null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(photoPath);
        // The camera app cannot write into a missing directory, so the parent folders are created
        // first.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        // Before N a file URI is passed directly; from N on file URIs in intents throw
        // FileUriExposedException, so a MediaStore row pointing at the same path supplies a
        // content URI instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * @effect 刷新图库，使拍到的图片能够马上看到
     */
    private void saveImageToGallery() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoPath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * @effect 打开系统图库
     */
    private void openGalleryPicker() {
        // Same reason as in openCamera: the pending callbacks must survive the dialog closing and
        // wait for request code 3.
        chooserDialog.setOnDismissListener(null);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // A null title leaves the system chooser's default title; the picked content URI returns
        // under request code 3.
        startActivityForResult(Intent.createChooser(i, null), 3);
    }

    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            uploadCallback = valueCallback;
            messageHandler.sendEmptyMessage(2);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // The one- and three-argument forms delegate here, so acceptType and capture are
            // ignored and the chooser always offers images.
            this.openFileChooser(valueCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            this.openFileChooser(valueCallback, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            fileChooserCallback = filePathCallback;
            messageHandler.sendEmptyMessage(2);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isFragmentInvalid()) {
                Logout.log("webview", "当前加载进度:" + newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!isFragmentInvalid()) {
                mTitleMidTv.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
                super.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            UtilsToast.show(message);
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @OnClick({R.id.web_title_back_img, R.id.web_title_close_tv, R.id.web_title_set_img})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_title_back_img:
                // The back arrow first tries the web history and closes the page only when there
                // is nothing to go back to.
                if (!onBackPressed()) {
                    UtilsFragment.getInstance().closePage(getActivity());
                }
                break;
            case R.id.web_title_close_tv:
                UtilsFragment.getInstance().closePage(getActivity());
                break;
            case R.id.web_title_set_img:
                showMenu();
                break;
            case R.id.refresh:
                webview.reload();
                dismissMenu();
                break;
            case R.id.share:
                // An empty shareParam becomes null, so showShareDialog uses the page's own title
                // and the fragment URL.
                if (TextUtils.isEmpty(shareParam)) {
                    showShareDialog(null);
                } else {
                    showShareDialog(shareParam);
                }
                break;
        }
    }

    /**
     * These methods run on a WebView background thread; those that touch UI or fragments post to
     * payHandler, while the ones returning a value compute it right on the calling thread.
     */
    private class JsInterface {
        @android.webkit.JavascriptInterface
        public void js_back() {
            // Closing goes through UtilsFragment on the main thread, even if the page calls this
            // while a load is under way.
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    UtilsFragment.getInstance().closePage(getActivity());
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void users_login() {
            // The page is reloaded afterwards by onLoginSuccessEvent, once the login succeeds.
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        App.startLogin(FragmentWeb.this, 0);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void users_add_point(final String data) {
            Logout.print("users_add_point:" + data);
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("score", data);
                        UtilsFragment.getInstance().sendResult(getActivity(), Fragment_Home.class, 19, bundle);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void download(final String data) {
            Logout.print("download:" + data);
            Logout.print("download:" + data);
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebDownloadInfo webDownloadInfo = UtilsJson.fromJson(data, WebDownloadInfo.class);
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(webDownloadInfo.getDown_url());
                    if (DownloadManager.isInstalled(getActivity(), webDownloadInfo.getPackage_name())) {
                        UtilsToast.show(webDownloadInfo.getName() + "已安装,无须下载~！");
                    } else {
                        if (downloadInfo != null) {
                            if (downloadInfo.isDeleted()) {
                                downloadManager.removeDownload(webDownloadInfo.getDown_url());
                                downloadManager.addDownload(webDownloadInfo.getId(), webDownloadInfo.getPackage_name(), webDownloadInfo.getDown_url(), webDownloadInfo.getName(), webDownloadInfo.getCover(), false);
                                UtilsToast.show(webDownloadInfo.getName() + "添加下载成功~！");
                            } else {
                                UtilsToast.show(webDownloadInfo.getName() + "已在下载列表~！");
                            }
                        } else {
                            downloadManager.addDownloadWithMark(webDownloadInfo.getId(), webDownloadInfo.getPackage_name(), webDownloadInfo.getDown_url(), webDownloadInfo.getName(), webDownloadInfo.getCover(), false, webDownloadInfo.getGet_point_mark());
                            UtilsToast.show(webDownloadInfo.getName() + "添加下载成功~！");
                        }
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void open_game_detail(final String id) {
            Logout.print("open_game_detail:" + id);
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("game_id", id);
                        Logout.log(getLogTag(), id);
                        UtilsFragment.getInstance().startFragmentWithArgs(getActivity(), Fragment_Game_Detail.newInstance(), true, bundle);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void open_home_gift() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        UtilsFragment.getInstance().sendResult(getActivity(), Fragment_Home.class, 2003, null);
                        UtilsFragment.getInstance().closePage(getActivity());
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void open_gift_detail(final String gift_id) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logout.print("open_gift_detail:" + gift_id);
                    if (!isFragmentInvalid()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", gift_id);
                        UtilsFragment.getInstance().startFragmentWithArgs(getActivity(), Fragment_Gift_Detail.newInstance(), true, bundle);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void open_charge() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        if (App.checkLogin(getActivity(), true)) {
                            Intent intent = new Intent(getActivity(), ChargeActivity.class);
                            getActivity().startActivityForResult(intent, 300);
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void open_game_special(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logout.print("open_game_special:" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        if (!isFragmentInvalid()) {
                            UtilsFragment.getInstance().startFragment(getActivity(), Fragment_Collect_detail.newInstance(id, name), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @JavascriptInterface
        public void open_game_category(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logout.print("open_game_category:" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        if (!isFragmentInvalid()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", name);
                            bundle.putString("category_id", id);
                            UtilsFragment.getInstance().startFragmentWithArgs(getActivity(), Fragment_Category_Game.newInstance(), true, bundle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @JavascriptInterface
        public void add_shortcut() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFragmentInvalid()) {
                        Bitmap icon = getArguments().getParcelable("icon");
                        String name = getArguments().getString("name");
                        int index = url.indexOf("&");
                        // 去掉第一个&及其后的参数
                        if (index >= 0) {
                            url = url.substring(0, index);
                        }
                        Logout.log(getLogTag(), "WEB_URL::" + url);
                        Logout.log(getLogTag(), "WEB_URL::" + icon);
                        Logout.log(getLogTag(), "WEB_URL::" + name);

                        // Without a stored icon the launcher icon is used, so
                        // Icon.createWithBitmap always gets a bitmap.
                        if (!TextUtils.isEmpty(name) && icon == null) {
                            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        }
                        if (!TextUtils.isEmpty(name)) {
                            Intent intent = new Intent(getActivity(), MainActivity.class).setData(Uri.parse(url)).putExtra("title", title);
                            ShortcutInfo shortcut = new ShortcutInfo.Builder(getActivity(), url).setShortLabel(name)
                                    .setIcon(Icon.createWithBitmap(icon)).setIntent(intent.setAction(Intent.ACTION_VIEW)).build();
                            getActivity().getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
                        }
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void game_order_2(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logout.print("game_order_2:" + data);
                    if (!isFragmentInvalid()) {
                        placeGameOrder(data);
                    }
                }
            });
        }

        /**
         * token 和设备号只交给本站(base_url)的页面
         */
        private boolean isOwnPage() {
            return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(getString(R.string.base_url)).getHost());
        }

        @android.webkit.JavascriptInterface
        public String get_users_status() {
            if (isFragmentInvalid() || !isOwnPage()) {
                return "";
            }
            String token = "";
            if (App.checkLogin(getActivity(), false)) {
                token = App.getUserInfo().getToken();
            }
            Logout.print("get_users_status:" + (TextUtils.isEmpty(token) ? "" : "***"));
            return token;
        }

        @android.webkit.JavascriptInterface
        public String requestToken() {
            if (isFragmentInvalid() || !isOwnPage()) {
                return "";
            }
            String token = "";
            if (App.checkLogin(getActivity(), false)) {
                token = App.getUserInfo().getToken();
            }
            Logout.print("get_users_status:" + (TextUtils.isEmpty(token) ? "" : "***"));
            return token;
        }

        @android.webkit.JavascriptInterface
        public int get_version() {
            return isFragmentInvalid() ? -1 : UtilsDeviceInfo.getVersionCode();
        }

        @android.webkit.JavascriptInterface
        public void app_tips(final String tips) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    UtilsToast.show(tips);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void open_task_center() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (App.checkLogin(getActivity(), true)) {
                        UtilsFragment.getInstance().startFragment(getActivity(), Fragment_Task_Center.newInstance(), true);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public String device_imei() {
            return isFragmentInvalid() || !isOwnPage() ? "" : UtilsDeviceInfo.getImei();
        }

        @android.webkit.JavascriptInterface
        public void share(final String shareParams) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    App.shareFragment = FragmentWeb.this;
                    showShareDialog(shareParams);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void share_param(String param) {
            shareParam = param;
            App.shareFragment = FragmentWeb.this;
        }

        @android.webkit.JavascriptInterface
        public void firstpay() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    UtilsFragment.getInstance().startFragment(getActivity(), Fragment_FirstPay.newInstance(), true);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void bind_phone() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    UtilsFirstPay.showBindPhone(getActivity());
                }
            });
        }

        @android.webkit.JavascriptInterface
        public String install_game_package() {
            return UtilsApp.getInstalledPackages(getActivity());
        }

        /**
         * 通过下载链接获取下载信息(包括下载状态，下载进度)
         */
        @android.webkit.JavascriptInterface
        public String get_download_info(String downurl) {

            String json;
            if (downurl != null && getActivity() != null) {
                int flag = 4;
                String pg;
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downurl);
                if (downloadInfo == null) {
                    pg = "0";
                    json = String.format(Locale.ENGLISH, "{\"url\":\"%s\",\"flag\":%d,\"pg\":%s}", downurl, 0, pg);
                } else {
                    int status = downloadInfo.getState();
                    String packageName = downloadInfo.getPackageName();
                    if (DownloadManager.isInstalled(getContext(), packageName)) {
                        flag = 1;
                    } else if (status == DownloadInfo.STATE_LOADING) {
                        flag = 2;
                    } else if (status == DownloadInfo.STATE_FINISHED) {
                        flag = 3;
                    } else if (status != 3) {
                        flag = 0;
                    }

                    pg = String.valueOf(downloadInfo.getProgress());
                    json = String.format(Locale.ENGLISH, "{\"url\":\"%s\",\"flag\":%d,\"pg\":%s}", downurl, flag, pg);
                }
            } else {
                json = "";
            }

            return json;
        }

        /**
         * 通过下载链接启动安装
         */
        @android.webkit.JavascriptInterface
        public void install(final String downurl) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (downurl != null) {
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(downurl);
                        if (downloadInfo != null) {
                            if (getContext() != null) {
                                int status = downloadInfo.getState();
                                if (status == DownloadInfo.STATE_FINISHED) {
                                    downloadManager.installApk(downloadInfo, getContext());
                                }
                            }
                        }
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void my_coupon() {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (App.checkLogin(getActivity(), true)) {
                        UtilsFragment.getInstance().startFragment(getActivity(), Fragment_My_Coupon.newInstance(), true);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void weixin_pay(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    openWeixinUrl(data);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void h5_call_ori_wx_pay(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        String jsonStr = json.getString("param");
                        weixinGameId = json.getString("game_id");

                        payWithWeixin(jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void h5_call_ori_ali_pay(final String data) {
            payHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        String jsonStr = json.getString("param");
                        aliGameId = json.getString("game_id");

                        payWithAlipay(jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Built once and reused; the popup's share and refresh views send clicks to onClick, and the
     * window is dimmed to 0.5 while it shows and restored to 1.0 by the dismiss listener.
     */
    private void showMenu() {
        if (menuWindow == null) {
            menuWindow = new PopupWindow();
            View view = View.inflate(getContext(), R.layout.web_menu, null);
            view.findViewById(R.id.share).setOnClickListener(this);
            view.findViewById(R.id.refresh).setOnClickListener(this);
            menuWindow.setContentView(view);
            menuWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuWindow.setOutsideTouchable(true);
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }
        // Focus and a background are set before every show so that outside taps and back dismiss
        // the popup and trigger the alpha reset.
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.showAsDropDown(mTitleSetImg);
        setWindowAlpha(0.5f);
    }

    /**
     * Changes the alpha of the whole activity window, not just this fragment.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    private void dismissMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    /**
     * Skipped when a ShareDialog is already on top. A JSON argument can override title, url,
     * content and ext, and an "img" key makes the remote image the thumbnail; any parse error is
     * only printed and no dialog opens.
     */
    private void showShareDialog(String jsonStr) {
        Bitmap img = null;
        String title;
        String imgPath;
        String url;
        if (!UtilsApp.isActivityTop(getActivity(), ShareDialog.class.getSimpleName())) {
            // The local url shadows the field, so an overriding "url" from the JSON never changes
            // the fragment's URL.
            url = this.url;
            dismissMenu();
            Logout.log("showShareDialog", "showShareDialog");
            Intent intent = new Intent(getActivity(), ShareDialog.class);
            webview.refreshDrawableState();
            // The drawing cache must be enabled before getDrawingCache below, which gives the
            // current WebView screenshot used as the thumbnail.
            webview.setDrawingCacheEnabled(true);
            if (url.contains(anfengDayMarker)) {
                img = BitmapFactory.decodeResource(getResources(), R.mipmap.af_year);
            } else {
                img = Bitmap.createScaledBitmap(webview.getDrawingCache(true), 100, 100, true);
            }
            // The default share title wraps the page's current title in the game_web_share_title
            // format.
            title = App.formatString(R.string.game_web_share_title, webview.getTitle());
            imgPath = UtilsImage.saveBitmap(img, "" + SystemClock.uptimeMillis(), false);

            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    if (json.has("title")) {
                        title = json.getString("title");
                    }

                    if (json.has("url")) {
                        url = json.getString("url");
                    }

                    String content = null;
                    if (json.has("content")) {
                        content = json.getString("content");
                    }

                    String ext = null;
                    if (json.has("ext")) {
                        ext = json.getString("ext");
                    }

                    if (json.has("img")) {
                        shareWithImage(img, title, json.getString("img"), url, content, ext, intent);
                    } else {
                        startShareWithExt(img, title, imgPath, url, content, ext, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startShare(img, title, imgPath, url, null, intent);
            }
        }
    }

    /**
     * Has no ext extra; used only when the share call comes without JSON.
     */
    private void startShare(Bitmap img, String title, String imgPath, String url, String content, Intent intent) {
        intent.putExtra("img", img);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgPath);
        intent.putExtra("page_url", url);
        intent.putExtra("content", content);
        intent.putExtra("isShowCopy", false);
        getActivity().startActivity(intent);
    }

    private void startShareWithExt(Bitmap img, String title, String imgPath, String url, String content, String ext, Intent intent) {
        intent.putExtra("img", img);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgPath);
        intent.putExtra("page_url", url);
        intent.putExtra("content", content);
        intent.putExtra("ext", ext);
        intent.putExtra("isShowCopy", false);
        getActivity().startActivity(intent);
    }

    /**
     * Loads the remote image into a throwaway ImageView; on success it is scaled to 100x100, while
     * failure or cancel falls back to the screenshot, and all three routes pass the remote address
     * as img_url.
     */
    private void shareWithImage(final Bitmap img, final String title, final String img_url, final String url, final String content,
                                final String ext, final Intent intent) {
        ImageLoaderHelper.getInstance().displayImage(new ImageView(getActivity()), img_url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                startShareWithExt(img, title, img_url, url, content, ext, intent);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                startShareWithExt(bitmap, title, img_url, url, content, ext, intent);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                startShareWithExt(img, title, img_url, url, content, ext, intent);
            }
        });
    }


    /**
     * Handles only message 201 from payWithAlipay; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("debug_ali", "Ali back msg.obj = " + msg.obj.toString());
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" reports state "1"; "8000" and every other status, including an
                    // empty one, report "0".
                    if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "9000")) {
                        reportPayResult(aliGameId, "1");
                    } else if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "8000")) {
                        reportPayResult(aliGameId, "0");
                    } else {
                        reportPayResult(aliGameId, "0");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
