/*
 * Shows the app name and, after a space, the version name that TalviTiaClient reports; its
 * backView closes it through BaseActivity.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talvitia.TalviTiaClient;
import com.talvitia.ycy.R;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.aboutText)).setText(getString(R.string.app_name) + " "
				+ TalviTiaClient.getInstance().getVersionName());
	}
}
