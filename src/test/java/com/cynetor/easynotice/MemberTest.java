package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.ContactInfo;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.ui.AddDepartmentActivity;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.ConfirmMemberActivity;
import com.cynetor.easynotice.ui.SelectNotifyPeopleActivity;
import com.cynetor.easynotice.ui.SelectTransferPeopleActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.ui.SelectMebmerOrgActivity;
import com.cynetor.easynotice.ui.ViewOragnizationUserDetailsActivity;
import com.cynetor.easynotice.ui.ApplyActivity;
import com.cynetor.easynotice.ui.ApplyAuthManagerActivity;
import com.cynetor.easynotice.ui.LaunchAuthActivity;
import com.cynetor.easynotice.ui.LookAuthActivity;
import com.cynetor.easynotice.ui.AuthActivity;
import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.ui.ContactUnitAndDeptMannagerActivity;
import com.cynetor.easynotice.ui.EditMemberActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.ModifyJobLevelActivity;
import com.cynetor.easynotice.ui.OrganizationAuthActivity;
import com.cynetor.easynotice.ui.ConversationListFragment;
import com.cynetor.easynotice.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

/** G: members of a unit, reviews of applications, certification. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/** The text of a review row: name, what it applies for, its state. */
	static String review(ListView list, int i) {
		View row = list.getAdapter().getView(i + ((android.widget.HeaderViewListAdapter) list.getAdapter()).getHeadersCount(), null, list);
		TextView auth = row.findViewById(R.id.tv_auth);
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_content)).getHint()
				+ " " + (auth.getVisibility() == View.VISIBLE ? auth.getHint() : "") ;
	}

	/** G5: applications by code show as a red dot on the conversations tab and in the member review tab;
	 * the admin approves one and rejects another, and the applicants' units follow. */
	@Test
	public void reviewApplications() throws Exception {
		MainActivity owner = unitOwner("13900170001", "Sys R", "Unit R");
		String code = codes(owner)[0];
		View dot = owner.findViewById(R.id.auth_red_dot);
		TestServer.await(() -> dot.getVisibility() == View.GONE);
		user("13900170002", "Applicant A");
		assertEquals("已申请加入该单位！", join(code));
		user("13900170003", "Applicant B");
		assertEquals("已申请加入该单位！", join(code));

		owner = again("13900170001");
		View dot2 = owner.findViewById(R.id.auth_red_dot);
		TestServer.await(() -> dot2.getVisibility() == View.VISIBLE);
		owner.findViewById(R.id.auth_ll).performClick();
		AuthActivity auth = open(AuthActivity.class);
		ListView list = auth.findViewById(R.id.org_list);
		TestServer.await(() -> list.getAdapter().getCount() > 2);
		assertEquals("Applicant A 申请加入单位[Unit R] ", review(list, 0));
		assertEquals("Applicant B 申请加入单位[Unit R] ", review(list, 1));
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.btn_auth).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> review(list, 0).endsWith("已通过"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_auth).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.await(() -> review(list, 1).endsWith("已被拒绝"));

		MainActivity a = again("13900170002");
		assertEquals("Sys R|Unit R", tree(a));
		again("13900170003");
		ListView mine = Robolectric.buildActivity(ApplyActivity.class).setup().get().findViewById(R.id.org_list);
		TestServer.await(() -> mine.getAdapter().getCount() > 2);
		assertEquals("Applicant B 申请加入单位[Unit R] 已被拒绝", review(mine, 0));
	}

	/** The owner's department screen for his unit (HomeOrganizationActivity, managing), members loaded. */
	static ActivityController<HomeOrganizationActivity> manageDepts(MainActivity owner, int members) throws Exception {
		row(owner, 1).findViewById(R.id.ll_manage).performClick();
		open(ContactUnitAndDeptMannagerActivity.class).findViewById(R.id.contact_dept_manager_rl).performClick();
		ActivityController<HomeOrganizationActivity> ctl = Robolectric.buildActivity(HomeOrganizationActivity.class, next()).setup();
		ListView list = ctl.get().findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == members);
		return ctl;
	}

	/** "name job auth" of a member row. */
	static String member(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_job)).getText()
				+ " " + ((TextView) row.findViewById(R.id.tv_auth)).getText();
	}

	/** G2 + G3: the admin makes a member a sender and a principal with a post (not his own authority),
	 * then removes him from the unit. */
	@Test
	public void editAndRemoveMember() throws Exception {
		MainActivity owner = unitOwner("13900170011", "Sys E", "Unit E");
		String password = codes(owner)[1];
		user("13900170012", "Member M");
		assertEquals("已申请加入该单位！", join(password));
		owner = again("13900170011");
		ActivityController<HomeOrganizationActivity> home = manageDepts(owner, 2);
		ListView list = home.get().findViewById(R.id.member_list);
		int m = member(list, 0).startsWith("Member M") ? 0 : 1;

		list.getAdapter().getView(1 - m, null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity self = open(EditMemberActivity.class);
		self.findViewById(R.id.edit_member_org_auth_rl).performClick();
		assertEquals("不能编辑自己的权限", ShadowToast.getTextOfLatestToast());

		list.getAdapter().getView(m, null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity edit = open(EditMemberActivity.class);
		edit.findViewById(R.id.edit_member_org_auth_rl).performClick();
		Intent authIntent = next();
		OrganizationAuthActivity auth = Robolectric.buildActivity(OrganizationAuthActivity.class, authIntent).setup().get();
		auth.findViewById(R.id.org_auth_send_rl).performClick();
		shadowOf(edit).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals("发报员", ((TextView) edit.findViewById(R.id.edit_member_user_type_tv)).getText().toString());
		edit.findViewById(R.id.edit_member_job_level_rl).performClick();
		Intent levelIntent = next();
		ModifyJobLevelActivity level = Robolectric.buildActivity(ModifyJobLevelActivity.class, levelIntent).setup().get();
		level.findViewById(R.id.modify_job_level_z_rl).performClick();
		shadowOf(edit).receiveResult(levelIntent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		edit.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择职务!", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.edit_member_job_position_tv, "Chief");
		((CheckBox) edit.findViewById(R.id.edit_member_leader_mode_cb)).setChecked(true);
		edit.findViewById(R.id.right_layout).performClick();
		toast("保存成功！");
		home.pause().stop().restart().start().resume();
		TestServer.await(() -> member(list, m).equals("Member M 负责人 正 发报员") || member(list, 1 - m).equals("Member M 负责人 正 发报员"));

		int m2 = member(list, 0).startsWith("Member M") ? 0 : 1;
		list.getAdapter().getView(m2, null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity remove = open(EditMemberActivity.class);
		remove.findViewById(R.id.edit_member_delete_tv).performClick();
		ok();
		TestServer.await(remove::isFinishing);
		home.pause().stop().restart().start().resume();
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(true, member(list, 0).startsWith("Owner"));
	}

	/** G4: a member looks at the unit's admin from the unit's page: profile and unit; a friend request
	 * goes out only with a reason; chat and notice open for him. */
	@Test
	public void viewMemberAndReachHim() throws Exception {
		MainActivity owner = unitOwner("13900170021", "Sys V", "Unit V");
		String password = codes(owner)[1];
		MainActivity viewer = user("13900170022", "Viewer");
		assertEquals("已申请加入该单位！", join(password));
		viewer.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals("Sys V|Unit V", tree(viewer));
		row(viewer, 1).findViewById(R.id.rl_qytxl).performClick();
		HomeOrganizationActivity home = open(HomeOrganizationActivity.class);
		ListView list = home.findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		int o = member(list, 0).startsWith("Owner") ? 0 : 1;
		list.getAdapter().getView(o, null, list).findViewById(R.id.ll_qytxl).performClick();
		LookMemberInfoActivity look = open(LookMemberInfoActivity.class);
		TextView name = look.findViewById(R.id.look_member_user_name_tv), unit = look.findViewById(R.id.look_member_org_name_tv);
		TestServer.await(() -> "Owner 13900170021".contentEquals(name.getText()) && "Unit V".contentEquals(unit.getText()));

		look.findViewById(R.id.look_member_add_firend_rl).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowToast.reset();
		((EditText) shadowOf(dialog).getView()).setText(" ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		((EditText) shadowOf(dialog).getView()).setText("hello");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(look.getString(R.string.send_successful));

		look.findViewById(R.id.look_member_send_message_btn).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		look.findViewById(R.id.look_member_send_notice_btn).performClick();
		Intent notice = next();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(chat.getStringExtra("userId"), notice.getStringExtra("userId"));
	}

	/** G6: a member applies to be certified as the unit's administrator (fields checked), sees it
	 * pending, the admin certifies it from the review list, and the member then manages the unit. */
	@Test
	public void certifyAdministrator() throws Exception {
		MainActivity owner = unitOwner("13900170031", "Sys C", "Unit C");
		String password = codes(owner)[1];
		MainActivity member = user("13900170032", "Candidate");
		assertEquals("已申请加入该单位！", join(password));
		member.sendBroadcast(new Intent("action_orgzniztion_changed"));
		assertEquals("Sys C|Unit C", tree(member));
		ListView tree = member.findViewById(R.id.org_list);
		String unitId = ((ContactInfo) tree.getAdapter().getItem(1)).getId();
		assertEquals(View.GONE, row(member, 1).findViewById(R.id.ll_manage).getVisibility());

		ApplyAuthManagerActivity apply = Robolectric.buildActivity(ApplyAuthManagerActivity.class,
				new Intent().putExtra("organId", unitId)).setup().get();
		apply.findViewById(R.id.btn_commit_auth).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		text(apply, R.id.leader_name_et, "Can Di Date");
		apply.findViewById(R.id.btn_commit_auth).performClick();
		assertEquals("座机号不能为空", ShadowToast.getTextOfLatestToast());
		text(apply, R.id.leader_tel_et, "010-5551234");
		text(apply, R.id.leader_phone_et, "12345");
		apply.findViewById(R.id.btn_commit_auth).performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		text(apply, R.id.leader_phone_et, "13900170032");
		apply.findViewById(R.id.btn_commit_auth).performClick();
		toast("申请已发送");
		assertEquals(true, apply.isFinishing());
		LaunchAuthActivity launch = Robolectric.buildActivity(LaunchAuthActivity.class,
				new Intent().putExtra("organId", unitId)).setup().get();
		TextView state = launch.findViewById(R.id.deal_status_tv);
		TestServer.await(() -> "审核中".contentEquals(state.getText()));

		owner = again("13900170031");
		owner.findViewById(R.id.auth_ll).performClick();
		ListView list = open(AuthActivity.class).findViewById(R.id.org_list);
		TestServer.await(() -> list.getAdapter().getCount() > 1);
		UserOrganizationReview review = (UserOrganizationReview) list.getAdapter().getItem(1);
		LookAuthActivity look = Robolectric.buildActivity(LookAuthActivity.class,
				new Intent().putExtra("userOrganReview", review)).setup().get();
		assertEquals("姓名全称：Can Di Date", ((TextView) look.findViewById(R.id.leader_name_tv)).getText().toString());
		look.findViewById(R.id.btn_auth).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(look::isFinishing);

		member = again("13900170032");
		assertEquals("Sys C|Unit C", tree(member));
		assertEquals(View.VISIBLE, row(member, 1).findViewById(R.id.ll_manage).getVisibility());
	}

	/** G7: the admin moves a member into a department (not into none) from the member's details;
	 * the department's page then lists him. */
	@Test
	public void moveMemberToDepartment() throws Exception {
		MainActivity owner = unitOwner("13900170041", "Sys G", "Unit G");
		String password = codes(owner)[1];
		user("13900170042", "Mover");
		assertEquals("已申请加入该单位！", join(password));
		owner = again("13900170041");
		ActivityController<HomeOrganizationActivity> homeCtl = manageDepts(owner, 2);
		HomeOrganizationActivity home = homeCtl.get();
		home.findViewById(R.id.tv_add_department).performClick();
		AddDepartmentActivity add = open(AddDepartmentActivity.class);
		text(add, R.id.et_name, "Depot");
		add.findViewById(R.id.right_layout).performClick();
		toast("保存为内部机构成功！");
		homeCtl.pause().stop().restart().start().resume();
		ListView depts = home.findViewById(R.id.list), members = home.findViewById(R.id.member_list);
		TestServer.await(() -> depts.getAdapter().getCount() == 1);
		int m = member(members, 0).startsWith("Mover") ? 0 : 1;

		ViewOragnizationUserDetailsActivity details = Robolectric.buildActivity(ViewOragnizationUserDetailsActivity.class,
				new Intent().putExtra("parameter", (UserOrganization) members.getAdapter().getItem(m))
						.putExtra("organization", home.getIntent().getSerializableExtra("parameter"))).setup().get();
		TestServer.await(() -> {
			details.findViewById(R.id.rl_dept).performClick();
			return shadowOf(details).peekNextStartedActivity() != null;
		});
		SelectMebmerOrgActivity select = open(SelectMebmerOrgActivity.class);
		ListView orgs = select.findViewById(R.id.member_list);
		TestServer.await(() -> orgs.getAdapter().getCount() == 1);
		select.findViewById(R.id.right_layout).performClick();
		assertEquals("至少选择一个内部机构!", ShadowToast.getTextOfLatestToast());
		orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.ll_next).performClick();
		TestServer.await(() -> orgs.getAdapter().getCount() == 1 && "Depot".contentEquals(
				((TextView) orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.contact_mygroup_am_name)).getText()));
		orgs.performItemClick(orgs.getAdapter().getView(0, null, orgs), 0, 0);
		select.findViewById(R.id.right_layout).performClick();
		TestServer.await(select::isFinishing);

		depts.getAdapter().getView(0, null, depts).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(() -> depts.getAdapter().getCount() == 0 && members.getAdapter().getCount() == 1);
		assertEquals(true, member(members, 0).startsWith("Mover"));
	}

	/** G1: the admin adds a picked user to his unit through the member picker's confirmation screen
	 * (not with nobody picked); the unit's page then lists him. */
	@Test
	public void addMembersToUnit() throws Exception {
		user("13900170051", "Newcomer");
		String newcomer = String.valueOf(PrefsManager.getInstance().getId());
		MainActivity owner = unitOwner("13900170052", "Sys N", "Unit N");
		ActivityController<HomeOrganizationActivity> home = manageDepts(owner, 1);
		home.get().findViewById(R.id.tv_add_member).performClick();
		Intent confirmIntent = next();
		ActivityController<ConfirmMemberActivity> confirmCtl = Robolectric.buildActivity(ConfirmMemberActivity.class, confirmIntent).setup();
		ConfirmMemberActivity confirm = confirmCtl.get();
		assertEquals(SelectNotifyPeopleActivity.class.getName(), next().getComponent().getClassName());
		confirm.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
		SortModel picked = new SortModel();
		picked.setId(newcomer);
		picked.setContactName("Newcomer");
		AddReceiverActivity.selectedMap.put(newcomer, picked);
		confirmCtl.pause().stop().restart().start().resume();
		confirm.findViewById(R.id.right_layout).performClick();
		shadowOf(home.get()).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		ListView list = home.get().findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(true, member(list, 0).startsWith("Newcomer") || member(list, 1).startsWith("Newcomer"));
	}

	/** F16: the admin hands his unit to a member (someone must be picked, not himself); the member
	 * then manages the unit and the former admin no longer does. */
	@Test
	public void transferAdministrator() throws Exception {
		MainActivity owner = unitOwner("13900170061", "Sys T", "Unit T");
		String password = codes(owner)[1];
		String unitId = ((ContactInfo) ((ListView) owner.findViewById(R.id.org_list)).getAdapter().getItem(1)).getId();
		user("13900170062", "Heir");
		assertEquals("已申请加入该单位！", join(password));
		owner = again("13900170061");
		SelectTransferPeopleActivity pick = Robolectric.buildActivity(SelectTransferPeopleActivity.class, new Intent()
				.putExtra("organId", unitId).putExtra("deptId", unitId).putExtra("isManage", true)).setup().get();
		ListView people = pick.findViewById(R.id.member_list);
		TestServer.await(() -> people.getAdapter().getCount() == 2);
		pick.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择要转让的人", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			View row = people.getAdapter().getView(i, null, people);
			boolean heir = "Heir".contentEquals(((TextView) row.findViewById(R.id.select_username_tv)).getText());
			row.performClick();
			if (!heir) {
				pick.findViewById(R.id.right_layout).performClick();
				assertEquals("不能转给自己", ShadowToast.getTextOfLatestToast());
			}
		}
		for (int i = 0; i < 2; i++) {
			View row = people.getAdapter().getView(i, null, people);
			if ("Heir".contentEquals(((TextView) row.findViewById(R.id.select_username_tv)).getText())) {
				row.performClick();
			}
		}
		pick.findViewById(R.id.right_layout).performClick();
		TestServer.await(pick::isFinishing);
		MainActivity former = owner;
		former.sendBroadcast(new Intent("action_orgzniztion_changed"));
		TestServer.await(() -> row(former, 1).findViewById(R.id.ll_manage).getVisibility() == View.GONE);
		MainActivity heir = again("13900170062");
		assertEquals("Sys T|Unit T", tree(heir));
		assertEquals(View.VISIBLE, row(heir, 1).findViewById(R.id.ll_manage).getVisibility());
	}
}
