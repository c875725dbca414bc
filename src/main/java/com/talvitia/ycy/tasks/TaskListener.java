package com.talvitia.ycy.tasks;

import android.app.Activity;

import com.talvitia.ycy.DataResult;
import com.talvitia.ycy.controls.MessageBox;

/**
 * Hears a task's outcome on the main thread, unless its screen is gone by then.
 */
public abstract class TaskListener {
	private Activity activity;

	public TaskListener(Activity activity) {
		this.activity = activity;
	}

	void complete(DataResult result) {
		if (!activity.isDestroyed()) {
			doComplete(result);
		}
	}

	protected abstract void doComplete(DataResult result);

	/** @return true when the server answered with ErrCode 0; else the user is told why not */
	protected boolean isSuccess(DataResult result) {
		if (result.state != 0) {
			MessageBox.show(activity, "访问异常，请重试");
		} else if (result.getErrCode() != 0) {
			MessageBox.show(activity, result.getErrMsg());
		}
		return result.state == 0 && result.getErrCode() == 0;
	}
}
