/*
 * Loads the saved playlists off the UI thread and binds them to a ListView. doInBackground reads
 * the PLAYLIST rows from the app database and wraps them in a PlaylistAdapter that uses the shared
 * image fetcher. onPostExecute then runs on the UI thread, reveals the create-playlist button when
 * the list is empty, and sets the adapter. As with any AsyncTask, each instance can be executed
 * only once.
 */
package com.music.lay.musiclay.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.music.lay.musiclay.adapter.PlaylistAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.Map;

public class GetPlaylistTask extends AsyncTask<Void, Void, ListAdapter> {
	private ListView playlistView;
	private Context context;
	private View view;

	/**
	 * view must contain btn_create_playlist, which onPostExecute looks up.
	 */
	public GetPlaylistTask(ListView playlistView, Context context, View view) {
		this.playlistView = playlistView;
		this.context = context;
		this.view = view;
	}

	@Override
	protected ListAdapter doInBackground(Void... params) {
		MusicarcDatabase db = AppController.getInstance().getDatabase();
		// getPlaylist returns null when its query yields no cursor, and that value goes to
		// PlaylistAdapter unchanged.
		ArrayList<Map<String, String>> playlist = db.getPlaylist();
		PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, false);
		adapter.setImageFetcher(AppController.getInstance().getImageFetcher());
		return adapter;
	}

	@Override
	protected void onPostExecute(ListAdapter listAdapter) {
		// The button is only ever made visible here, never hidden again.
		if (listAdapter.getCount() == 0) {
			view.findViewById(R.id.btn_create_playlist).setVisibility(
					View.VISIBLE);
		}

		playlistView.setAdapter(listAdapter);
		playlistView.setScrollingCacheEnabled(false);
	}

}
