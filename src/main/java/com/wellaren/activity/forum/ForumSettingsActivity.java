/*
 * On a fresh start, this screen hosts the settings fragment and passes the intent's extras to it
 * as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumSettingsFragment;

public class ForumSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragment finishes this activity when the arguments lack ARG_MODULE_ID.
            Bundle args = getIntent().getExtras();
            // An empty bundle is used when the intent has no extras, so the fragment always
            // receives a non-null arguments bundle.
            showFragment(new ForumSettingsFragment(), args != null ? args : new Bundle());
        }
    }
}
