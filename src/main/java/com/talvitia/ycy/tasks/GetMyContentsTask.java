package com.talvitia.ycy.tasks;

import com.talvitia.ycy.domain.UserContent;

import org.json.JSONObject;

/** The user's items of one kind: 1 emotions, 2 hand-drawn works, 3 customizations. */
public class GetMyContentsTask extends BaseTask<Integer> {
	@Override
	protected String getQuery(Integer[] params) {
		return "_n=getmycontents&kind=" + params[0];
	}

	@Override
	protected Object parse(JSONObject json) {
		return UserContent.parseList(json.optJSONArray("Contents"));
	}
}
