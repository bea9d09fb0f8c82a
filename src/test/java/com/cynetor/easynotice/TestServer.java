package com.cynetor.easynotice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The tests' one helper: the application-server stand-in in-process, and waiting for its answers. */
public final class TestServer {

	private static AppServer server;

	/** Starts the server stand-in once, on a free port, and points every HTTP client of the app at it. */
	public static synchronized AppServer start() throws Exception {
		if (server == null) {
			server = AppServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Idles the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	private TestServer() {
	}
}
