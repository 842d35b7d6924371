// Stand-in for Google Analytics' Tracker: keeps every hit it is sent, with its own fields, in hits.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** The hits sent, oldest first: "&t" the type, "&cd" the screen, "&exd"/"&exf" an exception. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> fields = new HashMap<>();
	private final Context context;
	private final Logger logger;
	private boolean autoActivityTracking;

	Tracker(String trackingId, Context context, Logger logger) {
		fields.put("&tid", trackingId);
		this.context = context;
		this.logger = logger;
	}

	public void setScreenName(String screenName) { fields.put("&cd", screenName); }

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(fields);
		hit.putAll(params);
		hits.add(hit);
		if (logger.getLogLevel() <= Logger.LogLevel.VERBOSE) Log.v("Analytics", "hit " + hit);
	}

	/**
	 * Empty: no advertising ID is ever added to hits here, while the library's tracker adds it
	 * when enabled.
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {}

	public void enableExceptionReporting(boolean enabled) {
		if (enabled) Thread.setDefaultUncaughtExceptionHandler(
				new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(), context));
	}

	public void enableAutoActivityTracking(boolean enabled) { autoActivityTracking = enabled; }

	void activityStarted(Activity activity) {
		if (!autoActivityTracking) return;
		Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
		hit.put("&cd", activity.getClass().getName());
		send(hit);
	}
}
