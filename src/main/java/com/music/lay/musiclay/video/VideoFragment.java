/*
 * Plays a list of related songs in an embedded YouTube player and moves through the list by repeat
 * and shuffle modes that a list fragment supplies. A song that already has a video id loads at
 * once through setVideoId. Otherwise its id is first looked up through the music API, and a
 * counter drops replies to superseded lookups. The player exists only after
 * onInitializationSuccess; until then setVideoId just records the id, which is loaded once
 * initialization finishes. relatedSongs, currentPlayingIndex and the shuffle history listPlayed
 * are shared by every path, and setListenerSongUpdate supplies the listener and list fragment
 * those paths call into.
 */
package com.music.lay.musiclay.video;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.music.lay.musiclay.BaseTabActivity;
import com.music.lay.musiclay.RankingActivity;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.custom.CustomDialog;
import com.music.lay.musiclay.listener.OnSongUpdate;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.utils.JSONHelper;
import com.music.lay.musiclay.utils.Params;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the initialization callback and the playback listener, so it both receives
 * the player and mirrors play and pause states onto the list fragment's button image.
 */
public class VideoFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener, com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener {
    /**
     * Set whenever a new track is picked; loadSongByArtist and loadSongByTitle read its artist id
     * and name, so one of the picking paths must have run before them.
     */
    private SongModel song;//current selected song object

    /**
     * currentPlayingIndex and every entry of listPlayed are positions in this list, so any change
     * to its order or size must keep them in step.
     */
    private ArrayList<SongModel> relatedSongs = new ArrayList<>();//these are related songs to current song
    /**
     * Read from AppController before each initialize call.
     */
    private String youtubeKey;
    /**
     * Last id passed to setVideoId; compared against to tell a reload from a new song, and loaded
     * once the player is ready.
     */
    private String videoId;
    /**
     * Null before initialization succeeds, after a failure and after onDestroy; isPlaying and
     * pause check for it, while several other methods call it directly.
     */
    private YouTubePlayer player = null;

    /**
     * Created for each new player in onInitializationSuccess so end and error events drive
     * repeatOrReshuffle.
     */
    private CustomPlayerStateChangeListener listener;
    private OnSongUpdate songUpdateListener;
    private VideoListFragment listFragment;

    /**
     * Index of the song currently playing
     */
    private int currentPlayingIndex = 0;
    /**
     * Keeps a second artist or title load from starting while one is in flight; every response and
     * error callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Indices already played in the current shuffle pass; cleared whenever the list is replaced so
     * stale positions are not carried over.
     */
    private ArrayList<Integer> listPlayed = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    /**
     * Bumped on every load request; a search callback acts only if it still matches the value it
     * captured.
     */
    private int loadingID = 0;
    /**
     * Held in a field so the report dialog's click handler can cancel it.
     */
    private Dialog dlg;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * Requests a fresh player asynchronously, as onCreate does, and restarts from the first index;
     * the player arrives later in onInitializationSuccess.
     */
    public void initializeVideo() {
        youtubeKey = AppController.getInstance().getYouTubeKey();
        initialize(youtubeKey, this);
        currentPlayingIndex = 0;
    }

    public void setListenerSongUpdate(OnSongUpdate listenerUpdate, VideoListFragment list) {
        songUpdateListener = listenerUpdate;
        listFragment = list;
    }

    /**
     * The list reference is stored as given, and the shuffle history is cleared because its
     * indices described the previous list.
     */
    public void setRelateSongs(ArrayList<SongModel> relatedSongs) {
        this.relatedSongs = relatedSongs;
        listPlayed.clear();
        ((BaseTabActivity)getActivity()).setEnableNowPlaying(true);
    }

    /**
     * Removing an earlier song shifts the current one down, so the index follows it: current 3,
     * delete 1, and the same song is now at 2. Deleting the current index itself leaves the index
     * on the song that moved into that slot.
     */
    public void deleteSong(int delIndex){
        this.relatedSongs.remove(delIndex);
        if (delIndex < currentPlayingIndex)
            currentPlayingIndex--;
    }

