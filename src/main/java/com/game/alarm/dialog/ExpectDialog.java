/*
 * Dialog whose title and single OK button are its whole content; the caller decides what the
 * button does.
 */
package com.game.alarm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.game.alarm.R;

/**
 * 预约成功的提示框
 */
public class ExpectDialog extends Dialog {

    private final Button button;

    public ExpectDialog(Activity activity) {
        super(activity);
        setTitle(R.string.expect_dialog_title);
        button = new Button(activity);
        button.setText(R.string.ok);
        setContentView(button);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        // The plain button does not dismiss the dialog by itself, so the listener must call
        // dismiss if the dialog should close.
        button.setOnClickListener(listener);
    }
}
