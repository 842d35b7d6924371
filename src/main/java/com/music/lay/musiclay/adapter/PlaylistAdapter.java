/*
 * Binds a list of playlists, each a string map keyed by "ID", "TITLE" and optionally "checked", to
 * list rows. For each row, getView looks up the playlist's songs in the app database and shows the
 * title, the song count and the first song's image. It also wires the row's share button and
 * checkbox to the parent fragment. The image fetcher and the parent fragment are set after
 * construction and must be in place before rows are drawn, and the parent must be a
 * PlaylistFragment because both listeners cast to it.
 */
package com.music.lay.musiclay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.fragment.BaseFragment;
import com.music.lay.musiclay.fragment.PlaylistFragment;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Global;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.Map;

public class PlaylistAdapter extends BaseAdapter {
    /**
     * Each map is one playlist; the adapter keeps the caller's list reference, so edits to that
     * list show after notifyDataSetChanged.
     */
    private ArrayList<Map<String, String>> entries;
    private int layoutResourceId;
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    private Context context;
    /**
     * Read only when a row is first inflated, so changing it later affects only rows inflated
     * afterwards.
     */
    private boolean showCheckToEdit = false;
    private BaseFragment parentFragment = null;
    /**
     * Like showCheckToEdit, applied only at inflation time.
     */
    private boolean showShareButton = false;

    public PlaylistAdapter(Context context, ArrayList<Map<String, String>> entries) {
        this.entries = entries;
        this.layoutResourceId = R.layout.item_playlist;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the two-argument constructor, but also decides whether rows show the edit checkbox.
     */
    public PlaylistAdapter(Context context, ArrayList<Map<String, String>> entries, boolean showCheck) {
        this.entries = entries;
        this.layoutResourceId = R.layout.item_playlist;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showCheckToEdit = showCheck;
    }


    @Override
    public int getCount() {
        return this.entries == null ? 0 : this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be in range or get
        // throws.
        return this.entries == null || this.entries.size() <= 0 ? null : this.entries.get(position);
    }

    public void showShareButton(boolean isShow) {
        this.showShareButton = isShow;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        if (this.entries != null && this.entries.size() > 0) {
            Map<String, String> entry = this.entries.get(position);
            // The "ID" value must be numeric text, since Long.valueOf throws NumberFormatException
            // on anything else, null included.
            id = entry == null ? 0 : Long.valueOf(entry.get("ID"));
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Map<String, String> entry = this.entries.get(position);
        final PlaylistEntryHolder holder;

        // Visibility of the checkbox and share button is fixed here, so a recycled row keeps the
        // visibility it had when it was inflated.
        if (convertView == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new PlaylistEntryHolder();

            holder.thumb = (ImageView) row.findViewById(R.id.thumb);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.number = (TextView) row.findViewById(R.id.num_of_songs);
            holder.check = (CheckBox) row.findViewById(R.id.check_to_edit);
            holder.share = row.findViewById(R.id.btn_share);
            holder.share.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
            if (showCheckToEdit) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            row.setTag(holder);

        } else {
            holder = (PlaylistEntryHolder) row.getTag();
        }

        MusicarcDatabase db = AppController.getInstance().getDatabase();
        // The database is queried on every bind: the first song supplies the thumbnail and the
        // list size supplies the count, for example "3" songs for a three-row result.
        ArrayList<SongModel> songs = db.getSongsOfPlaylist(Integer.valueOf(entry.get("ID")));
        SongModel firstSong = null;
        if (songs != null && songs.size() > 0) {
            firstSong = songs.get(0);
        }
        String entryTitle = entry.get("TITLE");
        // Titles may carry a marker suffix; show only the part before it
        if (entryTitle.contains(Global.DELIMITER))
            entryTitle = entryTitle.substring(0, entryTitle.indexOf(Global.DELIMITER));
        holder.title.setText(entryTitle);
        // A missing "checked" value means unchecked, and Boolean.valueOf turns any text other than
        // "true" (case ignored) into false.
        holder.check.setChecked(entry.get("checked") == null ? false : Boolean.valueOf(entry.get("checked")));
        holder.number.setText(context.getString(R.string.num_of_songs, songs.size()));
        final String shareTitle = entryTitle;
        final ArrayList<SongModel> shareSongs = songs;
        // Listeners are replaced on every bind so that a recycled row acts on the playlist it now
        // shows, using the shortened title.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlaylistFragment) parentFragment).sharePlayList(shareTitle, shareSongs);
            }
        });

        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((PlaylistFragment) parentFragment).onCheckedChange(buttonView, isChecked);
            }
        });
        // Images containing the ignore marker are replaced by an empty string before loading, and
        // that change is written back into the song object.
        if (firstSong != null) {
            if (firstSong.getSongImage().contains(Global.DEFAULT_ALBUM_IGNORE)) {
                firstSong.setSongImage("");
            }
            imageFetcher.loadImage(firstSong.getSongImage(), holder.thumb);
        } else {
            // A playlist with no songs shows a placeholder drawable instead of a fetched image.
            holder.thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.playlist_no_music));
        }
        return row;
    }

    /**
     * Caches one row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class PlaylistEntryHolder {
        TextView title;
        TextView number;
        ImageView thumb;
        CheckBox check;
        View share;
    }

    public ImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    public boolean isShowCheckToEdit() {
        return showCheckToEdit;
    }

    public void setShowCheckToEdit(boolean showCheckToEdit) {
        this.showCheckToEdit = showCheckToEdit;
    }

    public BaseFragment getParent() {
        return parentFragment;
    }

    /**
     * This must be a PlaylistFragment before any share or check event fires, because both
     * listeners cast to it.
     */
    public void setParent(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
