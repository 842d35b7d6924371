/*
 * Static helpers for view sizing, hashing and the favourite heart. The favourite methods work
 * together: clickFavorite binds the heart, which either removes a song or opens the playlist
 * picker. createPlaylist and addSongToPlaylist add the song and spend quota through AppController.
 * checkButtonFavorite re-reads the stored state to draw the heart, and sendSongUpdate broadcasts
 * the changed song.
 */
package com.music.lay.musiclay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.custom.CustomOnItemClickListener;
import com.music.lay.musiclay.custom.GetPlaylistTask;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.ArtistModel;
import com.music.lay.musiclay.model.SongModel;
import com.obvelix.musictv.R;

import java.security.MessageDigest;

public class Utils {

	public static int dpToPx(Context context, int dp) {
		// The result is rounded to the nearest pixel: 96 dp is 192 px at density 2 and 144 px at
		// density 1.5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets the view's width and height in pixels (or MATCH_PARENT / WRAP_CONTENT). A null view,
	 * such as a fragment's before it is created, is left alone.
	 */
	public static void setLayoutSize(View view, int width, int height) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet added to a parent has no params, so plain ones are made. Existing params
		// are reused, so their margins and other subclass fields survive.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/**
	 * Sizes a video thumbnail at 16:9: 96 x 54 dp for a list row (small), else the screen's width.
	 */
	public static void setLayoutThumb(View thumb, boolean small) {
		// The thumb must be non-null, because its context supplies the density and the screen
		// width.
		Context context = thumb.getContext();
		int width = small ? dpToPx(context, 96) : context.getResources().getDisplayMetrics().widthPixels;
		// Height is width × 9 / 16 in integer maths, so 192 gives 108 and 1080 gives 607.
		setLayoutSize(thumb, width, width * 9 / 16);
	}

	/**
	 * Sizes the container and keeps its content at the bottom centre, or at the centre when
	 * bottom is false.
	 */
	public static void setLayoutBottomCentre(LinearLayout layout, int width, int height, boolean bottom) {
		setLayoutSize(layout, width, height);
		layout.setGravity(bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER);
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			// An MD5 digest is 16 bytes, so the result is 32 hex characters. It is "" when hashing
			// fails.
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")), "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * SHA1 of the app's signing certificate as upper-case hex pairs joined by ':', or "" when the
	 * package reports no signature.
	 */
	public static String getCertificateSHA1Fingerprint(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			// Only the first signature is hashed. SHA1 gives 20 bytes, so the result is 59
			// characters: 40 hex digits and 19 colons.
			byte[] sha1 = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
			return toHex(sha1, ":").toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String toHex(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The separator goes only between pairs, so {0x0a, 0xff} with ":" gives "0a:ff".
			if (sb.length() > 0) {
				sb.append(separator);
			}
			// The mask yields a value from 0 to 255, and %02x pads it to two digits, so 0x0a
			// prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Adds the song to the playlist unless it is already there, and returns the new row id, or 0.
	 * Quota counts distinct songs: it is spent only for a song in no playlist yet.
	 */
	public static long addSongToPlaylist(SongModel song, long playlistId) {
		MusicarcDatabase db = AppController.getInstance().getDatabase();
		long result = 0;
		if (!db.checkExistSongInPlaylist(song.getSongId(), (int) playlistId)) {
			// This is set before the insert, because db.addSongToPlaylist receives only the song
			// and takes the playlist from it.
			song.setPlaylistId((int) playlistId);
			// This is checked before inserting, because afterwards the song would always be found
			// and quota would never be spent.
			if (!db.checkExistSongInPlaylist(song.getSongId())) {
				AppController.getInstance().decreasePlaylistAvailable();
			}
			result = db.addSongToPlaylist(song);
			// notifyFavoriteChanged runs only when a row was added; a duplicate returns 0 and
			// changes nothing.
			AppController.getInstance().notifyFavoriteChanged();
		}
		return result;
	}

	/**
	 * Shows the heart active when the song is in a playlist, and writes that into the model.
	 */
	public static void checkButtonFavorite(Button favorite, SongModel song) {
		if (favorite == null || song == null) {
			return;
		}
		song.setFavorited(AppController.getInstance().checkFavorited(song.getSongId()));
		setFavorite(favorite, song.isFavorited());
	}

	public static void checkButtonFavorite(Button favorite, AlbumModel album) {
		if (favorite == null || album == null) {
			return;
		}
		// The album counts as favourited when a playlist exists whose name is its
		// getAlbumIdInFavorite key.
		album.setFavorited(AppController.getInstance().getDatabase()
				.checkExistPlaylist(album.getAlbumIdInFavorite()));
		setFavorite(favorite, album.isFavorited());
	}

	public static void checkButtonFavorite(Button favorite, ArtistModel artist) {
		if (favorite == null || artist == null) {
			return;
		}
		// Artists use the same test, keyed by name, delimiter and id.
		artist.setFavorited(AppController.getInstance().getDatabase()
				.checkExistPlaylist(artist.getArtistIdInFavorite()));
		setFavorite(favorite, artist.isFavorited());
	}

	private static void setFavorite(Button favorite, boolean favorited) {
		favorite.setSelected(favorited);
		// Both the selected state and the background are set, so a selector and the explicit
		// drawable agree.
		favorite.setBackgroundResource(favorited ? R.drawable.btn_favorite_active
				: R.drawable.btn_favorite_inactive);
	}

	/**
	 * Wires the heart: a favourited song is removed from the playlists after confirmation (its
	 * quota comes back); otherwise the playlist picker opens, whose create button makes a new
	 * playlist with the song.
	 */
	public static void clickFavorite(final Context context, final Button favorite,
			final SongModel entry, final BaseAdapter adapter) {
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MusicarcDatabase db = AppController.getInstance().getDatabase();
				// The state is queried at click time, not captured when the button was bound, so a
				// stale model flag cannot pick the wrong branch.
				if (db.checkExistSongInPlaylist(entry.getSongId())) {
					new AlertDialog.Builder(context)
							.setMessage(context.getString(R.string.msg_playlist_confirm_removing))
							.setPositiveButton(context.getString(R.string.btn_accept),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The song is removed by id. The model is reset before
											// checkButtonFavorite re-reads the state, and the
											// broadcast then carries the result.
											db.deleteSongFromPlaylist(entry.getSongId());
											entry.setFavorited(false);
											entry.setPlaylistId(0);
											AppController.getInstance().notifyFavoriteChanged();
											// This gives back the quota that was spent when the
											// song first entered a playlist.
											AppController.getInstance().increasePlaylistAvailable();
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											checkButtonFavorite(favorite, entry);
											sendSongUpdate(context, entry);
										}
									})
							.setNegativeButton(context.getString(R.string.btn_cancel), null)
							.create().show();
				} else {
					final Dialog dlg = new Dialog(context, R.style.NewDialog);
					dlg.setCanceledOnTouchOutside(true);
					View layout = LayoutInflater.from(context).inflate(R.layout.select_playlist, null, false);
					ListView playlistView = (ListView) layout.findViewById(R.id.lst_select_playlist);
					Button create = (Button) layout.findViewById(R.id.btn_create_playlist);
					Button cancel = (Button) layout.findViewById(R.id.btn_cancel_select_playlist);
					// The task is given the dialog's list and layout, and is started before the
					// dialog is shown.
					new GetPlaylistTask(playlistView, context, layout).execute();
					create.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// context must be an Activity here, or the cast throws. The picker
							// closes once the name dialog is up.
							createPlaylist(favorite, entry, (Activity) context, adapter);
							dlg.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
					// Picking an existing playlist is handled by CustomOnItemClickListener, which
					// receives the dialog and the song.
					playlistView.setOnItemClickListener(new CustomOnItemClickListener(context,
							favorite, adapter, dlg, entry));
					dlg.setContentView(layout);
					dlg.show();
				}
			}
		});
	}

	/**
	 * Asks for a playlist name (trimmed; blank does nothing, a taken name shows a notice), creates
	 * it and, while quota remains, puts the song in it, then updates the heart and tells the
	 * player's list.
	 */
	public static void createPlaylist(final Button favorite, final SongModel song,
			final Activity activity, final BaseAdapter adapter) {
		final EditText playlistTitle = new EditText(activity);
		playlistTitle.setText(activity.getString(R.string.playlist_default_title));
		playlistTitle.setSingleLine();
		playlistTitle.setFocusable(true);
		playlistTitle.setFocusableInTouchMode(true);
		playlistTitle.requestFocus();
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setTitle(activity.getString(R.string.btn_create_playlist));
		alertBuilder.setView(playlistTitle);
		alertBuilder.setPositiveButton(activity.getString(R.string.btn_add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MusicarcDatabase db = AppController.getInstance().getDatabase();
				String title = playlistTitle.getText().toString().trim();
				// A blank title creates nothing, and the dialog still closes, because AlertDialog
				// buttons dismiss it.
				if ("".equals(title)) {
					return;
				}
				if (db.checkExistPlaylist(title)) {
					new AlertDialog.Builder(activity)
							.setMessage(activity.getString(R.string.msg_playlist_existed))
							.setPositiveButton(R.string.btn_accept, null)
							.show();
				} else {
					long id = db.addPlaylist(title);
					// With no quota left, the playlist is still created but stays empty, and the
					// heart is left as it was.
					if (AppController.getInstance().getPlaylistAvailable() > 0) {
						addSongToPlaylist(song, id);
						song.setFavorited(true);
						song.setPlaylistId((int) id);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// This re-reads the state from AppController, so the heart reflects the
						// stored state rather than the flag just set.
						checkButtonFavorite(favorite, song);
						sendSongUpdate(activity, song);
					}
				}
			}
		});
		alertBuilder.setNegativeButton(activity.getString(R.string.btn_cancel), null);
		alertBuilder.show();
	}

	/**
	 * This runs after every heart change, so receivers of Params.UPDATE_LISTSONG_FROM_INTENT get
	 * the updated song under Params.SONG.
	 */
	private static void sendSongUpdate(Context context, SongModel song) {
		Intent intent = new Intent(Params.UPDATE_LISTSONG_FROM_INTENT);
		intent.putExtra(Params.SONG, song);
		context.sendBroadcast(intent);
	}
}
