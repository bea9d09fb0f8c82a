/*
 * Tests the update check, the APK download and crash reporting against a server session reset
 * before each test. The system properties appserver.versionCode and appserver.apkUnnamed change
 * the server's answers only inside a try block and are cleared in finally, so later tests get the
 * answer given without them. The update offer is recognised by the title of the latest alert
 * dialog.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.ui.AboutUsActivity;
import com.cynetor.easynotice.utils.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;

/** L: update checks and download, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Kept from start() so the crash test can read the reports the server received.
	 */
	private AppServer server;

	@Before
	public void freshApp() throws Exception {
		server = TestServer.start();
	}

	static boolean offered() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null until any alert dialog has been shown; getTitle returns a CharSequence, hence
		// contentEquals.
		return dialog != null && "发现新版本".contentEquals(shadowOf(dialog).getTitle());
	}

	static AlertDialog updateDialog() throws Exception {
		// Waits until an update offer is showing, or fails when await times out.
		TestServer.await(UpdateTest::offered);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** by hand from About, with no newer version the code's message; a newer one offers the update and marks About. */
	@Test
	public void checkByHandFromAbout() throws Exception {
		OrganizationTest.user("13900210001", "Update One");
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.about_update_rl).performClick();
		TestServer.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With no newer version, the check must show a toast and no offer dialog.
		assertTrue(!offered());

		// With versionCode 2 the server reports a newer version, so the same check now offers it.
		System.setProperty("appserver.versionCode", "2");
		try {
			about.findViewById(R.id.about_update_rl).performClick();
			AlertDialog dialog = updateDialog();
			// Declining closes the dialog, yet a newly built About screen still shows the red
			// marker for the newer version.
			press(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(!dialog.isShowing());
			AboutUsActivity again = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
			assertEquals(View.VISIBLE, again.findViewById(R.id.setting_red_circle_tv).getVisibility());
		} finally {
			System.clearProperty("appserver.versionCode");
		}
	}

	/** upload: the server holds a newer APK; the start check offers it, downloads it, and refuses a foreign signature; a later upload is the one then downloaded. */
	@Test
	public void updateAtStartDownloadsAndChecksTheApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "easynotice.apk");
		// These bytes are not a real APK, so the check after download must fail as a signature
		// mismatch.
		byte[] bytes = "an APK signed by someone else".getBytes("UTF-8");
		Files.write(apk.toPath(), bytes);
		// The upload answer names the stored file.
		assertEquals("{\"message\":\"easynotice.apk\"}", upload(apk));

		assertEquals("ok", TestServer.signUp("13900210002", "pw1234", "Update Two"));
		System.setProperty("appserver.versionCode", "2");
		try {
			// Logging in runs the update check at start, which offers the newer version.
			TestServer.logIn("13900210002", "pw1234");
			updateDialog();
			press(DialogInterface.BUTTON_POSITIVE);
		} finally {
			System.clearProperty("appserver.versionCode");
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download shows a progress notification under this id.
		Notification progress = shadowOf(nm).getNotification(100100100);
		assertEquals("正在下载更新", progress.tickerText.toString());
		File downloaded = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/easynotice.apk");
		// The log entry is awaited instead of the file, so both the download and its signature
		// check have finished.
		TestServer.await(() -> ShadowLog.getLogsForTag("AppUpdateManager").stream()
				.anyMatch(l -> l.msg.contains("signature mismatch")));
		assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
		Intent started;
		// Every started intent is drained; none may be an ACTION_VIEW after the failed check.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
		}

		// a later upload is the APK published: checked by hand once the old download is gone, it is downloaded,
		// also when the server names no file for it
		byte[] later = "a later APK".getBytes("UTF-8");
		Files.write(apk.toPath(), later);
		upload(apk);
		Files.delete(downloaded.toPath());
		// The dialog from the first offer is kept so the wait below can tell when a new offer
		// appears.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		System.setProperty("appserver.versionCode", "2");
		System.setProperty("appserver.apkUnnamed", "true");
		try {
			Robolectric.buildActivity(AboutUsActivity.class).setup().get().findViewById(R.id.about_update_rl).performClick();
			TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
			press(DialogInterface.BUTTON_POSITIVE);
			// A count of two means a second download was fetched and checked, even though the
			// server names no file for it.
			TestServer.await(() -> ShadowLog.getLogsForTag("AppUpdateManager").stream()
					.filter(l -> l.msg.contains("signature mismatch")).count() == 2);
		} finally {
			System.clearProperty("appserver.versionCode");
			System.clearProperty("appserver.apkUnnamed");
		}
		assertArrayEquals(later, Files.readAllBytes(downloaded.toPath()));
	}

	/** Uploads the file to savePath "app" through the app's NoticeApi.uploadFile; the server's answer. */
	static String upload(File apk) throws Exception {
		AtomicReference<String> uploaded = new AtomicReference<>();
		// An error text is stored too, so the wait also ends on failure, and the returned text
		// then fails the caller's assertion.
		NoticeApi.uploadFile(RuntimeEnvironment.getApplication(), apk.getPath(), "app", 1, new NoticeHttp.Callback<String>() {
			public void onSuccess(String result) {
				uploaded.set(result);
			}

			public void onError(String error) {
				uploaded.set(error);
			}

			public void onStart() {
			}
		});
		TestServer.await(() -> uploaded.get() != null);
		return uploaded.get();
	}

	/** the handler installed at start posts an uncaught exception with the device info to the crash address. */
	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		// Starting the app installs CrashHandler as the process-wide default, so the previous
		// handler is saved for restoring.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// the device ID is refused, as on Android 10 and later: the start still installs the handler
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission is denied so reading the device ID fails during start.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		OrganizationTest.user("13900210003", "Crash Three");
		assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// Counting first means the new report sits at index reports.
		int reports = server.crashReports().size();
		// Allows everything except exiting: if the handler calls System.exit, it throws a
		// SecurityException in the crashing thread instead of stopping the test JVM.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("crash for the report");
			}, "crashing");
			crash.start();
			// join returns after the default handler has run on the crashing thread.
			crash.join();
		} finally {
			// Both the security manager and the default handler are restored even if the crash
			// thread fails unexpectedly.
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		TestServer.await(() -> server.crashReports().size() > reports);
		String report = server.crashReports().get(reports);
		// The report must carry the thread name, the exception line and the app version.
		assertTrue(report, report.contains("crashing"));
		assertTrue(report, report.contains("IllegalStateException: crash for the report"));
		assertTrue(report, report.contains("APP version:"));
	}
}
