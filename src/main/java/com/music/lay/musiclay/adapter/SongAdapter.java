/*
 * Binds a list of SongModel objects to song rows that show an order number, a thumbnail, the
 * title, the artist and a favorite button. Each bind writes back into the song its 1-based
 * position and whether AppController reports it as favorited. It then hands the favorite button,
 * the song and this adapter to Utils.clickFavorite. Two private helpers add a song to a playlist
 * in the app database, one of them after asking for a new playlist title in a dialog. The image
 * fetcher must be set before any row is drawn.
 */
package com.music.lay.musiclay.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.loadimage.ImageWorker;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Global;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SongAdapter extends BaseAdapter {
    /**
     * The caller's list reference is kept, and getView changes its elements in place: their order,
     * favorite flag and image.
     */
    private ArrayList<SongModel> entries;
    private int layoutResourceId;
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    private Context context;
    private AlertDialog alert;
    /**
     * Set only in the constructor; when true, the order number view is hidden as each row is
     * inflated.
     */
    private boolean hideOrder = false;

    public SongAdapter(Context context, ArrayList<SongModel> entries) {
        this.entries = entries;
        this.layoutResourceId = R.layout.item_songlist;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SongAdapter(Context context, ArrayList<SongModel> entries, boolean hideOrder) {
        this.entries = entries;
        this.hideOrder = hideOrder;
        this.layoutResourceId = R.layout.item_songlist;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return this.entries != null ? this.entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (entries != null && entries.size() > 0) ? entries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A song whose id is null maps to 0; any other id must be numeric text or Long.valueOf
        // throws.
        return (entries != null && entries.size() > 0) ? (entries.get(position).getId() == null ? 0 : Long.valueOf(entries.get(position).getId())) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SongModel entry = this.entries.get(position);
        // Order is the 1-based position, so position 0 gets order 1, and it is recomputed each
        // bind so it follows the current list order.
        entry.setOrder(position + 1);
        // The favorite state is refreshed from AppController on each bind rather than taken from
        // the model as stored.
        boolean isFavorited = AppController.getInstance().checkFavorited(entry.getSongId());
        entry.setFavorited(isFavorited);

        final SongEntryHolder holder;

        if (convertView == null) {
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new SongEntryHolder();
            holder.order = (TextView) row.findViewById(R.id.order_number);
            holder.thumb = (ImageView) row.findViewById(R.id.song_thumb);
            holder.title = (TextView) row.findViewById(R.id.song_title);
            holder.artist = (TextView) row.findViewById(R.id.artist_name);
            holder.favorite = (Button) row.findViewById(R.id.btn_favorite);
            if (hideOrder) {
                holder.order.setVisibility(View.GONE);
            }
            row.setTag(holder);

        } else {
            holder = (SongEntryHolder) row.getTag();
        }
        // Called on every bind so that a recycled button acts on the song the row now shows, with
        // this adapter passed along.
        Utils.clickFavorite(context, holder.favorite, entry, this);

        holder.order.setText(String.valueOf(position + 1));
        holder.title.setText(entry.getSongName());
        holder.artist.setText(entry.getArtistName());

        // The button background follows the favorite flag that was refreshed at the top of the
        // method.
        if (entry.isFavorited())
            holder.favorite.setBackgroundResource(R.drawable.btn_favorite_active);
        else
            holder.favorite.setBackgroundResource(R.drawable.btn_favorite_inactive);

        // Images containing the ignore marker become an empty string before loading, and that
        // change is written back into the song.
        if (entry.getSongImage().contains(Global.DEFAULT_ALBUM_IGNORE)) {
            entry.setSongImage("");
        }
        Log.v("", "img: " + entry.getSongImage());
        // The completion listener is empty, so nothing happens after the image loads.
        imageFetcher.loadImage(entry.getSongImage(), holder.thumb, new ImageWorker.ImageWorkerEventListener() {
            @Override
            public void OnImageLoadingCompletion(ImageView parent, BitmapDrawable value) {

            }
        });

        return row;
    }

    static class SongEntryHolder {
        TextView title;
        TextView artist;
        TextView order;
        Button favorite;
        ImageView thumb;
    }

    /**
     * Inserts the song only if it is not already in the playlist; the playlist id is narrowed to
     * int. Returns the new row id, or 0 when the song was already present. After an insert,
     * favorite listeners are notified and the playlist quota is reduced by one.
     */
    private long addSongToPlaylist(SongModel song, long playlistId) {
        MusicarcDatabase db = AppController.getInstance().getDatabase();
        long id = 0;
        if (!db.checkExistSongInPlaylist(song.getSongId(), (int) playlistId)) {
            song.setPlaylistId((int) playlistId);
            id = db.addSongToPlaylist(song);
            AppController.getInstance().notifyFavoriteChanged();
            // decrease playlist quota
            AppController.getInstance().decreasePlaylistAvailable();
        }
        return id;
    }

    /**
     * Shows a dialog whose single-line field is prefilled with a default title; all database work
     * happens in the Add button handler.
     */
    private long createPlaylist(final SongModel song) {
        final EditText playlistTitle = new EditText(context);
        // Gives the anonymous click handler a place to record the new playlist id, since a local
        // long cannot be reassigned from inside it.
        final Map<String, Long> tmp = new HashMap<>();
        playlistTitle.setText(context.getString(R.string.playlist_default_title));
        playlistTitle.setSingleLine();
        playlistTitle.setFocusable(true);
        playlistTitle.setFocusableInTouchMode(true); // user touches widget on phone with touch screen
        playlistTitle.requestFocus();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.btn_create_playlist));
        alertBuilder.setView(playlistTitle);
        alertBuilder.setPositiveButton(context.getString(R.string.btn_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicarcDatabase db = AppController.getInstance().getDatabase();
                String title = playlistTitle.getText().toString().trim();
                // An empty or whitespace-only title does nothing, and the dialog simply closes.
                if (!"".equals(title)) {
                    boolean existPlaylist = db.checkExistPlaylist(title);
                    // A title that already exists only shows a message; no playlist is created.
                    if (existPlaylist) {
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.msg_playlist_existed))
                                .setPositiveButton(R.string.btn_accept,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                )
                                .show();
                    } else {
                        long id = db.addPlaylist(title);
                        // check total playlist to create
                        if (AppController.getInstance().getPlaylistAvailable() > 0) {
                            long songId = addSongToPlaylist(song, id);
                            // Stores the new song row id, the favorite flag and the playlist id in
                            // the model, then redraws so the button turns active.
                            song.setId(String.valueOf(songId));
                            song.setFavorited(true);
                            song.setPlaylistId((int) id);
                            notifyDataSetChanged();
                        }
                        tmp.put("last_inserted_id", id);
                    }
                }
            }
        });

        // Cancel closes the dialog without making any changes.
        alertBuilder.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertBuilder.show();
        return tmp.get("last_inserted_id") == null ? 0 : Long.valueOf(tmp.get("last_inserted_id"));
    }

    public ArrayList<SongModel> getEntries() {
        return entries;
    }

    /**
     * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setEntries(ArrayList<SongModel> entries) {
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


}
