/*
 * Base Volley callback that only logs responses and errors. Subclasses override onResponse and
 * call super to keep the log line, and errors are only logged unless a subclass overrides
 * onErrorResponse.
 */
package com.game.alarm.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.game.alarm.utils.Logout;

public class SimpleRequestCallback<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public void onResponse(T response) {
        Logout.log("http", "onResponse:" + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logout.log("http", "onErrorResponse:" + error);
    }
}
