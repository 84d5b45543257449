/*
 * Base of every screen. onCreate colours the action bar from the config, and showFragment lets a
 * subclass fill its whole content with one fragment.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeUtils;

/** The app's screens: each applies the config's action-bar colour. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, because the support action bar is only set up by then.
        ThemeUtils.apply(this);
    }

    /** Shows the fragment as the screen's content, with the arguments given. */
    protected void showFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // Replacing into android.R.id.content swaps out whatever fragment the screen showed
        // before, so the screen never stacks two of them.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
