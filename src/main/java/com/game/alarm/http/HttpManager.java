/*
 * Sends form POST requests through one lazily created Volley queue, with the same callback object
 * handling both success and error.
 */
package com.game.alarm.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.game.alarm.app.App;

import java.util.Map;
import java.util.TreeMap;

public class HttpManager {

    private static RequestQueue queue;

    /**
     * Synchronized so the queue is created only once. The TreeMap params become the form body
     * through getParams, with their keys in sorted order.
     */
    public static synchronized void request(String url, final TreeMap<String, String> params, SimpleRequestCallback<String> callback) {
        if (queue == null) {
            queue = Volley.newRequestQueue(App.getInstance());
        }
        queue.add(new StringRequest(StringRequest.Method.POST, url, callback, callback) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
