// Stand-in for Google Analytics' Logger: at VERBOSE, trackers log each hit they keep.
package com.google.android.gms.analytics;

public class Logger {
	public interface LogLevel {
		int VERBOSE = 0;
		int WARNING = 2;
	}

	private int level = LogLevel.WARNING;

	public void setLogLevel(int level) { this.level = level; }
	public int getLogLevel() { return level; }
}
