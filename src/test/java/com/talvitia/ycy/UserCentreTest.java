/*
 * Checks the user centre in MainActivity against StubServer: what it shows logged out and logged
 * in, login errors, the VIP's daily sign-in, the entries that need login, the cache size and
 * clearing, the cache switch and the money intro. startCentre waits, when a user is logged in,
 * until moneyText leaves "0", so the user info has arrived before a test reads the centre. Several
 * tests edit StubServer.data before acting; the server reads that data on each request.
 */
package com.talvitia.ycy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitia.ycy.activity.AboutActivity;
import com.talvitia.ycy.activity.FeedbackActivity;
import com.talvitia.ycy.activity.GameActivity;
import com.talvitia.ycy.activity.LoginActivity;
import com.talvitia.ycy.activity.MainActivity;
import com.talvitia.ycy.activity.MyFavoritesActivity;
import com.talvitia.ycy.activity.UpgradeVipActivity;
import com.talvitia.ycy.controls.CacheableImageView;
import com.talvitia.ycy.fragments.UserFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

public class UserCentreTest extends AppTest {
	private MainActivity main;

	private void startCentre() throws Exception {
		main = start(MainActivity.class, null);
		// Logged out, money stays "0", so waiting for it to change would not end.
		if (UserContext.getInstance().isLogged()) {
			waitFor(() -> !"0".equals(text(main, R.id.moneyText)));
		}
	}

