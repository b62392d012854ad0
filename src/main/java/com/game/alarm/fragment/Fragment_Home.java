/*
 * Root page that only logs the results UtilsFragment.sendResult delivers to it. MainActivity adds
 * it under its class-name tag, which is how sendResult finds it.
 */
package com.game.alarm.fragment;

import android.os.Bundle;

import com.game.alarm.base.BaseFragment;
import com.game.alarm.utils.Logout;

/**
 * 首页（MainActivity 的根页面）
 */
public class Fragment_Home extends BaseFragment {

    @Override
    public void onFragmentResult(int requestCode, Bundle result) {
        Logout.log(getLogTag(), "onFragmentResult:" + requestCode + " " + result);
    }
}
