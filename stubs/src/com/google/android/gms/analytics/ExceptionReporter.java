// Stand-in for Google Analytics' ExceptionReporter: sends an uncaught exception to the tracker as a
// fatal exception hit, described by its parser, then hands it on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler wrapped;
	private ExceptionParser parser;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler wrapped, Context context) {
		this.tracker = tracker;
		this.wrapped = wrapped;
	}

	public void setExceptionParser(ExceptionParser parser) { this.parser = parser; }

	public Thread.UncaughtExceptionHandler getDefaultHandler() { return wrapped; }

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		// Without a parser the description is t.toString(), while the library's reporter falls
		// back to its StandardExceptionParser.
		String description = parser != null ? parser.getDescription(thread.getName(), t) : t.toString();
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
		if (wrapped != null) wrapped.uncaughtException(thread, t);
	}
}
