/*
 * Covers the screens the user centre opens: the VIP upgrade, the profile editor with its avatar
 * change and logout, about, feedback, favorites and messages, all against StubServer.
 * openFromCentre logs in, waits for the centre's user info, taps an entry and starts the screen it
 * launched. returnToCentre passes that screen's result code to MainActivity through receiveResult,
 * which is how the centre sees the screen return here.
 */
package com.talvitia.ycy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitia.ycy.activity.AboutActivity;
import com.talvitia.ycy.activity.EmotionDetailActivity;
import com.talvitia.ycy.activity.FeedbackActivity;
import com.talvitia.ycy.activity.MainActivity;
import com.talvitia.ycy.activity.MyFavoritesActivity;
import com.talvitia.ycy.activity.MyMessagesActivity;
import com.talvitia.ycy.domain.EmotionPack;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.StubServer;

/** The screens that the user centre opens. */
public class UserScreensTest extends AppTest {
	private MainActivity main;

	/** Logs in, opens the user centre and from it the screen of that entry. */
	private Activity openFromCentre(String username, String password, int entry) throws Exception {
		login(username, password);
		main = start(MainActivity.class, null);
		// Waits for the user info, since the centre's entries act on it.
		waitFor(() -> !"0".equals(text(main, R.id.moneyText)));
		click(main, entry);
		return start(nextStarted());
	}

	private void returnToCentre(Activity screen) {
		// Uses the intent the centre started for result, so the result matches its request.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void theUpgradeIsUnpaidUntilPaid() throws Exception {
		Activity upgrade = openFromCentre("user", "user123", R.id.vipLayout);
		click(upgrade, R.id.payButton);
		// StubServer's upgradevip answers error 5 until markPaid has been called for the user, so
		// the screen stays open.
		waitFor(() -> "未支付，开通失败。".equals(toast()));
		assertFalse(upgrade.isFinishing());

		StubServer.markPaid(UserContext.getInstance().getUserId());
		click(upgrade, R.id.payButton);
		waitFor(upgrade::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
		returnToCentre(upgrade);
		// The centre learns of the upgrade only after it receives the upgrade screen's RESULT_OK.
		waitFor(() -> UserContext.getInstance().isVip());
	}

	@Test
	public void aChangedAvatarShowsInTheCentre() throws Exception {
		// logged in from the user centre, which then shows the avatar's file by its uri
		main = start(MainActivity.class, null);
		loginFromCentre(main, "vip", "vip123");
		click(main, R.id.bianjiImage);
		Activity editor = start(nextStarted());
		click(editor, R.id.changeAvatarButton);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(app.getCacheDir(), "picked.png");
		// The path is relative, so the tests must run from the project root.
		Files.copy(Paths.get("stubs/images/banner.png"), picked.toPath());
		// Returns the file's Uri as a content picker would.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> shadowOf(editor).getResultCode() == 1006);
		returnToCentre(editor);
		ImageView avatar = (ImageView) main.findViewById(R.id.avatarImage);
		// The picked image's width, so the centre shows the new file and not the default avatar.
		assertEquals(360, avatar.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void logoutShowsTheLoggedOutCentre() throws Exception {
		Activity editor = openFromCentre("vip", "vip123", R.id.bianjiImage);
		assertEquals("小V", text(editor, R.id.nicknameText));
		click(editor, R.id.logoutButton);
		assertTrue(editor.isFinishing());
		returnToCentre(editor);
		assertEquals("点击登录", text(main, R.id.usernameText));
		assertEquals("0", text(main, R.id.moneyText));
		ImageView avatar = (ImageView) main.findViewById(R.id.avatarImage);
		// After logout the avatar falls back to the bundled R.drawable.avatar.
		assertEquals(R.drawable.avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		assertEquals("YCY表情 1.0", text(start(AboutActivity.class, null), R.id.aboutText));
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		click(feedback, R.id.sendButton);
		assertEquals("请输入反馈内容。", toast());
		// An empty feedback is refused locally and the screen stays open.
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("多一些节日表情");
		click(feedback, R.id.sendButton);
		assertTrue(feedback.isFinishing());
		// The feedback is sent after the screen finishes; StubServer records the call with its
		// parameters in reports.
		waitFor(() -> !StubServer.reports.isEmpty());
		assertEquals("多一些节日表情", StubServer.reports.get(0).get("info"));
	}

	@Test
	public void aFavouritedPackIsListedInFavorites() throws Exception {
		ViewGroup hint = (ViewGroup) start(MyFavoritesActivity.class, null).findViewById(R.id.hintLayer);
		assertEquals("暂无数据", ((TextView) hint.getChildAt(0)).getText());

		EmotionPack pack = new EmotionPack(new JSONObject("{Id: 7, Name: '熊猫', Cover: 'pack.png'}"));
		EmotionDetailActivity detail = start(EmotionDetailActivity.class, new Intent().putExtra("pack", pack));
		click(detail, R.id.favoriteButton);
		click(detail, R.id.favoriteButton);
		GridView grid = (GridView) start(MyFavoritesActivity.class, null).findViewById(R.id.emotionGrid);
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// Tapping the favorite opens the pack's detail, carrying the same pack id.
		assertEquals(7, ((EmotionPack) nextStarted().getSerializableExtra("pack")).getId());
	}

	@Test
	public void theUsersMessagesAreListed() throws Exception {
		GridView list = (GridView) openFromCentre("vip", "vip123", R.id.myMessageLayout).findViewById(R.id.emotionGrid);
		// getmessages returns only the logged-in user's messages, two for vip.
		waitFor(() -> list.getCount() == 2);
		assertTrue(list.getAdapter().getItem(1).toString().contains("节日表情上线了"));
	}
}
