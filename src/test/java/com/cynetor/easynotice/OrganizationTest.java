package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.ui.AddDepartmentActivity;
import com.cynetor.easynotice.ui.AddOrganizationActivity;
import com.cynetor.easynotice.ui.ContactSetNextActivity;
import com.cynetor.easynotice.ui.ContactDeptMannagerActivity;
import com.cynetor.easynotice.ui.ContactUnitAndDeptMannagerActivity;
import com.cynetor.easynotice.ui.ContactsFragment;
import com.cynetor.easynotice.ui.CreateOrganizationActivity;
import com.cynetor.easynotice.ui.CreateSysAndUnitActivity;
import com.cynetor.easynotice.ui.DKDeptActivity;
import com.cynetor.easynotice.ui.EditDeptActivity;
import com.cynetor.easynotice.ui.EditOrganizationActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.InitOrganizationActivity;
import com.cynetor.easynotice.ui.JoinOrganizationActivity;
import com.cynetor.easynotice.ui.LookLastUnitActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.MergeOrganizationActivity;
import com.cynetor.easynotice.ui.OrganizationInformationActivity;
import com.cynetor.easynotice.ui.OrganizationTwoCodeActivity;
import com.cynetor.easynotice.ui.QytxlActivity;
import com.cynetor.easynotice.ui.SelectOrganizationActivity;
import com.cynetor.easynotice.ui.SelectOrganizationsActivity;
import com.cynetor.easynotice.ui.SysLookActivity;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivit2;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivity;
import com.cynetor.easynotice.ui.UserJoinOrganizationActivit3;
import com.cynetor.easynotice.ui.UserJoinOrganizationCommonActivity;
import com.cynetor.easynotice.ui.ViewQrCodeOrgActivity;
import com.cynetor.easynotice.utils.DensityUtils;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
		ShadowToast.reset(); // an earlier owner's toast is not this one's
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
		// the form keeps no category or region, so it offers no pickers for them
		assertEquals(false, add.findViewById(R.id.rl_metadata).isShown() || add.findViewById(R.id.rl_region).isShown());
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

	/** a unit created in an area (both names required) shows on the contacts tab; the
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

	/** the owner reads the unit code and renews the dynamic password; another user joins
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
		// before a search the screen shows none of the rows that act on the unit found: no tap reads a unit
		for (int id : new int[]{R.id.user_join_member_rl, R.id.user_create_unit_area_tv}) {
			if (join.findViewById(id).isShown()) click(join, id);
		}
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

		// a system the server has no data for: creating an organisation in it is refused, not a crash
		UserJoinOrganizationCommonActivity none = Robolectric.buildActivity(UserJoinOrganizationCommonActivity.class,
				new Intent().putExtra("isLoadSys", true).putExtra("sysCode", "0000000000")).setup().get();
		toast(none.getString(R.string.not_data));
		ShadowToast.reset();
		click(none, R.id.user_create_orgnization_tv);
		assertEquals(none.getString(R.string.not_data), toast());
	}

	/** the unit's department screen adds a department, lists it and the members, searches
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

	/** a unit picks its superior by the superior's dynamic password and sees it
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

		ActivityController<DKDeptActivity> dkCtl = Robolectric.buildActivity(DKDeptActivity.class, new Intent().putExtra("organId", topId)).setup();
		ListView before = dkCtl.get().findViewById(R.id.user_list);
		TestServer.await(() -> before.getAdapter() != null && before.getAdapter().getCount() > 1);
		// the screen recreated (turned) lists the same departments
		dkCtl.recreate();
		DKDeptActivity dk = dkCtl.get();
		ListView links = dk.findViewById(R.id.user_list);
		TestServer.await(() -> links.getAdapter() != null && links.getAdapter().getCount() > 1);
		links.performItemClick(null, 1, 1);
		assertEquals("Desk", ((Organization) next().getSerializableExtra("parameter")).getName());

		// left before its lists come back: the requests fail only then, and that breaks nothing
		String port = System.getProperty("http.proxyPort");
		Dialog loading;
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ActivityController<DKDeptActivity> left = Robolectric.buildActivity(DKDeptActivity.class, new Intent().putExtra("organId", topId)).setup();
			loading = ShadowDialog.getLatestDialog();
			left.pause().stop().destroy();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		TestServer.await(() -> !loading.isShowing());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The department screen's "更改上级单位" by scanning: the scanner (a device) hands back the text it read. */
	static void scanParent(HomeOrganizationActivity home, String text) {
		click(home, R.id.tv_update_parent_org);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
	}

	/** by QR: a unit scans its superior's QR (as the server serves it) and, once confirmed, has it as
	 * its parent; a user's QR is not taken. */
	@Test
	public void changeParentByScanningItsQr() throws Exception {
		MainActivity top = unitOwner("13900180081", "Sys T", "Unit T");
		String qr = ContactTest.qrText(ContactTest.user("13900180081").getString("qr"));
		String unitQr = ContactTest.unitQrText(unitId(top));
		HomeOrganizationActivity home = depts(unitOwner("13900180082", "Sys U", "Unit U"), 1).get();
		scanParent(home, qr);
		assertEquals("您扫的二维码不能识别！", toast());
		scanParent(home, unitQr);
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "您确认要更改上级单位为[Unit T]吗?"
				.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		press(DialogInterface.BUTTON_POSITIVE);
		toast("更改上级单位成功！");
		TestServer.await(() -> "Unit T".contentEquals(((TextView) home.findViewById(R.id.tv_parent_org)).getText()));
	}

	/** the admin renames his unit from the title-bar menu of its page (a short name is required);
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

	/** Walks from the unit into its department at row i and opens the department's edit screen. */
	static EditDeptActivity editDept(HomeOrganizationActivity home, int i) throws Exception {
		ListView depts = home.findViewById(R.id.list);
		LinearLayout nav = home.findViewById(R.id.ll_organization_nav);
		depts.getAdapter().getView(i, null, depts).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(() -> nav.getChildCount() == 2);
		click(home, R.id.tv_del_department);
		return open(EditDeptActivity.class);
	}

	/** Back from the department to the unit by the breadcrumb; its department list shows expected. */
	static void unitDepts(HomeOrganizationActivity home, String expected) throws Exception {
		LinearLayout nav = home.findViewById(R.id.ll_organization_nav);
		nav.getChildAt(0).findViewById(R.id.tv_name).performClick();
		TestServer.await(() -> nav.getChildCount() == 1 && expected.equals(names(home.findViewById(R.id.list))));
	}

	/** a department's edit screen (reached inside it) refuses an empty name, renames it, and deletes
	 * it after a confirmation; the unit's department list follows. */
	@Test
	public void renameAndDeleteDepartment() throws Exception {
		ActivityController<HomeOrganizationActivity> homeCtl = depts(unitOwner("13900260011", "Sys E", "Unit E"), 1);
		HomeOrganizationActivity home = homeCtl.get();
		addDept(homeCtl, "Desk");
		addDept(homeCtl, "Hall");
		TestServer.await(() -> "Desk|Hall".equals(names(home.findViewById(R.id.list))));
		EditDeptActivity edit = editDept(home, 0);
		assertEquals("Desk", ((TextView) edit.findViewById(R.id.dept_name_et)).getText().toString());
		text(edit, R.id.dept_name_et, "");
		click(edit, R.id.right_layout);
		assertEquals("内部机构名称不能为空!", toast());
		text(edit, R.id.dept_name_et, "Front");
		click(edit, R.id.right_layout);
		TestServer.await(edit::isFinishing);
		unitDepts(home, "Front|Hall");

		EditDeptActivity delete = editDept(home, 1);
		assertEquals("Hall", ((TextView) delete.findViewById(R.id.dept_name_et)).getText().toString());
		EditDeptActivity stale = Robolectric.buildActivity(EditDeptActivity.class, delete.getIntent()).setup().get();
		click(delete, R.id.delete_dept_btn);
		ok();
		TestServer.await(delete::isFinishing);
		unitDepts(home, "Front");
		// a second screen on the deleted department: the server refuses its save, and its loading dialog goes
		TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		text(stale, R.id.dept_name_et, "Gone");
		click(stale, R.id.right_layout);
		Dialog saving = ShadowDialog.getLatestDialog();
		TestServer.await(() -> "".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, saving.isShowing());
		assertEquals(false, stale.isFinishing());
	}

	/** the unit's QR, from its info screen (with the expiry date; the save menu keeps the
	 * picture) and from its details editor (valid-until text; a long press saves it to the gallery). */
	@Test
	public void unitQrScreens() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's gallery storage
		MainActivity owner = unitOwner("13900260021", "Sys R", "Unit R");
		click(manage(owner), R.id.contact_unit_info_rl);
		OrganizationInformationActivity info = open(OrganizationInformationActivity.class);
		TextView code = info.findViewById(R.id.last_org_code_tv);
		TestServer.await(() -> code.length() == 10);
		click(info, R.id.org_two_code_rl);
		OrganizationTwoCodeActivity two = open(OrganizationTwoCodeActivity.class);
		assertEquals("Unit R", ((TextView) two.findViewById(R.id.org_name_tv)).getText().toString());
		TextView expiry = two.findViewById(R.id.org_overdue_time_tv);
		TestServer.await(() -> expiry.getText().toString().matches("过期时间：\\d{4}-\\d{2}-\\d{2}"));
		qr(two.findViewById(R.id.org_two_code_iv));
		click(two, R.id.right_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_tv).performClick();
		File kept = saved();
		assertEquals(new File(DensityUtils.getCacheDir(two), "qr.png"), kept);
		assertEquals(true, read(kept).contains("\"uniqueCode\":\"" + code.getText() + "\""));

		HomeOrganizationActivity home = depts(owner, 1).get();
		click(home, R.id.right_layout);
		menu(0);
		EditOrganizationActivity edit = Robolectric.buildActivity(EditOrganizationActivity.class, next()).setup().get();
		click(edit, R.id.org_qr);
		ViewQrCodeOrgActivity view = open(ViewQrCodeOrgActivity.class);
		TextView valid = view.findViewById(R.id.tv_content);
		TestServer.await(() -> valid.getText().toString().matches("该二维码\\d+月\\d+日前有效"));
		assertEquals("Unit R", ((TextView) view.findViewById(R.id.tv_userName)).getText().toString());
		ImageView image = view.findViewById(R.id.user_qr);
		qr(image);
		image.performLongClick();
		ShadowToast.reset();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已保存二维码图片到相册", toast());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "easynotice/savePic/qr/qr/org"
				+ unitId(owner) + ".png"), saved());
	}

	/** Waits until the image view shows the server's QR picture (200 px square) in place of its placeholder. */
	static void qr(ImageView image) throws Exception {
		TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
	}

	/** The text a saved QR picture encodes. */
	static String read(File png) throws Exception {
		return ContactTest.decodeQr(ImageIO.read(png));
	}

	/** The file of the latest media-scan broadcast (a saved picture); it is not empty. */
	static File saved() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = sent.stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
				.reduce((a, b) -> b).get();
		File f = new File(scan.getData().getPath());
		assertEquals(true, f.length() > 0);
		return f;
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

	/** two departments of a unit merge into one under a new name (name and both picks required). */
	@Test
	public void mergeDepartments() throws Exception {
		MainActivity owner = unitOwner("13900180051", "Sys M", "Unit M");
		ActivityController<HomeOrganizationActivity> homeCtl = depts(owner, 1);
		addDept(homeCtl, "North");
		addDept(homeCtl, "South");
		MergeOrganizationActivity merge = Robolectric.buildActivity(MergeOrganizationActivity.class, new Intent()
				.putExtra("parameter", homeCtl.get().getIntent().getSerializableExtra("parameter"))).setup().get();
		ContactTest.click(ContactTest.root(merge), "保存");
		assertEquals("新的单位名称不能为空!", toast());
		click(merge, R.id.rl_name);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Centre");
		press(DialogInterface.BUTTON_POSITIVE);
		ContactTest.click(ContactTest.root(merge), "保存");
		assertEquals("请选择被合并的组织!", toast());
		pick(merge, R.id.rl_merged_org, 0);
		pick(merge, R.id.rl_merging_org, 1);
		ContactTest.click(ContactTest.root(merge), "保存");
		toast("合并组织成功！");
		restart(homeCtl);
		TestServer.await(() -> "Centre".equals(names(homeCtl.get().findViewById(R.id.list))));
	}

	/** the old address book's menu joins a unit by its password (a malformed or wrong one is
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
		text(join, R.id.edittext, "123");
		ContactTest.click(ContactTest.root(join), "保存");
		assertEquals("单位码/口令输入错误!", toast());
		text(join, R.id.edittext, "000000000000");
		ContactTest.click(ContactTest.root(join), "保存");
		TestServer.await(() -> String.valueOf(toast()).startsWith("您输入的口令有误！"));
		text(join, R.id.edittext, codes[1]);
		ContactTest.click(ContactTest.root(join), "保存");
		TestServer.await(() -> shadowOf(join).peekNextStartedActivity() != null);
		ListView found = open(SelectOrganizationsActivity.class).findViewById(R.id.list);
		TestServer.await(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		restart(joinCtl);
		toast("加入单位成功！");
		tree(other, "Sys Q|Unit Q");

		InitOrganizationActivity init = Robolectric.buildActivity(InitOrganizationActivity.class).setup().get();
		text(init, R.id.edittext, "123");
		ContactTest.click(ContactTest.root(init), "保存");
		assertEquals("初始码为10位数字!", toast());
		text(init, R.id.edittext, codes[0]);
		ContactTest.click(ContactTest.root(init), "保存");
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

	/** the "v3" join screen applies to a unit by its code as principal; while the application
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


	/** The names of the units a list shows, "|"-separated (header and footer rows skipped). */
	static String units(ListView list) {
		StringBuilder b = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Organization) {
				b.append(b.length() == 0 ? "" : "|").append(((Organization) a.getItem(i)).getName());
			}
		}
		return b.toString();
	}

	/** Creates a public top-level unit ("公开") from the old address book's menu. */
	static void addPublicUnit(String name) throws Exception {
		ActivityController<QytxlActivity> book = Robolectric.buildActivity(QytxlActivity.class).setup();
		click(book.get(), R.id.right_layout);
		menu(0);
		AddOrganizationActivity add = open(AddOrganizationActivity.class);
		text(add, R.id.et_name, name);
		text(add, R.id.et_name_short, "short");
		click(add, R.id.secretType_1);
		click(add, R.id.right_layout);
		toast("保存为单位成功！");
		assertEquals(true, add.isFinishing());
	}

	/** the old address book's menu creates a unit (name without special characters and short
	 * name required); the book's list reloads with it, and the contacts tab shows it (outside any
	 * system, the unit heads its own tree). */
	@Test
	public void oldAddressBookAddsUnit() throws Exception {
		MainActivity main = user("13900270001", "Book Keeper");
		ActivityController<QytxlActivity> book = Robolectric.buildActivity(QytxlActivity.class).setup();
		click(book.get(), R.id.right_layout);
		menu(0);
		AddOrganizationActivity add = open(AddOrganizationActivity.class);
		click(add, R.id.right_layout);
		assertEquals("单位名称不能为空!", toast());
		text(add, R.id.et_name, "Unit #27");
		click(add, R.id.right_layout);
		assertEquals("单位名称不能有特殊字符!", toast());
		text(add, R.id.et_name, "Book Unit");
		click(add, R.id.right_layout);
		assertEquals("单位简称不能为空!", toast());
		text(add, R.id.et_name_short, "BU");
		click(add, R.id.right_layout);
		toast("保存为单位成功！");
		assertEquals(true, add.isFinishing());
		restart(book);
		ListView list = book.get().findViewById(R.id.list);
		TestServer.await(() -> "Book Unit".equals(units(list)));
		tree(main, "Book Unit|Book Unit");
	}

	/** The old join screen, opened as a caller with no unit opens it, once its public list holds the unit. */
	static UserJoinOrganizationActivity joinScreen(String unit) throws Exception {
		UserJoinOrganizationActivity join = Robolectric.buildActivity(UserJoinOrganizationActivity.class,
				new Intent().putExtra("parameter", "")).setup().get();
		ListView open = join.findViewById(R.id.public_list);
		TestServer.await(() -> ("|" + units(open) + "|").contains("|" + unit + "|"));
		return join;
	}

	/** the old join screen lists the public units; a wrong unit code is told, a search by name
	 * finds a unit that the user joins at once, and joining it again from the public list is refused. */
	@Test
	public void joinPublicOrSearchedUnit() throws Exception {
		user("13900270011", "Open Owner");
		addPublicUnit("Open 1390027");
		MainActivity joiner = user("13900270012", "Open Joiner");
		UserJoinOrganizationActivity join = joinScreen("Open 1390027");
		TextView told = join.findViewById(R.id.tv_confirmed);
		assertEquals("公开的单位", told.getText().toString());
		text(join, R.id.query, "0000000000");
		click(join, R.id.btn_search);
		TestServer.await(() -> "您输入的单位码有误，请核对后重新输入".contentEquals(told.getText()));
		text(join, R.id.query, "Open 1390027");
		click(join, R.id.btn_search);
		ListView found = join.findViewById(R.id.list);
		TestServer.await(() -> "Open 1390027".equals(units(found)));
		found.performItemClick(null, 0, 0);
		ok();
		toast("加入单位成功！");
		assertEquals(true, join.isFinishing());
		tree(joiner, "Open 1390027|Open 1390027");

		ListView open = joinScreen("Open 1390027").findViewById(R.id.public_list);
		int row = 0;
		while (!"Open 1390027".equals(((Organization) open.getAdapter().getItem(row)).getName())) {
			row++;
		}
		open.performItemClick(null, row, row);
		ok();
		toast("加入组织失败,您已经加入该组织!");
	}
}
