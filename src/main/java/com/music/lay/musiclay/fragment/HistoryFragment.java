/*
 * Shows the locally stored play history in a pull-to-refresh list and plays a tapped song after an
 * interstitial ad. setUpFragment marks the history tab active, sets the title, minimizes the
 * player panel and calls init, which wires the list and does the first load through getHistory. A
 * tap stores the row's thumbnail, index and song, then shows an ad with this fragment as listener.
 * The ad callbacks read those stored fields and songList: OK either finishes the activity or
 * starts playback at the stored index, and insert appends the whole history to the current queue.
 */
package com.music.lay.musiclay.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.adapter.SongAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.obvelix.musictv.R;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements InterstitialAds.OnInterstitialAdsEventListener{

    private PullToRefreshListView listView;
    private ArrayList<SongModel> songList;
    private SongModel selectedSong = null;
    private Bitmap selectedBitmap = null;
    private int selectedPosition = 0;

    @Override
    public void onBackToTop() {
        // Sets the static active tab directly, then asks the bottom bar to redraw its background
        // to match.
        Bottombar.activeTab = Bottombar.TAB_HISTORY;
        Bottombar.getInstance().switchBackGround();
    }

    @Override
    public void setUpFragment(View view) {
        type = 0;
        this.views =view;

        Bottombar.getInstance().setActiveTab(Bottombar.TAB_HISTORY);
        init();
        String title= activity.getResources().getString(R.string.title_activity_history);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        // The draggable player panel can be absent, so it is only minimized when it exists;
        // minimizing keeps this list in view.
        if(activity.getDraggablePanel() !=null) {
            activity.getDraggablePanel().minimize();
        }
    }

    @Override
    public int layoutResource() {
        return R.layout.activity_history;
    }

    @Override
    public void onBackStackChange() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        TAG = HistoryFragment.class.getSimpleName();
		listView = (PullToRefreshListView) views.findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ImageView iv = (ImageView) view.findViewById(R.id.song_thumb);
                // The thumbnail's drawable must be a BitmapDrawable for this cast to succeed.
                selectedBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                // The pull-to-refresh list has a header row before the songs
                selectedPosition = position -1;
                // The item is looked up with the raw position because getItemAtPosition counts the
                // header; tapping the first song gives position 1, this song, and selectedPosition
                // 0.
                selectedSong = (SongModel) parent.getItemAtPosition(position);
                // Playback is not started here; it waits for OnAdsOKPressedListener or
                // OnAdsInsertSongPressedListener.
                new InterstitialAds().show(HistoryFragment.this,InterstitialAds.CLICKTOPLAY);
            }
        });
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistory();
			}
		});
                // The first load uses the same path as a pull-to-refresh.
                getHistory();
    }

    private void getHistory(){
        // Each call queries the database again and builds a new adapter, so the list always
        // mirrors the stored history.
        songList = AppController.getInstance().getDatabase().getHistory();

        songAdapter = new SongAdapter(activity,songList,true);
        songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
        listView.setAdapter(songAdapter);
        // onRefreshComplete is posted 500 ms later so the refresh indicator is cleared after the
        // new adapter is set.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// The progress dialog is hidden on both pause and destroy so none stays on screen after
		// leaving this tab.
		AppController.getInstance().hideProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppController.getInstance().hideProgressDialog();
	}

    @Override
    public void OnAdsOKPressedListener() {
        // isExitApp is inherited; when set, confirming the ad closes the activity instead of
        // playing.
        if(isExitApp) {
            activity.finish();
        } else {
            // One cloned list is passed to both the video list and the video fragment, so
            // selectedPosition picks the same song in each.
            ArrayList<SongModel> cloneList = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList);
            activity.getDraggablePanel().setVisibility(View.VISIBLE);
            activity.getDraggablePanel().maximize();
            activity.getVideoListFragment().setData(cloneList,selectedPosition);
            // Scrolls the queue list so the chosen song is in view.
            activity.getVideoListFragment().getListView().setSelection(selectedPosition);
            activity.getVideoFragment().setRelateSongs(cloneList);
            activity.getVideoFragment().loadAndPlayVideoInVideoFragment(
                    cloneList.get(selectedPosition).getSongName(),
                    cloneList.get(selectedPosition).getArtistName(),
                    cloneList.get(selectedPosition).getSongId(),
                    selectedPosition,
                    cloneList.get(selectedPosition).getVideoId()
            );
        }
    }

    @Override
    public void OnAdsCancelPressedListener() {
        //do nothing
    }

    @Override
    public void OnAdsInsertSongPressedListener() {
     // The insert action appends the entire history, not only the tapped song, to both the queue
     // and the related songs.
     ArrayList<SongModel> cloneList = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList);
     activity.getVideoListFragment().addData(cloneList);
     activity.getVideoFragment().addRelateSongs(cloneList);
}
}
