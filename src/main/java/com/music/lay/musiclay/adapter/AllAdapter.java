/*
 * Binds SearchAllModel search results into the album row layout, showing title, artist and cover,
 * with no favorite button and no database access. Rows are recycled through a holder kept in each
 * view's tag. setImageFetcher must be called before binding, because getView loads each cover
 * through it.
 */
package com.music.lay.musiclay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.SearchAllModel;
import com.obvelix.musictv.R;

import java.util.ArrayList;

public class AllAdapter extends BaseAdapter {
	private boolean hideOrder = false;
	private ArrayList<SearchAllModel> entries;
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
		// Returns null for a null or empty list; otherwise ArrayList.get applies its bounds check.
		return (entries != null && entries.size() > 0) ? entries.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public AllAdapter(Context context, ArrayList<SearchAllModel> entries,
			boolean hideOrder) {
		this.entries = entries;
		this.hideOrder = hideOrder;
		// Reuses the album row layout; only its order, thumbnail, title and artist views are
		// looked up.
		this.layoutResourceId = R.layout.item_album;
		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AlbumEntryHolder holder = null;
		final SearchAllModel entry = entries.get(position);

		if (v == null) {
			v = inflater.inflate(layoutResourceId, parent, false);
			holder = new AlbumEntryHolder();
			holder.order = (TextView) v.findViewById(R.id.order_number);
			holder.thumb = (ImageView) v.findViewById(R.id.album_thumb);
			holder.title = (TextView) v.findViewById(R.id.album_title);
			holder.artist = (TextView) v.findViewById(R.id.artist_name);

			// hideOrder takes effect only when a row is first inflated; recycled rows keep their
			// earlier visibility.
			if (hideOrder == true)
				holder.order.setVisibility(View.GONE);
			v.setTag(holder);
		} else {
			holder = (AlbumEntryHolder) v.getTag();
		}

		// The order view's text is not set here, so it shows whatever the layout supplies.
		holder.title.setText(entry.getTypeName());
		holder.artist.setText(entry.getArtist_name());
		// The image URL is passed through unchanged, with no default-cover filtering as in the
		// album list.
		imageFetcher.loadImage(entry.getTypeImage(), holder.thumb);
		return v;
	}

	/**
	 * Holds the looked-up child views so a recycled row skips findViewById.
	 */
	static class AlbumEntryHolder {
		TextView order;
		ImageView thumb;
		TextView title;
		TextView artist;
	}

	public ArrayList<SearchAllModel> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<SearchAllModel> entries) {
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

}
