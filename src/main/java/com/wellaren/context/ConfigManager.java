/*
 * Reads config.properties from the raw resources once, in the constructor. It copies the values
 * into a plain Config and into the single ForumModuleSetting that the forum manager and the
 * screens share.
 */
package com.wellaren.context;

import android.content.Context;

import com.social.network.app.R;
import com.wellaren.data.forum.ForumModuleSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The app's configuration, read from res/raw/config.properties: its colours and its forum module. */
public final class ConfigManager {
    public final Config config = new Config();
    public final ForumModuleSetting forumModule = new ForumModuleSetting();

    public static final class Config {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public ConfigManager(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable config stops the app's startup here instead of leaving
            // fields unset.
            throw new IllegalStateException(e);
        }
        config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
        // forum.id must be present and numeric, or parseLong throws during startup.
        forumModule.id = Long.parseLong(properties.getProperty("forum.id"));
        forumModule.forumUrl = properties.getProperty("forum.url");
        // A flag is true only for the exact string "1". Any other value, or a missing key, gives
        // false; for example "true" gives false.
        forumModule.searchEnabled = "1".equals(properties.getProperty("forum.searchEnabled"));
        forumModule.messageEnabled = "1".equals(properties.getProperty("forum.messageEnabled"));
        forumModule.conversationEnabled = "1".equals(properties.getProperty("forum.conversationEnabled"));
        forumModule.memberListHidden = "1".equals(properties.getProperty("forum.memberListHidden"));
    }
}
