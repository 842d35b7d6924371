/*
 * Callback reporting that the song at a list position changed, along with that song's id.
 */
package com.music.lay.musiclay.listener;

public interface OnSongUpdate {
	public void onSongUpdate(int pos, String songId);
}
