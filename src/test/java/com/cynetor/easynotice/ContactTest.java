package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.NewFriendsMsgActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cynetor.easynotice.ui.AddFriendsActivity;
import com.cynetor.easynotice.ui.BlacklistActivity;
import com.cynetor.easynotice.ui.ContactListFragment;
import com.cynetor.easynotice.ui.ContactsFragment;

import android.app.Application;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.ConfirmMemberActivity;
import com.cynetor.easynotice.ui.GroupsActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import android.app.AlertDialog;

import com.cynetor.easynotice.ui.AddNoticeGroupActivity;
import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.NoticeGroupListActivity;
import com.cynetor.easynotice.ui.SelectNoticeGroupListActivity;
import com.cynetor.easynotice.ui.ViewNoticeGroupMemberActivity;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cynetor.easynotice.ui.SelectContactsActivity;
import com.cynetor.easynotice.ui.ViewUserDetailsActivity;

import com.cynetor.easynotice.ui.GroupSimpleDetailActivity;
import com.cynetor.easynotice.ui.PublicGroupsSeachActivity;

import com.cynetor.easynotice.ui.AddGroupManagerActivity;
import com.cynetor.easynotice.ui.EditGroupNoticeActivity;
import com.cynetor.easynotice.ui.ExitGroupDialog;
import com.cynetor.easynotice.ui.GroupTwoCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** H, I: friends, invitations, blacklist, profiles, phone contacts; chat groups and notice groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/** The IM id the server gives a phone number (as LoginActivity asks for it). */
	static String uid(String phone) throws Exception {
		URL url = new URL("http://notice.example:81/ens/contacts/organization/open/getUidByUserMark?userMark=" + phone);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** Acts in the IM service as another user (the IM service is in-process; only one user runs the app). */
	static void imAs(String uid, ImAction action) throws Exception {
		EMChatManager.getInstance().login(uid, "pw", null);
		action.run();
		EMChatManager.getInstance().logout();
	}

	interface ImAction {
		void run() throws Exception;
	}

	/** Every text the view tree shows, list rows included. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				collect(a.getView(i, null, (ViewGroup) v), out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** H1: the contacts tab lists my IM friends under the names the server keeps. */
	@Test
	public void friendListShowsFriendsByServerName() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000001", "pass01", "甲一");
		TestServer.signUp("13710000002", "pass02", "乙二");
		String a = uid("13710000001");
		String b = uid("13710000002");
		imAs(b, () -> EMContactManager.getInstance().addContact(a, "hi"));
		imAs(a, () -> EMChatManager.getInstance().acceptInvitation(b));

		MainActivity main = TestServer.logIn("13710000001", "pass01");
		main.findViewById(R.id.btn_address_list).performClick();
		TestServer.await(() -> shows(main, "乙二"));
	}

	/** H3: an invitation that came in is listed in NewFriendsMsgActivity; accepting it makes a friend. */
	@Test
	public void acceptAFriendInvitation() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000011", "pass01", "甲");
		TestServer.signUp("13710000012", "pass02", "乙");
		String a = uid("13710000011");
		String b = uid("13710000012");
		imAs(b, () -> EMContactManager.getInstance().addContact(a, "加个好友"));

		TestServer.logIn("13710000011", "pass01");
		InviteMessageDao dao = new InviteMessageDao(RuntimeEnvironment.getApplication());
		TestServer.await(() -> !dao.getMessagesList().isEmpty());
		Activity msgs = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		ListView list = msgs.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		TestServer.await(() -> texts(row).containsAll(List.of("加个好友", "乙")));
		row.findViewById(R.id.user_state).performClick();
		TestServer.await(() -> "已同意".equals(((TextView) row.findViewById(R.id.user_state)).getText().toString()));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(b));
	}

	/** Stands in for the menu Android builds when a list row is long-pressed. */
	static class Menu extends RoboMenu implements ContextMenu {
		public ContextMenu setHeaderTitle(int id) { return this; }
		public ContextMenu setHeaderTitle(CharSequence t) { return this; }
		public ContextMenu setHeaderIcon(int id) { return this; }
		public ContextMenu setHeaderIcon(Drawable d) { return this; }
		public ContextMenu setHeaderView(View v) { return this; }
		public void clearHeader() { }
	}

	/** H2: the contacts tab's "添加好友" finds a user by phone and sends him an invitation; my own row offers no add. */
	@Test
	public void addAFriendFromTheSearch() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000021", "pass01", "甲");
		TestServer.signUp("13710000022", "pass02", "乙");
		String a = uid("13710000021");
		MainActivity main = TestServer.logIn("13710000021", "pass01");
		main.findViewById(R.id.btn_address_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ContactsFragment tab = (ContactsFragment) ContactsFragment.currentInstance;
		tab.getView().findViewById(R.id.right_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = findList(popup.getContentView());
		items.performItemClick(null, 2, 2);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddFriendsActivity.class.getName(), next.getComponent().getClassName());

		Activity add = Robolectric.buildActivity(AddFriendsActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.query)).setText("1371000002");
		add.findViewById(R.id.right_layout).performClick();
		ListView list = add.findViewById(R.id.user_list);
		TestServer.await(() -> texts(list).contains("乙"));
		View mine = null, his = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> t = texts(row);
			if (t.contains("甲")) mine = row;
			if (t.contains("乙")) his = row;
		}
		assertEquals(View.GONE, mine.findViewById(R.id.ll_add).getVisibility());
		his.findViewById(R.id.ll_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		// the other side hears of the invitation when he logs in
		List<String> invited = new java.util.concurrent.CopyOnWriteArrayList<>();
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactAdded(List<String> l) { }
			public void onContactDeleted(List<String> l) { }
			public void onContactInvited(String from, String reason) { invited.add(from + ":" + reason); }
			public void onContactAgreed(String u) { }
			public void onContactRefused(String u) { }
		});
		imAs(uid("13710000022"), () -> TestServer.await(() -> invited.contains(a + ":" + main.getString(R.string.Add_a_friend))));
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** H4: a friend goes to the blacklist from the contact list's menu and leaves the list; BlacklistActivity takes him back. */
	@Test
	public void blacklistAFriendAndTakeHimBack() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000031", "pass01", "甲");
		TestServer.signUp("13710000032", "pass02", "乙");
		String a = uid("13710000031");
		String b = uid("13710000032");
		imAs(b, () -> EMContactManager.getInstance().addContact(a, "hi"));
		imAs(a, () -> EMChatManager.getInstance().acceptInvitation(b));
		TestServer.logIn("13710000031", "pass01");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContactListFragment list = new ContactListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		shadowOf(Looper.getMainLooper()).idle();
		ListView view = findList(list.getView());
		assertTrue(texts(view).contains("乙"));
		Menu menu = new Menu();
		list.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(null, view.getHeaderViewsCount(), 0));
		list.onContextItemSelected(menu.findItem(R.id.add_to_blacklist));
		TestServer.await(() -> "移入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(texts(view).contains("乙"));

		BlacklistActivity black = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView blocked = black.findViewById(R.id.list);
		assertTrue(texts(blocked).contains("乙"));
		AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
		black.onContextItemSelected(new RoboMenuItem(R.id.remove) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return first;
			}
		});
		TestServer.await(() -> blocked.getAdapter().getCount() == 0);
		assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());

		// back from the blacklist, he is in the list again; deleting him ends the friendship
		ContactListFragment again = new ContactListFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commit();
		shadowOf(Looper.getMainLooper()).idle();
		ListView view2 = findList(again.getView());
		assertTrue(texts(view2).contains("乙"));
		menu = new Menu();
		again.onCreateContextMenu(menu, view2, new AdapterView.AdapterContextMenuInfo(null, view2.getHeaderViewsCount(), 0));
		again.onContextItemSelected(menu.findItem(R.id.delete_contact));
		TestServer.await(() -> !texts(view2).contains("乙"));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(b));
	}

	static String userId(String phone) throws Exception {
		URL url = new URL("http://notice.example:81/ens/notice/open/getUserInfo?userInfo=" + phone);
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("id");
		}
	}

	/** I1: my chat groups, reached from the contacts tab; a pull fetches groups made since; a row opens the group chat. */
	@Test
	public void myChatGroupsAndPullToRefresh() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000041", "pass01", "甲");
		TestServer.signUp("13710000042", "pass02", "乙");
		String a = uid("13710000041");
		String b = uid("13710000042");
		imAs(b, () -> EMGroupManager.getInstance().createPublicGroup("乙的群", "", new String[]{a}, false, 200));
		MainActivity main = TestServer.logIn("13710000041", "pass01");
		main.findViewById(R.id.btn_address_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ContactsFragment.currentInstance.getView().findViewById(R.id.group_item).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupsActivity.class.getName(), next.getComponent().getClassName());
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, next).setup().get();
		ListView list = groups.findViewById(R.id.list);
		assertEquals(List.of("乙的群"), texts(list));

		imAs(b, () -> EMGroupManager.getInstance().createPublicGroup("第二群", "", new String[]{a}, false, 200));
		EMChatManager.getInstance().login(a, "pass01", null);
		View swipe = groups.findViewById(R.id.swipe_layout);
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
		TestServer.await(() -> texts(groups.findViewById(R.id.list)).contains("第二群"));

		ListView fresh = groups.findViewById(R.id.list);
		fresh.performItemClick(null, 0, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("乙的群", EMGroupManager.getInstance().getGroup(chat.getStringExtra("userId")).getGroupName());
	}

	/** I2: "新建聊天群" picks members in ConfirmMemberActivity, makes the IM group, tells the server, opens the chat; no member, no group. */
	@Test
	public void createAChatGroup() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13710000051", "pass01", "甲");
		TestServer.signUp("13710000052", "pass02", "乙");
		String b = uid("13710000052");
		TestServer.logIn("13710000051", "pass01");
		ActivityController<GroupsActivity> gc = Robolectric.buildActivity(GroupsActivity.class).setup();
		gc.get().findViewById(R.id.right_layout).performClick();
		findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Intent pick = shadowOf(gc.get()).getNextStartedActivityForResult().intent;
		assertEquals(2, pick.getIntExtra("type", 0));

		ActivityController<ConfirmMemberActivity> cc = Robolectric.buildActivity(ConfirmMemberActivity.class, pick).create();
		cc.start().resume().visible();
		cc.get().findViewById(R.id.right_layout).performClick();
		assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());

		// the picker (SelectNotifyPeopleActivity) hands back the chosen user
		cc.pause().stop();
		SortModel chosen = new SortModel();
		chosen.setId(userId("13710000052"));
		chosen.setContactName("乙");
		AddReceiverActivity.selectedMap.put(chosen.getId(), chosen);
		cc.start().resume();
		cc.get().findViewById(R.id.right_layout).performClick();
		TestServer.await(() -> cc.get().isFinishing());
		shadowOf(gc.get()).receiveResult(pick, shadowOf(cc.get()).getResultCode(), shadowOf(cc.get()).getResultIntent());
		final Intent[] chat = new Intent[1];
		TestServer.await(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && ChatActivity.class.getName().equals(i.getComponent().getClassName())) {
				chat[0] = i;
			}
			return chat[0] != null;
		});
		EMGroup group = EMGroupManager.getInstance().getGroup(chat[0].getStringExtra("userId"));
		assertEquals("乙", group.getGroupName());
		assertTrue(group.getMembers().contains(b));
	}

	/** I5: notice groups from the contacts tab: create one, see its members, long-press to send it a notice, delete it. */
	@Test
	public void noticeGroupsCreateViewSendAndDelete() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13710000061", "pass01", "甲");
		TestServer.signUp("13710000062", "pass02", "乙");
		MainActivity main = TestServer.logIn("13710000061", "pass01");
		main.findViewById(R.id.btn_address_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ContactsFragment.currentInstance.getView().findViewById(R.id.notice_item).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		ActivityController<NoticeGroupListActivity> lc = Robolectric.buildActivity(NoticeGroupListActivity.class, next).setup();
		NoticeGroupListActivity groups = lc.get();
		ListView list = groups.findViewById(R.id.list);
		groups.findViewById(R.id.right_layout).performClick();
		findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		Activity add = Robolectric.buildActivity(AddNoticeGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals("请至少选择一个用户", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.query)).setText("13710000062");
		ListView members = add.findViewById(R.id.member_list);
		TestServer.await(() -> texts(members).contains("乙") && !texts(members).contains("甲"));
		members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
		add.findViewById(R.id.btn_ok).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(name.getWindow().getDecorView()).setText("值班群");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "保存为通知群成功！".equals(ShadowToast.getTextOfLatestToast()));

		lc.pause().stop().restart().start().resume();
		TestServer.await(() -> texts(list).contains("值班群"));
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.rl_qytxl).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		Activity who = Robolectric.buildActivity(ViewNoticeGroupMemberActivity.class, view).setup().get();
		TestServer.await(() -> texts(who.findViewById(R.id.list)).contains("乙"));
		row.findViewById(R.id.rl_qytxl).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_tv).performClick();
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getBooleanExtra("NoticeGroupAdapter", false));

		groups.findViewById(R.id.right_layout).performClick();
		findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		Activity del = Robolectric.buildActivity(SelectNoticeGroupListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView dl = del.findViewById(R.id.list);
		TestServer.await(() -> dl.getAdapter().getCount() == 1);
		dl.performItemClick(null, 0, 0);
		del.findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		TestServer.await(() -> texts(list).isEmpty());
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	/** H5: a user's profile shows the server's data; the number dials, "发消息" opens the chat, "加好友" invites him; I cannot add myself. */
	@Test
	public void userProfileDialsChatsAndAdds() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13710000071", "pass01", "甲");
		TestServer.signUp("13710000072", "pass02", "乙");
		String a = uid("13710000071");
		String b = uid("13710000072");
		TestServer.logIn("13710000071", "pass01");
		Activity me = Robolectric.buildActivity(ViewUserDetailsActivity.class, new Intent().putExtra("id", a)).setup().get();
		TestServer.await(() -> shows(me, "甲"));
		me.findViewById(R.id.rl_add_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("不能添加自己")));

		Activity him = Robolectric.buildActivity(ViewUserDetailsActivity.class, new Intent().putExtra("id", b)).setup().get();
		TestServer.await(() -> shows(him, "乙") && shows(him, "13710000072"));
		him.findViewById(R.id.tel_number).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13710000072", dial.getDataString());
		him.findViewById(R.id.rl_send_msg).performClick();
		assertEquals(b, shadowOf(app).getNextStartedActivity().getStringExtra("userId"));
		him.findViewById(R.id.rl_add_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The phone's address book, as the test fills it. */
	public static class FilledPhoneBook extends TestServer.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
			c.addRow(new Object[]{"乙手机", "13710000082"});
			c.addRow(new Object[]{"路人", "13799990000"});
			return c;
		}
	}

	/** H6: my phone contacts, marked by the server: a registered one can be added, another one invited by SMS. */
	@Test
	public void phoneContactsMarkedRegisteredOrInvite() throws Exception {
		TestServer.start();
		Robolectric.setupContentProvider(FilledPhoneBook.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13710000081", "pass01", "甲");
		TestServer.signUp("13710000082", "pass02", "乙");
		TestServer.logIn("13710000081", "pass01");
		Activity pick = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
		ListView list = pick.findViewById(R.id.contacts_lv);
		TestServer.await(() -> texts(list).containsAll(List.of("乙手机", "添加", "路人", "邀请")));
		View stranger = null, known = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains("路人")) stranger = row; else known = row;
		}
		stranger.findViewById(R.id.contacts_state_btn).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("smsto:13799990000", sms.getDataString());
		known.findViewById(R.id.contacts_state_btn).performClick();
		TestServer.await(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** I4: a group found by its id shows its name; its details let me join it; an unknown id is reported. */
	@Test
	public void findAPublicGroupAndJoin() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.signUp("13710000091", "pass01", "甲");
		TestServer.signUp("13710000092", "pass02", "乙");
		String a = uid("13710000091");
		String[] id = new String[1];
		imAs(uid("13710000092"), () -> id[0] = EMGroupManager.getInstance().createPublicGroup("公开群一", "", new String[0], false, 200).getGroupId());
		TestServer.logIn("13710000091", "pass01");
		Activity search = Robolectric.buildActivity(PublicGroupsSeachActivity.class).setup().get();
		EditText input = search.findViewById(R.id.et_search_id);
		View root = search.getWindow().getDecorView();
		input.setText("404");
		ChatTest.click(root, "搜索");
		TestServer.await(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, search.findViewById(R.id.rl_searched_group).getVisibility());

		input.setText(id[0]);
		ChatTest.click(root, "搜索");
		TestServer.await(() -> search.findViewById(R.id.rl_searched_group).getVisibility() == View.VISIBLE);
		assertEquals("公开群一", ((TextView) search.findViewById(R.id.name)).getText().toString());
		search.findViewById(R.id.rl_searched_group).performClick();
		Activity detail = Robolectric.buildActivity(GroupSimpleDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView join = detail.findViewById(R.id.btn_add_to_group);
		join.performClick();
		assertEquals("已在群中", join.getText().toString());
		assertTrue(EMGroupManager.getInstance().getGroup(id[0]).getMembers().contains(a));
	}

	/** I3: a group's owner writes its notice (chat/modify); the QR screen names the group; the owner makes a member manager, not himself; the exit dialog confirms. */
	@Test
	public void groupDetailsNoticeQrManagersAndExit() throws Exception {
		TestServer.start();
		TestServer.signUp("13710000101", "pass01", "甲");
		TestServer.signUp("13710000102", "pass02", "乙");
		String a = uid("13710000101");
		String b = uid("13710000102");
		String[] other = new String[1];
		imAs(b, () -> other[0] = EMGroupManager.getInstance().createPublicGroup("乙的群", "", new String[]{a}, false, 200).getGroupId());
		TestServer.logIn("13710000101", "pass01");
		String id = EMGroupManager.getInstance().createPublicGroup("值班", "", new String[]{b}, false, 200).getGroupId();

		Activity notOwner = Robolectric.buildActivity(EditGroupNoticeActivity.class, new Intent().putExtra("groupId", other[0])).setup().get();
		assertFalse(notOwner.findViewById(R.id.notice_content_et).isFocusable());
		Activity notice = Robolectric.buildActivity(EditGroupNoticeActivity.class,
				new Intent().putExtra("groupId", id).putExtra("ownerId", a)).setup().get();
		((EditText) notice.findViewById(R.id.notice_content_et)).setText("明天九点开会");
		notice.findViewById(R.id.right_layout).performClick();
		TestServer.await(notice::isFinishing);

		Activity qr = Robolectric.buildActivity(GroupTwoCodeActivity.class, new Intent().putExtra("groupId", id)).setup().get();
		assertEquals("值班", ((TextView) qr.findViewById(R.id.org_name_tv)).getText().toString());

		Activity managers = Robolectric.buildActivity(AddGroupManagerActivity.class,
				new Intent().putExtra("groupId", id).putExtra("ownerId", a)).setup().get();
		ListView list = managers.findViewById(R.id.group_manager_list_lv);
		TestServer.await(() -> texts(list).containsAll(List.of("甲", "乙")));
		int me = texts(list.getAdapter().getView(0, null, list)).contains("甲") ? 0 : 1;
		list.performItemClick(null, me, me);
		assertEquals("已是管理员，请勿重复添加！", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1 - me, 1 - me);
		TestServer.await(managers::isFinishing);

		ActivityController<ExitGroupDialog> exit = Robolectric.buildActivity(ExitGroupDialog.class).setup();
		exit.get().findViewById(R.id.btn_exit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(exit.get()).getResultCode());
	}
}
