package com.talvitia.ycy.tasks;

import java.util.Map;

/** Logs in with user name and password. */
public class LoginTask extends BaseTask<String> {
	@Override
	protected String getQuery(String[] params) {
		return "_n=login";
	}

	@Override
	protected Map<String, String> getForm(String[] params) {
		return form("username", params[0], "password", params[1]);
	}
}
