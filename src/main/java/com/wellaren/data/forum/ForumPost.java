/*
 * One entry as parsed by ForumManager.getUserPosts; postDate is null when the forum sends no date.
 */
package com.wellaren.data.forum;

import java.util.Date;

/** A thread a user started or a reply a user wrote: its thread's title and its date. */
public class ForumPost {
    public String title;
    public Date postDate;
}