	@Test
	public void loggedOutTheNameOrAvatarOpensLogin() throws Exception {
		startCentre();
		assertEquals("点击登录", text(main, R.id.usernameText));
		assertFalse(main.findViewById(R.id.qiandaoImage).isShown());
		click(main, R.id.avatarImage);
		// The avatar opens LoginActivity for a result, so the centre can refresh once login
		// returns.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		login("vip", "");
		// An empty password is refused before any request is sent.
		assertEquals("请输入用户名和密码。", toast());
		LoginActivity login = login("vip", "wrong");
		// StubServer answers error 1 with this message when no user's name and password both
		// match.
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing() || UserContext.getInstance().isLogged());
	}

	@Test
	public void afterLoginTheCentreShowsTheUserFromTheServer() throws Exception {
		// Users entry 0 is vip; signed in today, getuserinfo reports SignIn 2 and signin answers
		// error 4, which gives the toast at the end.
		StubServer.data.getJSONArray("Users").getJSONObject(0).put("SignDate", LocalDate.now().toString());
		startCentre();
		LoginActivity login = loginFromCentre(main, "vip", "vip123");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("小V", text(main, R.id.usernameText));
		assertNotNull(((ImageView) main.findViewById(R.id.avatarImage)).getDrawable());
		waitFor(() -> "10".equals(text(main, R.id.moneyText)));
		assertTrue(UserContext.getInstance().isVip());
		click(main, R.id.qiandaoImage);
		assertEquals("今天已领金币，明天再来吧。", toast());
	}

	@Test
	public void aVipSignsInForOneCoinOnceADay() throws Exception {
		login("vip", "vip123");
		startCentre();
		click(main, R.id.qiandaoImage);
		// signin adds one coin on the server: 10 becomes 11, and a second try the same day answers
		// error 4.
		waitFor(() -> "11".equals(text(main, R.id.moneyText)));
		assertEquals("获得1个金币", toast());
		click(main, R.id.qiandaoImage);
		assertEquals("今天已领金币，明天再来吧。", toast());
		assertEquals(11, StubServer.data.getJSONArray("Users").getJSONObject(0).getInt("Money"));

		// logged out in the profile editor, another VIP logs in on the same screen and signs in
		StubServer.data.getJSONArray("Users").getJSONObject(1).put("IsVip", 1);
		click(main, R.id.bianjiImage);
		Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
		click(start(editor), R.id.logoutButton);
		// Delivers the editor's canceled result to the centre, which then shows it logged out.
		shadowOf(main).receiveResult(editor, Activity.RESULT_CANCELED, null);
		loginFromCentre(main, "user", "user123");
		waitFor(() -> "3".equals(text(main, R.id.moneyText)));
		click(main, R.id.qiandaoImage);
		waitFor(() -> "4".equals(text(main, R.id.moneyText)));
	}

	@Test
	public void aNonVipIsOfferedTheUpgrade() throws Exception {
		login("user", "user123");
		startCentre();
		click(main, R.id.qiandaoImage);
		// Confirms the dialog the centre offers a non-VIP, which opens the upgrade screen.
		confirm();
		assertEquals(UpgradeVipActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void someEntriesNeedLoginAndOthersDoNot() throws Exception {
		startCentre();
		for (int id : new int[] { R.id.vipLayout, R.id.myContentLayout, R.id.myMessageLayout }) {
			// Cleared each turn so the toast read belongs to this entry's click.
			ShadowToast.reset();
			click(main, id);
			assertEquals("请先登录。", toast());
			assertNull(nextStarted());
		}
		int[] ids = { R.id.myFavoriteLayout, R.id.gameLayout, R.id.commentLayout, R.id.aboutLayout };
		Class<?>[] screens = { MyFavoritesActivity.class, GameActivity.class, FeedbackActivity.class, AboutActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void clearingTheCacheKeepsTheDownloadedPacks() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		File pack = new File(Environment.getExternalStorageDirectory() + Global.getInstance().getDataDir(), "pack.gif");
		pack.getParentFile().mkdirs();
		Files.write(pack.toPath(), new byte[5000]);
		// 1536 bytes reads as "1.5KB", so the 5000-byte pack under the data dir is left out of the
		// size.
		Files.write(new File(cache, "cover.jpg").toPath(), new byte[1536]);
		startCentre();
		waitFor(() -> "1.5KB".equals(text(main, R.id.cacheSizeText)));
		click(main, R.id.clearCacheLayout);
		confirm();
		assertEquals("0KB", text(main, R.id.cacheSizeText));
		assertFalse(new File(cache, "cover.jpg").exists());
		assertTrue(pack.exists());
	}

	@Test
	public void theCacheSizeReadsInBytesKilobytesOrMegabytes() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		cache.mkdirs();
		TextView view = new TextView(app);
		for (int size : new int[] { 1024, 2621440 }) {
			Files.write(new File(cache, "cover.jpg").toPath(), new byte[size]);
			// GetCacheSizeTask is an inner class, so it needs a UserFragment instance to be
			// created.
			new UserFragment().new GetCacheSizeTask(view).execute();
			waitFor(() -> view.getText().length() > 0);
			// Exactly 1024 bytes still reads in bytes; 2621440 is 2.5 times 1048576 and reads
			// "2.5MB".
			assertEquals(size == 1024 ? "1024B" : "2.5MB", view.getText().toString());
			// Cleared so the next turn's wait sees only the new text.
			view.setText("");
		}
	}

	@Test
	public void theCacheSwitchStaysAndOffItLoadsAnew() throws Exception {
		startCentre();
		ImageView cacheSwitch = (ImageView) main.findViewById(R.id.cacheSwitchImage);
		// The switch starts off, and the new state persists across a fresh start of the centre.
		assertEquals(R.drawable.kaiguan_guan, shadowOf(cacheSwitch.getDrawable()).getCreatedFromResId());
		click(main, R.id.cacheSwitchImage);
		startCentre();
		cacheSwitch = (ImageView) main.findViewById(R.id.cacheSwitchImage);
		assertEquals(R.drawable.kaiguan_kai, shadowOf(cacheSwitch.getDrawable()).getCreatedFromResId());

		String url = Global.getInstance().getImageUrl("work.png");
		CacheableImageView first = new CacheableImageView(app);
		first.setImageUrl(url);
		waitFor(() -> first.getDrawable() != null);
		CacheableImageView cached = new CacheableImageView(app);
		cached.setImageUrl(url);
		// With the switch on, a second view gets the image at once from the first view's download.
		assertNotNull(cached.getDrawable());
		click(main, R.id.cacheSwitchImage);
		CacheableImageView anew = new CacheableImageView(app);
		anew.setImageUrl(url);
		// With the switch off, a new view starts without a drawable and loads the image later.
		assertNull(anew.getDrawable());
		waitFor(() -> anew.getDrawable() != null);
	}

	@Test
	public void theMoneyIntroShowsForThreeSeconds() throws Exception {
		startCentre();
		click(main, R.id.moneyLayout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.moneyIntro).getVisibility());
		// Advances the main looper's clock so the intro's delayed hiding runs.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.moneyIntro).getVisibility());
	}
}
