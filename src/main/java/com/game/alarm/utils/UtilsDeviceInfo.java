/*
 * Reads device identifiers and the app version through the application context: the Android ID,
 * the version code, and the IMEI where permitted.
 */
package com.game.alarm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.game.alarm.app.App;

public class UtilsDeviceInfo {

    public static String getDeviceTag() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns -1 when looking up the app's own package fails.
            return -1;
        }
    }

    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            // Both null and a SecurityException when permission is missing give an empty string,
            // so callers never get null.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
