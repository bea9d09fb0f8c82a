package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynetor.easynotice.ui.AddDepartmentActivity;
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
		text(join, R.id.query, code);
		join.findViewById(R.id.btn_search).performClick();
		TestServer.await(() -> unitName.length() > 0);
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
		text(join, R.id.query, password);
		join.findViewById(R.id.btn_search).performClick();
		TestServer.await(() -> ShadowToast.shownToastCount() > 0 && unitName.length() > 0);
		join.findViewById(R.id.user_join_member_rl).performClick();
		ok();
		toast("已申请加入该单位！");
		ShadowToast.reset();
		join.findViewById(R.id.user_zjoin_tv).performClick();
		ok();
		toast("加入单位失败,您已经加入该单位!");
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
}
