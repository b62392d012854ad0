/*
 * One shared Gson instance turns JSON text into an object of the given class.
 */
package com.game.alarm.utils;

import com.google.gson.Gson;

public class UtilsJson {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
