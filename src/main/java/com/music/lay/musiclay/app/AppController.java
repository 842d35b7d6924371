/*
 * Acts as the process-wide Android Application object. On creation it loads the asset properties
 * and, only when they load, builds the shared API client, the SQLite database with its three
 * tables, the image fetcher, the toast and the favourites snapshot, then publishes itself through
 * getInstance and fetches share URLs. Other code reaches these services through that static
 * instance, so any call before onCreate finishes, or after a failed properties load, sees null.
 * Playlist quota counters live in the "musicarc_playing_options" preferences, while the int and
 * boolean helpers use a second file named after the package. It also wraps tagged Volley queuing,
 * analytics tracking, binding to the video playback service and background SMTP sending.
 */
package com.music.lay.musiclay.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.music.lay.musiclay.api.ConnectionDetector;
import com.music.lay.musiclay.api.MusicXiamiApiClient;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.loadimage.ImageCache;
import com.music.lay.musiclay.loadimage.ImageFetcher;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.video.PlayVideoService;
import com.obvelix.musictv.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONObject;

public class AppController extends Application {

	/**
	 * Default Volley tag for both addToRequestQueue overloads, so cancelPendingRequests(TAG)
	 * cancels every request queued without an explicit tag.
	 */
	static final String TAG = AppController.class.toString();
	/**
	 * DDL passed to createDb in onCreate; HISTORY repeats the SONG columns and adds a TIMESTAMP
	 * defaulting to insert time.
	 */
	public static final String CREATE_PLAYLIST_TABLE = "CREATE TABLE PLAYLIST(ID INTEGER, TITLE VARCHAR(200), PRIMARY KEY(ID))";
	public static final String CREATE_SONG_TABLE = "CREATE TABLE SONG(ID INTEGER, PLAYLIST_ID INTEGER, SONG_ID VARCHAR(20), TITLE VARCHAR(200), ARTIST VARCHAR(200), COVER VARCHAR(200), URL VARCHAR(300), ALBUM_ID VARCHAR(300), PRIMARY KEY(ID))";
	public static final String CREATE_HISTORY = "CREATE TABLE HISTORY(ID INTEGER, PLAYLIST_ID INTEGER, SONG_ID VARCHAR(20), TITLE VARCHAR(200), ARTIST VARCHAR(200), COVER VARCHAR(200), URL VARCHAR(300), ALBUM_ID VARCHAR(300), TIMESTAMP DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(ID))";
	/**
	 * Assigned only at the end of a successful onCreate; stays null when the properties file is
	 * missing.
	 */
	private static AppController instance;
	private Properties properties;
	private RequestQueue requestQueue;
	private ImageFetcher imageFetcher;
	/**
	 * In-memory, non-persisted map shared across screens; getTracker caches the analytics tracker
	 * here under "ga_tracker".
	 */
	private Map<String, Object> sharedPreference;

	private ConnectionDetector internetConnectionState;
	private Toast toast;
	private ProgressDialog progressDialog;

	private MusicXiamiApiClient musicApiClient;
	private MusicarcDatabase database;
	/**
	 * Snapshot keyed by song title; it changes only when updateFavoriteSongs or
	 * notifyFavoriteChanged reloads it from the database.
	 */
	private Map<String, SongModel> favoritedSongs;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private String tabNameBeforePlayingVideo;
	private String youtubeKey;
	private SongModel videoPlaying;
	private String urlVideoPlaying;
	/**
	 * Becomes true only when onServiceConnected fires, not when bindService is called;
	 * unBindService resets it.
	 */
	private boolean mIsBound = false;
	private PlayVideoService mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			Log.d(TAG + "myapplication", "on service connected");
			mIsBound = true;
			// Kept for getPlayVideoService until unBindService stops it.
			mService = ((PlayVideoService.PlayVideoBinder) iBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static synchronized AppController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A null result skips the whole setup below, leaving the API client, database, toast and
		// instance unset.
		this.properties = AppProperties.load(getAssets());
		if (properties == null) {
			System.err
					.print("Couldn't find system.properties file, check your assets.");
		} else {
			int cacheSize = 128;
			final String musicArcApiUrl = properties
					.getProperty("api_base_url_musicair");

			String dbname = properties.getProperty("db_name");
			pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			editor = pref.edit();

			youtubeKey = properties.getProperty("youtube_key");

			// The toast must exist before checkInternet, which writes its offline message into it.
			toast = Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_SHORT);
			checkInternet();

			musicApiClient = new MusicXiamiApiClient(musicArcApiUrl,
					getApplicationContext());
			// Anonymous ArrayList subclass filled by an instance initializer; it declares
			// serialVersionUID because ArrayList is Serializable.
			ArrayList<String> createTable = new ArrayList<String>() {

				private static final long serialVersionUID = 1L;

				{
					add(CREATE_PLAYLIST_TABLE);
					add(CREATE_SONG_TABLE);
					add(CREATE_HISTORY);
				}
			};
			database = new MusicarcDatabase(getApplicationContext(), dbname);
			// Tables are handed over in order: playlist, song, history.
			database.createDb(createTable);

			// Set up cache params
			final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					this, "img");
			// 128 / 512.0f = 0.25, so the memory cache is given a quarter fraction.
			cacheParams.setMemCacheSizePercent(cacheSize / 512.0f);

