package com.talvitia.ycy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvitia.ycy.domain.EmotionPack;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the server's addresses, the network, the screen, the stored switches and the
 * favourite packs.
 */
public class Global {
	private static Global instance = new Global();
	private Context context;
	private String server;

	public static Global getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeping the application context means the singleton holds no activity alive.
		this.context = context.getApplicationContext();
		server = "http://" + context.getString(R.string.server_host);
	}

	public Context getContext() {
		return context;
	}

	public boolean networkIsOK() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public int getWindowWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public String getServerUrl(String path) {
		return server + "/" + path;
	}

	public String getImageUrl(String path) {
		return getServerUrl("images/" + path);
	}

	public String getGifThumbUrl(String path) {
		return getImageUrl(path) + "?thumb=1";
	}

	public String getSmallAvatarUrl() {
		UserContext user = UserContext.getInstance();
		// An empty string when nobody is logged in.
		return user.isLogged() ? getServerUrl("avatar/" + user.getUserId() + ".png") : "";
	}

	/** Downloaded packs live here, in a folder of their own inside the image cache's. */
	public String getDataDir() {
		return "/" + context.getPackageName() + "/data/";
	}

	private SharedPreferences getSettings() {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public boolean getSwitchData(String name) {
		return getSettings().getBoolean(name, false);
	}

	/** @return the new value */
	public boolean toggleSwitchData(String name) {
		boolean value = !getSwitchData(name);
		getSettings().edit().putBoolean(name, value).commit();
		return value;
	}

	public List<EmotionPack> getFavorites() {
		try {
			// Stored text that is not a JSON array yields an empty list instead of an error.
			return EmotionPack.parseList(new JSONArray(getSettings().getString("favorites", "[]")));
		} catch (JSONException e) {
			return new ArrayList<EmotionPack>();
		}
	}

	/** Keeps the pack, once, for MyFavoritesActivity. */
	public void addFavorite(EmotionPack pack) throws JSONException {
		JSONArray favorites = new JSONArray(getSettings().getString("favorites", "[]"));
		for (int i = 0; i < favorites.length(); i++) {
			// A stored entry with no integer Id makes getInt throw JSONException to the caller.
			if (favorites.getJSONObject(i).getInt("Id") == pack.getId()) {
				return;
			}
		}
		getSettings().edit().putString("favorites", favorites.put(pack.toJson()).toString()).commit();
	}
}
