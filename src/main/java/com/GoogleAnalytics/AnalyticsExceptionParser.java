/*
 * Builds the crash description that Google Analytics reports for an uncaught exception: the thread
 * name, then the full printed stack trace.
 */
package com.GoogleAnalytics;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Describes an uncaught exception for the crash report: the thread's name and the full stack trace.
 */
public class AnalyticsExceptionParser implements ExceptionParser {
	@Override
	public String getDescription(String threadName, Throwable t) {
		StringWriter trace = new StringWriter();
		// A null throwable leaves the trace empty, so only the thread part carries information.
		if (t != null) {
			t.printStackTrace(new PrintWriter(trace));
		}
		return "Thread: " + threadName + ", Exception: " + trace;
	}
}
