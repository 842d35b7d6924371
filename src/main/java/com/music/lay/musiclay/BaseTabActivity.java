/*
 * A base activity for the app's screens. It builds a side navigation drawer from string-array
 * resources, puts a custom action bar (title, menu, back and now-playing buttons) in place of the
 * default one, and ties these to a floating video panel and the support fragment back stack.
 * onCreate wires all of this up; subclasses hand in the panel and video fragments through setters.
 * The back button first closes the drawer, then minimizes the panel, then minimizes the player or
 * pops the stack for the newest tagged BaseFragment. onStart and onStop pair analytics activity
 * reporting, and onStart also installs a crash reporter.
 */
package com.music.lay.musiclay;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GoogleAnalytics.AnalyticsExceptionParser;
import com.github.pedrovgs.DraggablePanel;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.music.lay.musiclay.adapter.NavDrawerListAdapter;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.fragment.BaseFragment;
import com.music.lay.musiclay.fragment.InviteFragment;
import com.music.lay.musiclay.fragment.SongListFragment;
import com.music.lay.musiclay.model.MenuItemSliding;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.Global;
import com.music.lay.musiclay.video.VideoFragment;
import com.music.lay.musiclay.video.VideoListFragment;
import com.obvelix.musictv.R;

import java.util.ArrayList;

