/*
 * Shared constants: integer codes for the source of a song list, two app version codes, a
 * preferences name, a string delimiter and an image file name to ignore.
 */
package com.music.lay.musiclay.utils;

public class Global{
	public static final int SONGS_OF_ALBUM = 2;
	public static final int SONGS_OF_PLAYLIST = 1;
	public static final int SONGS_OF_ARTIST = 3;
	public static final String PREFERENCE_NAME = "abcd";
	public static final int VERSION_9MUSIC_TV = 1;
	public static final int VERSION_MUSIC_AIR = 2;

	public static final String DELIMITER = "&^$(&%$=--";
	public static final String DEFAULT_ALBUM_IGNORE = "default.jpg";
}
