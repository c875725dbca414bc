package com.talvitia.ycy.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;
import com.talvitia.ycy.controls.MessageBox;

/**
 * The launcher: the user centre, an entry to the emotions, and the tips that the user centre asks
 * for.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the user centre is inflated, since it asks for its tips at once.
		registerReceiver(tipsReceiver, new IntentFilter("com.talvitia.ycy.broadcast.showTips"));
		setContentView(R.layout.activity_main);
		findViewById(R.id.emotionEntry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EmotionListActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tipsReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver tipsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Global global = Global.getInstance();
			if ("moneytip".equals(intent.getStringExtra("kind")) && !global.getSwitchData("switch_moneytip")) {
				MessageBox.show(MainActivity.this, "VIP会员每天签到可领一个金币。");
				global.toggleSwitchData("switch_moneytip");
			}
		}
	};
}
