package com.talvitia.ycy.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One of a user's items: an emotion, a hand-drawn work or a customization.
 */
public class UserContent implements Serializable {
	private int id;
	private String name;
	private String imageUrl;
	private boolean gif;
	private String addTime;

	public UserContent(JSONObject obj) {
		id = obj.optInt("Id");
		name = obj.optString("Name");
		imageUrl = obj.optString("Image");
		gif = obj.optInt("Gif") == 1;
		addTime = obj.optString("AddTime");
	}

	public static List<UserContent> parseList(JSONArray array) {
		List<UserContent> list = new ArrayList<UserContent>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new UserContent(array.optJSONObject(i)));
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isGif() {
		return gif;
	}

	/** The same item, by id, as a list loaded again holds it. */
	@Override
	public boolean equals(Object o) {
		return o instanceof UserContent && ((UserContent) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getAddTime() {
		return addTime;
	}
}
