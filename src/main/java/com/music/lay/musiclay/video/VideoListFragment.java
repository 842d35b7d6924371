/*
 * Shows a queue of SongModel videos as a list and drives their playback through a VideoFragment.
 * videoList and songIndex are the shared state: setData, addData and refreshData edit the list,
 * while list clicks and the previous/next handlers move songIndex, call
 * loadAndPlayVideoInVideoFragment and then updateTitleAndArtistFrom to refresh the toolbar pager's
 * title, artist and favorite views. The list adapter is created in onCreate, the toolbar pager and
 * ad bar are built in onCreateView, and the adapter is attached in onActivityCreated, so data set
 * before onCreate only fills the list. A broadcast receiver, registered in onResume and removed in
 * onPause, keeps favorite state in step with other screens.
 */
package com.music.lay.musiclay.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garrato.ui.viewpagerindicator.CirclePageIndicator;
import com.garrato.ui.viewpagerindicator.CustomFragment;
import com.garrato.ui.viewpagerindicator.CustomFragmentAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.custom.CustomDialog;
import com.music.lay.musiclay.custom.CustomOnItemClickListener;
import com.music.lay.musiclay.custom.GetPlaylistTask;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.listener.DeleteSongListener;
import com.music.lay.musiclay.listener.OnSongUpdate;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.Params;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends ListFragment implements View.OnClickListener, DeleteSongListener {
    /**
     * Static, so every instance shares it; onCreate reloads it from AppController on each
     * creation.
     */
    public static String youtubeKey;
    /**
     * Mirrors which pager tab showButtonBar last selected: true for the controller tab, false for
     * the title tab.
     */
    private boolean showButtonBar = false;
    private Handler handler;
    private CirclePageIndicator mIndicator;
    private CustomFragmentAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Cleared and refilled in place and never reassigned, so the reference handed to
     * PageAdapterVideo in onCreate stays the one edited here.
     */
    private List<SongModel> videoList = new ArrayList<SongModel>();
    private BroadcastReceiver mReceiver;
    private boolean isShuffle;
    /**
     * Cycled through 0, 1 and 2 by onRepeatClick.
     */
    private int repeatMode = Params.REPEAT_MODE_OFF;
    private VideoFragment videoFragment;

    private OnSongUpdate songUpdateListener;
    private View videoBox;
    private PageAdapterVideo adapter;
    /**
     * Position in videoList of the current song; the receiver, onClick, the previous/next handlers
     * and onDeleteSong all index videoList with it.
     */
    private int songIndex = 0;
    private boolean playMusicFromSearch;

    public VideoListFragment() {}

    /**
     * adapter is still null while the constructor runs, because only onCreate creates it, so this
     * only copies the list.
     */
    public VideoListFragment(Activity ac, List<SongModel> list, VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
        videoList.clear();
        videoList.addAll(list);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        youtubeKey = AppController.getInstance().getYouTubeKey();
        imageFetcher = AppController.getInstance().getImageFetcher();
        // Passes this fragment, which implements DeleteSongListener, together with the same
        // videoList.
        adapter = new PageAdapterVideo(getActivity(), videoList, this);
        // Created on the thread running onCreate and used only to post and cancel the auto-hide
        // runnable.
        handler = new Handler();
    }

    /**
     * Replaces the list contents but leaves songIndex as it was.
     */
    public void setData(Activity ac, List<SongModel> list, VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
        videoList.clear();
        videoList.addAll(list);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Removes nothing before onCreate has made the adapter; pos must be a valid index, or remove
     * throws IndexOutOfBoundsException.
     */
    public void refreshData(int pos){
        if (adapter != null){
            videoList.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * index is stored without checking it against the new list size.
     */
    public void setData(List<SongModel> list, int index) {
        videoList.clear();
        videoList.addAll(list);

        if (adapter != null)
            adapter.notifyDataSetChanged();

        songIndex = index;
    }

    public void addData(List<SongModel> list){
        videoList.addAll(list);

        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted by showButtonBar(true) to switch the pager back to the title tab after 5000 ms.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            showButtonBar(false);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; a new receiver object is built on every resume.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same action onClick broadcasts after removing a song from a playlist, so this
        // fragment also receives its own broadcasts.
        IntentFilter intentFilter = new IntentFilter("UPDATE_LISTSONG_FROM_INTENT");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getSerializableExtra("song") != null){
                    SongModel sm = (SongModel) intent.getSerializableExtra("song");
                    if (videoList != null && videoList.size() > 0){
                        // Refreshes the toolbar favorite views only when the broadcast song is the
                        // current one.
                        if (sm.getSongId().equals(videoList.get(songIndex).getSongId())){
                            if (sm != null){
                                Utils.checkButtonFavorite(mAdapter.getBtnFavorite(), sm);
                                Utils.checkButtonFavorite(mAdapter.getImgFavorite(), sm);
                            }
                        }
                    }

                    // Runs for every broadcast carrying a song, whether or not it matched;
                    // songUpdateListener must have been set through setListenerSongUpdate before
                    // one arrives.
                    songUpdateListener.onSongUpdate(Params.UPDATE_LISTSONG, null);
                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
            }
        };
        this.getActivity().registerReceiver(mReceiver, intentFilter);
    }

    public void setListenerSongUpdate(OnSongUpdate listenerUpdate) {
        songUpdateListener = listenerUpdate;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ListFragment root is cast to ViewGroup so that a 50 dp toolbar can be added at the
        // top and a 50 dp ad bar at the bottom.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addToolbar(v, inflater);

        View adsBottom = inflater.inflate(R.layout.ads_layout_bot,null);
        adsBottom.setLayoutParams(new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getActivity(), 50),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        adsBottom.setBackgroundResource(R.drawable.tile_bg_menu);
        ((ViewGroup)v).addView(adsBottom);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        playMusicFromSearch = false;
        videoBox = getActivity().findViewById(R.id.video_box);
        // The 50 dp top and bottom padding keeps the first and last rows clear of the toolbar and
        // ad bar added in onCreateView.
        getListView().setPadding(0, Utils.dpToPx(getActivity(),50), 0, Utils.dpToPx(getActivity(),50));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setBackgroundColor(Color.WHITE);
        getListView().setDividerHeight(Utils.dpToPx(getActivity(), 1));
        getListView().setSmoothScrollbarEnabled(true);
        // Attached here rather than in onCreate because the list view exists only once the view
        // has been created.
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A header row takes position 0, so positions are shifted back by one to match videoList.
        if (l.getHeaderViewsCount() > 0) {
            position -= 1;  // skip the header row
        }
        if (position >= 0) {
            // Plays the clicked video, then updateTitleAndArtistFrom makes it the current song.
            SongModel vEntry = videoList.get(position);
            videoFragment.loadAndPlayVideoInVideoFragment(vEntry.getSongName(),
                    vEntry.getArtistName(), vEntry.getSongId(), position, vEntry.getVideoId());

            updateTitleAndArtistFrom(position);
        }
    }

    /**
     * Showing cancels any pending hide so the 5 s timer restarts; for example, two calls 3 s apart
     * hide the bar 5 s after the second call.
     */
    public void showButtonBar(boolean show) {
        if (show)
            handler.removeCallbacks(runnable);
        showButtonBar = show;
        if (show) {
            mPager.setCurrentItem(CustomFragment.INDEX_CONTROLLER_TAB, true);
        } else {
            mPager.setCurrentItem(CustomFragment.INDEX_TITLE_TAB, true);
        }
        if (showButtonBar) {
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Needs mAdapter from onCreateView and songUpdateListener; the favorite views are
     * null-checked, but the name views are not.
     */
    public void updateTitleAndArtistFrom(int position) {
        SongModel vEntry = videoList.get(position);
        mAdapter.getSongName().setText(vEntry.getSongName());
        mAdapter.getSongName().setSelected(true);
        mAdapter.getArtistName().setText(vEntry.getArtistName());
        // Every path that plays a song ends here, so this is where songIndex follows playback.
        songIndex = position;
        songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, vEntry.getSongName());

        if (mAdapter.getBtnFavorite() != null){
            Utils.checkButtonFavorite(mAdapter.getBtnFavorite(), videoList.get(songIndex));
        }

        if (mAdapter.getImgFavorite() != null){
            Utils.checkButtonFavorite(mAdapter.getImgFavorite(), videoList.get(songIndex));
        }
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setLabelVisibility(boolean visible) {
        adapter.setLabelVisibility(visible);
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    public void setShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void onPreviousBtnClick(View v) {
        // With every song deleted from the queue there is nothing to step to.
        if (videoList.isEmpty()) return;
        // Wraps from the first song to the last: with three songs, index 0 becomes -1 and then 2.
        songIndex--;
        if (songIndex < 0) {
            songIndex = videoList.size() - 1;
        }
        SongModel vEntry = videoList.get(songIndex);
        videoFragment.loadAndPlayVideoInVideoFragment(vEntry.getSongName(),
                vEntry.getArtistName(), vEntry.getSongId(), songIndex, vEntry.getVideoId());

        updateTitleAndArtistFrom(songIndex);
    }

    public void onShowSongInfoTab() {
        mPager.setCurrentItem(CustomFragment.INDEX_TITLE_TAB, true);
    }
    public void onNextBtnClick(View v) {
        // Wraps from the last song to the first: with three songs, index 2 becomes 3 and then 0.
        if (videoList.isEmpty()) return;
        songIndex++;
        if (songIndex >= videoList.size()) {
            songIndex = 0;
        }
        SongModel vEntry = videoList.get(songIndex);
        videoFragment.loadAndPlayVideoInVideoFragment(vEntry.getSongName(),
                vEntry.getArtistName(), vEntry.getSongId(), songIndex, vEntry.getVideoId());

        updateTitleAndArtistFrom(songIndex);
    }

    public void onRepeatClick(View v) {
        // The modulo keeps the value in 0..2 (2 becomes 3, then 0), and the value is persisted
        // under "repeat_mode". The icon follows the Params constants, and any value matching
        // neither of them shows the off icon.
        repeatMode++;
        repeatMode %= 3;
        AppController.getInstance().saveValueInt("repeat_mode", repeatMode);
        if (repeatMode == Params.REPEAT_MODE_ONE) {
            ((ImageView) v).setImageResource(R.drawable.bt_cntr_repeat_onesong);
        } else if (repeatMode == Params.REPEAT_MODE_ALL) {
            ((ImageView) v).setImageResource(R.drawable.bt_cntr_repeat_all);
        } else {
            ((ImageView) v).setImageResource(R.drawable.bt_cntr_repeat_off);
        }
    }

    private Dialog dlg;
    public void onReportClick(View v) {
        // The URL and song are read when the dialog opens, so the report names what was playing at
        // that moment, even if playback moves on.
        final String videoUrl = AppController.getInstance().getUrlVideoPlaying();
        final SongModel videoPlaying  = AppController.getInstance().getVideoPlaying();
        dlg = new Dialog(getActivity(), R.style.NewDialog1);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.report, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText editText = (EditText) view.findViewById(R.id.report_msg);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioContainer);
        // Preselects a reason, so a confirm without touching the radios still sends a label.
        radioGroup.check(R.id.radio_wrong_song);

        CustomDialog.showDialog(getActivity(), dlg, getString(R.string.report_title), view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";

                // The message is the checked button's label, then the comment after the
                // "<=comment=>" marker; label "X" with comment "Y" gives "X<=comment=>Y", and with
                // nothing checked the message starts with the marker.
                if (radioGroup.getCheckedRadioButtonId() != -1) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    View radioButton = radioGroup.findViewById(id);
                    int radioId = radioGroup.indexOfChild(radioButton);
                    RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                    msg = (String) btn.getText();
                }

                if (editText != null && editText.getText().toString().length() > 0) {
                    msg += "<=comment=>" + editText.getText().toString();
                }
                // The dialog closes before the report call, using the values captured when it
                // opened.
                dlg.cancel();
                AppController.getInstance().reportVideoNotFound(getActivity(), videoPlaying, videoUrl, true, msg);
            }
        }, null);
    }

    public void onShuffleClick(View v) {
        isShuffle = !isShuffle;
        // Persisted under "shuffle" so the setting is saved with AppController.
        AppController.getInstance().saveValueBoolean("shuffle", isShuffle);
        if (isShuffle) {
            ((ImageView) v).setImageResource(R.drawable.bt_cntr_shuffle_on);
        } else {
            ((ImageView) v).setImageResource(R.drawable.bt_cntr_shuffle_off);
        }
    }

    public boolean isPlayMusicFromSearch() {
        return playMusicFromSearch;
    }

    public void setPlayMusicFromSearch(boolean playMusicFromSearch) {
        this.playMusicFromSearch = playMusicFromSearch;
    }

    private void addInfoBar(View v, LayoutInflater inflater) {

    }

    /**
     * Builds the pager first so that mAdapter and mPager exist before any handler reaches them.
     */
    private void addToolbar(View v, LayoutInflater inflater) {
        View infoView = inflater.inflate(R.layout.toolbar_video, null);
        initViewPagerCircleIndicator(infoView);
        infoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getActivity(), 50),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        ((ViewGroup) v).addView(infoView);
    }

    /**
     * The pager holds the controller and title tabs, and the indicator is set up but kept
     * invisible. The pager starts on the controller tab with no hide posted, so it stays there
     * until showButtonBar(false) or onShowSongInfoTab.
     */
    private void initViewPagerCircleIndicator(View v) {
        mAdapter = new CustomFragmentAdapter(getChildFragmentManager(), this);
        mPager = (ViewPager) v.findViewById(R.id.profile_pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setVisibility(View.INVISIBLE);
        mPager.setCurrentItem(CustomFragment.INDEX_CONTROLLER_TAB);
    }

    /**
     * Does nothing until onCreateView has created mAdapter.
     */
    public void changeStateImage(boolean isPlaying){
        if (mAdapter != null){
            if (isPlaying){
                mAdapter.getBtnPlayPause().setImageResource(R.drawable.player_pause);
            }else{
                mAdapter.getBtnPlayPause().setImageResource(R.drawable.bt_cntr_play_on);
            }
        }
    }

    /**
     * Toggles through VideoFragment, and does nothing when none was given, as with the no-argument
     * constructor and no setData call.
     */
    public void onPlayPause(View v) {
        if (videoFragment != null) {
            if (videoFragment.isPlaying()) {
                videoFragment.pause();
            } else {
                videoFragment.playVideo();
            }
        }
    }

    /**
     * Static, filled from AppController in onCreate.
     */
    public static ImageFetcher imageFetcher;

    /**
     * Acts on the current song at songIndex. If the song is already in a playlist, a confirmation
     * removes it; otherwise a dialog lets the user pick or create a playlist.
     */
    @Override
    public void onClick(final View v) {
        if (videoList.isEmpty()) return;
        final MusicarcDatabase db = AppController.getInstance().getDatabase();
        final SongModel entry = videoList.get(songIndex);
        if (db.checkExistSongInPlaylist(entry.getSongId())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getActivity().getString(R.string.msg_playlist_confirm_removing))
                    .setPositiveButton(getActivity().getString(R.string.btn_accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing clears the song's favorite flag and playlist id, so
                                    // its views and the broadcast show it as no longer saved.
                                    db.deleteSongFromPlaylist(entry.getSongId());
                                    entry.setFavorited(false);
                                    entry.setPlaylistId(0);
                                    AppController.getInstance().notifyFavoriteChanged();
                                    AppController.getInstance().increasePlaylistAvailable();

                                    if ( VideoListFragment.this.adapter != null){
                                        VideoListFragment.this.adapter.notifyDataSetChanged();
                                    }

                                    if (mAdapter.getBtnFavorite() != null){
                                        Utils.checkButtonFavorite(mAdapter.getBtnFavorite(), entry);
                                    }
                                    ((BaseAdapter)getListAdapter()).notifyDataSetChanged();

                                    // Lets other registered screens, and this fragment's own
                                    // receiver, refresh their favorite state and lists.
                                    Intent intent = new Intent("UPDATE_LISTSONG_FROM_INTENT");
                                    intent.putExtra("song", entry);
                                    getActivity().sendBroadcast(intent);
                                }
                            })
                    .setNegativeButton(getActivity().getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

            AlertDialog ad = dialog.create();
            ad.show();
        } else {
            // Playlists are loaded into playlistView by GetPlaylistTask, while create and cancel
            // both close the dialog.
            final Dialog dlg = new Dialog(getActivity(), R.style.NewDialog);
            dlg.setCanceledOnTouchOutside(true);

            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.select_playlist, null, false);
            ListView playlistView = (ListView) layout.findViewById(R.id.lst_select_playlist);
            Button create = (Button) layout.findViewById(R.id.btn_create_playlist);
            Button cancel = (Button) layout.findViewById(R.id.btn_cancel_select_playlist);
            GetPlaylistTask task = new GetPlaylistTask(playlistView, getActivity(), layout);
            task.execute();
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.createPlaylist (mAdapter.getBtnFavorite(), entry, getActivity(), adapter);
                    dlg.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            // Picking a playlist is handled by CustomOnItemClickListener, which is given the
            // favorite button, list adapter, dialog and song.
            playlistView.setOnItemClickListener(new CustomOnItemClickListener(getActivity(), mAdapter.getBtnFavorite(),
                    adapter, dlg, entry));
            dlg.setContentView(layout);
            dlg.show();
        }
    }

    @Override
    public void onDeleteSong(int indexDelete) {
        videoList.remove(indexDelete);
        // Deleting the last song while it plays leaves the index on the new last one.
        if (indexDelete < songIndex || (songIndex == videoList.size() && songIndex > 0))
            songIndex--;
        adapter.notifyDataSetChanged();
        // Passes the same index on to VideoFragment after this list and adapter are updated.
        videoFragment.deleteSong(indexDelete);
    }

    public class CheckAllVideoTask extends AsyncTask<Void, Void, Void>{

        /**
         * checkAllVideoId and videos are set only through the constructor.
         */
        private int checkAllVideoId = 0;
        private ArrayList<SongModel> videos = new ArrayList<>();

        public CheckAllVideoTask(int checkAllVideoId, ArrayList<SongModel> videos){
            this.checkAllVideoId = checkAllVideoId;
            // Keeps the caller's list reference, and the empty list from the initializer is
            // dropped.
            this.videos = videos;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < videos.size(); i++){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
