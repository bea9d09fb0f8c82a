/*
 * Checks how SplashActivity routes: the first run opens GuideActivity, whose login control starts
 * LoginActivity, and a second Splash run in the same application goes straight to LoginActivity.
 */
package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cynetor.easynotice.ui.GuideActivity;
import com.cynetor.easynotice.ui.LoginActivity;
import com.cynetor.easynotice.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1: the first start shows the guide, whose login control leads on; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideAndLaterRunsGoToLogin() throws Exception {
		// start() rebinds the preferences to a fresh application, so this Splash run really is a
		// first start.
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.ll_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The same application still holds whatever the first run stored, so this launch counts as
		// a later start.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
