/*
 * Times blocks of code. start stamps the beginning, each checkPoint returns the milliseconds since
 * the previous checkpoint or start, and stop returns the total and resets the watch for reuse.
 * Logging goes through LOGD, which writes nothing.
 */
package com.lee.util;

import java.util.Date;

/**
 * Provides a convenient way to time logic blocks.
 * 
 */
public class StopWatch {

	private String TAG = LogUtils.makeLogTag("StopWatch");
	private String event;
	private long start;
	private long last;
	private int count;

	/**
	 * Timing has not begun yet: call start first, or times are measured from zero.
	 */
	public StopWatch(String _event) {
		this.event = _event;
	}

	public static StopWatch startEvent(String tag, String _event) {
		StopWatch timer = new StopWatch(_event);
		// Replaces the default tag, e.g. "Feed" becomes "Feed_timer".
		timer.TAG = tag.concat("_timer");
		timer.start();

		return timer;
	}

	public void start() {
		count = 0;
		start = getTime();
		last = getTime();
		LogUtils.LOGD(TAG, "Starting " + this.event + " at " + this.start);
	}

	public void finishLine(String message) {
		checkPoint(message);
		stop();
	}

	public long checkPoint(String message) {
		count++;
		message = String.valueOf((message == null) ? "" : message)
				+ " (Checkpoint " + count + "): ";
		
		long diff = getTime() - last;
		
		LogUtils.LOGD(TAG, message + diff + "ms");

		last = getTime();
		return diff;
	}

	public long stop() {
		long diff = getTime() - start;
		LogUtils.LOGD(TAG, "Ending " + this.event + "; Took " + diff + "ms");
		last = getTime();
		start = getTime();
		count = 0;
		return diff;
	}

	private long getTime() {
		return new Date().getTime();
	}
}
