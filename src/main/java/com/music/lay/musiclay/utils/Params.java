/*
 * Constants shared across the app. There are small integer codes for UI actions, JSON keys and
 * status values that JSONHelper reads from server responses, string keys whose names refer to the
 * player, search, paging and ranking state, and repeat-mode values. Most of the string keys and
 * codes are not read by the code here, so their users are elsewhere.
 */
package com.music.lay.musiclay.utils;

public  class Params {

	public static final int DISABLE_SCROLL_COVERFLOW = 5;
	public static final int ENABLE_SCROLL_COVERFLOW = 6;
	public static final int RESET_DRAG_PANEL = 7;
	

	/**
	 * The UI action codes from 0 to 7, here and just above, are all distinct, so a single switch
	 * can tell them apart.
	 */
	public static final int SHOW_LOADINGBAR = 4;
	public static final int HIDE_LOADINGBAR = 3;
	public static final int UPDATE_TITLE = 0;
	public static final int UPDATE_LISTSONG = 1;
	public static final String UPDATE_LISTSONG_FROM_INTENT = "UPDATE_LISTSONG_FROM_INTENT";
	public static final int UPDATE_SEEKING_AND_PLAY_OPTION = 2;

	public static final int RECOVERY_DIALOG_REQUEST = 1;


	/**
	 * Top-level response keys: JSONHelper reads code first and reads the data object only when
	 * code matches OK.
	 */
	public static final String DATA = "data";
	public static final String CODE = "code";
	public static final String MSG = "msg";

	/**
	 * Status strings compared with the code field. In the share and playlist parsers, ERROR_10010
	 * shows the update-app dialog instead of reading data.
	 */
	public static final String	OK = "OK";
	public static final String	ERROR_10010 = "10010";

	/**
	 * org.json lookups are case-sensitive, so Playlist and song_id_list must match the keys in the
	 * response exactly.
	 */
	public static final String Playlist = "Playlist";


	public static final String VIDEO_ID = "video_id";
	public static final String ALBUMS = "albums";
	public static final String ARTISTS = "artists";
	public static final String SONGS = "songs";
	/**
	 * The value under this key is itself a JSON string that holds an array, and JSONHelper parses
	 * it a second time.
	 */
	public static final String song_id_list = "song_id_list";
	public static final String ARTIST_IMAGE = "artist_image";
	public static final String ARTIST_ID = "artist_id";
	public static final String ARTIST_NAME = "artist_name";
	public static final String SONG_ID = "song_id";
	public static final String SONG_NAME = "song_name";
	public static final String ALBUM_IMAGE = "album_image";
	public static final String ALBUM_ID = "album_id";
	public static final String ALBUM_NAME = "album_name";
	public static final String LINK = "link";

	public static final String SONG = "song";


	//SONG LIST
	public static final String SONG_URL = "song_url";	

	//PLAYER
	public static final String SONG_LIST = "song_list";
	public static final String SONG_CURRENT_PLAYING_INDEX = "song_current_playing_index";
	/**
	 * Several keys here have names that differ from their values, such as VIDEO_PLAYING. When you
	 * match stored data, go by the value string.
	 */
	public static final String SONG_CURRENT_SEEKBAR = "SONG_CURRENT_SEEKBAR";
	public static final String VIDEO_PLAYING = "video_current_playing_index";
	public static final String BACK_STACK_ACTIVITY = "back_stack_activity";
	public static final String ACTIVITY_TAG = "ACTIVITY_TAG";




	//GLOBAL PARAM

	public static final String KEYWORD =  "keyword";

	// search
	public static final String SEARCH_TYPE  =  "SEARCH_TYPE";
	public static final String SEARCH_MPAGE =  	"SEARCH_MPAGE";
	public static final String SEARCH_ALL_LIST = "SEARCH_ALL_LIST";
	public static final String SEARCH_SINGLE_LIST = "SEARCH_SINGLE_LIST";
	public static final String SEARCH_ALBUM_LIST =  "SEARCH_ALBUM_LIST";
	public static final String SEARCH_PAGE_LIMIT  = "SEARCH_PAGE_LIMIT";
	public static final String SEARCH_SHOW_LOADMORE =  	"SEARCH_SHOW_LOADMORE";

	//PAGE
	public static final String PAGE_SIZE  = "page_size";
	public static final String PAGE  = "page";
	public static final String TOTAL  = "total";

	// RANKING
	public static final String RANKING_TYPE = "ranking_type";
	public static final String ID  = "id";

	public static final String PLAYLIST_ID = "playlist_id";


	public static final String NOT_PLAYER_ACTIVITY = "NOT_PLAYER_ACTIVITY";

	public static final String EXIT = "EXIT";



	/** Repeat mode to repeat the current song */
	public static final int REPEAT_MODE_ONE = 1;
	/** Repeat mode to repeat the entire playlist */
	public static final int REPEAT_MODE_ALL = 2;
	/** Repeat mode inactive */
	public static final int REPEAT_MODE_OFF = 0;

	public static final int LANDSCAPE_VIDEO_PADDING_DP = 5;
}
