/*
 * Builds request URLs and parameter maps for the server API.
 */
package com.game.alarm.utils;

import com.game.alarm.R;
import com.game.alarm.app.App;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UtilsUrl {

    public static String getUrl(String path) {
        // The path is appended as is, with no separator, so "user/login" is joined straight onto
        // the base_url text.
        return App.getInstance().getString(R.string.base_url) + path;
    }

    /**
     * 用户登录后带上 token 的请求参数
     */
    public static TreeMap<String, String> getTokenParams() {
        TreeMap<String, String> params = new TreeMap<>();
        // Requires a logged-in user; with no UserInfo this throws a NullPointerException.
        params.put("token", App.getUserInfo().getToken());
        return params;
    }

    /**
     * 预约游戏：地址 -> 参数
     */
    public static Map<String, TreeMap<String, String>> getGameOrderUrls(String gameId) {
        // Returns a one-entry map from the game/order URL to its parameters; gameId "7" gives the
        // token plus game_id=7.
        TreeMap<String, String> params = getTokenParams();
        params.put("game_id", gameId);
        Map<String, TreeMap<String, String>> urls = new HashMap<>();
        urls.put(getUrl("game/order"), params);
        return urls;
    }
}
