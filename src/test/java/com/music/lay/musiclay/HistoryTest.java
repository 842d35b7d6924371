/*
 * Plays two ranking songs, then checks the history tab: it lists them newest first, OK on a
 * history row plays it in the maximized player, and insert adds songs to the queue while the
 * current video keeps playing.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.fragment.HistoryFragment;
import com.obvelix.musictv.R;

import org.junit.Test;

public class HistoryTest extends AppTestBase {

	private ListView rows() {
		return ((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView();
	}

	private String title(int position) {
		ListView list = rows();
		// Offsets by the first visible position because getChildAt counts only on-screen rows.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.song_title)).getText().toString();
	}

	@Test
	public void historyListsPlayedSongsNewestFirstPlaysAndInsertsThem() throws Exception {
		launch(null);
		// Each tap shows the interstitial, and OK plays the song, which records it in the history.
		tapRow(rows(), 1);
		click(R.id.btn_ok);
		tapRow(rows(), 3);
		click(R.id.btn_ok);

		activity.onBackPressed();
		settle();
		click(R.id.bottombar_history);
		assertTrue(top() instanceof HistoryFragment);
		// The song played last is listed first.
		assertEquals("Lantern Roads", title(1));
		assertEquals("Starfall Diary", title(2));

		tapRow(rows(), 2);
		click(R.id.btn_ok);
		assertTrue(activity.getDraggablePanel().isMaximized());
		assertEquals("jAHD96oHBjM", activity.getVideoFragment().getPlayer().getVideoId());
		int queue = activity.getVideoListFragment().getListAdapter().getCount();
		// Playing from the history leaves a queue of 2 songs, as many as the history holds.
		assertEquals(2, queue);

		tapRow(rows(), 1);
		click(R.id.btn_insert);
		// Insert adds 2 more to the queue and leaves the current video playing.
		assertEquals(queue + 2, activity.getVideoListFragment().getListAdapter().getCount());
		assertEquals("jAHD96oHBjM", activity.getVideoFragment().getPlayer().getVideoId());
	}
}
