/*
 * Holds one pack read from server JSON; missing keys keep the defaults of the opt methods. toJson
 * writes the same four keys back.
 */
package com.talvitia.ycy.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmotionPack implements Serializable {
	private int id;
	private String name;
	private String cover;
	private boolean gif;

	public EmotionPack(JSONObject obj) {
		id = obj.optInt("Id");
		name = obj.optString("Name");
		cover = obj.optString("Cover");
		// The pack is a GIF only when "Gif" is 1; any other value, or a missing key, reads as
		// false.
		gif = obj.optInt("Gif") == 1;
	}

	public static List<EmotionPack> parseList(JSONArray array) {
		List<EmotionPack> list = new ArrayList<EmotionPack>();
		// A null array gives an empty list instead of null.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new EmotionPack(array.optJSONObject(i)));
		}
		return list;
	}

	public JSONObject toJson() throws JSONException {
		// gif is written back as 1 or 0, so the JSON can be parsed again by the constructor into
		// the same fields.
		return new JSONObject().put("Id", id).put("Name", name).put("Cover", cover).put("Gif", gif ? 1 : 0);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public boolean isGif() {
		return gif;
	}
}
