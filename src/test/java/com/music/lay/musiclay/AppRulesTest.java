/*
 * Exercises app-wide rules on a running app driven by AppTestBase: paging and update prompts
 * against the local HTTP server, the player's full-screen and landscape layout, the floating
 * window tied to binding PlayVideoService, and which interstitial buttons each type shows. Tests
 * that need the screen call launch first. When a test needs a different server answer, it replaces
 * the server from @Before partway through. The server field must hold a started server again
 * before the test ends, because stopServer calls stop on it. The private helpers read the video
 * fragment's layout params and count the overlay windows.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.pedrovgs.DraggablePanel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.Utils;
import com.music.lay.musiclay.video.PlayVideoService;
import com.obvelix.musictv.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import apphost.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The application, and with it the /share request, starts when the test first asks for it: after the server. */
public class AppRulesTest extends AppTestBase {

	@Test
	public void serverAnswersEndPagingOrAskForAnUpdateAndNoNetworkSendsNothing() throws Exception {
		launch(null);
		// The ranking's list inside the pull-to-refresh wrapper; its adapter includes header and
		// footer views.
		ListView rows = ((PullToRefreshListView) top().getView().findViewById(R.id.listview)).getRefreshableView();
		View more = null;
		// Walks back from the last adapter position until a Button turns up, which is the More
		// footer; a Button must be among the adapter's views for the loop to end.
		for (int i = rows.getAdapter().getCount() - 1; !(more instanceof Button); i--) {
			more = rows.getAdapter().getView(i, null, rows);
		}
		// After the first page More is shown, so a further page can be asked for.
		assertEquals(View.VISIBLE, more.getVisibility());

		// In the stand-in server's place, one that counts the requests and answers each with a code that is not OK.
		server.stop();
		// The replacement listens on the host and port the app uses as its API base; the port is
		// free only because server.stop() ran first.
		URI base = URI.create(app().getSystemProperties("api_base_url_musicair"));
		HttpServer failing = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		final AtomicInteger requests = new AtomicInteger();
		// Every request is counted and answered with HTTP 200 whose JSON code is not OK, so the
		// failure is in the app's answer check, not in the transport.
		failing.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] body = "{\"code\":\"ERROR\",\"msg\":\"failed\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		try {
			ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Kept so the real network can be restored once the no-network case is checked.
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			// With no active network the app must refuse before sending, so the toast shows and
			// the counter stays at 0.
			Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
			more.performClick();
			settle();
			assertEquals(activity.getString(R.string.msg_no_network_connection_toast), ShadowToast.getTextOfLatestToast());
			assertEquals(0, requests.get());
			Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
			more.performClick();
			settle();
			// One request reached the server; the non-OK code hides More but keeps the first
			// page's 10 rows.
			assertEquals(1, requests.get());
			assertEquals(View.GONE, more.getVisibility());
			assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			failing.stop(0);
		}
		// No server at all: the album ranking's first page fails, and More stays hidden.
		click(R.id.tab_rank_album);
		assertEquals(View.GONE, more.getVisibility());

		// Reassigned to the field so that stopServer stops this live server after the test.
		server = AppHost.startServer();
		// The server now demands a newer app version, and switching tabs brings up the
		// msg_update_app dialog checked below.
		server.setMinVersion(3);
		click(R.id.tab_rank_single);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_update_app), Shadows.shadowOf(update).getMessage().toString());
		// The positive button opens the share URL that the app keeps in its preferences under
		// android_share_url.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(app().getValuePreference("android_share_url", null),
				Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void fullScreenAndRotationRelayThePlayer() throws Exception {
		launch(null);
		DraggablePanel player = activity.getDraggablePanel();
		// Portrait values are captured first so that leaving full screen can be checked against
		// them.
		int portraitHeight = player.getTopFragmentHeight();
		int topMargin = ((RelativeLayout.LayoutParams) player.getLayoutParams()).topMargin;
		int bottomMargin = ((FrameLayout.LayoutParams) player.getDraggableView().getLayoutParams()).bottomMargin;
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);

		// Full screen swaps the window flags, stretches the top fragment to the screen height and
		// zeroes both margins.
		activity.onFullscreen(true);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		assertEquals(screen.y, player.getTopFragmentHeight());
		assertEquals(0, ((RelativeLayout.LayoutParams) player.getLayoutParams()).topMargin);
		assertEquals(0, ((FrameLayout.LayoutParams) player.getDraggableView().getLayoutParams()).bottomMargin);
		assertSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		activity.onFullscreen(false);
		flags = activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
		assertEquals(portraitHeight, player.getTopFragmentHeight());
		assertEquals(topMargin, ((RelativeLayout.LayoutParams) player.getLayoutParams()).topMargin);
		assertEquals(bottomMargin, ((FrameLayout.LayoutParams) player.getDraggableView().getLayoutParams()).bottomMargin);
		assertSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Changing the qualifiers does not recreate the activity here, so onConfigurationChanged
		// is called by hand with the new configuration.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = activity.getResources().getConfiguration();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, landscape.orientation);
		activity.onConfigurationChanged(landscape);
		int width = Utils.dpToPx(activity, landscape.screenWidthDp);
		// Expected width with integer division, for example 1280 px wide: 1280 - 320 - dpToPx(5);
		// the height wraps its content.
		assertSize(width - width / 4 - Utils.dpToPx(activity, 5), ViewGroup.LayoutParams.WRAP_CONTENT);
		assertEquals(portraitHeight, player.getTopFragmentHeight());
	}

	@Test
	public void boundServiceShowsTheFloatingPlayerUntilUnbound() throws Exception {
		// The application is created on this first call.
		AppController app = (AppController) RuntimeEnvironment.getApplication();
		ServiceController<PlayVideoService> service = Robolectric.buildService(PlayVideoService.class);
		ShadowApplication system = Shadows.shadowOf(app);
		// Registers this service's binder so that the app's bindService connects to the same
		// PlayVideoService instance the controller holds.
		system.setComponentNameAndServiceForBindService(new ComponentName(app, PlayVideoService.class),
				service.get().onBind(new Intent(app, PlayVideoService.class)));
		// Baseline count, so that only the window the service adds is measured.
		int windows = floatingWindows();

		app.bindService();
		service.create();
		// Gives the asynchronous connection time to deliver before the service reference is read.
		AppHost.settle(200);
		assertSame(service.get(), app.getPlayVideoService());
		assertEquals(windows + 1, floatingWindows());

		app.unBindService();
		// Unbinding releases exactly one connection and the service stops itself.
		assertEquals(1, system.getUnboundServiceConnections().size());
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
		// Destroying the service removes its overlay window, returning the count to the baseline.
		service.destroy();
		assertEquals(windows, floatingWindows());
	}

	@Test
	public void interstitialButtonsFollowTheType() throws Exception {
		launch(null);
		// Indexes follow the interstitial helper: 0 OK, 1 cancel, 2 insert. STARTAPP shows only
		// cancel, relabelled as accept.
		Button[] start = interstitial(InterstitialAds.STARTAPP);
		assertEquals(View.GONE, start[0].getVisibility());
		assertEquals(View.VISIBLE, start[1].getVisibility());
		assertEquals(activity.getString(R.string.btn_accept), start[1].getText().toString());
		assertEquals(View.GONE, start[2].getVisibility());
		Button[] close = interstitial(InterstitialAds.CLOSEAPP);
		assertEquals(View.VISIBLE, close[0].getVisibility());
		assertEquals(View.VISIBLE, close[1].getVisibility());
		assertEquals(View.GONE, close[2].getVisibility());
		assertEquals(activity.getString(R.string.btn_view_album), interstitial(InterstitialAds.CLICKALBUM)[2].getText().toString());
		assertEquals(activity.getString(R.string.btn_view_artist), interstitial(InterstitialAds.CLICKARTIST)[2].getText().toString());
	}

	/** The OK, cancel and insert buttons of an interstitial of that type shown over the screen. */
	private Button[] interstitial(int type) {
		// A fresh instance per call, so each type's buttons are read from their own view.
		InterstitialAds ads = new InterstitialAds();
		ads.show(activity, type);
		View view = ads.getView();
		return new Button[] {(Button) view.findViewById(R.id.btn_ok), (Button) view.findViewById(R.id.btn_cancel),
				(Button) view.findViewById(R.id.btn_insert)};
	}

	private void assertSize(int width, int height) {
		// Reads the layout params of the video fragment's root view.
		ViewGroup.LayoutParams video = activity.getVideoFragment().getView().getLayoutParams();
		assertEquals(width, video.width);
		assertEquals(height, video.height);
	}

	/** Windows of the overlay type that PlayVideoService adds. */
	private static int floatingWindows() {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int count = 0;
		for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(windows)).getViews()) {
			// Only windows of TYPE_PHONE are counted, so other windows held by the window manager
			// do not change the result.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				count++;
			}
		}
		return count;
	}
}
