/*
 * Manages the app's fragment pages on one activity. Pages are added over the content view, tagged
 * with their class name. They close by popping the back stack or by finishing the activity, and
 * sendResult passes a result to a page it finds by that tag.
 */
package com.game.alarm.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.game.alarm.base.BaseFragment;

public class UtilsFragment {

    private static final UtilsFragment instance = new UtilsFragment();

    public static UtilsFragment getInstance() {
        return instance;
    }

    /**
     * 在当前页面之上打开 fragment，下面的页面保持存活
     */
    public void startFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        // Adding rather than replacing keeps the lower pages and their state alive beneath the new
        // one. sendResult looks pages up by this class-name tag.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit runs asynchronously, and it throws if called after the activity has saved its
        // state.
        transaction.commit();
    }

    public void startFragmentWithArgs(Activity activity, Fragment fragment, boolean addToBackStack, Bundle args) {
        // Arguments are set before the transaction, since they must be in place before the
        // fragment is attached.
        fragment.setArguments(args);
        startFragment(activity, fragment, addToBackStack);
    }

    public void closePage(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // Pages not on the back stack, such as the root home page, close only together with the
        // activity.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }

    public void sendResult(Activity activity, Class<? extends BaseFragment> cls, int requestCode, Bundle result) {
        // With several pages of the same class the tag finds only one. Nothing is sent when no
        // page is found or the page is detached or finishing.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(cls.getName());
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).isFragmentInvalid()) {
            ((BaseFragment) fragment).onFragmentResult(requestCode, result);
        }
    }
}
