package com.talvitia.ycy.tasks;

import java.util.HashMap;
import java.util.Map;

/** Uploads the user's new avatar, given as base64. */
public class UploadAvatarTask extends BaseTask<String> {
	@Override
	protected String getQuery(String[] params) {
		return "_n=uploadavatar";
	}

	@Override
	protected Map<String, String> getForm(String[] params) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("avatar", params[0]);
		return form;
	}
}
