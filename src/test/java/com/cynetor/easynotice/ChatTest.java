package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.imAs;
import static com.cynetor.easynotice.ContactTest.texts;
import static com.cynetor.easynotice.ContactTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Instrumentation;

import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.DiagnoseActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.ContextMenuActivity;
import com.cynetor.easynotice.ui.ImagePagerActivity;
import com.cynetor.easynotice.ui.ForwardMessageActivity;
import com.easemob.chat.EMContactManager;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J: conversations, chat, new-message alerts, the IM log upload. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The IM service hands the logged-in user a text from another user. */
	static void incoming(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		EMChatManager.getInstance().deliverMessage(m);
	}

	static String badge(MainActivity main) {
		TextView v = ((View) main.findViewById(R.id.btn_conversation).getParent()).findViewById(R.id.unread_msg_number);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	/** J1: a message that came while I was away is a conversation row with its text, sender and unread count; the tab badge counts it; the row opens the chat. */
	@Test
	public void conversationListShowsWhatCameAndOpensTheChat() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13720000001", "pass01", "甲");
		TestServer.signUp("13720000002", "pass02", "乙");
		String a = uid("13720000001");
		String b = uid("13720000002");
		imAs(b, () -> EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("晚上开会", a), null));

		MainActivity main = TestServer.logIn("13720000001", "pass01");
		TestServer.await(() -> "1".equals(badge(main)));
		ListView list = main.findViewById(R.id.conversation_list);
		int pos = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(pos, null, list);
		TestServer.await(() -> texts(row).containsAll(java.util.List.of("乙", "晚上开会", "1")));

		list.performItemClick(row, pos, pos);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(b, open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		TestServer.await(() -> texts(chat.findViewById(R.id.message_list)).contains("晚上开会"));
		main.updateUnreadMsgBadge();
		assertEquals("", badge(main));
	}

	/** J3: a message arriving while the main screen is up raises the badge; while it is stopped, the broadcast receiver posts a notification. */
	@Test
	public void newMessagesRaiseTheBadgeAndANotification() throws Exception {
		TestServer.start();
		TestServer.signUp("13720000011", "pass01", "甲");
		TestServer.signUp("13720000012", "pass02", "乙");
		String b = uid("13720000012");
		MainActivity main = TestServer.logIn("13720000011", "pass01");

		incoming(b, "在吗");
		TestServer.await(() -> "1".equals(badge(main)));

		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		incoming(b, "回个话");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TestServer.await(() -> "2".equals(badge(main)) && !shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString().startsWith(b));
	}

	/** J4: the diagnose screen uploads the IM log and says so. */
	@Test
	public void uploadTheImLog() throws Exception {
		TestServer.start();
		TestServer.signUp("13720000021", "pass01", "甲");
		TestServer.logIn("13720000021", "pass01");
		DiagnoseActivity d = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
		d.findViewById(R.id.button_uploadlog).performClick();
		TestServer.await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	static View longClickable(View v) {
		if (v.isLongClickable()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = longClickable(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Clicks the view that shows the text. */
	static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	static ChatActivity chatWith(String peer) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", peer)).setup().get();
	}

	/** J2: text, picture, file and voice go out through the IM service and show in the chat; an empty text sends nothing. */
	@Test
	public void sendTextPictureFileAndVoice() throws Exception {
		TestServer.start();
		TestServer.signUp("13720000031", "pass01", "甲");
		TestServer.signUp("13720000032", "pass02", "乙");
		String a = uid("13720000031");
		String b = uid("13720000032");
		TestServer.logIn("13720000031", "pass01");
		ChatActivity chat = chatWith(b);
		ListView list = chat.findViewById(R.id.message_list);

		chat.findViewById(R.id.btn_send).performClick();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list).contains("你好"));

		File pic = File.createTempFile("pic", ".png");
		File doc = File.createTempFile("doc", ".txt");
		chat.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		chat.findViewById(R.id.btn_file).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(texts(list).containsAll(List.of(doc.getName(), "3\"")));

		longClickable(list.getAdapter().getView(1, null, list)).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		Robolectric.buildActivity(ImagePagerActivity.class, full).setup();
		chat.findViewById(R.id.btn_send_notice).performClick();
		Intent notice = shadowOf(chat).getNextStartedActivity();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(b, notice.getStringExtra("groupId"));

		imAs(b, () -> {
			List<EMMessage> got = EMChatManager.getInstance().getConversation(a).getAllMessages();
			assertEquals(List.of(EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.FILE, EMMessage.Type.VOICE),
					got.stream().map(EMMessage::getType).collect(Collectors.toList()));
		});
	}

	/** J2: a long press opens the message menu: delete takes the message out, forward picks a friend and sends it there; a picture opens full-screen. */
	@Test
	public void messageMenuDeletesAndForwards() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13720000041", "pass01", "甲");
		TestServer.signUp("13720000042", "pass02", "乙");
		TestServer.signUp("13720000043", "pass03", "丙");
		String a = uid("13720000041");
		String b = uid("13720000042");
		String c = uid("13720000043");
		imAs(c, () -> EMContactManager.getInstance().addContact(a, "hi"));
		imAs(a, () -> EMChatManager.getInstance().acceptInvitation(c));
		TestServer.logIn("13720000041", "pass01");
		ChatActivity chat = chatWith(b);
		for (String t : new String[]{"第一句", "第二句"}) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(t);
			chat.findViewById(R.id.btn_send).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chat.findViewById(R.id.message_list);

		longClickable(list.getAdapter().getView(0, null, list)).performLongClick();
		ShadowActivity.IntentForResult menu = shadowOf(chat).getNextStartedActivityForResult();
		ContextMenuActivity m = Robolectric.buildActivity(ContextMenuActivity.class, menu.intent).setup().get();
		click(m.getWindow().getDecorView(), "删除");
		shadowOf(chat).receiveResult(menu.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("第二句"), texts(list).stream().filter(t -> t.endsWith("句")).collect(Collectors.toList()));

		longClickable(list.getAdapter().getView(0, null, list)).performLongClick();
		menu = shadowOf(chat).getNextStartedActivityForResult();
		m = Robolectric.buildActivity(ContextMenuActivity.class, menu.intent).setup().get();
		click(m.getWindow().getDecorView(), "转发");
		shadowOf(chat).receiveResult(menu.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		Intent fwd = shadowOf(app).getNextStartedActivity();
		Activity pick = Robolectric.buildActivity(ForwardMessageActivity.class, fwd).setup().get();
		ListView friends = pick.findViewById(R.id.list);
		friends.performItemClick(null, 0, 0);
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ease_alert_ok).performClick();
		Intent to = shadowOf(app).getNextStartedActivity();
		assertEquals(c, to.getStringExtra("userId"));
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, to).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(other.findViewById(R.id.message_list)).contains("第二句"));
	}
}