public class BaseTabActivity extends FragmentActivity implements
		InterstitialAds.OnInterstitialAdsEventListener, OnClickListener {

	protected String TAG = BaseTabActivity.class.getSimpleName();

	/**
	 * Opened in onCreate on the app's private preference file; the editor is made once from it and
	 * kept for reuse by subclasses.
	 */
	public SharedPreferences pref;
	public Editor editor;

	private TextView customTitle;
	protected View btn_now_playing;
	protected ImageView menuBtn, backBtn;
	protected ActionBarPaddedFrameLayout container;

	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	protected DrawerLayout mDrawerLayout;

	// Title for DrawerLayout, it can be null
	public CharSequence mDrawerTitle;

	/**
	 * Index handed to changeTab each time the drawer settles closed; it stays 0 unless a subclass
	 * or displayView sets it.
	 */
	private int tabMenuIndex = 0;

	private NavDrawerListAdapter adapter;
	private String[] navMenuTitles;

	public int getTabMenuIndex() {
		return tabMenuIndex;
	}

	private LayoutInflater inflater;

	protected ArrayList<MenuItemSliding> navDrawerItems;

	/**
	 * Gates showPlayerInActionBar; while false, the now-playing button's visibility is never
	 * changed there.
	 */
	private boolean enableNowPlaying = false;

	private boolean isSwitchTabMenu = true;

	protected DraggablePanel draggablePanel;
	protected VideoFragment videoFragment;
	/**
	 * Package-private and only reached through the getter and setter below; nothing in this class
	 * fills it.
	 */
	VideoListFragment videoListFragment;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees each visible period of the
		// activity.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// Wraps whatever default handler is installed at this point, so a crash is reported and
		// then still passed on to that handler. A reporter set by an earlier start is replaced,
		// not wrapped, so each crash is reported once.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionReporter) {
			current = ((ExceptionReporter) current).getDefaultHandler();
		}
		ExceptionReporter myHandler = new ExceptionReporter(AppController
				.getInstance().getTracker(),
				current, this);
		myHandler.setExceptionParser(new AnalyticsExceptionParser());
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		// Runs in the shared onCreate, so every subclass reports this same screen name.
		AppController.getInstance().getTracker()
				.setScreenName("RankingActivity");
		AppController.getInstance().getTracker()
				.send(new HitBuilders.ScreenViewBuilder().build());

		pref = getSharedPreferences(Global.PREFERENCE_NAME, BaseTabActivity.MODE_PRIVATE);
		editor = pref.edit();
		// A stored value of "0" means the review row has not been used yet; any other value
		// selects the alternate title array. The review click sets it to "1".
		String review = AppController.getInstance().getValuePreference(
				"ReviewApp", "0");
		if (review.equals("0")) {
			navMenuTitles = getResources().getStringArray(
					R.array.slidingmenu_items);
		} else {
			navMenuTitles = getResources().getStringArray(
					R.array.slidingmenu_items_done_review);
		}
		// Tags and types are read at the same index as the titles, so each array needs at least as
		// many entries as the titles array, or the loop throws ArrayIndexOutOfBoundsException.
		String[] menuItemTags = getResources().getStringArray(
				R.array.slidingmenu_item_tags);
		String[] menuItemTypes = getResources().getStringArray(
				R.array.slidingmenu_item_types);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		// Alpha runs from 0 to 255, so 200 leaves the list background about 78 percent opaque.
		mDrawerList.getBackground().setAlpha(200);
		// adding nav drawer items to array
		navDrawerItems = new ArrayList<MenuItemSliding>();
		inflater = LayoutInflater.from(this);
		for (int i = 0; i < navMenuTitles.length; i++) {
			// item type: 1 = toggle, 2 = check, 0 = normal
			int type;
			// Example: the type string "toggle" gives 1, "check" gives 2, and anything else,
			// including a missing or misspelled value, gives 0.
			if ("toggle".equals(menuItemTypes[i])) {
				type = 1;
			} else if ("check".equals(menuItemTypes[i])) {
				type = 2;
			} else {
				type = 0;
			}

			// Each item gets its loop index as the first argument, so three titles produce items
			// 0, 1 and 2 ahead of the blank trailing item.
			navDrawerItems.add(new MenuItemSliding(i, 0, navMenuTitles[i],
					menuItemTags[i], type));
		}
		// Adding the last item
		navDrawerItems
				.add(new MenuItemSliding(0L, 0, "", "", 0));

		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(this, R.layout.slidingmenu_item,
				navDrawerItems, this);
		mDrawerList.setAdapter(adapter);

		// Listener for click a drawer item
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		// Listener for drawer changing state
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_launcher, /* nav drawer icon to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description */
		R.string.app_name /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// changeTab is called only once the drawer has fully settled closed, so an
				// override reacts after the close animation rather than on the click.
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				changeTab(tabMenuIndex);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		// Without this the toggle never hears open and close events, and neither callback above
		// would run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.myactionbar);
		getActionBar().setDisplayShowHomeEnabled(false);
		// These ids live in the custom action bar layout, so they can be found only after
		// setCustomView has attached it.
		customTitle = (TextView) findViewById(R.id.activity_title);
		btn_now_playing = findViewById(R.id.now_playing);
		btn_now_playing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is set by a subclass through setDraggablePanel; before that, tapping
				// now-playing does nothing.
				if (draggablePanel != null) {
					draggablePanel.setVisibility(View.VISIBLE);
					draggablePanel.maximize();
				}

			}
		});

		menuBtn = (ImageView) findViewById(R.id.sliding_menu);
		backBtn = (ImageView) findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Priority order: an open drawer takes the whole press; otherwise a maximized
				// panel is minimized and handling goes on.
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
					return;
				}
				if (draggablePanel != null && draggablePanel.isMaximized()) {
					draggablePanel.minimize();
				}
				// While an interstitial is up, the press stops here and the back stack is left
				// untouched.
				if (ads != null) {
					return;
				}
				FragmentManager manager = getSupportFragmentManager();
				if (manager != null && manager.getFragments() != null) {
					int fcount = manager.getFragments().size();
					for (int i = fcount - 1; i >= 0; i--) {
						Fragment fr = manager.getFragments().get(i);
						if (fr != null) {
							// Debug pass that logs every fragment from newest to oldest before the
							// second pass acts on one.
							Log.v("",
									fr.getClass().getSimpleName()
											+ " OnBackStackChangedListener"
											+ fr.getTag());
						}
					}
					// Walks from newest to oldest and acts only on the first fragment that is both
					// tagged and a BaseFragment, then stops. Null slots and untagged fragments are
					// skipped.
					for (int i = fcount - 1; i >= 0; i--) {
						Fragment fr = manager.getFragments().get(i);
						if (fr != null && fr.getTag() != null
								&& fr instanceof BaseFragment) {
							BaseFragment fragment = (BaseFragment) fr;
							// type 0 keeps the fragment and only minimizes the player
							if (fragment.type == 0) {
								if (draggablePanel != null
										&& !draggablePanel.isMinimized()) {
									// A panel already closed off to the left or right is not
									// minimized again.
									if (!draggablePanel
											.isClosedAtLeft() && !draggablePanel
											.isClosedAtRight()) {
										draggablePanel.minimize();
									}
								}

							} else {
								// popBackStack is asynchronous, so the top entry is removed after
								// this click handler returns.
								manager.popBackStack();
							}

							break;
						}
					}
				}

			}

		});
		// Hidden at start; showBackBtn and showShareAndReport swap it with the menu button later.
		backBtn.setVisibility(View.GONE);
		final Handler handler = new Handler();
		if (menuBtn != null) {
			menuBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						// Closing is posted to the main-thread queue and runs after this click
						// returns, while opening happens at once.
						handler.post((new Runnable() {

							@Override
							public void run() {
								mDrawerLayout.closeDrawer(Gravity.LEFT);
							}
						}));
					} else {
						mDrawerLayout.openDrawer(Gravity.LEFT);
					}
				}

			});
		}
	}

	/**
	 * Shifts the panel right by n pixels and narrows it to the rest of the screen. Example: a
	 * 1080-pixel-wide display and n = 300 give leftMargin 300 and width 780. draggablePanel must
	 * already be set, and its layout params must be RelativeLayout params, or the cast throws.
	 */
	public void refreshLayoutWhenShowSlidingMenu(int n) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final RelativeLayout.LayoutParams loDrag = (RelativeLayout.LayoutParams) draggablePanel
				.getLayoutParams();
		loDrag.leftMargin = n;
		loDrag.width = size.x - n;
		// The listener is added before setLayoutParams, so it catches the layout pass those new
		// params trigger. It removes itself on the first call and so runs once per call of this
		// method.
		draggablePanel.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < 16) {
							removeLayoutListenerPre16(
									draggablePanel.getViewTreeObserver(), this);
						} else {
							removeLayoutListenerPost16(
									draggablePanel.getViewTreeObserver(), this);
						}
						// Reads the same params object that was changed above, so the inner view
						// gets the new width, 780 in the example.
						resizeDraggableView(loDrag.width);
						draggablePanel.minimize();

					}
				});
		draggablePanel.setLayoutParams(loDrag);
		// Shows the screen width and the panel width separated by a colon, for example "1080:780".
		AppController.getInstance().showToast(
				size.x + ":" + draggablePanel.getLayoutParams().width);

	}

	/**
	 * Gives the panel's inner draggable view the same width with no left margin, then calls
	 * resetWhenShowMenu once, after that view's next layout pass.
	 */
	private void resizeDraggableView(int width) {
		FrameLayout.LayoutParams loDragView = (FrameLayout.LayoutParams) draggablePanel
				.getDraggableView().getLayoutParams();
		loDragView.width = width;
		loDragView.leftMargin = 0;
		draggablePanel
				.getDraggableView()
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								if (Build.VERSION.SDK_INT < 16) {
									removeLayoutListenerPre16(draggablePanel
											.getDraggableView()
											.getViewTreeObserver(), this);
								} else {
									removeLayoutListenerPost16(draggablePanel
											.getDraggableView()
											.getViewTreeObserver(), this);
								}
								Log.v("", "width test"
										+ draggablePanel.getDraggableView()
												.getWidth());
								draggablePanel.resetWhenShowMenu();
							}
						});
		draggablePanel.getDraggableView().setLayoutParams(loDragView);

	}

	/**
	 * Used below API 16, where only the older method name exists; removeOnGlobalLayoutListener was
	 * added in API 16.
	 */
	@SuppressWarnings("deprecation")
	private void removeLayoutListenerPre16(ViewTreeObserver obs,
			OnGlobalLayoutListener listener) {
		obs.removeGlobalOnLayoutListener(listener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeLayoutListenerPost16(ViewTreeObserver obs,
			OnGlobalLayoutListener listener) {
		obs.removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Writes only to the custom action bar title and skips super, so the activity's own title
	 * stays unchanged. Calls made before onCreate finds the view are dropped.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (customTitle != null)
			customTitle.setText(title);
	}

	/**
	 * After this the menu button does nothing; nothing in this class puts a listener back.
	 */
	public void disableMenuClick() {
		if (menuBtn != null) {
			menuBtn.setOnClickListener(null);
		}

	}

	@Override
	public void onBackPressed() {
		// If the nav drawer is open, close it first
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The toggle consumes home and up clicks; every other item is also reported as handled by
	 * returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action bar actions click
		switch (item.getItemId()) {
		default:
			return true;
		}
	}

	private void displayView(int position) {

		if (position > 0) {

			if (mDrawerTitle != null) {
				setTitle(mDrawerTitle);
			}
			tabMenuIndex = position;
			closeMenuLeft(position);
		}
	}

	/**
	 * Chooses the action from the tag on the row's text view, not from the row position. A tag
	 * with no branch here, "PlayInBackground" included, does nothing.
	 */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final TextView v = (TextView) view
					.findViewById(R.id.slidingmenu_item_text);
			if ("PlayInBackground".equals(v.getTag().toString())) {
			} else if ("InviteFriend".equals(v.getTag().toString())) {
				// Goes through changeFragment with animation, so an InviteFragment already on the
				// back stack is returned to instead of this new one.
				InviteFragment fragment = new InviteFragment();
				changeFragment(fragment, true);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else if ("ReviewApp".equals(v.getTag().toString())) {
				String review = AppController.getInstance().getValuePreference(
						"ReviewApp", "0");
				// The reward and the "1" flag apply only on the first review click; later clicks
				// only open the store page.
				if (review.equals("0")) {
					AppController.getInstance().increasePlaylistAvailable(
							"review_to_increase");
					AppController.getInstance().setValuePreference("ReviewApp",
							"1");
					v.setText(getString(R.string.reviewapp_done));

				}
				// Tries the store app's URI scheme first and falls back to the web URL when no
				// activity handles it.
				String appPackageName = getPackageName();
				try {

					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				// Applies the diagonal slide animations to the switch into the store or browser
				// activity.
				overridePendingTransition(R.anim.diagslide_enter,
						R.anim.diagslide_leave);
			} else if ("Mail".equals(v.getTag().toString())) {
				// The message/rfc822 type limits the chooser to email clients. Recipient and
				// subject come from asset properties looked up by these keys.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				String send_support_mail = "send_support_mail_musicair";
				String send_support_mail_subject = "send_support_mail_subject_musicair";
				i.putExtra(
						Intent.EXTRA_EMAIL,
						new String[] { AppController.getInstance()
								.getPropertyInAssets(send_support_mail) });
				i.putExtra(
						Intent.EXTRA_SUBJECT,
						AppController.getInstance().getPropertyInAssets(
								send_support_mail_subject));
				try {
					final String osVersion = Build.VERSION.RELEASE;
					final String appVersion = getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;
					final String deviceId = Build.MODEL;
					// The template from assets is filled with three values in this order: OS
					// release, app version name and device model.
					final String txt = String.format(
							AppController.getInstance().getPropertyInAssets(
									"send_support_mail_txt"), osVersion,
							appVersion, deviceId);
					i.putExtra(Intent.EXTRA_TEXT, txt);

					startActivity(Intent.createChooser(i,
							getString(R.string.chose_share)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if ("WebView".equals(v.getTag().toString())) {
				// Opens a fixed help page in whatever app handles web links.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://player-info.example/help/info.html"));
				startActivity(browserIntent);
			}

		}
	}

	/**
	 * Empty hook for subclasses, called with tabMenuIndex each time the drawer closes.
	 */
	public void changeTab(int position) {
		switch (position) {
		default:
			break;
		}
	}

	/**
	 * Marks the row as checked in the list and then closes the drawer that holds the list.
	 */
	public void closeMenuLeft(int position) {
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	public VideoListFragment getVideoListFragment() {
		return videoListFragment;
	}

	public void setVideoListFragment(VideoListFragment videoListFragment) {
		this.videoListFragment = videoListFragment;
	}

	public DraggablePanel getDraggablePanel() {
		return draggablePanel;
	}

	public void setDraggablePanel(DraggablePanel draggablePanel) {
		this.draggablePanel = draggablePanel;
	}

	public VideoFragment getVideoFragment() {
		return videoFragment;
	}

	public void setVideoFragment(VideoFragment videoFragment) {
		this.videoFragment = videoFragment;
	}

	/**
	 * Shows exactly one of the two buttons. A hidden back button becomes INVISIBLE, keeping its
	 * space, whereas onCreate started it as GONE.
	 */
	public void showBackBtn(boolean b) {
		if (b) {
			menuBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		} else {
			menuBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.INVISIBLE);

		}

	}

	public boolean isEnableNowPlaying() {
		return enableNowPlaying;
	}

	public void setEnableNowPlaying(boolean enableNowPlaying) {
		this.enableNowPlaying = enableNowPlaying;
	}

	public void showPlayerInActionBar(boolean b) {
		if (!b) {
			// The button is shown or hidden only while enableNowPlaying is true.
			if (enableNowPlaying)
				btn_now_playing.setVisibility(View.GONE);
		} else {
			if (enableNowPlaying)
				btn_now_playing.setVisibility(View.VISIBLE);
		}

	}

	public void showShareAndReport(boolean b) {
		if (b) {
			menuBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.VISIBLE);
		} else {

			// Fragments are looked up by their class simple name, the same tag changeFragment
			// uses. Whatever is found is cast to BaseFragment.
			BaseFragment topFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(SongListFragment.class.getSimpleName());
			if (topFragment == null || !topFragment.isVisible()) {
				menuBtn.setVisibility(View.VISIBLE);
				backBtn.setVisibility(View.INVISIBLE);
			} else {
				menuBtn.setVisibility(View.GONE);
				backBtn.setVisibility(View.VISIBLE);
			}
			topFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentByTag(InviteFragment.class.getSimpleName());
			if (topFragment == null || !topFragment.isVisible()) {
				menuBtn.setVisibility(View.VISIBLE);
				backBtn.setVisibility(View.INVISIBLE);
			} else {
				menuBtn.setVisibility(View.GONE);
				backBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * Non-null while an interstitial is up; the back button does nothing until the cancel callback
	 * clears it.
	 */
	protected InterstitialAds ads = null;
	protected boolean isExitApp = false;
	protected boolean isFullscreen = false;

	/**
	 * Uses the fragment's class simple name as both tag and back stack name. If an entry with that
	 * name exists, it pops the entries above it and keeps that one, so the passed instance is not
	 * used. Example: with stack A, B, C and a new B, C is popped and the old B shows again.
	 * Otherwise it replaces the container contents and adds a new entry.
	 */
	public void changeFragment(BaseFragment fragment, boolean animation) {
		String backStateName = fragment.getClass().getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();

		boolean fragmentPopped = fragmentManager.popBackStackImmediate(
				backStateName, 0);

		if (!fragmentPopped) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The animations apply only to operations added after them, so they come first.
			if (animation) {
				ft.setCustomAnimations(R.anim.diagslide_enter,
						R.anim.diagslide_leave);
			}
			ft.replace(R.id.frame_container, fragment, backStateName);
			ft.addToBackStack(backStateName);
			ft.commit();
		}
	}

	public void OnAdsOKPressedListener() {
		if (AppController.getInstance().getSharedMem()
				.containsKey("app_exit")) {
			if (AppController.getInstance().getSharedMem()
					.get("app_exit").equals(true)) {
			}
		}
	}

	@Override
	public void OnAdsInsertSongPressedListener() {
	}

	/**
	 * Resets the shared exit flag to false and clears ads, so the back button handles presses
	 * again.
	 */
	@Override
	public void OnAdsCancelPressedListener() {
		AppController.getInstance().getSharedMem()
				.put("app_exit", false);
		ads = null;
	}

}
