/*
 * Accumulates time across start/stop runs in elapsedNanos and, while running, adds the open run on
 * reading. reset clears the total and stops the watch.
 */
package com.lorvidor.util;

import java.util.concurrent.TimeUnit;

/**
 * Measures elapsed time with System.nanoTime; stopped time adds up until reset.
 */
public class Stopwatch {

	private boolean running;
	private long elapsedNanos;
	private long startTick;

	public boolean isRunning() {
		return running;
	}

	public Stopwatch start() {
		running = true;
		startTick = System.nanoTime();
		return this;
	}

	public Stopwatch stop() {
		elapsedNanos += System.nanoTime() - startTick;
		running = false;
		return this;
	}

	public Stopwatch reset() {
		elapsedNanos = 0;
		running = false;
		return this;
	}

	private long elapsedNanos() {
		// For example, 2 s stored plus 1 s since start reads as 3 s.
		return running ? elapsedNanos + System.nanoTime() - startTick : elapsedNanos;
	}

	public long elapsed(TimeUnit unit) {
		// convert truncates, so 1999999 ns reads as 1 ms.
		return unit.convert(elapsedNanos(), TimeUnit.NANOSECONDS);
	}

	@Override
	public String toString() {
		return elapsed(TimeUnit.MILLISECONDS) + " ms";
	}
}
