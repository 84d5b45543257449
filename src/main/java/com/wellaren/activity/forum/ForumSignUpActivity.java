package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/**
 * A screen with nothing of its own; BaseActivity only applies the action-bar colour.
 */
public class ForumSignUpActivity extends BaseActivity {
}
