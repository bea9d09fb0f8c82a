package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.UserGroup;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.SelectNotifyPeopleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** E1–E3: choosing receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	/** Saves the one user a chat with {@code phone} names as notice group {@code name}, as AddReceiverActivity does. */
	static void saveGroup(String name, String phone) throws Exception {
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), AddReceiverActivity.class)
				.putExtra("EaseChatFragment", true).putExtra("groupId", phone).putExtra("chatType", 1)
				.putExtra("titile", "通知人");
		AddReceiverActivity add = Robolectric.buildActivity(AddReceiverActivity.class, chat).setup().get();
		ListView list = add.findViewById(R.id.contact_mygroup_am_contacts);
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		add.findViewById(R.id.btn_save_group).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "保存为组成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chatPrefillSaveAsGroupAndConfirm() throws Exception {
		TestServer.start();
		TestServer.signUp("13900150001", "pw1111", "收件甲");
		TestServer.signUp("13900150002", "pw1111", "发件乙");
		TestServer.logIn("13900150002", "pw1111");

		Intent chat = new Intent(RuntimeEnvironment.getApplication(), AddReceiverActivity.class)
				.putExtra("EaseChatFragment", true).putExtra("groupId", "13900150001").putExtra("chatType", 1)
				.putExtra("titile", "抄送人");
		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class, chat).setup();
		AddReceiverActivity add = c.get();
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("添加抄送人", ((TextView) add.findViewById(R.id.tv_add_receiver)).getText().toString());
		ListView list = add.findViewById(R.id.contact_mygroup_am_contacts);
		TestServer.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("收件甲", ((SortModel) list.getAdapter().getItem(0)).getContactName());

		add.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Map<?, ?> picked = (Map<?, ?>) shadowOf(add).getResultIntent().getSerializableExtra("SourceDataMap");
		assertEquals(1, picked.size());
	}

	@Test
	public void pickANoticeGroupInTheSelectorAndPrefillFromIt() throws Exception {
		TestServer.start();
		TestServer.signUp("13900150011", "pw1111", "群员甲");
		TestServer.signUp("13900150012", "pw1111", "群主乙");
		TestServer.logIn("13900150012", "pw1111");
		saveGroup("甲组", "13900150011");

		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class,
				new Intent().putExtra("titile", "通知人")).setup();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SelectNotifyPeopleActivity.class.getName(), next.getComponent().getClassName());
		c.pause().stop();
		SelectNotifyPeopleActivity people = Robolectric.buildActivity(SelectNotifyPeopleActivity.class, next).setup().get();
		ListView groups = people.findViewById(R.id.select_notice_list);
		TestServer.await(() -> groups.getAdapter().getCount() == 1);
		UserGroup group = (UserGroup) groups.getAdapter().getItem(0);
		assertEquals("甲组", group.getGroupName());
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.rl_qytxl).performClick();
		TestServer.await(people::isFinishing);
		c.restart().resume();
		ListView list = c.get().findViewById(R.id.contact_mygroup_am_contacts);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("群员甲", ((SortModel) list.getAdapter().getItem(0)).getContactName());

		AddReceiverActivity prefilled = Robolectric.buildActivity(AddReceiverActivity.class, new Intent()
				.putExtra("NoticeGroupAdapter", true).putExtra("groupId", "" + group.getId())
				.putExtra("titile", "通知人")).setup().get();
		assertNull(shadowOf(prefilled).getNextStartedActivity());
		ListView list2 = prefilled.findViewById(R.id.contact_mygroup_am_contacts);
		TestServer.await(() -> list2.getAdapter().getCount() == 1);
		assertEquals("群员甲", ((SortModel) list2.getAdapter().getItem(0)).getContactName());
	}
}
