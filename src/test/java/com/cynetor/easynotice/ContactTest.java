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

import org.junit.Test;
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
}
