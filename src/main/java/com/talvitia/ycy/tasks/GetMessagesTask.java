/*
 * Requests the user's messages and turns each one into a single line of text.
 */
package com.talvitia.ycy.tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's messages, each as its time and text. */
public class GetMessagesTask extends BaseTask<Void> {
	@Override
	protected String getQuery(Void[] params) {
		return "_n=getmessages";
	}

	@Override
	protected Object parse(JSONObject json) {
		List<String> list = new ArrayList<String>();
		JSONArray array = json.optJSONArray("Messages");
		// A missing "Messages" array leaves the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Time and content are joined by two spaces: a Time of "10:00" and a Content of "hi"
			// give "10:00  hi".
			list.add(obj.optString("Time") + "  " + obj.optString("Content"));
		}
		return list;
	}
}
