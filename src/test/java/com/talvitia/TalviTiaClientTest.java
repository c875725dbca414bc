/*
 * Tests TalviTiaClient and ImageLoader against the stub server that AppTest's application uses.
 * The tests cover registration and the device id, version checks, error, info and crash reports,
 * push and SNS calls, queuing an APK download, request signing, and image caching. Callbacks put
 * what they hear into one blocking queue, which next polls with a timeout. report waits until
 * StubServer.reports holds an entry of the given "_n" kind.
 */
package com.talvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.talvitia.components.ImageLoader;
import com.talvitia.http.HttpRequest;
import com.talvitia.ycy.AppTest;
import com.talvitia.ycy.Global;
import com.talvitia.ycy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

public class TalviTiaClientTest extends AppTest {
	private final TalviTiaClient client = TalviTiaClient.getInstance();
	/**
	 * JUnit creates a new test object for each method, so each test starts with an empty queue.
	 */
	private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();

	private void init(String appKey, TalviTiaClient.OnRegisterListener listener) {
		client.init(app, app.getString(R.string.server_host), app.getString(R.string.app_id), appKey, listener);
	}

	private Object next() throws InterruptedException {
		// Gives up after five seconds and returns null, so a callback that never comes fails an
		// assertion instead of hanging.
		return heard.poll(5, TimeUnit.SECONDS);
	}

	/** Waits for the server to store a report of that kind. */
	private Map<String, String> report(String n) throws Exception {
		List<Map<String, String>> reports = StubServer.reports;
		// Runs the main looper until a matching report arrives, then returns the first match's
		// fields.
		waitFor(() -> reports.stream().anyMatch(r -> n.equals(r.get("_n"))));
		return reports.stream().filter(r -> n.equals(r.get("_n"))).findFirst().get();
	}

