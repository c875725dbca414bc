package com.talvitia.ycy.activity;

import android.os.Bundle;

/** A customization, loaded by the "customizationid" extra. */
public class CustomizationDetailActivity extends UserContentDetailActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load("customization", getIntent().getStringExtra("customizationid"));
	}
}
