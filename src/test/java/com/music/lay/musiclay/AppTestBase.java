/*
 * Base for the Robolectric tests: a local music API server is started before and stopped after
 * each test. RankingActivity is opened through AppHost, and after each action the tests settle
 * until the app has answered. Helpers find and click the visible view with an id, tap list rows,
 * find the top BaseFragment and its list, count rows and reach the More footer. launch sets the
 * activity field that almost every helper reads, so it must come before them.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.fragment.BaseFragment;
import com.obvelix.musictv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.AppHost;
import musicapi.MusicApiServer;

/**
 * Starts the stand-in server for each test and drives the app as its host does. The app is
 * created when first used, after the server is up: its onCreate asks the server for /share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
	/**
	 * Subclasses may swap this for another started server; stopServer stops whatever it holds at
	 * the end.
	 */
	protected MusicApiServer server;
	/**
	 * Null until launch assigns it.
	 */
	protected RankingActivity activity;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the app from its launcher intent, or from a link, and answers the start-app panel. */
	protected RankingActivity launch(String link) throws Exception {
		activity = (RankingActivity) AppHost.open(AppHost.intent(link));
		// The start-app panel may be absent, so findViewById can return null, and it is answered
		// only while it is shown.
		View startPanel = activity.findViewById(R.id.btn_cancel);
		if (startPanel != null && startPanel.isShown()) {
			click(R.id.btn_cancel);
		}
		return activity;
	}

	protected void settle() throws InterruptedException {
		AppHost.settle(activity);
	}

	protected String screen() {
		return AppHost.screenText(activity);
	}

	/** Clicks the visible view with that id and lets the app answer. */
	protected void click(int id) throws InterruptedException {
		// The id must be on a visible view, since visible returns null otherwise.
		visible(activity.getWindow().getDecorView(), id).performClick();
		settle();
	}

	/**
	 * Depth-first search that skips any hidden view together with its whole subtree.
	 */
	private static View visible(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			// Later children are drawn over earlier ones, so searching from the last means the
			// view on top wins when an id repeats.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = visible(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps row position of a list, as a user's tap reaches its item click listener. */
	protected void tapRow(AdapterView<?> list, int position) throws InterruptedException {
		// getChildAt counts from the first visible row, so the tapped position must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		settle();
	}

	/** The BaseFragment on top of frame_container. */
	protected BaseFragment top() {
		// The last visible BaseFragment in the manager's list is kept as the one on top.
		BaseFragment top = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BaseFragment && f.isVisible()) {
				top = (BaseFragment) f;
			}
		}
		return top;
	}

	/** The list of the screen on top. */
	protected ListView list() {
		return ((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** The list's rows, without its header and footers. */
	protected static int rows(ListView list) {
		// For example, an adapter count of 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's More footer. */
	protected static View more(ListView list) {
		ListAdapter a = list.getAdapter();
		// Starts at the first footer index and moves forward with no end bound, so a Button footer
		// must exist.
		for (int i = a.getCount() - list.getFooterViewsCount(); ; i++) {
			if (a.getView(i, null, list) instanceof Button) {
				return a.getView(i, null, list);
			}
		}
	}

	/** More while the server asks for an update: the update dialog shows and the rows stay. */
	protected void moreAsksForAnUpdate(ListView list) throws InterruptedException {
		int before = rows(list);
		// The server demands a newer version for this request only; resetting it to 0 afterwards
		// lets later requests succeed.
		server.setMinVersion(3);
		more(list).performClick();
		settle();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(activity.getString(R.string.msg_update_app), Shadows.shadowOf(update).getMessage().toString());
		assertEquals(before, rows(list));
		update.dismiss();
		server.setMinVersion(0);
	}

	/** This test's app, created now if it isn't yet. */
	protected AppController app() {
		return (AppController) RuntimeEnvironment.getApplication();
	}
}
