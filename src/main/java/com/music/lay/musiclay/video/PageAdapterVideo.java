/*
 * Swipe-to-reveal list adapter for SongModel rows, built on BaseSwipeAdapter: generateView
 * inflates a player_list_item row and fillValues binds one entry to it. Each row shows a thumbnail
 * loaded through the shared ImageFetcher from AppController, a title, an artist and a favorite
 * button that Utils handles. Deleting is left to the caller: the row's delete button passes its
 * position to the DeleteSongListener and then closes all open swipe rows. The adapter keeps the
 * caller's list by reference, so getCount follows any change the caller makes to it.
 */
package com.music.lay.musiclay.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.listener.DeleteSongListener;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Global;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.List;

public class PageAdapterVideo extends BaseSwipeAdapter {
	private List<SongModel> entries;
	private final LayoutInflater inflater;

	private DeleteSongListener listener;
	private ImageFetcher imageFetcher;
	private Context context;


	private boolean labelsVisible = false;
	
	public PageAdapterVideo (Context context, List<SongModel> entries,  DeleteSongListener listener) {
		this.entries = entries;
		this.context = context;
		this.listener = listener;


		this.inflater = LayoutInflater.from(context);

		this.labelsVisible = true;

		imageFetcher = AppController.getInstance().getImageFetcher();
		
		
	}

	public void setLabelVisibility(boolean labelsVisible) {
		this.labelsVisible = labelsVisible;
	}


	public int getCount() {

		return entries.size();
	}

	public SongModel getItem(int position) {
		return entries.get(position);
	}

	/**
	 * Always returns 0, so rows carry no stable ids.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.player_list_item, null);
		// getSwipeLayoutResourceId returns R.id.swipe for every position, so each row looks up the
		// same child id.
		SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}
		});

		swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {
				
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// position must be within entries; List.get throws otherwise.
		SongModel entry = entries.get(position);
		
		ImageView thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);	
		// A URL that contains default.jpg is treated as no image. It is cleared in the model
		// itself, so the change stays in the shared list. The song image must be non-null here.
		if(entry.getSongImage().contains(Global.DEFAULT_ALBUM_IGNORE)){
			entry.setSongImage("");
		}
		imageFetcher.loadImage(entry.getSongImage(), thumbnail);

		TextView label  = (TextView)convertView.findViewById(R.id.video_title);
		label.setText(entry.getSongName());
		
		TextView labelArtist  = (TextView)convertView.findViewById(R.id.artist_name);
		labelArtist.setText(entry.getArtistName());
		

		Button btnFavorite = (Button)convertView.findViewById(R.id.btn_favorite);

		// The button state is set from the entry first, then the click handling is attached, which
		// also receives this adapter.
		Utils.checkButtonFavorite(btnFavorite, entry);

		Utils.clickFavorite(context, 
				btnFavorite, 
				entry, this);
		
		
		

		Utils. setLayoutThumb(thumbnail, true);

		Utils.setLayoutBottomCentre(
				(LinearLayout)convertView.findViewById(R.id.info_container), LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// The title and artist each wrap to at most two lines and are left-aligned. These settings
		// are applied again on every fillValues call.
		label.setMaxLines(2);
		label.setGravity(Gravity.LEFT);

		labelArtist.setMaxLines(2);
		labelArtist.setGravity(Gravity.LEFT);



	
		// Delete button
		View deleteButton = convertView.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The listener gets the position captured when this row was bound. closeAllItems
				// then closes every open swipe row after the change.
				listener.onDeleteSong(position);
				closeAllItems();
			}
		});
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The swipe library uses this id to find the SwipeLayout inside each row.
		return R.id.swipe;
	}
}
