/*
 * Stand-in for Google Analytics (an analytics service, not rebuilt and not served by any
 * registry): it only logs what the app reports.
 */
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel level = LogLevel.INFO;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	void log(LogLevel at, String message) {
		if (at.compareTo(level) >= 0) {
			android.util.Log.println(android.util.Log.INFO, "Analytics", message);
		}
	}
}
