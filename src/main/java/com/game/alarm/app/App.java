/*
 * Application singleton holding process-wide state: the static instance every static helper uses,
 * the WeChat API client registered at startup, and the logged-in UserInfo. Being logged in means
 * only that this UserInfo is non-null.
 */
package com.game.alarm.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.game.alarm.R;
import com.game.alarm.activity.LoginActivity;
import com.game.alarm.beans.UserInfo;
import com.game.alarm.fragment.FragmentWeb;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App extends Application {

    /**
     * Set in onCreate. The static accessors below dereference it, so they fail if called before
     * the application is created.
     */
    private static App instance;
    public static IWXAPI mWxapi;
    // 最近一次请求分享的页面，微信分享结果回传给它
    public static FragmentWeb shareFragment;

    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created and registered with the same wx_app_id once per process, before any page can
        // share.
        mWxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        mWxapi.registerApp(getString(R.string.wx_app_id));
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Returns true when logged in. Otherwise it can open LoginActivity without waiting for a
     * result, then returns false, so the caller must stop and act on the login later.
     */
    public static boolean checkLogin(Activity activity, boolean startLogin) {
        if (getUserInfo() != null) {
            return true;
        }
        if (startLogin && activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        return false;
    }

    public static UserInfo getUserInfo() {
        return instance.userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        instance.userInfo = userInfo;
    }

    /**
     * Uses the fragment's startActivityForResult, so LoginActivity's RESULT_OK comes back to that
     * fragment with requestCode.
     */
    public static void startLogin(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    public static String formatString(int resId, Object... args) {
        return instance.getString(resId, args);
    }
}
