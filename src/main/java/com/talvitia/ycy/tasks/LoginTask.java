package com.talvitia.ycy.tasks;

import java.util.HashMap;
import java.util.Map;

/** Logs in with user name and password. */
public class LoginTask extends BaseTask<String> {
	@Override
	protected String getQuery(String[] params) {
		return "_n=login";
	}

	@Override
	protected Map<String, String> getForm(String[] params) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", params[0]);
		form.put("password", params[1]);
		return form;
	}
}
