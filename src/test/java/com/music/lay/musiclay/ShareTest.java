/*
 * Covers how playlists are shared and how sharing earns quota: sharing a stored playlist uploads
 * it and passes its link to a share app, opening a shared link stores that playlist, and invite
 * shares add to the playlist quota. Share apps are simulated by registering activities and intent
 * filters on Robolectric's shadow package manager, and started() reads the intent the activity
 * launched. The total quota starts at 20, and the available quota equals the total minus the
 * distinct songs stored.
 */
package com.music.lay.musiclay;

import static com.music.lay.musiclay.PlaylistTest.row;
import static com.music.lay.musiclay.PlaylistTest.shownMessage;
import static com.music.lay.musiclay.PlaylistTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.fragment.InviteFragment;
import com.music.lay.musiclay.fragment.PlaylistFragment;
import com.obvelix.musictv.R;

import apphost.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {
	private static final String TWITTER = "com.twitter.android.composer.ComposerActivity";

	/** Installs an app whose activity takes the filter's intents. */
	private void install(String cls, IntentFilter filter) {
		// The package is the class name cut at its last dot, so the composer class registers under
		// com.twitter.android.composer; a name without a dot throws
		// StringIndexOutOfBoundsException.
		ComponentName name = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
		Shadows.shadowOf(app().getPackageManager()).addActivityIfNotPresent(name);
		Shadows.shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
	}

	private static IntentFilter sendText() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		return filter;
	}

	private void tap(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	private Intent started() {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private String base() {
		return app().getSystemProperties("api_base_url_musicair");
	}

	@Test
	public void shareButtonUploadsThePlaylistAndSharesItsLink() throws Exception {
		PlaylistTest.seed("Road Mix", "1036", "1028");
		PlaylistTest.seed("Empty");
		launch(null);
		click(R.id.bottombar_playlist);

		// Rows show newest first, so row 1 is the empty playlist, which only raises a toast, and
		// row 2 is Road Mix.
		tap(row(list(), 1).findViewById(R.id.btn_share));
		assertEquals(app().getString(R.string.no_song_to_share), ShadowToast.getTextOfLatestToast());

		// With no app taking the send intent, the share ends in a message, starts nothing and
		// leaves the total at 20.
		tap(row(list(), 2).findViewById(R.id.btn_share));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_twitter));
		assertEquals(app().getString(R.string.msg_no_twitter_installed), shownMessage());
		assertNull(started());
		assertEquals(20, app().getTotalPlaylistQuotaAndShare());

		install(TWITTER, sendText());
		tap(row(list(), 2).findViewById(R.id.btn_share));
		Dialog share = ShadowDialog.getLatestDialog();
		tap(share.findViewById(R.id.share_twitter));
		assertFalse(share.isShowing());
		Intent tweet = started();
		assertEquals(TWITTER, tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				app().getString(R.string.share_text, base() + "/playlist/share?id=")));
		// A successful share adds 3 to the total; with Road Mix's two songs stored, the available
		// quota is 23 minus 2, which gives 21.
		assertEquals(23, app().getTotalPlaylistQuotaAndShare());
		assertEquals(21, app().getPlaylistAvailable());
	}

	@Test
	public void sharedLinkOpensThePlaylistTabAndStoresThePlaylist() throws Exception {
		String link = base() + "/playlist/share?id=1";
		MusicarcDatabase db = app().getDatabase();
		// Launching with the link opens the playlist tab and stores Road Trip's three songs, so
		// the available quota is 20 minus 3, which gives 17.
		launch(link);
		assertTrue(top() instanceof PlaylistFragment);
		assertEquals("Road Trip", text(row(list(), 1), R.id.title));
		assertEquals("3 songs", text(row(list(), 1), R.id.num_of_songs));
		assertTrue(db.checkExistSongInPlaylist("1043", db.getPlaylistId("Road Trip")));
		assertEquals("Starfall Diary", db.getSongsOfPlaylist(db.getPlaylistId("Road Trip")).get(0).getSongName());
		assertEquals(17, app().getPlaylistAvailable());

		// The same link finds the name taken and asks for a new one; the copy's songs are already
		// stored, so the available quota stays at 17.
		launch(link);
		PlaylistTest.answer(this, "Road Trip 2");
		assertEquals(3, db.countSongsOfPlaylist(db.getPlaylistId("Road Trip 2")));
		assertEquals("Road Trip 2", text(row(list(), 1), R.id.title));
		assertEquals(17, app().getPlaylistAvailable());
	}

	@Test
	public void inviteSharesEarnQuotaOnlyWhenTheAppStarts() throws Exception {
		launch(null);
		click(R.id.bottombar_playlist);
		click(R.id.playlist_quota);
		assertTrue(top() instanceof InviteFragment);
		click(R.id.share_twitter);
		assertEquals(app().getString(R.string.msg_no_twitter_installed), shownMessage());
		install(TWITTER, sendText());
		click(R.id.share_twitter);
		assertEquals(TWITTER, started().getComponent().getClassName());
		assertEquals(25, app().getTotalPlaylistQuotaAndShare());

		activity.onBackPressed();
		settle();
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		tapRow(menu, 1);
		assertTrue(top() instanceof InviteFragment);
		// With activity checking on, Robolectric throws when no activity resolves a started
		// intent, and the app shows the no-line message; checking is turned off again after the
		// line share.
		Shadows.shadowOf(app()).checkActivities(true);
		click(R.id.share_line);
		assertEquals(app().getString(R.string.msg_no_line_installed), shownMessage());
		IntentFilter line = new IntentFilter(Intent.ACTION_VIEW);
		line.addCategory(Intent.CATEGORY_DEFAULT);
		line.addDataScheme("line");
		install("jp.naver.line.android.activity.SchemeActivity", line);
		click(R.id.share_line);
		assertTrue(started().getDataString().startsWith("line://msg/text/"));
		// Each invite share that starts an app adds 5 to the total: 25 after the first share, 30
		// after this one and 35 after the facebook post.
		assertEquals(30, app().getTotalPlaylistQuotaAndShare());
		Shadows.shadowOf(app()).checkActivities(false);

		String fb = base() + "/invite?via=facebook";
		app().setValuePreference("facebook_share_url", fb);
		install("com.facebook.composer.shareintent.ImplicitShareIntentHandler", sendText());
		// A standalone InviteActivity reads the preference set just above; its dialog shows the
		// share text built from that URL, and after the negative button and AppHost settling, the
		// post still carries the bare URL.
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		invite.findViewById(R.id.share_facebook).performClick();
		assertTrue(shownMessage().startsWith(app().getString(R.string.share_text, fb)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle(500);
		Intent post = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(fb, post.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(post.getComponent().getClassName().contains("facebook"));
		assertEquals(35, app().getTotalPlaylistQuotaAndShare());
	}
}
