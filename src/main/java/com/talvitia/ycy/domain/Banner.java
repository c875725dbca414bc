package com.talvitia.ycy.domain;

import org.json.JSONObject;

/**
 * A banner opens its target (emotion, handdrawn, customization, game or url) with its data.
 */
public class Banner {
	private int id;
	private String target;
	private String data;
	private String image;

	public Banner(JSONObject obj) {
		id = obj.optInt("Id");
		target = obj.optString("Target");
		data = obj.optString("Data");
		image = obj.optString("Image");
	}

	public int getId() {
		return id;
	}

	public String getTarget() {
		return target;
	}

	public String getData() {
		return data;
	}

	public String getImage() {
		return image;
	}
}
