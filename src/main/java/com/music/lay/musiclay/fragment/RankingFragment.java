/*
 * Shows four ranking lists: singles, albums, artists and an international song chart. Each is
 * fetched page by page from the music API client and shown in a pull-to-refresh list with a "more"
 * footer button or, for artists, in a pull-to-refresh grid. A tab click, refresh or footer click
 * sets the shared page counter and calls one of four fetch methods, which highlight the tab
 * through activateTabRank and send a request whose reply builds a new adapter or is appended to
 * the current one. Replies are applied only while selectedTab still names their tab, and
 * nomoreData decides whether the page advances and the footer shows. An item click stores
 * selectedPosition and shows an interstitial ad whose button callbacks then play songs, fetch an
 * album's or artist's songs, queue a song or open a song list.
 */
package com.music.lay.musiclay.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.adapter.AlbumAdapter;
import com.music.lay.musiclay.adapter.ArtistAdapter;
import com.music.lay.musiclay.adapter.SongAdapter;
import com.music.lay.musiclay.api.MusicXiamiApiClient;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.ArtistModel;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.JSON2Object;
import com.music.lay.musiclay.utils.JSONHelper;
import com.music.lay.musiclay.utils.Params;
import com.music.lay.musiclay.utils.ShowMessage;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item click handlers only record selectedPosition and show an ad; the click takes effect in
 * the ad's button callbacks at the end of this class.
 */
public class RankingFragment extends BaseFragment implements InterstitialAds.OnInterstitialAdsEventListener {

    /**
     * Values held in selectedTab; every click handler and fetch callback compares against them,
     * and activateTabRank maps any unknown view id to INTERNATIONAL_TAB.
     */
    private static final int SINGLE_TAB = 1;
	private static final int ALBUM_TAB = 2;
	private static final int ARTIST_TAB = 3;
	
	private PullToRefreshListView listView;
	private PullToRefreshGridView mPullRefreshGridView;
	private Button tabRankSingle;
	private Button tabRankArtist;
	private Button tabRankAlbum;
	private Button tabRankInternational;
	/**
	 * Footer of the list, built in initListView; because it lives inside the list, it is out of
	 * sight whenever the artist grid replaces the list.
	 */
	private Button loadMore;
	/**
	 * One-based page number sent with every ranking request; tab clicks and pull-down refreshes
	 * reset it to 1, footer clicks and grid pull-ups add one unless nomoreData is set.
	 */
	private int page = 1;
	/**
	 * Set once a reply is empty, fails or cannot be parsed, until an artist page arrives. It stops
	 * the page counter from advancing and keeps the footer hidden.
	 */
	private boolean nomoreData = false;
	/**
	 * Static, so one value is shared by every instance of this fragment; init resets it to
	 * SINGLE_TAB, and activateTabRank updates it before each request is sent.
	 */
	private static int selectedTab = ARTIST_TAB;
	private AlbumAdapter albumAdapter = null;
	private GridView gridView;
	private static final int INTERNATIONAL_TAB = 4;
	/**
	 * Song data behind the singles and international tabs; it is replaced by the first page parsed
	 * after songAdapter was nulled, and the ad callbacks read it with selectedPosition.
	 */
	private ArrayList<SongModel> songList = new ArrayList<SongModel>();
	private LinearLayout btn_tab_change_container;
	/**
	 * Index of the tapped item in the current tab's entries. List rows store position minus one
	 * for the header, grid cells the position itself, and the album and artist song fetches reset
	 * it to 0 before playing.
	 */
	private int selectedPosition = 0;
	public RankingFragment(){
		
	}
	
	/**
	 * Seeds songList from the caller; the no-argument constructor keeps the empty list from the
	 * field initializer. TAG is set here and again in init.
	 */
	public RankingFragment(ArrayList<SongModel> songLst){
		this.songList = songLst;
		TAG =  RankingFragment.class.getSimpleName();
	}

