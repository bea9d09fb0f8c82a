package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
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
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.listview.XListView;
import com.file.select.MyFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Notices (issue 13): browse, send, read and confirm, forward, reply, receivers and CC. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private static final String PWD = "pass123";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Signs a user up, logs in and out again; returns the user's id as the app stored it. */
	private long user(String phone, String name) throws Exception {
		assertEquals("ok", TestServer.signUp(phone, PWD, name));
		TestServer.logIn(phone, PWD);
		long id = PrefsManager.getInstance().getId();
		AccountManager.getInstance().logout(false, null);
		return id;
	}

	private MainActivity logIn(String phone) throws Exception {
		AccountManager.getInstance().logout(false, null);
		return TestServer.logIn(phone, PWD);
	}

	private Intent next(Class<?> c) {
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (i != null && !c.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	private <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	/** Picks receivers through AddReceiverActivity, the way its pickers fill it, and hands the result back. */
	private void pick(Activity screen, View opener, long... ids) {
		opener.performClick();
		Intent pick = next(AddReceiverActivity.class);
		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class, pick).setup();
		for (long id : ids) {
			SortModel m = new SortModel();
			m.setId(id + "");
			m.setContactName("u" + id);
			AddReceiverActivity.selectedMap.put(id + "", m);
		}
		c.pause().stop().restart().resume();
		c.get().findViewById(R.id.right_layout).performClick();
		System.out.println("PICK " + AddReceiverActivity.selectedMap + " -> " + shadowOf(c.get()).getResultIntent() + " " + ShadowToast.getTextOfLatestToast());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
	}

	/** The notices tab's list. */
	private static XListView list(MainActivity main) {
		main.onTabClicked(main.findViewById(R.id.btn_notify_to));
		return main.findViewById(R.id.notice_list);
	}

	private static Adapter rows(XListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(XListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Title bar "+" → item 0: the new-notice screen. */
	private AddNotifyToActivity compose(MainActivity main) {
		((View) list(main).getParent()).findViewById(R.id.right_layout).performClick();
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(0);
		return start(AddNotifyToActivity.class);
	}

	private void send(MainActivity main, String content, long... to) throws Exception {
		AddNotifyToActivity send = compose(main);
		pick(send, send.findViewById(R.id.rl_receiver), to);
		((TextView) send.findViewById(R.id.tv_content)).setText(content);
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);
	}

	@Test
	public void sendANoticeWithCcAndAttachmentsToItsReceivers() throws Exception {
		TestServer.start();
		long bob = user("13900001001", "Bob");
		long cat = user("13900001003", "Cat");
		assertEquals("ok", TestServer.signUp("13900001002", PWD, "Ann"));
		AddNotifyToActivity send = compose(logIn("13900001002"));
		pick(send, send.findViewById(R.id.rl_receiver), bob);
		pick(send, send.findViewById(R.id.rl_cc), cat);
		assertEquals("1人", text(send.getWindow().getDecorView(), R.id.notify_user_num_tv));
		assertEquals("1人", text(send.getWindow().getDecorView(), R.id.notify_user_tell_num_tv));
		// a picture from the gallery (the host's picker) and a file through the app's own file manager
		File photo = new File(app.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		send.findViewById(R.id.tv_picture).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestServer.await(() -> send.findViewById(R.id.tv_picture).getVisibility() == View.VISIBLE
				&& ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 1);
		Files.write(new File(Environment.getExternalStorageDirectory(), "plan.txt").toPath(), "plan".getBytes());
		send.findViewById(R.id.tv_file).performClick();
		Intent files = next(MyFileManager.class);
		ActivityController<MyFileManager> fm = Robolectric.buildActivity(MyFileManager.class, files).setup();
		ListView fl = fm.get().getListView();
		for (int i = 0; i < fl.getAdapter().getCount(); i++) {
			if (fl.getAdapter().getItem(i).toString().endsWith("plan.txt")) {
				shadowOf(fl).performItemClick(i);
			}
		}
		shadowOf(send).receiveResult(files, Activity.RESULT_OK, shadowOf(fm.get()).getResultIntent());
		TestServer.await(() -> ((ListView) send.findViewById(R.id.filelist)).getAdapter().getCount() == 2);
		((TextView) send.findViewById(R.id.tv_content)).setText("Meeting at nine");
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);

		XListView lv = list(logIn("13900001001"));
		TestServer.await(() -> rows(lv).getCount() == 1);
		View r = row(lv, 0);
		assertEquals("Meeting at nine", text(r, R.id.tv_txt_title));
		assertEquals("Ann", text(r, R.id.tv_userName));
		assertEquals("确认收到", text(r, R.id.tv_notice_confirm));
		assertEquals(2, ((LinearLayout) r.findViewById(R.id.id_gallery)).getChildCount());
		r.performClick();
		ViewNoticeDetailsActivity details = start(ViewNoticeDetailsActivity.class);
		TestServer.await(() -> ((LinearLayout) details.findViewById(R.id.id_gallery)).getChildCount() == 2);
		assertEquals("Meeting at nine", text(details.getWindow().getDecorView(), R.id.tv_content));
		assertEquals("Ann", text(details.getWindow().getDecorView(), R.id.tv_userName));
		assertEquals("1人", text(details.getWindow().getDecorView(), R.id.tv_cc_number));
		((LinearLayout) details.findViewById(R.id.id_gallery)).getChildAt(1).performClick();
		Intent[] opened = new Intent[1];
		TestServer.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("plan", new String(Files.readAllBytes(new File(opened[0].getData().getPath()).toPath())));

		XListView cc = list(logIn("13900001003"));
		TestServer.await(() -> rows(cc).getCount() == 1);
		assertEquals("抄送信息", text(row(cc, 0), R.id.tv_notice_confirm));
	}

	@Test
	public void theListPagesSearchesAndCountsUnconfirmed() throws Exception {
		TestServer.start();
		long bob = user("13900002001", "Bob");
		assertEquals("ok", TestServer.signUp("13900002002", PWD, "Ann"));
		MainActivity ann = logIn("13900002002");
		for (int i = 1; i <= 10; i++) {
			send(ann, "note " + i, bob);
		}
		send(ann, "beta", bob);

		MainActivity main = logIn("13900002001");
		XListView lv = list(main);
		TestServer.await(() -> rows(lv).getCount() == 10);
		// 11 unconfirmed, and one more for the guide a first login has not yet opened
		assertEquals("12", text(main.getWindow().getDecorView(), R.id.unread_notify_to_number));
		assertEquals("beta", text(row(lv, 0), R.id.tv_txt_title));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		TestServer.await(() -> rows(lv).getCount() == 11);
		assertEquals("note 1", text(row(lv, 10), R.id.tv_txt_title));

		((EditText) main.findViewById(R.id.query)).setText("bet");
		TestServer.await(() -> rows(lv).getCount() == 1);
		assertEquals("beta", text(row(lv, 0), R.id.tv_txt_title));
		main.findViewById(R.id.search_clear).performClick();
		TestServer.await(() -> rows(lv).getCount() == 10);
	}

	/** Sets the send time through SelectSendTimeActivity's date dialog, days from today. */
	private void sendTime(AddNotifyToActivity send, int days) {
		send.findViewById(R.id.rl_send_time).performClick();
		Intent i = next(SelectSendTimeActivity.class);
		SelectSendTimeActivity time = Robolectric.buildActivity(SelectSendTimeActivity.class, i).setup().get();
		time.findViewById(R.id.send_timing_rl).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		time.findViewById(R.id.right_layout).performClick();
		shadowOf(send).receiveResult(i, Activity.RESULT_OK, shadowOf(time).getResultIntent());
	}

	@Test
	public void sendingChecksReceiversContentAndTime() throws Exception {
		TestServer.start();
		long bob = user("13900003001", "Bob");
		assertEquals("ok", TestServer.signUp("13900003002", PWD, "Ann"));
		MainActivity ann = logIn("13900003002");
		AddNotifyToActivity send = compose(ann);
		send.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择通知人!", ShadowToast.getTextOfLatestToast());
		pick(send, send.findViewById(R.id.rl_receiver), bob + 999999);
		send.findViewById(R.id.right_layout).performClick();
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		((TextView) send.findViewById(R.id.tv_content)).setText("Later");
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(() -> "接收人不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());

		pick(send, send.findViewById(R.id.rl_receiver), bob);
		sendTime(send, 0);
		send.findViewById(R.id.right_layout).performClick();
		assertEquals("发送时间不能小于当前时间!", ShadowToast.getTextOfLatestToast());
		sendTime(send, 1);
		send.findViewById(R.id.right_layout).performClick();
		TestServer.await(send::isFinishing);
		send(ann, "Now", bob);
		XListView mine = list(ann);
		TestServer.await(() -> rows(mine).getCount() == 2);
		assertEquals("Later", text(row(mine, 0), R.id.tv_txt_title));

		XListView lv = list(logIn("13900003001"));
		TestServer.await(() -> rows(lv).getCount() == 1);
		assertEquals("Now", text(row(lv, 0), R.id.tv_txt_title));
	}
}
