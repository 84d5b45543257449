/*
 * Keeps one login and one password per forum module in a private preferences file, under keys
 * built from the module id. For example, id 5 gives login_5 and password_5.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumModuleSetting;

/** The login and password stored for each forum module; null clears one. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getLogin(ForumModuleSetting module) {
        // Null when nothing has been stored for this module.
        return preferences.getString("login_" + module.id, null);
    }

    public String getPassword(ForumModuleSetting module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void setLogin(ForumModuleSetting module, String login) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        preferences.edit().putString("login_" + module.id, login).apply();
    }

    public void setPassword(ForumModuleSetting module, String password) {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
