/*
 * Hosts the main tabbed screen. Tab fragments are swapped into frame_container, a bottom bar
 * selects tabs, and a DraggablePanel holds a video player on top with its song list below.
 * onCreate overlays the ranking layout as a transparent layer, then opens either a playlist (when
 * the intent has extras) or the ranking tab, and finally builds the player through
 * initVideoPlayer. The panel listeners, layout and onSongUpdate keep the title, the bottom bar and
 * the action-bar player in step with the panel state. onBackPressed chooses between popping a
 * fragment, minimizing the player and asking whether to exit.
 */
package com.music.lay.musiclay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.fragment.BaseFragment;
import com.music.lay.musiclay.fragment.HistoryFragment;
import com.music.lay.musiclay.fragment.PlaylistFragment;
import com.music.lay.musiclay.fragment.RankingFragment;
import com.music.lay.musiclay.fragment.SearchFragment;
import com.music.lay.musiclay.listener.OnSongUpdate;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.Params;
import com.music.lay.musiclay.utils.Utils;
import com.music.lay.musiclay.video.VideoFragment;
import com.music.lay.musiclay.video.VideoListFragment;
import com.obvelix.musictv.R;

import java.util.ArrayList;

/**
 * Also acts as the listener for the interstitial ad buttons, YouTube fullscreen changes and song
 * updates sent by the video fragments.
 */
public class RankingActivity extends BaseTabActivity implements InterstitialAds.OnInterstitialAdsEventListener, YouTubePlayer.OnFullscreenListener, OnSongUpdate {

    /**
     * onCreate looks fragments up by these tags and removes them when it resets to the ranking
     * tab.
     */
    public static final String TAG_VIDEOFRAGMENT = "TAG_DRAGVIEW";
    public static final String TAG_LISTFRAGMENT = "TAG_LISTVIEW";
    private int selectedPosition = 0;

