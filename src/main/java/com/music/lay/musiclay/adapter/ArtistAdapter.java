/*
 * Binds ArtistModel rows for a ListView and handles each row's favorite button. On every bind,
 * getView re-reads from the app database whether a playlist keyed by the artist exists, sets the
 * button background to match, then rebinds clickFavorite. A click on a favorited artist asks for
 * confirmation, deletes the playlist and returns the freed count to AppController's quota.
 * Otherwise getSongsOfArtistThenAddToFavorite fetches the artist's songs, checks the quota and
 * stores them as a new playlist. setImageFetcher must be called before the list is bound.
 */
package com.music.lay.musiclay.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.ArtistModel;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.JSONHelper;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;

/**
 * Artist list rows show a thumbnail, name and favorite button. Favoriting stores the artist's
 * songs as a playlist keyed by getArtistIdInFavorite().
 */
public class ArtistAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<ArtistModel> entries;
	private ImageFetcher imageFetcher;
	private LayoutInflater inflater;
	private int layoutResourceId;
	private Context context;

	public ArtistAdapter(Context context, ArrayList<ArtistModel> entries) {
		this.entries = entries;
		// Throws ClassCastException unless the context is an Activity; activity shows the progress
		// dialog and supplies strings in the fetch callback.
		this.activity = (Activity) context;
		this.layoutResourceId = R.layout.item_artist;
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the bounds are those of ArrayList.get.
		return (entries != null && entries.size() > 0) ? entries.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Parses the artist's string id: "42" gives 42, while a null id or an empty list gives 0.
		// A non-numeric id throws NumberFormatException from Long.valueOf.
		return (entries != null && entries.size() > 0) ? (entries.get(position)
				.getId() == null ? 0 : Long.valueOf(entries.get(position).getId()))
				: 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ArtistEntryHolder holder = null;
		final ArtistModel entry = entries.get(position);
		entry.setOrder(position + 1);
		// The favorited flag comes from the database on each bind rather than from the model's
		// previous value.
		entry.setFavorited(AppController.getInstance().getDatabase()
				.checkExistPlaylist(entry.getArtistIdInFavorite()));
		Log.v("", "entry.isFavorited():" + entry.isFavorited());
		if (v == null) {
			v = inflater.inflate(layoutResourceId, parent, false);
			holder = new ArtistEntryHolder();
			holder.thumb = (ImageView) v.findViewById(R.id.artist_thumb);
			holder.name = (TextView) v.findViewById(R.id.artist_name);
			holder.favorite = (Button) v.findViewById(R.id.btn_favorite);
			v.setTag(holder);
		} else {
			holder = (ArtistEntryHolder) v.getTag();
		}

		// The background is set on every bind because a recycled button may still show another
		// artist's state.
		if (entry.isFavorited()) {
			holder.favorite
					.setBackgroundResource(R.drawable.btn_favorite_active);
		} else {
			holder.favorite
					.setBackgroundResource(R.drawable.btn_favorite_inactive);
		}

		holder.name.setText(entry.getArtistName());
		// Throws NullPointerException if setImageFetcher was never called.
		imageFetcher.loadImage(entry.getArtistImage(), holder.thumb);

		// Replaces the button's listener on each bind, so it acts on the artist now shown.
		clickFavorite(context, holder.favorite, entry, this);
		return v;
	}

	/**
	 * Keeps the row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ArtistEntryHolder {
		ImageView thumb;
		TextView name;
		Button favorite;

	}

	public ArrayList<ArtistModel> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<ArtistModel> entries) {
		this.entries = entries;
	}

	public int getLayoutResourceId() {
		return layoutResourceId;
	}

	public void setLayoutResourceId(int layoutResourceId) {
		this.layoutResourceId = layoutResourceId;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void clickFavorite(final Context context, final Button favorite,
			final ArtistModel entry, final BaseAdapter adapter) {
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MusicarcDatabase db = AppController.getInstance().getDatabase();

				// The database, not the model's cached flag, decides between remove and add.
				if (db.checkExistPlaylist(entry.getArtistIdInFavorite())) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setMessage(
									context.getString(R.string.msg_playlist_confirm_removing))
							.setPositiveButton(
									context.getString(R.string.btn_accept),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											int id = db
													.getPlaylistId(entry
															.getArtistIdInFavorite());
											// A negative id skips every step, leaving the database
											// and the row unchanged.
											if (id >= 0) {
												Log.v("artist adapter",
														"id playlist:" + id);
												// deletePlaylist counts the songs no other playlist
												// holds; that count goes back to the available quota.
												int sizeDel = db
														.getSongsOfPlaylist(id)
														.size();
												Log.v("artist adapter",
														"sizeDel:" + sizeDel);
												// Only deletePlaylist's return value reaches the
												// quota; the size read above is only logged.
												sizeDel = db.deletePlaylist(id);
												Log.v("artist adapter",
														"deletePlaylist ok:");
												// Favorite songs are refreshed before the quota
												// rises, and the entry is reset afterwards.
												AppController.getInstance()
														.updateFavoriteSongs();
												AppController
														.getInstance()
														.increasePlaylistAvailable(
																sizeDel);
												entry.setFavorited(false);
												entry.setPlaylistId(0);
												if (adapter != null)
													adapter.notifyDataSetChanged();
												// Updates the button directly as well as through the
												// adapter refresh.
												if (favorite != null)
													Utils.checkButtonFavorite(
															favorite, entry);
											}
										}
									})
							.setNegativeButton(
									context.getString(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										// Cancel only dismisses the dialog.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});

					AlertDialog ad = dialog.create();
					ad.show();
				} else {
					getSongsOfArtistThenAddToFavorite(entry, favorite, adapter);
				}
			}

		});
	}

	private void getSongsOfArtistThenAddToFavorite(final ArtistModel artist,
			Button favorite, final BaseAdapter adapter) {
		// Both the success and the error callback hide this progress dialog.
		AppController.getInstance().showProgressDialog(activity);

		AppController
				.getInstance()
				.getMusicApiClient()
				.getSongsOfArtist(artist.getArtistId(), 1,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String data) {
								AppController.getInstance()
										.hideProgressDialog();

								// Uses parseJsonSearchSingle2Songs, a different parser from the
								// one AlbumAdapter uses for album songs.
								ArrayList<SongModel> list = JSONHelper
										.parseJsonSearchSingle2Songs(data);

								if (list == null || list.size() == 0) {
									AppController.getInstance().showToast(
											activity.getString(R.string.load_list_video_artist_fail));

								} else {
									// The playlist is created only when the available quota is at
									// least the song count. With 5 slots available and 6 songs,
									// the quota toast shows and nothing is stored.
									if (AppController.getInstance().getPlaylistAvailable() >= list
											.size()) {
										// The new playlist id is stored on the model, cast to int.
										long id = AppController.getInstance()
												.getDatabase()
												.addPlaylist(artist.getArtistIdInFavorite());
										for (int i = 0; i < list.size(); i++) {
											Utils.addSongToPlaylist(
													list.get(i), id);
											// These are written once per song inside the loop; the
											// final state equals a single write.
											artist.setFavorited(true);
											artist.setPlaylistId((int) id);
										}
										// Refreshes the adapter passed to clickFavorite, which
										// getView supplies as this adapter.
										adapter.notifyDataSetChanged();
									} else {
										AppController.getInstance().showToast(
												context.getString(
														R.string.msg_quota_reached,
														AppController
																.getInstance()
																.getTotalPlaylistQuotaAndShare()));
									}

								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On any request error the dialog closes and a failure toast
								// shows; nothing is stored.
								AppController.getInstance()
										.hideProgressDialog();
								AppController
										.getInstance()
										.showToast(
												context.getString(R.string.add_to_playlist_fail));

							}
						});
	}

}
