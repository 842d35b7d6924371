/*
 * Checks the rules behind playlists, favourites and sharing by calling AppController,
 * MusicarcDatabase, CustomOnItemClickListener, JSON2Object and JSONHelper directly, without
 * launching RankingActivity. The app is created on the first app() call, after the server is up.
 * song builds the few SongModel fields these calls read.
 */
package com.music.lay.musiclay;

import static com.music.lay.musiclay.PlaylistTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.music.lay.musiclay.adapter.PlaylistAdapter;
import com.music.lay.musiclay.custom.CustomOnItemClickListener;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.JSON2Object;
import com.music.lay.musiclay.utils.JSONHelper;
import com.obvelix.musictv.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The rules that playlists, favourites and sharing rest on. */
public class DataRulesTest extends AppTestBase {

	private static SongModel song(String id, String name) {
		SongModel song = new SongModel();
		song.setSongId(id);
		song.setSongName(name);
		song.setArtistName("Artist");
		song.setSongImage("");
		return song;
	}

	@Test
	public void quotaNeverGoesBelowZeroAndRewardsRaiseTheTotal() {
		// Both the available quota and the total start at 20.
		assertEquals(20, app().getPlaylistAvailable());
		assertEquals(20, app().getTotalPlaylistQuotaAndShare());
		for (int i = 0; i < 20; i++) {
			app().decreasePlaylistAvailable();
		}
		// After 20 decrements the 21st stays at 0 rather than going negative, and the call returns
		// the new value.
		assertEquals(0, app().decreasePlaylistAvailable());
		assertEquals(0, app().getPlaylistAvailable());
		assertEquals(1, app().increasePlaylistAvailable());
		app().increasePlaylistAvailable(2);
		assertEquals(3, app().getPlaylistAvailable());
		// Plain increases raise the available count but not the total.
		assertEquals(20, app().getTotalPlaylistQuotaAndShare());

		// Named rewards: the share reward takes 3 to 6, sharing takes 6 to 11 and the review
		// reward takes 11 to 16, so the total grows from 20 by 3 + 5 + 5 to 33.
		app().increasePlaylistAvailable("share_playlist_to_increase");
		assertEquals(6, app().getPlaylistAvailable());
		assertEquals(11, app().increasePlaylistAvailableBySharing());
		app().increasePlaylistAvailable("review_to_increase");
		assertEquals(16, app().getPlaylistAvailable());
		assertEquals(33, app().getTotalPlaylistQuotaAndShare());
	}

	@Test
	public void databaseFindsNamesWithQuotesAndDeletesAPlaylistWithItsSongs() {
		MusicarcDatabase db = app().getDatabase();
		// Names with single and double quotes check that the queries match them exactly.
		long rock = db.addPlaylist("Rock 'n' Roll");
		long hi = db.addPlaylist("Say \"Hi\"");
		assertTrue(db.checkExistPlaylist("Rock 'n' Roll"));
		assertEquals(rock, db.getPlaylistId("Rock 'n' Roll"));
		// A prefix of an existing name is not found, and getPlaylistId returns -1 for a missing
		// name.
		assertFalse(db.checkExistPlaylist("Rock"));
		assertEquals(-1, db.getPlaylistId("Rock"));
		assertEquals(hi, db.getPlaylistId("Say \"Hi\""));
		assertTrue(db.checkExistPlaylist("Say \"Hi\""));

		app().addToHistory(song("1001", "Don't \"Stop\""));
		// Adding the same song id twice leaves one history entry.
		app().addToHistory(song("1001", "Don't \"Stop\""));
		assertEquals(1, db.countSongsOfHistory());

		SongModel a = song("1001", "A");
		a.setPlaylistId((int) rock);
		db.addSongToPlaylist(a);
		SongModel b = song("1002", "B");
		b.setPlaylistId((int) rock);
		db.addSongToPlaylist(b);
		assertTrue(db.checkExistSongInPlaylist("1001", (int) rock));
		assertFalse(db.checkExistSongInPlaylist("1001", (int) hi));

		assertEquals(2, db.countSongsOfPlaylist((int) rock));
		// Deleting a playlist also deletes its songs, so no playlist songs remain and only the
		// "Hi" playlist is left.
		db.deletePlaylist((int) rock);
		assertFalse(db.checkExistPlaylist((int) rock));
		assertEquals(0, db.getSongsOfPlaylist((int) rock).size());
		assertEquals(0, db.countSongsOfPlaylist());
		assertEquals(1, db.countPlaylist());
	}

	@Test
	public void pickedPlaylistTakesTheSongWhileQuotaRemainsElseAlerts() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		MusicarcDatabase db = app().getDatabase();
		long id = db.addPlaylist("Mine");
		ListView picker = new ListView(context);
		// The picker's only row, position 0, is the "Mine" playlist.
		picker.setAdapter(new PlaylistAdapter(context, db.getPlaylist(), false));
		Button heart = new Button(context);
		Dialog dialog = new Dialog(context);
		dialog.show();