    ActionBarPaddedFrameLayout videoView;
    TextView activityTitle;
    View bottombarContainer;
    /**
     * Portrait sizes of the panel, captured once in initializeDraggablePanel; layout writes them
     * back after fullscreen has set the margins to zero.
     */
    private int topHeight = 0, topMargin = 0, botMargin = 0;
    /**
     * One list object, shared by reference with RankingFragment and VideoListFragment; it starts
     * empty.
     */
    private ArrayList<SongModel> songList = new ArrayList<SongModel>();

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("", "begin onCreate");
        // The screen stays on while this window is visible, so the screen timeout does not
        // interrupt video playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_container);
        Log.e("", "begin LayoutInflater");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added by hand, so its root becomes a direct child of
        // frame_container.
        View activityView = inflater.inflate(R.layout.activity_ranking, null, false);
        frameLayout.addView(activityView);
        // The tab fragments go into frame_container too: this copy keeps only the bottom bar and
        // the player panel, and stays above them.
        activityView.findViewById(R.id.btn_tab_change_container).setVisibility(View.GONE);
        activityView.findViewById(R.id.listview).setVisibility(View.GONE);
        activityView.findViewById(R.id.pull_refresh_grid).setVisibility(View.GONE);
        // Removing the background lets fragments placed in the same container show through this
        // layer.
        activityView.setBackgroundResource(0);
        ViewCompat.setTranslationZ(activityView, 1);
        Log.e("", "begin activity_ranking");
        Bottombar.getInstance().setActiveTab(Bottombar.TAB_RANKING);
        Bottombar.getInstance().appendTo(this, R.id.bottombar);
        Log.e("", "begin Bottombar ok");
        // Registered before the transactions below, so their commits already report to the
        // listener.
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());
        Bundle bundle = getIntent().getExtras();
        // Any extras at all select the playlist path; if playlist_id is absent, pId is null and is
        // passed on as it is.
        if (bundle != null) {
            // This overrides the ranking tab set above so the playlist tab is highlighted.
            Bottombar.activeTab = Bottombar.TAB_PLAYLIST;
            Bottombar.getInstance().switchBackGround();
            String pId = bundle.getString("playlist_id");
            PlaylistFragment playlistFragment = new PlaylistFragment(pId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.diagslide_enter, R.anim.diagslide_leave);
            // This branch does not add the transaction to the back stack, unlike the ranking
            // branch.
            ft.replace(R.id.frame_container, playlistFragment, playlistFragment.TAG);
            ft.commit();
        } else {
            RankingFragment rankingFragment = new RankingFragment(songList);
            overridePendingTransition(R.anim.diagslide_enter, R.anim.diagslide_leave);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            //reset
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Video and list fragments left from an earlier run are removed in the same
            // transaction.
            Fragment existing = fragmentManager.findFragmentByTag(TAG_VIDEOFRAGMENT);
            if (existing != null) {
                ft.remove(existing);
            }

            existing = fragmentManager.findFragmentByTag(TAG_LISTFRAGMENT);
            if (existing != null) {
                ft.remove(existing);
            }

            ft.replace(R.id.frame_container, rankingFragment, rankingFragment.TAG);
            ft.addToBackStack(rankingFragment.TAG);
            ft.commit();
            // The key is only ever added, so this startup ad appears at most once while
            // AppController's shared map holds it.
            if(!AppController.getInstance().getSharedMem().containsKey("ads_shown")){
                InterstitialAds ads = new InterstitialAds();
                ads.setDialogType(InterstitialAds.DIALOG_TYPE_OK);
                ads.show(this, InterstitialAds.STARTAPP);
                AppController.getInstance().getSharedMem().put("ads_shown", true);
            }
        }
        bottombarContainer = findViewById(R.id.bottombar);
        TAG = RankingActivity.class.getSimpleName();
        // Runs after bottombarContainer is set, because the panel listeners registered here change
        // its visibility.
        initVideoPlayer();
    }

    /**
     * On each back-stack change, walks the attached fragments from last to first and calls
     * onBackToTop on the first one that has a tag and is a BaseFragment; untagged fragments and
     * fragments of other types are skipped. The count used is the size of getFragments, not the
     * back-stack depth.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null && manager.getFragments() != null) {
                    int backStackEntryCount = manager.getFragments().size();
                    if (backStackEntryCount == 0) {
                        return;
                    }
                    for (int i = backStackEntryCount - 1; i >= 0; i--) {
                        Fragment f = manager.getFragments().get(i);
                        if (f != null) {
                            Log.v("", f.getClass().getSimpleName() + " OnBackStackChangedListener" + f.getTag());
                        }
                        if (f != null && f.getTag() != null) {
                            if (f instanceof BaseFragment) {
                                BaseFragment sf = ((BaseFragment) f);
                                sf.onBackToTop();
                                break;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Maps a Bottombar tab id to a new fragment and passes it to the two-argument changeFragment.
     * Only the ranking fragment gets the shared songList, and an unknown id does nothing.
     */
    public void changeFragment(int tabID) {
        switch (tabID) {
            case Bottombar.TAB_RANKING:
                RankingFragment rankingFragment = new RankingFragment(songList);
                changeFragment(rankingFragment, true);
                break;
            case Bottombar.TAB_HISTORY:
                HistoryFragment historyFragment = new HistoryFragment();
                changeFragment(historyFragment, true);
                break;
            case Bottombar.TAB_PLAYLIST:
                PlaylistFragment playlistFragment = new PlaylistFragment();
                changeFragment(playlistFragment, true);
                break;
            case Bottombar.TAB_SEARCH:
                SearchFragment searchFragment = new SearchFragment();
                changeFragment(searchFragment, true);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Before the base resume, the list under the player is shown only when the panel is
        // maximized, which matches what onMaximized and onMinimized do.
        if (draggablePanel != null) {
            if (draggablePanel.isMaximized()) {
                draggablePanel.showBottomFragment(true);
            } else {
                draggablePanel.showBottomFragment(false);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The list is made visible on pause; onResume hides it again when the panel is not
        // maximized.
        draggablePanel.showBottomFragment(true);
        super.onPause();
        AppController.getInstance().hideProgressDialog();
    }

    /**
     * videoFragment must exist before the panel is built, because both the panel and
     * VideoListFragment take it; the YouTube service check comes last.
     */
    private void initVideoPlayer() {
        videoFragment = new VideoFragment();
        videoFragment.initializeVideo();
        if (videoFragment == null)
            AppController.getInstance().showToast("null videoFragment");
        initializeDraggablePanel();
        checkYouTubeApi();
    }

    private void initializeDraggablePanel() {
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        // Both fragments and the listeners are set before initializeView, and the panel then
        // starts minimized.
        draggablePanel.setTopFragment(videoFragment);

        videoListFragment = new VideoListFragment(this, songList, videoFragment);
        videoListFragment.setListenerSongUpdate(this);
        // Both video fragments report song changes back to onSongUpdate, and the player is also
        // given the list fragment.
        videoFragment.setListenerSongUpdate(this, videoListFragment);
        draggablePanel.setBottomFragment(videoListFragment);
        draggablePanel.setClickToMaximizeEnabled(true);

        hookDraggablePanelListeners();
        draggablePanel.initializeView();
        draggablePanel.minimize();
        // These are read after minimize and are the portrait values that layout restores. The
        // casts need the panel's parent to be a RelativeLayout and the draggable view's parent to
        // be a FrameLayout; otherwise a ClassCastException is thrown.
        topHeight = draggablePanel.getTopFragmentHeight();
        topMargin = ((RelativeLayout.LayoutParams) draggablePanel.getLayoutParams()).topMargin;
        botMargin = ((FrameLayout.LayoutParams) draggablePanel.getDraggableView().getLayoutParams()).bottomMargin;
    }

    private void hookDraggablePanelListeners() {
        // Maximizing shows the song title, share/report and the list, and hides the bottom bar and
        // the action-bar player. Minimizing does the reverse and restores the tab name saved in
        // AppController.
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                SongModel m = AppController.getInstance().getVideoPlaying();
                // With no song playing, the title is left as it was.
                if (m != null)
                    setTitle(m.getSongName());
                showShareAndReport(true);
                bottombarContainer.setVisibility(View.GONE);
                draggablePanel.showBottomFragment(true);
                showPlayerInActionBar(false);
            }

            @Override
            public void onMinimized() {
                showShareAndReport(false);
                setTitle(AppController.getInstance().getTabNameBeforePlayingVideo());
                draggablePanel.showBottomFragment(false);
                bottombarContainer.setVisibility(View.VISIBLE);
                showPlayerInActionBar(true);
            }

            @Override
            public void onClosedToLeft() {
                // Swiping the player off either side pauses it and does not release it, so
                // RESET_DRAG_PANEL in onSongUpdate can bring it back.
                videoFragment.pause();
                showShareAndReport(false);
                showPlayerInActionBar(true);
            }

            @Override
            public void onClosedToRight() {
                videoFragment.pause();
                showShareAndReport(false);
                showPlayerInActionBar(true);
            }
        });
    }

    private void checkYouTubeApi() {
        YouTubeInitializationResult errorReason =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);
        // SUCCESS is never user-recoverable, so it reaches the next test and is skipped.
        // Recoverable errors get the library's dialog with request code RECOVERY_DIALOG_REQUEST,
        // and other failures get a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, Params.RECOVERY_DIALOG_REQUEST).show();
        } else if (errorReason != YouTubeInitializationResult.SUCCESS) {
            String errorMessage =
                    String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isFullscreen is an inherited field that layout reads; exactly one of FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN stays set after each call.
     */
    @Override
    public void onFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        layout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layout();
    }

    /**
     * Chooses one of three sizings and tests fullscreen before orientation, so fullscreen applies
     * in either orientation.
     */
    private void layout() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (isFullscreen) {
            if (draggablePanel != null) {
                // The top view takes the whole display height, dragging is switched off, and both
                // margins go to zero so the video covers the screen.
                draggablePanel.setTopViewHeight(size.y);
                draggablePanel.setTouchEnabled(false);
                RelativeLayout.LayoutParams lo = (RelativeLayout.LayoutParams) draggablePanel.getLayoutParams();
                lo.topMargin = 0;
                draggablePanel.setLayoutParams(lo);
                FrameLayout.LayoutParams loDragView = (FrameLayout.LayoutParams) draggablePanel.getDraggableView().getLayoutParams();
                loDragView.bottomMargin = 0;
                draggablePanel.getDraggableView().setLayoutParams(loDragView);
            }
            Utils.setLayoutSize(videoFragment.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else if (isPortrait) {
            if (draggablePanel != null) {
                // Portrait restores the height and margins saved in initializeDraggablePanel and
                // turns dragging back on.
                draggablePanel.setTopViewHeight(topHeight);
                RelativeLayout.LayoutParams lo = (RelativeLayout.LayoutParams) draggablePanel.getLayoutParams();
                lo.topMargin = topMargin;
                draggablePanel.setLayoutParams(lo);
                draggablePanel.setTouchEnabled(true);
                FrameLayout.LayoutParams loDragView = (FrameLayout.LayoutParams) draggablePanel.getDraggableView().getLayoutParams();
                loDragView.bottomMargin = botMargin;
                draggablePanel.getDraggableView().setLayoutParams(loDragView);
            }
            Utils.setLayoutSize(videoFragment.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            if (draggablePanel != null) {
                draggablePanel.setTouchEnabled(true);
            }
            // In landscape the video gets three quarters of the width minus padding. A width of
            // 1280 px gives 1280 - 320 = 960 px, less the padding; integer division truncates the
            // quarter. The height wraps the content.
            int screenWidth = Utils.dpToPx(this, getResources().getConfiguration().screenWidthDp);
            int videoWidth = screenWidth - (screenWidth / 4) - Utils.dpToPx(this, Params.LANDSCAPE_VIDEO_PADDING_DP);
            Utils.setLayoutSize(videoFragment.getView(), videoWidth, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        AppController.getInstance().hideProgressDialog();
        // An open drawer takes the back press first, and nothing else happens.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // ads is set in the exit branch below and is never cleared in this class, so once the
            // exit dialog has been created, later presses reach the toast branch instead.
            if(ads == null) {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null && manager.getFragments() != null) {
                    // With no attached fragments the press is ignored; this method never calls the
                    // base back handling.
                    int backStackEntryCount = manager.getFragments().size();
                    if (backStackEntryCount == 0) {
                        return;
                    }
                    // This first pass only logs the fragments, from top to bottom.
                    for (int i = backStackEntryCount - 1; i >= 0; i--) {
                        Fragment f = manager.getFragments().get(i);
                        if (f != null) {
                            Log.v("", f.getClass().getSimpleName() + " onBackPressed" + f.getTag());
                        }
                    }
                    //find top BaseFragment
                    for (int i = backStackEntryCount - 1; i >= 0; i--) {
                        Fragment f = manager.getFragments().get(i);
                        if (f != null && f.getTag() != null) {
                            Log.v("", f.getClass().getSimpleName() + " tag" + f.getTag());
                            if (f instanceof BaseFragment) {
                                BaseFragment sf = ((BaseFragment) f);
                                Log.v("", f.getClass().getSimpleName() + " type" + sf.type);
                                // Only the topmost tagged BaseFragment is handled. A non-zero type
                                // pops one back-stack entry; type 0 leads to the player or exit
                                // steps.
                                if (sf.type != 0) {
                                    manager.popBackStack();
                                } else {
                                    // An expanded player that is visible and not swiped away is
                                    // minimized first, so leaving the app takes another back
                                    // press.
                                    if (draggablePanel != null && !draggablePanel.isMinimized() && !draggablePanel.isClosedAtLeft() && !draggablePanel.isClosedAtRight()
                                            && draggablePanel.getVisibility() == View.VISIBLE) {
                                        draggablePanel.minimize();
                                        Log.v("", f.getClass().getSimpleName() + " minimize()");
                                    } else {
                                        // app_exit is recorded in the shared map and isExitApp is
                                        // set, so the ad's OK button then finishes the activity
                                        // through OnAdsOKPressedListener.
                                        AppController.getInstance().getSharedMem().put("app_exit", true);
                                        ads = new InterstitialAds();
                                        ads.setAdsTitle(getResources().getString(R.string.msg_confirm_close_app));
                                        ads.setOkTitle(getResources().getString(R.string.btn_accept));
                                        ads.show(this, InterstitialAds.CLOSEAPP);
                                        isExitApp = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }else {
                AppController.getInstance().showToast("ads null");
            }
        }
    }

    @Override
    public void OnAdsOKPressedListener() {
        /**
         * finish current activity
         */
        if (isExitApp) {
            // This class sets isExitApp only in the exit branch of onBackPressed, so the OK button
            // of the startup ad does not close the screen on its own account.
            finish();
        }
    }

    @Override
    public void OnAdsCancelPressedListener() {
        super.OnAdsCancelPressedListener();
    }

    @Override
    public void onSongUpdate(int type, String data) {
        // UPDATE_TITLE sets the title text. RESET_DRAG_PANEL reopens a player that was swiped away
        // and hides the action-bar player. Other types are ignored.
        switch (type) {
            case Params.UPDATE_TITLE:
                if (activityTitle != null) {
                    activityTitle.setText(data);
                }
                break;
            case Params.RESET_DRAG_PANEL:
                if (draggablePanel != null) {
                    if (draggablePanel.isClosedAtLeft() || draggablePanel.isClosedAtRight()) {
                        // resetToTop brings the panel back only when it was closed to a side; a
                        // minimized or maximized panel is left as it is.
                        draggablePanel.resetToTop();
                    }
                    showPlayerInActionBar(false);
                }
                break;
        }
    }

    public void resumeVideo() {
        // Does nothing when there is no player fragment.
        if (videoFragment != null) videoFragment.playVideo();
    }
}
