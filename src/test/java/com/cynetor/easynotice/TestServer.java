package com.cynetor.easynotice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.domain.Regist;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.ui.LoginActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.lidroid.xutils.http.ResponseInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The tests' one helper: the application-server stand-in in-process, and waiting for its answers. */
public final class TestServer {

	private static AppServer server;
	/** The MainActivities logIn started since this start of the app. */
	private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	/**
	 * Starts the server stand-in once, on a free port, and points every HTTP client of the app at it;
	 * gives the host the phone's (empty) address book that MainActivity reads. Each test is a new
	 * start of the app, so the preferences singleton is bound to this test's application.
	 */
	public static synchronized AppServer start() throws Exception {
		// The singleton from the previous test would still hold the old Application; nulling it
		// lets initialize bind this test's one.
		Field prefs = PrefsManager.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		PrefsManager.initialize(RuntimeEnvironment.getApplication());
		// a new process: the IM SDK holds no connection listeners (the earlier starts' MainActivities
		// would still reload, and re-save the user id of, a stale session on every login), and the
		// app's AccountManager has not registered its own yet
		Field listeners = Class.forName("com.easemob.chat.EMLocalStore").getDeclaredField("connectionListeners");
		listeners.setAccessible(true);
		// EMLocalStore is reached through its static get(); the list lives on that instance.
		Method store = listeners.getDeclaringClass().getDeclaredMethod("get");
		store.setAccessible(true);
		((List<?>) listeners.get(store.invoke(null))).clear();
		Field registered = AccountManager.class.getDeclaredField("listenersRegistered");
		registered.setAccessible(true);
		// Reset so AccountManager registers its listeners again for this start.
		registered.set(AccountManager.getInstance(), false);
		// The previous test's controllers belong to an earlier application, so they are dropped,
		// not destroyed; logOut then only ends the IM session.
		mains.clear();
		logOut();
		// Contact queries reach PhoneBook, which answers with no rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// The server is started once per JVM; port 0 lets the system pick a free port.
		if (server == null) {
			server = AppServer.start(0);
		}
		// Set on every start, so the app's HTTP requests go to this server whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Idles the main looper until the condition holds (the app's HTTP callbacks arrive there). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Give up 15 seconds after the first attempt. The condition is checked before the
		// deadline, so a late success still counts.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Gives background HTTP threads time to post their answers.
			Thread.sleep(20);
		}
	}

	/** Signs a user up through the app's own NoticeApi.register, as RegisterActivity does; returns the server's answer. */
	public static String signUp(String phone, String password, String name) throws Exception {
		Regist regist = new Regist();
		regist.setUsername(phone);
		regist.setPassword(password);
		regist.setNickname(name);
		final AtomicReference<String> answer = new AtomicReference<>();
		NoticeApi.register(regist, new NoticeHttp.Callback<ResponseInfo<String>>() {
			public void onSuccess(ResponseInfo<String> result) {
				answer.set("ok");
			}

			public void onError(String error) {
				// String.valueOf turns a null error into "null", so the wait below still ends.
				answer.set(String.valueOf(error));
			}

			public void onStart() {
			}
		});
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** Ends the IM session, which the in-process IM stand-in keeps from test to test; the main screen goes
	 * (as after the settings screen's logout, which finishes it), so its listeners hear no later session. */
	public static void logOut() throws Exception {
		AccountManager.getInstance().logout(false, null);
		// Logout completes asynchronously; a new login must not start while the old session is
		// still open.
		await(() -> !AccountManager.getInstance().isLoggedIn());
		for (ActivityController<MainActivity> main : mains) {
			main.pause().stop().destroy();
		}
		mains.clear();
	}

	/** Logs in (as a new session) with LoginActivity's own fields and button; returns the MainActivity it starts. */
	public static MainActivity logIn(String phone, String password) throws Exception {
		// Logging out first makes this a new session and destroys earlier MainActivities, so their
		// listeners hear no later session.
		logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// LoginActivity starts MainActivity only after the server answers. The controller is kept
		// so logOut can destroy it.
		mains.add(Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup());
		return mains.get(mains.size() - 1).get();
	}

	/** Idles until the app starts an activity of that class; returns its intent. */
	public static Intent awaitStarted(Class<?> cls) throws InterruptedException {
		AtomicReference<Intent> next = new AtomicReference<>();
		await(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents for other classes started in the meantime are consumed and discarded.
			if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
				next.set(i);
			}
			return next.get() != null;
		});
		return next.get();
	}

	/** The device's address book: the host's, empty here. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Same columns every time, never any rows.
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
