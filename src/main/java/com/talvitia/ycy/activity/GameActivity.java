/*
 * Reuses BrowserActivity but ignores the url extra, always loading the server's game.html.
 */
package com.talvitia.ycy.activity;

import com.talvitia.ycy.Global;

/** The server's game page. */
public class GameActivity extends BrowserActivity {
	@Override
	protected String getUrl() {
		return Global.getInstance().getServerUrl("game.html");
	}
}
