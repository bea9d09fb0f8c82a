/*
 * Robolectric tests drive the receiver-picking screens against TestServer, which must be started
 * before users are signed up and logged in. Each test builds AddReceiverActivity or the older
 * SelectReceiverActivity and follows each next-started Intent into a picker. It clicks rows, then
 * checks the static AddReceiverActivity.selectedMap, the receiver list after the first activity
 * resumes, or the "SourceDataMap" result extra. Loads finish asynchronously, so TestServer.await
 * polls a condition before the test reads a list or toast. selectedMap outlives activities, so
 * sections clear it before checking it.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.MemberTest.moveToDept;
import static com.cynetor.easynotice.OrganizationTest.addDept;
import static com.cynetor.easynotice.OrganizationTest.again;
import static com.cynetor.easynotice.OrganizationTest.click;
import static com.cynetor.easynotice.OrganizationTest.codes;
import static com.cynetor.easynotice.OrganizationTest.counterpart;
import static com.cynetor.easynotice.OrganizationTest.depts;
import static com.cynetor.easynotice.OrganizationTest.open;
import static com.cynetor.easynotice.OrganizationTest.parent;
import static com.cynetor.easynotice.OrganizationTest.tree;
import static com.cynetor.easynotice.OrganizationTest.unitOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.NextOrgActivity;
import com.cynetor.easynotice.ui.NoticeGroupListActivity;
import com.cynetor.easynotice.ui.SelectQiyeActivity;
import com.cynetor.easynotice.ui.SelectQytxlActivity;
import com.cynetor.easynotice.ui.SelectReceiverActivity;
import com.cynetor.easynotice.ui.SelectFriendMemberActivity;
import com.cynetor.easynotice.ui.SelectGroupListActivity;
import com.cynetor.easynotice.ui.SelectGroupMemberActivity;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.ui.SysLookActivity;
import com.cynetor.easynotice.ui.SelectNotifyPeopleActivity;
import com.cynetor.easynotice.ui.SelectDKDeptActivity;
import com.cynetor.easynotice.ui.SelectNextManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** E1–E3: choosing receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	/** AddReceiverActivity as a chat with {@code phone} opens it: that one user listed. */
	static AddReceiverActivity fromChat(String phone, String title) throws Exception {
		// With "EaseChatFragment" true and chatType 1, the activity treats groupId as one user's
		// phone and lists that user without starting a selector. The extra key "titile" is used
		// exactly as the activity reads it.
		AddReceiverActivity add = Robolectric.buildActivity(AddReceiverActivity.class, new Intent()
				.putExtra("EaseChatFragment", true).putExtra("groupId", phone).putExtra("chatType", 1)
				.putExtra("titile", title)).setup().get();
		ListView list = add.findViewById(R.id.contact_mygroup_am_contacts);
		// The row arrives from an asynchronous load, so callers can read row 0 only after this
		// wait.
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		return add;
	}

	/** Saves that user as notice group {@code name} with btn_save_group. */
	static void saveGroup(String name, String phone) throws Exception {
		// A chat-prefilled receiver list is opened, and its save button shows a dialog that asks
		// for the group name.
		fromChat(phone, "通知人").findViewById(R.id.btn_save_group).performClick();
		// The latest dialog is the one just shown by btn_save_group, and its custom view is the
		// name field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast shows the server stored the group, which later pickers rely on
		// finding.
		TestServer.await(() -> "保存为组成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** E1 from a chat: the chat's user is listed; a delegate must be exactly one, a tap removes the pick. */
	@Test
	public void chatPrefillRemoveAndConfirm() throws Exception {
		// TestServer.start must run before accounts are created. The logged-in sender is the
		// second account, so the chat partner is the first.
		TestServer.start();
		TestServer.signUp("13900150001", "pw1111", "收件甲");
		TestServer.signUp("13900150002", "pw1111", "发件乙");
		TestServer.logIn("13900150002", "pw1111");
		AddReceiverActivity add = fromChat("13900150001", "委托人");
		// When opened from a chat, no selector activity is launched.
		assertNull(shadowOf(add).getNextStartedActivity());
		// The title extra "委托人" becomes the header "添加委托人".
		assertEquals("添加委托人", ((TextView) add.findViewById(R.id.tv_add_receiver)).getText().toString());
		ListView list = add.findViewById(R.id.contact_mygroup_am_contacts);
		assertEquals("收件甲", ((SortModel) list.getAdapter().getItem(0)).getContactName());

		// The chat user starts picked, so this first tap clears the pick. Confirm then toasts that
		// exactly one delegate is needed, and save toasts that at least one is needed.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		add.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择一个委托人", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.btn_save_group).performClick();
		assertEquals("请至少选择一个委托人", ShadowToast.getTextOfLatestToast());
		// A second tap picks the user again, leaving exactly one, which lets confirm succeed.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		add.findViewById(R.id.right_layout).performClick();
		// Confirm finishes with RESULT_OK and sends the picked SortModels as a Map under
		// "SourceDataMap".
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Map<?, ?> picked = (Map<?, ?>) shadowOf(add).getResultIntent().getSerializableExtra("SourceDataMap");
		assertEquals("收件甲", ((SortModel) picked.values().iterator().next()).getContactName());

		// from a group chat whose group the IM service no longer has: the empty list says so
		ShadowToast.reset();
		// The toast was reset first so an earlier toast cannot satisfy the wait. chatType 2 makes
		// groupId an IM group id, and the unknown "gone" makes the load fail.
		Robolectric.buildActivity(AddReceiverActivity.class, new Intent().putExtra("EaseChatFragment", true)
				.putExtra("groupId", "gone").putExtra("chatType", 2).putExtra("titile", "通知人")).setup();
		TestServer.await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Without chat extras, AddReceiverActivity launches SelectNotifyPeopleActivity at once.
	 * Picking a saved notice group there fills the receiver list, and the "NoticeGroupAdapter"
	 * extra preloads a group by id without any selector.
	 */
	@Test
	public void pickANoticeGroupInTheSelectorAndPrefillFromIt() throws Exception {
		TestServer.start();
		TestServer.signUp("13900150011", "pw1111", "群员甲");
		TestServer.signUp("13900150012", "pw1111", "群主乙");
		TestServer.logIn("13900150012", "pw1111");
		// Creates exactly one notice group, holding 群员甲, so the selector below lists one row.
		saveGroup("甲组", "13900150011");

		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class,
				new Intent().putExtra("titile", "通知人")).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SelectNotifyPeopleActivity.class.getName(), next.getComponent().getClassName());
		// The receiver list is paused and stopped as if covered by the selector, and
		// c.restart().resume() later brings it back to show the picks.
		c.pause().stop();
		SelectNotifyPeopleActivity people = Robolectric.buildActivity(SelectNotifyPeopleActivity.class, next).setup().get();
		ListView groups = people.findViewById(R.id.select_notice_list);
		TestServer.await(() -> groups.getAdapter().getCount() == 1);
		// he belongs to no unit, so the unit row opens nothing
		people.findViewById(R.id.select_notify_belong_org_rl).performClick();
		// The logged-in user owns no unit here, so tapping the unit row starts nothing.
		assertNull(shadowOf(people).getNextStartedActivity());
		UserGroup group = (UserGroup) groups.getAdapter().getItem(0);
		assertEquals("甲组", group.getGroupName());
		// The pick control is rl_qytxl inside the row view, not the row itself, so a fresh row is
		// built with getView and that child is clicked.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.rl_qytxl).performClick();
		// The selector finishes asynchronously after the group's members load.
		TestServer.await(people::isFinishing);
		c.restart().resume();
		ListView list = c.get().findViewById(R.id.contact_mygroup_am_contacts);
		// This is read without waiting, so the pick must already show once resume() returns.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("群员甲", ((SortModel) list.getAdapter().getItem(0)).getContactName());

		// groupId carries the group's numeric id as a string, built by concatenating it with "".
		AddReceiverActivity prefilled = Robolectric.buildActivity(AddReceiverActivity.class, new Intent()
				.putExtra("NoticeGroupAdapter", true).putExtra("groupId", "" + group.getId())
				.putExtra("titile", "通知人")).setup().get();
		assertNull(shadowOf(prefilled).getNextStartedActivity());
		ListView list2 = prefilled.findViewById(R.id.contact_mygroup_am_contacts);
		TestServer.await(() -> list2.getAdapter().getCount() == 1);
		assertEquals("群员甲", ((SortModel) list2.getAdapter().getItem(0)).getContactName());
	}

	/**
	 * OrganizationTest.unitOwner gets a phone, a system name and a unit name; the checks below
	 * show the logged-in user then belongs to 单位E in 系统E.
	 */
	@Test
	public void pickMembersOfMyUnit() throws Exception {
		unitOwner("13900150021", "系统E", "单位E");

		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class,
				new Intent().putExtra("titile", "通知人")).setup();
		c.pause().stop();
		SelectNotifyPeopleActivity people = Robolectric.buildActivity(SelectNotifyPeopleActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup().get();
		TextView unit = people.findViewById(R.id.select_notify_belong_org_tv);
		// contentEquals is used because getText returns a CharSequence, not a String.
		TestServer.await(() -> "单位E".contentEquals(unit.getText()));
		assertEquals("系统E", ((TextView) people.findViewById(R.id.select_notify_sys_name_tv)).getText().toString());
		people.findViewById(R.id.select_notify_sys_rl).performClick();
		Activity sys = Robolectric.buildActivity(SysLookActivity.class, shadowOf(people).getNextStartedActivity()).setup().get();
		ListView tree = sys.findViewById(R.id.sys_look_lv);
		// findViewById on the ListView finds this id in its first matching row, the system's top
		// entry.
		TextView top = tree.findViewById(R.id.sys_org_name_tv);
		TestServer.await(() -> top.length() > 0);
		assertEquals("系统E", top.getText().toString());
		tree.findViewById(R.id.sys_belong_org_rl).performClick();
		Activity sq = Robolectric.buildActivity(SelectQiyeActivity.class, shadowOf(sys).getNextStartedActivity()).setup().get();
		ListView so = sq.findViewById(R.id.select_qiye_org_list);
		TestServer.await(() -> so.getAdapter().getCount() > 0); // its member list loads apart, maybe sooner
		assertEquals(1, so.getAdapter().getCount());
		// The unit row opens SelectQiyeActivity for that unit, whose only member is the owner.
		people.findViewById(R.id.select_notify_belong_org_rl).performClick();
		Activity qiye = Robolectric.buildActivity(SelectQiyeActivity.class,
				shadowOf(people).getNextStartedActivity()).setup().get();
		ListView members = qiye.findViewById(R.id.select_qiye_member_list);
		TestServer.await(() -> members.getAdapter().getCount() == 1);
		// One tap picks the member at once, and the counter reads 已选1人 before any confirm.
		shadowOf(members).performItemClick(0);
		assertEquals("已选1人", ((TextView) qiye.findViewById(R.id.tv_selected_number)).getText().toString());
		// Confirm in the member picker also finishes SelectNotifyPeopleActivity, which is checked
		// right away without waiting.
		qiye.findViewById(R.id.right_layout).performClick();
		assertTrue(people.isFinishing());
		c.restart().resume();
		ListView list = c.get().findViewById(R.id.contact_mygroup_am_contacts);
		// The expected name is the owner's, as the unitOwner setup produced it: "Owner " plus the
		// phone.
		assertEquals("Owner 13900150021", ((SortModel) list.getAdapter().getItem(0)).getContactName());
	}

	/**
	 * SelectReceiverActivity writes picks straight into AddReceiverActivity.selectedMap through
	 * four entries: notice groups (rl_tzq), rl_qytxl, contacts (rl_lxr) and IM chat groups
	 * (rl_qz).
	 */
	@Test
	public void olderPickerTakesNoticeGroupsContactsAndChatGroups() throws Exception {
		TestServer.start();
		TestServer.signUp("13900150041", ContactTest.PW, "好友甲");
		TestServer.signUp("13900150042", ContactTest.PW, "用户乙");
		String a = ContactTest.uid("13900150041"), b = ContactTest.uid("13900150042");
		// b befriends a, so a is b's one contact. b then creates an IM private group with a,
		// giving that group two members.
		ContactTest.friends(b, a);
		ContactTest.imAs(b, () -> EMGroupManager.getInstance().createPrivateGroup("聊天组", "", new String[]{a}, true, 200));
		TestServer.logIn("13900150042", ContactTest.PW);
		saveGroup("旧组", "13900150041");
		// saveGroup ran an AddReceiverActivity earlier, so the static map is emptied before the
		// first section checks its first value.
		AddReceiverActivity.selectedMap.clear();
		Activity select = Robolectric.buildActivity(SelectReceiverActivity.class).setup().get();
		select.findViewById(R.id.rl_tzq).performClick();
		Activity groups = Robolectric.buildActivity(NoticeGroupListActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListView gl = groups.findViewById(R.id.list);
		TestServer.await(() -> gl.getAdapter().getCount() == 1);
		gl.getAdapter().getView(0, null, gl).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(groups::isFinishing);
		assertEquals("好友甲", AddReceiverActivity.selectedMap.values().iterator().next().getContactName());

		AddReceiverActivity.selectedMap.clear();
		// The same selector is reused; rl_qytxl opens SelectQytxlActivity, whose one row adds one
		// entry.
		select.findViewById(R.id.rl_qytxl).performClick();
		Activity qytxl = Robolectric.buildActivity(SelectQytxlActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListView nl = qytxl.findViewById(R.id.notice_list);
		TestServer.await(() -> nl.getAdapter().getCount() == 1);
		nl.getAdapter().getView(0, null, nl).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(qytxl::isFinishing);
		assertEquals(1, AddReceiverActivity.selectedMap.size());

		AddReceiverActivity.selectedMap.clear();
		// A fresh selector is built here, and the one built for this section is asserted finished
		// after the contact confirm.
		select = Robolectric.buildActivity(SelectReceiverActivity.class).setup().get();
		select.findViewById(R.id.rl_lxr).performClick();
		Activity friends = Robolectric.buildActivity(SelectFriendMemberActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListView fl = friends.findViewById(R.id.list);
		TestServer.await(() -> fl.getAdapter().getCount() == 1);
		// The tap alone adds the friend to selectedMap; confirm afterwards only finishes the
		// activities.
		fl.performItemClick(fl.getAdapter().getView(0, null, fl), 0, 0);
		assertEquals("好友甲", AddReceiverActivity.selectedMap.values().iterator().next().getContactName());
		friends.findViewById(R.id.right_layout).performClick();
		assertTrue(select.isFinishing());

		AddReceiverActivity.selectedMap.clear();
		select = Robolectric.buildActivity(SelectReceiverActivity.class).setup().get();
		select.findViewById(R.id.rl_qz).performClick();
		Activity chats = Robolectric.buildActivity(SelectGroupListActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		ListView cl = chats.findViewById(R.id.group_list);
		// The count is asserted without waiting, so the chat-group list is already filled when
		// setup returns.
		assertEquals(1, cl.getAdapter().getCount());
		cl.getAdapter().getView(0, null, cl).findViewById(R.id.rl_qytxl).performClick();
		Activity members = Robolectric.buildActivity(SelectGroupMemberActivity.class,
				shadowOf(chats).getNextStartedActivity()).setup().get();
		ListView ml = members.findViewById(R.id.list);
		// Two members are expected: b, who created the group, and a.
		TestServer.await(() -> ml.getAdapter().getCount() == 2);
		ml.performItemClick(ml.getAdapter().getView(0, null, ml), 0, 0);
		assertEquals(1, AddReceiverActivity.selectedMap.size());
	}

	/** Picks the first child of an expandable picker list once its one group has loaded. */
	private static void pickChild(ExpandableListView list) throws Exception {
		// Expanding group 0 is needed before its child is shown.
		TestServer.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.expandGroup(0);
		// In the flat positions of an ExpandableListView, the group header is 0 and its first
		// child is 1, so position 1 picks child 0.
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
	}

	/** E2: the counterpart-department, next-level-unit and next-level-manager pickers each add the subordinate
	 * unit's member to the selection; the last one's confirm brings it to the receiver list, which returns it. */
	@Test
	public void pickFromSubordinateUnits() throws Exception {
		// The second code returned by codes(top) is passed later to parent(), which links Unit L
		// under Unit K.
		MainActivity top = unitOwner("13900190001", "Sys K", "Unit K");
		String password = codes(top)[1];
		ActivityController<HomeOrganizationActivity> topHome = depts(top, 1);
		addDept(topHome, "Hall");
		// Each owner is moved into a department so the department-based pickers have a member
		// under a child entry.
		moveToDept(topHome.get(), "Owner", "Hall");
		ActivityController<HomeOrganizationActivity> subHome = depts(unitOwner("13900190002", "Sys L", "Unit L"), 1);
		addDept(subHome, "Desk");
		moveToDept(subHome.get(), "Owner", "Desk");
		parent(subHome, password);
		// The top owner is logged in again before the counterpart and tree helpers run. The tree
		// path names system, unit and department, joined by "|".
		top = again("13900190001");
		counterpart(top);
		tree(top, "Sys K|Unit K|Hall");

		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class,
				new Intent().putExtra("titile", "通知人")).setup();
		c.pause().stop();
		// OrganizationTest.open builds the named activity here in place of following
		// getNextStartedActivity by hand.
		SelectNotifyPeopleActivity people = open(SelectNotifyPeopleActivity.class);
		TextView unit = people.findViewById(R.id.select_notify_belong_org_tv);
		TestServer.await(() -> "Unit K".contentEquals(unit.getText()));
		// With a counterpart department set up, the counterpart-department row is shown.
		assertEquals(View.VISIBLE, people.findViewById(R.id.select_notify_next_dk_dept_rl).getVisibility());
		click(people, R.id.select_notify_next_dk_dept_rl);
		pickChild(open(SelectDKDeptActivity.class).findViewById(R.id.select_dk_dept_elv));
		// The counterpart-department picker adds the member synchronously, whereas the next-unit
		// pick below must be awaited.
		assertEquals("Owner 13900190002", AddReceiverActivity.selectedMap.values().iterator().next().getContactName());
		AddReceiverActivity.selectedMap.clear();
		click(people, R.id.select_notify_next_org_rl);
		pickChild(open(NextOrgActivity.class).findViewById(R.id.next_org_elv));
		TestServer.await(() -> AddReceiverActivity.selectedMap.size() == 1);
		AddReceiverActivity.selectedMap.clear();
		click(people, R.id.select_notify_next_manager_ll);
		SelectNextManagerActivity managers = open(SelectNextManagerActivity.class);
		ListView ml = managers.findViewById(R.id.next_manager_list);
		TestServer.await(() -> ml.getAdapter().getCount() == 1);
		ml.performItemClick(ml.getAdapter().getView(0, null, ml), 0, 0);
		// Confirm in the manager picker finishes SelectNotifyPeopleActivity as well.
		click(managers, R.id.right_layout);
		assertTrue(people.isFinishing());
		c.restart().resume();
		ListView list = c.get().findViewById(R.id.contact_mygroup_am_contacts);
		assertEquals("Owner 13900190002", ((SortModel) list.getAdapter().getItem(0)).getContactName());
		// Confirm on the receiver list returns the picks made in the manager picker through
		// "SourceDataMap".
		click(c.get(), R.id.right_layout);
		Map<?, ?> picked = (Map<?, ?>) shadowOf(c.get()).getResultIntent().getSerializableExtra("SourceDataMap");
		assertEquals("Owner 13900190002", ((SortModel) picked.values().iterator().next()).getContactName());
	}
}