	/**
	 * When this fragment returns to the top, re-applies the bottom bar tab, the title and the tab
	 * name recorded for video playback, and collapses the video panel if there is one.
	 */
	@Override
	public void onBackToTop(){
		Bottombar.activeTab = Bottombar.TAB_RANKING;
		Bottombar.getInstance().switchBackGround();
		final String title = activity.getResources().getString(R.string.title_activity_ranking);
		activity.setTitle(title);
		AppController.getInstance().setTabNameBeforePlayingVideo(title);
		if(activity.getDraggablePanel() != null)
			activity.getDraggablePanel().minimize();	
	}
	/**
	 * Drops all three adapters so the first replies build fresh ones for the new view. views must
	 * be assigned before init, since init and initListView look up every widget through it.
	 */
	@Override
	public void setUpFragment(View view) {
		type =0;
		views = view;
		songAdapter = null;
		artistAdapter = null;
		albumAdapter = null;
	
		Bottombar.getInstance().setActiveTab(Bottombar.TAB_RANKING);
		final String title = activity.getResources().getString(R.string.title_activity_ranking);
		activity.setTitle(title);
		AppController.getInstance().setTabNameBeforePlayingVideo(title);
		init();
		if(activity.getDraggablePanel() != null)
			activity.getDraggablePanel().minimize();
	}
	@Override
	public int layoutResource() {
		return R.layout.activity_ranking;
	}
	
