/*
 * Runs the app twice from SplashActivity with the test server and prints, for each run, the class
 * of the screen Splash opens and every visible non-empty text on it, in view-tree order. Between
 * the runs it presses that screen's login control if there is one, so the second run behaves as a
 * later start.
 */
package com.cynetor.easynotice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.easynotice.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test: surefire's default pattern skips it): runs the app as
 * Android would, with the server stand-in, and prints what the first screen shows, on a first
 * start and on the next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Activity first = launch("first start");
		View login = first.findViewById(R.id.ll_login);
		// A first screen without ll_login gives null and is left untouched.
		if (login != null) {
			login.performClick();
		}
		launch("next start");
	}

	private static Activity launch(String title) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The class to build is read from the intent's component, so whichever screen Splash
		// chooses can be launched.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		// A condition that is already true idles the main looper once, running the posted work
		// without waiting for answers that have not yet arrived.
		TestServer.await(() -> true);
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + title + ": " + type.getSimpleName() + texts);
		return screen;
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view's whole subtree is skipped, including any children marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
