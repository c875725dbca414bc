/*
 * Sends a VIP upgrade request; parse is not overridden, so the result's data stays null.
 */
package com.talvitia.ycy.tasks;

public class UpgradeVipTask extends BaseTask<Void> {
	@Override
	protected String getQuery(Void[] params) {
		return "_n=upgradevip";
	}
}
