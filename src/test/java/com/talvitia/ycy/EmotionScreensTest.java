/*
 * Drives the emotion screens against StubServer: the home list with its banners, featured packs
 * and categories, the category grid, the pack and hand-drawn details, and how the home recovers
 * after starting offline. Each test waits on view state, such as scrollView turning visible or a
 * drawable arriving, rather than on the requests themselves. offline() first points TalviTiaClient
 * at an unreachable host and then back at server_host. A later reload can then succeed while the
 * shadow ConnectivityManager still reports no network.
 */
package com.talvitia.ycy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvitia.TalviTiaClient;
import com.talvitia.ycy.activity.EmotionDetailActivity;
import com.talvitia.ycy.activity.EmotionList2Activity;
import com.talvitia.ycy.activity.EmotionListActivity;
import com.talvitia.ycy.activity.HanddrawnDetailActivity;
import com.talvitia.ycy.controls.EmotionItemView;
import com.talvitia.ycy.domain.EmotionPack;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmotionScreensTest extends AppTest {
	private void connect(String host, String appKey) {
		// Re-initialises the client singleton, with app_id always taken from resources. StubServer
		// compares chknum with an MD5 made from its own app_key, so any other key here makes
		// requests fail with its -1 answer.
		TalviTiaClient.getInstance().init(app, host, app.getString(R.string.app_id), appKey, null);
	}

	private EmotionListActivity loaded() throws Exception {
		EmotionListActivity home = start(EmotionListActivity.class, null);
		// scrollView turning visible is what these tests take as the end of the first load.
		waitFor(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return home;
	}

	/**
	 * Field initialisers run when each test instance is built, so network holds the connection as
	 * it was before any test cleared it; networkComingBackReloads restores it from here.
	 */
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkInfo network = cm.getActiveNetworkInfo();

	/** Offline: no network and the server out of reach; then the server back, the network still down. */
	private EmotionListActivity offline() throws Exception {
		// With no active network the app sees itself offline, and port 1 on localhost has nothing
		// listening, so the first load fails as well.
		shadowOf(cm).setActiveNetworkInfo(null);
		connect("localhost:1", app.getString(R.string.app_key));
		EmotionListActivity home = start(EmotionListActivity.class, null);
		// Child 1 of the hint layer is the refresh control the offline hint offers; it showing
		// means the failed load has been handled.
		waitFor(() -> ((ViewGroup) home.findViewById(R.id.hintLayer)).getChildAt(1).isShown());
		// The activity keeps running; only the client is re-pointed, so the next load through it
		// reaches StubServer.
		connect(app.getString(R.string.server_host), app.getString(R.string.app_key));
		return home;
	}

	private static String packName(Intent intent) {
		// Throws ClassCastException if the "pack" extra is missing or is not an EmotionPack.
		return ((EmotionPack) intent.getSerializableExtra("pack")).getName();
	}

	@Test
	public void homeShowsBannersFeaturedPacksAndNonEmptyCategories() throws Exception {
		EmotionListActivity home = loaded();
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.bannerView)).getChildCount());
		assertEquals("捂脸", ((EmotionItemView) home.findViewById(R.id.emotionItem6)).getEmotion().getName());
		// two rows and their spacers; the empty category has neither
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.catesLayout)).getChildCount());
		ImageView cover = (ImageView) home.findViewById(R.id.emotionItem1).findViewById(R.id.image);
		// Covers load asynchronously from the image files StubServer serves, hence the wait.
		waitFor(() -> cover.getDrawable() != null);
	}

	@Test
	public void anErrorCodeShowsTheServersMessage() throws Exception {
		connect(app.getString(R.string.server_host), "not-the-key");
		start(EmotionListActivity.class, null);
		// "校验失败" is the ErrMsg StubServer sends when chknum does not match its key; the app shows
		// it as a toast.
		waitFor(() -> "校验失败".equals(toast()));
	}

	@Test
	public void offlineTheHintOffersARefreshThatLoads() throws Exception {
		EmotionListActivity home = offline();
		((ViewGroup) home.findViewById(R.id.hintLayer)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		// the system still reports no network, so it offers to load again
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("断网了，请检查网络或刷新。", shadowOf(dialog).getMessage());
		// Presses the dialog's button to load again; the test then waits until that second load
		// raises a new dialog, since the network is still reported down.
		confirm();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		// the second load shows each category once
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.catesLayout)).getChildCount());
	}

	@Test
	public void networkComingBackReloads() throws Exception {
		EmotionListActivity home = offline();
		// Restoring the saved NetworkInfo alone changes nothing until the connectivity broadcast
		// reaches the app's receiver.
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("发现可用网络，努力加载中...", toast());
	}

	@Test
	public void eachBannerOpensItsScreenShowingItsItem() throws Exception {
		ViewGroup banners = (ViewGroup) loaded().findViewById(R.id.bannerView);
		String[] names = { "熊猫", "星空", "定制头像" };
		for (int i = 0; i < 3; i++) {
			banners.getChildAt(i).performClick();
			Activity detail = start(nextStarted());
			// A copy that the lambda can capture, since i changes each turn.
			String name = names[i];
			waitFor(() -> name.equals(text(detail, R.id.nameText)));
			waitFor(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null);
		}
		// the game, and a url that the data points at the game page too
		for (int i = 3; i < 5; i++) {
			banners.getChildAt(i).performClick();
			Activity browser = start(nextStarted());
			// Both remaining banners end in a WebView on the game page's server URL.
			assertEquals(Global.getInstance().getServerUrl("game.html"),
					shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}

	@Test
	public void anUnknownIdShowsTheServersMessage() throws Exception {
		// StubServer looks this id up among Contents of kind 2 (handdrawn); with no match it
		// answers error 1, "内容不存在".
		start(HanddrawnDetailActivity.class, new Intent().putExtra("handdrawnid", "301"));
		waitFor(() -> "内容不存在".equals(toast()));
	}

	@Test
	public void featuredAndCategoryPacksOpenTheirDetail() throws Exception {
		EmotionListActivity home = loaded();
		home.findViewById(R.id.emotionItem2).performClick();
		Activity detail = start(nextStarted());
		assertEquals("狗狗", text(detail, R.id.nameText));
		// The detail of a featured pack offers the favourite button.
		assertTrue(detail.findViewById(R.id.favoriteButton).isShown());

		ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.catesLayout)).getChildAt(0);
		((ViewGroup) row.findViewById(R.id.emotionsLayout)).getChildAt(3).performClick();
		assertEquals("熊猫", packName(nextStarted()));
	}

	@Test
	public void moreOpensTheCategoryWhoseItemsOpenTheirDetail() throws Exception {
		// The row whose category id is 2; its "more" link passes that id as the cateId extra.
		ViewGroup row = (ViewGroup) ((ViewGroup) loaded().findViewById(R.id.catesLayout)).getChildAt(2);
		row.findViewById(R.id.moreText).performClick();
		Intent intent = nextStarted();
		assertEquals(2, intent.getIntExtra("cateId", 0));
		EmotionList2Activity cate = (EmotionList2Activity) start(intent);
		assertEquals("搞笑", text(cate, R.id.titleText));
		GridView grid = (GridView) cate.findViewById(R.id.emotionGrid);
		// The grid fills only after the getemotionlist answer arrives; it has no header, so
		// position 3 is the fourth pack.
		waitFor(() -> grid.getCount() == 4);
		grid.performItemClick(null, 3, 3);
		Intent detail = nextStarted();
		assertEquals(EmotionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("吃瓜", packName(detail));
	}
}
