/*
 * Drives the player: a tapped ranking song plays after the interstitial's OK, which fills the
 * queue with the ranking's songs. Insert only adds to the queue. The tests cover the controls, the
 * choice of the next song by repeat and shuffle, the history's size limit and reports sent to the
 * server. Helpers tap ranking and queue rows, swipe queue rows open to delete them, end the
 * current video, and read the title, the queue and the last report from the server.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrato.ui.viewpagerindicator.CustomFragmentAdapter;
import com.google.android.youtube.player.StandInPlayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.model.SongModel;
import com.obvelix.musictv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Playing, inserting, the player's controls and reports. */
public class PlayerTest extends AppTestBase {

	@Test
	public void tappedSongPlaysAfterTheInterstitialAndGoesToHistory() throws Exception {
		launch(null);
		tapSong(1);
		assertTrue(activity.findViewById(R.id.btn_insert).isShown());
		click(R.id.btn_ok);
		assertTrue(activity.getDraggablePanel().isMaximized());
		// OK queues all 10 ranking songs and plays the tapped one.
		assertEquals(10, queue().getAdapter().getCount());
		assertEquals("a4icH9gium0", player().getVideoId());
		assertTrue(player().isPlaying());
		assertEquals("Second Lantern", title());
		assertEquals("Second Lantern", app().getDatabase().getHistory().get(0).getSongName());

		// a song picked while another's video is being looked up is the one that plays
		tapQueue(1);
		tapQueue(3);
		settle();
		assertEquals("7Z0MYhL2qLs", player().getVideoId());
		assertEquals("Love in Low Light", title());
	}

	@Test
	public void insertAppendsToTheQueueWithoutPlaying() throws Exception {
		launch(null);
		tapSong(3);
		click(R.id.btn_insert);
		// Insert queues the song only: no video is loaded, the panel stays minimized and nothing
		// enters the history.
		assertEquals(1, queue().getAdapter().getCount());
		assertEquals("Love in Low Light", ((SongModel) queue().getAdapter().getItem(0)).getSongName());
		assertNull(player().getVideoId());
		assertTrue(activity.getDraggablePanel().isMinimized());
		assertTrue(app().getDatabase().getHistory().isEmpty());
	}

