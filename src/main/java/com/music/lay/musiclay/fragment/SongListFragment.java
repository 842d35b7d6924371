/*
 * Shows a list for a playlist, an album or an artist, picked by songsListType. Playlist songs come
 * from the local database; album songs and an artist's albums or songs come page by page from the
 * music API. setUpFragment runs init, which wires the listeners and starts the first load; refresh
 * and the more footer load again through the same loaders. mPage, total, pageSize, songList and
 * the adapters are shared between those loaders, the tab buttons and the ad callbacks. A row tap
 * shows an interstitial ad, and its button callbacks then play, queue or open the tapped entry.
 */
package com.music.lay.musiclay.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.adapter.AlbumAdapter;
import com.music.lay.musiclay.adapter.SongAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.AlbumModel;
import com.music.lay.musiclay.model.ArtistModel;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.JSON2Object;
import com.music.lay.musiclay.utils.JSONHelper;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ad listener, so a row tap is handled only once the ad reports which button
 * was pressed.
 */
public class SongListFragment extends BaseFragment implements InterstitialAds.OnInterstitialAdsEventListener{
	/**
	 * Values for songsListType, set through the constructor; they decide which loader init,
	 * refresh and the more button call.
	 */
	public final static int SONGS_OF_PLAYLIST = 1;
	public final static int SONGS_OF_ALBUM = 2;
	public final static int SONGS_OF_ARTIST = 3;
	/**
	 * Values for artistType: ARTIST_SINGLE means rows are songs, ARTIST_ALBUM means rows are
	 * albums.
	 */
	private final static int ARTIST_SINGLE = 1;
	private final static int ARTIST_ALBUM = 2;
	/**
	 * Starts on the album tab for artists; init switches it to ARTIST_SINGLE for the other list
	 * types, so their rows are handled as songs.
	 */
	private int artistType = ARTIST_ALBUM;
	/**
	 * Bottom bar tab that onBackToTop marks as active again.
	 */
	private int currentTab;
	private String title;
	private PullToRefreshListView listView;

	private Button artist_single;
	private Button artist_album;

	private Button loadMore;

	/**
	 * total and pageSize come from the last answer: parseJson2Songs for an album's songs,
	 * readPaging for an artist's albums and songs.
	 */
	private int total;
	private int pageSize;

	/**
	 * On malformed JSON or a missing key, the exception is only printed and the previous total and
	 * pageSize stay in place.
	 */
	private void readPaging(String json) {
		try {
			JSONObject data = new JSONObject(json).getJSONObject("data");
			total = data.getInt("total");
			pageSize = data.getInt("page_size");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Page number sent to the API, counted from 1. The more button raises it before loading,
	 * refresh and the tab buttons reset it to 1, and an empty or failed later page lowers it
	 * again.
	 */
	private int mPage = 1;
	private int LIMIT_PAGE_ARTIST = 0;
	private ArrayList<SongModel> songList = new ArrayList<SongModel>();
	private AlbumAdapter albumAdapter = null;
	private int songsListType = SONGS_OF_PLAYLIST;
	private AlbumModel album = null;
	private Map<String, String> playlist = null;
	private ArtistModel artist = null;
	private LinearLayout tabContainer;
	/**
	 * Index of the tapped entry in the adapter list, read later by the ad callbacks.
	 */
	private int selectedPosition = 0;
	
	public SongListFragment(){
		
	}
	
	/**
	 * TAG set here is replaced in init by one prefixed with the list type.
	 */
	public SongListFragment(int currentTab , int songsListType, AlbumModel album, ArtistModel artist, Map<String, String> playlist) {
		super();
		this.currentTab = currentTab;
		this.songsListType = songsListType;
		this.album = album;
		this.artist = artist;
		
		this.playlist = playlist;
		TAG = SongListFragment.class.getSimpleName();
	}

	@Override
	public void onBackStackChange() {
		
		
	}

	@Override
	public void onBackToTop() {
		// Restores the bottom bar highlight to this fragment's tab when it comes back to the top
		// of the stack.
		Bottombar.activeTab = currentTab;
		Bottombar.getInstance().switchBackGround();
		activity.showBackBtn(true);
	}
	
	@Override
	public void setUpFragment(View v) {
		
		type = 1;
		views = v;
		activity.showBackBtn(true);
		// init must run first, because the loader it starts assigns title before the request is
		// sent, and setTitle below reads it.
		init();
		activity.setTitle(title);
		AppController.getInstance().setTabNameBeforePlayingVideo(title);
	}

	@Override
	public int layoutResource() {
		return R.layout.activity_songs_list;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Sets the title again on resume.
		activity.setTitle(title);
	}

	/**
	 * init widget
	 */
	private void init() {
		// Prefixed with the list type, so an album list logs under "2SongListFragment".
		TAG = songsListType +  SongListFragment.class.getSimpleName();
		tabContainer = (LinearLayout) views.findViewById(R.id.tabContainer);
		artist_single = (Button) views.findViewById(R.id.artist_single);
		artist_album = (Button) views.findViewById(R.id.artist_album);
		
		artist_single.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pressing the tab that is already active does nothing, so the loaded pages are
				// not thrown away.
				if(artistType == ARTIST_SINGLE)
					return;
				artistType = ARTIST_SINGLE;
				// No album page may have arrived yet, so there may be no adapter to clear.
				if(albumAdapter != null){
					albumAdapter.getEntries().clear();
					albumAdapter.notifyDataSetChanged();
				}
				mPage = 1;
				tabContainer.setBackgroundResource(R.drawable.tab2);
				artist_single.setTextColor(activity.getResources().getColor(R.color.actionbar_color_text));
				artist_album.setTextColor(activity.getResources().getColor(R.color.artist_color_text));
				getDataOfArtist();
			}
		});
		
