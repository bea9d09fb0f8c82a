package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.press;
import static com.cynetor.easynotice.OrganizationTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.ui.*;
import com.easemob.chat.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** H, I: friends, invitations, blacklist, profiles, phone contacts; chat groups and notice groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	static final String PW = "pass01";
	static final String SENT = "发送请求成功，等待对方验证";

	/** Starts the server, signs up 甲 (prefix+1) and 乙 (prefix+2); their IM ids. */
	static String[] pair(String prefix) throws Exception {
		TestServer.start();
		TestServer.signUp(prefix + "1", PW, "甲");
		TestServer.signUp(prefix + "2", PW, "乙");
		EMChatManager.getInstance().logout();
		return new String[]{uid(prefix + "1"), uid(prefix + "2")};
	}

	/** The server's record of a user (as the app's getUserInfo reads it). */
	static JSONObject user(String phone) throws Exception {
		try (InputStream in = new URL("http://notice.example:81/ens/notice/open/getUserInfo?userInfo=" + phone).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String uid(String phone) throws Exception {
		return user(phone).getString("uid");
	}

	/** Acts in the IM service as another user (the IM service is in-process; only one user runs the app). */
	static void imAs(String uid, ImAction action) throws Exception {
		EMChatManager.getInstance().login(uid, PW, null);
		action.run();
		EMChatManager.getInstance().logout();
	}

	interface ImAction {
		void run() throws Exception;
	}

	static void friends(String a, String b) throws Exception {
		imAs(b, () -> EMContactManager.getInstance().addContact(a, "hi"));
		imAs(a, () -> EMChatManager.getInstance().acceptInvitation(b));
	}

	/** Every text the view tree shows, list rows included. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		find(v, x -> {
			if (x instanceof TextView) out.add(((TextView) x).getText().toString());
			return false;
		});
		return out;
	}

	/** The first view of the tree (list rows included) that passes the test. */
	static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				View f = find(a.getView(i, null, (ViewGroup) v), p);
				if (f != null) return f;
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}

	static <T> T find(View v, Class<T> type) {
		return type.cast(find(v, type::isInstance));
	}

	static void click(View root, String text) {
		find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) return row;
		}
		return null;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static ListView popup() {
		return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void contactsTab(MainActivity main) {
		main.findViewById(R.id.btn_address_list).performClick();
		idle();
	}

	/** the contacts tab lists my IM friends under the names the server keeps; tapping one opens the chat with him. */
	@Test
	public void friendListShowsFriendsByServerName() throws Exception {
		String[] u = pair("1371000000");
		friends(u[0], u[1]);
		MainActivity main = TestServer.logIn("13710000001", PW);
		contactsTab(main);
		TestServer.await(() -> texts(root(main)).contains("乙"));
		ListView list = find(ContactsFragment.currentInstance.getView(), ListView.class);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(u[1], chat.getStringExtra("userId"));
	}

	/** an invitation that came in is listed in NewFriendsMsgActivity; accepting it makes a friend. */
	@Test
	public void acceptAFriendInvitation() throws Exception {
		String[] u = pair("1371000001");
		imAs(u[1], () -> EMContactManager.getInstance().addContact(u[0], "加个好友"));
		TestServer.logIn("13710000011", PW);
		InviteMessageDao dao = new InviteMessageDao(RuntimeEnvironment.getApplication());
		TestServer.await(() -> !dao.getMessagesList().isEmpty());
		ListView list = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get().findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		TestServer.await(() -> texts(row).containsAll(List.of("加个好友", "乙")));
		row.findViewById(R.id.user_state).performClick();
		TestServer.await(() -> texts(row).contains("已同意"));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(u[1]));
	}

	/** the contacts tab's "添加好友" finds users by phone and invites one; my own row offers no add. */
	@Test
	public void addAFriendFromTheSearch() throws Exception {
		String[] u = pair("1371000002");
		MainActivity main = TestServer.logIn("13710000021", PW);
		contactsTab(main);
		ContactsFragment.currentInstance.getView().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 2, 2);
		Activity add = Robolectric.buildActivity(AddFriendsActivity.class, next()).setup().get();
		((EditText) add.findViewById(R.id.query)).setText("1371000002");
		add.findViewById(R.id.right_layout).performClick();
		ListView list = add.findViewById(R.id.user_list);
		TestServer.await(() -> texts(list).contains("乙"));
		assertEquals(View.GONE, rowWith(list, "甲").findViewById(R.id.ll_add).getVisibility());
		rowWith(list, "乙").findViewById(R.id.ll_add).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		toast(SENT);
		// the other side hears of the invitation when he logs in
		List<String> invited = new CopyOnWriteArrayList<>();
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactAdded(List<String> l) { }
			public void onContactDeleted(List<String> l) { }
			public void onContactInvited(String from, String reason) { invited.add(from + ":" + reason); }
			public void onContactAgreed(String n) { }
			public void onContactRefused(String n) { }
		});
		imAs(u[1], () -> TestServer.await(() -> invited.contains(u[0] + ":" + main.getString(R.string.Add_a_friend))));

		// the search by a whole mobile number opens the user found
		add.findViewById(R.id.tv_search_mobile).performClick();
		Activity mobile = Robolectric.buildActivity(SearchMobileActivity.class, next()).setup().get();
		EditText number = mobile.findViewById(R.id.search_et);
		for (String n : new String[]{"1371000002", "13710000022"}) {
			number.setText(n);
			mobile.findViewById(R.id.search_mobile_ll).performClick();
		}
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		Intent[] found = new Intent[1];
		TestServer.await(() -> (found[0] = next()) != null);
		assertEquals(u[1], found[0].getStringExtra("id"));
	}

	/** The text of a QR picture the server serves under /resource/. */
	static String qrText(String resource) throws Exception {
		return decodeQr(javax.imageio.ImageIO.read(new URL("http://notice.example:81/resource/" + resource)));
	}

	/** The text a QR picture encodes. */
	static String decodeQr(java.awt.image.BufferedImage img) throws Exception {
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
	}

	/** The text of a unit's QR, the picture getOrganizationById names. */
	static String unitQrText(String unitId) throws Exception {
		try (InputStream in = new URL("http://notice.example:81/ens/contacts/organization/open/getOrganizationById?organizationId="
				+ unitId).openStream()) {
			return qrText(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("qr"));
		}
	}

	/** The contacts tab's "扫一扫": the scanner (a device) hands back the text it read. */
	static void scan(MainActivity main, String text) {
		ContactsFragment.currentInstance.getView().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(com.zxing.activity.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
	}

	static void awaitDialog(String title) throws Exception {
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	/** a user's QR scanned on the contacts tab invites him; a unit's QR joins it (the tree shows it; twice is refused); an expired or foreign code is refused. */
	@Test
	public void scanAUserOrAUnitFromTheContactsTab() throws Exception {
		MainActivity owner = OrganizationTest.unitOwner("13710000121", "Sys X", "Unit X");
		String unit = unitQrText(OrganizationTest.unitId(owner));
		pair("1371000013");
		MainActivity main = TestServer.logIn("13710000131", PW);
		contactsTab(main);
		scan(main, qrText(user("13710000132").getString("qr")));
		awaitDialog("您确认要添加[乙]为好友吗?");
		press(DialogInterface.BUTTON_POSITIVE);
		toast(main.getString(R.string.send_successful));

		scan(main, unit);
		awaitDialog("您确认要加入[Unit X]单位吗?");
		press(DialogInterface.BUTTON_POSITIVE);
		OrganizationTest.tree(main, "Sys X|Unit X");
		scan(main, unit);
		awaitDialog("您确认要加入[Unit X]单位吗?");
		press(DialogInterface.BUTTON_POSITIVE);
		toast("您已经加入了该单位，不能重新加入！");

		scan(main, "{\"type\":1,\"uniqueCode\":\"x\",\"expirationTime\":\"0\"}");
		assertEquals("您扫的二维码已经过期！", ShadowToast.getTextOfLatestToast());
		scan(main, "http://example.com/");
		assertEquals("您扫的二维码不能识别！", ShadowToast.getTextOfLatestToast());
	}

	/** older screens no code opens: FriendListActivity lists my friends by the server's name and number; a row opens his profile, "+" AddContactActivity. */
	@Test
	public void olderFriendList() throws Exception {
		String[] u = pair("1390024000");
		friends(u[0], u[1]);
		TestServer.logIn("13900240001", PW);
		FriendListActivity fl = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = fl.findViewById(R.id.list);
		TestServer.await(() -> texts(list).containsAll(List.of("乙", "13900240002")));
		list.performItemClick(null, 0, 0);
		Intent who = next();
		assertEquals(LookMemberInfoActivity.class.getName(), who.getComponent().getClassName());
		assertEquals(u[1], who.getStringExtra("id"));
		fl.findViewById(R.id.right_layout).performClick();
		assertEquals(AddContactActivity.class.getName(), next().getComponent().getClassName());
	}

	/** AddFriendsActivity_BAK finds users as typed and invites those checked (not myself); none checked, none sent. */
	@Test
	public void olderMultiSelectAdd() throws Exception {
		String[] u = pair("1390024001");
		TestServer.logIn("13900240011", PW);
		Activity bak = Robolectric.buildActivity(AddFriendsActivity_BAK.class).setup().get();
		bak.findViewById(R.id.btn_ok).performClick();
		assertEquals("请至少选择一个用户", ShadowToast.getTextOfLatestToast());
		((EditText) bak.findViewById(R.id.query)).setText("1390024001");
		TextView all = bak.findViewById(R.id.tv_all_number);
		TestServer.await(() -> "共2人".contentEquals(all.getText()) && texts(bak.findViewById(R.id.member_list)).containsAll(List.of("甲", "乙")));
		((CheckBox) bak.findViewById(R.id.allCheckBox)).setChecked(true);
		assertEquals("已选2人", ((TextView) bak.findViewById(R.id.tv_selected_number)).getText().toString());
		bak.findViewById(R.id.btn_ok).performClick();
		TestServer.await(bak::isFinishing);
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
		TestServer.logIn("13900240012", PW);
		InviteMessageDao dao = new InviteMessageDao(RuntimeEnvironment.getApplication());
		TestServer.await(() -> !dao.getMessagesList().isEmpty());
		assertEquals(u[0], dao.getMessagesList().get(0).getFrom());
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

	/** Long-presses the first friend on the contacts tab and picks the menu item. */
	static ListView contactMenu(MainActivity main, int item) {
		contactsTab(main);
		ContactsFragment tab = ContactsFragment.currentInstance;
		ListView view = find(tab.getView(), ListView.class);
		assertTrue(texts(view).contains("乙"));
		Menu menu = new Menu();
		tab.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(null, view.getHeaderViewsCount(), 0));
		tab.onContextItemSelected(menu.findItem(item));
		return view;
	}

	/** a friend goes to the blacklist from the contacts tab's menu and leaves the list; BlacklistActivity takes him back; delete ends the friendship. */
	@Test
	public void blacklistAFriendAndTakeHimBack() throws Exception {
		String[] u = pair("1371000003");
		friends(u[0], u[1]);
		ListView view = contactMenu(TestServer.logIn("13710000031", PW), R.id.add_to_blacklist);
		toast("移入黑名单成功");
		assertFalse(texts(view).contains("乙"));

		BlacklistActivity black = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView blocked = black.findViewById(R.id.list);
		assertTrue(texts(blocked).contains("乙"));
		black.onContextItemSelected(new RoboMenuItem(R.id.remove) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		TestServer.await(() -> blocked.getAdapter().getCount() == 0);

		ListView again = contactMenu(TestServer.logIn("13710000031", PW), R.id.delete_contact);
		TestServer.await(() -> !texts(again).contains("乙"));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(u[1]));
	}

	/** a user's profile shows the server's data; the number dials, "发消息" opens the chat, "加好友" invites him; I cannot add myself. */
	@Test
	public void userProfileDialsChatsAndAdds() throws Exception {
		String[] u = pair("1371000007");
		TestServer.logIn("13710000071", PW);
		Activity me = Robolectric.buildActivity(ViewUserDetailsActivity.class, new Intent().putExtra("id", u[0])).setup().get();
		TestServer.await(() -> texts(root(me)).contains("甲"));
		me.findViewById(R.id.rl_add_friend).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("不能添加自己")));

		Activity him = Robolectric.buildActivity(ViewUserDetailsActivity.class, new Intent().putExtra("id", u[1])).setup().get();
		TestServer.await(() -> texts(root(him)).containsAll(List.of("乙", "13710000072")));
		him.findViewById(R.id.tel_number).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13710000072", dial.getDataString());
		him.findViewById(R.id.rl_send_msg).performClick();
		assertEquals(u[1], next().getStringExtra("userId"));
		him.findViewById(R.id.rl_add_friend).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		toast(SENT);
	}

	/** "添加好友" lists my units; a unit opens AddFriendsOrganizationActivity, where a member's row invites him; my own row offers no add; its member picker hands back a pick; so does the older AddContactActivity. */
	@Test
	public void addAFriendFromMyUnit() throws Exception {
		MemberTest.unitWithMember("13900230001", "Unit F", "13900230002", "Mate");
		Activity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		ListView units = add.findViewById(R.id.org_list);
		TestServer.await(() -> texts(units).contains("Unit F"));
		rowWith(units, "Unit F").findViewById(R.id.rl_qytxl).performClick();
		Activity unit = Robolectric.buildActivity(AddFriendsOrganizationActivity.class, next()).setup().get();
		ListView members = unit.findViewById(R.id.member_list);
		TestServer.await(() -> texts(members).contains("Mate"));
		assertEquals(View.GONE, rowWith(members, "Owner 13900230001").findViewById(R.id.ll_add).getVisibility());
		rowWith(members, "Mate").findViewById(R.id.ll_add).performClick();
		toast(SENT);
		// its "add member" opens SelectAllUserActivity, which hands back the users picked (not none)
		unit.findViewById(R.id.tv_add_member).performClick();
		Activity all = Robolectric.buildActivity(SelectAllUserActivity.class, shadowOf(unit).getNextStartedActivityForResult().intent).setup().get();
		ListView users = all.findViewById(R.id.user_list);
		TestServer.await(() -> users.getAdapter().getCount() > 0);
		all.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
		users.performItemClick(null, 0, 0);
		all.findViewById(R.id.right_layout).performClick();
		assertEquals(1, ((Map<?, ?>) shadowOf(all).getResultIntent().getSerializableExtra("SelectedSourceDataMap")).size());
		// the older AddContactActivity invites by IM id
		ShadowToast.reset();
		Activity old = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		((EditText) old.findViewById(R.id.edit_note)).setText(uid("13900230002"));
		old.findViewById(R.id.search).performClick();
		click(root(old), "添加");
		toast(SENT);
	}

	/** a colleague's profile opened from my unit's member list: his number dials, "发消息" opens the chat, "加好友" invites him; not myself. */
	@Test
	public void unitMemberProfileDialsChatsAndAdds() throws Exception {
		MemberTest.unitWithMember("13900230012", "Unit P", "13900230011", "Peer");
		MainActivity peer = OrganizationTest.again("13900230011");
		OrganizationTest.tree(peer, "Sys Unit P|Unit P");
		OrganizationTest.row(peer, 1).findViewById(R.id.rl_qytxl).performClick();
		HomeOrganizationActivity home = OrganizationTest.open(HomeOrganizationActivity.class);
		ListView list = home.findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		int owner = MemberTest.find(list, "Owner");
		Intent profile = new Intent().putExtra("organization", home.getIntent().getSerializableExtra("parameter"));
		Activity me = Robolectric.buildActivity(ViewOragnizationUserDetailsActivity.class,
				new Intent(profile).putExtra("parameter", (java.io.Serializable) list.getAdapter().getItem(1 - owner))).setup().get();
		me.findViewById(R.id.rl_add_friend).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("不能添加自己")));

		com.cynetor.easynotice.domain.UserOrganization him = (com.cynetor.easynotice.domain.UserOrganization) list.getAdapter().getItem(owner);
		Activity his = Robolectric.buildActivity(ViewOragnizationUserDetailsActivity.class, profile.putExtra("parameter", him)).setup().get();
		TextView tel = his.findViewById(R.id.tel_number);
		TestServer.await(() -> "13900230012".contentEquals(tel.getText()));
		tel.performClick();
		assertEquals("tel:13900230012", next().getDataString());
		his.findViewById(R.id.rl_send_msg).performClick();
		assertEquals(him.getUser().getUid(), next().getStringExtra("userId"));
		his.findViewById(R.id.rl_add_friend).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		toast(SENT);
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

	/** my phone contacts, marked by the server: a registered one can be added, another one invited by SMS. */
	@Test
	public void phoneContactsMarkedRegisteredOrInvite() throws Exception {
		pair("1371000008");
		Robolectric.setupContentProvider(FilledPhoneBook.class, ContactsContract.AUTHORITY);
		TestServer.logIn("13710000081", PW);
		ListView list = Robolectric.buildActivity(SelectContactsActivity.class).setup().get().findViewById(R.id.contacts_lv);
		TestServer.await(() -> texts(list).containsAll(List.of("乙手机", "添加", "路人", "邀请")));
		rowWith(list, "路人").findViewById(R.id.contacts_state_btn).performClick();
		assertEquals("smsto:13799990000", next().getDataString());
		rowWith(list, "乙手机").findViewById(R.id.contacts_state_btn).performClick();
		toast(SENT);
	}

	/** my chat groups, reached from the contacts tab; a pull fetches groups made since; the public groups list shows them; a row opens the group chat. */
	@Test
	public void myChatGroupsAndPullToRefresh() throws Exception {
		String[] u = pair("1371000004");
		imAs(u[1], () -> EMGroupManager.getInstance().createPublicGroup("乙的群", "", new String[]{u[0]}, false, 200));
		MainActivity main = TestServer.logIn("13710000041", PW);
		contactsTab(main);
		ContactsFragment.currentInstance.getView().findViewById(R.id.group_item).performClick();
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class, next()).setup().get();
		assertEquals(List.of("乙的群"), texts(groups.findViewById(R.id.list)));

		imAs(u[1], () -> EMGroupManager.getInstance().createPublicGroup("第二群", "", new String[]{u[0]}, false, 200));
		EMChatManager.getInstance().login(u[0], PW, null);
		View swipe = groups.findViewById(R.id.swipe_layout);
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
		TestServer.await(() -> texts(groups.findViewById(R.id.list)).contains("第二群"));
		click(root(groups), "公开群");
		Activity pub = Robolectric.buildActivity(PublicGroupsActivity.class, next()).setup().get();
		TestServer.await(() -> texts(pub.findViewById(R.id.list)).containsAll(List.of("乙的群", "第二群")));

		((ListView) groups.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Intent chat = next();
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals("乙的群", EMGroupManager.getInstance().getGroup(chat.getStringExtra("userId")).getGroupName());
	}

	/** "新建聊天群" picks members in ConfirmMemberActivity, makes the IM group, tells the server, opens the chat; no member, no group. */
	@Test
	public void createAChatGroup() throws Exception {
		String[] u = pair("1371000005");
		TestServer.logIn("13710000051", PW);
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		groups.findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 0, 0);
		Intent pick = shadowOf(groups).getNextStartedActivityForResult().intent;
		assertEquals(2, pick.getIntExtra("type", 0));

		ActivityController<ConfirmMemberActivity> cc = Robolectric.buildActivity(ConfirmMemberActivity.class, pick).setup();
		cc.get().findViewById(R.id.right_layout).performClick();
		assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
		// the picker (SelectNotifyPeopleActivity) hands back the chosen user
		cc.pause().stop();
		SortModel chosen = new SortModel();
		chosen.setId(user("13710000052").getString("id"));
		chosen.setContactName("乙");
		AddReceiverActivity.selectedMap.put(chosen.getId(), chosen);
		cc.start().resume();
		cc.get().findViewById(R.id.right_layout).performClick();
		TestServer.await(() -> cc.get().isFinishing());
		shadowOf(groups).receiveResult(pick, shadowOf(cc.get()).getResultCode(), shadowOf(cc.get()).getResultIntent());
		Intent chat = TestServer.awaitStarted(ChatActivity.class);
		EMGroup group = EMGroupManager.getInstance().getGroup(chat.getStringExtra("userId"));
		assertEquals("乙", group.getGroupName());
		assertTrue(group.getMembers().contains(u[1]));
	}

	/** Opens the group's chat from my groups and taps the chat's title-bar right: the group details, over the chat (stopped). */
	static ActivityController<GroupDetailsActivity> details(String name) {
		ListView list = Robolectric.buildActivity(GroupsActivity.class).setup().get().findViewById(R.id.list);
		int row = texts(list).indexOf(name);
		list.performItemClick(null, row, row);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next()).setup();
		chat.get().findViewById(R.id.right_layout).performClick();
		Intent details = next();
		chat.pause().stop();
		return Robolectric.buildActivity(GroupDetailsActivity.class, details).setup();
	}

	/** Taps the details' exit and confirms ExitGroupDialog; the details and the chat close. */
	static void exitGroup(Activity details) throws Exception {
		details.findViewById(R.id.group_exit_btn).performClick();
		Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
		Activity dialog = Robolectric.buildActivity(ExitGroupDialog.class, ask).setup().get();
		dialog.findViewById(R.id.btn_exit).performClick();
		shadowOf(details).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
		TestServer.await(() -> details.isFinishing() && ChatActivity.activityInstance.isFinishing());
	}

	/** a group chat's title bar opens its details: only the owner edits the notice (chat/modify), shown there on return (chat/query);
	 * the QR screen names the group and shows its QR; only the owner adds managers, not himself; the name screen shows the group's name;
	 * the exit dialog's confirm leaves another's group and dissolves mine: neither is in my groups. */
	@Test
	public void groupDetailsNoticeQrManagersAndExit() throws Exception {
		String[] u = pair("1371000010");
		imAs(u[1], () -> EMGroupManager.getInstance().createPublicGroup("乙的群", "", new String[]{u[0]}, false, 200));
		TestServer.logIn("13710000101", PW);
		EMGroupManager.getInstance().createPublicGroup("值班", "", new String[]{u[1]}, false, 200);

		Activity others = details("乙的群").get();
		assertEquals(View.GONE, others.findViewById(R.id.group_manager_tv).getVisibility());
		click(root(others), "群公告");
		Activity notOwner = Robolectric.buildActivity(EditGroupNoticeActivity.class, next()).setup().get();
		assertFalse(notOwner.findViewById(R.id.notice_content_et).isFocusable());
		exitGroup(others);

		ActivityController<GroupDetailsActivity> dc = details("值班");
		GroupDetailsActivity d = dc.get();
		click(root(d), "群公告");
		Activity notice = Robolectric.buildActivity(EditGroupNoticeActivity.class, next()).setup().get();
		((EditText) notice.findViewById(R.id.notice_content_et)).setText("明天九点开会");
		notice.findViewById(R.id.right_layout).performClick();
		TestServer.await(notice::isFinishing);
		dc.pause().resume();
		TestServer.await(() -> texts(root(d)).contains("明天九点开会"));

		click(root(d), "群二维码");
		Activity qr = Robolectric.buildActivity(GroupTwoCodeActivity.class, next()).setup().get();
		assertEquals("值班", ((TextView) qr.findViewById(R.id.org_name_tv)).getText().toString());
		OrganizationTest.qr(qr.findViewById(R.id.org_two_code_iv));

		click(root(d), "添加管理员");
		Activity managers = Robolectric.buildActivity(AddGroupManagerActivity.class, next()).setup().get();
		ListView list = managers.findViewById(R.id.group_manager_list_lv);
		TestServer.await(() -> texts(list).containsAll(List.of("甲", "乙")));
		int me = texts(list.getAdapter().getView(0, null, list)).contains("甲") ? 0 : 1;
		list.performItemClick(null, me, me);
		assertEquals("已是管理员，请勿重复添加！", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1 - me, 1 - me);
		TestServer.await(managers::isFinishing);

		click(root(d), "群聊名称");
		Activity nick = Robolectric.buildActivity(EditGroupNickNameActivity.class, next()).setup().get();
		assertEquals("值班", ((EditText) nick.findViewById(R.id.edittext)).getText().toString());
		find(root(nick), v -> v instanceof Button && "保存".equals(((Button) v).getText().toString())).performClick();
		assertTrue(nick.isFinishing());

		exitGroup(d);
		assertEquals(List.of(), texts(Robolectric.buildActivity(GroupsActivity.class).setup().get().findViewById(R.id.list)));
	}

	/** another user's public group is in the public groups list; a group found by its id shows its name; its details let me join it; an unknown id is reported. */
	@Test
	public void findAPublicGroupAndJoin() throws Exception {
		String[] u = pair("1371000009");
		String[] id = new String[1];
		imAs(u[1], () -> id[0] = EMGroupManager.getInstance().createPublicGroup("公开群一", "", new String[0], false, 200).getGroupId());
		TestServer.logIn("13710000091", PW);
		Activity pub = Robolectric.buildActivity(PublicGroupsActivity.class).setup().get();
		TestServer.await(() -> texts(pub.findViewById(R.id.list)).contains("公开群一"));
		Activity search = Robolectric.buildActivity(PublicGroupsSeachActivity.class).setup().get();
		EditText input = search.findViewById(R.id.et_search_id);
		input.setText("404");
		click(root(search), "搜索");
		toast("群组不存在");
		assertEquals(View.GONE, search.findViewById(R.id.rl_searched_group).getVisibility());

		input.setText(id[0]);
		click(root(search), "搜索");
		TestServer.await(() -> search.findViewById(R.id.rl_searched_group).getVisibility() == View.VISIBLE);
		assertEquals("公开群一", ((TextView) search.findViewById(R.id.name)).getText().toString());
		search.findViewById(R.id.rl_searched_group).performClick();
		Activity detail = Robolectric.buildActivity(GroupSimpleDetailActivity.class, next()).setup().get();
		TextView join = detail.findViewById(R.id.btn_add_to_group);
		join.performClick();
		// the join runs off the main thread: the tap returns before its answer is shown
		assertEquals("加入群", join.getText().toString());
		TestServer.await(() -> "已在群中".equals(join.getText().toString()));
		assertTrue(EMGroupManager.getInstance().getGroup(id[0]).getMembers().contains(u[0]));
	}

	/** notice groups from the contacts tab: create one (not without members), see its members, long-press to send it a notice, delete it. */
	@Test
	public void noticeGroupsCreateViewSendAndDelete() throws Exception {
		pair("1371000006");
		TestServer.signUp("13710000063", PW, "丙");
		MainActivity main = TestServer.logIn("13710000061", PW);
		contactsTab(main);
		ContactsFragment.currentInstance.getView().findViewById(R.id.notice_item).performClick();
		ActivityController<NoticeGroupListActivity> lc = Robolectric.buildActivity(NoticeGroupListActivity.class, next()).setup();
		ListView list = lc.get().findViewById(R.id.list);
		lc.get().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 0, 0);
		Activity add = Robolectric.buildActivity(AddNoticeGroupActivity.class, next()).setup().get();
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals("请至少选择一个用户", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.query)).setText("13710000062");
		ListView members = add.findViewById(R.id.member_list);
		TestServer.await(() -> texts(members).contains("乙") && !texts(members).contains("甲"));
		members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
		// a second search adds 丙; 乙, picked before it, stays in the group
		((EditText) add.findViewById(R.id.query)).setText("13710000063");
		TestServer.await(() -> texts(members).contains("丙") && !texts(members).contains("乙"));
		members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
		add.findViewById(R.id.btn_ok).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		find(name.getWindow().getDecorView(), EditText.class).setText("值班群");
		press(DialogInterface.BUTTON_POSITIVE);
		toast("保存为通知群成功！");

		lc.pause().stop().restart().start().resume();
		TestServer.await(() -> texts(list).contains("值班群"));
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.rl_qytxl).performClick();
		Activity who = Robolectric.buildActivity(ViewNoticeGroupMemberActivity.class, next()).setup().get();
		TestServer.await(() -> texts(who.findViewById(R.id.list)).contains("乙"));
		assertTrue(texts(who.findViewById(R.id.list)).contains("丙"));
		row.findViewById(R.id.rl_qytxl).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_tv).performClick();
		Intent notice = next();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getBooleanExtra("NoticeGroupAdapter", false));

		lc.get().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 0, 0);
		Activity add2 = Robolectric.buildActivity(AddNoticeGroupActivity.class, next()).setup().get();
		((EditText) add2.findViewById(R.id.query)).setText("13710000062");
		ListView members2 = add2.findViewById(R.id.member_list);
		TestServer.await(() -> texts(members2).contains("乙") && !texts(members2).contains("甲"));
		members2.performItemClick(members2.getAdapter().getView(1, null, members2), 1, 1);
		add2.findViewById(R.id.btn_ok).performClick();
		find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("备用群");
		ShadowToast.reset();
		press(DialogInterface.BUTTON_POSITIVE);
		toast("保存为通知群成功！");

		lc.get().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 1, 1);
		ActivityController<SelectNoticeGroupListActivity> delc = Robolectric.buildActivity(SelectNoticeGroupListActivity.class, next()).setup();
		ListView picked = delc.get().findViewById(R.id.list);
		TestServer.await(() -> picked.getAdapter().getCount() == 2);
		int duty = "值班群".equals(((com.cynetor.easynotice.domain.UserGroup) picked.getAdapter().getItem(0)).getGroupName()) ? 0 : 1;
		// a selection made before leaving the screen is gone once the list reloads on return
		picked.performItemClick(null, duty, 0);
		delc.pause().stop().restart().start().resume();
		TestServer.await(() -> !((com.cynetor.easynotice.domain.UserGroup) picked.getAdapter().getItem(duty)).isSelect());
		picked.performItemClick(null, 1 - duty, 0);
		delc.get().findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		TestServer.await(delc.get()::isFinishing);
		lc.pause().stop().restart().start().resume();
		TestServer.await(() -> texts(list).contains("值班群") && !texts(list).contains("备用群"));
		lc.get().findViewById(R.id.right_layout).performClick();
		popup().performItemClick(null, 1, 1);
		Activity del = Robolectric.buildActivity(SelectNoticeGroupListActivity.class, next()).setup().get();
		ListView dl = del.findViewById(R.id.list);
		TestServer.await(() -> dl.getAdapter().getCount() == 1);
		dl.performItemClick(null, 0, 0);
		del.findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		TestServer.await(() -> texts(list).isEmpty());
	}
}
