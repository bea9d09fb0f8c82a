/*
 * Robolectric tests that drive the app's member screens against TestServer: joining a unit,
 * reviewing applications, editing, moving, adding and removing members, certifying and handing
 * over the administrator, and managing a unit on the v3 screen. Each test signs up its own users,
 * with phone numbers no other test uses, and builds units through the shared steps of
 * OrganizationTest. It then builds each next screen from the intent the previous one started
 * (next, open) and returns results with receiveResult. Server replies come later, so checks on
 * lists, toasts and finishing screens are wrapped in TestServer.await. The row readers review,
 * member and find turn list rows into the strings the assertions compare; OrganizationTest also
 * uses moveToDept.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.ContactTest.next;
import static com.cynetor.easynotice.OrganizationTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.ui.AddNotifyToActivity;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.ApplyActivity;
import com.cynetor.easynotice.ui.ApplyAuthManagerActivity;
import com.cynetor.easynotice.ui.AuthActivity;
import com.cynetor.easynotice.ui.ChatActivity;
import com.cynetor.easynotice.ui.ConfirmMemberActivity;
import com.cynetor.easynotice.ui.ContactDeptMannagerActivity;
import com.cynetor.easynotice.ui.CreateOrganizationActivity;
import com.cynetor.easynotice.ui.CreateSysAndUnitActivity;
import com.cynetor.easynotice.ui.EditMemberActivity;
import com.cynetor.easynotice.ui.HomeOrganizationActivity;
import com.cynetor.easynotice.ui.LaunchAuthActivity;
import com.cynetor.easynotice.ui.LookAuthActivity;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.ui.LookSameUnitActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.ModifyJobLevelActivity;
import com.cynetor.easynotice.ui.OrganizationAuthActivity;
import com.cynetor.easynotice.ui.OrganizationManagerActivity;
import com.cynetor.easynotice.ui.SelectMebmerOrgActivity;
import com.cynetor.easynotice.ui.SelectNotifyPeopleActivity;
import com.cynetor.easynotice.ui.SelectTransferPeopleActivity;
import com.cynetor.easynotice.ui.ViewOragnizationUserDetailsActivity;
import com.cynetor.easynotice.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** members of a unit, reviews of applications, certification. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/** A review row (after the list's header): name, what it applies for, its state. */
	static String review(ListView list, int i) {
		// The review list carries header rows, so review i sits at adapter position i plus the
		// header count. The cast holds only for a ListView whose adapter is wrapped in
		// HeaderViewListAdapter, which happens once headers or footers are added.
		View row = list.getAdapter().getView(i + ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount(), null, list);
		// The state label counts only when visible, so a pending review ends in a blank:
		// "Applicant A 申请加入单位[Unit R] ".
		TextView auth = row.findViewById(R.id.tv_auth);
		// The name is read as text, but the content and state are read from hints.
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_content)).getHint()
				+ " " + (auth.getVisibility() == View.VISIBLE ? auth.getHint() : "");
	}

	/** "name job auth" of a member row. */
	static String member(ListView list, int i) {
		// Member rows have no header offset, and an empty authority leaves a trailing blank, as in
		// "Member M 负责人 正 ".
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_job)).getText()
				+ " " + ((TextView) row.findViewById(R.id.tv_auth)).getText();
	}

	/** The row index of the member whose name starts with name. */
	static int find(ListView list, String name) {
		// This assumes a list of two members: when row 0 does not match, row 1 is returned
		// unchecked. Callers use 1 - find(...) to get the other member's row.
		return member(list, 0).startsWith(name) ? 0 : 1;
	}

	/** An owner's unit with a second member, who joined by the dynamic password; logged in as the owner again. */
	static MainActivity unitWithMember(String owner, String unit, String member, String name) throws Exception {
		// codes returns {unit code, dynamic password}. Joining by the password, index 1, admits
		// the member, which is why depts(..., 2) later finds two members.
		String password = codes(unitOwner(owner, "Sys " + unit, unit))[1];
		// Signs up and logs in as the member, so the join runs under his session.
		user(member, name);
		// A join by password shows the same toast as an application by code.
		assertEquals("已申请加入该单位！", join(password));
		// The owner's fresh MainActivity is returned, and callers pass it on to depts or tree.
		return again(owner);
	}

	/** From his details screen, the admin moves the member named name into the unit's only department, dept
	 * (not into none). */
	static void moveToDept(HomeOrganizationActivity home, String name, String dept) throws Exception {
		ListView members = home.findViewById(R.id.member_list);
		// The details screen is built directly: the member row's UserOrganization goes in as
		// "parameter", and the unit comes from the home screen's own intent.
		ViewOragnizationUserDetailsActivity details = Robolectric.buildActivity(ViewOragnizationUserDetailsActivity.class, new Intent()
				.putExtra("parameter", (UserOrganization) members.getAdapter().getItem(find(members, name)))
				.putExtra("organization", home.getIntent().getSerializableExtra("parameter"))).setup().get();
		// The department row may not start the picker until the details have loaded, so the click
		// is repeated until a started activity is recorded.
		TestServer.await(() -> {
			click(details, R.id.rl_dept);
			return shadowOf(details).peekNextStartedActivity() != null;
		});
		SelectMebmerOrgActivity select = open(SelectMebmerOrgActivity.class);
		ListView orgs = select.findViewById(R.id.member_list);
		// The picker's first level holds a single row; ll_next on it walks one level down, where
		// the single row must be named dept.
		TestServer.await(() -> orgs.getAdapter().getCount() == 1);
		// Confirming before any row is picked is refused with a toast, and the picker stays open.
		click(select, R.id.right_layout);
		assertEquals("至少选择一个内部机构!", toast());
		orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.ll_next).performClick();
		TestServer.await(() -> orgs.getAdapter().getCount() == 1 && dept.contentEquals(
				((TextView) orgs.getAdapter().getView(0, null, orgs).findViewById(R.id.contact_mygroup_am_name)).getText()));
		// An item click picks the department; the next confirm saves the move and closes the
		// picker, which the last wait checks.
		orgs.performItemClick(orgs.getAdapter().getView(0, null, orgs), 0, 0);
		click(select, R.id.right_layout);
		TestServer.await(select::isFinishing);
	}

	/** applications by code show as a red dot on the conversations tab and in the member review tab;
	 * the admin approves one and rejects another; the applicants' tree and "my applications" follow. */
	@Test
	public void reviewApplications() throws Exception {
		// The unit code, index 0, turns each join into an application that waits for review.
		MainActivity owner = unitOwner("13900170001", "Sys R", "Unit R");
		String code = codes(owner)[0];
		View dot = owner.findViewById(R.id.auth_red_dot);
		// With no applications yet, the red dot must first be hidden.
		TestServer.await(() -> dot.getVisibility() == View.GONE);
		user("13900170002", "Applicant A");
		assertEquals("已申请加入该单位！", join(code));
		user("13900170003", "Applicant B");
		assertEquals("已申请加入该单位！", join(code));

		// Logging in again gives a new MainActivity, so its red dot is looked up afresh as dot2.
		owner = again("13900170001");
		View dot2 = owner.findViewById(R.id.auth_red_dot);
		TestServer.await(() -> dot2.getVisibility() == View.VISIBLE);
		click(owner, R.id.auth_ll);
		ListView list = open(AuthActivity.class).findViewById(R.id.org_list);
		// The count includes header rows, which review adds to i, so more than two waits for the
		// reviews to arrive.
		TestServer.await(() -> list.getAdapter().getCount() > 2);
		assertEquals("Applicant A 申请加入单位[Unit R] ", review(list, 0));
		assertEquals("Applicant B 申请加入单位[Unit R] ", review(list, 1));
		// getView takes raw positions here: with one header, position 1 is review 0 (Applicant A),
		// as the following wait for review 0 being approved shows.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_auth).performClick();
		// The positive button approves; press idles the main looper so the dialog's handler runs.
		press(DialogInterface.BUTTON_POSITIVE);
		TestServer.await(() -> review(list, 0).endsWith("已通过"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_auth).performClick();
		// The negative button rejects Applicant B, at raw position 2.
		press(DialogInterface.BUTTON_NEGATIVE);
		TestServer.await(() -> review(list, 1).endsWith("已被拒绝"));

		// The approved applicant now sees the unit under its system in his contacts tree.
		tree(again("13900170002"), "Sys R|Unit R");
		again("13900170003");
		// The rejected applicant's own applications screen is built after logging in as him and
		// lists his application with its state.
		ListView mine = Robolectric.buildActivity(ApplyActivity.class).setup().get().findViewById(R.id.org_list);
		TestServer.await(() -> mine.getAdapter().getCount() > 2);
		assertEquals("Applicant B 申请加入单位[Unit R] 已被拒绝", review(mine, 0));
	}

	/** the admin makes a member a sender and a principal with a post (not his own authority),
	 * then removes him from the unit. */
	@Test
	public void editAndRemoveMember() throws Exception {
		// The controller is kept so that restart can make the department screen reload its two
		// members.
		ActivityController<HomeOrganizationActivity> home = depts(unitWithMember("13900170011", "Unit E", "13900170012", "Member M"), 2);
		ListView list = home.get().findViewById(R.id.member_list);
		int m = find(list, "Member M");
		// 1 - m is the owner's own row; editing his own authority is refused.
		list.getAdapter().getView(1 - m, null, list).findViewById(R.id.ll_edit).performClick();
		click(open(EditMemberActivity.class), R.id.edit_member_org_auth_rl);
		assertEquals("不能编辑自己的权限", toast());

		list.getAdapter().getView(m, null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity edit = open(EditMemberActivity.class);
		click(edit, R.id.edit_member_org_auth_rl);
		// The authority screen was started for a result. It is built from that intent here, and
		// its result is handed back to the edit screen through receiveResult, as the system would
		// do.
		Intent authIntent = next();
		OrganizationAuthActivity auth = Robolectric.buildActivity(OrganizationAuthActivity.class, authIntent).setup().get();
		click(auth, R.id.org_auth_send_rl);
		shadowOf(edit).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		// Picking the sender row sets the result, and the edit screen shows 发报员.
		assertEquals("发报员", ((TextView) edit.findViewById(R.id.edit_member_user_type_tv)).getText().toString());
		click(edit, R.id.edit_member_job_level_rl);
		Intent levelIntent = next();
		ModifyJobLevelActivity level = Robolectric.buildActivity(ModifyJobLevelActivity.class, levelIntent).setup().get();
		// This level shows as 正 in the saved row.
		click(level, R.id.modify_job_level_z_rl);
		shadowOf(edit).receiveResult(levelIntent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		// Saving without a post is refused until the position text is filled in.
		click(edit, R.id.right_layout);
		assertEquals("请选择职务!", toast());
		text(edit, R.id.edit_member_job_position_tv, "Chief");
		((CheckBox) edit.findViewById(R.id.edit_member_leader_mode_cb)).setChecked(true);
		click(edit, R.id.right_layout);
		toast("保存成功！");
		// Restarting reloads the members. find runs inside each check, so it reads the reloaded
		// rows.
		restart(home);
		TestServer.await(() -> member(list, find(list, "Member M")).equals("Member M 负责人 正 发报员"));
		// his authority changed back without the level picker: his level stays
		list.getAdapter().getView(find(list, "Member M"), null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity again = open(EditMemberActivity.class);
		click(again, R.id.edit_member_org_auth_rl);
		// Only the common authority is picked, with no level picker, so the saved row keeps "负责人
		// 正" and ends with an empty authority.
		Intent commonIntent = next();
		OrganizationAuthActivity common = Robolectric.buildActivity(OrganizationAuthActivity.class, commonIntent).setup().get();
		click(common, R.id.org_auth_common_rl);
		shadowOf(again).receiveResult(commonIntent, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());
		// Reset so the awaited 保存成功！ comes from this save and not the earlier one that is still
		// the latest toast.
		ShadowToast.reset();
		click(again, R.id.right_layout);
		toast("保存成功！");
		restart(home);
		TestServer.await(() -> member(list, find(list, "Member M")).equals("Member M 负责人 正 "));

		list.getAdapter().getView(find(list, "Member M"), null, list).findViewById(R.id.ll_edit).performClick();
		EditMemberActivity remove = open(EditMemberActivity.class);
		// Delete asks for confirmation in a CommonDialog, and ok presses its OK.
		click(remove, R.id.edit_member_delete_tv);
		ok();
		TestServer.await(remove::isFinishing);
		restart(home);
		// After the removal the owner is the only member left.
		TestServer.await(() -> list.getAdapter().getCount() == 1 && member(list, 0).startsWith("Owner"));
	}

	/** a member looks at the unit's admin from the unit's page: profile and unit; a friend request
	 * goes out only with a reason; chat and notice open for him. */
	@Test
	public void viewMemberAndReachHim() throws Exception {
		// The owner here is 13900170022 and the viewing member is 13900170021.
		unitWithMember("13900170022", "Unit V", "13900170021", "Viewer");
		MainActivity viewer = again("13900170021");
		tree(viewer, "Sys Unit V|Unit V");
		// Row 0 of the tree is the system and row 1 the unit; ll_qytxl opens the unit's page.
		row(viewer, 1).findViewById(R.id.rl_qytxl).performClick();
		ListView list = open(HomeOrganizationActivity.class).findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(find(list, "Owner"), null, list).findViewById(R.id.ll_qytxl).performClick();
		LookMemberInfoActivity look = open(LookMemberInfoActivity.class);
		TextView name = look.findViewById(R.id.look_member_user_name_tv), unit = look.findViewById(R.id.look_member_org_name_tv);
		// The name label holds name and phone together, matching the "Owner " + phone that
		// unitOwner gives owners.
		TestServer.await(() -> "Owner 13900170022".contentEquals(name.getText()) && "Unit V".contentEquals(unit.getText()));

		click(look, R.id.look_member_add_firend_rl);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Toasts are cleared so that the blank reason can be checked to show none at all.
		ShadowToast.reset();
		((EditText) shadowOf(dialog).getView()).setText(" ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A reason of one space shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		((EditText) shadowOf(dialog).getView()).setText("hello");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A real reason brings the send_successful string.
		toast(look.getString(R.string.send_successful));

		click(look, R.id.look_member_send_message_btn);
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		click(look, R.id.look_member_send_notice_btn);
		Intent notice = next();
		assertEquals(AddNotifyToActivity.class.getName(), notice.getComponent().getClassName());
		// Chat and notice both target the same user, given by the userId extra.
		assertEquals(chat.getStringExtra("userId"), notice.getStringExtra("userId"));
	}

	/** a member applies to be certified as the unit's administrator (fields checked), sees it
	 * pending, the admin certifies it from the review list, and the member then manages the unit. */
	@Test
	public void certifyAdministrator() throws Exception {
		unitWithMember("13900170031", "Unit C", "13900170032", "Candidate");
		MainActivity member = again("13900170032");
		tree(member, "Sys Unit C|Unit C");
		// The unit id comes from row 1 of the member's tree.
		String unitId = unitId(member);
		// Before certification, the unit row hides the manage entry.
		assertEquals(View.GONE, row(member, 1).findViewById(R.id.ll_manage).getVisibility());

		ApplyAuthManagerActivity apply = Robolectric.buildActivity(ApplyAuthManagerActivity.class,
				new Intent().putExtra("organId", unitId)).setup().get();
		// Each commit checks one field, in order: name, landline, then the mobile number's form.
		// 12345 is refused, 13900170032 accepted.
		click(apply, R.id.btn_commit_auth);
		assertEquals("姓名不能为空", toast());
		text(apply, R.id.leader_name_et, "Can Di Date");
		click(apply, R.id.btn_commit_auth);
		assertEquals("座机号不能为空", toast());
		text(apply, R.id.leader_tel_et, "010-5551234");
		text(apply, R.id.leader_phone_et, "12345");
		click(apply, R.id.btn_commit_auth);
		assertEquals("请输入正确的手机号码!", toast());
		text(apply, R.id.leader_phone_et, "13900170032");
		click(apply, R.id.btn_commit_auth);
		toast("申请已发送");
		// After the sent toast the application screen has finished itself.
		assertEquals(true, apply.isFinishing());
		TextView state = Robolectric.buildActivity(LaunchAuthActivity.class,
				new Intent().putExtra("organId", unitId)).setup().get().findViewById(R.id.deal_status_tv);
		// LaunchAuthActivity shows the application's status, pending here as 审核中.
		TestServer.await(() -> "审核中".contentEquals(state.getText()));

		click(again("13900170031"), R.id.auth_ll);
		ListView list = open(AuthActivity.class).findViewById(R.id.org_list);
		TestServer.await(() -> list.getAdapter().getCount() > 2);
		// Raw adapter item 1, which with one header is the first review, is handed to the review
		// screen as "userOrganReview".
		LookAuthActivity look = Robolectric.buildActivity(LookAuthActivity.class, new Intent()
				.putExtra("userOrganReview", (UserOrganizationReview) list.getAdapter().getItem(1))).setup().get();
		// The review screen shows the name the candidate filled in.
		assertEquals("姓名全称：Can Di Date", ((TextView) look.findViewById(R.id.leader_name_tv)).getText().toString());
		click(look, R.id.btn_auth);
		// The positive button certifies the application, and the review screen then closes.
		press(DialogInterface.BUTTON_POSITIVE);
		TestServer.await(look::isFinishing);

		member = again("13900170032");
		tree(member, "Sys Unit C|Unit C");
		// The manage entry is now visible: the member administers the unit.
		assertEquals(View.VISIBLE, row(member, 1).findViewById(R.id.ll_manage).getVisibility());
	}

	/** the admin moves a member into a department (not into none) from the member's details;
	 * the department's page then lists him. */
	@Test
	public void moveMemberToDepartment() throws Exception {
		ActivityController<HomeOrganizationActivity> homeCtl = depts(unitWithMember("13900170041", "Unit G", "13900170042", "Mover"), 2);
		HomeOrganizationActivity home = homeCtl.get();
		// Depot is the unit's only department, as moveToDept needs.
		addDept(homeCtl, "Depot");
		ListView depts = home.findViewById(R.id.list), members = home.findViewById(R.id.member_list);
		TestServer.await(() -> depts.getAdapter().getCount() == 1);

		// a permission or rank picked and then cancelled is not what a later confirm without a pick keeps
		ViewOragnizationUserDetailsActivity details = Robolectric.buildActivity(ViewOragnizationUserDetailsActivity.class, new Intent()
				.putExtra("parameter", (UserOrganization) members.getAdapter().getItem(find(members, "Mover")))
				.putExtra("organization", home.getIntent().getSerializableExtra("parameter"))).setup().get();
		// For the permission row and then the job-title row, item 2 is picked and cancelled, then
		// the dialog is reopened and confirmed without a pick.
		for (int row : new int[] { R.id.rl_auth, R.id.rl_job_title }) {
			click(details, row);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			press(DialogInterface.BUTTON_NEGATIVE);
			click(details, row);
			press(DialogInterface.BUTTON_POSITIVE);
		}
		// Both labels must still read their defaults, 普通 成员.
		assertEquals("普通 成员", ((TextView) details.findViewById(R.id.auth)).getText() + " "
				+ ((TextView) details.findViewById(R.id.job_title)).getText());

		moveToDept(home, "Mover", "Depot");

		// Walking into Depot: it has no sub-departments and exactly one member, Mover.
		depts.getAdapter().getView(0, null, depts).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(() -> depts.getAdapter().getCount() == 0 && members.getAdapter().getCount() == 1);
		assertEquals(true, member(members, 0).startsWith("Mover"));
	}

	/** the admin adds a picked user to his unit through the member picker's confirmation screen
	 * (not with nobody picked); the unit's page then lists him. */
	@Test
	public void addMembersToUnit() throws Exception {
		user("13900170051", "Newcomer");
		// Newcomer's id is read from PrefsManager while he is logged in, before the owner logs in.
		String newcomer = String.valueOf(PrefsManager.getInstance().getId());
		ActivityController<HomeOrganizationActivity> home = depts(unitOwner("13900170052", "Sys N", "Unit N"), 1);
		click(home.get(), R.id.tv_add_member);
		// The add-member button starts ConfirmMemberActivity for a result, and that screen in turn
		// starts SelectNotifyPeopleActivity, which is not run.
		Intent confirmIntent = next();
		ActivityController<ConfirmMemberActivity> confirmCtl = Robolectric.buildActivity(ConfirmMemberActivity.class, confirmIntent).setup();
		ConfirmMemberActivity confirm = confirmCtl.get();
		assertEquals(SelectNotifyPeopleActivity.class.getName(), next().getComponent().getClassName());
		// Confirming with nobody chosen is refused.
		click(confirm, R.id.right_layout);
		assertEquals("请选择成员", toast());
		SortModel picked = new SortModel();
		picked.setId(newcomer);
		picked.setContactName("Newcomer");
		// The picker is skipped: Newcomer is put into the static AddReceiverActivity.selectedMap,
		// and restarting the confirm screen makes it read that selection.
		AddReceiverActivity.selectedMap.put(newcomer, picked);
		restart(confirmCtl);
		click(confirm, R.id.right_layout);
		// The confirm screen's result reaches the home screen, which then lists two members.
		shadowOf(home.get()).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		ListView list = home.get().findViewById(R.id.member_list);
		TestServer.await(() -> list.getAdapter().getCount() == 2 && member(list, find(list, "Newcomer")).startsWith("Newcomer"));
	}

	/** the admin hands his unit to a member (someone must be picked, not himself); the member
	 * then manages the unit. */
	@Test
	public void transferAdministrator() throws Exception {
		MainActivity owner = unitWithMember("13900170061", "Unit T", "13900170062", "Heir");
		tree(owner, "Sys Unit T|Unit T");
		String unitId = unitId(owner);
		// The picker is built with the unit id as both organId and deptId and with isManage set,
		// so it lists the unit's two members.
		SelectTransferPeopleActivity pick = Robolectric.buildActivity(SelectTransferPeopleActivity.class, new Intent()
				.putExtra("organId", unitId).putExtra("deptId", unitId).putExtra("isManage", true)).setup().get();
		ListView people = pick.findViewById(R.id.member_list);
		TestServer.await(() -> people.getAdapter().getCount() == 2);
		click(pick, R.id.right_layout);
		assertEquals("请选择要转让的人", toast());
		// Heir's row is found by its select_username_tv; 1 - heir is the owner's row.
		int heir = "Heir".contentEquals(((TextView) people.getAdapter().getView(0, null, people)
				.findViewById(R.id.select_username_tv)).getText()) ? 0 : 1;
		// Picking himself is refused with 不能转给自己.
		people.getAdapter().getView(1 - heir, null, people).performClick();
		click(pick, R.id.right_layout);
		assertEquals("不能转给自己", toast());
		people.getAdapter().getView(heir, null, people).performClick();
		click(pick, R.id.right_layout);
		TestServer.await(pick::isFinishing);
		MainActivity heirMain = again("13900170062");
		tree(heirMain, "Sys Unit T|Unit T");
		// Heir's unit row now shows the manage entry.
		assertEquals(View.VISIBLE, row(heirMain, 1).findViewById(R.id.ll_manage).getVisibility());
	}

	/** an admin whose unit has a superior opens "transfer administrator" from his department's
	 * manage screen; it lists the units beside his (with their departments), and a department leads
	 * to the transfer picker for it. */
	@Test
	public void siblingUnitsLeadToTransfer() throws Exception {
		// Unit K's dynamic password, which Unit K2 and Unit K3 use to take Unit K as their
		// superior.
		String password = codes(unitOwner("13900280001", "Sys K", "Unit K"))[1];
		ActivityController<HomeOrganizationActivity> other = depts(unitOwner("13900280002", "Sys K2", "Unit K2"), 1);
		// Unit K2 gets the department Dock and becomes Unit K's subordinate: the sibling the later
		// screen lists.
		addDept(other, "Dock");
		parent(other, password);
		MainActivity admin = unitOwner("13900280003", "Sys K3", "Unit K3");
		ActivityController<HomeOrganizationActivity> home = depts(admin, 1);
		addDept(home, "Desk");
		// The owner of Unit K3 moves himself into Desk, so his tree gains a department row; then
		// K3 takes Unit K as its superior.
		moveToDept(home.get(), "Owner 13900280003", "Desk");
		parent(home, password);
		tree(admin, "Sys K|Unit K|Unit K3|Desk");
		// Tree rows are system, superior, his unit and his department, so row 3 is Desk.
		row(admin, 3).findViewById(R.id.ll_manage).performClick();
		ContactDeptMannagerActivity dept = open(ContactDeptMannagerActivity.class);
		click(dept, R.id.contact_transfer_manager_rl);
		ExpandableListView units = open(LookSameUnitActivity.class).findViewById(R.id.select_next_unit_elv);
		TestServer.await(() -> units.getExpandableListAdapter() != null);
		ExpandableListAdapter list = units.getExpandableListAdapter();
		// Only Unit K2 is a group; his own unit is not listed.
		assertEquals(1, list.getGroupCount());
		assertEquals("Unit K2", ((SetLastDept) list.getGroup(0)).getName());
		SetLastDept dock = (SetLastDept) list.getChild(0, 0);
		assertEquals("Dock", dock.getName());
		// The click on Dock's child view starts the transfer picker.
		units.performItemClick(list.getChildView(0, 0, true, null, units), 1, 0);
		Intent pick = next();
		assertEquals(SelectTransferPeopleActivity.class.getName(), pick.getComponent().getClassName());
		// organId is the manage screen's "id" extra, deptId is Dock's id as text, and isManage is
		// true.
		assertEquals(dept.getIntent().getStringExtra("id"), pick.getStringExtra("organId"));
		assertEquals(String.valueOf(dock.getId()), pick.getStringExtra("deptId"));
		assertEquals(true, pick.getBooleanExtra("isManage", false));
	}

	/** Names the unit in the rename dialog of the manager screen. */
	static void rename(View header, String name) {
		// The unit name label opens a CommonDialog whose input is filled in. ok then submits it
		// without checking the result, so callers read the toast or wait for the new name.
		header.findViewById(R.id.modify_unit_name_tv).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_content_Et)).setText(name);
		ok();
	}

	/** the "v3" manager screen shows a unit found by its code with its departments and subordinate
	 * units, renames it (not to an empty, too long or special-character name) and leads into a
	 * department, a subordinate unit and the creation of a department; "新建下级单位" makes a unit under it. */
	@Test
	public void manageUnitOnV3Screen() throws Exception {
		MainActivity top = unitOwner("13900280011", "Sys V", "Unit V");
		String[] codes = codes(top);
		addDept(depts(top, 1), "Hall");
		// Unit V1 becomes Unit V's subordinate through V's dynamic password, codes[1].
		parent(depts(unitOwner("13900280012", "Sys V1", "Unit V1"), 1), codes[1]);
		again("13900280011");
		// The manager screen is opened with the unit code as sysCode and with isLoadSys set.
		OrganizationManagerActivity manager = Robolectric.buildActivity(OrganizationManagerActivity.class, new Intent()
				.putExtra("sysCode", codes[0]).putExtra("isLoadSys", true)).setup().get();
		ListView units = manager.findViewById(R.id.user_join_unit_lv);
		// Row 0 of the units list holds Unit V itself, with its name, code and department list;
		// later rows are its subordinate units.
		View header = units.getAdapter().getView(0, null, units);
		TextView name = header.findViewById(R.id.first_unit_name_tv);
		ListView depts = header.findViewById(R.id.user_join_sys_first_unit_lv);
		TestServer.await(() -> "Unit V".contentEquals(name.getText()));
		assertEquals("单位码：" + codes[0], ((TextView) header.findViewById(R.id.first_unit_code_tv)).getText().toString());
		assertEquals("Hall", ((TextView) depts.getAdapter().getView(0, null, depts)
				.findViewById(R.id.user_join_system_first_name_tv)).getText().toString());
		assertEquals("Unit V1", ((TextView) units.getAdapter().getView(1, null, units)
				.findViewById(R.id.user_join_system_name_tv)).getText().toString());

		// Blank, slash and over-long names each fail with their own toast. The third name has 45
		// characters, above the limit of 40.
		rename(header, " ");
		assertEquals("输入内容不能为空", toast());
		rename(header, "Unit/V");
		assertEquals("单位名称不能有特殊字符!", toast());
		rename(header, "Unit V with a name well over forty characters");
		assertEquals("单位名称不超过40个字符!", toast());
		rename(header, "Unit V2");
		TestServer.await(() -> "Unit V2".contentEquals(name.getText()));

		// The item click passes a null view. The Hall row opens another manager screen, with
		// firstName Hall.
		depts.performItemClick(null, 0, 0);
		Intent hall = next();
		assertEquals(OrganizationManagerActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals("Hall", hall.getStringExtra("firstName"));
		// Units row 1 is Unit V1, whose own manager screen shows V1 in its header.
		units.performItemClick(null, 1, 1);
		ListView subUnits = Robolectric.buildActivity(OrganizationManagerActivity.class, next()).setup().get()
				.findViewById(R.id.user_join_unit_lv);
		TextView subName = subUnits.getAdapter().getView(0, null, subUnits).findViewById(R.id.first_unit_name_tv);
		TestServer.await(() -> "Unit V1".contentEquals(subName.getText()));
		click(manager, R.id.right_layout);
		// Popup item 0 creates a department inside Hall.
		menu(0);
		Intent create = next();
		assertEquals(CreateOrganizationActivity.class.getName(), create.getComponent().getClassName());
		// The long "parameter", as text, equals the organId handed to Hall's screen.
		assertEquals(hall.getStringExtra("organId"), String.valueOf(create.getLongExtra("parameter", 0)));
		click(manager, R.id.right_layout);
		// Popup item 1 makes a new unit through CreateSysAndUnitActivity.
		menu(1);
		CreateSysAndUnitActivity sub = open(CreateSysAndUnitActivity.class);
		text(sub, R.id.create_sys_name_et, "Sys V");
		text(sub, R.id.create_unit_name_et, "Unit V3");
		click(sub, R.id.right_layout);
		toast("单位创建成功！");
		ListView after = Robolectric.buildActivity(OrganizationManagerActivity.class, new Intent()
				.putExtra("sysCode", codes[0]).putExtra("isLoadSys", true)).setup().get().findViewById(R.id.user_join_unit_lv);
		// A fresh manager screen holds the header and two subordinates, and row 2 is the new Unit
		// V3.
		TestServer.await(() -> after.getAdapter().getCount() == 3);
		assertEquals("Unit V3", ((TextView) after.getAdapter().getView(2, null, after)
				.findViewById(R.id.user_join_system_name_tv)).getText().toString());
	}
}