		artist_album.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(artistType == ARTIST_ALBUM)
					return;
				// Switching tabs restarts paging and empties the song rows before the album page
				// replaces them.
				mPage = 1;
				artistType = ARTIST_ALBUM;
				if(songAdapter != null){
					songAdapter.getEntries().clear();
					songAdapter.notifyDataSetChanged();
				}
				tabContainer.setBackgroundResource(R.drawable.tab1);
				artist_album.setTextColor(activity.getResources().getColor(R.color.actionbar_color_text));
				artist_single.setTextColor(activity.getResources().getColor(R.color.artist_color_text));
				getDataOfArtist();
			}
		});
		
		// Only artist lists show the album and single tabs.
		if(songsListType != SONGS_OF_ARTIST){
			tabContainer.setVisibility(View.GONE);
			artistType = ARTIST_SINGLE;
		}
		
		listView = (PullToRefreshListView) views.findViewById(R.id.listview);
		// Footer button that loads the next page; it starts hidden, and each loader shows it while
		// more rows remain.
		loadMore = new Button(activity);
		loadMore.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(activity, 40)));
		loadMore.setText(R.string.btn_more);
		loadMore.setBackgroundColor(getResources().getColor(R.color.white));
		loadMore.setTextColor(getResources().getColor(R.color.actionbar_color_text));
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(AppController.getInstance().checkInternet() ) {
					// Playlists are not paged, so the more button does nothing for them.
					if(songsListType == SONGS_OF_ARTIST ){
						mPage += 1;
						getDataOfArtist();	
					}
					if(songsListType == SONGS_OF_ALBUM ){
						mPage += 1;
						getSongsOfAlbum();	
					}
					
				}
			}
		});

		loadMore.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(loadMore);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports rows one higher than the entry index, so tapping the first row
				// gives 1 and selects entry 0.
				selectedPosition = position-1;
				// The ad type tells whether an album or a song was tapped.
				if(artistType == ARTIST_ALBUM){
					new InterstitialAds().show(SongListFragment.this,InterstitialAds.CLICKALBUM);
				} else {
					new InterstitialAds().show(SongListFragment.this,InterstitialAds.CLICKTOPLAY);
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Refresh always reloads from page 1 and replaces the rows; a playlist is simply
				// read from the database again.
				if(songsListType == SONGS_OF_PLAYLIST){
					getSongsOfPlaylist();
					
				} else if(songsListType == SONGS_OF_ALBUM){
					mPage = 1;
					getSongsOfAlbum();
				} else if(songsListType == SONGS_OF_ARTIST){
					mPage = 1;
					getDataOfArtist();
				}
				
				
			}
		});
		
		// First load when the view is set up.
		if(songsListType == SONGS_OF_PLAYLIST){
			getSongsOfPlaylist();
		} else if(songsListType == SONGS_OF_ALBUM){
			getSongsOfAlbum();
		} else if(songsListType == SONGS_OF_ARTIST){
			getDataOfArtist();
		}

	}

	/**
	 * parse json to list song
	 * 
	 * @param json
	 * @return
	 */
	private ArrayList<SongModel> parseJson2Songs(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String code = obj.getString("code");
			
			// Any code other than "OK" gives null, the same result as an empty songs array or a
			// JSON error.
			if ("OK".equals(code)) {
				boolean isAds = false;
				if(songsListType == SONGS_OF_ALBUM)
					isAds = true;
				
				String strData = obj.getJSONObject("data").getString("songs");
				// Besides parsing, this overwrites the shared total and pageSize, which the
				// callers use to decide whether the more button shows.
				total = obj.getJSONObject("data").getInt("total");
				pageSize = obj.getJSONObject("data").getInt("page_size");
				
				if(strData == null)
					return null;
				JSONArray arr = obj.getJSONObject("data").getJSONArray("songs");
				if(arr.length() <= 0){
					return null;
				}
				ArrayList<SongModel> songList = new ArrayList<SongModel>();
				int count = arr.length();
				for (int i = 0; i < count; i++) {

					JSON2Object jsonParser = new JSON2Object(SongModel.class,
							arr.getJSONObject(i));
					SongModel song = (SongModel) jsonParser.parse();
					
					if(isAds && songsListType == SONGS_OF_ALBUM){
						isAds = false;
					}
					
					// add
					songList.add(song);
				}
				return songList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get songs of album
	 */
	private void getSongsOfAlbum() {
		// Without a connection the pull indicator is ended and no request is made.
		if(!AppController.getInstance().checkInternet()) {
			listView.onRefreshComplete();
			return;
		}
		
		AppController.getInstance().showProgressDialog(activity);
		if(album == null)
			return;
		// Set before the request is sent, so setUpFragment can show it at once.
		title = album.getAlbumName();
		AppController.getInstance()
				.getMusicApiClient()
				.getSongsOfAlbum(album.getAlbumId(), mPage,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								AppController.getInstance().hideProgressDialog();
								Log.v("songlist fragment", album.getAlbumId()+" data: " + response);
								// A null parse result is treated as an empty page.
								ArrayList<SongModel> list = parseJson2Songs(response);
								if(list == null){
									list = new ArrayList<SongModel>();
								}
									
								// Page 1 replaces songList and builds a new adapter around it;
								// later pages are appended to that same list.
								if(mPage == 1){
									songList = list;
									
									songAdapter = new SongAdapter(activity, songList );
									songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
									
									listView.setAdapter(songAdapter);
									listView.onRefreshComplete();
								} else {
									songList.addAll(list);
									songAdapter.notifyDataSetChanged();
									listView.onRefreshComplete();
									// An empty page is asked for again by the next more.
									if(list.isEmpty()) mPage--;
								}
								// More stays visible while the rows loaded differ from the total
								// and the total needs more than one page; with total 45 and
								// pageSize 20 it shows after 20 and 40 rows and hides at 45, and
								// with total 15 it never shows.
								if (songList.size() != total && total > pageSize) {
									loadMore.setVisibility(View.VISIBLE);
								} else {
									loadMore.setVisibility(View.GONE);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								AppController.getInstance().hideProgressDialog();
								listView.onRefreshComplete();
								// The page did not load: the next more asks for it again.
								if(mPage > 1) mPage--;
							}
						});
	}
	
	
	/**
	 * get albums of artist
	 */
	private void getAlbumOfArtist() {
		// Reports for the artist's albums are parsed for albums and read again for paging through
		// readPaging; the page size shown by the more button comes from that response.
		AppController.getInstance()
				.getMusicApiClient()
				.getAlbumsOfArtist(artist.getArtistId(), mPage,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								AppController.getInstance().hideProgressDialog();
								ArrayList<AlbumModel> list = JSONHelper.parseJsonArtistAlbum2Albums(response);
								readPaging(response);
								
								if(list == null){
									list = new ArrayList<AlbumModel>();	
								}
								
								// Page 1 builds a new album adapter; it is the adapter later
								// pages, the tab switch and the album callbacks all use.
								if(mPage == 1){
									albumAdapter = new AlbumAdapter(activity, list, true);
									albumAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
									
									listView.setAdapter(albumAdapter);
									listView.onRefreshComplete();
								} else {
									// An empty later page leaves the rows and the refresh
									// indicator as they are, and the next more asks for it again.
									if(list.size() > 0){
										albumAdapter.getEntries().addAll(list);
										albumAdapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									} else {
										mPage--;
									}
								}
								
								// Same rule as for album songs, counted over the album adapter's
								// entries.
								if (albumAdapter.getEntries().size() != total && total > pageSize) {
									loadMore.setVisibility(View.VISIBLE);
								} else {
									loadMore.setVisibility(View.GONE);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								AppController.getInstance().hideProgressDialog();
								listView.onRefreshComplete();
								// The page did not load: the next more asks for it again.
								if(mPage > 1) mPage--;
							}
						});
	}
	
	/**
	 * Same paging as getAlbumOfArtist, but the rows are songs.
	 */
	private void getSongsOfArtist() {
		AppController.getInstance()
				.getMusicApiClient()
				.getSongsOfArtist(artist.getArtistId(), mPage,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								AppController.getInstance().hideProgressDialog();
								ArrayList<SongModel> list = JSONHelper.parseJsonArtist2Songs(response);
								readPaging(response);
								
								if(list == null){
									list = new ArrayList<SongModel>();	
								}
								
								if(mPage == 1){
									// songList is cleared and refilled rather than replaced, and a
									// new adapter is built on it.
									songList.clear();
									songList.addAll(list);
									songAdapter = new SongAdapter(activity, songList, true);

									songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
									
									listView.setAdapter(songAdapter);
									listView.onRefreshComplete();
								} else {
									if(list.size() > 0){
										songAdapter.getEntries().addAll(list);
										songAdapter.notifyDataSetChanged();
										listView.onRefreshComplete();
									} else {
										mPage--;
									}
								}
								
								// Counts the song adapter's entries against the total from
								// readPaging.
								if (songAdapter.getEntries().size() != total && total > pageSize) {
									loadMore.setVisibility(View.VISIBLE);
								} else {
									loadMore.setVisibility(View.GONE);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								AppController.getInstance().hideProgressDialog();
								listView.onRefreshComplete();
								// The page did not load: the next more asks for it again.
								if(mPage > 1) mPage--;
							}
						});
	}
	/**
	 * get albums or songs of artist
	 */
	private void getDataOfArtist() {
		// Connection check, progress dialog and title are shared by both tabs; artistType then
		// picks the request.
		if(!AppController.getInstance().checkInternet()) {
			listView.onRefreshComplete();
			return;
		}
		
		AppController.getInstance().showProgressDialog(activity);
		if(artist == null)
			return;
		title = artist.getArtistName();
		if(artistType == ARTIST_ALBUM){
			getAlbumOfArtist();
		} else {
			getSongsOfArtist();	
		}
		
		
		
	}
	/**
	 * get songs of playlist
	 */
	private void getSongsOfPlaylist() {
		// A playlist stored in shared memory under "playlist_to_play" takes the place of the one
		// passed to the constructor.
		Map<String, String> aPlaylist = (HashMap<String, String>) AppController.getInstance().getSharedMem().get("playlist_to_play");
		if(aPlaylist != null)
			playlist = aPlaylist;
		if(playlist == null)
			title =  "";
		else {
			title = playlist.get("TITLE");
			
			songList = AppController.getInstance().getDatabase()
					.getSongsOfPlaylist(Integer.valueOf(playlist.get("ID")));
			songAdapter = new SongAdapter(activity, songList, true);
			songAdapter.setImageFetcher(AppController.getInstance().getImageFetcher());
			listView.setAdapter(songAdapter);
			// The database read finishes before this line, so the refresh indicator is ended after
			// a 500 ms delay rather than at once.
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 500);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Hidden on destroy and on pause, so a pending request's dialog does not stay on screen
		// after the fragment is gone.
		AppController.getInstance().hideProgressDialog();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		AppController.getInstance().hideProgressDialog();
	}

	@Override
	public void OnAdsOKPressedListener() {
		// An ad that was shown on exit finishes the activity instead of acting on the tapped row.
		if(isExitApp){
			activity.finish();
		} else {  
			Log.v(TAG, "artistType => " + artistType);	
			if(artistType == ARTIST_ALBUM){
				// An album row starts playback of that album's first page of songs.
				AlbumModel album = albumAdapter.getEntries().get(selectedPosition);
				getSonglistAlbum(album);
				
			} else {
				// The video panel gets a copy of songList, so later paging here does not change
				// the list being played; playback starts at the tapped index.
				ArrayList<SongModel> list = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList);
				Log.v(TAG, "artistType => cloneList OK " + "selectedPosition "+selectedPosition);	
					activity.getDraggablePanel().setVisibility(View.VISIBLE);
					activity.getDraggablePanel().maximize();
					
					//call to update data for list song
					activity.getVideoListFragment().setData(list, selectedPosition);
					//Navigate to selected item
					activity.getVideoListFragment().getListView().setSelection(selectedPosition);
					
					//pass relatedSongs
					activity.getVideoFragment().setRelateSongs(list);
					activity.getVideoFragment().loadAndPlayVideoInVideoFragment(
							list.get(selectedPosition)
							.getSongName(), list.get(selectedPosition).getArtistName(),
							list.get(selectedPosition)
							.getSongId(),
							selectedPosition,
							list.get(selectedPosition).getVideoId());
				
			}
		
		}
	}

	@Override
	public void OnAdsInsertSongPressedListener() {
		// Insert on an album row opens that album; on a song row it queues only the tapped song.
		if(artistType == ARTIST_ALBUM){
			// The chosen album opens in a new song list fragment.
			SongListFragment songlistFrag= new SongListFragment(Bottombar.TAB_RANKING, SONGS_OF_ALBUM, albumAdapter.getEntries().get(selectedPosition), null, null);
			addFragment(songlistFrag, true);
		} else {
			// A one-song list, copied by cloneList, appended to both the video list and the
			// related songs.
			ArrayList<SongModel> list = (ArrayList<SongModel>) AppController.getInstance().cloneList(songList.get(selectedPosition));
			activity.getVideoListFragment().addData(list);
			activity.getVideoFragment().addRelateSongs(list);
		}
		
		
	}

	@Override
	public void OnAdsCancelPressedListener() {}
	

	/**
	 * Always requests page 1 and starts playback from its first song. Parsing overwrites total and
	 * pageSize with this album's values, but mPage and songList are left unchanged.
	 */
	private void getSonglistAlbum(AlbumModel album){
		AppController.getInstance().showProgressDialog(activity);
		AppController.getInstance()
				.getMusicApiClient()
				.getSongsOfAlbum(album.getAlbumId(), 1,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								AppController.getInstance().hideProgressDialog();
								ArrayList<SongModel> list = parseJson2Songs(response);
								
								// A failed parse or an empty album shows the load-failure toast
								// instead of playing.
								if(list == null){
									AppController.getInstance().showToast(activity.getString(R.string.load_list_video_album_fail));
								}else {
									selectedPosition = 0;
									activity.getDraggablePanel().setVisibility(View.VISIBLE);
									activity.getDraggablePanel().maximize();
									
									//call to update data for list song
									activity.getVideoListFragment().setData(list, selectedPosition);
									
									//Navigate to selected item
									activity.getVideoListFragment().getListView().setSelection(selectedPosition);
									
									//pass relatedSongs
									activity.getVideoFragment().setRelateSongs(list);
									activity.getVideoFragment().loadAndPlayVideoInVideoFragment(
											list.get(selectedPosition)
											.getSongName(), list.get(selectedPosition).getArtistName(),
											list.get(selectedPosition)
											.getSongId(),
											selectedPosition,
											list.get(selectedPosition).getVideoId());
									
								}
								
								
								
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								AppController.getInstance().hideProgressDialog();
								AppController.getInstance().showToast(activity.getString(R.string.load_list_video_album_fail));
							}
						});
	}
}