			imageFetcher = new ImageFetcher(this, 5000);
			imageFetcher.addImageCache(null, cacheParams);
			imageFetcher.setImageFadeIn(false);
			imageFetcher.setLoadingImage(R.drawable.playlist_no_music);

			sharedPreference = new HashMap<String, Object>();

			favoritedSongs = database.getAllFavoritedSongs();

			// Published only after every field above is set; getSharedPreferences and getTracker
			// callers rely on a fully built instance.
			instance = this;
			// This is the "musicarc_playing_options" file, so getValuePreference can later read
			// the share URLs written here.
			final SharedPreferences preferences = getSharedPreferences();
			final SharedPreferences.Editor editPref = preferences.edit();

			// Asynchronous; errors are ignored, so previously stored URLs stay in place when the
			// request fails.
			musicApiClient.getSNSShareURL(new Response.Listener<String>() {
				@Override
				public void onResponse(String data) {
					try {
						Log.v("dataSNS", "dataSNS :" + data);
						JSONObject jsonObject = new JSONObject(data);
						String code = jsonObject.getString("code");
						// Expects data.share with facebook, line, twitter and link, plus
						// data.download.android. A missing key throws and is caught below; because
						// commit comes last, a missing download entry also discards the share
						// URLs.
						if ("OK".equals(code)) {
							JSONObject jsonShare = jsonObject.getJSONObject(
									"data").getJSONObject("share");
							if (jsonShare != null) {
								editPref.putString("facebook_share_url",
										jsonShare.getString("facebook"));
								editPref.putString("line_share_url",
										jsonShare.getString("line"));
								editPref.putString("twitter_share_url",
										jsonShare.getString("twitter"));
								editPref.putString("link_share_url",
										jsonShare.getString("link"));
							}
							jsonShare = jsonObject.getJSONObject("data")
									.getJSONObject("download");
							editPref.putString("android_share_url",
									jsonShare.getString("android"));
							editPref.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}

	}

	/**
	 * Same reload as notifyFavoriteChanged.
	 */
	public void updateFavoriteSongs() {
		favoritedSongs = database.getAllFavoritedSongs();
	}

	/**
	 * Retries the asset load lazily if onCreate's attempt failed; may still return null.
	 */
	public Properties getSystemProperties() {

		if (this.properties == null) {
			this.properties = AppProperties.load(getApplicationContext()
					.getAssets());
		}
		return this.properties;
	}

	public String getSystemProperties(final String key) {
		Properties prop = this.getSystemProperties();

		// Returns null for a missing key or a missing properties file.
		if (prop == null || prop.containsKey(key) == false) {
			return null;
		}

		return prop.getProperty(key);
	}

	public String getDeviceUDID() {
		return Settings.Secure.getString(getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Created on first use; cancelPendingRequests does not create it and does nothing before any
	 * request was queued.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public String getTabNameBeforePlayingVideo() {
		return tabNameBeforePlayingVideo;
	}

	public void setTabNameBeforePlayingVideo(String tabNameBeforePlayingVideo) {
		this.tabNameBeforePlayingVideo = tabNameBeforePlayingVideo;
	}

	public String getUrlVideoPlaying() {
		return urlVideoPlaying;
	}

	public void setUrlVideoPlaying(String urlVideoPlaying) {
		this.urlVideoPlaying = urlVideoPlaying;
	}

	public MusicXiamiApiClient getMusicApiClient() {
		return musicApiClient;
	}

	public String getYouTubeKey() {
		return youtubeKey;
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	/**
	 * Recreated if null, so callers always get a map.
	 */
	public Map<String, Object> getSharedMem() {
		if (sharedPreference == null)
			sharedPreference = new HashMap<String, Object>();
		return sharedPreference;
	}

	/**
	 * Deep-copies each song via clone. If one clone throws, copying stops and the items copied so
	 * far are returned; an empty input gives an empty list.
	 */
	public List<SongModel> cloneList(List<SongModel> list) {
		List<SongModel> clone = new ArrayList<SongModel>(list.size());
		try {
			for (SongModel item : list)
				clone.add((SongModel) item.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * Returns an empty list when cloning fails.
	 */
	public List<SongModel> cloneList(SongModel sm) {
		List<SongModel> clone = new ArrayList<SongModel>(1);
		try {
			clone.add((SongModel) sm.clone());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clone;
	}

	/**
	 * Deduplicates by song name, not id. Example: quota 50 and 50 rows stored, a new name deletes
	 * the oldest row then inserts, staying at 50. A name already present is a no-op and is not
	 * moved.
	 */
	public void addToHistory(SongModel song) {
		boolean existSongInHistory = database.checkExistHistory(song
				.getSongName());
		if (!existSongInHistory) {
			int cnt = database.countSongsOfHistory();
			if (cnt >= getHistoryQuota()) {
				database.deleteOldestSongFromHistory();
			}
			database.addHistory(song);
		}
	}

	public MusicarcDatabase getDatabase() {
		return database;
	}

	/**
	 * Needs properties loaded. An unwritten counter starts at the quota, so 100 becomes 99; a
	 * stored 0 stays 0 and is written back unchanged.
	 */
	public int decreasePlaylistAvailable() {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		SharedPreferences.Editor editPref = preferences.edit();
		int default_quota = Integer.valueOf(properties.getProperty(
				"playlist_quota", String.valueOf(100)));
		int quota = preferences.getInt("playlist_available", default_quota);
		if (quota > 0) {
			quota -= 1;
		}
		editPref.putInt("playlist_available", quota);
		editPref.commit();
		return quota;

	}

	/**
	 * Unlike the decrease, there is no upper bound: an unwritten counter goes 100 to 101.
	 */
	public int increasePlaylistAvailable() {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		SharedPreferences.Editor editPref = preferences.edit();
		int default_quota = getPlaylistQuota();
		int quota = preferences.getInt("playlist_available", default_quota);
		quota += 1;
		editPref.putInt("playlist_available", quota);
		editPref.commit();
		return quota;
	}

	/**
	 * Adds num unchecked and returns nothing.
	 */
	public void increasePlaylistAvailable(int num) {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		SharedPreferences.Editor editPref = preferences.edit();
		int default_quota = getPlaylistQuota();
		int quota = preferences.getInt("playlist_available", default_quota);
		quota += num;
		editPref.putInt("playlist_available", quota);
		editPref.commit();
	}

	/**
	 * Uses the same preferences file through getSharedPreferences(). The increment comes from
	 * property key, default 5, and is also added to the share reward. Example: available 100
	 * becomes 105 and reward 0 becomes 5. A non-numeric property throws NumberFormatException.
	 */
	public void increasePlaylistAvailable(String key) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editPref = preferences.edit();
		int default_quota = getPlaylistQuota();
		int quota = preferences.getInt("playlist_available", default_quota);
		int inc = Integer.valueOf(properties.getProperty(key, "5"));
		quota += inc;
		editPref.putInt("playlist_available", quota);
		editPref.putInt("playlist_add_from_share", preferences.getInt(
				"playlist_add_from_share", 0) + inc);
		editPref.commit();
	}

	/**
	 * Unlike getSystemProperties(key), there is no lazy reload; it requires onCreate's load to
	 * have succeeded.
	 */
	public String getPropertyInAssets(String key) {
		return properties.getProperty(key, null);
	}

	/**
	 * When share_to_increase is unset the increment equals the quota: on a fresh install with
	 * quota 100, one share takes available to 200 and reward to 100.
	 */
	public int increasePlaylistAvailableBySharing() {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		SharedPreferences.Editor editPref = preferences.edit();
		int default_quota = getPlaylistQuota();
		int quota = preferences.getInt("playlist_available", default_quota);
		int inc = Integer.valueOf(properties.getProperty("share_to_increase",
				String.valueOf(default_quota)));
		quota += inc;
		editPref.putInt("playlist_available", quota);
		editPref.putInt("playlist_add_from_share", preferences.getInt(
				"playlist_add_from_share", 0) + inc);
		editPref.commit();
		return quota;
	}

	/**
	 * Never-written counters report the full quota.
	 */
	public int getPlaylistAvailable() {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		int default_quota = getPlaylistQuota();
		return preferences.getInt("playlist_available", default_quota);
	}

	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences("musicarc_playing_options", MODE_PRIVATE);
	}

	/**
	 * Defaults to 100 when unset; a non-numeric value throws.
	 */
	public int getPlaylistQuota() {
		return Integer.valueOf(properties.getProperty("playlist_quota",
				String.valueOf(100)));
	}

	/**
	 * Ignores the available counter. Example: quota 100 plus 5 from shares gives 105.
	 */
	public int getTotalPlaylistQuotaAndShare() {
		SharedPreferences preferences = getSharedPreferences("musicarc_playing_options",
				MODE_PRIVATE);
		int rewardShare = preferences.getInt("playlist_add_from_share", 0);
		return getPlaylistQuota() + rewardShare;
	}

	/**
	 * Defaults to 50; addToHistory trims history to this size.
	 */
	public int getHistoryQuota() {
		return Integer.valueOf(properties.getProperty("history_quota",
				String.valueOf(50)));
	}

	/**
	 * Synchronized so concurrent first calls build one tracker, cached in getSharedMem. Relies on
	 * getInstance, so onCreate must have completed. Hits dispatch every 30 seconds with verbose
	 * logging and automatic activity reports.
	 */
	synchronized public Tracker getTracker() {
		if (!getInstance().getSharedMem().containsKey("ga_tracker")) {
			String TRACKING_ID = getSystemProperties().getProperty(
					"ga_tracking_id");
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setDryRun(false);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			analytics.enableAutoActivityReports(this);
			analytics.setLocalDispatchPeriod(30);

			Tracker tracker = analytics.newTracker(TRACKING_ID);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableExceptionReporting(false);
			tracker.enableAutoActivityTracking(true);

			getInstance().getSharedMem().put("ga_tracker", tracker);
		}
		return (Tracker) getInstance().getSharedMem().get("ga_tracker");

	}

	/**
	 * Failures, including a null tracker id, are only logged and never thrown.
	 */
	public void trackScreen(final String screenName) {
		try {
			Tracker tracker = getTracker();
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
			Log.d("DEBUG trackScreen:", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * No try/catch, unlike trackScreen, so tracker failures propagate to the caller; every report
	 * is marked fatal.
	 */
	public void trackError(Exception ex) {
		Tracker tracker = getTracker();
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
				Log.getStackTraceString(ex)).setFatal(true)
				.build());
	}

	public int countSongsOfPlaylist() {
		return database.countSongsOfPlaylist();
	}

	public void notifyFavoriteChanged() {
		favoritedSongs = database.getAllFavoritedSongs();
	}

	public Map<String, SongModel> getFavoritedSongs() {
		return favoritedSongs;
	}

	public boolean checkFavorited(String title) {
		// Favourites are keyed by title. After database changes, call notifyFavoriteChanged() or
		// updateFavoriteSongs() to refresh this snapshot.
		return favoritedSongs.containsKey(title);
	}

	/**
	 * Returns null when the title is not favourited, because the resulting NullPointerException is
	 * swallowed.
	 */
	public String getIdFavorite(String title) {
		String id = null;
		try {
			id = favoritedSongs.get(title).getId();
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Lazily created here, but checkInternet replaces it on every call.
	 */
	public ConnectionDetector getInternetConnectionState() {
		if (internetConnectionState == null) {
			internetConnectionState = new ConnectionDetector(
					getApplicationContext());
		}
		return internetConnectionState;
	}

	/**
	 * Each call creates a new dialog and overwrites the reference, so only the latest one can be
	 * closed by hideProgressDialog. Any exception while showing is swallowed.
	 */
	public void showProgressDialog(Activity parent) {
		try {
			progressDialog = new ProgressDialog(parent, R.style.NewDialog);
			progressDialog.setMessage(getApplicationContext().getString(
					R.string.msg_now_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminateDrawable(parent.getResources()
					.getDrawable(R.drawable.custom_progressbar_color));
			progressDialog.show();
		} catch (Exception ex) {

		}
	}

	/**
	 * Clearing the reference makes a second call a no-op.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reuses one Toast so rapid calls replace its text rather than queueing; requires onCreate to
	 * have created it.
	 */
	public void showToast(String text) {
		toast.setText(text);
		toast.show();
	}

	/**
	 * Returns true unless the detector reports no connection, in which case the offline toast is
	 * shown.
	 */
	public boolean checkInternet() {
		internetConnectionState = new ConnectionDetector(
				getApplicationContext());
		boolean isConnected = true;
		if (!internetConnectionState.isConnectingToInternet()) {
			toast.setText(getResources().getString(
					R.string.msg_no_network_connection_toast));
			toast.show();
			isConnected = false;
		}
		return isConnected;
	}

	/**
	 * Reads "musicarc_playing_options", where onCreate stores keys such as "facebook_share_url".
	 */
	public String getValuePreference(String key, String defvalue) {
		SharedPreferences preferences = getSharedPreferences();
		return preferences.getString(key, defvalue);
	}

	public void setValuePreference(String key, String value) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editPref = preferences.edit();
		editPref.putString(key, value);
		editPref.commit();
	}

	public SongModel getVideoPlaying() {
		return videoPlaying;
	}

	public void setVideoPlaying(SongModel videoPlaying) {
		this.videoPlaying = videoPlaying;
	}

	/**
	 * commit writes synchronously to the package-named file.
	 */
	public void saveValueInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getValueInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public void saveValueBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getValueBoolean(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	/**
	 * The guard works only once the connection callback has fired; BIND_AUTO_CREATE creates the
	 * service if it is not running.
	 */
	public void bindService() {
		if (!mIsBound) {
			Intent intent = new Intent(this, PlayVideoService.class);
			bindService(intent, mConnection, BIND_AUTO_CREATE);
		} else {
			Log.e(TAG, "already bind");
		}
	}

	/**
	 * Unbinds, clears the flag, then stops the service through the saved reference; exceptions are
	 * only printed.
	 */
	public void unBindService() {

		try {
			if (mConnection != null && mIsBound) {
				unbindService(mConnection);
				mIsBound = false;
				mService.stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When showDialog is true the dialog opens before the request and closes in either callback. A
	 * toast reports success or failure either way, using activity for its strings.
	 */
	public void reportVideoNotFound(final Activity activity,
			SongModel songModel, String video_id, final boolean showDialog,
			String msg) {

		if (showDialog) {
			getInstance().showProgressDialog(activity);
		}

		getInstance()
				.getMusicApiClient()
				.reportVideo(msg, songModel.getSongId(),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String data) {
								if (showDialog) {
									AppController.getInstance()
											.hideProgressDialog();
								}
								showToast(activity
										.getString(R.string.report_success));
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (showDialog) {
									AppController.getInstance()
											.hideProgressDialog();
								}
								showToast(activity
										.getString(R.string.report_fail));
							}
						});

	}

	/**
	 * Shared by createMessage as the sender and by the session authenticator.
	 */
	private static final String username = "sender@mail.example";
	private static final String password = "YOUR_SMTP_PASSWORD";

	/**
	 * Builds the message synchronously and sends it on a background task; build errors are printed
	 * and nothing is sent.
	 */
	private void sendMail(String email, String subject, String messageBody) {
		Session session = createSessionObject();
		Message message;
		try {
			message = createMessage(email, subject, messageBody, session);
			new SendMailTask().execute(message);
		} catch (AddressException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Addressed to the given recipient plus two fixed CC recipients, each using its address as
	 * display name.
	 */
	private Message createMessage(String email, String subject,
			String messageBody, Session session) throws MessagingException,
			UnsupportedEncodingException {
		Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(username, username));
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(
				email, email));
		message.addRecipient(Message.RecipientType.CC, new InternetAddress(
				"sender@mail.example", "sender@mail.example"));
		message.addRecipient(Message.RecipientType.CC, new InternetAddress(
				"copy@mail.example", "copy@mail.example"));
		message.setSubject(subject);
		message.setText(messageBody);
		return message;
	}

	/**
	 * The local Properties shadows the field. The session authenticates and upgrades to TLS with
	 * STARTTLS on port 587.
	 */
	private Session createSessionObject() {
		Properties properties = new Properties();
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.starttls.enable", "true");
		properties.put("mail.smtp.host", "smtp.gmail.com");
		properties.put("mail.smtp.port", "587");
		return Session.getInstance(properties, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});
	}

	/**
	 * Runs the send off the main thread, since Android forbids network access there.
	 */
	private class SendMailTask extends AsyncTask<Message, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * Sends only the first message; failures are printed and not reported back.
		 */
		@Override
		protected Void doInBackground(Message... messages) {
			try {
				Transport.send(messages[0]);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Null until the service connection callback has run.
	 */
	public PlayVideoService getPlayVideoService() {
		return mService;
	}

}
