/*
 * Static helpers about the device's apps and the current activity: the installed package list as
 * JSON, whether a named activity is on top, and a calendar permission check.
 */
package com.game.alarm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;

import java.util.List;

public class UtilsApp {

    /**
     * 已安装应用的包名，JSON 数组
     */
    public static String getInstalledPackages(Context context) {
        JSONArray array = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Each package name becomes one string element, giving for example ["com.a","com.b"].
            array.put(info.packageName);
        }
        return array.toString();
    }

    public static boolean isActivityTop(Activity activity, String name) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; an empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // Matches the simple class name after a dot: "MainActivity" matches
        // com.game.alarm.activity.MainActivity but not a class named XMainActivity.
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().endsWith("." + name);
    }

    /**
     * 有日历写权限时返回 true，否则申请权限并返回 false
     */
    public static boolean hasCalendarPermission(Activity activity) {
        // Write access alone decides the result. The request below asks for read and write
        // together, with request code 0 to identify the reply.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
        return false;
    }
}
