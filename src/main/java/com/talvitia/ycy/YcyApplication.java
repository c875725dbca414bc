/*
 * Sets up the app-wide singletons when the process starts and relays network changes as an app
 * broadcast.
 */
package com.talvitia.ycy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.talvitia.TalviTiaClient;

public class YcyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first, since UserContext and the URL helpers read Global's context.
		Global.getInstance().init(this);
		TalviTiaClient.getInstance().init(this, getString(R.string.server_host), getString(R.string.app_id),
				getString(R.string.app_key), null);

		// Every connectivity change reaches the screens as networkChanged.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The relayed intent carries no extras; receivers must query the network
				// themselves, for example through Global.networkIsOK.
				sendBroadcast(new Intent("com.talvitia.ycy.broadcast.networkChanged"));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
