/*
 * Wraps the app's SQLite tables PLAYLIST, SONG (songs saved into playlists) and HISTORY with
 * reads, inserts, updates, deletes, counts and existence checks. Each read runs a query, walks the
 * cursor into maps or SongModels, calls the inherited close(), then closes the cursor. A null
 * cursor gives null for lists, 0 for counts and false for checks. Numeric IDs are concatenated
 * into the SQL, and text is wrapped in single quotes with inner quotes doubled.
 */
package com.music.lay.musiclay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.music.lay.musiclay.model.SongModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicarcDatabase extends SqliteDatabase {
	public MusicarcDatabase(Context context, String dbName) {
		super(context, dbName);
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// For example "it's" becomes "it''s". A null stays null, and string concatenation then
		// puts the text null inside the quotes, giving SONG_ID = 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	// From TABLE PLAYLIST
	public ArrayList<Map<String, String>> getPlaylist() {
		String SELECT_PLAYLIST = "SELECT ID, TITLE FROM PLAYLIST order by ID DESC";
		Cursor cursor = query(SELECT_PLAYLIST);

		// The result is null only when there is no cursor; a query with no rows gives an empty
		// list.
		ArrayList<Map<String, String>> playlist = null;

		if (cursor != null) {
			playlist = new ArrayList<Map<String, String>>();
			if (cursor.moveToFirst()) {
				do {
					Map<String, String> item = new HashMap<String, String>();
					// The ID is stored as text, and CustomOnItemClickListener parses it back with
					// Long.valueOf.
					item.put("ID", String.valueOf(cursor.getInt(0)));
					item.put("TITLE", cursor.getString(1));
					playlist.add(item);
				} while (cursor.moveToNext());
			}
			close();

			if (cursor != null) {
				cursor.close();
			}
		}

		return playlist;
	}

	// From TABLE HISTORY
	public ArrayList<SongModel> getHistory() {
		// SELECT * relies on the column order: 0 is the row ID, 2 the song ID, 3 the title, 4 the
		// artist, 5 the cover, 6 the URL and 7 the album. Column 1 is skipped.
		String SELECT_HISTORY = "SELECT * FROM HISTORY ORDER BY ID DESC";
		Cursor cursor = query(SELECT_HISTORY);

		ArrayList<SongModel> list = null;

		if (cursor != null) {
			list = new ArrayList<SongModel>();
			if (cursor.moveToFirst()) {
				do {
					SongModel s = new SongModel();
					// This row ID is what deleteSongFromHistory(SongModel) later matches.
					s.setId(cursor.getString(0));
					s.setSongId(cursor.getString(2));
					s.setSongName(cursor.getString(3));
					s.setArtistName(cursor.getString(4));
					s.setSongImage(cursor.getString(5));
					s.setSongUrl(cursor.getString(6));
					s.setAlbumId(cursor.getString(7));
					list.add(s);
				} while (cursor.moveToNext());
			}
			close();

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	// From TABLE SONG(Playlist)
	public ArrayList<SongModel> getSongsOfPlaylist(int playlistId) {
		// For example, playlistId 3 gives the query "... WHERE PLAYLIST_ID = 3".
		String SELECT_SONG_OF_PLAYLIST = "SELECT * FROM SONG WHERE PLAYLIST_ID = "
				+ String.valueOf(playlistId);
		Cursor cursor = query(SELECT_SONG_OF_PLAYLIST);

		ArrayList<SongModel> list = null;

		if (cursor != null) {
			list = new ArrayList<SongModel>();

			if (cursor.moveToFirst()) {
				do {
					SongModel s = new SongModel();
					s.setId(cursor.getString(0));
					s.setPlaylistId(cursor.getInt(1));
					s.setSongId(cursor.getString(2));
					s.setSongName(cursor.getString(3));
					s.setArtistName(cursor.getString(4));
					// Column 5 feeds both the thumb path and the song image.
					s.setThumbPath(cursor.getString(5));
					s.setSongImage(cursor.getString(5));
					s.setSongUrl(cursor.getString(6));
					s.setAlbumId(cursor.getString(7));
					list.add(s);
				} while (cursor.moveToNext());
			}

			close();

			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	// From TABLE SONG(Playlist)
	public Map<String, SongModel> getAllFavoritedSongs() {
		// Results are keyed by SONG_ID, so for a song held in several playlists only the last row
		// the cursor returns remains, along with that row's PLAYLIST_ID.
		String SELECT_SONG_OF_PLAYLIST = "SELECT * FROM SONG";
		Cursor cursor = query(SELECT_SONG_OF_PLAYLIST);

		Map<String, SongModel> list = null;

		if (cursor != null) {
			list = new HashMap<String, SongModel>();
			if (cursor.moveToFirst()) {
				do {
					SongModel s = new SongModel();
					s.setId(cursor.getString(0));
					s.setPlaylistId(cursor.getInt(1));
					s.setSongId(cursor.getString(2));
					s.setSongName(cursor.getString(3));
					s.setArtistName(cursor.getString(4));
					s.setThumbPath(cursor.getString(5));
					s.setSongImage(cursor.getString(5));
					s.setSongUrl(cursor.getString(6));
					s.setAlbumId(cursor.getString(7));
					list.put(s.getSongId(), s);
				} while (cursor.moveToNext());
			}
			close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	// Add Playlist
	public long addPlaylist(String title) {
		ContentValues values = new ContentValues();
		values.put("TITLE", title);
		return insert("PLAYLIST", values);
	}

	// Add History
	public long addHistory(SongModel song) {
		ContentValues values = new ContentValues();
		values.put("SONG_ID", song.getSongId());
		values.put("TITLE", song.getSongName());
		values.put("ARTIST", song.getArtistName());
		values.put("COVER", song.getSongImage());
		values.put("URL", song.getSongUrl());
		String albumId = song.getAlbumId();
		// A null or empty album ID is stored as "-1".
		albumId = (albumId == null || albumId.length() == 0) ? "-1" : albumId;
		values.put("ALBUM_ID", albumId);
		return insert("HISTORY", values);
	}

	// Add SongFavo
	public long addSongToPlaylist(SongModel song) {
		ContentValues values = new ContentValues();
		values.put("SONG_ID", song.getSongId());
		values.put("TITLE", song.getSongName());
		values.put("ARTIST", song.getArtistName());
		values.put("COVER", song.getSongImage());
		values.put("URL", song.getSongUrl());
		// The playlist stored is whatever playlistId the song carries when this is called.
		values.put("PLAYLIST_ID", song.getPlaylistId());
		String albumId = song.getAlbumId();
		albumId = (albumId == null || albumId.length() == 0) ? "-1" : albumId;
		values.put("ALBUM_ID", albumId);
		return insert("SONG", values);
	}

	// Change Playlist title
	public void changePlaylistTitle(String newTitle, int playlistId) {
		ContentValues newVals = new ContentValues();
		newVals.put("TITLE", newTitle);
		update("PLAYLIST", newVals, "ID=" + String.valueOf(playlistId));
	}

	// =========================== Delete =================================
	/**
	 * Returns how many of the playlist's songs no other playlist holds: the quota they spent comes
	 * back.
	 */
	public int deletePlaylist(int playlistId) {
		// The PLAYLIST row goes first, but SONG rows are still found afterwards by PLAYLIST_ID.
		// After each row is removed, a song counts as freed only if no SONG row with its ID
		// remains. For example, with songs A and B where A is also in playlist 2, freed is 1.
		delete("PLAYLIST", "ID = " + String.valueOf(playlistId));
		// Remove the songs that belonged to the deleted playlist; other playlists keep theirs
		ArrayList<SongModel> songs = getSongsOfPlaylist(playlistId);
		int freed = 0;
		for (SongModel s : songs) {
			deleteSongFromPlaylist(s, playlistId);
			if (!checkExistSongInPlaylist(s.getSongId())) {
				freed++;
			}
		}
		return freed;
	}

	public void deleteSongFromPlaylist(String songId) {
		// This removes every SONG row with this song ID, across all playlists.
		delete("SONG", "SONG_ID = '" + escapeQuotes(songId) + "'");
	}

	public void deleteSongFromPlaylist(SongModel song) {
		deleteSongFromPlaylist(song.getSongId());
	}

	public void deleteSongFromPlaylist(SongModel song, int playlistId) {
		// Removes the song from playlistId alone. getId reads the song ID, not the row ID, so the
		// row is matched by SONG_ID.
		delete("SONG", "SONG_ID = ? AND PLAYLIST_ID = ?", song.getSongId(),
				String.valueOf(playlistId));
	}

	public void deleteSongFromHistory(SongModel song) {
		deleteSongFromHistory(song.getId());
	}

	public void deleteSongFromHistory(String songId) {
		// The ID is concatenated without quotes, so it must be numeric text.
		delete("HISTORY", "ID=" + songId);
	}

	public void deleteOldestSongFromHistory() {
		// Every row sharing the smallest TIMESTAMP matches, so ties delete several rows.
		String SELECT_OLDEST_HISTORY = "SELECT * FROM HISTORY WHERE TIMESTAMP IN (SELECT MIN(TIMESTAMP) FROM HISTORY)";
		Cursor cursor = query(SELECT_OLDEST_HISTORY);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					deleteSongFromHistory(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			close();
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ================== Count item ======================
	public int countPlaylist() {
		String COUNT_PLAYLIST = "SELECT * FROM PLAYLIST";
		Cursor cursor = query(COUNT_PLAYLIST);

		int c = 0;

		// Rows are counted by fetching all of them and reading the cursor's count.
		c = (cursor == null) ? 0 : cursor.getCount();

		// Here close() runs even when the cursor is null, unlike in the list reads.
		close();

		if (cursor != null) {
			cursor.close();
		}

		return c;
	}

	public int countSongsOfPlaylist(int playlistId) {
		String COUNT_SONG_OF_PLAYLIST = "SELECT * FROM SONG WHERE PLAYLIST_ID="
				+ String.valueOf(playlistId);
		Cursor cursor = query(COUNT_SONG_OF_PLAYLIST);

		int c = 0;

		c = (cursor == null) ? 0 : cursor.getCount();

		close();

		if (cursor != null) {
			cursor.close();
		}

		return c;
	}

	/**
	 * Counts every SONG row, so a song held in two playlists is counted twice.
	 */
	public int countSongsOfPlaylist() {
		String COUNT_SONG_OF_PLAYLIST = "SELECT * FROM SONG";
		Cursor cursor = query(COUNT_SONG_OF_PLAYLIST);

		int c = 0;

		c = (cursor == null) ? 0 : cursor.getCount();

		close();

		if (cursor != null) {
			cursor.close();
		}

		return c;
	}

	public int countSongsOfHistory() {
		String COUNT_SONG_OF_HISTORY = "SELECT * FROM HISTORY";
		Cursor cursor = query(COUNT_SONG_OF_HISTORY);

		int c = 0;

		c = (cursor == null) ? 0 : cursor.getCount();

		close();

		if (cursor != null) {
			cursor.close();
		}

		return c;
	}

	// =========================== Check Exist =================
	public boolean checkExistPlaylist(int playlistId) {
		String CHECK_PLAYLIST = "SELECT * FROM PLAYLIST WHERE ID = "
				+ String.valueOf(playlistId);
		Cursor cursor = query(CHECK_PLAYLIST);

		boolean rs = cursor != null && cursor.getCount() > 0;
		close();

		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	public boolean checkExistPlaylist(String title) {
		// Single quotes are doubled. A null title throws NullPointerException.
		String CHECK_PLAYLIST = "SELECT * FROM PLAYLIST WHERE TITLE = '"
				+ title.replace("'", "''") + "'";
		Cursor cursor = query(CHECK_PLAYLIST);

		boolean rs = cursor != null && cursor.getCount() > 0;

		close();

		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	public boolean checkExistHistory(int songId) {
		String CHECK_HISTORY = "SELECT * FROM HISTORY WHERE ID = "
				+ String.valueOf(songId);
		Cursor cursor = query(CHECK_HISTORY);

		boolean rs = cursor != null && cursor.getCount() > 0;
		close();

		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	public boolean checkExistHistory(String songTitle) {
		// A null songTitle throws NullPointerException because replace is called on it directly.
		String CHECK_HISTORY = "SELECT * FROM HISTORY WHERE TITLE = '"
				+ songTitle.replace("'", "''") + "'";
		Cursor cursor = query(CHECK_HISTORY);

		boolean rs = cursor != null && cursor.getCount() > 0;
		close();

		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	/**
	 * Matches one playlist only; the one-argument overload matches any playlist and is what
	 * deletePlaylist uses to decide whether a song is freed.
	 */
	public boolean checkExistSongInPlaylist(String songId, int playlistId) {
		String CHECK_SONG = "SELECT * FROM SONG WHERE  SONG_ID = '" + escapeQuotes(songId)
				+ "' AND PLAYLIST_ID =" + String.valueOf(playlistId);
		Cursor cursor = query(CHECK_SONG);

		boolean rs = cursor != null && cursor.getCount() > 0;
		close();

		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	public boolean checkExistSongInPlaylist(String songId) {
		String CHECK_SONG = "SELECT * FROM SONG WHERE SONG_ID = '" + escapeQuotes(songId)
				+ "'";
		Cursor cursor = query(CHECK_SONG);

		boolean rs = cursor != null && cursor.getCount() > 0;
		close();
		if (cursor != null) {
			cursor.close();
		}

		return rs;
	}

	public int getPlaylistId(String title) {
		// Stays -1 when no title matches. When several playlists share a title, the loop keeps the
		// ID of the last row returned.
		int playlistId = -1;
		String SELECT_PLAYLIST = "SELECT ID FROM PLAYLIST WHERE TITLE = '"
				+ escapeQuotes(title) + "'";
		Cursor cursor = query(SELECT_PLAYLIST);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					playlistId = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return playlistId;
	}
}