		SongModel first = song("1036", "Starfall Diary");
		// Picking row 0 closes the dialog, stores the song, selects the heart, records the
		// playlist id, spends one quota (20 to 19) and broadcasts the song.
		new CustomOnItemClickListener(context, heart, null, dialog, first).onItemClick(picker, null, 0, 0);
		assertFalse(dialog.isShowing());
		assertTrue(db.checkExistSongInPlaylist("1036", (int) id));
		assertTrue(first.isFavorited() && heart.isSelected());
		assertEquals(id, first.getPlaylistId());
		assertEquals(19, app().getPlaylistAvailable());
		List<Intent> sent = Shadows.shadowOf(app()).getBroadcastIntents();
		assertEquals("1036", ((SongModel) sent.get(sent.size() - 1).getSerializableExtra("song")).getSongId());

		// Takes the available quota from 19 to 0.
		app().increasePlaylistAvailable(-19);
		dialog.show();
		SongModel second = song("1043", "Second Lantern");
		new CustomOnItemClickListener(context, heart, null, dialog, second).onItemClick(picker, null, 0, 0);
		assertFalse(dialog.isShowing());
		// With no quota left the alert names the total of 20 and the song is stored nowhere.
		assertEquals(context.getString(R.string.msg_quota_reached, 20), shownMessage());
		assertFalse(db.checkExistSongInPlaylist("1043"));
		assertFalse(second.isFavorited());
	}

	@Test
	public void parsersRejectNonOkCodesAndMapKeysToSetters() throws Exception {
		// song_id is a JSON number and album_image a differently named key; the asserts check that
		// they reach the String songId and songImage.
		String songs = "{\"code\":\"OK\",\"data\":{\"total\":1,\"page_size\":10,\"songs\":[{\"song_id\":1043,"
				+ "\"song_name\":\"Second Lantern\",\"album_image\":\"cover.png\",\"video_id\":null,\"rank\":2}]}}";
		SongModel parsed = (SongModel) new JSON2Object(SongModel.class, new JSONObject(songs)
				.getJSONObject("data").getJSONArray("songs").getJSONObject(0)).parse();
		assertEquals("1043", parsed.getSongId());
		assertEquals("Second Lantern", parsed.getSongName());
		assertEquals("cover.png", parsed.getSongImage());
		assertNull(parsed.getVideoId());

		assertEquals("cover.png", JSONHelper.parseJsonSearchSingle2Songs(songs).get(0).getSongImage());
		assertEquals("1043", JSONHelper.parseJson2Songs(songs).get(0).getSongId());
		// Both a non-OK code and an OK answer with an empty song list give null.
		String notOk = "{\"code\":\"NOT_FOUND\",\"data\":{\"songs\":[]}}";
		String empty = "{\"code\":\"OK\",\"data\":{\"total\":0,\"page_size\":10,\"songs\":[]}}";
		assertNull(JSONHelper.parseJsonSearchSingle2Songs(notOk));
		assertNull(JSONHelper.parseJsonSearchSingle2Songs(empty));
		assertNull(JSONHelper.parseJson2Songs(notOk));
		assertNull(JSONHelper.parseJson2Songs(empty));

		assertEquals("a4icH9gium0", JSONHelper.parseJsonVideoGetYoutubeId("{\"code\":\"OK\",\"data\":{\"video_id\":\"a4icH9gium0\"}}"));
		assertNull(JSONHelper.parseJsonVideoGetYoutubeId(notOk));

		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		// song_id_list holds a JSON array encoded as a string inside the JSON, hence
		// JSONObject.quote, and the name is URL-encoded.
		String shared = "{\"code\":\"OK\",\"data\":{\"Playlist\":{\"name\":\"Road%20Trip\",\"song_id_list\":"
				+ JSONObject.quote("[{\"song_id\":\"1036\",\"album_image\":\"c.png\"}]") + "}}}";
		ArrayList<SongModel> list = JSONHelper.parseListMusicPlayList(shared, context);
		assertEquals("1036", list.get(0).getSongId());
		assertEquals("c.png", list.get(0).getSongImage());
		// An encoded empty array gives an empty list, not null.
		assertEquals(0, JSONHelper.parseListMusicPlayList(shared.replace(JSONObject.quote("[{\"song_id\":\"1036\",\"album_image\":\"c.png\"}]"), "\"[]\""), context).size());
		assertNull(JSONHelper.parseListMusicPlayList(notOk, context));
		// Code 10010 gives null and shows the update message.
		assertNull(JSONHelper.parseSharePlayList("{\"code\":\"10010\",\"data\":{}}", context));
		assertEquals(context.getString(R.string.msg_update_app), shownMessage());
		assertEquals("http://x/playlist/share?id=2",
				JSONHelper.parseSharePlayList("{\"code\":\"OK\",\"data\":{\"link\":\"http://x/playlist/share?id=2\"}}", context));
	}
}
