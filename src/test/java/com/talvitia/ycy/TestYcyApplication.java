package com.talvitia.ycy;

import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

/** The app as Robolectric hosts it: a device with an id and mounted storage, and the stubs/ server. */
public class TestYcyApplication extends YcyApplication {
	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0de1a2b4c6d8");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
