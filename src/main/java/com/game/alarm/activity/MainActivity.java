/*
 * Hosts the app's pages as fragments. On a fresh start it adds Fragment_Home as the root, and when
 * launched with a data URI it opens that URI in a FragmentWeb above it.
 */
package com.game.alarm.activity;

import android.net.Uri;
import android.os.Bundle;

import com.game.alarm.base.BaseFragmentActivity;
import com.game.alarm.fragment.FragmentWeb;
import com.game.alarm.fragment.Fragment_Home;
import com.game.alarm.utils.UtilsFragment;

public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation because the fragment manager restores the added fragments, and
        // adding them again would stack duplicates.
        if (savedInstanceState == null) {
            UtilsFragment.getInstance().startFragment(this, new Fragment_Home(), false);
            Uri data = getIntent().getData();
            if (data != null) {
                // Put on the back stack so Back returns to the home page instead of closing the
                // activity. The title comes from the "title" extra and may be null.
                UtilsFragment.getInstance().startFragment(this, FragmentWeb.newInstance(data.toString(), getIntent().getStringExtra("title")), true);
            }
        }
    }
}
