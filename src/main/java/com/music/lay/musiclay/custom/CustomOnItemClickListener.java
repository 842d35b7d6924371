/*
 * Handles a tap on a playlist row while adding one song to a playlist. It dismisses the chooser
 * dialog and reads the tapped playlist's ID from the row's map. If AppController reports quota
 * left, it stores the song, marks the shared SongModel as favorited with that playlist, refreshes
 * the adapter and favorite button when they are given, and broadcasts the updated song. Otherwise
 * it shows an alert with the quota total.
 */
package com.music.lay.musiclay.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.HashMap;

public class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	private BaseAdapter adapter;
	private Dialog dlg;
	private SongModel entry;
	private Button btnFavorite;

	/**
	 * adapter and favorite may be null, since both are checked before use; context, dlg and entry
	 * are used unconditionally.
	 */
	public CustomOnItemClickListener(Context context, Button favorite,
			BaseAdapter adapter, Dialog dlg, SongModel entry) {
		this.context = context;
		this.adapter = adapter;
		this.dlg = dlg;
		this.entry = entry;
		btnFavorite = favorite;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chooser is dismissed first, whatever the outcome.
		dlg.dismiss();
		// Each adapter item must be a map whose "ID" value is numeric text, as
		// MusicarcDatabase.getPlaylist builds it; for example "12" becomes 12L.
		long playlistId = Long.valueOf((String) ((HashMap) parent.getAdapter()
				.getItem(position)).get("ID"));

		// check quota before add
		if (AppController.getInstance().getPlaylistAvailable() > 0) {
			// add favorite
			Utils.addSongToPlaylist(entry, playlistId);
			entry.setFavorited(true);
			// setPlaylistId takes an int, so the long ID is narrowed here.
			entry.setPlaylistId((int) playlistId);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			// Update item button favorite
			if (btnFavorite != null) {
				Utils.checkButtonFavorite(btnFavorite, entry);
			}

			// Send broadcast
			Intent intent = new Intent("UPDATE_LISTSONG_FROM_INTENT");
			// Receivers of this action get the updated SongModel under the key "song".
			intent.putExtra("song", entry);
			context.sendBroadcast(intent);
		} else {
			// alert add failed
			AlertDialog.Builder alertFail = new AlertDialog.Builder(context);
			// The quota total is passed as a format argument to msg_quota_reached.
			alertFail.setMessage(context
					.getString(
							R.string.msg_quota_reached,
							AppController.getInstance()
									.getTotalPlaylistQuotaAndShare()));
			// The button adds no action of its own, since AlertDialog dismisses itself when a
			// button is clicked.
			alertFail.setNegativeButton(R.string.btn_accept,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
						}
					});
			// The result of create() is not kept; show() builds its own dialog from the builder
			// and displays it.
			alertFail.create();
			alertFail.show();
		}
	}
}
