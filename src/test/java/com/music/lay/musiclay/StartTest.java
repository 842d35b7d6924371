package com.music.lay.musiclay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.github.pedrovgs.DraggablePanel;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.fragment.InviteFragment;
import com.music.lay.musiclay.fragment.RankingFragment;
import com.music.lay.musiclay.model.MenuItemSliding;
import com.music.lay.musiclay.ui.Bottombar;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apphost.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The application, and with it the /share request, starts when launch() opens the app: after the server. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensTheRankingScreenFilledFromTheServer() throws Exception {
		launch(null);
		assertTrue(top() instanceof RankingFragment);
		assertEquals("Ranking", ((android.widget.TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		assertEquals(1, Bottombar.activeTab);
		assertTrue(activity.getDraggablePanel().isMinimized());
		ListView rows = ((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView();
		assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertTrue(screen().contains("Starfall Diary"));
		assertFalse(screen().contains("Welcome"));
	}

	@Test
	public void startStoresTheShareUrlsTheServerHandsOut() throws Exception {
		launch(null);
		String base = app().getSystemProperties("api_base_url_musicair");
		SharedPreferences prefs = app().getSharedPreferences();
		assertEquals(base + "/invite?via=facebook", prefs.getString("facebook_share_url", null));
		assertEquals(base + "/invite?via=line", prefs.getString("line_share_url", null));
		assertEquals(base + "/invite?via=twitter", prefs.getString("twitter_share_url", null));
		assertEquals(base + "/invite", prefs.getString("link_share_url", null));
		assertEquals(base + "/download/android", prefs.getString("android_share_url", null));
	}

	@Test
	public void drawerReviewsMailsHelpsAndTogglesPlayInBackground() throws Exception {
		launch(null);
		click(R.id.sliding_menu);
		frames();
		assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		ShadowActivity shadow = Shadows.shadowOf(activity);
		int quota = app().getPlaylistAvailable();
		int reward = Integer.parseInt(app().getSystemProperties("review_to_increase"));

		tapRow(menu, 2);
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertEquals(quota + reward, app().getPlaylistAvailable());
		assertTrue(screen().contains(activity.getString(R.string.reviewapp_done)));
		tapRow(menu, 2);
		assertEquals(store.getDataString(), shadow.getNextStartedActivity().getDataString());
		assertEquals(quota + reward, app().getPlaylistAvailable());
		RankingActivity next = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView nextMenu = (ListView) next.findViewById(R.id.list_slidermenu);
		assertEquals(activity.getString(R.string.reviewapp_done), ((MenuItemSliding) nextMenu.getAdapter().getItem(2)).getName());

		tapRow(menu, 3);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.chose_share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {app().getSystemProperties("send_support_mail_musicair")}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app().getSystemProperties("send_support_mail_subject_musicair"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Please describe the problem") && text.contains("Android: " + Build.VERSION.RELEASE)
				&& text.endsWith("Device: " + Build.MODEL));

		tapRow(menu, 4);
		Intent help = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertTrue(help.getDataString(), help.getDataString().matches("https?://.+/help/.+\\.html"));

		ToggleButton background = (ToggleButton) menu.getChildAt(0).findViewById(R.id.slidingmenu_item_toggle);
		assertTrue(background.isChecked());
		background.performClick();
		assertFalse(app().getSharedPreferences().getBoolean("PlayInBackground", true));
		background.performClick();
		assertTrue(app().getSharedPreferences().getBoolean("PlayInBackground", false));

		// A drawer too short for its rows scrolls, and each recycled row shows the widgets of its own type.
		int row = menu.getChildAt(0).getHeight();
		menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2 * row, View.MeasureSpec.EXACTLY));
		menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getTop() + 2 * row);
		for (int step : new int[] {row / 2, -row / 2}) {
			for (int i = 0; i < 2 * menu.getCount(); i++) {
				menu.scrollListBy(step);
			}
			View toggle = menu.getChildAt(0).findViewById(R.id.slidingmenu_item_toggle);
			assertEquals(menu.getFirstVisiblePosition() == 0 ? View.VISIBLE : View.GONE, toggle.getVisibility());
		}
	}

	@Test
	public void backClosesTheDrawerThenPopsThenMinimizesThenOffersToClose() throws Exception {
		launch(null);
		tapRow(((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView(), 1);
		click(R.id.btn_ok);
		DraggablePanel player = activity.getDraggablePanel();
		assertTrue(player.isMaximized());
		drawer().openDrawer(Gravity.LEFT);
		frames();
		back();
		assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
		assertTrue(player.isMaximized());
		back();
		assertTrue(player.isMinimized());
		String close = activity.getString(R.string.msg_confirm_close_app);
		assertFalse(screen().contains(close));

		click(R.id.sliding_menu);
		frames();
		tapRow((ListView) activity.findViewById(R.id.list_slidermenu), 1);
		frames();
		assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
		assertTrue(top() instanceof InviteFragment);
		back();
		assertTrue(top() instanceof RankingFragment);
		assertFalse(screen().contains(close));
		back();
		assertTrue(screen().contains(close));
		assertFalse(activity.isFinishing());
		click(R.id.btn_ok);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenViewsAndCrashesGoToTheTracker() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		try {
			launch(null);
			// A second start of the screen replaces its crash reporter rather than wrapping it.
			Robolectric.buildActivity(RankingActivity.class).setup();
			Tracker tracker = app().getTracker();
			boolean screenView = false;
			for (Map<String, String> hit : tracker.hits) {
				screenView |= "screenview".equals(hit.get("&t")) && "RankingActivity".equals(hit.get("&cd"));
			}
			assertTrue(screenView);
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker");
			worker.start();
			worker.join();
			Map<String, String> crash = tracker.hits.get(tracker.hits.size() - 1);
			assertEquals("exception", crash.get("&t"));
			assertTrue(crash.get("&exd"), crash.get("&exd").startsWith("Thread: worker, Exception: java.lang.IllegalStateException: boom"));
			assertEquals("1", crash.get("&exf"));
			assertEquals(1, passedOn.size());
			int reports = 0;
			for (Map<String, String> hit : tracker.hits) {
				reports += "exception".equals(hit.get("&t")) ? 1 : 0;
			}
			assertEquals(1, reports);

			app().trackError(failure());
			String trace = tracker.hits.get(tracker.hits.size() - 1).get("&exd");
			assertTrue(trace, trace.contains("StartTest.failure("));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static Exception failure() {
		return new IllegalStateException("lost");
	}

	private DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	private void back() throws InterruptedException {
		activity.onBackPressed();
		frames();
		settle();
	}

	/**
	 * Draws the window for a while as a screen would: the host lays out but never draws, and the
	 * drawer slides only as it is drawn.
	 */
	private void frames() throws InterruptedException {
		View window = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 12; i++) {
			AppHost.settle(50);
			window.draw(canvas);
		}
	}
}
