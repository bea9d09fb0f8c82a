package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.ui.AddDepartmentActivity;
import com.cynetor.easynotice.ui.ContactSetNextActivity;
import com.cynetor.easynotice.ui.DKDeptActivity;
import com.cynetor.easynotice.ui.EditOrganizationActivity;
import com.cynetor.easynotice.ui.InitOrganizationActivity;
import com.cynetor.easynotice.ui.JoinOrganizationActivity;
import com.cynetor.easynotice.ui.QytxlActivity;
import com.cynetor.easynotice.ui.MergeOrganizationActivity;
import com.cynetor.easynotice.ui.SelectOrganizationActivity;
import com.cynetor.easynotice.ui.SelectOrganizationsActivity;
import com.cynetor.easynotice.ui.SysLookActivity;
import com.cynetor.easynotice.ui.ContactUnitAndDeptMannagerActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.ContactsFragment;
import com.cynetor.easynotice.ui.CreateSysAndUnitActivity;
import com.cynetor.easynotice.ui.OrganizationInformationActivity;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivit2;
import com.cynetor.easynotice.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F: organisations and departments, from the contacts tab on. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

	static MainActivity user(String phone, String name) throws Exception {
		TestServer.start();
		assertEquals("ok", TestServer.signUp(phone, "pw1234", name));
		return again(phone);
	}

	/** Logs the current user out (as the settings screen does) and logs in as phone. */
	static MainActivity again(String phone) throws Exception {
		AccountManager.getInstance().logout(false, null);
		TestServer.await(() -> !AccountManager.getInstance().isLoggedIn());
		return TestServer.logIn(phone, "pw1234");
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c) {
		Intent i = next();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void toast(String s) throws Exception {
		TestServer.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
	}

	/** Presses a button of the latest AlertDialog (its handler runs on the main looper). */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(MainActivity main, int i) {
		ListView list = main.findViewById(R.id.org_list);
		return list.getAdapter().getView(i, null, list);
	}

	/** A user with a unit of his own, made through CreateSysAndUnitActivity; the contacts tab shows it. */
	static MainActivity unitOwner(String phone, String sys, String unit) throws Exception {
		MainActivity main = user(phone, "Owner " + phone);
		CreateSysAndUnitActivity create = Robolectric.buildActivity(CreateSysAndUnitActivity.class,
				new Intent().putExtra("parentId", 0L)).setup().get();
		text(create, R.id.create_sys_name_et, sys);
		text(create, R.id.create_unit_name_et, unit);
		create.findViewById(R.id.right_layout).performClick();
		toast("单位创建成功！");
		next();
		main.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals(sys + "|" + unit, tree(main));
		return main;
	}

	/** The owner's unit code and dynamic password, as the unit info screen shows them. */
	static String[] codes(MainActivity owner) throws Exception {
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_unit_info_rl).performClick();
		OrganizationInformationActivity info = open(OrganizationInformationActivity.class);
		TextView code = info.findViewById(R.id.last_org_code_tv), pwd = info.findViewById(R.id.org_dynamic_tv);
		TestServer.await(() -> code.length() == 10 && pwd.length() == 12);
		return new String[]{code.getText().toString(), pwd.getText().toString()};
	}

	/** Joins the unit of the code as a member through UserJoinOrganizationActivit2; the toast it shows. */
	static String join(String code) throws Exception {
		UserJoinOrganizationActivit2 join = Robolectric.buildActivity(UserJoinOrganizationActivit2.class,
				new Intent().putExtra("parameter", "")).setup().get();
		TextView unitName = join.findViewById(R.id.first_unit_name_tv);
		String before = unitName.getText().toString();
		text(join, R.id.query, code);
		join.findViewById(R.id.btn_search).performClick();
		TestServer.await(() -> !before.contentEquals(unitName.getText()));
		ShadowToast.reset();
		join.findViewById(R.id.user_join_member_rl).performClick();
		ok();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** "name|name|…" of a list's rows. */
	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tv_name)).getText());
		}
		return b.toString();
	}

	/** The unit rows on the contacts tab, once the tree has come: "type:name" each. */
	static String tree(MainActivity main) throws Exception {
		ListView list = main.findViewById(R.id.org_list);
		TestServer.await(() -> list.getAdapter().getCount() > 0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tv_name)).getText());
		}
		return b.toString();
	}

	/** F11 + F1: a unit created in an area shows on the contacts tab as system and my unit. */
	@Test
	public void createUnitInAreaShowsInTree() throws Exception {
		MainActivity main = user("13900160001", "Org One");
		main.findViewById(R.id.btn_address_list).performClick();
		CreateSysAndUnitActivity create = Robolectric.buildActivity(CreateSysAndUnitActivity.class,
				new Intent().putExtra("parentId", 0L)).setup().get();
		create.findViewById(R.id.right_layout).performClick();
		assertEquals("系统名称不能为空", ShadowToast.getTextOfLatestToast());
		text(create, R.id.create_sys_name_et, "Sys A");
		create.findViewById(R.id.right_layout).performClick();
		assertEquals("单位名称不能为空", ShadowToast.getTextOfLatestToast());
		text(create, R.id.create_unit_name_et, "Unit A");
		create.findViewById(R.id.right_layout).performClick();
		TestServer.await(() -> "单位创建成功！".equals(ShadowToast.getTextOfLatestToast()));
		main.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals("Sys A|Unit A", tree(main));

		// F2: the system row opens the system's page; its search finds the unit's members
		row(main, 0).findViewById(R.id.rl_qytxl).performClick();
		SysLookActivity sys = open(SysLookActivity.class);
		TextView sysName = sys.findViewById(R.id.sys_name_tv);
		TestServer.await(() -> "Sys A".contentEquals(sysName.getText()));
		sys.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		text(sys, R.id.query, "Org");
		sys.findViewById(R.id.btn_search).performClick();
		ListView found = sys.findViewById(R.id.member_search_lv);
		TestServer.await(() -> found.getAdapter() != null);
		assertEquals("Org One", names(found));
	}

	/** F4 + F9: the owner reads the unit code and renews the dynamic password; another user joins
	 * through the contacts popup, by code (an application) and by password (at once), then is refused. */
	@Test
	public void joinUnitByCodeOrPassword() throws Exception {
		MainActivity owner = unitOwner("13900160011", "Sys J", "Unit J");
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		ContactUnitAndDeptMannagerActivity manage = open(ContactUnitAndDeptMannagerActivity.class);
		manage.findViewById(R.id.contact_unit_info_rl).performClick();
		OrganizationInformationActivity info = open(OrganizationInformationActivity.class);
		TextView code = info.findViewById(R.id.last_org_code_tv), pwd = info.findViewById(R.id.org_dynamic_tv);
		TestServer.await(() -> code.length() == 10 && pwd.length() == 12);
		String oldPwd = pwd.getText().toString();
		info.findViewById(R.id.org_replace_dynamic_tv).performClick();
		toast("更新口令成功！");
		assertEquals(12, pwd.length());
		String unitCode = code.getText().toString(), password = pwd.getText().toString();
		assertEquals(false, oldPwd.equals(password));

		MainActivity joiner = user("13900160012", "Joiner");
		joiner.findViewById(R.id.btn_address_list).performClick();
		ContactsFragment.currentInstance.getView().findViewById(R.id.right_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = popup.getContentView().findViewById(R.id.title_list);
		items.performItemClick(null, 1, 1);
		UserJoinOrganizationActivit2 join = open(UserJoinOrganizationActivit2.class);
		TextView unitName = join.findViewById(R.id.first_unit_name_tv);
		text(join, R.id.query, "0000000000");
		join.findViewById(R.id.btn_search).performClick();
		toast(join.getString(R.string.load_fail));
		text(join, R.id.query, unitCode);
		join.findViewById(R.id.btn_search).performClick();
		TestServer.await(() -> "Unit J".contentEquals(unitName.getText()));
		join.findViewById(R.id.user_join_member_rl).performClick();
		ok();
		toast("已申请加入该单位！");
		assertEquals("已申请加入该单位！", join(password));
		assertEquals("加入单位失败,您已经加入该单位!", join(password));
		joiner.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals("Sys J|Unit J", tree(joiner));
	}

	/** F3 + F6 + F2: the unit's department screen adds a department (not without a name), lists it and
	 * its members, searches them, walks down and back by the breadcrumb; then the unit is disbanded. */
	@Test
	public void addDepartmentBrowseAndDisband() throws Exception {
		MainActivity owner = unitOwner("13900160021", "Sys D", "Unit D");
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		ContactUnitAndDeptMannagerActivity manage = open(ContactUnitAndDeptMannagerActivity.class);
		manage.findViewById(R.id.contact_dept_manager_rl).performClick();
		ActivityController<HomeOrganizationActivity> homeCtl = Robolectric.buildActivity(HomeOrganizationActivity.class, next()).setup();
		HomeOrganizationActivity home = homeCtl.get();
		ListView depts = home.findViewById(R.id.list), members = home.findViewById(R.id.member_list);
		TestServer.await(() -> members.getAdapter().getCount() == 1);
		assertEquals("Owner 13900160021", names(members));

		home.findViewById(R.id.tv_add_department).performClick();
		AddDepartmentActivity add = open(AddDepartmentActivity.class);
		add.findViewById(R.id.right_layout).performClick();
		assertEquals("内部机构名称不能为空!", ShadowToast.getTextOfLatestToast());
		text(add, R.id.et_name, "Office");
		add.findViewById(R.id.right_layout).performClick();
		toast("保存为内部机构成功！");
		assertEquals(true, add.isFinishing());
		homeCtl.pause().stop().restart().start().resume();
		TestServer.await(() -> depts.getAdapter().getCount() == 1);
		assertEquals("Office", names(depts));

		text(home, R.id.query, "nobody");
		TestServer.await(() -> members.getAdapter().getCount() == 0);
		text(home, R.id.query, "Owner");
		TestServer.await(() -> members.getAdapter().getCount() == 1);

		depts.getAdapter().getView(0, null, depts).findViewById(R.id.rl_qytxl).performClick();
		LinearLayout nav = home.findViewById(R.id.ll_organization_nav);
		TestServer.await(() -> nav.getChildCount() == 2 && depts.getAdapter().getCount() == 0);
		assertEquals("Office", ((TextView) nav.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		nav.getChildAt(0).findViewById(R.id.tv_name).performClick();
		TestServer.await(() -> nav.getChildCount() == 1 && depts.getAdapter().getCount() == 1);

		manage.findViewById(R.id.contact_remove_unit_btn).performClick();
		ok();
		TestServer.await(manage::isFinishing);
		owner.sendBroadcast(new Intent("action_orgzniztion_changed"));
		ListView tree = owner.findViewById(R.id.org_list);
		TestServer.await(() -> tree.getAdapter().getCount() == 0);
	}

	/** F8 + F13 + F12: a unit picks its superior by the superior's dynamic password; the superior sets
	 * a department of it as counterpart, which its counterpart screen then lists and opens. */
	@Test
	public void parentUnitAndCounterpartDepartments() throws Exception {
		MainActivity top = unitOwner("13900160031", "Sys P", "Unit P");
		String password = codes(top)[1];
		String topId = ((ContactInfo) ((ListView) top.findViewById(R.id.org_list)).getAdapter().getItem(1)).getId();
		MainActivity sub = unitOwner("13900160032", "Sys S", "Unit S");
		row(sub, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_dept_manager_rl).performClick();
		ActivityController<HomeOrganizationActivity> homeCtl = Robolectric.buildActivity(HomeOrganizationActivity.class, next()).setup();
		HomeOrganizationActivity home = homeCtl.get();
		home.findViewById(R.id.tv_add_department).performClick();
		AddDepartmentActivity add = open(AddDepartmentActivity.class);
		text(add, R.id.et_name, "Desk");
		add.findViewById(R.id.right_layout).performClick();
		toast("保存为内部机构成功！");

		home.findViewById(R.id.tv_update_parent_org).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		SelectOrganizationsActivity select = open(SelectOrganizationsActivity.class);
		text(select, R.id.query, password);
		select.findViewById(R.id.ll_search).performClick();
		ListView found = select.findViewById(R.id.list);
		TestServer.await(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		assertEquals(true, select.isFinishing());
		homeCtl.pause().stop().restart().start().resume();
		press(DialogInterface.BUTTON_POSITIVE);
		toast("更改上级单位成功！");
		assertEquals("Unit P", ((TextView) home.findViewById(R.id.tv_parent_org)).getText().toString());
		sub.sendBroadcast(new Intent("action_orgzniztion_changed"));
		TestServer.await(() -> {
			try {
				return tree(sub).endsWith("Unit P|Unit S");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		top = again("13900160031");
		row(top, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_set_next_rl).performClick();
		ContactSetNextActivity setNext = open(ContactSetNextActivity.class);
		ExpandableListView depts = setNext.findViewById(R.id.contact_next_dept_elv);
		TestServer.await(() -> depts.getExpandableListAdapter() != null);
		depts.expandGroup(0);
		View desk = depts.getExpandableListAdapter().getChildView(0, 0, true, null, depts);
		depts.performItemClick(desk, 1, 0);
		assertEquals("1个", ((TextView) setNext.findViewById(R.id.contact_confirm_select_dept_tv)).getText().toString());
		setNext.findViewById(R.id.right_layout).performClick();
		toast("设置对口部门成功");

		DKDeptActivity dk = Robolectric.buildActivity(DKDeptActivity.class, new Intent().putExtra("organId", topId)).setup().get();
		ListView links = dk.findViewById(R.id.user_list);
		TestServer.await(() -> links.getAdapter() != null && links.getAdapter().getCount() > 1);
		links.performItemClick(null, 1, 1);
		Intent open = next();
		assertEquals("Desk", ((Organization) open.getSerializableExtra("parameter")).getName());
	}

	/** F5: the admin renames his unit from the title-bar menu of its page (a short name is required);
	 * the page's title and the contacts tab follow. */
	@Test
	public void editOrganizationDetails() throws Exception {
		MainActivity owner = unitOwner("13900160041", "Sys F", "Unit F");
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_dept_manager_rl).performClick();
		HomeOrganizationActivity home = open(HomeOrganizationActivity.class);
		home.findViewById(R.id.right_layout).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		menu.performItemClick(null, 0, 0);
		Intent editIntent = next();
		EditOrganizationActivity edit = Robolectric.buildActivity(EditOrganizationActivity.class, editIntent).setup().get();
		TextView invalid = edit.findViewById(R.id.tv_appInvalidTime);
		TestServer.await(() -> invalid.length() > 0);
		text(edit, R.id.et_name, "Unit F2");
		edit.findViewById(R.id.right_layout).performClick();
		assertEquals("单位简称不能为空!", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.et_name_short, "UF");
		edit.findViewById(R.id.right_layout).performClick();
		toast("保存为单位成功！");
		shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Unit F2", ((TextView) home.findViewById(R.id.ease_title_bar_title)).getText().toString());
		owner.sendBroadcast(new Intent("action_orgzniztion_changed"));
		TestServer.await(() -> {
			try {
				return tree(owner).equals("Sys F|Unit F2");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the row at position of SelectOrganizationActivity, started from the merge screen. */
	static void pick(MergeOrganizationActivity merge, int row, int position) throws Exception {
		merge.findViewById(row).performClick();
		Intent i = next();
		SelectOrganizationActivity select = Robolectric.buildActivity(SelectOrganizationActivity.class, i).setup().get();
		ListView list = select.findViewById(R.id.list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, position, position);
		shadowOf(merge).receiveResult(i, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** F15: two departments of a unit merge into one under a new name (name and both picks required). */
	@Test
	public void mergeDepartments() throws Exception {
		MainActivity owner = unitOwner("13900160051", "Sys M", "Unit M");
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_dept_manager_rl).performClick();
		Intent homeIntent = next();
		ActivityController<HomeOrganizationActivity> homeCtl = Robolectric.buildActivity(HomeOrganizationActivity.class, homeIntent).setup();
		for (String name : new String[]{"North", "South"}) {
			homeCtl.get().findViewById(R.id.tv_add_department).performClick();
			AddDepartmentActivity add = open(AddDepartmentActivity.class);
			text(add, R.id.et_name, name);
			add.findViewById(R.id.right_layout).performClick();
			TestServer.await(add::isFinishing);
		}
		MergeOrganizationActivity merge = Robolectric.buildActivity(MergeOrganizationActivity.class,
				new Intent().putExtra("parameter", homeIntent.getSerializableExtra("parameter"))).setup().get();
		View save = withText(merge.getWindow().getDecorView(), "保存");
		save.performClick();
		assertEquals("新的单位名称不能为空!", ShadowToast.getTextOfLatestToast());
		merge.findViewById(R.id.rl_name).performClick();
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		name.setText("Centre");
		press(DialogInterface.BUTTON_POSITIVE);
		save.performClick();
		assertEquals("请选择被合并的组织!", ShadowToast.getTextOfLatestToast());
		pick(merge, R.id.rl_merged_org, 0);
		pick(merge, R.id.rl_merging_org, 1);
		save.performClick();
		toast("合并组织成功！");

		homeCtl.pause().stop().restart().start().resume();
		ListView depts = homeCtl.get().findViewById(R.id.list);
		TestServer.await(() -> depts.getAdapter().getCount() == 1);
		assertEquals("Centre", names(depts));
	}

	/** F14: the old address book's menu joins a unit by its password (a malformed or wrong one is
	 * refused) and cannot initialise a unit that already has its administrator. */
	@Test
	public void oldAddressBookJoinAndInit() throws Exception {
		MainActivity owner = unitOwner("13900160061", "Sys Q", "Unit Q");
		String[] codes = codes(owner);
		MainActivity other = user("13900160062", "Old Timer");
		QytxlActivity qytxl = Robolectric.buildActivity(QytxlActivity.class).setup().get();
		qytxl.findViewById(R.id.right_layout).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		menu.performItemClick(null, 1, 1);
		ActivityController<JoinOrganizationActivity> joinCtl = Robolectric.buildActivity(JoinOrganizationActivity.class, next()).setup();
		JoinOrganizationActivity join = joinCtl.get();
		View save = withText(join.getWindow().getDecorView(), "保存");
		text(join, R.id.edittext, "123");
		save.performClick();
		assertEquals("单位码/口令输入错误!", ShadowToast.getTextOfLatestToast());
		text(join, R.id.edittext, "000000000000");
		save.performClick();
		TestServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您输入的口令有误！"));
		text(join, R.id.edittext, codes[1]);
		save.performClick();
		TestServer.await(() -> shadowOf(join).peekNextStartedActivity() != null);
		SelectOrganizationsActivity select = open(SelectOrganizationsActivity.class);
		ListView found = select.findViewById(R.id.list);
		TestServer.await(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		joinCtl.pause().stop().restart().start().resume();
		toast("加入单位成功！");
		other.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals("Sys Q|Unit Q", tree(other));

		InitOrganizationActivity init = Robolectric.buildActivity(InitOrganizationActivity.class).setup().get();
		View initSave = withText(init.getWindow().getDecorView(), "保存");
		text(init, R.id.edittext, "123");
		initSave.performClick();
		assertEquals("初始码为10位数字!", ShadowToast.getTextOfLatestToast());
		text(init, R.id.edittext, codes[0]);
		initSave.performClick();
		toast("初始码已失效！");
	}
}
