/*
 * Fetches one item and parses its "Content" object as an EmotionPack when the kind is "emotion",
 * and as a UserContent otherwise.
 */
package com.talvitia.ycy.tasks;

import com.talvitia.ycy.domain.EmotionPack;
import com.talvitia.ycy.domain.UserContent;

import org.json.JSONObject;

/** One item by kind ("emotion", "handdrawn" or "customization") and id. */
public class GetContentTask extends BaseTask<String> {
	private boolean emotion;

	@Override
	protected String getQuery(String[] params) {
		// The flag is set here because the query is built before parse is called, so parse can
		// rely on it.
		emotion = "emotion".equals(params[0]);
		return "_n=getcontent&kind=" + params[0] + "&id=" + params[1];
	}

	@Override
	protected Object parse(JSONObject json) {
		JSONObject obj = json.optJSONObject("Content");
		return emotion ? new EmotionPack(obj) : new UserContent(obj);
	}
}
