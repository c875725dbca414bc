/*
 * Singleton view of the "user" preferences, reached through Global's context, so Global.init must
 * have run. Being logged in means only that a token is stored; logout clears every key, VIP fields
 * included.
 */
package com.talvitia.ycy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in SharedPreferences.
 */
public class UserContext {
	private static UserContext instance = new UserContext();

	public static UserContext getInstance() {
		return instance;
	}

	private SharedPreferences getPrefs() {
		return Global.getInstance().getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public boolean isLogged() {
		return getPrefs().contains("token");
	}

	public int getUserId() {
		// 0 when no user is stored.
		return getPrefs().getInt("userid", 0);
	}

	public String getToken() {
		return getPrefs().getString("token", "");
	}

	public String getNickname() {
		return getPrefs().getString("nickname", "");
	}

	public boolean isVip() {
		// True only for the stored value 1; a missing key reads as 0.
		return getPrefs().getInt("isvip", 0) == 1;
	}

	public void login(int userId, String token, String nickname) {
		getPrefs().edit().putInt("userid", userId).putString("token", token).putString("nickname", nickname).commit();
	}

	public void logout() {
		getPrefs().edit().clear().commit();
	}

	public void updateVipInfo(int isVip, String endTime) {
		getPrefs().edit().putInt("isvip", isVip).putString("vipendtime", endTime).commit();
	}
}
