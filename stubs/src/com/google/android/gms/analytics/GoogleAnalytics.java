// Stand-in for Google Analytics' GoogleAnalytics: makes trackers that keep their hits on the device;
// nothing is ever dispatched, so dry run and the dispatch period change nothing here.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Context context;
	private final Logger logger = new Logger();
	private final List<Tracker> trackers = new ArrayList<>();

	private GoogleAnalytics(Context context) { this.context = context; }

	/** One instance for the application. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId, context, logger);
		trackers.add(tracker);
		return tracker;
	}

	public Logger getLogger() { return logger; }
	public void setDryRun(boolean dryRun) {}
	public void setLocalDispatchPeriod(int seconds) {}
	/**
	 * Empty, unlike the library, which registers activity lifecycle callbacks here; screen views
	 * come only from explicit reportActivityStart calls.
	 */
	public void enableAutoActivityReports(Application application) {}

	/** Trackers that track activities automatically send a screen view named after the activity. */
	public void reportActivityStart(Activity activity) {
		for (Tracker tracker : trackers) tracker.activityStarted(activity);
	}

	public void reportActivityStop(Activity activity) {}
}
