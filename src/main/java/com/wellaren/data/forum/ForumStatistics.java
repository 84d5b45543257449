/*
 * ForumManager.getStatistics fills these counters, one per key of the forum's data object.
 */
package com.wellaren.data.forum;

/** The forum's counters; each is null when the forum does not supply it. */
public class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
