package smoke;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briderio.musiclay.SplashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.RankingActivity;
import com.obvelix.musictv.R;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
	static void dump(View v, String ind, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		sb.append(ind).append(v.getClass().getSimpleName());
		if (v.getId() > 0x7f000000 || (v.getId() > 0x01000000 && v.getId() < 0x02000000)) try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) {}
		if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
		sb.append(" ").append(v.getLeft()).append(",").append(v.getTop()).append(" ").append(v.getWidth()).append("x").append(v.getHeight()).append("\n");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", sb);
	}

	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("/tmp/smoke_" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}

	static void dshot(android.app.Dialog d, String name) throws Exception {
		View root = d.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("/tmp/smoke_" + name + ".png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}

	static void settle() throws Exception {
		for (int i = 0; i < 30; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); }
	}

	@Test
	public void launch() throws Exception {
		musicapi.MusicApiServer server = musicapi.MusicApiServer.start(18765);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			shot(splash, "splash");
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
			Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
			RankingActivity a = Robolectric.buildActivity(RankingActivity.class, next).setup().get();
			settle();
			shot(a, "start");
			a.findViewById(R.id.btn_cancel).performClick();
			settle();
			shot(a, "ranking");
			StringBuilder sb = new StringBuilder();
			dump(a.getWindow().getDecorView(), "", sb);
			System.out.println(sb);
			// tap the first song
			ViewGroup frame = (ViewGroup) a.findViewById(R.id.frame_container);
			View b = frame.getChildAt(1);
			ListView lv = ((PullToRefreshListView) b.findViewById(R.id.listview)).getRefreshableView();
			lv.performItemClick(lv.getChildAt(1), 1, 0);
			settle();
			shot(a, "clicktoplay");
			a.findViewById(R.id.btn_ok).performClick();
			settle();
			shot(a, "playing");
			
			settle();
			shot(a, "player_only");
			((com.music.lay.musiclay.video.VideoListFragment) a.getVideoListFragmen()).onShowSongInfoTab();
			settle();
			shot(a, "player_info");
			a.findViewById(R.id.player_favorite).performClick();
			settle();
			dshot(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "select_playlist");
			org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
			((com.music.lay.musiclay.video.VideoListFragment) a.getVideoListFragmen()).showButtonBar(true);
			settle();
			a.findViewById(R.id.btn_report_video).performClick();
			settle();
			dshot(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "report");
			org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
			
			a.onBackPressed();
			settle();
			a.findViewById(R.id.bottombar_history).performClick();
			settle();
			shot(a, "history");
			a.findViewById(R.id.bottombar_playlist).performClick();
			settle();
			shot(a, "playlist");
			a.findViewById(R.id.bottombar_search).performClick();
			settle();
			shot(a, "search");
			a.findViewById(R.id.bottombar_ranking).performClick();
			settle();
			((View) frame.getChildAt(1).findViewById(R.id.tab_rank_artist)).performClick();
			settle();
			shot(a, "artists");
			((android.support.v4.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.LEFT);
			settle();
			shot(a, "drawer");
			LayoutInflater inf = LayoutInflater.from(a);
			for (Field f : R.layout.class.getFields()) {
				if (f.getName().startsWith("pull_to_refresh")) continue;
				assertNotNull(f.getName(), inf.inflate(f.getInt(null), new FrameLayout(a), false));
			}
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18765/playlist/share?id=7"));
			view.addCategory(Intent.CATEGORY_BROWSABLE);
			System.out.println("RESOLVE " + a.getPackageManager().queryIntentActivities(view, 0));
		} finally {
			server.stop();
		}
	}
}
