/*
 * Requests the user's info; parse is not overridden, so the result's data stays null.
 */
package com.talvitia.ycy.tasks;

public class GetUserInfoTask extends BaseTask<Void> {
	@Override
	protected String getQuery(Void[] params) {
		return "_n=getuserinfo";
	}
}
