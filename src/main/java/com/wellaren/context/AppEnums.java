/*
 * Holds the app's enums. The display mode's constant names are also sent to the forum as the posts
 * request's mode.
 */
package com.wellaren.context;

public final class AppEnums {

    /** Which of a user's posts a list shows: the threads the user started, or the replies. */
    public enum ForumDisplayMode {
        StartedBy, RepliedBy
    }
}
