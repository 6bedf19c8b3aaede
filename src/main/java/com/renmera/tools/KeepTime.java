/*
 * Adds up the milliseconds between each start_time and stop_time and ignores repeated starts or
 * stops. getTime adds the stretch still running and truncates to seconds: 700 ms and then 700 ms
 * give 1400 ms, or 1.
 */
package com.renmera.tools;

import android.os.SystemClock;

/**
 * The level clock, counting whole seconds while it runs.
 */
public class KeepTime {
	private long total = 0;// 已累计毫秒
	private long start = 0;// 本次开始时刻
	private boolean running = false;

	public synchronized void start_time() {
		if (!running) {
			running = true;
			start = SystemClock.elapsedRealtime();
		}
	}

	public synchronized void stop_time() {
		if (running) {
			running = false;
			total += SystemClock.elapsedRealtime() - start;
		}
	}

	public synchronized void resetTime() {
		total = 0;
		// Counting restarts from now, so a running clock goes on from zero.
		start = SystemClock.elapsedRealtime();
	}

	public synchronized long getTime() {
		long ms = total;
		if (running) {
			ms += SystemClock.elapsedRealtime() - start;
		}
		return ms / 1000;
	}
}
