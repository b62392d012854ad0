/*
 * Thin wrapper over Log.d; a null message is logged as the text "null" instead of being passed on
 * as null.
 */
package com.game.alarm.utils;

import android.util.Log;

public class Logout {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        log("Logout", msg);
    }
}
