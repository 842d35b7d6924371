/*
 * Android fragment for the search tab: the user types a keyword, picks the song or album mode, and
 * the fragment asks the music API client for results one page at a time, showing them in a
 * pull-to-refresh list with a "more" button as its footer. The click handlers set the page state
 * (mPage, nomoreData) and call onSearchClick, which sends the request; the response parsers then
 * fill or extend the adapter and decide whether the footer stays visible. The isSearching flag,
 * set while a request is in flight, keeps a second request from starting. Tapping a song first
 * shows an interstitial ad, and the ad callbacks then hand the song list to the video player.
 * Result lists, page state and mode are written to the saved-instance bundle and rebuilt from it.
 */
package com.music.lay.musiclay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.adapter.AlbumAdapter;
import com.music.lay.musiclay.adapter.AllAdapter;
import com.music.lay.musiclay.adapter.ArtistAdapter;
import com.music.lay.musiclay.adapter.SongAdapter;
import com.music.lay.musiclay.api.MusicXiamiApiClient;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.ArtistModel;
import com.music.lay.musiclay.model.SearchAllModel;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.JSON2Object;
import com.music.lay.musiclay.utils.Params;
import com.music.lay.musiclay.utils.ShowMessage;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the interstitial ad so that playback starts only from the ad callbacks
 * at the end of the class.
 */
public class SearchFragment extends BaseFragment implements InterstitialAds.OnInterstitialAdsEventListener {
    private EditText keywordInput;

    private static final int SEARCH_SINGLE = 1;
    private static final int SEARCH_ALBUM = 2;

    /**
     * Mode for the mixed artist/album/song list built by onSearchAllResponse; the load-more
     * handler and the item-click handler branch on it.
     */
    private static final int SEARCH_ALL = 4;

    private PullToRefreshListView listView;
    /**
     * Static, so the last submitted keyword outlives this fragment instance and is put back into
     * the input by init.
     */
    private static String keyword;

    /**
     * Footer button of the list. It is created in setUpFragment and set up and attached in init,
     * and its visibility tells whether another page may exist.
     */
    private Button loadMore;
    /**
     * Number of items on the first page of the current search; later pages shorter than this mark
     * the end of the results.
     */
    private int PAGE_LIMIT_SEARCH = 0;
    private AllAdapter allAdapter = null;
    private ArtistAdapter artistAdapter = null;
    private AlbumAdapter albumAdapter = null;
    /**
     * Songs of the current song search, and the list the ad callbacks pass on for playback.
     */
    private ArrayList<SongModel> songList = null;
    private int searchType = SEARCH_SINGLE;

    private SongModel selectedSong = null;
    /**
     * Index into songList of the tapped song, read by OnAdsOKPressedListener to choose what to
     * play.
     */
    private int selectedPosition = 0;

    /**
     * True from the moment a request is sent until its response or error arrives; onSearchClick
     * returns at once while it is set.
     */
    private boolean isSearching = false;
    /**
     * Page to request next, counted from 1. Each new search resets it to 1 and each load-more
     * click adds one.
     */
    private int mPage = 1;
    /**
     * Set once a response shows that no further page exists; while it is set, a load-more click
     * keeps the page number unchanged.
     */
    private boolean nomoreData = false;

    private Button searchSingle;
    private Button searchAlbum;
    private ImageButton search;
    private LinearLayout search_type_btn;
    private View ads_centre;


