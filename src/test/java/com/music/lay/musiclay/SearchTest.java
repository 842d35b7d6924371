/*
 * Drives the search tab through the inherited activity: a keyword search pages songs with the More
 * footer, and the album type lists albums that open their song lists. A listener on the app's
 * Volley queue shows that an empty keyword sends no request. The tests also check that a tab
 * switch mid-request leaves the next search free, that the typed keyword survives leaving the tab,
 * and that paging stops once the server goes away.
 */
package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.music.lay.musiclay.fragment.SearchFragment;
import com.music.lay.musiclay.fragment.SongListFragment;
import com.music.lay.musiclay.model.AlbumModel;
import com.obvelix.musictv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Search and its paging rules. */
public class SearchTest extends AppTestBase {

	@Test
	public void keywordListsSongsOrAlbumsAndAnEmptyKeywordClearsWithoutARequest() throws Exception {
		launch(null);
		search("love");
		ListView list = list();
		assertEquals(10, rows(list));
		assertTrue(screen().contains("Love in Low Light"));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		settle();
		assertEquals(15, rows(list));
		assertEquals(View.GONE, more(list).getVisibility());

		((EditText) activity.findViewById(R.id.search_input)).setText("midnight");
		click(R.id.search_album);
		assertEquals(1, rows(list));
		tapRow(list, 1);
		assertTrue(top() instanceof SongListFragment);
		assertEquals("Midnight Letters", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		ListView songs = list();
		assertEquals(2, rows(songs));
		assertTrue(screen().contains("Love Me Later"));
		assertEquals(View.GONE, more(songs).getVisibility());

		activity.onBackPressed();
		settle();
		assertTrue(top() instanceof SearchFragment);
		// The listener is added only now, so it records just the URLs queued after this point; the
		// empty search must leave the list empty and clear the rows.
		final List<String> sent = new ArrayList<String>();
		app().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
			@Override
			public void onRequestEvent(com.android.volley.Request<?> request, int event) {
				if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
					sent.add(request.getUrl());
				}
			}
		});
		((EditText) activity.findViewById(R.id.search_input)).setText("");
		click(R.id.search_button);
		assertEquals(0, rows(list));
		assertEquals(new ArrayList<String>(), sent);

		// a tab switch while the songs are on their way leaves the next search free to go out
		((EditText) activity.findViewById(R.id.search_input)).setText("lantern");
		// Both tab clicks happen before settle(), so the songs request is still pending when the
		// album tab is chosen; the search afterwards must still go out and fill row 1 with an
		// album.
		activity.findViewById(R.id.search_single).performClick();
		activity.findViewById(R.id.search_album).performClick();
		settle();
		click(R.id.search_button);
		assertTrue(list.getItemAtPosition(1) instanceof AlbumModel);

		// the keyword comes back into the rebuilt screen as it was typed
		((EditText) activity.findViewById(R.id.search_input)).setText("100% a+b");
		click(R.id.search_button);
		click(R.id.bottombar_ranking);
		click(R.id.bottombar_search);
		assertEquals("100% a+b", ((EditText) activity.findViewById(R.id.search_input)).getText().toString());
	}

	@Test
	public void searchPagingStopsOnAnUpdateAnswerOrANetworkError() throws Exception {
		launch(null);
		search("love");
		ListView list = list();
		moreAsksForAnUpdate(list);
		server.stop();
		// The failed More keeps the 10 rows; the type buttons are then gone and the ad area is
		// shown.
		more(list).performClick();
		settle();
		assertEquals(10, rows(list));
		assertEquals(View.GONE, top().getView().findViewById(R.id.search_type_btn).getVisibility());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.ads_centre).getVisibility());
	}

	/** Opens the Search tab, types the keyword and presses search. */
	private void search(String keyword) throws InterruptedException {
		click(R.id.bottombar_search);
		assertTrue(top() instanceof SearchFragment);
		((EditText) activity.findViewById(R.id.search_input)).setText(keyword);
		click(R.id.search_button);
	}

}
