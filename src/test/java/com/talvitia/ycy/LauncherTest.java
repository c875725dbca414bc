/*
 * Starts the app the way the launcher does and checks the logged-out user centre, the way into the
 * emotions and the one-time money tip, using AppTest's start, click and toast helpers.
 */
package com.talvitia.ycy;

import static org.junit.Assert.*;

import android.view.View;

import com.talvitia.ycy.activity.EmotionListActivity;
import com.talvitia.ycy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The app from its launcher: the user centre, the way to the emotions, the money tip. */
public class LauncherTest extends AppTest {
	@Test
	public void theLauncherShowsTheUserCentreAndOpensTheEmotions() throws Exception {
		// The package's launch intent resolves to MainActivity; the cast fails if it points
		// anywhere else.
		MainActivity main = (MainActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals("点击登录", text(main, R.id.usernameText));
		click(main, R.id.emotionEntry);
		EmotionListActivity home = (EmotionListActivity) start(nextStarted());
		waitFor(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theMoneyTipShowsOnce() throws Exception {
		start(MainActivity.class, null);
		waitFor(() -> toast() != null);
		assertTrue(toast().contains("金币"));
		start(MainActivity.class, null);
		waitFor(() -> true);
		// The count covers both starts, so the tip shown by the first start is not shown again by
		// the second.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