	@Test
	public void controlsPlayPauseStepWrapDeleteRepeatShuffleAndInfo() throws Exception {
		launch(null);
		play(2);
		click(R.id.player_play_pause);
		assertFalse(player().isPlaying());
		click(R.id.player_play_pause);
		assertTrue(player().isPlaying());
		// Deleting rows 9 and 0 leaves 8 songs.
		deleteRow(9);
		deleteRow(0);
		assertEquals(8, queue().getAdapter().getCount());
		assertFalse(queueNames().contains("Starfall Diary"));
		click(R.id.player_next);
		assertEquals("Love in Low Light", title());
		deleteRow(0);
		// A video ending moves on to the next song, as the next button does.
		player().end();
		settle();
		assertEquals("Carrow Street", title());
		click(R.id.player_previous);
		click(R.id.player_previous);
		assertEquals("Lantern Roads", title());
		// Previous from the first song wraps to the last one.
		click(R.id.player_previous);
		assertEquals("River Love Song", title());
		assertEquals("ZV4qgsli5Fc", player().getVideoId());
		click(R.id.player_next);
		assertEquals("Lantern Roads", title());
		// Each press of repeat moves the stored repeat_mode through 1, 2 and back to 0.
		for (int mode : new int[] {1, 2, 0}) {
			click(R.id.player_repeat);
			assertEquals(mode, app().getValueInt("repeat_mode", -1));
		}
		click(R.id.player_shuffle);
		assertTrue(app().getValueBoolean("shuffle", false));
		click(R.id.btn_menu_showInfo);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.profile_pager);
		// Info opens the profile pager on its second page, showing the current song.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Lantern Roads", ((CustomFragmentAdapter) pager.getAdapter()).getSongName().getText().toString());
	}

	@Test
	public void nextSongWhenAVideoEndsFollowsRepeatAndShuffle() throws Exception {
		launch(null);
		play(7);
		// After deleting row 9 the playing song at position 7 is followed only by River Love Song.
		deleteRow(9);
		// repeat off: the next song, and after the last one playback stops there
		ended("River Love Song");
		ended("River Love Song");
		assertFalse(player().isPlaying());
		// repeat one: the same song again
		click(R.id.player_repeat);
		ended("River Love Song");
		assertTrue(player().isPlaying());
		// repeat all: after the last song, the first
		click(R.id.player_repeat);
		ended("Starfall Diary");
		// shuffle with repeat all: a pass plays each song of the queue once
		click(R.id.player_shuffle);
		assertEquals(new HashSet<>(queueNames()), shufflePass());
		// shuffle without repeat: once each song has played, playback stops; played again, a new pass
		click(R.id.player_repeat);
		ended(null);
		assertFalse(player().isPlaying());
		click(R.id.player_play_pause);
		assertEquals(new HashSet<>(queueNames()), shufflePass());
		ended(null);
		assertFalse(player().isPlaying());
	}

	/** The song playing and those that play next as videos end, each a new one, as many as the queue holds. */
	private Set<String> shufflePass() throws InterruptedException {
		Set<String> pass = new HashSet<>();
		pass.add(title());
		// The loop ends once the pass holds as many titles as the queue; a title played twice
		// fails the assertTrue, which shows that title.
		while (pass.size() < queueNames().size()) {
			ended(null);
			assertTrue(title(), pass.add(title()));
		}
		return pass;
	}

	@Test
	public void historyKeepsAtMostItsQuota() throws Exception {
		// With a quota of 2 and songs A, B, B, C added, A falls out and only the 2 newest remain.
		app().getSystemProperties().setProperty("history_quota", "2");
		for (String name : new String[] {"A", "B", "B", "C"}) {
			SongModel song = new SongModel();
			song.setSongId(String.valueOf(name.charAt(0)));
			song.setSongName(name);
			app().addToHistory(song);
			// TIMESTAMP has whole seconds: the oldest song must have one of its own
			Thread.sleep(1100);
		}
		assertEquals("[C, B]", names(app().getDatabase().getHistory()).toString());
	}

	@Test
	public void reportSendsReasonAndCommentAndASongWithNoVideoLeavesTheQueue() throws Exception {
		launch(null);
		play(0);
		click(R.id.btn_report_video);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radioContainer)).check(R.id.radio_not_found_song);
		((EditText) dialog.findViewById(R.id.report_msg)).setText("no sound");
		dialog.findViewById(R.id.dialog_ok).performClick();
		settle();
		// The server's record joins song id and reason with "|", and the app appends the comment
		// after <=comment=>.
		assertEquals("1036|The video cannot be found<=comment=>no sound", lastReport());
		assertEquals("Thank you, the report was sent.", ShadowToast.getTextOfLatestToast());

		// The song at index 9 has no video, so the report dialog opens by itself; OK sends a
		// report without a comment and drops the song, leaving 9 in the queue.
		play(9);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Report this video", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		settle();
		assertEquals("1041|The video cannot be found", lastReport());
		assertEquals(9, queue().getAdapter().getCount());
		assertFalse(queueNames().contains("Lost Tape"));
	}

	private void tapSong(int index) throws InterruptedException {
		ListView rows = ((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView();
		// Scrolls the row into view so that tapRow's getChildAt finds it on screen.
		rows.setSelection(rows.getHeaderViewsCount() + index);
		settle();
		tapRow(rows, rows.getHeaderViewsCount() + index);
	}

	/** Taps song index of the ranking's list and presses the interstitial's OK. */
	private void play(int index) throws InterruptedException {
		tapSong(index);
		click(R.id.btn_ok);
	}

	/** Ends the video playing; expects the title of the song that plays next. */
	private void ended(String next) throws InterruptedException {
		player().end();
		settle();
		if (next != null) {
			assertEquals(next, title());
		}
	}

	/** Swipes the queue's row aside and presses the delete button beneath it. */
	private void deleteRow(int position) throws InterruptedException {
		ListView list = queue();
		list.setSelection(position);
		settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// x moves from 0.9 to 0.65, 0.4 and 0.15 of the width; Math.min(i, 3) keeps ACTION_UP
			// at the last move's x.
			float x = row.getWidth() * (0.9f - Math.min(i, 3) * 0.25f);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y, 0));
		}
		// Child 1 is the swiped surface; its nonzero translation shows the row opened, uncovering
		// the delete button.
		View surface = ((android.view.ViewGroup) row).getChildAt(1);
		assertNotEquals(0f, surface.getTranslationX(), 0.5f);
		row.findViewById(R.id.delete).performClick();
		settle();
	}

	/** Taps the queue's row of that song, without waiting for the app's answer. */
	private void tapQueue(int index) {
		ListView list = queue();
		// The index counts songs, so the header count is added to get the adapter position.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	private StandInPlayer player() {
		return activity.getVideoFragment().getPlayer();
	}

	private ListView queue() {
		return activity.getVideoListFragment().getListView();
	}

	private List<String> queueNames() {
		List<SongModel> songs = new ArrayList<>();
		for (int i = 0; i < queue().getAdapter().getCount(); i++) {
			songs.add((SongModel) queue().getAdapter().getItem(i));
		}
		return names(songs);
	}

	private static List<String> names(List<SongModel> songs) {
		List<String> names = new ArrayList<>();
		for (SongModel s : songs) {
			names.add(s.getSongName());
		}
		return names;
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.activity_title)).getText().toString();
	}

	private String lastReport() {
		List<String[]> reports = server.reports();
		// The latest report; r[0] is the song id and r[1] the report text.
		String[] r = reports.get(reports.size() - 1);
		return r[0] + "|" + r[1];
	}
}
