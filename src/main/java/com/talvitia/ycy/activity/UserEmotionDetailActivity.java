package com.talvitia.ycy.activity;

/** One of the user's own emotions, the "content" extra. */
public class UserEmotionDetailActivity extends UserContentDetailActivity {
}
