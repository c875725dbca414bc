package com.talvitia.ycy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvitia.TalviTiaClient;
import com.talvitia.ycy.R;

/** The app's name and version. */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.aboutText)).setText(getString(R.string.app_name) + " "
				+ TalviTiaClient.getInstance().getVersionName());
	}
}
