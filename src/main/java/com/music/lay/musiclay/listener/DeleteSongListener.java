/*
 * Callback for reporting that the song at a given list position was deleted.
 */
package com.music.lay.musiclay.listener;

public interface DeleteSongListener {
	public void onDeleteSong(int pos);
}
