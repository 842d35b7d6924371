package com.music.lay.musiclay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.fragment.RankingFragment;
import com.music.lay.musiclay.ui.Bottombar;
import com.obvelix.musictv.R;

import org.junit.Test;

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
}