    /**
     * Appending leaves existing positions unchanged, so the index and shuffle history stay valid.
     */
    public void addRelateSongs(ArrayList<SongModel> relatedSongs) {
        this.relatedSongs.addAll(relatedSongs);
        ((BaseTabActivity)getActivity()).setEnableNowPlaying(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key and start-up sequence as initializeVideo.
        youtubeKey = AppController.getInstance().getYouTubeKey();
        initialize(youtubeKey, this);
        currentPlayingIndex = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Returning false from the listener lets the touch reach the player controls while still
        // revealing the button bar.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listFragment != null)
                    listFragment.showButtonBar(true);
                return false;
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        //release video
        if (player != null) {
            // Released before super.onDestroy, and nulled so later isPlaying and pause calls see
            // no player.
            player.release();
            Log.v("", "release YOUTUBE PLAYERRRRRRRR");
            player = null;
        }

        super.onDestroy();
    }

    /**
     * Needs an initialized player.
     */
    public void setFullscreen(boolean b) {
        player.setFullscreen(b);
    }

    /**
     * index must be a valid position in relatedSongs. Any exception in the body, including a bad
     * index or a missing listener, is caught and printed, and the steps after it are skipped.
     */
    public void setVideoId(String videoId, int index) {
        if (videoId != null) {
            try {
                // A new id loads the video and adds the song to history. The same id reloads it
                // without a history entry. With no player yet, only the id and the index are
                // stored, and the title and current song below are still updated.
                if (!videoId.equals(this.videoId)) {
                    this.videoId = videoId;
                    currentPlayingIndex = index;
                    if (player != null) {
                        player.loadVideo(videoId);
                        songUpdateListener.onSongUpdate(Params.RESET_DRAG_PANEL, "");
                        AppController.getInstance().addToHistory(relatedSongs.get(index));
                    }
                } else if (videoId.equals(this.videoId) && player != null) {
                    player.loadVideo(videoId);
                    currentPlayingIndex = index;
                    songUpdateListener.onSongUpdate(Params.RESET_DRAG_PANEL, "");
                }

                Log.v("", relatedSongs.size() + " setTitle:::" + relatedSongs.get(index).getSongName());
                ((RankingActivity) getActivity()).setTitle(relatedSongs.get(index).getSongName());

                // The list fragment is told about currentPlayingIndex, which only changes above
                // when the id is new or a player exists.
                listFragment.updateTitleAndArtistFrom(currentPlayingIndex);

                //set current and url video playing
                AppController.getInstance().setVideoPlaying(relatedSongs.get(index));
                // The watch URL is built from the bare id.
                AppController.getInstance().setUrlVideoPlaying("https://www.youtube.com/watch?v=" + videoId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pause() {
        if (player != null)
            player.pause();
    }

    /**
     * Needs an initialized player.
     */
    public void playVideo() {
        if (!player.isPlaying())
            player.play();
    }

    /**
     * Runs when a video ends or fails and picks what plays next. REPEAT_MODE_ONE replays the same
     * video, REPEAT_MODE_ALL loops the list, and any other mode stops after the last song.
     */
    public void repeatOrReshuffle() {
        Log.v("", "repeatOrReshuffle" + this);
        if (listFragment == null)
            Log.v("", "repeatOrReshuffle null");
        else {
            Log.v("", "repeatOrReshuffle notnull");
            Log.v("", "repeatOrReshuffle mode" + listFragment.getRepeatMode());
            if (listFragment.getRepeatMode() == Params.REPEAT_MODE_ONE) {
                player.play();
                Log.v("", "repeatOrReshuffle REPEAT_MODE_ONE");
            } else if (listFragment.getRepeatMode() == Params.REPEAT_MODE_ALL) {
                if (relatedSongs != null && relatedSongs.size() > 1) {
                    // At the last index the position is set to -1 so the increment below wraps to
                    // 0: with 5 songs, index 4 becomes -1 and then 0.
                    if (currentPlayingIndex >= relatedSongs.size() - 1) {
                        currentPlayingIndex = -1;
                    }

                    if (listFragment.isShuffle()) {
                        // A pass starts with the current index in the history, so the random pick
                        // avoids it; when every song has played, the next pass starts the same way.
                        // After the wrap above, that index may be -1.
                        if (listPlayed.isEmpty() || listPlayed.size() >= relatedSongs.size()) {
                            listPlayed.clear();

                            //add current index to list
                            listPlayed.add(currentPlayingIndex);
                        }
                        // Rejection sampling; it ends because the history holds fewer entries than
                        // there are songs, so at least one valid index is still unplayed.
                        Random r = new Random();
                        int rd = r.nextInt(relatedSongs.size());
                        while (listPlayed.contains(rd)) {
                            rd = r.nextInt(relatedSongs.size());
                        }
                        listPlayed.add(rd);
                        currentPlayingIndex = rd;
                    } else {
                        currentPlayingIndex++;
                    }
                    // The title is pushed to the listener before the load so the UI updates even
                    // while a video id is still being looked up.
                    song = relatedSongs.get(currentPlayingIndex);
                    songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, song.getSongName());
                    loadAndPlayVideoInVideoFragment(song.getSongName(), song.getArtistName(), song.getSongId(), currentPlayingIndex, song.getVideoId());
                } else {
                    // With one song or fewer there is nothing to advance to, so the same video
                    // replays.
                    player.play();
                }
            } else {
                if (listFragment.isShuffle()) {
                    Log.v("", "repeatOrReshuffle isShuffle");
                    // With one song or fewer nothing is loaded and playback stays stopped.
                    if (relatedSongs.size() > 1) {
                        // Each song plays once: after a whole pass playback stops, and the next
                        // pass starts afresh.
                        if (listPlayed.size() >= relatedSongs.size()) {
                            listPlayed.clear();
                            return;
                        }
                        // The first pick of a pass records the song just finished so the draw
                        // cannot choose it again.
                        if (listPlayed.isEmpty()) {
                            listPlayed.add(currentPlayingIndex);
                        }
                        Random r = new Random();
                        int rd = r.nextInt(relatedSongs.size());
                        while (listPlayed.contains(rd)) {
                            rd = r.nextInt(relatedSongs.size());
                        }
                        listPlayed.add(rd);
                        currentPlayingIndex = rd;
                        song = relatedSongs.get(currentPlayingIndex);
                        songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, song.getSongName());
                        loadAndPlayVideoInVideoFragment(song.getSongName(), song.getArtistName(), song.getSongId(), currentPlayingIndex, song.getVideoId());
                    }
                } else {
                    // Sequential mode without repeat stops at the last song instead of wrapping.
                    if (currentPlayingIndex < relatedSongs.size() - 1) {
                        currentPlayingIndex++;
                        song = relatedSongs.get(currentPlayingIndex);
                        songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, song.getSongName());
                        loadAndPlayVideoInVideoFragment(song.getSongName(), song.getArtistName(), song.getSongId(), currentPlayingIndex, song.getVideoId());
                    }
                }
            }
        }
    }

    /**
     * A non-blank video_id plays directly. Otherwise songId is looked up and the first parsed id
     * is played at position.
     */
    public void loadAndPlayVideoInVideoFragment(String videoName, String artistName, final String songId, final int position, final String video_id) {
        if (video_id != null && video_id.trim().length() > 0) {
            // A search still in flight is for a song no longer wanted.
            loadingID ++;
            setVideoId(video_id, position);

            Log.v("videofragment", "videoId:" + video_id);
        } else {
            // Each load bumps this counter and the callback keeps its own copy, so only the
            // newest load acts on a search response. A late reply to an older request finds a
            // higher counter and is dropped.
            loadingID ++;
            final int tempID = loadingID;
            // The lookup is asynchronous. Errors are only logged, so the previous video stays
            // loaded.
            AppController.getInstance().getMusicApiClient().searchVideo(songId, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    //Check if this is latest response
                    if (tempID == loadingID) {
                        Log.v("", songId + " loadAndPlayVideoInVideoFragment data:" + data);
                        // position is the index captured at request time, not the current index
                        // when the reply arrives.
                        onSearchVideoResponse(data, position);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("loadAndPlayVideoI", "error: " + error.getMessage());
                }
            });
        }
    }

    /**
     * When no id is parsed, a report dialog opens. Sending the report removes the song at position,
     * refreshes the list and broadcasts the change.
     */
    private void onSearchVideoResponse(String data, final int position) {
        // Extracts the YouTube id from the search JSON; a null or blank result means no playable
        // video was found.
        String videoId = JSONHelper.parseJsonVideoGetYoutubeId(data);
        if (videoId == null || videoId.trim().length() == 0) {
            dlg = new Dialog(getActivity(), R.style.NewDialog1);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.report, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText editText = (EditText) view.findViewById(R.id.report_msg);
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioContainer);
            // Preselects the not-found reason so a report sent without changes still carries a
            // message.
            radioGroup.check(R.id.radio_not_found_song);

            CustomDialog.showDialog(getActivity(), dlg, getString(R.string.report_title), view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is the chosen radio button's label, followed by the marker
                    // "<=comment=>" and the typed text when a comment was entered.
                    String msg = "";
                    // -1 means no radio button is checked, and the label part is left empty.
                    if (radioGroup.getCheckedRadioButtonId() != -1) {
                        int id = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(id);
                        // Maps the checked view id to its child position and back to the button to
                        // read its text.
                        int radioId = radioGroup.indexOfChild(radioButton);
                        RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                        msg = (String) btn.getText();
                    }
                    if (editText != null && editText.getText().toString().length() > 0) {
                        msg += "<=comment=>" + editText.getText().toString();
                    }
                    dlg.cancel();

                    // Reported before removal, because the report reads the song still at
                    // position.
                    AppController.getInstance().reportVideoNotFound(getActivity(), relatedSongs.get(position), "", false, msg);

                    // Removing the song at position shifts every later index down by one.
                    // Decrementing keeps the index on the same song, or on the one before when the
                    // removed song was the current one.
                    if (currentPlayingIndex >= position)
                        currentPlayingIndex--;
                    relatedSongs.remove(position);
                    listFragment.refreshData(position);
                    // Broadcast so other screens holding the song list can reload it.
                    Intent intent = new Intent("UPDATE_LISTSONG_FROM_INTENT");
                    getActivity().sendBroadcast(intent);

                }
            }, null);

        }

        // Runs even when the dialog was shown; with a null id setVideoId does nothing.
        setVideoId(videoId, position);
    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean restored) {
        this.player = player;
        this.player.addFullscreenControlFlag(8);
        this.player.setPlaybackEventListener(this);

        // The hosting activity must implement YouTubePlayer.OnFullscreenListener, or this cast
        // throws.
        this.player.setOnFullscreenListener((YouTubePlayer.OnFullscreenListener) getActivity());

        listener = new CustomPlayerStateChangeListener(player);
        this.player.setPlayerStateChangeListener(listener);
        // A restored player keeps its own video, so only a fresh player loads the pending id.
        if (!restored && videoId != null)
            this.player.loadVideo(videoId);
    }

    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        player = null;
    }

    @Override
    public void onBuffering(boolean arg0) {
    }

    @Override
    public void onPaused() {
        if (listFragment != null)
            listFragment.changeStateImage(false);
    }

    @Override
    public void onPlaying() {
        if (listFragment != null)
            listFragment.changeStateImage(true);
    }

    @Override
    public void onSeekTo(int arg0) {
    }

    @Override
    public void onStopped() {
        if (listFragment != null)
            listFragment.changeStateImage(false);
    }

    /**
     * Replaces the list with the first page of the current song's artist and plays its first
     * track. An empty result or an error falls back to a title search. isLoading is cleared before
     * that fallback so its guard lets it run.
     */
    private void loadSongByArtist() {
        if (!isLoading) {
            isLoading = true;

            AppController.getInstance().showProgressDialog(getActivity());

            AppController.getInstance().getMusicApiClient().getSongsOfArtist(song.getArtistId(), 1, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    isLoading = false;

                    AppController.getInstance().hideProgressDialog();
                    ArrayList<SongModel> list = JSONHelper.parseJsonArtist2Songs(data);
                    if (list != null && list.size() > 0) {
                        // The list is changed in place, so anything holding the same reference
                        // sees the new songs.
                        relatedSongs.clear();
                        relatedSongs.addAll(list);

                        listPlayed.clear();

                        // A fresh list starts from its first song with an empty shuffle history.
                        currentPlayingIndex = 0;
                        song = relatedSongs.get(currentPlayingIndex);
                        // Raw JSON is forwarded so the listener can rebuild its own list before
                        // the title update.
                        songUpdateListener.onSongUpdate(Params.UPDATE_LISTSONG, data);
                        songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, song.getSongName());
                        loadAndPlayVideoInVideoFragment(song.getSongName(), song.getArtistName(), song.getSongId(), currentPlayingIndex, song.getVideoId());
                    } else
                        loadSongByTitle();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    AppController.getInstance().hideProgressDialog();
                    loadSongByTitle();
                }
            });
        }
    }

    /**
     * Searches by the current song's name and plays the first result. An empty result or an error
     * leaves the current list and playback as they were.
     */
    private void loadSongByTitle() {
        if (!isLoading) {
            isLoading = true;
            AppController.getInstance().showProgressDialog(getActivity());

            AppController.getInstance().getMusicApiClient().searchSong(song.getSongName(), 1, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    isLoading = false;
                    AppController.getInstance().hideProgressDialog();
                    ArrayList<SongModel> songList = JSONHelper.parseJsonSearchSingle2Songs(data);
                    if (songList != null && songList.size() > 0) {
                        relatedSongs.clear();
                        relatedSongs.addAll(songList);

                        listPlayed.clear();

                        currentPlayingIndex = 0;
                        song = relatedSongs.get(currentPlayingIndex);
                        songUpdateListener.onSongUpdate(Params.UPDATE_LISTSONG, data);
                        songUpdateListener.onSongUpdate(Params.UPDATE_TITLE, song.getSongName());
                        loadAndPlayVideoInVideoFragment(song.getSongName(), song.getArtistName(), song.getSongId(), currentPlayingIndex, song.getVideoId());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    AppController.getInstance().hideProgressDialog();
                }
            });
        }
    }

    /**
     * Bound to one player instance. End and error events both call repeatOrReshuffle, so an
     * unplayable video is skipped the same way a finished one is advanced.
     */
    private class CustomPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        private YouTubePlayer player;

        public CustomPlayerStateChangeListener(YouTubePlayer player) {
            this.player = player;
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            if (player != null)
                repeatOrReshuffle();
        }

        @Override
        public void onLoaded(String videoId) {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onVideoEnded() {
            if (player != null)
                repeatOrReshuffle();
        }

        @Override
        public void onVideoStarted() {
        }
    }
}
