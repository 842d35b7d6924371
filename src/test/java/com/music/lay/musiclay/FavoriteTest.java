/*
 * Checks the heart buttons on ranking rows. A song's heart opens a picker to put the song into an
 * existing or a new playlist, and a second tap asks before removing it. Album and artist hearts
 * store all their songs as one playlist, one quota per song, and the playlist tab then lists these
 * playlists with the quota used. Row, text and playlist setup come from PlaylistTest's static
 * helpers.
 */
package com.music.lay.musiclay;

import static com.music.lay.musiclay.PlaylistTest.count;
import static com.music.lay.musiclay.PlaylistTest.row;
import static com.music.lay.musiclay.PlaylistTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.obvelix.musictv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FavoriteTest extends AppTestBase {

	/**
	 * Row positions count the list's header, so position 1 is the first song.
	 */
	private View heart(int position) {
		return row(list(), position).findViewById(R.id.btn_favorite);
	}

	private void tap(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	/**
	 * Presses the positive button of the most recent AlertDialog, such as the removal
	 * confirmation.
	 */
	private void confirm() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void songHeartPicksOrCreatesAPlaylistAndRemovesAfterConfirmation() throws Exception {
		long mine = PlaylistTest.seed("Mine");
		MusicarcDatabase db = app().getDatabase();
		launch(null);

		tap(heart(1));
		Dialog picker = ShadowDialog.getLatestDialog();
		// Row 0 of the picker is the seeded "Mine" playlist; picking it closes the picker and
		// spends one quota.
		tapRow((ListView) picker.findViewById(R.id.lst_select_playlist), 0);
		assertFalse(picker.isShowing());
		assertTrue(db.checkExistSongInPlaylist("1036", (int) mine));
		assertEquals(19, app().getPlaylistAvailable());
		assertTrue(heart(1).isSelected());

		tap(heart(2));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_create_playlist));
		// Names the new playlist in the create dialog; the song goes into it, spending a second
		// quota (20 to 18).
		PlaylistTest.answer(this, "Fresh");
		assertTrue(db.checkExistSongInPlaylist("1043", db.getPlaylistId("Fresh")));
		assertEquals(18, app().getPlaylistAvailable());
		assertTrue(heart(2).isSelected());

		tap(heart(1));
		assertEquals(app().getString(R.string.msg_playlist_confirm_removing), PlaylistTest.shownMessage());
		// Removal after confirming gives the quota back, from 18 to 19.
		confirm();
		assertFalse(db.checkExistSongInPlaylist("1036"));
		assertEquals(19, app().getPlaylistAvailable());
		assertFalse(heart(1).isSelected());
	}

	@Test
	public void albumAndArtistHeartsStoreTheirSongsAsOnePlaylist() throws Exception {
		MusicarcDatabase db = app().getDatabase();
		launch(null);
		click(R.id.tab_rank_album);
		// The album's 10 songs go in as one playlist, taking the quota from 20 to 10.
		tap(heart(2));
		int album = db.getPlaylistId("Glass Summer&^$(&%$=--101");
		assertEquals(10, db.countSongsOfPlaylist(album));
		assertEquals(10, app().getPlaylistAvailable());
		tap(heart(2));
		confirm();
		assertFalse(db.checkExistPlaylist(album));
		assertEquals(20, app().getPlaylistAvailable());
		// Stores the album again, so the quota is back at 10 before the artist's 3 songs take it
		// to 7.
		tap(heart(2));

		click(R.id.tab_rank_artist);
		GridView grid = ((PullToRefreshGridView) top().getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		tap(grid.getChildAt(0).findViewById(R.id.btn_favorite));
		assertEquals(3, db.countSongsOfPlaylist(db.getPlaylistId("The Paper Lanterns&^$(&%$=--2")));
		assertEquals(7, app().getPlaylistAvailable());

		click(R.id.bottombar_playlist);
		assertEquals(2, count(list()));
		// Row titles drop the suffix that the stored playlist names carry, and the newer artist
		// playlist is listed first.
		assertEquals("The Paper Lanterns", text(row(list(), 1), R.id.title));
		assertEquals("3 songs", text(row(list(), 1), R.id.num_of_songs));
		assertEquals("Glass Summer", text(row(list(), 2), R.id.title));
		// 13 of 20 used: 10 album songs plus 3 artist songs.
		assertEquals("13 / 20", text(top().getView(), R.id.playlist_quota));
	}
}