	@Override
	public void onActivityCreated(
			@Nullable
			Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Only the title is restored here; bottom bar state is handled in onBackToTop.
	 */
	@Override
	public void onBackStackChange() {
		activity.setTitle(activity.getResources().getString(R.string.title_activity_ranking));
	}
	
	
	/**
	 * Shows the one-time ad, wires the widgets and the four tab buttons, then loads the first
	 * ranking.
	 */
	private void init(){
		selectedTab = SINGLE_TAB;
		TAG =  RankingFragment.class.getSimpleName();
		// The "ads_shown" key in the app-wide shared map limits this ad to the first setup that
		// finds the key absent, however often the fragment is set up afterwards.
		if(!AppController.getInstance().getSharedMem().containsKey("ads_shown")){
			InterstitialAds ads = new InterstitialAds();
			ads.setDialogType(InterstitialAds.DIALOG_TYPE_OK);
			ads.show(activity, InterstitialAds.STARTAPP);
			AppController.getInstance().getSharedMem().put("ads_shown", true);
		}
		
		// Must run before the initial load below, which calls setVisibility on loadMore and uses
		// the list and grid that initListView creates and looks up.
		initListView();
		btn_tab_change_container =  (LinearLayout) views.findViewById(R.id.btn_tab_change_container);
		
		this.tabRankSingle = (Button) views.findViewById(R.id.tab_rank_single);
		this.tabRankArtist = (Button) views.findViewById(R.id.tab_rank_artist);
		this.tabRankAlbum  = (Button) views.findViewById(R.id.tab_rank_album);
		this.tabRankInternational  = (Button) views.findViewById(R.id.tab_rank_international);
	
		// Each tab click checks connectivity and does nothing when offline, then resets page and
		// nomoreData. The singles and international tabs empty the artist and album entries in
		// place and null songAdapter and albumAdapter, so their next reply installs a new adapter
		// on the list.
		tabRankInternational.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppController.getInstance().checkInternet()) return;
				page = 1;
				loadMore.setVisibility(View.GONE);
				nomoreData = false;
				if(artistAdapter != null){
					artistAdapter.getEntries().clear();
					artistAdapter.notifyDataSetChanged();
				}
				if(albumAdapter != null){
					albumAdapter.getEntries().clear();
					albumAdapter.notifyDataSetChanged();
				}
				albumAdapter = null; songAdapter = null;
				onTabRankInternationalClick(v);
				
			}
		});
		
		tabRankSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppController.getInstance().checkInternet()) return;
				page = 1;
				loadMore.setVisibility(View.GONE);
				nomoreData = false;
				if(artistAdapter != null){
					artistAdapter.getEntries().clear();
					artistAdapter.notifyDataSetChanged();
				}
				if(albumAdapter != null){
					albumAdapter.getEntries().clear();
					albumAdapter.notifyDataSetChanged();
				}
				albumAdapter = null; songAdapter = null;
				onTabRankSingleClick(v);
				
			}
		});
		
		// Empties the song and album entries and nulls artistAdapter, so the first artist reply
		// builds a new grid adapter instead of appending to an old one; the footer is left alone
		// because the list gets hidden.
		tabRankArtist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppController.getInstance().checkInternet()) return;
				page = 1;
				if(songAdapter != null){
					songAdapter.getEntries().clear();
					songAdapter.notifyDataSetChanged();
				}
				if(albumAdapter != null){
					albumAdapter.getEntries().clear();
					albumAdapter.notifyDataSetChanged();
				}
				nomoreData = false;
				artistAdapter = null;
				onTabRankArtistClick(v);
				
			}
		});
		
		// Unlike the other tabs, this one shows the footer at once; onTabRankAlbumClick hides it
		// again until the reply decides.
		tabRankAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppController.getInstance().checkInternet()) return;
				
				page = 1;
				loadMore.setVisibility(View.VISIBLE);
				if(songAdapter != null){
					songAdapter.getEntries().clear();
					songAdapter.notifyDataSetChanged();
				}
				if(artistAdapter != null){
					artistAdapter.getEntries().clear();
					artistAdapter.notifyDataSetChanged();
				}
				nomoreData = false;
				albumAdapter = null;
				onTabRankAlbumClick(v);
			}
		});
		// init set selectedTab to SINGLE_TAB just above, so this chain takes the singles branch
		// and the first load is the singles ranking with the footer hidden.
		if(selectedTab == SINGLE_TAB){
			loadMore.setVisibility(View.GONE);
			onTabRankSingleClick(null);
		}else if(selectedTab == ARTIST_TAB){
			onTabRankArtistClick(null);
		}else if(selectedTab == ALBUM_TAB){
			onTabRankAlbumClick(null);	
		}else if(selectedTab == INTERNATIONAL_TAB){
			onTabRankInternationalClick(null);
		}
		
	}
	/**
	 * Builds the footer button and wires the grid and the list; item clicks, refresh gestures and
	 * footer clicks all route back into the four fetch methods through selectedTab.
	 */
	private void initListView(){
		loadMore = new Button(activity);
		// Full width and 40 dp tall; AbsListView.LayoutParams are used because the button becomes
		// a list footer.
		loadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 40)));
		loadMore.setText(R.string.btn_more);
		loadMore.setBackgroundColor(getResources().getColor(R.color.white));
		loadMore.setTextColor(getResources().getColor(R.color.color_tab_normal));
		loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppController.getInstance().checkInternet()) return;
				// While nomoreData is set the page stays put, so the request repeats the same
				// page. Example: after page 2 loads, a tap sends page 3; if page 3 had failed and
				// set the flag, a later tap would ask for page 3 again.
				if(!nomoreData)page++;
				if(selectedTab == SINGLE_TAB){
					loadMore.setVisibility(View.GONE);
					onTabRankSingleClick(null);
				}else if(selectedTab == ARTIST_TAB){
					
					onTabRankArtistClick(null);
				}else if(selectedTab == ALBUM_TAB){
					onTabRankAlbumClick(null);	
				}else if(selectedTab == INTERNATIONAL_TAB){
					onTabRankInternationalClick(null);
				}
				
			}
		});
		
		mPullRefreshGridView = (PullToRefreshGridView) views.findViewById(R.id.pull_refresh_grid);
		gridView = mPullRefreshGridView.getRefreshableView();

		// Only the artist tab uses the grid, so only it reacts here; the grid has no header, so
		// the position is stored unchanged.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	if(selectedTab == ARTIST_TAB){
		    		InterstitialAds ads = new InterstitialAds();
					ads.show(RankingFragment.this, InterstitialAds.CLICKARTIST);
		    		selectedPosition = position;
		    	}
		    }
		});

		// Pull-down on the grid reloads the first artist page into a new adapter; offline, the
		// refresh indicator is stopped at once and nothing is fetched.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if(!AppController.getInstance().checkInternet()) {
					refreshView.onRefreshComplete();
					return;
				}
				page = 1;
				nomoreData = false;
				if(selectedTab != SINGLE_TAB){
					loadMore.setVisibility(View.VISIBLE);
				}
				if(selectedTab == ARTIST_TAB){
					artistAdapter = null;
					onTabRankArtistClick(refreshView);
				}
								
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
				if(!AppController.getInstance().checkInternet()) {
					refreshView.onRefreshComplete();
					return;
				}
				// Pull-up is the artist tab's load-more. It re-requests the current page after a
				// failure or once the end has been reached.
				if(!nomoreData)page++;
				if(selectedTab == ARTIST_TAB){
					onTabRankArtistClick(null);
				}
			}
		});
		
		listView = (PullToRefreshListView) views.findViewById(R.id.listview);
		// The footer is attached before any adapter is set, as older Android list views require,
		// and it stays attached across every adapter swap on this list.
		listView.getRefreshableView().addFooterView(loadMore);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// positions are shifted by one because of the list header
				if(selectedTab == SINGLE_TAB || selectedTab == INTERNATIONAL_TAB){
					selectedPosition = position -1;
					InterstitialAds ads = new InterstitialAds();
					ads.show(RankingFragment.this, InterstitialAds.CLICKTOPLAY);
				}else if(selectedTab == ARTIST_TAB){
					InterstitialAds ads = new InterstitialAds();
					ads.show(RankingFragment.this, InterstitialAds.CLICKARTIST);
					selectedPosition = position -1;
				}else{
					InterstitialAds ads = new InterstitialAds();
					ads.show(RankingFragment.this, InterstitialAds.CLICKALBUM);
					selectedPosition = position -1;
				}
				
			}
		});
		
		// Pull-down on the list restarts the current tab at page 1 and nulls the matching adapter,
		// so the reply replaces the list's contents instead of appending to them.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!AppController.getInstance().checkInternet()) {
					refreshView.onRefreshComplete();
					return;
				}
				page = 1;
				nomoreData = false;
				if(selectedTab != SINGLE_TAB){
					loadMore.setVisibility(View.VISIBLE);
				}
				if(selectedTab == SINGLE_TAB){
					songAdapter = null;
					onTabRankSingleClick(refreshView);
				}else if(selectedTab == ARTIST_TAB){
					artistAdapter = null;
					onTabRankArtistClick(refreshView);
				}else if(selectedTab == ALBUM_TAB){
					albumAdapter = null;
					onTabRankAlbumClick(refreshView);	
				}else if(selectedTab == INTERNATIONAL_TAB){
					songAdapter = null;
					onTabRankInternationalClick(refreshView);
				}
				
			}
		});
		
	}
	
	/**
	 * International and singles share onRankSingleResponse, and with it songAdapter and songList;
	 * only the API call and the tab guard differ.
	 */
	protected void onTabRankInternationalClick(View v) {
		listView.setVisibility(View.VISIBLE);
		mPullRefreshGridView.setVisibility(View.GONE);
		loadMore.setVisibility(View.GONE);
		AppController.getInstance().showProgressDialog(activity);
		// activateTabRank runs before the request is sent, so selectedTab already names this tab
		// when the reply arrives and the guard below passes.
		activateTabRank(R.id.tab_rank_international);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.rankInternational(page, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				Log.v(TAG, "data:"+data);
				// A reply for a tab the user has left is dropped whole, including the hiding of
				// the progress dialog; the newer request's own reply hides it.
				if(selectedTab == INTERNATIONAL_TAB){
					onRankSingleResponse(data);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				if(selectedTab == INTERNATIONAL_TAB){
					onRankSingleErrorResponse(error);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
	}

	/**
	 * Same flow as the international fetch, against the singles ranking; the footer stays hidden
	 * while the request is in flight and reappears only if the reply leaves nomoreData clear.
	 */
	protected void onTabRankSingleClick(View v) {
		listView.setVisibility(View.VISIBLE);
		mPullRefreshGridView.setVisibility(View.GONE);
		loadMore.setVisibility(View.GONE);
		AppController.getInstance().showProgressDialog(activity);
		activateTabRank(R.id.tab_rank_single);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.rankSingle(page, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				Log.v(TAG, "data:"+data);
				if(selectedTab == SINGLE_TAB){
					onRankSingleResponse(data);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				if(selectedTab == SINGLE_TAB){
					onRankSingleErrorResponse(error);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
	}
	
	
	/**
	 * Swaps the list for the artist grid. There is no footer here: further pages come from the
	 * grid's pull-up gesture, and onRankArtistResponse clears nomoreData itself when a page
	 * arrives.
	 */
	protected void onTabRankArtistClick(
			View v) {
		AppController.getInstance().showProgressDialog(activity);
		mPullRefreshGridView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		activateTabRank(R.id.tab_rank_artist);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.rankArtist(page, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				if(selectedTab == ARTIST_TAB){
					onRankArtistResponse(data);
					mPullRefreshGridView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				if(selectedTab == ARTIST_TAB){
					onRankArtistErrorResponse(error);
					mPullRefreshGridView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
				}
				
			}
		});
	}
	
	/**
	 * Albums use the same list and footer as songs but their own adapter; replies go through
	 * onRankAlbumResponse.
	 */
	protected void onTabRankAlbumClick(View v) {
		AppController.getInstance().showProgressDialog(activity);
		listView.setVisibility(View.VISIBLE);
		mPullRefreshGridView.setVisibility(View.GONE);
		loadMore.setVisibility(View.GONE);
		activateTabRank(R.id.tab_rank_album);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.rankAlbum(page, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				if(selectedTab == ALBUM_TAB){
					onRankAlbumResponse(data);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				if(selectedTab == ALBUM_TAB){
					onRankAlbumErrorResponse(error);
					listView.onRefreshComplete();
					AppController.getInstance().hideProgressDialog();
					if(!nomoreData){
						loadMore.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
	}

	/**
	 * Parses a ranking reply into SongModel objects. A non-OK code, an empty songs array or a
	 * JSONException ends paging for the tab, while the update code only shows the update dialog
	 * and leaves nomoreData as it was.
	 */
	protected void onRankSingleResponse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String code = jsonObject.getString("code");
			
			// Checked before the OK test, so this code shows the app update dialog instead of
			// being treated as the end of the data.
			if(Params.ERROR_10010.equals(code)){
				ShowMessage.showDialogUpdateApp(activity);
			}else if(!"OK".equals(code))
			{
				nomoreData = true;
				loadMore.setVisibility(View.GONE);
			}else{
				String strData = jsonObject.getString("data");
				if(strData == null){
					nomoreData = true;
					loadMore.setVisibility(View.GONE);
				}else{
					// getJSONObject and getJSONArray throw JSONException when "data" is not an
					// object or "songs" is missing, which lands in the catch below.
					JSONArray jsonItems = jsonObject.getJSONObject("data").getJSONArray("songs");
					if(jsonItems.length()<=0)
					{
						nomoreData = true;
						loadMore.setVisibility(View.GONE);
					}else{
						ArrayList<SongModel> tempSongList = new ArrayList<SongModel>();
						
						for(int index =0;index<jsonItems.length();index++){
							JSON2Object j2o = new JSON2Object(SongModel.class, jsonItems.getJSONObject(index));
							SongModel song = (SongModel) j2o.parse();
							tempSongList.add(song);
						}
						if(tempSongList.size()<=0){
							nomoreData = true;
							loadMore.setVisibility(View.GONE);
						}
						// A null songAdapter marks the first page after a tab switch or refresh:
						// songList is replaced and a new adapter is installed. Any later page is
						// appended to the adapter's entries.
						if(songAdapter == null){
							songList = tempSongList;
							songAdapter = new SongAdapter(activity, songList, true);
							songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
							listView.setAdapter(songAdapter);
							Log.v(TAG, "data here create new list");
						}else if(tempSongList.size()>0){
							songAdapter.getEntries().addAll(tempSongList);
							Log.v(TAG, "data here");
						}
						
						songAdapter.notifyDataSetChanged();	
						
					}
					
				}
			}
		} catch (JSONException e) {
			// A malformed reply is treated like the end of the ranking: paging stops and the
			// footer stays hidden until a tab click or refresh resets the flag.
			e.printStackTrace();
			nomoreData = true;loadMore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A network error also ends paging for the list tabs and hides the footer, so a retry takes a
	 * pull-down refresh or a tab click.
	 */
	protected void onRankSingleErrorResponse(VolleyError error) {
		nomoreData = true;
		loadMore.setVisibility(View.GONE);
	}

	/**
	 * Same parse flow as the singles reply, for the "artists" array, but the footer is never
	 * touched, and a non-empty page clears nomoreData so pull-up paging resumes after an earlier
	 * failure.
	 */
	protected void onRankArtistResponse(String data) {
		try {
			
			JSONObject jsonObject = new JSONObject(data);
			String code = jsonObject.getString("code");
			if(Params.ERROR_10010.equals(code)){
				ShowMessage.showDialogUpdateApp(activity);
			}else if(!"OK".equals(code))
			{
				nomoreData = true;
			}else{
				String strData = jsonObject.getString("data");
				if(strData == null){
					nomoreData = true;
				}else{
					JSONArray jsonItems = jsonObject.getJSONObject("data").getJSONArray("artists");
					if(jsonItems.length()<=0)
					{
						nomoreData = true;
					}else{
						// A page arrived, so a pull-up after an earlier failure moves on again.
						nomoreData = false;
						ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
						for(int index =0;index<jsonItems.length();index++){
							JSON2Object j2o = new JSON2Object(ArtistModel.class, jsonItems.getJSONObject(index));
							ArtistModel artist = (ArtistModel) j2o.parse();
							artistList.add(artist);
						}
						if(artistList.size()<=0){
							nomoreData = true;
						}
						Log.v("", "artistList "+artistList.size());
						// A null artistAdapter marks the first page, so a new adapter is set on
						// the grid; later pages are appended to its entries.
						if(artistAdapter == null){
							artistAdapter = new ArtistAdapter(activity, artistList);
							artistAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
							gridView.setAdapter(artistAdapter);
							mPullRefreshGridView.setVisibility(View.VISIBLE);
							Log.v("", "init artistList gridView");
						}else{
							if(artistList.size()>0) artistAdapter.getEntries().addAll(artistList);
						}
						
						artistAdapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
					}
					
				}
			
				
			}
		} catch (Exception e) {
			// Catches every exception, not only JSONException, so a failed cast or model parse
			// also stops paging instead of escaping the callback.
			e.printStackTrace();
			nomoreData = true;
		}
	}

	/**
	 * The artist tab has no footer, so only nomoreData changes. The next pull-up then asks for the
	 * same page again, and a page that arrives clears the flag.
	 */
	protected void onRankArtistErrorResponse(VolleyError error) {
		nomoreData = true;
	}
	
	/**
	 * Album counterpart of onRankSingleResponse, reading the "albums" array into albumAdapter; it
	 * too catches every exception and hides the footer on a non-OK code, an empty array or a parse
	 * failure.
	 */
	protected void onRankAlbumResponse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String code = jsonObject.getString("code");
			
			if(Params.ERROR_10010.equals(code)){
				ShowMessage.showDialogUpdateApp(activity);
			}else if(!"OK".equals(code))
			{
				nomoreData = true;
				loadMore.setVisibility(View.GONE);
			}else{
				String strData = jsonObject.getString("data");
				if(strData == null){
					nomoreData = true;
					loadMore.setVisibility(View.GONE);
				}else{
					JSONArray jsonItems = jsonObject.getJSONObject("data").getJSONArray("albums");
					if(jsonItems.length()<=0)
					{
						nomoreData = true;
						loadMore.setVisibility(View.GONE);
					}else{
						ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>();
						for(int index =0;index<jsonItems.length();index++){
							JSON2Object j2o = new JSON2Object(AlbumModel.class, jsonItems.getJSONObject(index));
							AlbumModel album = (AlbumModel) j2o.parse();
							albumList.add(album);
						}
						if(albumList.size()<=0){
							loadMore.setVisibility(View.GONE);
						}
						// The first album page after a reset installs a new adapter on the list;
						// later pages append to its entries.
						if(albumAdapter == null){
							albumAdapter = new AlbumAdapter(activity, albumList, true);
							albumAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
							listView.setAdapter(albumAdapter);
						}else{
							if(albumList.size()>0) albumAdapter.getEntries().addAll(albumList);
						}
						
						albumAdapter.notifyDataSetChanged();
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			nomoreData = true;loadMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops album paging and hides the footer, like the singles error handler.
	 */
	protected void onRankAlbumErrorResponse(VolleyError error) {
		nomoreData = true;
		loadMore.setVisibility(View.GONE);
	}
	
	/**
	 * Resets all four tab buttons to the transparent, unselected look, then highlights the one for
	 * id, sets selectedTab and picks the matching container background.
	 */
	private void activateTabRank(int id){
		
		tabRankSingle.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabRankSingle.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
		
		tabRankArtist.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabRankArtist.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
		
		tabRankAlbum.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabRankAlbum.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
		
		tabRankInternational.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabRankInternational.setTextColor(getResources().getColor(R.color.btn_text_bottombar));
	
		
		// Any id other than the three checked here selects the international tab.
		if(R.id.tab_rank_single == id){
			selectedTab = SINGLE_TAB;
			btn_tab_change_container.setBackgroundResource(R.drawable.btn3);
			tabRankSingle.setBackgroundColor(getResources().getColor(R.color.white));
			tabRankSingle.setTextColor(getResources().getColor(R.color.color_tab_normal));
		}else if(R.id.tab_rank_artist == id){
			selectedTab = ARTIST_TAB;
			tabRankArtist.setBackgroundColor(getResources().getColor(R.color.white));
			btn_tab_change_container.setBackgroundResource(R.drawable.btn1);
			tabRankArtist.setTextColor(getResources().getColor(R.color.color_tab_normal));
		}else if(R.id.tab_rank_album == id){
			selectedTab = ALBUM_TAB;
			tabRankAlbum.setBackgroundColor(getResources().getColor(R.color.white));
			btn_tab_change_container.setBackgroundResource(R.drawable.btn2);
			tabRankAlbum.setTextColor(getResources().getColor(R.color.color_tab_normal));
		}else{
			selectedTab = INTERNATIONAL_TAB;
			btn_tab_change_container.setBackgroundResource(R.drawable.btn4);
			tabRankInternational.setBackgroundColor(getResources().getColor(R.color.white));
			tabRankInternational.setTextColor(getResources().getColor(R.color.color_tab_normal));
		}
	}

	/**
	 * Hides any progress dialog still shown for a request in flight.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppController.getInstance().hideProgressDialog();
	}
	
	/**
	 * Also hidden on pause, so a pending request's dialog does not stay up while the fragment is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppController.getInstance().hideProgressDialog();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Parses the songs of an album response; returns null when the response is not OK or has no songs.
	 */
	private ArrayList<SongModel>  parseJson2Songs(String data){
		// Called only from getSonglistAlbum. It returns the songs in reply order, or null for a
		// non-OK code, an empty array or a JSONException, and the caller turns null into a failure
		// toast.
		try {
			
			int songsListType = SongListFragment.SONGS_OF_ALBUM;
			
			JSONObject jsonObject = new JSONObject(data);
			String code = jsonObject.getString("code");
			
			if(!"OK".equals(code))
			{
				return null;
			}else{
				int offset = 0;
				String albumImage = null;
				String albumId = null;
				// getString throws JSONException when "data" or "songs" is missing, and the catch
				// turns that into null.
				String strData = jsonObject.getJSONObject("data").getString("songs");
				if(strData == null){
					
					return null;
				}else{
					JSONArray jsonItems = jsonObject.getJSONObject("data").getJSONArray("songs");
					if(jsonItems.length()<=0)
					{
						
						return null;
					}else{
						ArrayList<SongModel> songList = new ArrayList<SongModel>();
						
						for(int index =0;index<jsonItems.length();index++){
							
							JSON2Object j2o = new JSON2Object(SongModel.class, jsonItems.getJSONObject(index));
							SongModel song = (SongModel) j2o.parse();
							if(offset != 0) {
								if(songsListType == SongListFragment.SONGS_OF_ALBUM){
									song.setSongImage(albumImage);
									song.setAlbumId(albumId);
									Log.v("", "song ableum id"+albumImage);
								}
								
							}
							songList.add(song);
						}
						return songList;
					
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fetches the first page of an album's songs. On success it opens the video panel with that
	 * list and plays its first entry; on any failure it hides the dialog and shows a toast.
	 */
	private void getSonglistAlbum(final AlbumModel album) {
		AppController.getInstance().showProgressDialog(activity);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.getSongsOfAlbum(album.getAlbumId(), 1, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				AppController.getInstance().hideProgressDialog();
				ArrayList<SongModel> list = parseJson2Songs(data);
				if(list == null){
					AppController.getInstance().showToast(activity.getString(R.string.load_list_video_album_fail));
				}else{
					// selectedPosition, which held the album's index, becomes the start index of
					// the new list, so playback starts with the album's first song;
					// parseJson2Songs returns null for an empty array, so list.get(0) has an
					// element.
					selectedPosition = 0;
					activity.getDraggablePanel().setVisibility(View.VISIBLE);
					activity.getDraggablePanel().maximize();
					activity.getVideoListFragment().setData(list, selectedPosition);
					activity.getVideoListFragment().getListView().setSelection(selectedPosition);
					activity.getVideoFragment().setRelateSongs(list);
					activity.getVideoFragment().loadAndPlayVideoInVideoFragment(list.get(selectedPosition).getSongName()
							, list.get(selectedPosition).getArtistName(), list.get(selectedPosition).getSongId()
							, selectedPosition, list.get(selectedPosition).getVideoId());
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.getInstance().hideProgressDialog();
				AppController.getInstance().showToast(activity.getString(R.string.load_list_video_album_fail));
			}
		});
		
		
	}
	
	
	/**
	 * Artist counterpart of getSonglistAlbum; it parses the reply with
	 * JSONHelper.parseJsonSearchSingle2Songs and starts playback at the first song.
	 */
	private void getSongsOfArtist(final ArtistModel artist) {
		AppController.getInstance().showProgressDialog(activity);
		MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
		apiClient.getSongsOfArtist(artist.getArtistId(), 1, new Response.Listener<String>() {		
			@Override
			public void onResponse(String data) {
				AppController.getInstance().hideProgressDialog();
				ArrayList<SongModel> list = JSONHelper.parseJsonSearchSingle2Songs(data);
				if(list == null){
					AppController.getInstance().showToast(activity.getString(R.string.load_list_video_artist_fail));
				}else{
					selectedPosition = 0;
					activity.getDraggablePanel().setVisibility(View.VISIBLE);
					activity.getDraggablePanel().maximize();
					activity.getVideoListFragment().setData(list, selectedPosition);
					activity.getVideoListFragment().getListView().setSelection(selectedPosition);
					activity.getVideoFragment().setRelateSongs(list);
					activity.getVideoFragment().loadAndPlayVideoInVideoFragment(list.get(selectedPosition).getSongName()
							, list.get(selectedPosition).getArtistName(), list.get(selectedPosition).getSongId()
							, selectedPosition, list.get(selectedPosition).getVideoId());
				}
				
			}}, new Response.ErrorListener() {	
			@Override
			public void onErrorResponse(VolleyError error) {
				AppController.getInstance().hideProgressDialog();
				AppController.getInstance().showToast(activity.getString(R.string.load_list_video_artist_fail));
			}
		});
		
		
	}

	/**
	 * Runs when the ad's OK button is pressed after an item click. With isExitApp set it closes
	 * the activity; otherwise the song tabs play the tapped song from songList, and the album and
	 * artist tabs first fetch that entry's songs.
	 */
	@Override
	public void OnAdsOKPressedListener() {
		if(isExitApp){
			Log.v("rankingFragment", "isExitAppisExitAppisExitAppisExitAppisExitApp");
			activity.finish();
		}else if( selectedTab == SINGLE_TAB || selectedTab == INTERNATIONAL_TAB){
			// The video list and the related songs get the list returned by cloneList rather than
			// songList itself, and playback starts at selectedPosition within it.
			ArrayList<SongModel> cloneList = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList);
			activity.getDraggablePanel().setVisibility(View.VISIBLE);
			activity.getDraggablePanel().maximize();
			activity.getVideoListFragment().setData(cloneList, selectedPosition);
			activity.getVideoListFragment().getListView().setSelection(selectedPosition);
			
			activity.getVideoFragment().setRelateSongs(cloneList);
			activity.getVideoFragment().loadAndPlayVideoInVideoFragment(cloneList.get(selectedPosition).getSongName()
					, cloneList.get(selectedPosition).getArtistName(), cloneList.get(selectedPosition).getSongId()
					, selectedPosition, cloneList.get(selectedPosition).getVideoId());
			
		}else if(selectedTab == ALBUM_TAB){
			// selectedPosition indexes the adapter's entries directly, using the index the click
			// handlers computed.
			AlbumModel album = albumAdapter.getEntries().get(selectedPosition);
			getSonglistAlbum(album);
		}else if(selectedTab == ARTIST_TAB){
			ArtistModel artist = artistAdapter.getEntries().get(selectedPosition);
			getSongsOfArtist(artist);
		}
	}

	/**
	 * Runs for the ad's insert button. On the song tabs the tapped song is appended to the video
	 * list and the related songs without starting playback; on the album and artist tabs a
	 * SongListFragment for that entry is opened through addFragment.
	 */
	@Override
	public void OnAdsInsertSongPressedListener() {
		if( selectedTab == SINGLE_TAB || selectedTab == INTERNATIONAL_TAB){
			// cloneList is given only the tapped song here, and its result is cast to a list
			// before it is added.
			ArrayList<SongModel> cloneList = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList.get(selectedPosition));
			activity.getVideoListFragment().addData(cloneList);
			activity.getVideoFragment().addRelateSongs(cloneList);
			
		}else if(selectedTab == ALBUM_TAB){
			AlbumModel album = albumAdapter.getEntries().get(selectedPosition);

			SongListFragment songsFragment = new SongListFragment(Bottombar.TAB_RANKING, SongListFragment.SONGS_OF_ALBUM, album, null, null);
			addFragment(songsFragment, true);
			
		}else if(selectedTab == ARTIST_TAB){
			ArtistModel artist = artistAdapter.getEntries().get(selectedPosition);
			SongListFragment songsFragment = new SongListFragment(Bottombar.TAB_RANKING, SongListFragment.SONGS_OF_ARTIST, null, artist, null);
			addFragment(songsFragment, true);
		}
		
	}

	/**
	 * Cancelling the ad does nothing; selectedPosition keeps its value until the next item click.
	 */
	@Override
	public void OnAdsCancelPressedListener() {
		
	}
}
