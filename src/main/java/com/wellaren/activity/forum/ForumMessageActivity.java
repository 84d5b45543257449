/*
 * A screen that adds nothing to BaseActivity except the action-bar colour it inherits.
 */
package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

public class ForumMessageActivity extends BaseActivity {
}