    @Override
    public void setUpFragment(View view) {
        // Runs before init, which uses the views and loadMore set up here.
        Log.v("","backToTop setUpFragment");
        type = 0;
        // Each new view starts in song mode with no adapters, so results from an earlier view are
        // not reused here.
        searchType = SEARCH_SINGLE;
        views = view;
        songAdapter = null;
        artistAdapter = null;
        albumAdapter = null;
        // The ad area stays visible until a successful response hides it and an error shows it
        // again.
        ads_centre = views.findViewById(R.id.ads_centre);
        ads_centre.setVisibility(View.VISIBLE);
        String title = activity.getResources().getString(R.string.title_activity_search);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        loadMore = new Button(activity);
        // The footer is 40dp tall and spans the full width of the list.
        loadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 40)));
        // A player panel that is already open is minimized so the search screen is shown in full.
        if(null != activity.getDraggablePanel()){
            activity.getDraggablePanel().minimize();
        }
    }

    @Override
    public void onBackToTop() {
        // Marks the search tab as active in the bottom bar and redraws its background to match.
        Bottombar.activeTab = Bottombar.TAB_SEARCH;
        Bottombar.getInstance().switchBackGround();
        Log.v("","backToTopbackToTopbackToTopbackToTop");
        String title = activity.getResources().getString(R.string.title_activity_search);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        // Same minimizing step as in setUpFragment, done when the user returns to the top of this
        // tab.
        if(null!=activity.getDraggablePanel()){
            activity.getDraggablePanel().minimize();
        }
    }

    @Override
    public int layoutResource() {
        return R.layout.activity_search;
    }

    @Override
    public void onBackStackChange() {
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All view wiring happens here, after setUpFragment has set the views and created
        // loadMore.
        init(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any soft keyboard left open when the fragment comes back into view.
        hiddenKeyboard();
        activity.setTitle(activity.getResources().getString(R.string.title_activity_search));
    }

    private void init(final Bundle savedInstanceState) {
        Bottombar.getInstance().setActiveTab(Bottombar.TAB_SEARCH);
        this.TAG = SearchFragment.class.getSimpleName();

        // anh xa cac nut trong luci
        search_type_btn = (LinearLayout) views.findViewById(R.id.search_type_btn);
        searchSingle = (Button) views.findViewById(R.id.search_single);
        searchAlbum = (Button) views.findViewById(R.id.search_album);
        search = (ImageButton) views.findViewById(R.id.search_button);
        keywordInput = (EditText) views.findViewById(R.id.search_input);
        keywordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both the down and the up event of Enter. The isSearching guard in
                // onSearchClick stops the second call from starting another request while the
                // first is pending. Returning true keeps Enter out of the text field.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter starts a fresh search from page 1, just like the search button.
                    mPage = 1;
                    nomoreData = false;
                    onSearchClick(null);
                    return true;
                }
                return false;
            }
        });

        listView = (PullToRefreshListView) views.findViewById(R.id.listview);

        // The keyword is kept as it was typed, so it goes back into the input as it is.
        if (null != keyword) {
            keywordInput.setText(keyword);
        }

        searchSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already active does nothing; a switch restarts from
                // page 1 in the new mode.
                if (searchType != SEARCH_SINGLE) {
                    searchType = SEARCH_SINGLE;
                    mPage = 1;
                    nomoreData = false;
                    // Both tab handlers set searchType before calling, because activateTabSearch
                    // and onSearchClick read it to choose the styling and the API call.
                    onSearchSingleClick(v);
                }
            }
        });
        searchAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchType != SEARCH_ALBUM) {
                    mPage = 1;
                    nomoreData = false;
                    searchType = SEARCH_ALBUM;
                    onSearchAlbumClick(v);
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button always starts over at page 1, which makes onSearchClick clear
                // the current results first.
                mPage = 1;
                nomoreData = false;
                onSearchClick(v);
            }
        });


        loadMore.setText(R.string.btn_more);
        loadMore.setBackgroundColor(getResources().getColor(R.color.white));
        loadMore.setTextColor(getResources().getColor(R.color.artist_color_text));
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline clicks, and clicks while a page is still loading, return before mPage
                // changes, so no page is skipped.
                if (!AppController.getInstance().checkInternet() || isSearching)return;
                // Once the end is reached the page stays the same, so a later click asks again for
                // that page instead of one past the end.
                if (!nomoreData) {
                    mPage++;
                }
                // The next page is fetched in whichever mode is active, through the same path as a
                // tab click.
                if (searchType == SEARCH_SINGLE){
                    onSearchSingleClick(null);
                }
                else if (searchType == SEARCH_ALBUM) {
                    onSearchAlbumClick(null);
                }
                else if (searchType == SEARCH_ALL) {
                    onSearchAllClick(null);
                }
            }
        });



        // them cac button load more
        if(listView.getRefreshableView().getFooterViewsCount()==0){
            listView.getRefreshableView().addFooterView(loadMore);
        }
        // Restoring runs after the footer is attached because it sets the footer's visibility from
        // the bundle.
        if(null != savedInstanceState){
           restoreData(savedInstanceState);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (searchType == SEARCH_SINGLE) {
                    // The click position includes the header row of the pull-to-refresh list, so
                    // one is taken off to index songList; getItemAtPosition takes the raw
                    // position.
                    selectedPosition = position - 1;
                    selectedSong = (SongModel) parent.getItemAtPosition(position);
                    final InterstitialAds interstitialAds = new InterstitialAds();
                    // Playback waits for the ad: OnAdsOKPressedListener plays selectedSong's entry
                    // once the ad closes.
                    interstitialAds.show(SearchFragment.this, InterstitialAds.CLICKTOPLAY);
                }
                else if (searchType == SEARCH_ALBUM) {
                    AlbumModel album = (AlbumModel) parent.getItemAtPosition(position);
                    // An album row opens that album's song list as a new fragment on top of this
                    // one.
                    SongListFragment mSongListFragment = new SongListFragment(Bottombar.TAB_SEARCH, SongListFragment.SONGS_OF_ALBUM, album, null, null);
                    addFragment(mSongListFragment, true);
                }
                else {
                    SearchAllModel entry = (SearchAllModel) parent.getItemAtPosition(position);

                    // type 1: artist, 2: album, otherwise song
                    if (entry.getType() == 1) {
                        // Builds a model from the row's id, image and name to open that artist's
                        // songs.
                        ArtistModel artist = new ArtistModel(entry.getTypeId(), entry.getTypeImage(), entry.getTypeName());
                        SongListFragment mSongListFragment = new SongListFragment(Bottombar.TAB_SEARCH, SongListFragment.SONGS_OF_ARTIST, null, artist, null);
                        addFragment(mSongListFragment, true);
                    }
                    else if (entry.getType() == 2) {
                        // The album model gets an empty fourth field and the row's artist name.
                        AlbumModel album = new AlbumModel(entry.getTypeId(), entry.getTypeName(), entry.getTypeImage(), "", entry.getArtist_name());
                        SongListFragment mSongListFragment = new SongListFragment(Bottombar.TAB_SEARCH, SongListFragment.SONGS_OF_ALBUM, album, null, null);
                        addFragment(mSongListFragment, true);
                    }
                    else {
                        // A song row from the mixed list is played as a one-item list, so the
                        // index is 0.
                        selectedPosition = 0;
                        songList = new ArrayList<SongModel>();
                        songList.add(selectedSong);
                        final InterstitialAds interstitialAds = new InterstitialAds();
                        interstitialAds.show(SearchFragment.this, InterstitialAds.CLICKARTIST);
                    }
                }

            }
        });



        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts at page 1, and onSearchClick then clears and drops the
                // adapters.
                mPage = 1;
                nomoreData = false;
                songAdapter = null;
                onSearchClick(null);
            }
        });

        // an empty keyword left from a previous search resets the list
        if (keyword != null && "".equals(keyword)) {
            activateTabSearch();
            // With an empty keyword, onSearchClick only clears the adapters and ends the refresh;
            // no request is sent.
            onSearchClick(null);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists are written before the superclass call so they go into the same bundle.
        saveData(outState);
        super.onSaveInstanceState(outState);
    }

    private void restoreData(Bundle savedInstanceState) {
        // The stored value is the footer's View visibility constant, so it can be passed straight
        // back.
        loadMore.setVisibility(savedInstanceState.getInt("SEARCH_SHOW_LOADMORE"));
        mPage = savedInstanceState.getInt("SEARCH_MPAGE");
        PAGE_LIMIT_SEARCH = savedInstanceState.getInt("SEARCH_PAGE_LIMIT");

        ArrayList<SearchAllModel> allList = (ArrayList<SearchAllModel>)savedInstanceState.getSerializable("SEARCH_ALL_LIST");
        // Each list that holds entries gets a new adapter and is set on the list view. When
        // several are present the last one set wins, so the album list goes over the song list,
        // which goes over the mixed list.
        if(null != allList && allList.size()>0){
            allAdapter = new AllAdapter(activity, allList, true);
            allAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
            listView.setAdapter(allAdapter);
        }

        // songList is only filled from the bundle when it is still null, so a list kept in memory
        // is not replaced.
        if(songList == null){
            songList = (ArrayList<SongModel>)savedInstanceState.getSerializable("SEARCH_SINGLE_LIST");
            if(null != songList && songList.size()>0){
                songAdapter = new SongAdapter(activity, songList);
                songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
                listView.setAdapter(songAdapter);
            }
        }

        ArrayList<AlbumModel> albumList = (ArrayList<AlbumModel>)savedInstanceState.getSerializable("SEARCH_ALBUM_LIST");
        if(null != albumList && albumList.size()>0){
            albumAdapter = new AlbumAdapter(activity, albumList);
            albumAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
            listView.setAdapter(albumAdapter);
        }

        // The mode is restored last so that activateTabSearch styles the tab that matches it.
        searchType = savedInstanceState.getInt("SEARCH_TYPE");
        activateTabSearch();
    }

    private void saveData(Bundle saveInstanceState){
        // Only adapters that exist are saved; an absent key reads back as null, which restoreData
        // skips.
        if(null != allAdapter){
            saveInstanceState.putSerializable("SEARCH_ALL_LIST",  allAdapter.getEntries());
        }
        if(null != albumAdapter){
            saveInstanceState.putSerializable("SEARCH_ALBUM_LIST",  albumAdapter.getEntries());
        }
        if(null != songAdapter){
            saveInstanceState.putSerializable("SEARCH_SINGLE_LIST", songAdapter.getEntries());
        }
        saveInstanceState.putInt("SEARCH_PAGE_LIMIT", PAGE_LIMIT_SEARCH);
        saveInstanceState.putInt("SEARCH_MPAGE", mPage);
        saveInstanceState.putInt("SEARCH_TYPE", searchType);
        // Saves the footer's visibility so a restored list shows the button only if more pages
        // were possible.
        saveInstanceState.putInt("SEARCH_SHOW_LOADMORE", loadMore.getVisibility());
    }

    /**
     * The caller has already set searchType and mPage; this only restyles the tabs and sends the
     * request.
     */
    protected void onSearchSingleClick(View v) {
        activateTabSearch();
        onSearchClick(null);
    }

    protected void onSearchAlbumClick(View v) {
        activateTabSearch();
        onSearchClick(null);
    }

    /**
     * Same steps as the other mode handlers, reached from the load-more button in SEARCH_ALL mode.
     */
    protected void onSearchAllClick(View v) {
        activateTabSearch();
        onSearchClick(null);
    }

    public void hiddenKeyboard(){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard bound to the search input's window.
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    /**
     * Click search
     */
    protected void onSearchClick(View v) {
        // Ignores calls while a request is in flight, so a repeated Enter or button tap sends only
        // one request.
        if (isSearching == true) return;
        hiddenKeyboard();
        isSearching = true;
        // The keyword is read from the input at call time, so load-more requests use whatever the
        // field now holds.
        keyword = keywordInput.getText().toString();
        // Someone try to search with empty string
        if("".equals(keyword) || mPage == 1) {
            // An empty keyword sends no request, so the in-flight flag set just above is cleared
            // again.
            if ("".equals(keyword))isSearching = false;;
            if (allAdapter != null) {
                allAdapter.getEntries().clear();
                allAdapter.notifyDataSetChanged();
                loadMore.setVisibility(View.GONE);
            }
            if (songAdapter != null) {
                songAdapter.getEntries().clear();
                songAdapter.notifyDataSetChanged();
                loadMore.setVisibility(View.GONE);
            }
            if (albumAdapter != null) {
                albumAdapter.getEntries().clear();
                albumAdapter.notifyDataSetChanged();
                loadMore.setVisibility(View.GONE);
            }
            if (artistAdapter != null) {
                artistAdapter.getEntries().clear();
                artistAdapter.notifyDataSetChanged();
                loadMore.setVisibility(View.GONE);
            }
            // With an empty keyword the list is left cleared, and a running pull-to-refresh
            // animation is stopped.
            if("".equals(keyword)) {
                listView.onRefreshComplete();
                return;
            }
            // Dropping the adapters makes the response parser build a new adapter and attach it to
            // the list, rather than append to the old one.
            allAdapter = null;
            songAdapter = null;
            albumAdapter = null;
            artistAdapter = null;
        }

        // When offline, the flag and the refresh animation are reset and no request is sent; the
        // cleared list stays empty.
        if (!AppController.getInstance().checkInternet()) {
            isSearching = false;
            listView.onRefreshComplete();
            return;
        }

        // The progress dialog is hidden again in both the response and the error listener, and
        // also in onPause and onDestroy.
        AppController.getInstance().showProgressDialog(activity);
        MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
        // The request follows the active mode: song search for SEARCH_SINGLE and album search for
        // SEARCH_ALBUM, each with the keyword and the page number.
        if (searchType == SEARCH_SINGLE) {
            apiClient.searchSong(keyword, mPage, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            Log.v("","data:"+data);
                            // Every answer ends the request in flight. Beyond that, a response for
                            // a tab the user has since left is ignored; the list is not touched.
                            listView.onRefreshComplete();
                            AppController.getInstance().hideProgressDialog();
                            isSearching = false;
                            if (searchType == SEARCH_SINGLE) {
                                onSearchSingleResponse(data);

                                // After a successful response the mode tabs are shown and the ad
                                // area is hidden.
                                search_type_btn.setVisibility(View.VISIBLE);
                                ads_centre.setVisibility(View.GONE);
                            }
                        }
                    }
                    ,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors end the request the same way; in the still-active mode the
                            // tabs are hidden and the ad area is shown again.
                            listView.onRefreshComplete();
                            AppController.getInstance().hideProgressDialog();
                            isSearching = false;
                            if (searchType == SEARCH_SINGLE) {
                                onSearchSingleErrorResponse(error);

                                search_type_btn.setVisibility(View.GONE);
                                ads_centre.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
        else if (searchType == SEARCH_ALBUM) {
            // Album mode has the same flow, with the album endpoint and parser.
            apiClient.searchAlbum(keyword, mPage, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            listView.onRefreshComplete();
                            AppController.getInstance().hideProgressDialog();
                            isSearching = false;
                            // An album response that arrives after the user has switched mode is
                            // dropped without touching the list.
                            if (searchType == SEARCH_ALBUM) {
                                onSearchAlbumResponse(data);

                                search_type_btn.setVisibility(View.VISIBLE);
                                ads_centre.setVisibility(View.GONE);
                            }
                        }
                    }
                    ,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listView.onRefreshComplete();
                            AppController.getInstance().hideProgressDialog();
                            isSearching = false;
                            // Only an error for the mode still on screen swaps the tabs back for
                            // the ad area.
                            if (searchType == SEARCH_ALBUM) {
                                onSearchAlbumErrorResponse(error);

                                search_type_btn.setVisibility(View.GONE);
                                ads_centre.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

    }

    /**
     * Parse Search Artist response data
     */
    @SuppressWarnings("unchecked")
    protected void onSearchArtistResponse(String data) {
        // Expects a JSON object whose "code" is "OK" and whose "data" value is a JSON array of
        // artist objects.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");
            // This error code opens the update-app dialog and returns, leaving the paging state
            // and the footer unchanged.
            if(Params.ERROR_10010.equals(code)) {
                ShowMessage.showDialogUpdateApp(activity);
                return;
            }
            /**
             * Kiem tra API tra ve OK
             */
            if (!"OK".equals(code)) {
                // Any code other than "OK" is taken as the end of the results: no more pages,
                // footer hidden.
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            /**
             * Kiem tra xem tra ve du lieu khong
             */
            String strData = jsonObject.getString("data");
            if (strData == null) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            /**
             * Kiem tra xem tra ve mang json khong
             */
            JSONArray jsonItems = new JSONArray(strData);
            if(jsonItems.length()<=0) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }
            // tach  artist
            ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();

            for (int i = 0; i < jsonItems.length();i++) {
                JSONObject item = jsonItems.getJSONObject(i);
                JSON2Object j2o = new JSON2Object(ArtistModel.class, item);
                ArtistModel artist = (ArtistModel) j2o.parse();
                artistList.add(artist);
            }

            // Neu chua create adapter thi tao moi neu tao roi thi them vo
            if(artistAdapter == null){
                artistAdapter = new ArtistAdapter(activity,artistList);
                artistAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
                listView.setAdapter(artistAdapter);
            }
            else if(artistList.size()>0){
                artistAdapter.getEntries().addAll(artistList);
            }

            artistAdapter.notifyDataSetChanged();

            // kiem tra neu page la 1 de gan page limit
            if(mPage == 1){
                PAGE_LIMIT_SEARCH = jsonItems.length();
                if(jsonItems.length()<10){
                    nomoreData = true;
                    loadMore.setVisibility(View.GONE);
                }else{
                    loadMore.setVisibility(View.VISIBLE);
                }
            }
            // neu so phan tu tra ve nho han page limit thi tat button
            else if(jsonItems.length()<PAGE_LIMIT_SEARCH){
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
            }
            else{
                loadMore.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void onSearchArtistErrorResponse(VolleyError error) {
    }

    /**
     * Parse Search Album response data
     */
    protected void onSearchAlbumResponse(String data) {
        // Album results are read from the "albums" array inside the "data" object.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");
            if(Params.ERROR_10010.equals(code)) {
                ShowMessage.showDialogUpdateApp(activity);
                return;
            }
            /**
             * Kiem tra API tra ve OK
             */
            if (!"OK".equals(code)) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            /**
             * Kiem tra xem tra ve du lieu khong
             */
            String strData = jsonObject.getString("data");
            if (strData == null) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            /**
             * Kiem tra xem tra ve mang json khong
             */
            JSONArray jsonItems = jsonObject.getJSONObject("data").getJSONArray("albums");
            if (jsonItems.length() <= 0) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            //Trich xuat du lieu
            ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>();

            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject item = jsonItems.getJSONObject(i);
                JSON2Object j2o = new JSON2Object(AlbumModel.class, item);
                AlbumModel album = (AlbumModel) j2o.parse();
                albumList.add(album);
            }
            // Every item of a non-empty array is parsed, so this count matches jsonItems.length(),
            // which was already checked above.
            if(albumList.size()<=0){
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
            }
            // Neu chua create adapter thi tao moi neu tao roi thi them vo
            if(albumAdapter == null){
                albumAdapter = new AlbumAdapter(activity,albumList,true);
                albumAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
                listView.setAdapter(albumAdapter);
            }
            else if(albumList.size()>0){
                albumAdapter.getEntries().addAll(albumList);
            }

            albumAdapter.notifyDataSetChanged();

            // kiem tra neu page la 1 de gan page limit
            if(mPage == 1){
                PAGE_LIMIT_SEARCH = jsonItems.length();
                if(jsonItems.length()<10){
                    nomoreData = true;
                    loadMore.setVisibility(View.GONE);
                }else{
                    loadMore.setVisibility(View.VISIBLE);
                }
            }
            // neu so phan tu tra ve nho han page limit thi tat button
            else if(jsonItems.length()<PAGE_LIMIT_SEARCH){
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
            }
            else{
                loadMore.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onSearchAlbumErrorResponse(VolleyError error) {
    }

    /**
     * Parse Search Song response data
     */
    protected void onSearchSingleResponse(String data) {
        // Song results are read from data.songs, which is taken as text and parsed again into an
        // array.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");
            // The update-required code opens the update dialog and skips all list and paging
            // changes.
            if(Params.ERROR_10010.equals(code)) {
                ShowMessage.showDialogUpdateApp(activity);
                return;
            }
            /**
             * Kiem tra API tra ve OK
             */
            if (!"OK".equals(code)) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }
            /**
             * Kiem tra xem tra ve du lieu khong
             */

            String strData = jsonObject.getJSONObject("data").getString("songs");
            if (strData == null) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            /**
             * Kiem tra xem tra ve mang json khong
             */
            JSONArray jsonItems = new JSONArray(strData);
            if (jsonItems.length() <= 0) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            //Trich xuat du lieu
            ArrayList<SongModel> list = new ArrayList<SongModel>();

            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject item = jsonItems.getJSONObject(i);
                JSON2Object j2o = new JSON2Object(SongModel.class, item);
                SongModel song = (SongModel) j2o.parse();
                list.add(song);
            }
            if(list.size()<=0){
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
            }
            // Neu chua create adapter thi tao moi neu tao roi thi them vo
            if(songAdapter == null){
                songList = new ArrayList<SongModel>();
                songList.addAll(list);
                songAdapter = new SongAdapter(activity,songList,true);
                songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
                listView.setAdapter(songAdapter);
            }
            else if(list.size()>0){
                // Later pages are added to the adapter's entries; selectedPosition, worked out
                // from the click position, indexes that same list.
                songAdapter.getEntries().addAll(list);
            }

            songAdapter.notifyDataSetChanged();
            // kiem tra neu page la 1 de gan page limit
            if(mPage == 1){
                PAGE_LIMIT_SEARCH = jsonItems.length();
                if(jsonItems.length()<10){
                    nomoreData = true;
                    loadMore.setVisibility(View.GONE);
                }else{
                    loadMore.setVisibility(View.VISIBLE);
                }
            }
            // neu so phan tu tra ve nho han page limit thi tat button
            else if(jsonItems.length()<PAGE_LIMIT_SEARCH){
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
            }
            else{
                loadMore.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onSearchSingleErrorResponse(VolleyError error) {
    }

    /**
     * Flattens one response into a single mixed list: all artists, then all albums, then all
     * songs, each tagged with the type code that onItemClick branches on.
     */
    protected void onSearchAllResponse(String data) {

        try {
            // This parser has no paging: each call builds a new adapter from scratch and never
            // changes the footer or the page state.
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");

            if(Params.ERROR_10010.equals(code)) {
                ShowMessage.showDialogUpdateApp(activity);
                return;
            }

            if (!"OK".equals(code)) {
                nomoreData = true;
                loadMore.setVisibility(View.GONE);
                return;
            }

            ArrayList<SearchAllModel> list = new ArrayList<SearchAllModel>();

            // type 1: artist, 2: album, 3: song
            JSONObject dataJSon = jsonObject.getJSONObject("data");
            JSONArray obj = dataJSon.getJSONArray("artists");
            for (int i = 0 ; i < obj.length(); i++) {
                JSONObject item = obj.getJSONObject(i);
                // Missing fields fall back to empty strings, so a partial entry still becomes a
                // row.
                String typeId = item.optString("artist_id", "");
                String typeName = item.optString("artist_name", "");
                String typeImage = item.optString("artist_image", "");

                list.add(new SearchAllModel(1, typeId, typeName, typeImage, ""));
            }
            obj = dataJSon.getJSONArray("albums");
            for (int i = 0 ; i < obj.length(); i++) {
                JSONObject item = obj.getJSONObject(i);
                String typeId = item.optString("album_id", "");
                String typeName = item.optString("album_name", "");
                String typeImage = item.optString("album_image", "");
                String artistName = item.optString("artist_name", "");
                list.add(new SearchAllModel(2, typeId, typeName, typeImage, artistName));
            }
            // Song rows use the album image as their picture and keep the artist name like album
            // rows do.
            obj = dataJSon.getJSONArray("songs");
            for (int i = 0 ; i < obj.length(); i++) {
                JSONObject item = obj.getJSONObject(i);
                String typeId = item.optString("song_id", "");
                String typeName = item.optString("song_name", "");
                String albumImage = item.optString("album_image", "");
                String artistName = item.optString("artist_name", "");

                list.add(new SearchAllModel(3, typeId, typeName, albumImage, artistName));
            }

            allAdapter = new AllAdapter(activity, list, true);
            allAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
            listView.setAdapter(allAdapter);

        } catch (Exception bug) {
            bug.printStackTrace();
        }


    }

    protected void onSearchAllErrorResponse(VolleyError error) {
    }


    private void activateTabSearch() {
        // Both tabs first get the default text color; the active mode then gets its own highlight
        // and background.
        searchSingle.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
        searchAlbum.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
        // Only song and album modes change the styling; any other mode leaves both tabs in the
        // default text color with their backgrounds unchanged.
        if (searchType == SEARCH_SINGLE)
        {
            search_type_btn.setBackgroundResource(R.drawable.tab1);
            searchSingle.setTextColor(getResources().getColor(R.color.white));
            searchSingle.setBackgroundResource(R.drawable.rectangle_red);
            searchAlbum.setTextColor(getResources().getColor(R.color.artist_color_text));
            searchAlbum.setBackgroundResource(R.drawable.rectangle_red_stoke);
        }
        else if (searchType == SEARCH_ALBUM)
        {
            search_type_btn.setBackgroundResource(R.drawable.tab2);
            searchAlbum.setTextColor(getResources().getColor(R.color.white));
            searchSingle.setBackgroundResource(R.drawable.rectangle_red_stoke);
            searchSingle.setTextColor(getResources().getColor(R.color.artist_color_text));
            searchAlbum.setBackgroundResource(R.drawable.rectangle_red);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a progress dialog that a pending request left open, so it does not stay on screen
        // after the fragment is gone.
        AppController.getInstance().hideProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also done on pause, because the response that would hide the dialog may come after the
        // user has left.
        AppController.getInstance().hideProgressDialog();
    }


    @Override
    public void OnAdsOKPressedListener() {
        // When the ad was shown on the way out of the app, closing it finishes the activity
        // instead of starting playback.
        if (this.isExitApp) {
            activity.finish();
            return;
        }
        hiddenKeyboard();
        // The player gets the result of cloneList applied to songList rather than songList itself.
        ArrayList<SongModel> cloneList = (ArrayList<SongModel>)AppController.getInstance().cloneList(songList);
        activity.getDraggablePanel().setVisibility(View.VISIBLE);
        // Opens the player panel full size, selects the tapped row in the queue, and sets the
        // whole list as related songs.
        activity.getDraggablePanel().maximize();
        activity.getVideoListFragment().setData(cloneList,selectedPosition);
        activity.getVideoListFragment().getListView().setSelection(selectedPosition);
        activity.getVideoFragment().setRelateSongs(cloneList);
        // Plays the entry at selectedPosition by its song name, artist name, song id and video id;
        // selectedPosition must be a valid index into songList.
        activity.getVideoFragment().loadAndPlayVideoInVideoFragment(cloneList.get(selectedPosition).getSongName(), cloneList.get(selectedPosition).getArtistName(), cloneList.get(selectedPosition).getSongId(), selectedPosition, cloneList.get(selectedPosition).getVideoId());
    }

    @Override
    public void OnAdsInsertSongPressedListener() {
        // Adds the whole current result list to the end of the player's queue and its related
        // songs, without starting playback.
        ArrayList<SongModel> cloneList = (ArrayList<SongModel>)AppController.getInstance().cloneList(songList);
        activity.getVideoListFragment().addData(cloneList);
        activity.getVideoFragment().addRelateSongs(cloneList);
    }

    @Override
    public void OnAdsCancelPressedListener() {

    }
}
