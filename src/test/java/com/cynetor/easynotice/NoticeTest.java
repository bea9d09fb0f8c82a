/*
 * Robolectric tests that drive the app's notice screens end to end against TestServer, started
 * before each test: users sign up, a sender logs in and composes through AddNotifyToActivity, and
 * then receivers and CC users log in to check the notices tab, details, receiver and CC screens.
 * The static helpers take the intents the app started from the shadow application, build the named
 * activity from each one, fill AddReceiverActivity's selection and hand results back with
 * receiveResult, so every screen the app would launch is run by hand in order. Receivers are made
 * with user() before the sender logs in, because user() ends with a logout. Each test uses its own
 * block of phone numbers.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.NoticeReplyActivity;
import com.cynetor.easynotice.ui.SelectSendTimeActivity;
import com.cynetor.easynotice.ui.TransferSendNotifyToActivity;
import com.cynetor.easynotice.ui.ViewCcDetailsActivity;
import com.cynetor.easynotice.ui.ViewNoticeDetailsActivity;
import com.cynetor.easynotice.ui.ViewNoticeReceiverDetailsActivity;
import com.cynetor.easynotice.ui.WebViewActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.listview.XListView;
import com.file.select.MyFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Notices: browse, send, read and confirm, forward, reply, receivers and CC. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * One password for every account, so logIn() needs only the phone number.
	 */
	private static final String PWD = "pass123";
	/**
	 * The Robolectric application: its shadow gives the queue of started activities and the latest
	 * popup window, and its cache directory holds the test pictures.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshSession() throws Exception {
		// Runs before every test, so each test begins by calling TestServer.start().
		TestServer.start();
	}

	/** Signs a user up, logs in and out again; returns the user's id as the app stored it. */
	static long user(String phone, String name) throws Exception {
		// Sign-up has to answer "ok", so a failed sign-up stops the test here rather than at the
		// login that follows.
		assertEquals("ok", TestServer.signUp(phone, PWD, name));
		TestServer.logIn(phone, PWD);
		// The id is read from PrefsManager while this user's session is still open, before the
		// logout below.
		long id = PrefsManager.getInstance().getId();
		// Ends the session so the next user() call or the sender's logIn() starts with nobody
		// logged in.
		AccountManager.getInstance().logout(false, null);
		return id;
	}

	static MainActivity logIn(String phone) throws Exception {
		// Returns the MainActivity that the server's login hands back; the tests work on its tabs.
		return TestServer.logIn(phone, PWD);
	}

	/** The latest started activity of that class (later ones of other classes are dropped). */
	static Intent next(Class<?> c) {
		// Each pass pops one intent from the shadow queue and drops it unless its component class
		// matches; the loop ends on a match or on null once the queue is empty. Dropped intents
		// are consumed, so a later call cannot see them.
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (i != null && !c.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	/** The next started activity of that action (an app of the host's, such as a viewer). */
	static Intent next(String action) {
		// Works like next(Class) but matches on the intent's action, and returns null when none is
		// queued, which lets callers poll it inside TestServer.await.
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (i != null && !action.equals(i.getAction()));
		return i;
	}

	private <T extends Activity> T start(Class<T> c) {
		// Builds the activity from the next matching started intent and runs setup() on it
		// (create, start, resume), so the screen sees the extras the app put on that intent.
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	/** Picks receivers through AddReceiverActivity, the way its pickers fill it, and hands the result back. */
	static void pick(Activity screen, View opener, long... ids) {
		// The opener's click makes the screen start AddReceiverActivity; the intent is kept so its
		// result can be routed back to the same request.
		opener.performClick();
		Intent pick = next(AddReceiverActivity.class);
		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class, pick).setup();
		// Entries go straight into the static selectedMap, keyed by the id as a string and named
		// "u" plus the id. The ids are not checked here, so an id the server does not know can be
		// picked as well.
		for (long id : ids) {
			SortModel m = new SortModel();
			m.setId(id + "");
			m.setContactName("u" + id);
			AddReceiverActivity.selectedMap.put(id + "", m);
		}
		// A pause-stop-restart-resume cycle runs the picker's resume path again after the map was
		// filled, before its confirm button is pressed.
		c.pause().stop().restart().resume();
		// The title bar's right button confirms the choice; the result intent it sets is then
		// handed to the calling screen for the original pick intent.
		c.get().findViewById(R.id.right_layout).performClick();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
	}

	/** The notices tab's list. */
	static XListView list(MainActivity main) {
		// Switching to the notices tab first makes the notice list the visible one before it is
		// looked up.
		main.onTabClicked(main.findViewById(R.id.btn_notify_to));
		return main.findViewById(R.id.notice_list);
	}

	/** The list's rows; none until its adapter is set. */
	private static Adapter rows(XListView lv) {
		// XListView wraps its adapter in a HeaderViewListAdapter, so unwrapping it gives counts
		// and positions of data rows only, without the header or footer. An empty ArrayAdapter
		// stands in until the adapter is set, so await conditions read 0 instead of failing.
		return lv.getAdapter() == null ? new android.widget.ArrayAdapter<Object>(lv.getContext(), 0)
				: ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static View row(XListView lv, int i) {
		// Inflates a fresh row view for data position i with no view to reuse, so it shows that
		// row's current data.
		return rows(lv).getView(i, null, lv);
	}

	static String text(View v, int id) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks the id up from the window's decor view, so any view of the activity can be read.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Title bar "+" → item 0: the new-notice screen. */
	private AddNotifyToActivity compose(MainActivity main) {
		((View) list(main).getParent()).findViewById(R.id.right_layout).performClick();
		// The "+" is found in the title bar of the list's parent. Its popup's title_list is the
		// menu, and item 0 opens the new-notice screen.
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(0);
		return start(AddNotifyToActivity.class);
	}

	private void send(MainActivity main, String content, long... to) throws Exception {
		// Sends a content-only notice with no title or attachments, and returns once the compose
		// screen is finishing.
		AddNotifyToActivity send = compose(main);
		pick(send, send.findViewById(R.id.rl_receiver), to);
		((TextView) send.findViewById(R.id.tv_content)).setText(content);
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);
	}

	@Test
	public void sendANoticeWithCcAndAttachmentsToItsReceivers() throws Exception {
		// Receivers sign up first because user() logs out, and Ann must stay logged in while
		// composing.
		long bob = user("13900001001", "Bob");
		long cat = user("13900001003", "Cat");
		assertEquals("ok", TestServer.signUp("13900001002", PWD, "Ann"));
		AddNotifyToActivity send = compose(logIn("13900001002"));
		pick(send, send.findViewById(R.id.rl_receiver), bob);
		pick(send, send.findViewById(R.id.rl_cc), cat);
		// With one receiver and one CC picked, both counters show 1人.
		assertEquals("1人", text(send, R.id.notify_user_num_tv));
		assertEquals("1人", text(send, R.id.notify_user_tell_num_tv));
		// a picture from the gallery (the host's picker) and a file through the app's own file manager
		File photo = new File(app.getCacheDir(), "photo.jpg");
		// Three bytes are enough, since only the picture's presence is checked later.
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		send.findViewById(R.id.tv_picture).performClick();
		// The gallery is the next activity started, and it is read with the action ACTION_PICK,
		// not a component of the app.
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picker's result carries a file Uri to the picture written above.
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Waits for the attachment to appear: picture view visible and one row in filelist.
		TestServer.await(() -> send.findViewById(R.id.tv_picture).getVisibility() == View.VISIBLE
				&& ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 1);
		// A text file and a folder in external storage give the app's file manager something to
		// list.
		Files.write(new File(Environment.getExternalStorageDirectory(), "plan.txt").toPath(), "plan".getBytes());
		new File(Environment.getExternalStorageDirectory(), "docs").mkdirs();
		send.findViewById(R.id.tv_file).performClick();
		Intent files = next(MyFileManager.class);
		ActivityController<MyFileManager> fm = Robolectric.buildActivity(MyFileManager.class, files).setup();
		ListView fl = fm.get().getListView();
		// into a folder, up by the parent row to the filesystem root and once more there, back by the root row
		TextView where = fm.get().findViewById(R.id.mPath);
		int docs = 0;
		// Walks the adapter until the "docs" entry is found, giving its row index.
		while (!"docs".equals(fl.getAdapter().getItem(docs))) {
			docs++;
		}
		shadowOf(fl).performItemClick(docs);
		// Row 1 is the parent entry; it is clicked until the path label reads "/".
		while (!"/".equals(where.getText().toString())) {
			shadowOf(fl).performItemClick(1);
		}
		// Clicking the parent row once more at "/" leaves the path unchanged, as the assertion
		// below shows.
		shadowOf(fl).performItemClick(1);
		assertEquals("/", where.getText().toString());
		// Row 0 takes the manager back to its starting folder, where plan.txt is listed and then
		// clicked.
		shadowOf(fl).performItemClick(0);
		for (int i = 0; i < fl.getAdapter().getCount(); i++) {
			if (fl.getAdapter().getItem(i).toString().endsWith("plan.txt")) {
				shadowOf(fl).performItemClick(i);
			}
		}
		// The manager's result intent, set when the file was chosen, goes back to the compose
		// screen under the original request.
		shadowOf(send).receiveResult(files, Activity.RESULT_OK, shadowOf(fm.get()).getResultIntent());
		// Picture plus file: two rows in filelist.
		TestServer.await(() -> ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 2);
		send.findViewById(R.id.tv_link).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("example.org/map");
		press(AlertDialog.BUTTON_POSITIVE);
		// and a voice message: the talk button held for two seconds
		View talk = send.findViewById(R.id.tv_voice);
		// A DOWN at event time 0 and an UP at 2000 ms hold the talk button for two seconds.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		// Picture, file, link and voice make four rows.
		TestServer.await(() -> ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 4);
		((EditText) send.findViewById(R.id.tv_title)).setText("Meeting");
		((EditText) send.findViewById(R.id.tv_content)).setText("Meeting at nine");
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);

		XListView lv = list(logIn("13900001001"));
		// Two rows: the meeting notice and the guide the server lists for a new user.
		TestServer.await(() -> rows(lv).getCount() == 2);
		View r = row(lv, 0);
		assertEquals("Meeting at nine", text(r, R.id.tv_txt_title));
		assertEquals("Ann", text(r, R.id.tv_userName));
		assertEquals("确认收到", text(r, R.id.tv_notice_confirm));
		// Of the four attachments the gallery holds three, picture, file and link in that order,
		// while the voice goes to play_ll.
		assertEquals(3, ((LinearLayout) r.findViewById(R.id.id_gallery)).getChildCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.play_ll).getVisibility());
		((LinearLayout) r.findViewById(R.id.id_gallery)).getChildAt(1).performClick();
		// Child 1 is the file; it is polled until a viewer intent appears.
		TestServer.await(() -> next(Intent.ACTION_VIEW) != null);
		r.performClick();
		ViewNoticeDetailsActivity details = start(ViewNoticeDetailsActivity.class);
		TestServer.await(() -> ((LinearLayout) details.findViewById(R.id.id_gallery)).getChildCount() == 3);
		assertEquals("Meeting", text(details, R.id.tv_txt_title));
		assertEquals("Meeting at nine", text(details, R.id.tv_content));
		// A receiver does not see the receiver row in the details.
		assertFalse(details.findViewById(R.id.rl_receiver).isShown());
		assertEquals("Ann", text(details, R.id.tv_userName));
		assertEquals("1人", text(details, R.id.tv_cc_number));
		((LinearLayout) details.findViewById(R.id.id_gallery)).getChildAt(1).performClick();
		Intent opened = next(Intent.ACTION_VIEW);
		// The viewer's file holds "plan", the same bytes that were attached, so the file made the
		// trip through the server.
		assertEquals("plan", new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath())));
		((LinearLayout) details.findViewById(R.id.id_gallery)).getChildAt(2).performClick();
		// Child 2 is the link; it opens with an http scheme added to the typed text.
		assertEquals(Uri.parse("http://example.org/map"), shadowOf(app).getNextStartedActivity().getData());
		// the voice is fetched and played (the host's player takes any sound as two seconds long)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		details.findViewById(R.id.play_ll).performClick();
		// The play toggle turns checked once playback starts.
		TestServer.await(() -> ((CheckBox) details.findViewById(R.id.play_ib)).isChecked());

		XListView cc = list(logIn("13900001003"));
		TestServer.await(() -> rows(cc).getCount() == 2);
		// The CC user's row shows 抄送信息 in the confirm slot instead of a confirm action.
		assertEquals("抄送信息", text(row(cc, 0), R.id.tv_notice_confirm));
	}

	@Test
	public void theListPagesSearchesAndCountsUnconfirmed() throws Exception {
		long bob = user("13900002001", "Bob");
		assertEquals("ok", TestServer.signUp("13900002002", PWD, "Ann"));
		MainActivity ann = logIn("13900002002");
		// Ten notices and then "beta" make 11, one more than a page.
		for (int i = 1; i <= 10; i++) {
			send(ann, "note " + i, bob);
		}
		send(ann, "beta", bob);

		MainActivity main = logIn("13900002001");
		XListView lv = list(main);
		// The first page holds 10 rows.
		TestServer.await(() -> rows(lv).getCount() == 10);
		// 11 unconfirmed, and one more for the guide a first login has not yet opened
		assertEquals("12", text(main, R.id.unread_notify_to_number));
		// Newest first: "beta" heads the list.
		assertEquals("beta", text(row(lv, 0), R.id.tv_txt_title));
		// The last item of the full adapter is the footer, outside the data rows; clicking it
		// loads the next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		// 11 notices plus the guide make 12.
		TestServer.await(() -> rows(lv).getCount() == 12);
		// Newest first, so row 0 is "beta", rows 1 to 10 are note 10 down to note 1, and the guide
		// is row 11.
		assertEquals("note 1", text(row(lv, 10), R.id.tv_txt_title));
		// the oldest row is the guide the server lists to a new user: it opens the guide page
		View guide = row(lv, 11);
		assertEquals("系统通知", text(guide, R.id.tv_userName));
		guide.performClick();
		Intent page = next(WebViewActivity.class);
		// Only the path suffix is checked, so the server's host does not matter.
		assertTrue(page.getStringExtra("webUrl").endsWith("/ens/static/guide/notice_5.html"));
		// Builds the guide page from that intent, so the guide counts as opened.
		Robolectric.buildActivity(WebViewActivity.class, page).setup();

		((EditText) main.findViewById(R.id.query)).setText("bet");
		// "bet" matches only "beta".
		TestServer.await(() -> rows(lv).getCount() == 1);
		assertEquals("beta", text(row(lv, 0), R.id.tv_txt_title));
		// With the guide opened, the badge counts only the 11 unconfirmed notices.
		assertEquals("11", text(main, R.id.unread_notify_to_number));
		main.findViewById(R.id.search_clear).performClick();
		// Clearing the search brings back the first page of 10.
		TestServer.await(() -> rows(lv).getCount() == 10);
	}

	/** Sets the send time through SelectSendTimeActivity's date dialog, days from today. */
	private void sendTime(AddNotifyToActivity send, int days) {
		// Opens SelectSendTimeActivity, whose intent is kept so its result can be returned.
		send.findViewById(R.id.rl_send_time).performClick();
		Intent i = next(SelectSendTimeActivity.class);
		SelectSendTimeActivity time = Robolectric.buildActivity(SelectSendTimeActivity.class, i).setup().get();
		time.findViewById(R.id.send_timing_rl).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Today plus the given days: 0 keeps today, which the send check rejects, and 1 gives
		// tomorrow. Calendar and DatePicker both count months from 0, so MONTH passes through
		// unchanged.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// Confirms the date dialog.
		press(AlertDialog.BUTTON_POSITIVE);
		time.findViewById(R.id.right_layout).performClick();
		// The time screen's result goes back to the compose screen under the original request.
		shadowOf(send).receiveResult(i, Activity.RESULT_OK, shadowOf(time).getResultIntent());
	}

	@Test
	public void sendingChecksReceiversContentAndTime() throws Exception {
		long bob = user("13900003001", "Bob");
		assertEquals("ok", TestServer.signUp("13900003002", PWD, "Ann"));
		MainActivity ann = logIn("13900003002");
		AddNotifyToActivity send = compose(ann);
		// With no receiver the send is stopped by a toast before any request.
		send.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择通知人!", ShadowToast.getTextOfLatestToast());
		// An id the server does not know passes the client check, so the next failure comes from
		// the server.
		pick(send, send.findViewById(R.id.rl_receiver), bob + 999999);
		send.findViewById(R.id.right_layout).performClick();
		// Content is checked after receivers.
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		((TextView) send.findViewById(R.id.tv_content)).setText("Later");
		send.findViewById(R.id.right_layout).performClick();
		// The server rejects the unknown receiver with a toast, and the screen stays open.
		TestServer.await(() -> "接收人不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());

		pick(send, send.findViewById(R.id.rl_receiver), bob);
		// a file whose name has no extension is attached like any other
		File agenda = new File(Environment.getExternalStorageDirectory(), "agenda");
		Files.write(agenda.toPath(), "agenda".getBytes());
		send.findViewById(R.id.tv_file).performClick();
		// The file manager is skipped: its result is faked with a "file" extra naming an
		// extensionless file.
		shadowOf(send).receiveResult(next(MyFileManager.class), Activity.RESULT_OK, new Intent().putExtra("file", agenda.getPath()));
		TestServer.await(() -> ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 1);
		sendTime(send, 0);
		send.findViewById(R.id.right_layout).performClick();
		// A send time of today is rejected on the client.
		assertEquals("发送时间不能小于当前时间!", ShadowToast.getTextOfLatestToast());
		sendTime(send, 1);
		send.findViewById(R.id.right_layout).performClick();
		// With tomorrow chosen the scheduled notice is sent.
		TestServer.await(send::isFinishing);
		send(ann, "Now", bob);
		XListView mine = list(ann);
		// The sender's list shows "Later", "Now" and the guide, with the scheduled notice on top.
		TestServer.await(() -> rows(mine).getCount() == 3);
		assertEquals("Later", text(row(mine, 0), R.id.tv_txt_title));

		XListView lv = list(logIn("13900003001"));
		TestServer.await(() -> rows(lv).getCount() == 2);
		// Bob sees "Now" and the guide only, since "Later" is not due until tomorrow.
		assertEquals("Now", text(row(lv, 0), R.id.tv_txt_title));
	}

	@Test
	public void confirmANoticeAndTheSenderSeesWhoConfirmed() throws Exception {
		long bob = user("13900004001", "Bob");
		long dan = user("13900004003", "Dan");
		assertEquals("ok", TestServer.signUp("13900004002", PWD, "Ann"));
		MainActivity ann = logIn("13900004002");
		// The sender's user name is the id that the chat intent should carry.
		String annUid = AccountManager.getInstance().getCurrentUserName();
		send(ann, "Fire drill", bob, dan);
		send(ann, "Lunch", bob);

		XListView lv = list(logIn("13900004001"));
		// "Lunch" (newest), "Fire drill", then the guide.
		TestServer.await(() -> rows(lv).getCount() == 3);
		// The avatar on the "Fire drill" row opens a chat with the sender.
		row(lv, 1).findViewById(R.id.iv_avatar).performClick();
		assertEquals(annUid, next(ChatActivity.class).getStringExtra("userId"));
		// confirmed from the list
		row(lv, 0).findViewById(R.id.tv_notice_confirm).performClick();
		TestServer.await(() -> "已确认".equals(text(row(lv, 0), R.id.tv_notice_confirm)));
		// and from the details
		row(lv, 1).performClick();
		ViewNoticeDetailsActivity details = start(ViewNoticeDetailsActivity.class);
		TestServer.await(() -> "Fire drill".equals(text(details, R.id.tv_content)));
		// A receiver who has not confirmed sees the confirm button in the details.
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_confirm).getVisibility());
		details.findViewById(R.id.btn_confirm).performClick();
		// Confirming finishes the details screen, and the list row then shows 已确认.
		TestServer.await(details::isFinishing);
		TestServer.await(() -> "已确认".equals(text(row(lv, 1), R.id.tv_notice_confirm)));

		XListView mine = list(logIn("13900004002"));
		// The sender's list: "Lunch", "Fire drill" and the guide.
		TestServer.await(() -> rows(mine).getCount() == 3);
		View drill = row(mine, 1);
		assertEquals("我", text(drill, R.id.tv_userName));
		// (1/2): one of the two receivers, Bob, has confirmed.
		assertEquals("(1/2)", text(drill, R.id.tv_user_number));
		// For the sender the confirm slot is a details link that opens the receivers screen.
		assertEquals("查看详情", text(drill, R.id.tv_notice_confirm));
		drill.findViewById(R.id.tv_notice_confirm).performClick();
		ActivityController<ViewNoticeReceiverDetailsActivity> whoCtl = Robolectric.buildActivity(ViewNoticeReceiverDetailsActivity.class,
				next(ViewNoticeReceiverDetailsActivity.class)).setup();
		TestServer.await(() -> "未确认(1)".equals(text(whoCtl.get(), R.id.receiver_unconfirm_cb))
				&& "已确认(1)".equals(text(whoCtl.get(), R.id.receiver_confirm_cb)));
		// the screen recreated (turned) lists the same receivers
		whoCtl.recreate();
		ViewNoticeReceiverDetailsActivity who = whoCtl.get();
		TestServer.await(() -> "未确认(1)".equals(text(who, R.id.receiver_unconfirm_cb))
				&& "已确认(1)".equals(text(who, R.id.receiver_confirm_cb)));
		XListView unconfirmed = who.findViewById(R.id.unconfirm_list);
		XListView confirmed = who.findViewById(R.id.confirmed_list);
		assertEquals("Dan", text(row(unconfirmed, 0), R.id.contact_mygroup_am_name));
		assertEquals("Bob", text(row(confirmed, 0), R.id.contact_mygroup_am_name));
		// A receiver who confirmed has no urge button.
		assertEquals(View.GONE, row(confirmed, 0).findViewById(R.id.btn_urge).getVisibility());
	}

	/** The sender's unconfirmed tab for her latest notice. */
	private ViewNoticeReceiverDetailsActivity unconfirmed(MainActivity sender) throws Exception {
		XListView mine = list(sender);
		// Two rows: the latest notice and the guide.
		TestServer.await(() -> rows(mine).getCount() == 2);
		// For the sender this label opens the receiver screen of that notice.
		row(mine, 0).findViewById(R.id.tv_notice_confirm).performClick();
		ViewNoticeReceiverDetailsActivity who = start(ViewNoticeReceiverDetailsActivity.class);
		// The list view is checked for null first, then for one unconfirmed receiver.
		TestServer.await(() -> who.findViewById(R.id.unconfirm_list) != null
				&& rows(who.findViewById(R.id.unconfirm_list)).getCount() == 1);
		return who;
	}

	@Test
	public void urgeAndDelegateAnUnconfirmedReceiver() throws Exception {
		long bob = user("13900005001", "Bob");
		long eve = user("13900005003", "Eve");
		assertEquals("ok", TestServer.signUp("13900005002", PWD, "Ann"));
		MainActivity ann = logIn("13900005002");
		send(ann, "Report", bob);
		ViewNoticeReceiverDetailsActivity who = unconfirmed(ann);
		View bobRow = row(who.findViewById(R.id.unconfirm_list), 0);
		// a tap on his row (the list's first, under its header) ticks him
		XListView unconfirmed = who.findViewById(R.id.unconfirm_list);
		// Position 1 because the header takes position 0; the id argument is unused here.
		unconfirmed.performItemClick(bobRow, 1, 0);
		assertTrue(((CheckBox) bobRow.findViewById(R.id.contact_mygroup_am_cb)).isChecked());
		bobRow.findViewById(R.id.btn_urge).performClick();
		TestServer.await(() -> "催促成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the last toast so the next await waits for a new one.
		ShadowToast.reset();
		// Both the header's urge-all text and the bottom urge-all button are pressed, each awaited
		// on its own toast.
		who.findViewById(R.id.all_urge_tv).performClick();
		TestServer.await(() -> "催促成功！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		who.findViewById(R.id.btn_urge_all).performClick();
		TestServer.await(() -> "催促成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The delegate button on Bob's row opens the receiver picker, and Eve is picked as the one
		// who will notify him.
		pick(who, bobRow.findViewById(R.id.btn_consign), eve);
		TestServer.await(() -> "委托成功！".equals(ShadowToast.getTextOfLatestToast()));

		XListView lv = list(logIn("13900005003"));
		TestServer.await(() -> rows(lv).getCount() == 2);
		// The delegate's row names the sender and the receiver she is asked to notify.
		assertEquals("[Ann]委托您通知[Bob]", text(row(lv, 0), R.id.tv_consign));
		// A delegated notice offers 确认接受; tapping it turns the label to 已确认.
		assertEquals("确认接受", text(row(lv, 0), R.id.tv_notice_confirm));
		row(lv, 0).findViewById(R.id.tv_notice_confirm).performClick();
		TestServer.await(() -> "已确认".equals(text(row(lv, 0), R.id.tv_notice_confirm)));
	}

	@Test
	public void theCcListAndReplies() throws Exception {
		long bob = user("13900006001", "Bob");
		long cat = user("13900006003", "Cat");
		assertEquals("ok", TestServer.signUp("13900006002", PWD, "Ann"));
		AddNotifyToActivity send = compose(logIn("13900006002"));
		pick(send, send.findViewById(R.id.rl_receiver), bob);
		pick(send, send.findViewById(R.id.rl_cc), cat);
		((TextView) send.findViewById(R.id.tv_content)).setText("Budget");
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);

		XListView lv = list(logIn("13900006001"));
		TestServer.await(() -> rows(lv).getCount() == 2);
		row(lv, 0).performClick();
		ViewNoticeDetailsActivity details = start(ViewNoticeDetailsActivity.class);
		TestServer.await(() -> "Budget".equals(text(details, R.id.tv_content)));
		// The CC row in the details opens the CC list.
		details.findViewById(R.id.rl_cc).performClick();
		ViewCcDetailsActivity cc = start(ViewCcDetailsActivity.class);
		TestServer.await(() -> "共1人".equals(text(cc, R.id.tv_count)));
		ListView ccList = cc.findViewById(R.id.contact_mygroup_am_contacts);
		// The CC list is a plain ListView, so its adapter is read with no unwrapping.
		assertEquals("Cat", ((TextView) ccList.getAdapter().getView(0, null, ccList).findViewById(R.id.contact_mygroup_am_name)).getText().toString());

		details.findViewById(R.id.rl_reply).performClick();
		NoticeReplyActivity reply = start(NoticeReplyActivity.class);
		// An empty reply is refused with a toast.
		reply.findViewById(R.id.reply_send_btn).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_content_et)).setText("Got it");
		reply.findViewById(R.id.reply_send_btn).performClick();
		ListView replies = reply.findViewById(R.id.reply_list);
		// The reply appears in the list once the server has taken it.
		TestServer.await(() -> replies.getAdapter().getCount() == 1);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Each reply row shows its text in android.R.id.text2.
		assertEquals("Got it", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(android.R.id.text2)).getText().toString());

		XListView mine = list(logIn("13900006002"));
		TestServer.await(() -> rows(mine).getCount() == 2);
		row(mine, 0).performClick();
		ViewNoticeDetailsActivity own = start(ViewNoticeDetailsActivity.class);
		// The sender's details count the one reply.
		TestServer.await(() -> "共1条回复".equals(text(own, R.id.tv_reply_count)));

		// the CC sees the receivers, but may not urge or delegate
		XListView cats = list(logIn("13900006003"));
		TestServer.await(() -> rows(cats).getCount() == 2);
		row(cats, 0).performClick();
		ViewNoticeDetailsActivity ccView = start(ViewNoticeDetailsActivity.class);
		// The CC user sees how many receivers have not confirmed.
		TestServer.await(() -> "1人未确认".equals(text(ccView, R.id.tv_receiver)));
		assertEquals(View.VISIBLE, ccView.findViewById(R.id.ll_reciver).getVisibility());
		ccView.findViewById(R.id.rl_receiver).performClick();
		ViewNoticeReceiverDetailsActivity who = start(ViewNoticeReceiverDetailsActivity.class);
		TestServer.await(() -> "未确认(1)".equals(text(who, R.id.receiver_unconfirm_cb)));
		View bobRow = row(who.findViewById(R.id.unconfirm_list), 0);
		assertEquals("Bob", text(bobRow, R.id.contact_mygroup_am_name));
		// The CC user gets neither the urge button nor urge-all.
		assertEquals(View.GONE, bobRow.findViewById(R.id.btn_urge).getVisibility());
		assertEquals(View.GONE, who.findViewById(R.id.all_urge_tv).getVisibility());
	}

	@Test
	public void forwardAReceivedNotice() throws Exception {
		long bob = user("13900007001", "Bob");
		long eve = user("13900007003", "Eve");
		assertEquals("ok", TestServer.signUp("13900007002", PWD, "Ann"));
		AddNotifyToActivity send = compose(logIn("13900007002"));
		pick(send, send.findViewById(R.id.rl_receiver), bob);
		// Reminders start ticked once a receiver is picked.
		assertTrue(((CheckBox) send.findViewById(R.id.push_interval_cb)).isChecked());
		// ticked again after unticking, and their dialog left with Back: the reminders stay off
		CheckBox remind = send.findViewById(R.id.push_interval_cb);
		// Re-ticking after unticking opens a dialog; leaving it with Back turns the box off again,
		// which the await below waits for.
		remind.setChecked(false);
		remind.setChecked(true);
		ShadowDialog.getLatestDialog().onBackPressed();
		TestServer.await(() -> !remind.isChecked());
		// Ticking again and pressing OK in the dialog keeps reminders on.
		remind.setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		// reminders every minute, three times
		send.findViewById(R.id.push_interval_tv).performClick();
		// The interval dialog's choices, one minute and three times, are read back into
		// push_interval_tv.
		Dialog interval = ShadowDialog.getLatestDialog();
		interval.findViewById(R.id.push_interval_one_minute_ll).performClick();
		interval.findViewById(R.id.push_interval_three_time_ll).performClick();
		interval.findViewById(R.id.dialog_ok_tv).performClick();
		assertEquals("每隔1分钟催促一次，共催促3次", text(send, R.id.push_interval_tv));
		((TextView) send.findViewById(R.id.tv_title)).setText("ID check");
		((TextView) send.findViewById(R.id.tv_content)).setText("Bring ID");
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);

		XListView lv = list(logIn("13900007001"));
		TestServer.await(() -> rows(lv).getCount() == 2);
		row(lv, 0).findViewById(R.id.tv_transsend).performClick();
		TransferSendNotifyToActivity fwd = start(TransferSendNotifyToActivity.class);
		TestServer.await(() -> "Bring ID".equals(text(fwd, R.id.tv_content)));
		assertEquals("ID check", text(fwd, R.id.tv_title));
		// The forward screen fills this field with 1.
		assertEquals("1", text(fwd, R.id.notify_reduce_et));
		fwd.findViewById(R.id.right_layout).performClick();
		// Forwarding also needs a receiver before anything is sent.
		assertEquals("请选择通知人!", ShadowToast.getTextOfLatestToast());
		pick(fwd, fwd.findViewById(R.id.rl_receiver), eve);
		fwd.findViewById(R.id.tv_link).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("example.org/id");
		press(AlertDialog.BUTTON_POSITIVE);
		fwd.findViewById(R.id.right_layout).performClick();
		TestServer.await(fwd::isFinishing);
		// The success toast is checked after the screen is finishing.
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

		XListView eves = list(logIn("13900007003"));
		TestServer.await(() -> rows(eves).getCount() == 2);
		assertEquals("Bring ID", text(row(eves, 0), R.id.tv_txt_title));
		// The forwarded notice comes from Bob, the one who forwarded it.
		assertEquals("Bob", text(row(eves, 0), R.id.tv_userName));
		row(eves, 0).performClick();
		ViewNoticeDetailsActivity details = start(ViewNoticeDetailsActivity.class);
		LinearLayout attached = details.findViewById(R.id.id_gallery);
		// Only the link added while forwarding is attached.
		TestServer.await(() -> attached.getChildCount() == 1);
		attached.getChildAt(0).performClick();
		// The link opens with an http scheme added.
		assertEquals(Uri.parse("http://example.org/id"), shadowOf(app).getNextStartedActivity().getData());

		// a notice with two pictures is forwarded with both
		AddNotifyToActivity two = compose(logIn("13900007002"));
		pick(two, two.findViewById(R.id.rl_receiver), bob);
		// The same file serves as both pictures.
		File photo = new File(app.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		for (int n = 1; n <= 2; n++) {
			two.findViewById(R.id.tv_picture).performClick();
			shadowOf(two).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			// Copied into a local that is not reassigned, so the lambda may capture it.
			int count = n;
			TestServer.await(() -> ((ListView) two.findViewById(R.id.filelist)).getAdapter().getCount() == count);
		}
		((TextView) two.findViewById(R.id.tv_content)).setText("Two photos");
		two.findViewById(R.id.right_layout).performClick();
		TestServer.await(two::isFinishing);
		XListView bobs = list(logIn("13900007001"));
		// The count check comes first so row(bobs, 0) is only read once a row exists.
		TestServer.await(() -> rows(bobs).getCount() > 0 && "Two photos".equals(text(row(bobs, 0), R.id.tv_txt_title)));
		row(bobs, 0).findViewById(R.id.tv_transsend).performClick();
		TransferSendNotifyToActivity fwd2 = start(TransferSendNotifyToActivity.class);
		TestServer.await(() -> "Two photos".equals(text(fwd2, R.id.tv_content)));
		// The forward screen carries both pictures into its filelist.
		assertEquals(2, ((ListView) fwd2.findViewById(R.id.filelist)).getAdapter().getCount());
	}
}
