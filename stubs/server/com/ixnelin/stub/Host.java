/*
 * The host's side of a run under Robolectric: the stub servers, the MAPI address setting that
 * points the app at them, and waiting while the app's threads and main looper work.
 */
package com.ixnelin.stub;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

	private static StubServer server;

	private Host() {
	}

	/** The stub servers, started once per JVM; the app's MAPI calls go to them. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = new StubServer(new File("stubs/server/catalogue.json")).start(0, StubServer.HOST_PORTS);
			} catch (Exception e) {
				throw new IllegalStateException("Stub servers did not start", e);
			}
			System.setProperty("melon.mapi", server.mapiAddress());
		}
		return server;
	}

	/**
	 * Runs the main looper until the condition holds; false after the timeout. The app's clock
	 * moves on with the real one, so its delayed work runs too.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
}
