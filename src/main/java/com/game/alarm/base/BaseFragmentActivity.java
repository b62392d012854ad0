/*
 * Lets one listener intercept Back; setting a new listener replaces the old one.
 */
package com.game.alarm.base;

import android.app.Activity;

public class BaseFragmentActivity extends Activity {

    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes Back; a null listener or false falls through to
        // the default behaviour.
        if (onBackPressedListener == null || !onBackPressedListener.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
