/*
 * Fragment with a no-argument factory; it adds nothing to BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_Game_Detail extends BaseFragment {

    public static Fragment_Game_Detail newInstance() {
        return new Fragment_Game_Detail();
    }
}
