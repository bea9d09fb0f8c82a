package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.next;
import static com.cynetor.easynotice.OrganizationTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.cynetor.easynotice.ui.LoginActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.SplashActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.dialog.AddWhiteListDialog;
import com.cynetor.easynotice.widget.listview.XListView;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import appserver.AppServer;

/** M: push ids and pushed messages; O: usage statistics and the battery-whitelist prompt. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private AppServer server;

	@Before
	public void freshApp() throws Exception {
		// A fresh server for each test. It is kept for reading the uploaded push ids.
		server = TestServer.start();
	}

	static MainActivity user(String phone) throws Exception {
		// The display name takes the last four digits, e.g. "13900220001" gives "Push 0001".
		return OrganizationTest.user(phone, "Push " + phone.substring(7));
	}

	static void send(Intent intent) {
		// Restricted to this app's own receivers. Idling the main looper runs them before send
		// returns.
		RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void getui(String json) {
		// Delivers json as UTF-8 bytes under "payload", with the extras this action's receiver
		// reads.
		send(new Intent(AppConstants.ACTION_PUSH_MESSAGE).putExtra("action", 10001)
				.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t").putExtra("messageid", "m"));
	}

	static Notification shown(String key) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted under the hash code of their key, e.g. "NOTICEID_41", so keys
		// here must match the app's format exactly.
		return shadowOf(nm).getNotification(key.hashCode());
	}

	static long broadcasts(String action) {
		// Counts every broadcast since the test began, which is why the expected counts below grow
		// 1, 2, 3.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	static Intent tapped(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static boolean logged(String msg) {
		// Session reports are checked as log lines under the tag MobclickAgent.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals(msg));
	}

	/** The push id the server holds for the logged-in user ("brand:id"), once it has come. */
	static String heldId(AppServer server) throws Exception {
		String me = String.valueOf(PrefsManager.getInstance().getId());
		// The id is uploaded in the background after login.
		TestServer.await(() -> server.clientIdOf(me) != null);
		return server.clientIdOf(me);
	}

	/** The id the phone's push service gave this install. */
	static String pushServiceId(String service, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(service, Context.MODE_PRIVATE).getString(key, null);
	}

	/** Getui: on other brands the Getui client id reaches the server for the logged-in user. */
	@Test
	public void getuiClientIdIsUploaded() throws Exception {
		user("13900220001");
		// The held id is prefixed with the phone's brand.
		assertEquals(Build.BRAND + ":" + pushServiceId("getui_stand_in", "clientid"), heldId(server));
	}

	/** Huawei: on a Huawei phone the HMS token is uploaded, not the Getui id. */
	@Test
	public void huaweiTokenIsUploaded() throws Exception {
		ShadowBuild.setBrand("Huawei");
		user("13900220002");
		assertEquals("Huawei:" + PrefsManager.getInstance().getHuaweiToken(), heldId(server));
	}

	/** Xiaomi: on a Xiaomi phone only the MiPush registration id is uploaded. */
	@Test
	public void xiaomiRegIdIsUploaded() throws Exception {
		ShadowBuild.setBrand("Xiaomi");
		MainActivity main = user("13900220003");
		((DemoApplication) main.getApplication()).initXiaomiPush();
		assertEquals("Xiaomi:" + pushServiceId("mipush_stand_in", "regId"), heldId(server));
		// a phone that answers the running-process query with null still starts
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		((DemoApplication) main.getApplication()).initXiaomiPush();
	}

	/** each pushed type broadcasts its change and posts a notification that opens the app. */
	@Test
	public void pushedNoticesAndEvents() throws Exception {
		long ann = NoticeTest.user("13900220006", "Ann");
		MainActivity main = user("13900220004");
		getui("{\"title\":\"t\",\"text\":\"新通知\",\"type\":0,\"pushId\":\"41\"}");
		assertEquals(1, broadcasts("action_notice_changed"));
		Notification notice = shown("NOTICEID_41");
		assertEquals("新通知", shadowOf(notice).getContentText().toString());
		assertEquals(MainActivity.class.getName(), tapped(notice).getComponent().getClassName());
		assertEquals("push", tapped(notice).getStringExtra("action"));

		getui("{\"title\":\"单位审核\",\"type\":2,\"pushId\":\"7\"}");
		send(new Intent("com.huawei.android.push.intent.RECEIVE")
				.putExtra("msg_data", "{\"title\":\"用户审核\",\"type\":3,\"pushId\":\"8\"}".getBytes(StandardCharsets.UTF_8)));
		// Types 2 and 3 both announce an organization change, whether they come by Getui or by
		// Huawei.
		assertEquals(2, broadcasts("action_orgzniztion_changed"));
		assertEquals("单位审核", shadowOf(shown("AUTHORG_7")).getContentText().toString());
		assertEquals("用户审核", shadowOf(shown("AUTHUSER_8")).getContentText().toString());

		send(new Intent("com.huawei.android.push.intent.CLICK"));
		assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", 4)
				.putExtra("mipush_payload", new MiPushMessage("", "{\"type\":3,\"pushId\":\"9\"}")));
		// Each Xiaomi message_type 4 here starts the launch screen whatever its payload type. Only
		// payload type 3 adds an organization broadcast (2 to 3).
		assertEquals(3, broadcasts("action_orgzniztion_changed"));
		assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", 4)
				.putExtra("mipush_payload", new MiPushMessage("", "{\"type\":0,\"pushId\":\"10\"}")));
		assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", 4)
				.putExtra("mipush_payload", new MiPushMessage("", "{\"type\":2,\"pushId\":\"11\"}")));
		assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());

		// Ann sends a notice from her phone; its Xiaomi pass-through shows it and reloads the list
		XListView lv = NoticeTest.list(main);
		TestServer.await(() -> lv.getAdapter() != null);
		// the reloads of the earlier pushes are answered first, so none lands after the one under test
		TestServer.await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "xUtils-http".equals(t.getName()) && t.getState() == Thread.State.RUNNABLE));
		// Ann's notice is released straight on the server, as her own phone would do.
		HttpURLConnection c = (HttpURLConnection) new URL("http://notice.example:81/ens/notice/open/release").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userId=" + ann + "&mainSend=" + PrefsManager.getInstance().getId() + "&content=Drill").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message_type", 2)
				.putExtra("mipush_payload", new MiPushMessage("", "{\"title\":\"t\",\"text\":\"小米通知\",\"type\":0,\"pushId\":\"42\"}")));
		assertEquals("小米通知", shadowOf(shown("NOTICEID_42")).getContentText().toString());
		// its tap opens the notices, and keeps doing so while a newer push of the same id replaces it
		assertEquals(MainActivity.class.getName(), tapped(shown("NOTICEID_42")).getComponent().getClassName());
		// An exact match, so the tap intent carries FLAG_UPDATE_CURRENT and no other flag.
		assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(shown("NOTICEID_42").contentIntent).getFlags());
		TestServer.await(() -> "Drill".equals(NoticeTest.text(NoticeTest.row(lv, 0), R.id.tv_txt_title)));

		getui("{\"title\":\"密码\",\"type\":1}");
		// A type 1 push asks the user to log in again. Confirming closes main and opens the login
		// screen.
		assertEquals("您的密码已被更改，请重新登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		TestServer.await(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	/** an offline chat push shows its alert in a notification that opens the launch screen. */
	@Test
	public void offlineChatNotification() throws Exception {
		// The category must be this app's package for the receiver to take it.
		send(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("alert", "张三: 你好"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The chat notification uses the fixed id 341, not a key hash.
		Notification n = shadowOf(nm).getNotification(341);
		assertEquals("张三: 你好", shadowOf(n).getContentText().toString());
		assertEquals(SplashActivity.class.getName(), tapped(n).getComponent().getClassName());
	}

	/** O1 + O2: screens report their sessions; the whitelist prompt shows until "no hint" is chosen. */
	@Test
	public void statisticsAndWhitelistPrompt() throws Exception {
		MainActivity main = user("13900220005");
		assertTrue(logged("onResume " + LoginActivity.class.getName()));
		assertTrue(logged("onResume " + MainActivity.class.getName()));
		// Right after login the latest dialog is the whitelist prompt.
		AddWhiteListDialog prompt = (AddWhiteListDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.dialog_no_hint_tv).performClick();
		// "No hint" stores a flag that keeps the prompt from coming back.
		assertTrue(PrefsManager.isAddWhiteList(main));
		Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().pause();
		// A second main screen shows no new dialog, so the latest one is still the old prompt.
		assertEquals(prompt, ShadowDialog.getLatestDialog());
		assertTrue(logged("onPause " + MainActivity.class.getName()));
	}
}
