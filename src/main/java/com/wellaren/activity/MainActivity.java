/*
 * Launcher screen that shows the account fragment for the configured forum module. It rebuilds
 * that fragment whenever the sign-in or sign-up screen returns success, so the new fragment reads
 * the current state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher screen: the configured forum module's account screen. */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation, the fragment manager restores the fragment that
        // was already shown.
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the account screen anew, so that it reflects the current sign-in state. */
    public void refreshNavigation() {
        Bundle args = new Bundle();
        // The id comes from the config's single module, and the fragment reads it back under
        // ARG_MODULE_ID.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).configManager.forumModule.id);
        showFragment(new ForumAccountFragment(), args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign in, 7: sign up
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refreshNavigation();
        }
    }
}
