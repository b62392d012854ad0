/*
 * Fragment with a no-argument factory; it adds nothing to BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_Gift_Detail extends BaseFragment {

    public static Fragment_Gift_Detail newInstance() {
        return new Fragment_Gift_Detail();
    }
}
