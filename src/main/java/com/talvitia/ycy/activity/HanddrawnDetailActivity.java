package com.talvitia.ycy.activity;

import android.os.Bundle;

/** A hand-drawn work, loaded by the "handdrawnid" extra. */
public class HanddrawnDetailActivity extends UserContentDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load("handdrawn", getIntent().getStringExtra("handdrawnid"));
	}
}
