// Stand-in for Google Analytics' ExceptionParser: turns an uncaught exception into the description sent.
package com.google.android.gms.analytics;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
