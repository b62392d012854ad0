/*
 * Fragment with a no-argument factory; it adds nothing to BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_Task_Center extends BaseFragment {

    public static Fragment_Task_Center newInstance() {
        return new Fragment_Task_Center();
    }
}
