/*
 * Exercises MyContentsActivity for the user vip: its three tabs, pull-to-refresh, opening a row,
 * choose mode with select-all, and deleting through StubServer. Tests edit StubServer.data's
 * Contents array directly to change what the next request finds. The @Before method logs in and
 * starts the screen, so each test begins on the emotions tab with its first load under way. Rows
 * are counted from 0, while the list's positions put a header first, hence the i + 1 in the
 * helpers.
 */
package com.talvitia.ycy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitia.ycy.activity.MyContentsActivity;
import com.talvitia.ycy.domain.UserContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** My contents for the VIP user, logged in through the app: two emotions, two works, nothing customized. */
public class MyContentsTest extends AppTest {
	/**
	 * Reassigned by aTabLeftWhileItLoadsTakesItsAnswer, which starts a second screen with paused
	 * loads.
	 */
	private MyContentsActivity contents;

	@Before
	public void openMyContents() throws Exception {
		login("vip", "vip123");
		contents = start(MyContentsActivity.class, null);
	}

	/** The rows of the tab shown, once loaded; the list's header comes first. */
	private ListView rows(int count) throws Exception {
		// PullToRefreshListView wraps the ListView that actually holds the rows and header.
		ListView list = ((PullToRefreshListView) contents.findViewById(R.id.pullListView)).getRefreshableView();
		// Header and footer views are left out, so two rows under one header is a getCount of 3
		// and passes for count 2.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	/** Taps row i (from 0), and tells whether its check shows checked. */
	private static boolean tap(ListView list, int i) {
		// Builds a fresh view of the row, then clicks that position through the list's item
		// listener so the activity's own click handling runs.
		View row = list.getAdapter().getView(i + 1, null, list);
		list.performItemClick(row, i + 1, i + 1);
		return isChecked(row);
	}

	private static boolean isChecked(View row) {
		ImageView check = (ImageView) row.findViewById(R.id.chooseImage);
		// The check shows the xuanzhong drawable only when the row is selected.
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.xuanzhong;
	}

	private boolean isChecked(ListView list, int i) {
		return isChecked(list.getAdapter().getView(i + 1, null, list));
	}

	@Test
	public void eachTabListsItsKindAndAnEmptyOneSaysSo() throws Exception {
		rows(2);
		click(contents, R.id.handdrawnsTab);
		// Position 2 is the second row, since position 0 is the header.
		assertEquals("海边", ((UserContent) rows(2).getItemAtPosition(2)).getName());
		click(contents, R.id.customizationsTab);
		waitFor(() -> contents.findViewById(R.id.hintLayer).isShown());
		// An empty tab swaps the content layout for the hint layer.
		assertFalse(contents.findViewById(R.id.contentLayout).isShown());
	}

	/** Pulls the list down from its top, as a finger would. */
	private void pullDown() {
		PullToRefreshListView pull = (PullToRefreshListView) contents.findViewById(R.id.pullListView);
		long time = SystemClock.uptimeMillis();
		// down, past the touch slop, a short pull, a long one, release
		int[] ys = { 10, 60, 80, 600, 600 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and step 10 ms apart; x stays at 100.
			pull.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 100, ys[i], 0));
		}
	}

	@Test
	public void pullingDownReloads() throws Exception {
		rows(2);
		// getmycontents returns only items of the logged-in user and of the asked kind, so this
		// UserId 1, Kind 1 item joins the emotions tab and the reload lists three.
		StubServer.data.getJSONArray("Contents").put(new JSONObject(
				"{Id: 104, UserId: 1, Kind: 1, Name: '新表情', Image: 'pack.png', AddTime: '2026-12-17 09:00:00'}"));
		pullDown();
		rows(3);
	}

	@Test
	public void aRowOpensItsDetail() throws Exception {
		rows(2).performItemClick(null, 1, 1);
		Intent intent = nextStarted();
		assertEquals(101, ((UserContent) intent.getSerializableExtra("content")).getId());
		// The detail shows the content's AddTime in timeText.
		assertEquals("2026-11-02 10:00:00", text(start(intent), R.id.timeText));
	}

	@Test
	public void editingAnEmptyListIsRefused() throws Exception {
		click(contents, R.id.customizationsTab);
		waitFor(() -> contents.findViewById(R.id.hintLayer).isShown());
		click(contents, R.id.editText);
		// The label staying "编辑" shows choose mode was not entered for an empty list.
		assertEquals("编辑", text(contents, R.id.editText));
	}

	@Test
	public void inChooseModeRowsCheckAndAllOrNoneAreSelected() throws Exception {
		ListView list = rows(2);
		click(contents, R.id.editText);
		assertEquals("完成", text(contents, R.id.editText));
		assertTrue(contents.findViewById(R.id.actionLayout).isShown());
		assertTrue(tap(list, 1));
		// A second tap on the same row clears its check.
		assertFalse(tap(list, 1));
		click(contents, R.id.selectAllText);
		assertTrue(isChecked(list, 0) && isChecked(list, 1));
		// out and in again, "全选" checks all at the first tap
		click(contents, R.id.editText);
		click(contents, R.id.editText);
		click(contents, R.id.selectAllText);
		// Leaving choose mode resets the selection, so select-all checks both rows at once rather
		// than clearing them.
		assertTrue(isChecked(list, 0) && isChecked(list, 1));
		click(contents, R.id.selectAllText);
		assertFalse(isChecked(list, 0) || isChecked(list, 1));
		click(contents, R.id.editText);
		assertFalse(contents.findViewById(R.id.actionLayout).isShown());
	}

	@Test
	public void deleteAfterConfirmingRemovesOnTheServerAndInTheList() throws Exception {
		ListView list = rows(2);
		click(contents, R.id.editText);
		click(contents, R.id.deleteText);
		// Delete with nothing chosen is refused locally with this toast.
		assertEquals("请选择要删除的记录。", toast());
		tap(list, 0);
		// a pull between two checks keeps the first
		ListAdapter loaded = list.getAdapter();
		pullDown();
		// A new adapter marks the end of the reload.
		waitFor(() -> list.getAdapter() != loaded);
		assertTrue(isChecked(list, 0));
		tap(list, 1);
		click(contents, R.id.deleteText);
		confirm();
		rows(0);
		// Checks the server's data, not just the list: neither id 101 nor 102 is left.
		assertFalse(StubServer.data.getJSONArray("Contents").toString().matches(".*\"Id\":10[12].*"));
		// "完成" with all deleted leaves choose mode, in the hand-drawn tab too
		click(contents, R.id.editText);
		assertFalse(contents.findViewById(R.id.actionLayout).isShown());
		click(contents, R.id.handdrawnsTab);
		rows(2);
		click(contents, R.id.editText);
		click(contents, R.id.selectAllText);
		click(contents, R.id.deleteText);
		confirm();
		rows(0);
		click(contents, R.id.editText);
		assertFalse(contents.findViewById(R.id.actionLayout).isShown());
	}

	@Test
	public void aRefusedDeleteShowsTheServersMessage() throws Exception {
		ListView list = rows(2);
		click(contents, R.id.editText);
		tap(list, 0);
		// StubServer deletes only when every sent id matches an item; with the chosen item removed
		// it finds 0 matches for 1 id and answers error 6.
		StubServer.data.getJSONArray("Contents").remove(0);
		click(contents, R.id.deleteText);
		confirm();
		// The delete button coming back enabled is the sign the request has finished.
		waitFor(() -> contents.findViewById(R.id.deleteText).isEnabled());
		assertEquals("记录不存在或已删除。", toast());
		// A refused delete leaves both rows in the list.
		rows(2);
	}

	@Test
	public void aTabLeftWhileItLoadsTakesItsAnswer() throws Exception {
		List<Runnable> loads = new ArrayList<>();
		// Queues the screen's AsyncTasks in loads instead of running them, so both tabs' requests
		// stay pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		contents = start(MyContentsActivity.class, null);
		click(contents, R.id.handdrawnsTab);
		// Restored before the queued work runs so that loads started later execute normally.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// the emotions' answer comes after its tab was left
		loads.forEach(Runnable::run);
		rows(2);
		click(contents, R.id.emotionsTab);
		// Returning to the emotions tab shows it out of choose mode, with the rows its late answer
		// brought.
		assertEquals("编辑", text(contents, R.id.editText));
		rows(2);
	}
}
