package com.cynetor.easynotice;

import static com.cynetor.easynotice.OrganizationTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.ui.AuthActivity;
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
		MainActivity b = again("13900170003");
		ListView bTree = b.findViewById(R.id.org_list);
		TestServer.await(() -> bTree.getAdapter().getCount() == 0);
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
}
