/*
 * Fragment with a no-argument factory; it adds nothing to BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_Category_Game extends BaseFragment {

    public static Fragment_Category_Game newInstance() {
        return new Fragment_Category_Game();
    }
}
