// Stand-in for the device that hosts the app: Robolectric runs it here. `mvn test -Dtest=AppHost`
// starts the stand-in music API server, opens the app from its launcher intent (or, with
// -Dlink=URL, from the VIEW intent of that link) as the system would, follows the activities it
// starts, waits until the server's answers are on screen, prints the screen's texts, writes
// target/screen.png and stops the server. The tests drive the app through the same calls.
package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import musicapi.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** The stand-in server, on the port of the app's own settings. */
	public static MusicApiServer startServer() throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/system.properties")) {
			settings.load(in);
		}
		return MusicApiServer.start(URI.create(settings.getProperty("api_base_url_musicair")).getPort());
	}

	/** Lets the main looper, the network and the timers run for about ms milliseconds. */
	public static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the app run until its screen stops changing, 20 s at the most. */
	public static void settle(Activity activity) throws InterruptedException {
		String before = null;
		for (int i = 0; i < 40; i++) {
			settle(500);
			String now = screenText(activity);
			if (now.equals(before)) {
				return;
			}
			before = now;
		}
	}

	/**
	 * Opens the activity that the intent resolves to, as the system would, and follows each
	 * activity it starts until one starts no other; returns that one, settled.
	 */
	public static Activity open(Intent intent) throws Exception {
		Activity activity = null;
		while (intent != null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(1500);
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		settle(activity);
		return activity;
	}

	/** The launcher intent, or the VIEW intent of a link when link is not null. */
	public static Intent intent(String link) {
		if (link != null) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		}
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The texts of the visible views of the activity and of each dialog shown, a line each. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		texts(activity.getWindow().getDecorView(), text);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				text.append("[dialog]\n");
				texts(dialog.getWindow().getDecorView(), text);
			}
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** A PNG of the activity's window. */
	public static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		MusicApiServer server = startServer();
		try {
			Activity activity = open(intent(System.getProperty("link")));
			System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
			screenshot(activity, "target/screen.png");
			System.out.println("Screenshot: target/screen.png");
		} finally {
			server.stop();
		}
	}
}
