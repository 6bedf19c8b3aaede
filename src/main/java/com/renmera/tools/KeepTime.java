package com.renmera.tools;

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
			start = System.currentTimeMillis();
		}
	}

	public synchronized void stop_time() {
		if (running) {
			running = false;
			total += System.currentTimeMillis() - start;
		}
	}

	public synchronized void resetTime() {
		total = 0;
		start = System.currentTimeMillis();
	}

	public synchronized long getTime() {
		long ms = total;
		if (running) {
			ms += System.currentTimeMillis() - start;
		}
		return ms / 1000;
	}
}