	@Test
	public void initKeepsTheDeviceIdAndRegistersOnce() throws Exception {
		// The client's device id must equal the one kept in the default preferences under
		// "talvitiaDeviceId".
		String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("talvitiaDeviceId", "");
		assertEquals(client.getDeviceId(), deviceId);
		TalviTiaClient.OnRegisterListener listener = (clientId, config) -> heard.add(clientId + " " + config);
		init(app.getString(R.string.app_key), listener);
		String first = (String) next();
		assertTrue(first, first.contains("ShareUrl"));
		// A second init with the same key must report exactly the same client id and config as the
		// first, and keep the same device id.
		init(app.getString(R.string.app_key), listener);
		assertEquals(first, next());
		assertEquals(deviceId, client.getDeviceId());
		// init also installs CrashHandler as the default uncaught exception handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void checkVersionTellsOnlyOfANewerVersion() throws Exception {
		// Waits until the stub server has registered one client before asking for the version.
		waitFor(() -> StubServer.data.getJSONObject("Clients").length() == 1);
		client.checkVersion(heard::add);
		VersionInfo info = (VersionInfo) next();
		assertEquals("1.1", info.getVersion());
		assertTrue(info.getReleaseUrl().endsWith(".apk"));

		// Setting the server's version code to the app's own means the version is no longer newer,
		// so no callback may arrive within one second.
		StubServer.data.getJSONObject("Version").put("Code", client.getVersionCode());
		client.checkVersion(heard::add);
		assertNull(heard.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void errorsInfoAndCrashesReachTheServer() throws Exception {
		client.reportError(new IllegalStateException("lost pack"));
		assertTrue(report("reporterror").get("error").contains("lost pack"));
		client.reportInfo("hello");
		assertEquals("hello", report("reportinfo").get("info"));

		StubServer.reports.clear();
		// A handler installed before CrashHandler.init shows whether the crash is still passed on;
		// assertSame checks that the exact same throwable arrives.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> heard.add(e));
		new CrashHandler().init(app);
		Throwable crash = new RuntimeException("crashed", new ArithmeticException("by zero"));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, next());
		String error = report("reporterror").get("error");
		// The report must hold both the exception's message and its cause's message.
		assertTrue(error, error.contains("crashed") && error.contains("by zero"));
	}

	@Test
	public void pushAndSnsCallsAreStored() throws Exception {
		Map<String, String> push = new HashMap<String, String>();
		push.put("channel", "c7");
		client.savePushData(push);
		client.notificationPushed(push);
		client.snsRegister("weibo", "open9", "1");
		// The shared text contains a space and an "&", so the check shows that the form value
		// reaches the server unchanged, joined here with the status.
		client.snsShared("weixin", "我的 pack7 & more", "1", 2);
		assertEquals("c7", report("savepushdata").get("channel"));
		assertEquals("c7", report("updatenotification").get("channel"));
		assertEquals("open9", report("snsregister").get("openid"));
		Map<String, String> shared = report("snsshared");
		assertEquals("我的 pack7 & more 2", shared.get("data") + " " + shared.get("status"));
	}

	@Test
	public void downloadApkEnqueuesAndKeepsItsId() {
		client.downloadApk("http://localhost:8765/ycy-1.1.apk");
		// The queued download's id is read back from the "download" preferences under "downid";
		// the default is -1.
		long id = app.getSharedPreferences("download", Context.MODE_PRIVATE).getLong("downid", -1);
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://localhost:8765/ycy-1.1.apk", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
	}

	@Test
	public void requestsAreSignedAndAWrongKeyIsRefused() throws Exception {
		String url = client.buildRequestUrl("_n=reportinfo");
		// A signed url carries appid, devid and a chknum after the query.
		assertTrue(url, url.contains("&appid=ycy&devid=" + client.getDeviceId() + "&chknum="));
		// After re-initialising with a wrong key, the server answers "校验失败" and stores no report.
		init("not-the-key", null);
		HttpRequest request = new HttpRequest();
		request.execute(client.buildRequestUrl("_n=reportinfo"), new HashMap<String, String>());
		assertEquals("校验失败", new JSONObject(request.getResponse()).getString("ErrMsg"));
		assertTrue(StubServer.reports.isEmpty());
	}

	@Test
	public void imageLoaderDownloadsCachesAndForces() throws Exception {
		String url = Global.getInstance().getImageUrl("pack.png");
		ImageLoader loader = new ImageLoader(app);
		// Progress reporting is switched on so that onProgress calls, up to 100, reach the queue.
		loader.setShowProgress(true);
		ImageLoader.OnLoadListener listener = new ImageLoader.OnLoadListener() {
			@Override
			public void onComplete(Bitmap bmp, String cacheFile) {
				heard.add(bmp.getWidth() + " " + new File(cacheFile).exists());
			}

			@Override
			public void onProgress(int per) {
				heard.add(per);
			}

			@Override
			public void onMetadata(int imgWidth, int imgHeight) {
				heard.add(imgWidth + "x" + imgHeight);
			}
		};
		loader.load(url, listener);
		// The first load downloads the image: its metadata is 120x120, progress reaches 100, and
		// the 120-wide bitmap comes with its cache file on disk.
		waitFor(() -> heard.contains("120 true"));
		assertTrue(heard.contains("120x120") && heard.contains(100));

		heard.clear();
		loader.load(url, listener);
		// The second load is answered from the cache at once, with onComplete only and no progress
		// or metadata.
		assertEquals("120 true", heard.poll());
		assertTrue(heard.isEmpty());

		// Passing true forces a new download despite the cache, so the metadata arrives again.
		loader.load(url, true, listener);
		waitFor(() -> heard.contains("120 true"));
		assertTrue(heard.contains("120x120"));

		// Without external storage the image still comes, through the app's own cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		heard.clear();
		new ImageLoader(app).load(url, listener);
		waitFor(() -> heard.contains("120 true"));
	}
}
