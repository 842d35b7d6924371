/*
 * Turns server JSON responses into song lists, album lists, a video id or a share link. Each
 * method reads the top-level code field first and reads the data object only when code equals OK,
 * using key names from Params. List entries become SongModel or AlbumModel objects through
 * JSON2Object, one object per array element and in array order. Most methods catch any exception,
 * print it and return null, so callers must treat null as no result; parseJson2Songs catches only
 * JSONException. The share and playlist parsers also show the update-app dialog when code is the
 * 10010 error.
 */
package com.music.lay.musiclay.utils;

import static com.music.lay.musiclay.utils.Global.SONGS_OF_ALBUM;
import static com.music.lay.musiclay.utils.Params.*;

import android.content.Context;

import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.SongModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JSONHelper {

	
	/**
	 * Returns data.video_id when code is OK. It returns null when the code differs, when the key
	 * is absent (optString falls back to null), or when parsing throws.
	 */
	public static String parseJsonVideoGetYoutubeId(String jsonData) {

		String id = null;
		try {
			
			JSONObject obj = new JSONObject(jsonData);
			// getString throws JSONException when the code key is missing, so the catch turns that
			// case into a null result.
			String code = obj.getString(Params.CODE);
			if (OK.equals(code)) {
				JSONObject infoObj  = obj.getJSONObject(DATA);
				if(infoObj != null)
					id = infoObj.optString(VIDEO_ID, null);
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}


	/**
	 * Maps the data.songs array to SongModel objects. An empty array returns null rather than an
	 * empty list, as does a code other than OK.
	 */
	public static ArrayList<SongModel> parseJsonArtist2Songs(String jsonData) {
		try {

			JSONObject obj = new JSONObject(jsonData);
			String code = obj.getString(Params.CODE);
			if (!OK.equals(code)) {
				return null;
			}
			JSONArray songsJson = obj.getJSONObject(Params.DATA).getJSONArray(Params.SONGS);

			if (songsJson.length() <= 0) {
				return null;
			}

			ArrayList<SongModel> songList = new ArrayList<SongModel>();


			for (int i = 0; i < songsJson.length(); i++) {
				JSONObject json = songsJson.getJSONObject(i);
				JSON2Object j2o = new JSON2Object(SongModel.class, json);
				SongModel song = (SongModel) j2o.parse();
				songList.add(song);
			}

			return songList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same steps as parseJsonArtist2Songs for a search response: it reads the data.songs array and
	 * returns null for a non-OK code, an empty array or any exception.
	 */
	public static ArrayList<SongModel> parseJsonSearchSingle2Songs(String jsonData) {
		try {
			JSONObject obj = new JSONObject(jsonData);
			String code = obj.getString(Params.CODE);
			if (!OK.equals(code)) {
				return null;
			}
			JSONArray songsJson = obj.getJSONObject(Params.DATA).getJSONArray(Params.SONGS);
		
			if (songsJson.length() <= 0) {
				return null;
			}

			ArrayList<SongModel> songList = new ArrayList<SongModel>();
			for (int i = 0; i < songsJson.length(); i++) {
				JSONObject json = songsJson.getJSONObject(i);
				JSON2Object j2o = new JSON2Object(SongModel.class, json);
				SongModel song = (SongModel) j2o.parse();
				songList.add(song);
			}

			return songList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Album version of the song parsers: it reads data.albums and returns null for a non-OK code,
	 * an empty array or any exception.
	 */
	public static ArrayList<AlbumModel> parseJsonArtistAlbum2Albums(String jsonData) {
		try {

			JSONObject obj = new JSONObject(jsonData);
			String code = obj.getString(Params.CODE);
			if (!OK.equals(code)) {
				return null;
			}
			JSONArray albumsJson = obj.getJSONObject(Params.DATA).getJSONArray(Params.ALBUMS);
			

			if (albumsJson.length() <= 0) {
				return null;
			}

			ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>();


			for (int i = 0; i < albumsJson.length(); i++) {
				JSONObject json = albumsJson.getJSONObject(i);
				JSON2Object j2o = new JSON2Object(AlbumModel.class, json);
				AlbumModel album = (AlbumModel) j2o.parse();
				albumList.add(album);
			}
			return albumList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Returns data.link only for an OK code. Code 10010 shows the update-app dialog and leaves the
	 * result null, and so does any other code.
	 */
	public static String parseSharePlayList(String jsonData, Context context) {

		String link = null;
		try {
			
			JSONObject obj = new JSONObject(jsonData);
			String code = obj.getString(Params.CODE);
			if (ERROR_10010.equals(code)) {
				
				ShowMessage.showDialogUpdateApp(context);
				
			} else if (OK.equals(code)) {

				JSONObject linkObj  = obj.getJSONObject(DATA);
				link = linkObj.optString(LINK, null);

			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

		return link;
	}


	/**
	 * Reads data.Playlist.song_id_list, which holds the song array as a JSON string rather than a
	 * nested array, so that string is parsed a second time. Unlike the other list parsers, an
	 * empty array gives an empty list, not null.
	 */
	public static ArrayList<SongModel> parseListMusicPlayList(String jsonData, Context context) {
		try {

			JSONObject obj = new JSONObject(jsonData);
			String code = obj.getString(Params.CODE);
			if (ERROR_10010.equals(code)) {

				ShowMessage.showDialogUpdateApp(context);
				return null;

			}
			else if (!OK.equals(code)) {


				return null;

			}

			JSONObject songsJsonContainer = obj.getJSONObject(Params.DATA);
			JSONObject songsJsonObject = songsJsonContainer.getJSONObject(Playlist);


			String songs = songsJsonObject.getString(song_id_list);
			JSONArray songsJson = new JSONArray(songs);


			ArrayList<SongModel> songList = new ArrayList<SongModel>();
			for (int i = 0; i < songsJson.length(); i++) {
				JSONObject json = songsJson.getJSONObject(i);
				JSON2Object j2o = new JSON2Object(SongModel.class, json);
				SongModel song = (SongModel) j2o.parse();
				songList.add(song);
			}
			return songList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Here data.songs is also a string that holds JSON, and it is parsed again into an array. Only
	 * JSONException is caught, so any runtime exception raised in the loop reaches the caller.
	 */
	public static ArrayList<SongModel> parseJson2Songs(String jsonData) {
		try {

			JSONObject jsonObj = new JSONObject(jsonData);
			String code = jsonObj.getString(CODE);
			if (!OK.equals(code)) {
				return null;
			}
			String strSongs = jsonObj.getJSONObject(DATA).getString(SONGS);

			if(strSongs == null){
				return null;
			}
			JSONArray songsJson = new JSONArray(strSongs);
			if (songsJson.length() <= 0) {
				return null;
			}

			boolean firstSongInList  = false;

			String albumImage = null;
			String albumId = null;
			int provider = SONGS_OF_ALBUM;

			ArrayList<SongModel> songList = new ArrayList<SongModel>();

			for (int i = 0; i < songsJson.length(); i++) {

				JSONObject json = songsJson.getJSONObject(i);

				JSON2Object j2o = new JSON2Object(SongModel.class, json);
				SongModel song = (SongModel) j2o.parse();

				// A song gets the album image and id only when firstSongInList is set and provider
				// equals SONGS_OF_ALBUM.
				if(firstSongInList){
					if(provider == SONGS_OF_ALBUM){
						song.setSongImage(albumImage);
						song.setAlbumId(albumId);

					}

				}

				songList.add(song);
			}

			return songList;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}



}
