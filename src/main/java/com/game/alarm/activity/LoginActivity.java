/*
 * Logs a user in by name. The button sends the trimmed name to the user/login endpoint. A response
 * with status 1 stores the parsed UserInfo in App, posts LoginSuccessEvent on EventBus, returns
 * RESULT_OK and closes the page. Any other status shows the server's info text and leaves the page
 * open.
 */
package com.game.alarm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.game.alarm.R;
import com.game.alarm.app.App;
import com.game.alarm.app.EventBus;
import com.game.alarm.beans.UserInfo;
import com.game.alarm.event.LoginSuccessEvent;
import com.game.alarm.http.HttpManager;
import com.game.alarm.http.SimpleRequestCallback;
import com.game.alarm.utils.UtilsJson;
import com.game.alarm.utils.UtilsToast;
import com.game.alarm.utils.UtilsUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = findViewById(R.id.login_name);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Trimming makes a name of only spaces count as empty, so it never reaches the server.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UtilsToast.showRes(R.string.login_name_empty);
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("name", name);
        HttpManager.request(UtilsUrl.getUrl("user/login"), params, new SimpleRequestCallback<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only status 1 is success. If status is missing, getInt throws JSONException,
                    // which the catch below only prints, so the page stays open with no message.
                    if (object.getInt("status") != 1) {
                        UtilsToast.show(object.getString("info"));
                        return;
                    }
                    // The user is stored before the event is posted, so receivers that call
                    // App.getUserInfo already see the logged-in user.
                    App.setUserInfo(UtilsJson.fromJson(object.getString("data"), UserInfo.class));
                    EventBus.post(new LoginSuccessEvent());
                    // RESULT_OK reaches a caller that opened this page with
                    // startActivityForResult, as App.startLogin does.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
