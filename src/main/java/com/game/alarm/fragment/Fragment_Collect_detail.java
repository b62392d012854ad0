/*
 * Fragment whose factory stores an id and a name as arguments under the keys "id" and "name". The
 * arguments are set before the fragment is attached, as the framework requires.
 */
package com.game.alarm.fragment;

import android.os.Bundle;

import com.game.alarm.base.BaseFragment;

public class Fragment_Collect_detail extends BaseFragment {

    public static Fragment_Collect_detail newInstance(String id, String name) {
        Fragment_Collect_detail fragment = new Fragment_Collect_detail();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }
}
