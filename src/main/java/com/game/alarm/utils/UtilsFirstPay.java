/*
 * Asks a logged-in user for a phone number. If the user is not logged in, it opens the login page
 * and stops. Otherwise a dialog with a phone field posts the trimmed number and the user's token
 * to user/bind_phone, then toasts the server's info text.
 */
package com.game.alarm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.game.alarm.R;
import com.game.alarm.app.App;
import com.game.alarm.http.HttpManager;
import com.game.alarm.http.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

public class UtilsFirstPay {

    /**
     * 请登录的用户填写手机号并提交到服务器
     */
    public static void showBindPhone(Activity activity) {
        // Returning here means the caller must run this again after login; nothing resumes on its
        // own.
        if (!App.checkLogin(activity, true)) {
            return;
        }
        final EditText phoneEdit = new EditText(activity);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(activity).setTitle(R.string.bind_phone).setView(phoneEdit)
                .setPositiveButton(R.string.bind_phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when the button is pressed. The positive button has already closed
                        // the dialog, so an empty number only shows a toast and the dialog must be
                        // opened again.
                        String phone = phoneEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            UtilsToast.showRes(R.string.phone_empty);
                            return;
                        }
                        // getTokenParams reads App.getUserInfo(), which the login check above
                        // found non-null.
                        TreeMap<String, String> params = UtilsUrl.getTokenParams();
                        params.put("phone", phone);
                        HttpManager.request(UtilsUrl.getUrl("user/bind_phone"), params, new SimpleRequestCallback<String>() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                try {
                                    // The info text is shown for success and failure alike; a
                                    // response without info is only printed.
                                    UtilsToast.show(new JSONObject(response).getString("info"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).show();
    }
}
