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
import android.widget.TextView;

import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.ui.AddDepartmentActivity;
import com.cynetor.easynotice.ui.ContactSetNextActivity;
import com.cynetor.easynotice.ui.ContactDeptMannagerActivity;
import com.cynetor.easynotice.ui.ContactUnitAndDeptMannagerActivity;
import com.cynetor.easynotice.ui.ContactsFragment;
import com.cynetor.easynotice.ui.CreateOrganizationActivity;
import com.cynetor.easynotice.ui.CreateSysAndUnitActivity;
import com.cynetor.easynotice.ui.DKDeptActivity;
import com.cynetor.easynotice.ui.EditOrganizationActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.InitOrganizationActivity;
import com.cynetor.easynotice.ui.JoinOrganizationActivity;
import com.cynetor.easynotice.ui.LookLastUnitActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.MergeOrganizationActivity;
import com.cynetor.easynotice.ui.OrganizationInformationActivity;
import com.cynetor.easynotice.ui.QytxlActivity;
import com.cynetor.easynotice.ui.SelectOrganizationActivity;
import com.cynetor.easynotice.ui.SelectOrganizationsActivity;
import com.cynetor.easynotice.ui.SysLookActivity;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivit2;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivit3;
import com.cynetor.easynotice.ui.UserJoinOrganizationCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F: organisations and departments, from the contacts tab on (its steps are shared with MemberTest). */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

	static MainActivity user(String phone, String name) throws Exception {
		TestServer.start();
		assertEquals("ok", TestServer.signUp(phone, "pw1234", name));
		return again(phone);
	}

	/** Logs the current user out (as the settings screen does) and logs in as phone. */
	static MainActivity again(String phone) throws Exception {
		return TestServer.logIn(phone, "pw1234");
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c) {
		return openCtl(c).get();
	}

	static <T extends Activity> ActivityController<T> openCtl(Class<T> c) {
		Intent i = next();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void toast(String s) throws Exception {
		TestServer.await(() -> s.equals(toast()));
	}

	/** OK on the latest CommonDialog. */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
	}

	/** Presses a button of the latest AlertDialog (its handler runs on the main looper). */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the latest title-bar popup. */
	static void menu(int position) {
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		items.performItemClick(null, position, position);
	}

	static void restart(ActivityController<?> c) {
		c.pause().stop().restart().start().resume();
	}

	/** Row i of the contacts tab's unit list, once its load (started as the tab resumes) has brought it. */
	static View row(MainActivity main, int i) throws Exception {
		ListView list = main.findViewById(R.id.org_list);
		TestServer.await(() -> list.getAdapter().getCount() > i);
		return list.getAdapter().getView(i, null, list);
	}

	static String unitId(MainActivity main) {
		return ((ContactInfo) ((ListView) main.findViewById(R.id.org_list)).getAdapter().getItem(1)).getId();
	}

	/** "name|name|…" of a list's rows. */
	static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(b.length() == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tv_name)).getText());
		}
		return b.toString();
	}

	/** The contacts tab reloads its unit tree (as on an organisation change) and shows expected. */
	static void tree(MainActivity main, String expected) throws Exception {
		main.sendBroadcast(new Intent("action_orgzniztion_changed"));
		TestServer.await(() -> expected.equals(names(main.findViewById(R.id.org_list))));
	}

	/** A user with a unit of his own, made through CreateSysAndUnitActivity; the contacts tab shows it. */
	static MainActivity unitOwner(String phone, String sys, String unit) throws Exception {
		MainActivity main = user(phone, "Owner " + phone);
		CreateSysAndUnitActivity create = Robolectric.buildActivity(CreateSysAndUnitActivity.class,
				new Intent().putExtra("parentId", 0L)).setup().get();
		text(create, R.id.create_sys_name_et, sys);
		text(create, R.id.create_unit_name_et, unit);
		click(create, R.id.right_layout);
		toast("单位创建成功！");
		next();
		tree(main, sys + "|" + unit);
		return main;
	}

	/** The manage row of the owner's unit. */
	static ContactUnitAndDeptMannagerActivity manage(MainActivity owner) throws Exception {
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		return open(ContactUnitAndDeptMannagerActivity.class);
	}

	/** The owner's department screen for his unit (HomeOrganizationActivity, managing), members loaded. */
	static ActivityController<HomeOrganizationActivity> depts(MainActivity owner, int members) throws Exception {
		click(manage(owner), R.id.contact_dept_manager_rl);
		ActivityController<HomeOrganizationActivity> ctl = openCtl(HomeOrganizationActivity.class);
		ListView list = ctl.get().findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == members);
		return ctl;
	}

	/** Adds a department through AddDepartmentActivity; back on the department screen, it reloads. */
	static void addDept(ActivityController<HomeOrganizationActivity> home, String name) throws Exception {
		click(home.get(), R.id.tv_add_department);
		AddDepartmentActivity add = open(AddDepartmentActivity.class);
		click(add, R.id.right_layout);
		assertEquals("内部机构名称不能为空!", toast());
		text(add, R.id.et_name, name);
		click(add, R.id.right_layout);
		toast("保存为内部机构成功！");
		assertEquals(true, add.isFinishing());
		restart(home);
	}

	/** The owner's unit code and dynamic password, as the unit info screen shows them. */
	static String[] codes(MainActivity owner) throws Exception {
		click(manage(owner), R.id.contact_unit_info_rl);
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
		click(join, R.id.btn_search);
		TestServer.await(() -> !before.contentEquals(unitName.getText()));
		ShadowToast.reset();
		click(join, R.id.user_join_member_rl);
		ok();
		TestServer.await(() -> toast() != null);
		return toast();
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

	/** F11 + F1 + F2: a unit created in an area (both names required) shows on the contacts tab; the
	 * system row opens the system's page, whose search finds the unit's members. */
	@Test
	public void createUnitInAreaShowsInTree() throws Exception {
		MainActivity main = user("13900180001", "Org One");
		CreateSysAndUnitActivity create = Robolectric.buildActivity(CreateSysAndUnitActivity.class,
				new Intent().putExtra("parentId", 0L)).setup().get();
		click(create, R.id.right_layout);
		assertEquals("系统名称不能为空", toast());
		text(create, R.id.create_sys_name_et, "Sys A");
		click(create, R.id.right_layout);
		assertEquals("单位名称不能为空", toast());
		text(create, R.id.create_unit_name_et, "Unit A");
		click(create, R.id.right_layout);
		toast("单位创建成功！");
		tree(main, "Sys A|Unit A");

		row(main, 0).findViewById(R.id.rl_qytxl).performClick();
		SysLookActivity sys = open(SysLookActivity.class);
		TextView sysName = sys.findViewById(R.id.sys_name_tv);
		TestServer.await(() -> "Sys A".contentEquals(sysName.getText()));
		click(sys, R.id.btn_search);
		assertEquals("请输入搜索内容", toast());
		text(sys, R.id.query, "Org");
		click(sys, R.id.btn_search);
		TestServer.await(() -> "Org One".equals(names(sys.findViewById(R.id.member_search_lv))));
	}

	/** F4 + F9 + F11: the owner reads the unit code and renews the dynamic password; another user joins
	 * through the contacts popup, by code (an application) and by password (at once), then is refused;
	 * the join screen also creates an internal organisation in the unit. */
	@Test
	public void joinUnitByCodeOrPassword() throws Exception {
		MainActivity owner = unitOwner("13900180011", "Sys J", "Unit J");
		click(manage(owner), R.id.contact_unit_info_rl);
		OrganizationInformationActivity info = open(OrganizationInformationActivity.class);
		TextView code = info.findViewById(R.id.last_org_code_tv), pwd = info.findViewById(R.id.org_dynamic_tv);
		TestServer.await(() -> code.length() == 10 && pwd.length() == 12);
		String oldPwd = pwd.getText().toString();
		click(info, R.id.org_replace_dynamic_tv);
		toast("更新口令成功！");
		String unitCode = code.getText().toString(), password = pwd.getText().toString();
		assertEquals(12, password.length());
		assertEquals(false, oldPwd.equals(password));

		MainActivity joiner = user("13900180012", "Joiner");
		ContactsFragment.currentInstance.getView().findViewById(R.id.right_layout).performClick();
		menu(1);
		UserJoinOrganizationActivit2 join = open(UserJoinOrganizationActivit2.class);
		TextView unitName = join.findViewById(R.id.first_unit_name_tv);
		text(join, R.id.query, "0000000000");
		click(join, R.id.btn_search);
		toast(join.getString(R.string.load_fail));
		text(join, R.id.query, unitCode);
		click(join, R.id.btn_search);
		TestServer.await(() -> "Unit J".contentEquals(unitName.getText()));
		click(join, R.id.user_join_member_rl);
		ok();
		toast("已申请加入该单位！");
		assertEquals("已申请加入该单位！", join(password));
		assertEquals("加入单位失败,您已经加入该单位!", join(password));
		tree(joiner, "Sys J|Unit J");

		click(join, R.id.user_create_orgnization_tv);
		CreateOrganizationActivity create = open(CreateOrganizationActivity.class);
		click(create, R.id.right_layout);
		assertEquals("内部机构不能为空", toast());
		text(create, R.id.create_org_name_et, "Lab");
		click(create, R.id.right_layout);
		TestServer.await(() -> shadowOf(create).peekNextStartedActivity() != null);
		Intent common = next();
		assertEquals(UserJoinOrganizationCommonActivity.class.getName(), common.getComponent().getClassName());
		assertEquals("Lab", common.getStringExtra("firstName"));
	}

	/** F3 + F6 + F2: the unit's department screen adds a department, lists it and the members, searches
	 * them, walks down and back by the breadcrumb (the owner, moved into it, manages it from its own row
	 * of the contacts tab: ContactDeptMannagerActivity); then the unit is disbanded. */
	@Test
	public void addDepartmentBrowseAndDisband() throws Exception {
		MainActivity owner = unitOwner("13900180021", "Sys D", "Unit D");
		ContactUnitAndDeptMannagerActivity manage = manage(owner);
		click(manage, R.id.contact_dept_manager_rl);
		ActivityController<HomeOrganizationActivity> homeCtl = openCtl(HomeOrganizationActivity.class);
		HomeOrganizationActivity home = homeCtl.get();
		ListView depts = home.findViewById(R.id.list), members = home.findViewById(R.id.member_list);
		TestServer.await(() -> "Owner 13900180021".equals(names(members)));
		addDept(homeCtl, "Office");
		TestServer.await(() -> "Office".equals(names(depts)));
		MemberTest.moveToDept(home, "Owner 13900180021", "Office");
		tree(owner, "Sys D|Unit D|Office");
		row(owner, 2).findViewById(R.id.ll_manage).performClick();
		ContactDeptMannagerActivity dept = open(ContactDeptMannagerActivity.class);
		assertEquals("Office", ((TextView) dept.findViewById(R.id.ease_title_bar_title)).getText().toString());
		click(dept, R.id.contact_dept_manager_rl);
		assertEquals("Office", ((Organization) next().getSerializableExtra("parameter")).getName());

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

		click(manage, R.id.contact_remove_unit_btn);
		ok();
		TestServer.await(manage::isFinishing);
		tree(owner, "");
	}

	/** The unit of the department screen picks its superior by the superior's dynamic password. */
	static void parent(ActivityController<HomeOrganizationActivity> homeCtl, String password) throws Exception {
		click(homeCtl.get(), R.id.tv_update_parent_org);
		press(DialogInterface.BUTTON_POSITIVE);
		SelectOrganizationsActivity select = open(SelectOrganizationsActivity.class);
		text(select, R.id.query, password);
		click(select, R.id.ll_search);
		ListView found = select.findViewById(R.id.list);
		TestServer.await(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		restart(homeCtl);
		press(DialogInterface.BUTTON_POSITIVE);
		toast("更改上级单位成功！");
	}

	/** The superior's admin sets the first department of his first subordinate unit as counterpart. */
	static void counterpart(MainActivity top) throws Exception {
		click(manage(top), R.id.contact_set_next_rl);
		ContactSetNextActivity setNext = open(ContactSetNextActivity.class);
		ExpandableListView depts = setNext.findViewById(R.id.contact_next_dept_elv);
		TestServer.await(() -> depts.getExpandableListAdapter() != null);
		depts.expandGroup(0);
		depts.performItemClick(depts.getExpandableListAdapter().getChildView(0, 0, true, null, depts), 1, 0);
		assertEquals("1个", ((TextView) setNext.findViewById(R.id.contact_confirm_select_dept_tv)).getText().toString());
		click(setNext, R.id.right_layout);
		toast("设置对口部门成功");
	}

	/** F8 + F16 + F13 + F12: a unit picks its superior by the superior's dynamic password and sees it
	 * as its superior unit; the superior sets a department of it as counterpart, which the counterpart
	 * screen then lists and opens. */
	@Test
	public void parentUnitAndCounterpartDepartments() throws Exception {
		MainActivity top = unitOwner("13900180031", "Sys P", "Unit P");
		String password = codes(top)[1], topId = unitId(top);
		MainActivity sub = unitOwner("13900180032", "Sys S", "Unit S");
		ActivityController<HomeOrganizationActivity> homeCtl = depts(sub, 1);
		addDept(homeCtl, "Desk");
		parent(homeCtl, password);
		assertEquals("Unit P", ((TextView) homeCtl.get().findViewById(R.id.tv_parent_org)).getText().toString());
		tree(sub, "Sys P|Unit P|Unit S");
		ExpandableListView last = Robolectric.buildActivity(LookLastUnitActivity.class, new Intent()
				.putExtra("organId", ((ContactInfo) ((ListView) sub.findViewById(R.id.org_list)).getAdapter().getItem(2)).getId()))
				.setup().get().findViewById(R.id.select_next_unit_elv);
		TestServer.await(() -> last.getExpandableListAdapter() != null);
		assertEquals("Unit P", ((SetLastDept) last.getExpandableListAdapter().getGroup(0)).getName());

		counterpart(again("13900180031"));

		DKDeptActivity dk = Robolectric.buildActivity(DKDeptActivity.class, new Intent().putExtra("organId", topId)).setup().get();
		ListView links = dk.findViewById(R.id.user_list);
		TestServer.await(() -> links.getAdapter() != null && links.getAdapter().getCount() > 1);
		links.performItemClick(null, 1, 1);
		assertEquals("Desk", ((Organization) next().getSerializableExtra("parameter")).getName());
	}

	/** F5: the admin renames his unit from the title-bar menu of its page (a short name is required);
	 * the page's title and the contacts tab follow. */
	@Test
	public void editOrganizationDetails() throws Exception {
		MainActivity owner = unitOwner("13900180041", "Sys F", "Unit F");
		HomeOrganizationActivity home = depts(owner, 1).get();
		click(home, R.id.right_layout);
		menu(0);
		Intent editIntent = next();
		EditOrganizationActivity edit = Robolectric.buildActivity(EditOrganizationActivity.class, editIntent).setup().get();
		TextView invalid = edit.findViewById(R.id.tv_appInvalidTime);
		TestServer.await(() -> invalid.length() > 0);
		text(edit, R.id.et_name, "Unit F2");
		click(edit, R.id.right_layout);
		assertEquals("单位简称不能为空!", toast());
		text(edit, R.id.et_name_short, "UF");
		click(edit, R.id.right_layout);
		toast("保存为单位成功！");
		shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Unit F2", ((TextView) home.findViewById(R.id.ease_title_bar_title)).getText().toString());
		tree(owner, "Sys F|Unit F2");
	}

	/** Picks a row of SelectOrganizationActivity, started from the merge screen. */
	static void pick(MergeOrganizationActivity merge, int row, int position) throws Exception {
		click(merge, row);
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
		MainActivity owner = unitOwner("13900180051", "Sys M", "Unit M");
		ActivityController<HomeOrganizationActivity> homeCtl = depts(owner, 1);
		addDept(homeCtl, "North");
		addDept(homeCtl, "South");
		MergeOrganizationActivity merge = Robolectric.buildActivity(MergeOrganizationActivity.class, new Intent()
				.putExtra("parameter", homeCtl.get().getIntent().getSerializableExtra("parameter"))).setup().get();
		View save = withText(merge.getWindow().getDecorView(), "保存");
		save.performClick();
		assertEquals("新的单位名称不能为空!", toast());
		click(merge, R.id.rl_name);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Centre");
		press(DialogInterface.BUTTON_POSITIVE);
		save.performClick();
		assertEquals("请选择被合并的组织!", toast());
		pick(merge, R.id.rl_merged_org, 0);
		pick(merge, R.id.rl_merging_org, 1);
		save.performClick();
		toast("合并组织成功！");
		restart(homeCtl);
		TestServer.await(() -> "Centre".equals(names(homeCtl.get().findViewById(R.id.list))));
	}

	/** F14: the old address book's menu joins a unit by its password (a malformed or wrong one is
	 * refused) and cannot initialise a unit that already has its administrator. */
	@Test
	public void oldAddressBookJoinAndInit() throws Exception {
		MainActivity owner = unitOwner("13900180061", "Sys Q", "Unit Q");
		String[] codes = codes(owner);
		MainActivity other = user("13900180062", "Old Timer");
		click(Robolectric.buildActivity(QytxlActivity.class).setup().get(), R.id.right_layout);
		menu(1);
		ActivityController<JoinOrganizationActivity> joinCtl = openCtl(JoinOrganizationActivity.class);
		JoinOrganizationActivity join = joinCtl.get();
		View save = withText(join.getWindow().getDecorView(), "保存");
		text(join, R.id.edittext, "123");
		save.performClick();
		assertEquals("单位码/口令输入错误!", toast());
		text(join, R.id.edittext, "000000000000");
		save.performClick();
		TestServer.await(() -> String.valueOf(toast()).startsWith("您输入的口令有误！"));
		text(join, R.id.edittext, codes[1]);
		save.performClick();
		TestServer.await(() -> shadowOf(join).peekNextStartedActivity() != null);
		ListView found = open(SelectOrganizationsActivity.class).findViewById(R.id.list);
		TestServer.await(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		restart(joinCtl);
		toast("加入单位成功！");
		tree(other, "Sys Q|Unit Q");

		InitOrganizationActivity init = Robolectric.buildActivity(InitOrganizationActivity.class).setup().get();
		View initSave = withText(init.getWindow().getDecorView(), "保存");
		text(init, R.id.edittext, "123");
		initSave.performClick();
		assertEquals("初始码为10位数字!", toast());
		text(init, R.id.edittext, codes[0]);
		initSave.performClick();
		toast("初始码已失效！");
	}

	/** Searches the code on the "v3" join screen and asks to join as principal. */
	static void joinV3(String code) throws Exception {
		UserJoinOrganizationActivit3 join = Robolectric.buildActivity(UserJoinOrganizationActivit3.class).setup().get();
		TextView name = join.findViewById(R.id.first_unit_name_tv);
		text(join, R.id.query, code);
		click(join, R.id.btn_search);
		TestServer.await(() -> "Unit W".contentEquals(name.getText()));
		click(join, R.id.user_zjoin_tv);
	}

	/** F16: the "v3" join screen applies to a unit by its code as principal; while the application
	 * waits, the screen only tells so. */
	@Test
	public void joinByCodeOnV3Screen() throws Exception {
		String code = codes(unitOwner("13900180071", "Sys W", "Unit W"))[0];
		user("13900180072", "Leader");
		joinV3(code);
		ok();
		toast("已申请加入该单位！");
		joinV3(code);
		assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString());
	}
}
