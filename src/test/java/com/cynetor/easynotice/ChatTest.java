package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.*;
import static com.cynetor.easynotice.OrganizationTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.cynetor.easynotice.ui.*;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** J: conversations, chat, new-message alerts, the IM log upload. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The IM service hands the logged-in user a text from another user. */
	static void incoming(String from, String text) {
		// A receive-type message with its sender set stands for a text arriving from that user,
		// not one the logged-in user sent.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		EMChatManager.getInstance().deliverMessage(m);
	}

	/**
	 * The unread count is a sibling of the conversation tab button, so it is reached through the
	 * button's parent. A hidden badge reads as "", which tests use for "nothing unread".
	 */
	static String badge(MainActivity main) {
		TextView v = ((View) main.findViewById(R.id.btn_conversation).getParent()).findViewById(R.id.unread_msg_number);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	/**
	 * The peer's IM id goes under "userId", the extra the conversation list and profile screens
	 * put when they open a chat.
	 */
	static ChatActivity chatWith(String peer) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", peer)).setup().get();
	}

	static void say(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// Runs the send's queued UI work, so the message list is up to date when the caller reads
		// it.
		idle();
	}

	/** Long-presses a message and picks an entry of ContextMenuActivity; the chat gets its answer. */
	static void menu(ChatActivity chat, ListView list, int position, String entry) {
		// A row built anew through the adapter. Its long-clickable child is the message bubble,
		// whose long press starts ContextMenuActivity for a result.
		find(list.getAdapter().getView(position, null, list), View::isLongClickable).performLongClick();
		// Taking the intent here consumes it, so the next for-result start read elsewhere is a
		// later one.
		Intent menu = shadowOf(chat).getNextStartedActivityForResult().intent;
		ContextMenuActivity m = Robolectric.buildActivity(ContextMenuActivity.class, menu).setup().get();
		click(root(m), entry);
		// The menu's own result code and intent are handed back to the chat, which then acts on
		// the picked entry.
		shadowOf(chat).receiveResult(menu, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		idle();
	}

	public static class Videos extends TestServer.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Fills the columns the caller asks for in order, path first and duration second. A
			// projection of any other length makes addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{"/sdcard/v.mp4", 5000});
			return c;
		}
	}

	/** a message that came while I was away is a conversation row with its text, sender and unread count; the tab badge counts it; the row opens the chat. */
	@Test
	public void conversationListShowsWhatCameAndOpensTheChat() throws Exception {
		String[] u = pair("1372000000");
		// 乙 sends to 甲 before 甲 logs in, so the message is already waiting when the app starts.
		imAs(u[1], () -> EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("晚上开会", u[0]), null));
		MainActivity main = TestServer.logIn("13720000001", PW);
		TestServer.await(() -> "1".equals(badge(main)));
		ListView list = main.findViewById(R.id.conversation_list);
		// Header rows come first, so the first conversation sits at the header count.
		int pos = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(pos, null, list);
		TestServer.await(() -> texts(row).containsAll(List.of("乙", "晚上开会", "1")));

		list.performItemClick(row, pos, pos);
		Intent open = next();
		assertEquals(u[1], open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		idle();
		assertTrue(texts(chat.findViewById(R.id.message_list)).contains("晚上开会"));
		// The main screen is not resumed here, so its badge is refreshed by hand. Opening the chat
		// has read the message, so the badge hides.
		main.updateUnreadMsgBadge();
		assertEquals("", badge(main));
	}

	/** a message arriving while the main screen is up raises the badge; while it is stopped, its broadcast receiver posts a notification. */
	@Test
	public void newMessagesRaiseTheBadgeAndANotification() throws Exception {
		String[] u = pair("1372000001");
		MainActivity main = TestServer.logIn("13720000011", PW);
		incoming(u[1], "在吗");
		TestServer.await(() -> "1".equals(badge(main)));

		// Pausing and stopping the main screen puts it in the background, where an arriving
		// message is to bring a notification.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		incoming(u[1], "回个话");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TestServer.await(() -> "2".equals(badge(main)) && !shadowOf(nm).getAllNotifications().isEmpty());
		// The notification text begins with the sender's IM id, not his name.
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString().startsWith(u[1]));
	}

	/** mute: the group details' "消息免打扰" mutes the group (the server keeps it: the details show it muted again); its messages bring no notification, another group's do. */
	@Test
	public void aMutedGroupBringsNoNotification() throws Exception {
		String[] u = pair("1372000005");
		// An array lets the lambda hand the group ids back out.
		String[] g = new String[2];
		imAs(u[1], () -> {
			g[0] = EMGroupManager.getInstance().createPublicGroup("静音群", "", new String[]{u[0]}, false, 200).getGroupId();
			g[1] = EMGroupManager.getInstance().createPublicGroup("工作群", "", new String[]{u[0]}, false, 200).getGroupId();
		});
		MainActivity main = TestServer.logIn("13720000051", PW);
		CheckBox mute = details("静音群").get().findViewById(R.id.group_mute_cb);
		// The box is clicked only once it is enabled.
		TestServer.await(mute::isEnabled);
		mute.performClick();
		TestServer.await(() -> EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup().contains(g[0]));
		// A fresh details screen reads the state back, so a checked box shows the mute was kept.
		CheckBox again = details("静音群").get().findViewById(R.id.group_mute_cb);
		TestServer.await(again::isEnabled);
		assertTrue(again.isChecked());
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Group 0 is muted and group 1 is not. The badge counts both, 1 then 2, while the
		// notifications number 0 after the muted group's message and 1 after the other's.
		for (int i = 0; i < 2; i++) {
			EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			m.addBody(new TextMessageBody("开会"));
			m.setFrom(u[1]);
			m.setChatType(EMMessage.ChatType.GroupChat);
			// In a group chat the receipt is the group id, not a user.
			m.setReceipt(g[i]);
			EMChatManager.getInstance().deliverMessage(m);
			String count = String.valueOf(i + 1);
			TestServer.await(() -> count.equals(badge(main)));
			assertEquals(i, shadowOf(nm).getAllNotifications().size());
		}
	}

	/** text, picture, file and voice go out through the IM service and show in the chat; an empty text sends nothing; a picture opens full-screen; a video is picked from the media grid; a notice can be sent from the chat; a reply shows in the open chat at once, with no notification. */
	@Test
	public void sendTextPictureFileAndVoice() throws Exception {
		String[] u = pair("1372000003");
		MainActivity main = TestServer.logIn("13720000031", PW);
		// The main screen is stopped, so only the open chat can keep the reply below from bringing
		// a notification.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		ChatActivity chat = chatWith(u[1]);
		ListView list = chat.findViewById(R.id.message_list);
		// An empty text sends nothing; the single row checked below proves it.
		say(chat, "");
		say(chat, "你好");
		// Only texts starting with 你 are kept, leaving out names and times the rows also show.
		assertEquals(List.of("你好"), texts(list).stream().filter(t -> t.startsWith("你")).collect(Collectors.toList()));
		assertEquals(1, list.getAdapter().getCount());

		File pic = File.createTempFile("pic", ".png");
		File doc = File.createTempFile("doc", ".txt");
		for (Object[] pick : new Object[][]{{R.id.btn_picture, pic}, {R.id.btn_file, doc}}) {
			chat.findViewById((Integer) pick[0]).performClick();
			ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
			// Each picker answers RESULT_OK with the file's URI, as a real picker would.
			shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile((File) pick[1])));
		}
		// a video picked from the phone's media grid comes back as its path and duration
		Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
		Activity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		find(root(grid), GridView.class).performItemClick(null, 0, 0);
		assertEquals("/sdcard/v.mp4", shadowOf(grid).getResultIntent().getStringExtra("path"));
		assertEquals(5000, shadowOf(grid).getResultIntent().getIntExtra("dur", 0));
		View talk = chat.findViewById(R.id.btn_press_to_speak);
		// Down at 0 ms and up at 3000 ms make a 3-second recording, listed as 3".
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		// Four rows: text, picture, file and voice. The video picked from the grid is not sent to
		// this chat.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(texts(list).containsAll(List.of(doc.getName(), "3\"")));

		// Row 1 is the picture, and a tap on its bubble opens it full-screen.
		find(list.getAdapter().getView(1, null, list), View::isLongClickable).performClick();
		Intent full = next();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		Robolectric.buildActivity(ImagePagerActivity.class, full).setup();
		// Row 2 is the file, and a tap opens it by its URI.
		find(list.getAdapter().getView(2, null, list), View::isLongClickable).performClick();
		assertEquals(Uri.fromFile(doc), next().getData());
		chat.findViewById(R.id.btn_send_notice).performClick();
		Intent notice = next();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(u[1], notice.getStringExtra("groupId"));
		incoming(u[1], "收到");
		TestServer.await(() -> texts(list).contains("收到"));
		assertTrue(shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		// 乙 sees the four types in the order they were sent.
		imAs(u[1], () -> assertEquals(List.of(EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.FILE, EMMessage.Type.VOICE),
				EMChatManager.getInstance().getConversation(u[0]).getAllMessages().stream().map(EMMessage::getType).collect(Collectors.toList())));
	}

	/** a long press opens the message menu: delete takes the message out, forward picks a friend and sends it there. */
	@Test
	public void messageMenuDeletesAndForwards() throws Exception {
		String[] u = pair("1372000004");
		// 丙 is a third user, added outside the pair.
		TestServer.signUp("13720000043", PW, "丙");
		String c = uid("13720000043");
		// 丙 becomes 甲's only friend (pair makes no friendship), so he is row 0 in the forward
		// picker.
		friends(u[0], c);
		TestServer.logIn("13720000041", PW);
		ChatActivity chat = chatWith(u[1]);
		say(chat, "第一句");
		say(chat, "第二句");
		ListView list = chat.findViewById(R.id.message_list);
		// Position 0 holds the oldest message, 第一句.
		menu(chat, list, 0, "删除");
		assertEquals(List.of("第二句"), texts(list).stream().filter(t -> t.endsWith("句")).collect(Collectors.toList()));

		// After the delete, position 0 is 第二句.
		menu(chat, list, 0, "转发");
		Activity pick = Robolectric.buildActivity(ForwardMessageActivity.class, next()).setup().get();
		assertTrue(texts(pick.findViewById(R.id.list)).contains("丙"));
		((ListView) pick.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Confirming the forward opens the chat with 丙.
		ShadowDialog.getLatestDialog().findViewById(R.id.ease_alert_ok).performClick();
		Intent to = next();
		assertEquals(c, to.getStringExtra("userId"));
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, to).setup().get();
		idle();
		assertTrue(texts(other.findViewById(R.id.message_list)).contains("第二句"));
	}

	/** the diagnose screen uploads the IM log and says so. */
	@Test
	public void uploadTheImLog() throws Exception {
		pair("1372000002");
		TestServer.logIn("13720000021", PW);
		DiagnoseActivity d = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
		d.findViewById(R.id.button_uploadlog).performClick();
		toast("日志上传成功");
	}
}
