/*
 * Binds AlbumModel rows for a ListView and handles the favorite button on each row. On every bind,
 * getView refreshes the entry's order and its favorited flag from the app database, then attaches
 * clickFavorite's listener to the row's button. A click on a stored album asks for confirmation,
 * deletes its playlist and returns the freed count to AppController's quota. A click on an album
 * that is not stored fetches its songs through the music API client, and
 * getSongsOfAlbumThenAddToFavorite saves them as a new playlist. setImageFetcher must be called
 * before the list is bound.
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
import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Global;
import com.music.lay.musiclay.utils.JSONHelper;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;

/**
 * Album list rows show the order number, cover, title, artist and a favorite button. Favoriting an
 * album stores its songs as a playlist keyed by getAlbumIdInFavorite().
 */
public class AlbumAdapter extends BaseAdapter {
	/**
	 * When true, newly inflated rows hide the order number view; changing it later does not touch
	 * rows already created.
	 */
	private boolean hideOrder = false;
	/**
	 * Used for the progress dialog and for string lookups in the song callback; set by casting the
	 * constructor's context.
	 */
	private Activity activity;
	private ArrayList<AlbumModel> entries;
	private ImageFetcher imageFetcher;
	private LayoutInflater inflater;
	private int layoutResourceId;
	private Context context;

	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; on a non-empty list an index outside 0..size-1
		// throws from ArrayList.get.
		return (entries != null && entries.size() > 0) ? entries.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter provides no stable ids.
		return 0;
	}

	public AlbumAdapter(Context context, ArrayList<AlbumModel> entries) {
		this.entries = entries;
		// The cast throws ClassCastException unless the context is an Activity.
		this.activity = (Activity) context;
		this.layoutResourceId = R.layout.item_album;
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AlbumAdapter(Context context, ArrayList<AlbumModel> entries,
			boolean hideOrder) {
		this.entries = entries;
		this.hideOrder = hideOrder;
		// Same Activity requirement as the other constructor; it also sets hideOrder.
		this.activity = (Activity) context;
		this.layoutResourceId = R.layout.item_album;
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AlbumEntryHolder holder = null;
		final AlbumModel entry = entries.get(position);
		// Order is 1-based: position 0 gets order 1.
		entry.setOrder(position + 1);
		// The favorited flag is re-read from the database on each bind rather than kept from the
		// model's previous value.
		entry.setFavorited(AppController.getInstance().getDatabase()
				.checkExistPlaylist(entry.getAlbumIdInFavorite()));

		if (v == null) {
			v = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new AlbumEntryHolder();
			holder.order = (TextView) v.findViewById(R.id.order_number);
			holder.thumb = (ImageView) v.findViewById(R.id.album_thumb);
			holder.title = (TextView) v.findViewById(R.id.album_title);
			holder.artist = (TextView) v.findViewById(R.id.artist_name);
			holder.favorite = (Button) v.findViewById(R.id.btn_favorite);
			
			// Applied only when the row is inflated; a recycled row keeps the visibility it was
			// created with.
			if (hideOrder == true)
				holder.order.setVisibility(View.GONE);
			
			v.setTag(holder);
		} else {
			holder = (AlbumEntryHolder) v.getTag();
		}
		// The background is set on every bind because a recycled button may still show the
		// previous entry's state.
		if (entry.isFavorited()) {
			holder.favorite
					.setBackgroundResource(R.drawable.btn_favorite_active);
		} else {
			holder.favorite
					.setBackgroundResource(R.drawable.btn_favorite_inactive);
		}
		// The order text is set even when the view is hidden.
		holder.order.setText(String.valueOf(position + 1));
		holder.title.setText(entry.getAlbumName());
		holder.artist.setText(entry.getArtistName());
		// A new listener replaces the old one on every bind, so a recycled button always acts on
		// the entry now shown.
		clickFavorite( context,  holder.favorite,  entry,  this);
		// A "default.jpg" cover is treated as having no image
		if (entry.getAlbumImage().contains(Global.DEFAULT_ALBUM_IGNORE)) {
			// The model itself is changed, so the empty value stays in entries; getAlbumImage()
			// must not be null, or contains throws.
			entry.setAlbumImage("");
		}
		// imageFetcher must have been set through setImageFetcher, or this line throws
		// NullPointerException.
		imageFetcher.loadImage(entry.getAlbumImage(), holder.thumb);

		return v;
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	static class AlbumEntryHolder {
		TextView order;
		ImageView thumb;
		TextView title;
		TextView artist;
		Button favorite;
	}

	public ArrayList<AlbumModel> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<AlbumModel> entries) {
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

	public boolean isHideOrder() {
		return hideOrder;
	}

	public void setHideOrder(boolean hideOrder) {
		this.hideOrder = hideOrder;
	}

	/**
	 * The dialog is built on the given context, so that context must be able to host an
	 * AlertDialog, such as an Activity; the adapter and the button are each null-checked before
	 * use in the removal path.
	 */
	public void clickFavorite(final Context context, final Button favorite, final AlbumModel entry, final BaseAdapter adapter) {
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MusicarcDatabase db = AppController.getInstance().getDatabase();

				// The database, not the entry's cached flag, decides whether this click removes or
				// adds.
				if (db.checkExistPlaylist(entry.getAlbumIdInFavorite())) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							context);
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
													.getPlaylistId(entry.getAlbumIdInFavorite());
											// Only a non-negative id goes ahead; otherwise the
											// dialog closes with nothing changed.
											if (id >= 0) {
												Log.v("album adapter", "id playlist:" + id);
												// deletePlaylist counts the songs no other playlist
												// holds; that number is returned to the available
												// quota afterwards.
												int sizeDel = db.getSongsOfPlaylist(id).size();
												Log.v("album adapter",
														"sizeDel:" + sizeDel);
												// This return value overwrites the size read above,
												// which only reaches the log.
												sizeDel = db.deletePlaylist(id);
												Log.v("album adapter",
														"deletePlaylist ok:");
												// Favorite songs are refreshed before the quota is
												// raised, and the entry is reset after both.
												AppController.getInstance()
														.updateFavoriteSongs();
												AppController
														.getInstance()
														.increasePlaylistAvailable(
																sizeDel);
												entry.setFavorited(false);
												// Resetting the id to 0 mirrors the delete, so the
												// model no longer points at the removed playlist.
												entry.setPlaylistId(0);
												if (adapter != null)
													adapter.notifyDataSetChanged();
												if(favorite != null)
													Utils.checkButtonFavorite(favorite,entry);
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
					// No stored playlist exists, so the album's songs are fetched and added as a
					// new favorite.
					getSongsOfAlbumThenAddToFavorite(entry, favorite);
				}
			}

		});
	}

	private void getSongsOfAlbumThenAddToFavorite(final AlbumModel album,final Button favorite) {
		// Both the success and the error callback hide this progress dialog.
		AppController.getInstance().showProgressDialog(activity);

		AppController
				.getInstance()
				.getMusicApiClient()
				.getSongsOfAlbum(album.getAlbumId(),
						1,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String data) {
								AppController.getInstance()
										.hideProgressDialog();

								ArrayList<SongModel> list = JSONHelper
										.parseJson2Songs(data);

								// A null or empty parse result shows a failure toast and stores
								// nothing.
								if (list == null || list.size() == 0) {
									AppController.getInstance().showToast(
											activity.getString(R.string.load_list_video_album_fail));

								} else {
									// The album is added only if the quota covers every song. With
									// 10 slots available, an album of 10 songs is added, while an
									// album of 12 shows the quota toast and stores nothing.
									if (AppController.getInstance().getPlaylistAvailable() >= list.size()) {
										// The new playlist id links each added song and is cast to
										// int when stored on the model.
										long id = AppController.getInstance()
												.getDatabase()
												.addPlaylist(album.getAlbumIdInFavorite());
										Log.v("album adapter", "add play list" + id);
										for (int i = 0; i < list.size(); i++) {
											Utils.addSongToPlaylist(
													list.get(i), id);
											Log.v("album adapter", "add song_Id " + list.get(i).getSongId());
											// These run inside the loop, so the flag and id are
											// written once per song; the end state is the same as
											// a single write after the loop.
											album.setFavorited(true);
											album.setPlaylistId((int) id);
										}
										// Refreshes this adapter; getView then re-reads the
										// favorited state from the database.
										notifyDataSetChanged();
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
						},
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Any network or server error ends with the progress dialog hidden
								// and a failure toast; nothing is stored.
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
