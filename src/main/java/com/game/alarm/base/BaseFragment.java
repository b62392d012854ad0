/*
 * Common base for the app's fragments. It adds a validity check, a hook for results delivered by
 * UtilsFragment.sendResult, a visibility hook and a no-op click handler that subclasses may
 * override.
 */
package com.game.alarm.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public boolean isFragmentInvalid() {
        Activity activity = getActivity();
        // True once the fragment is detached or its activity is finishing, when touching views or
        // the activity no longer makes sense.
        return activity == null || activity.isFinishing() || !isAdded();
    }

    /**
     * UtilsFragment.sendResult 把结果交给这里
     */
    public void onFragmentResult(int requestCode, Bundle result) {
    }

    protected void onVisibilityChanged(boolean visibility) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only on hide and show, not when the fragment is first added.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onClick(View v) {
    }
}
