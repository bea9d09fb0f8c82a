/*
 * Robolectric tests that drive the account screens against TestServer. Each test starts the server
 * and signs up its own phone number. It then clicks through login, registration, the three
 * password-recovery steps, the settings tab and forced logouts, checking toasts, started
 * activities, AccountManager and PrefsManager. Results that arrive asynchronously are waited for
 * through TestServer.await and awaitStarted. The static helpers toastAfterClick, refusedLogIn and
 * imDisconnects hold the repeated steps.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.text;
import static com.cynetor.easynotice.TestServer.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.ui.BrowserActivity;
import com.cynetor.easynotice.ui.FindPasswordSetp1Activity;
import com.cynetor.easynotice.ui.FindPasswordSetp2Activity;
import com.cynetor.easynotice.ui.FindPasswordSetp3Activity;
import com.cynetor.easynotice.ui.LoginActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.RegisterActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.easemob.EMConnectionListener;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import appserver.AppServer;

/** A2–A8: log in, resume, register, recover a password, log out, forced logout, leave the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String toastAfterClick(Activity a, int id) throws InterruptedException {
		// Resetting first keeps a toast from an earlier step from satisfying the wait, which would
		// otherwise return stale text at once.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The toast of a login (as a new session) that the app refuses. */
	static String refusedLogIn(String phone, String password) throws Exception {
		// Logging out first matters because, as aStoredSessionSkipsLoginAndNoUserGoesBackToLogin
		// shows, a stored session makes LoginActivity forward to MainActivity instead of showing
		// the form.
		TestServer.logOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.username_et, phone);
		text(login, R.id.password_et, password);
		return toastAfterClick(login, R.id.btn_login);
	}

	@Test
	public void logInReachesTheTabsAndLoginRefusesBadInput() throws Exception {
		TestServer.start();
		assertEquals("ok", TestServer.signUp("15811000001", "secret1", "登录甲"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		text(login, R.id.username_et, "15811000001");
		login.findViewById(R.id.clear_phone_ib).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
		text(login, R.id.password_et, "secret1");
		login.findViewById(R.id.clear_pwd_ib).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.password_et)).getText().toString());

		// The bad inputs are entered in the order the login form checks them: empty name, empty
		// password, short password, unknown account, then wrong password. Each step fixes only the
		// field the previous toast named.
		assertEquals(login.getString(R.string.User_name_cannot_be_empty), toastAfterClick(login, R.id.btn_login));
		text(login, R.id.username_et, "15811000099");
		assertEquals(login.getString(R.string.Password_cannot_be_empty), toastAfterClick(login, R.id.btn_login));
		// Five characters, one short of the six the expected toast demands.
		text(login, R.id.password_et, "12345");
		assertEquals("密码不能少于六位!", toastAfterClick(login, R.id.btn_login));
		text(login, R.id.password_et, "secret1");
		// 15811000099 was never signed up, so the server reports the account as missing.
		assertEquals("您的账号不存在！", toastAfterClick(login, R.id.btn_login));
		assertEquals("您输入的用户名或密码错误！", refusedLogIn("15811000001", "wrong11"));
		assertFalse(AccountManager.getInstance().isLoggedIn());

		MainActivity main = TestServer.logIn("15811000001", "secret1");
		assertTrue(AccountManager.getInstance().isLoggedIn());
		// The current user name is the IM id the server assigned, while the phone number is what
		// PrefsManager stores.
		assertEquals(ContactTest.uid("15811000001"), AccountManager.getInstance().getCurrentUserName());
		assertEquals("15811000001", PrefsManager.getInstance().getUsername());
		main.findViewById(R.id.btn_setting).performClick();
		TextView name = main.findViewById(R.id.user_nickname);
		// The nickname arrives asynchronously and is shown as the field's hint, not its text.
		TestServer.await(() -> "登录甲".equals(String.valueOf(name.getHint())));
	}

	@Test
	public void aStoredSessionSkipsLoginAndNoUserGoesBackToLogin() throws Exception {
		TestServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no stored session, opening MainActivity starts LoginActivity.
		awaitStarted(LoginActivity.class);

		TestServer.signUp("15811000002", "secret2", "续登");
		TestServer.logIn("15811000002", "secret2");
		// Clearing the queue means getNextStartedActivity returns the intent LoginActivity starts,
		// not one queued by the earlier logIn.
		shadowOf(app()).clearNextStartedActivities();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerWithTheSmsCodeThenDuplicatesAndWrongCodesAreRefused() throws Exception {
		AppServer server = TestServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_tv).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, awaitStarted(RegisterActivity.class))
				.setup().get();

		reg.findViewById(R.id.register_agreement_tv).performClick();
		Intent browser = awaitStarted(BrowserActivity.class);
		assertTrue(browser.getStringExtra("url").endsWith("/ens/security/user/agreement"));
		WebView page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get().findViewById(R.id.web_view);
		assertEquals(browser.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

		reg.findViewById(R.id.register_send_pic_code_cv).performClick();
		text(reg, R.id.register_username_et, "15811000003");
		text(reg, R.id.register_realname_et, "注册乙");
		text(reg, R.id.register_password_et, "secret3");
		reg.findViewById(R.id.register_send_code_tv).performClick();
		TestServer.await(() -> {
			// Each poll advances the main looper by one second so posted work runs; the send-code
			// button becoming disabled marks that the code was requested.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !reg.findViewById(R.id.register_send_code_tv).isEnabled();
		});
		String code = server.lastSmsCode("15811000003");

		// The wrong code is chosen so it can never equal the real one: if the server sent 000000
		// the test types 111111, otherwise 000000.
		text(reg, R.id.register_phone_code_et, "000000".equals(code) ? "111111" : "000000");
		assertEquals("输入的验证码不正确 !", toastAfterClick(reg, R.id.register_btn));
		text(reg, R.id.register_phone_code_et, code);
		// The correct code with the agreement box unchecked gives the agreement toast, so the code
		// check comes before the agreement check.
		assertEquals("您必需接受用户协议才能完成注册", toastAfterClick(reg, R.id.register_btn));
		((CheckBox) reg.findViewById(R.id.register_agree_cb)).setChecked(true);
		// the request line the server logs (as any server or proxy on the way does) holds no password
		PrintStream out = System.out;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// System.out is captured only around the submit and restored in finally, so a failed wait
		// does not leave it redirected.
		System.setOut(new PrintStream(logged, true));
		try {
			reg.findViewById(R.id.register_btn).performClick();
			awaitStarted(LoginActivity.class);
		} finally {
			System.setOut(out);
		}
		// Finding "ajaxsignup" proves the capture caught the request line, so the absence of the
		// password below is not vacuous.
		assertTrue(logged.toString().contains("ajaxsignup"));
		assertFalse(logged.toString().contains("secret3"));
		// A non-empty IM id from the server confirms the account was created.
		assertEquals(ContactTest.uid("15811000003").isEmpty(), false);

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		text(again, R.id.register_username_et, "15811000003");
		// A second registration of the same number is refused already when the code is requested.
		assertEquals("改手机号已被注册", toastAfterClick(again, R.id.register_send_code_tv));
	}

	@Test
	public void recoverThePasswordInThreeStepsThenItLogsIn() throws Exception {
		AppServer server = TestServer.start();
		TestServer.signUp("15811000004", "oldpwd4", "找回丙");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_pwd_tv).performClick();
		FindPasswordSetp1Activity step1 = Robolectric
				.buildActivity(FindPasswordSetp1Activity.class, awaitStarted(FindPasswordSetp1Activity.class)).setup().get();
		// with no network the failure is told, and the button works again once the network is back
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		text(step1, R.id.find_username_et, "15811000004");
		try {
			// Any toast is accepted, since only the fact that the failure is reported is checked.
			assertNotNull(toastAfterClick(step1, R.id.find_btn));
		} finally {
			// The proxy port is restored in finally, so the later steps reach the server again.
			System.setProperty("http.proxyPort", port);
		}
		text(step1, R.id.find_username_et, "15811000098");
		// 15811000098 was never signed up.
		assertTrue(toastAfterClick(step1, R.id.find_btn).contains("还未注册过"));
		text(step1, R.id.find_username_et, "15811000004");
		step1.findViewById(R.id.find_btn).performClick();

		FindPasswordSetp2Activity step2 = Robolectric
				.buildActivity(FindPasswordSetp2Activity.class, awaitStarted(FindPasswordSetp2Activity.class)).setup().get();
		// Step 2 needs the code the server sent when step 1 passed.
		TestServer.await(() -> server.lastSmsCode("15811000004") != null);
		// "x" can never match a sent code.
		text(step2, R.id.find_code_et, "x");
		assertEquals("输入的验证码不正确 !", toastAfterClick(step2, R.id.find2_btn));
		text(step2, R.id.find_code_et, server.lastSmsCode("15811000004"));
		step2.findViewById(R.id.find2_btn).performClick();

		FindPasswordSetp3Activity step3 = Robolectric
				.buildActivity(FindPasswordSetp3Activity.class, awaitStarted(FindPasswordSetp3Activity.class)).setup().get();
		text(step3, R.id.find3_new_pwd_et, "newpassword1515");
		text(step3, R.id.find3_confirm_new_pwd_et, "other44");
		assertEquals("密码不一致", toastAfterClick(step3, R.id.find3_btn));
		text(step3, R.id.find3_confirm_new_pwd_et, "newpassword1515");
		step3.findViewById(R.id.find3_btn).performClick();
		awaitStarted(MainActivity.class);
		assertTrue(AccountManager.getInstance().isLoggedIn());
		// Finishing step 3 logs in with the new password and stores it in PrefsManager.
		assertEquals("newpassword1515", PrefsManager.getInstance().getPassword());
		assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
		// After the change, the old password is refused as a wrong password.
		assertEquals("您输入的用户名或密码错误！", refusedLogIn("15811000004", "oldpwd4"));
		TestServer.logIn("15811000004", "newpassword1515");
	}

	@Test
	public void logOutFromTheSettingsTabAfterConfirming() throws Exception {
		TestServer.start();
		TestServer.signUp("15811000005", "secret5", "退出丁");
		MainActivity main = TestServer.logIn("15811000005", "secret5");
		main.findViewById(R.id.btn_setting).performClick();
		main.findViewById(R.id.btn_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the confirmation and leaves the session in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AccountManager.getInstance().isLoggedIn());
		main.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitStarted(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
		// the next start shows the login form again
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(login.findViewById(R.id.btn_login));

		// the exit row logs out without asking
		MainActivity again = TestServer.logIn("15811000005", "secret5");
		again.findViewById(R.id.btn_setting).performClick();
		again.findViewById(R.id.rl_exit).performClick();
		awaitStarted(LoginActivity.class);
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}

	/** The IM service tells its connection listeners that the connection ended with that error. */
	@SuppressWarnings("unchecked")
	static void imDisconnects(int error) throws Exception {
		// Reflection reads the private connectionListeners list from the EMLocalStore instance
		// that the static get method returns. It calls onDisconnected on each listener directly on
		// the test thread with the given error.
		Class<?> store = Class.forName("com.easemob.chat.EMLocalStore");
		Method get = store.getDeclaredMethod("get");
		get.setAccessible(true);
		Field listeners = store.getDeclaredField("connectionListeners");
		listeners.setAccessible(true);
		for (EMConnectionListener l : (List<EMConnectionListener>) listeners.get(get.invoke(null))) {
			l.onDisconnected(error);
		}
	}

	@Test
	public void conflictRemovalAndTheImBroadcastEndTheSession() throws Exception {
		TestServer.start();
		TestServer.signUp("15811000006", "secret6", "强退戊");
		TestServer.logIn("15811000006", "secret6");
		imDisconnects(-1014); // logged in elsewhere
		MainActivity conflict = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(conflict.getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
		// The session is cleared before the dialog is confirmed; the confirm only finishes
		// MainActivity and opens the login.
		TestServer.await(() -> !AccountManager.getInstance().isLoggedIn());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitStarted(LoginActivity.class);
		assertTrue(conflict.isFinishing());

		TestServer.logIn("15811000006", "secret6");
		imDisconnects(-1023); // account removed
		MainActivity removed = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(removed.getString(R.string.em_user_remove), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitStarted(LoginActivity.class);
		assertFalse(AccountManager.getInstance().isLoggedIn());

		// the IM's internal broadcast
		MainActivity debug = TestServer.logIn("15811000006", "secret6");
		// The broadcast action is the app's package name followed by ".em_internal_debug";
		// receiving it ends the session like the disconnects above.
		app().sendBroadcast(new Intent(app().getPackageName() + ".em_internal_debug"));
		awaitStarted(LoginActivity.class);
		assertTrue(debug.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
		// the push "password changed" (type 1) is PushTest's

		// restored after the conflict, the screen finishes in onCreate and is destroyed at once
		Bundle state = new Bundle();
		state.putBoolean("isConflict", true);
		// Creating with a bundle whose isConflict is true makes MainActivity finish in onCreate.
		ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).create(state);
		assertTrue(restored.get().isFinishing());
		restored.destroy();
		// Even after finishing early in onCreate, destroy leaves the activity unregistered from
		// the EventBus.
		assertFalse(EventBus.getDefault().isRegistered(restored.get()));
	}

	@Test
	public void backLeavesTheApp() throws Exception {
		TestServer.start();
		TestServer.signUp("15811000007", "secret7", "离开己");
		MainActivity main = TestServer.logIn("15811000007", "secret7");
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// The logout completes asynchronously. The wait below is needed because a LoginActivity
		// built while the session remains forwards to MainActivity instead of showing the form.
		AccountManager.getInstance().logout(false, null);
		TestServer.await(() -> !AccountManager.getInstance().isLoggedIn());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
