/*
 * Exercises the ranking screen's four tabs against the local AppHost server: song tabs page
 * through a More footer, the album tab opens album songs, and the artist tab is a pull-to-refresh
 * grid that pages on pull-up. Failures are driven by stopping and restarting the server and by
 * swapping the shadow ConnectivityManager's active network, while drag() builds real touch
 * gestures so the pull-to-refresh library sees a genuine pull. Each restart reassigns the
 * inherited server field, so later stops act on the new instance.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.fragment.RankingFragment;
import com.music.lay.musiclay.fragment.SongListFragment;
import com.music.lay.musiclay.model.SongModel;
import com.obvelix.musictv.R;

import org.junit.Test;
import org.robolectric.Shadows;

import apphost.AppHost;

/** The ranking tabs and their paging, albums and artists, and the rankings' paging rules. */
public class RankingTest extends AppTestBase {

	@Test
	public void eachRankingTabLoadsFromTheServerAndPagesToItsEnd() throws Exception {
		// The default tab starts at 10 rows; the first More adds 5, and the second adds nothing
		// and hides the footer.
		launch(null);
		ListView list = list();
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		settle();
		assertEquals(15, rows(list));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		settle();
		assertEquals(15, rows(list));
		assertEquals(View.GONE, more(list).getVisibility());

		click(R.id.tab_rank_international);
		assertEquals(10, rows(list));
		assertEquals("Arcade Hearts", ((SongModel) list.getItemAtPosition(1)).getSongName());
		more(list).performClick();
		settle();
		assertEquals(12, rows(list));

		click(R.id.tab_rank_album);
		assertEquals(10, rows(list));
		assertTrue(screen().contains("Starfall Diary\n"));
		more(list).performClick();
		settle();
		assertEquals(15, rows(list));

		click(R.id.tab_rank_artist);
		// The artist tab hides the shared list and shows a grid instead; it pages by pull-up, and
		// a pull-up past the last page leaves the 12 items as they are.
		PullToRefreshGridView pull = (PullToRefreshGridView) top().getView().findViewById(R.id.pull_refresh_grid);
		GridView grid = pull.getRefreshableView();
		assertEquals(View.GONE, top().getView().findViewById(R.id.listview).getVisibility());
		assertEquals(10, grid.getAdapter().getCount());
		assertTrue(screen().contains("The Paper Lanterns"));
		pullUp(pull);
		assertEquals(12, grid.getAdapter().getCount());
		pullUp(pull);
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void albumAndArtistPlayTheirSongsOrOpenTheirSongLists() throws Exception {
		launch(null);
		click(R.id.tab_rank_album);
		// Tapping an album opens a choice dialog: OK plays the album in the maximized video panel
		// with its two songs queued, while the insert button opens the album's song list.
		tapRow(list(), 1);
		assertEquals("View album", ((TextView) activity.findViewById(R.id.btn_insert)).getText().toString());
		click(R.id.btn_ok);
		assertTrue(activity.getDraggablePanel().isMaximized());
		assertEquals("jAHD96oHBjM", activity.getVideoFragment().getPlayer().getVideoId());
		assertEquals(2, activity.getVideoListFragment().getListAdapter().getCount());

		activity.getDraggablePanel().minimize();
		settle();
		tapRow(list(), 2);
		click(R.id.btn_insert);
		assertTrue(top() instanceof SongListFragment);
		assertEquals("Glass Summer", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		ListView songs = list();
		assertEquals(View.GONE, top().getView().findViewById(R.id.tabContainer).getVisibility());
		assertEquals(10, rows(songs));
		assertEquals(View.VISIBLE, more(songs).getVisibility());
		// a refresh offline or against no server, and a page that fails, end; More asks for that page again
		PullToRefreshListView pull = (PullToRefreshListView) top().getView().findViewById(R.id.listview);
		// The network is given back before the server stops, so the second refresh fails because
		// of the server alone; the failed More keeps 10 rows, and the next More, once the server
		// is back, brings that page and gives 20.
		offline(true);
		drag(pull, false);
		assertFalse(pull.isRefreshing());
		offline(false);
		server.stop();
		drag(pull, false);
		assertFalse(pull.isRefreshing());
		more(songs).performClick();
		settle();
		assertEquals(10, rows(songs));
		server = AppHost.startServer();
		more(songs).performClick();
		settle();
		assertEquals(20, rows(songs));
		assertEquals(View.VISIBLE, more(songs).getVisibility());
		more(songs).performClick();
		settle();
		assertEquals(25, rows(songs));
		assertEquals(View.GONE, more(songs).getVisibility());

		activity.onBackPressed();
		settle();
		assertTrue(top() instanceof RankingFragment);
		// An artist's song list keeps its tab bar: the albums tab shows two rows and no More, and
		// the singles tab pages from 10 to 20 with More still shown.
		click(R.id.tab_rank_artist);
		GridView grid = ((PullToRefreshGridView) top().getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		tapRow(grid, 6);
		assertEquals("View artist", ((TextView) activity.findViewById(R.id.btn_insert)).getText().toString());
		click(R.id.btn_ok);
		assertEquals("K-hEAS8voCg", activity.getVideoFragment().getPlayer().getVideoId());
		assertEquals(10, activity.getVideoListFragment().getListAdapter().getCount());

		activity.getDraggablePanel().minimize();
		settle();
		tapRow(grid, 6);
		click(R.id.btn_insert);
		assertTrue(top() instanceof SongListFragment);
		assertEquals("Mira Vantol", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.tabContainer).getVisibility());
		assertEquals(2, rows(list()));
		assertTrue(screen().contains("Midnight Letters"));
		assertEquals(View.GONE, more(list()).getVisibility());
		click(R.id.artist_single);
		assertEquals(10, rows(list()));
		assertTrue(screen().contains("Love in Low Light"));
		more(list()).performClick();
		settle();
		assertEquals(20, rows(list()));
		assertEquals(View.VISIBLE, more(list()).getVisibility());

		// the singles tab before any album page arrived
		activity.onBackPressed();
		settle();
		// With the server down the artist's first album page never arrives, yet once the server is
		// back the singles tab still loads its own first page.
		server.stop();
		tapRow(grid, 6);
		click(R.id.btn_insert);
		assertTrue(top() instanceof SongListFragment);
		server = AppHost.startServer();
		click(R.id.artist_single);
		assertEquals(10, rows(list()));
	}

	@Test
	public void rankingPagingStopsOnAnUpdateAnswerOrANetworkError() throws Exception {
		launch(null);
		ListView list = list();
		moreAsksForAnUpdate(list);
		// With the server stopped, switching to the album tab leaves an empty list and no More
		// footer.
		server.stop();
		click(R.id.tab_rank_album);
		assertEquals(0, rows(list));
		assertEquals(View.GONE, more(list).getVisibility());

		// a pull-down offline ends at once
		PullToRefreshListView rankings = (PullToRefreshListView) top().getView().findViewById(R.id.listview);
		offline(true);
		drag(rankings, false);
		assertFalse(rankings.isRefreshing());
		offline(false);

		// a failed artist page, then the pull-ups after it: each page once
		server = AppHost.startServer();
		// The first artist page loads while the server is up and gives 10; the pull-up during the
		// outage fails, the next one loads the page and gives 12, and a further pull-up adds
		// nothing, so no page is skipped or loaded twice.
		click(R.id.tab_rank_artist);
		PullToRefreshGridView pull = (PullToRefreshGridView) top().getView().findViewById(R.id.pull_refresh_grid);
		server.stop();
		pullUp(pull);
		server = AppHost.startServer();
		pullUp(pull);
		assertEquals(12, pull.getRefreshableView().getAdapter().getCount());
		pullUp(pull);
		assertEquals(12, pull.getRefreshableView().getAdapter().getCount());
	}

	/**
	 * Holds the network taken away by offline(true) so that offline(false) can give it back; it
	 * stays null until the first offline(true), and offline(false) before that leaves no active
	 * network.
	 */
	private NetworkInfo network;

	/** Takes the network away, or gives it back. */
	private void offline(boolean off) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			network = connectivity.getActiveNetworkInfo();
		}
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(off ? null : network);
	}

	private void pullUp(PullToRefreshGridView pull) throws InterruptedException {
		drag(pull, true);
	}

	/**
	 * Drags the list up from its end, as a user pulls up to load more, or down from its start, as
	 * a user pulls to refresh, and lets the app answer.
	 */
	private void drag(PullToRefreshBase<? extends AbsListView> pull, boolean up) throws InterruptedException {
		AbsListView list = pull.getRefreshableView();
		// Selecting the last or first item puts the list at the edge where the library lets a pull
		// begin.
		list.setSelection(up ? list.getCount() - 1 : 0);
		settle();
		float x = pull.getWidth() / 2f;
		// The gesture starts 10 pixels inside the edge and moves one twelfth of the height per
		// step over 10 moves; for a height of 1200 it runs from y 1190 up to 190 on a pull-up, or
		// from 10 down to 1010 on a pull-down.
		float y = up ? pull.getHeight() - 10 : 10;
		float step = (up ? -1 : 1) * pull.getHeight() / 12f;
		// All events share one down time and are spaced 20 ms apart, ending with ACTION_UP at 220
		// ms, so the library sees one continuous gesture.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
		settle();
	}
}
