/*
 * Application object that builds the shared services once per process: the config first, then the
 * forum manager for its module, then the credential store. Screens and fragments reach them by
 * casting their application.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.helper.CredentialStore;
import com.wellaren.service.forum.ForumManager;

public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
        // This must follow the config, because the manager receives the config's module object. It
        // later writes the loaded forum config and user into that same object.
        forumManager = new ForumManager(configManager.forumModule);
        credentialStore = new CredentialStore(this);
    }

    /** Screens are started from this context, outside any activity, so each gets a task of its own. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
