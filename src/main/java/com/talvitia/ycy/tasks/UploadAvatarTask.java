package com.talvitia.ycy.tasks;

import java.util.Map;

/** Uploads the user's new avatar, given as base64. */
public class UploadAvatarTask extends BaseTask<String> {
	@Override
	protected String getQuery(String[] params) {
		return "_n=uploadavatar";
	}

	@Override
	protected Map<String, String> getForm(String[] params) {
		return form("avatar", params[0]);
	}
}
