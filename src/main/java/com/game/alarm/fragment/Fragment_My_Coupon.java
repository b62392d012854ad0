/*
 * Fragment with a no-argument factory; it adds nothing to BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_My_Coupon extends BaseFragment {

    public static Fragment_My_Coupon newInstance() {
        return new Fragment_My_Coupon();
    }
}
