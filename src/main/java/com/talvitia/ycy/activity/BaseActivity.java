package com.talvitia.ycy.activity;

import android.app.Activity;
import android.view.View;

import com.talvitia.ycy.R;

/**
 * A screen whose layout has a backView, which closes it.
 */
public abstract class BaseActivity extends Activity {
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
