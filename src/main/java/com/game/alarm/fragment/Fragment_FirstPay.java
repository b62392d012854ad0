/*
 * Fragment with a no-argument factory; nothing beyond BaseFragment.
 */
package com.game.alarm.fragment;

import com.game.alarm.base.BaseFragment;

public class Fragment_FirstPay extends BaseFragment {

    public static Fragment_FirstPay newInstance() {
        return new Fragment_FirstPay();
    }
}
