/*
 * ConfigManager sets the config flags once. forumConfig and user start null and are filled in by
 * ForumManager after calls to the forum.
 */
package com.wellaren.data.forum;

/** One forum module: its settings from the app's config and what has been loaded from its forum. */
public class ForumModuleSetting {
    public long id;
    public String forumUrl;
    public boolean searchEnabled;
    public boolean messageEnabled;
    public boolean conversationEnabled;
    public boolean memberListHidden;

    public ForumConfig forumConfig;
    /**
     * Null until loadUser succeeds; isSignedIn reads only this field.
     */
    public ForumUser user;

    public static class ForumConfig {
        /**
         * Kept as the strings the forum sent, or null when the key is absent.
         */
        public String registrationEnabled;
        public String publicMemberList;
    }

    public static class ForumUser {
        public String userName;
        public String userId;
        public String avatarUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isConversationEnabled() {
        return conversationEnabled;
    }

    public boolean isMemberListHidden() {
        return memberListHidden;
    }
}
