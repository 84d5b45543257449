/*
 * Built by ForumManager.getUserProfile. customFields stays null when the forum sends no array, and
 * is empty for an empty one.
 */
package com.wellaren.entity.forum;

import com.wellaren.data.ForumStatisticItem;

import java.util.Date;
import java.util.List;

/** A forum user's profile; each field is null when the forum does not supply it. */
public class ForumUserProfile {
    public String displayName;
    public String avatarUrl;
    public Boolean isOnline;
    public Date lastActivity;
    public Date registerDate;
    public Integer postCount;
    public Integer followingCount;
    public Integer followerCount;
    public List<ForumStatisticItem> customFields;
}
