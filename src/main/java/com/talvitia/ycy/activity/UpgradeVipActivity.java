/*
 * Runs UpgradeVipTask when the pay button is pressed; on success it confirms, returns RESULT_OK
 * and closes.
 */
package com.talvitia.ycy.activity;

import android.os.Bundle;
import android.view.View;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.MessageBox;
import com.talvitia.ycy.tasks.TaskListener;
import com.talvitia.ycy.tasks.UpgradeVipTask;

/**
 * The VIP offer; "开通" pays through the billing service and returns RESULT_OK once the server
 * has made the user VIP.
 */
public class UpgradeVipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_vip);
		final View payButton = findViewById(R.id.payButton);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while a task runs, so repeated taps cannot start a second one.
				payButton.setEnabled(false);
				UpgradeVipTask task = new UpgradeVipTask();
				task.setTaskListener(new TaskListener(UpgradeVipActivity.this) {
					@Override
					protected void doComplete(DataResult result) {
						// Enabled again first, so a failed attempt can be retried from the same
						// screen.
						payButton.setEnabled(true);
						if (isSuccess(result)) {
							MessageBox.show(UpgradeVipActivity.this, "已开通VIP会员");
							// The caller sees RESULT_OK only after the task succeeded; backing out
							// leaves the default cancelled result.
							setResult(RESULT_OK);
							finish();
						}
					}
				});
				task.execute();
			}
		});
	}
}
