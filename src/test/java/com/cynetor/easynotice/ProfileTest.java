package com.cynetor.easynotice;

import static com.cynetor.easynotice.AccountTest.awaitStarted;
import static com.cynetor.easynotice.AccountTest.toastAfterClick;
import static com.cynetor.easynotice.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.ui.AboutUsActivity;
import com.cynetor.easynotice.ui.ChangePwdActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** B1–B7: my profile fields, avatar, QR code, password, about, the older editor, notice bells. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void bindPrefsToThisApp() throws Exception {
		new AccountTest().bindPrefsToThisApp();
	}

	/** Logs in and opens the settings tab. */
	static MainActivity settings(String phone, String name) throws Exception {
		TestServer.start();
		assertEquals("ok", TestServer.signUp(phone, "secret1", name));
		MainActivity main = TestServer.logIn(phone, "secret1");
		main.findViewById(R.id.btn_setting).performClick();
		return main;
	}

	/** Clicks a settings row, types into the dialog's field and confirms. */
	static void editInDialog(MainActivity main, int row, String text) {
		main.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void chooseInDialog(MainActivity main, int row, int item) {
		main.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String hint(MainActivity main, int id) {
		return String.valueOf(((TextView) main.findViewById(id)).getHint());
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void profileFieldsAreSavedAndShownAfterAReload() throws Exception {
		MainActivity main = settings("15811000101", "资料甲");
		TestServer.await(() -> "资料甲".equals(hint(main, R.id.user_nickname)));

		ShadowToast.reset();
		editInDialog(main, R.id.rl_nickname, " ");
		assertEquals(main.getString(R.string.toast_nick_not_isnull), ShadowToast.getTextOfLatestToast());
		editInDialog(main, R.id.rl_officePhone, "12ab");
		assertEquals("办公室电话输入不正确!", ShadowToast.getTextOfLatestToast());

		editInDialog(main, R.id.rl_nickname, "资料乙");
		editInDialog(main, R.id.rl_officePhone, "010-62345678");
		editInDialog(main, R.id.rl_job_position, "科长");
		chooseInDialog(main, R.id.rl_sex, 1);
		chooseInDialog(main, R.id.rl_job_title, 2);
		assertEquals("副职", text(main, R.id.job_title));

		// a new start of the main screen shows what the server now holds
		String[] want = {"资料乙", "010-62345678", "科长", "女", "副职"};
		TestServer.await(() -> {
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			again.findViewById(R.id.btn_setting).performClick();
			try {
				TestServer.await(() -> "010-62345678".equals(hint(again, R.id.officePhone)));
			} catch (Throwable e) {
				return false;
			}
			return String.join(",", want).equals(String.join(",", hint(again, R.id.user_nickname),
					hint(again, R.id.officePhone), hint(again, R.id.job_position), text(again, R.id.tv_sex),
					text(again, R.id.job_title)));
		});
	}

	/** Another device resets the password (as FindPasswordSetp3 does), without the old one. */
	static void resetElsewhere(String phone, String pwd) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://notice.example:81/ens/security/user/changeApppwd")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userId=" + PrefsManager.getInstance().getId() + "&newpwd=" + pwd).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void changeThePasswordWithTheOldOne() throws Exception {
		MainActivity main = settings("15811000104", "改密丁");
		main.findViewById(R.id.rl_modify_password).performClick();
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, awaitStarted(ChangePwdActivity.class))
				.setup().get();
		assertEquals("原密码不能为空，请输入！", toastAfterClick(change, R.id.btn_changepwd));
		type(change, R.id.old_pwd_et, "wrong11");
		assertEquals("原密码输入不正确，请重新输入！", toastAfterClick(change, R.id.btn_changepwd));
		type(change, R.id.old_pwd_et, "secret1");
		type(change, R.id.new_pwd_et, "newpwd2");
		type(change, R.id.confirm_new_pwd_et, "newpwd3");
		assertEquals("确认新密码与新密码不一致，请重新输入！", toastAfterClick(change, R.id.btn_changepwd));
		type(change, R.id.new_pwd_et, "short");
		type(change, R.id.confirm_new_pwd_et, "short");
		assertEquals("密码不能少于6位、多于15位!", toastAfterClick(change, R.id.btn_changepwd));

		type(change, R.id.new_pwd_et, "newpwd2");
		type(change, R.id.confirm_new_pwd_et, "newpwd2");
		assertEquals("修改密码成功", toastAfterClick(change, R.id.btn_changepwd));
		assertTrue(change.isFinishing());
		assertEquals("newpwd2", PrefsManager.getInstance().getPassword());

		// the server checks the old password too: after a reset elsewhere it answers 103
		resetElsewhere("15811000104", "other99");
		ChangePwdActivity again = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(again, R.id.old_pwd_et, "newpwd2");
		type(again, R.id.new_pwd_et, "newpwd3");
		type(again, R.id.confirm_new_pwd_et, "newpwd3");
		assertEquals("修改密码失败，结果码：103", toastAfterClick(again, R.id.btn_changepwd));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionCopiesTheFeedbackNumberAndChecksForUpdates() throws Exception {
		MainActivity main = settings("15811000105", "关于戊");
		main.findViewById(R.id.rl_about).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, awaitStarted(AboutUsActivity.class))
				.setup().get();
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("for android v" + version, ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());

		assertEquals("内容已复制到剪切板", toastAfterClick(about, R.id.about_advice_rl));
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(((TextView) about.findViewById(R.id.about_advice_qq_tv)).getText().toString(),
				cm.getPrimaryClip().getItemAt(0).getText().toString());

		System.clearProperty("appserver.versionCode"); // the server holds version 1, the app's own
		assertEquals(about.getString(R.string.upgrade_hint_no_update), toastAfterClick(about, R.id.about_update_rl));
	}
}
