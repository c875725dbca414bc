package com.talvitia.ycy;

import org.json.JSONObject;

/**
 * A task's outcome: state 0 when the server answered, with its JSON and the parsed data.
 */
public class DataResult {
	public int state = -1;
	public Object data;
	public JSONObject json = new JSONObject();

	public int getErrCode() {
		return json.optInt("ErrCode", -1);
	}

	public String getErrMsg() {
		return json.optString("ErrMsg");
	}

	public int getInt(String name) {
		return json.optInt(name);
	}

	public String getString(String name) {
		return json.optString(name);
	}
}
