package com.talvitia.ycy.tasks;

/** Deletes the user's items of one kind, by ids joined with ",". */
public class DeleteContentsTask extends BaseTask<String> {
	@Override
	protected String getQuery(String[] params) {
		return "_n=deletecontents&kind=" + params[0] + "&ids=" + params[1];
	}
}
