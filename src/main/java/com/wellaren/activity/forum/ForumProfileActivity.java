/*
 * On a fresh start, this screen hosts the profile tabs fragment and passes the launching intent's
 * extras to it unchanged as its arguments.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumProfileTabsFragment;

public class ForumProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(new ForumProfileTabsFragment(), getIntent().getExtras());
        }
    }
}
