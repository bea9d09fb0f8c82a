package com.cynetor.easynotice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The tests' one helper: the application-server stand-in in-process, and waiting for its answers. */
public final class TestServer {

	private static AppServer server;

	/**
	 * Starts the server stand-in once, on a free port, and points every HTTP client of the app at it;
	 * gives the host the phone's (empty) address book that MainActivity reads.
	 */
	public static synchronized AppServer start() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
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

	/** The device's address book: the host's, empty here. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[]{"display_name", "data1"});
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private TestServer() {
	}
}
