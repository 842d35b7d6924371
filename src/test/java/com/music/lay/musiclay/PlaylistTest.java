/*
 * Drives the playlist tab end to end under Robolectric: playlists are seeded straight into the app
 * database, the activity is launched, and the test then creates, opens and deletes playlists
 * through real clicks and dialogs. The static helpers for seeding, row lookup, dialog answering,
 * row counts and alert text are also used by ShareTest, so their contracts matter beyond this
 * class.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.fragment.PlaylistFragment;
import com.music.lay.musiclay.fragment.SongListFragment;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlaylistTest extends AppTestBase {

	/** A playlist stored as the hearts store one: each song through Utils.addSongToPlaylist. */
	static long seed(String name, String... songs) {
		// The playlist row is created before any song is stored, because each song is filed under
		// the returned id.
		long id = ((AppController) RuntimeEnvironment.getApplication()).getDatabase().addPlaylist(name);
		for (String s : songs) {
			SongModel song = new SongModel();
			song.setSongId(s);
			song.setSongName("Song " + s);
			song.setArtistName("Artist " + s);
			song.setSongImage("");
			Utils.addSongToPlaylist(song, id);
		}
		return id;
	}

	static View row(ListView list, int position) {
		// getChildAt counts only the views currently laid out, so the adapter position is shifted
		// by the first visible one; a position scrolled out of view yields null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types the name into the latest alert's field and presses its positive button. */
	static void answer(AppTestBase t, String name) throws InterruptedException {
		// Reads whichever alert is latest, so it must follow the click that opened the wanted
		// dialog; settle lets the positive button's work finish before the caller asserts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		field(dialog.getWindow().getDecorView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		t.settle();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first EditText
	 * met; null when the tree holds none, in which case answer throws a NullPointerException at
	 * setText.
	 */
	static EditText field(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void playlistTabCreatesListsOpensAndDeletesPlaylists() throws Exception {
		// The two playlists share song 1028, so the stored songs are 1036, 1028 and 1002: three
		// distinct ids, hence the 3 / 20 quota. Rows show newest first, with Chill at 1 and Road
		// Mix at 2.
		seed("Road Mix", "1036", "1028");
		long chill = seed("Chill", "1028", "1002");
		launch(null);
		click(R.id.bottombar_playlist);
		assertTrue(top() instanceof PlaylistFragment);
		assertEquals("3 / 20", text(top().getView(), R.id.playlist_quota));
		assertEquals("Chill", text(row(list(), 1), R.id.title));
		assertEquals("2 songs", text(row(list(), 2), R.id.num_of_songs));

		MusicarcDatabase db = app().getDatabase();
		click(R.id.btn_create_playlist);
		// A blank name creates nothing and a duplicate name shows the existed message; only Fresh
		// is stored, and it takes row 1, pushing Road Mix down to row 3.
		answer(this, "   ");
		assertEquals(2, db.countPlaylist());
		click(R.id.btn_create_playlist);
		answer(this, "Road Mix");
		assertEquals(app().getString(R.string.msg_playlist_existed), shownMessage());
		assertEquals(2, db.countPlaylist());
		click(R.id.btn_create_playlist);
		answer(this, "Fresh");
		assertEquals("Fresh", text(row(list(), 1), R.id.title));
		assertEquals("0 songs", text(row(list(), 1), R.id.num_of_songs));

		tapRow(list(), 3);
		assertTrue(top() instanceof SongListFragment);
		assertEquals(2, count(list()));
		assertTrue(screen().contains("Song 1036"));
		activity.onBackPressed();
		settle();

		// In edit mode each row shows a checkbox; ticking one turns the edit button into the
		// delete label, and pressing it then asks for confirmation before anything is removed.
		click(R.id.btn_edit_playlist);
		View mix = row(list(), 3);
		assertEquals(View.VISIBLE, mix.findViewById(R.id.check_to_edit).getVisibility());
		mix.findViewById(R.id.check_to_edit).performClick();
		assertEquals(app().getString(R.string.btn_del), text(top().getView(), R.id.btn_edit_playlist));
		click(R.id.btn_edit_playlist);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.msg_playlist_confirm_removing), shownMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Song 1036 belonged only to Road Mix, so it leaves the store, while 1028 stays because
		// Chill still holds it.
		assertFalse(db.checkExistPlaylist("Road Mix"));
		assertEquals(2, count(list()));
		assertFalse(db.checkExistSongInPlaylist("1036"));
		assertEquals(2, db.countSongsOfPlaylist((int) chill));
		// the quota comes back for the songs no playlist holds any more: used = distinct songs stored
		int stored = db.getAllFavoritedSongs().size();
		assertEquals(stored + " / 20", text(top().getView(), R.id.playlist_quota));
		assertEquals(20 - stored, app().getPlaylistAvailable());
	}

	static int count(ListView list) {
		// The adapter count includes header and footer views, so they are subtracted to leave data
		// rows only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String shownMessage() {
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
