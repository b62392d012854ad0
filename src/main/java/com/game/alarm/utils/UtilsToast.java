package com.game.alarm.utils;

import android.widget.Toast;

import com.game.alarm.app.App;

/**
 * Shows short toasts through the application context, so a toast still works after the calling
 * page has finished.
 */
public class UtilsToast {

    public static void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(int resId) {
        show(App.getInstance().getString(resId));
    }
}
