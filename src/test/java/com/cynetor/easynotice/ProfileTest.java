/*
 * Robolectric tests that drive the app's own settings and profile screens against a local
 * TestServer. They check both what each screen shows and what the server or local preferences hold
 * afterwards. Most tests call settings() to register a new phone number, log in and switch to the
 * settings tab, then click rows, fill dialogs or child activities, and reload a screen to see the
 * stored values. Server answers arrive asynchronously, so checks that depend on them go through
 * TestServer.await. For avatars, forResult and writePicture play the part of the gallery, cropper
 * and camera: they answer the app's result requests.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.AccountTest.toastAfterClick;
import static com.cynetor.easynotice.NoticeTest.text;
import static com.cynetor.easynotice.OrganizationTest.press;
import static com.cynetor.easynotice.OrganizationTest.saved;
import static com.cynetor.easynotice.OrganizationTest.text;
import static com.cynetor.easynotice.TestServer.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.ui.AboutUsActivity;
import com.cynetor.easynotice.ui.ChangePwdActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.ModifyJobActivity;
import com.cynetor.easynotice.ui.ModifyJobLevelActivity;
import com.cynetor.easynotice.ui.ModifyNameActivity;
import com.cynetor.easynotice.ui.ModifyOfficeNumberActivity;
import com.cynetor.easynotice.ui.ModifySexActivity;
import com.cynetor.easynotice.ui.NoticeBellActivity;
import com.cynetor.easynotice.ui.NoticeBellListActivity;
import com.cynetor.easynotice.ui.UserInfoActivity;
import com.cynetor.easynotice.ui.ViewQrCodeActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** B1–B7: my profile fields, avatar, QR code, password, about, the older editor, notice bells. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Logs in and opens the settings tab. */
	static MainActivity settings(String phone, String name) throws Exception {
		// The server is started before the first request, because signUp and logIn both go through
		// it.
		TestServer.start();
		// Sign-up must answer "ok"; each caller in this class passes a different phone number.
		assertEquals("ok", TestServer.signUp(phone, "secret1", name));
		MainActivity main = TestServer.logIn(phone, "secret1");
		// The settings tab holds every row the helpers below click, so later findViewById calls
		// depend on this switch.
		main.findViewById(R.id.btn_setting).performClick();
		return main;
	}

	/** Clicks a settings row, types into the dialog's field and confirms. */
	static void editInDialog(MainActivity main, int row, String text) {
		main.findViewById(row).performClick();
		// The latest dialog is the one this row just opened; its custom view is cast straight to
		// EditText, so this helper only fits rows whose dialog view is a bare text field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Like editInDialog, but for list dialogs: the item index is zero-based and is confirmed with
	 * the positive button.
	 */
	static void chooseInDialog(MainActivity main, int row, int item) {
		main.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** What a field of the tab shows: its text, or its hint when it has none. */
	static String shown(MainActivity main, int id) {
		TextView v = main.findViewById(id);
		// An empty field falls back to its hint, so a value the screen shows only as a hint still
		// compares equal; String.valueOf turns a missing hint into "null" instead of throwing.
		return String.valueOf(v.length() > 0 ? v.getText() : v.getHint());
	}

	@Test
	public void profileFieldsAreSavedAndShownAfterAReload() throws Exception {
		MainActivity main = settings("15811000101", "资料甲");
		// The profile is filled in only after the server answers, so the test waits for the
		// nickname before editing.
		TestServer.await(() -> "资料甲".equals(shown(main, R.id.user_nickname)));

		// The reset makes the next toast check see only the message from this edit.
		ShadowToast.reset();
		// A nickname of a single space is refused with the same message as an empty one.
		editInDialog(main, R.id.rl_nickname, " ");
		assertEquals(main.getString(R.string.toast_nick_not_isnull), ShadowToast.getTextOfLatestToast());
		// Letters in the office number are refused before anything is sent.
		editInDialog(main, R.id.rl_officePhone, "12ab");
		assertEquals("办公室电话输入不正确!", ShadowToast.getTextOfLatestToast());

		editInDialog(main, R.id.rl_nickname, "资料乙");
		editInDialog(main, R.id.rl_officePhone, "010-62345678");
		editInDialog(main, R.id.rl_job_position, "科长");
		// Item 1 of the sex list is later shown as 女 after a reload.
		chooseInDialog(main, R.id.rl_sex, 1);
		// Item 2 of the level list reads 副职 on the tab right away, but 负责人 副 once reloaded from
		// the server, so the two checks expect different labels.
		chooseInDialog(main, R.id.rl_job_title, 2);
		assertEquals("副职", text(main, R.id.job_title));

		// a new start of the main screen shows what the server now holds
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.btn_setting).performClick();
		// Joining all five fields lets a single await retry until the whole reload has arrived,
		// not just the first field.
		TestServer.await(() -> "资料乙,010-62345678,科长,女,负责人 副".equals(String.join(",", shown(again, R.id.user_nickname),
				shown(again, R.id.officePhone), shown(again, R.id.job_position), text(again, R.id.tv_sex),
				text(again, R.id.job_title))));

		// confirming 性别 and 职级 without choosing keeps what the dialogs start on
		for (int row : new int[] { R.id.rl_sex, R.id.rl_job_title }) {
			again.findViewById(row).performClick();
			press(DialogInterface.BUTTON_POSITIVE);
		}
		// Confirming without choosing leaves both labels as they were.
		assertEquals("女,副职", text(again, R.id.tv_sex) + "," + text(again, R.id.job_title));
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		third.findViewById(R.id.btn_setting).performClick();
		// A third load shows that the server still holds the earlier choices after those bare
		// confirmations.
		TestServer.await(() -> "女,负责人 副".equals(text(third, R.id.tv_sex) + "," + text(third, R.id.job_title)));
	}

	/** Another device resets the password (as FindPasswordSetp3 does), without the old one. */
	static void resetElsewhere(String pwd) throws Exception {
		// The request carries only the user id and the new password. The body is written without
		// URL encoding, so the password passed in must need no escaping.
		HttpURLConnection c = (HttpURLConnection) new URL("http://notice.example:81/ens/security/user/changeApppwd")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The user id comes from local preferences, so a user must already be logged in.
			out.write(("userId=" + PrefsManager.getInstance().getId() + "&newpwd=" + pwd).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void changeThePasswordWithTheOldOne() throws Exception {
		MainActivity main = settings("15811000104", "改密丁");
		main.findViewById(R.id.rl_modify_password).performClick();
		// The activity is built with the intent the main screen launched, so it gets the same
		// extras as a real start.
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, awaitStarted(ChangePwdActivity.class))
				.setup().get();
		// The checks are hit in turn: empty old password, wrong old password, mismatched
		// confirmation, then length. Each wrong input is fixed before the next click, so every
		// toast shows the next rule in line.
		assertEquals("原密码不能为空，请输入！", toastAfterClick(change, R.id.btn_changepwd));
		text(change, R.id.old_pwd_et, "wrong11");
		assertEquals("原密码输入不正确，请重新输入！", toastAfterClick(change, R.id.btn_changepwd));
		text(change, R.id.old_pwd_et, "secret1");
		text(change, R.id.new_pwd_et, "newpwd2");
		text(change, R.id.confirm_new_pwd_et, "newpwd3");
		assertEquals("确认新密码与新密码不一致，请重新输入！", toastAfterClick(change, R.id.btn_changepwd));
		text(change, R.id.new_pwd_et, "short");
		text(change, R.id.confirm_new_pwd_et, "short");
		// "short" has five characters, below the six the message names.
		assertEquals("密码不能少于6位、多于15位!", toastAfterClick(change, R.id.btn_changepwd));

		text(change, R.id.new_pwd_et, "newpwd2");
		text(change, R.id.confirm_new_pwd_et, "newpwd2");
		assertEquals("修改密码成功", toastAfterClick(change, R.id.btn_changepwd));
		// On success the screen closes itself.
		assertTrue(change.isFinishing());
		// The locally stored password follows the change.
		assertEquals("newpwd2", PrefsManager.getInstance().getPassword());
		// The server no longer accepts the old password.
		assertEquals("您输入的用户名或密码错误！", AccountTest.refusedLogIn("15811000104", "secret1"));
		TestServer.logIn("15811000104", "newpwd2");

		// the server checks the old password too: after a reset elsewhere it answers 103
		resetElsewhere("other99");
		// This screen is built without a launch intent, while the same user is still logged in.
		ChangePwdActivity again = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		text(again, R.id.old_pwd_et, "newpwd2");
		text(again, R.id.new_pwd_et, "newpwd3");
		text(again, R.id.confirm_new_pwd_et, "newpwd3");
		// The old password typed here no longer matches on the server, so it answers 103, the
		// toast shows that code, and the screen stays open.
		assertEquals("修改密码失败，结果码：103", toastAfterClick(again, R.id.btn_changepwd));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndCopiesTheFeedbackNumber() throws Exception {
		MainActivity main = settings("15811000105", "关于戊");
		main.findViewById(R.id.rl_about).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, awaitStarted(AboutUsActivity.class))
				.setup().get();
		// The expected version is read from the package manager, so the check does not depend on a
		// fixed version string.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("for android v" + version, ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());

		assertEquals("内容已复制到剪切板", toastAfterClick(about, R.id.about_advice_rl));
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip copied to the clipboard must equal the number shown on the feedback row.
		assertEquals(((TextView) about.findViewById(R.id.about_advice_qq_tv)).getText().toString(),
				cm.getPrimaryClip().getItemAt(0).getText().toString());

		// its update row is UpdateTest's
	}

	/** The avatar the server holds for the logged-in user. */
	static String avatar() {
		try {
			// The server record is looked up by the logged-in username, and its avatar field is
			// returned; an empty value means no avatar has been uploaded yet.
			return ContactTest.user(PrefsManager.getInstance().getUsername()).getString("avatar");
		} catch (Exception e) {
			// Any lookup failure becomes a test failure.
			throw new AssertionError(e);
		}
	}

	/** What a picker or the camera writes: a small picture at the file the request names. */
	static void writePicture(Intent request) throws Exception {
		// The file path comes from the request's EXTRA_OUTPUT URI, and its folder is created in
		// case it does not exist yet.
		File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			// A 40 by 40 PNG is enough for the app to read and upload.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** The next activity the screen started for a result with that action. */
	static Intent forResult(Activity a, String action) {
		while (true) {
			// Each call takes the next request off the queue, so requests with other actions are
			// used up and skipped. The loop returns only on a match.
			Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
			if (action.equals(i.getAction())) {
				return i;
			}
		}
	}

	@Test
	public void avatarFromTheGalleryWithCropOrFromTheCameraIsUploaded() throws Exception {
		MainActivity main = settings("15811000102", "头像乙");
		main.findViewById(R.id.user_head_avatar).performClick();
		// In the avatar dialog, item 1 is the gallery and item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = forResult(main, Intent.ACTION_PICK);
		// The picked content URI is handed back, and the app answers it with a crop request.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = forResult(main, "com.android.camera.action.CROP");
		writePicture(crop);
		// The crop result carries no data; the app reads the picture from the output file named in
		// the crop request.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		TestServer.await(() -> !avatar().isEmpty());
		String first = avatar();
		// Uploaded avatars are stored under the user's id followed by "/file/".
		assertTrue(first.startsWith(PrefsManager.getInstance().getId() + "/file/"));

		// the camera needs the device's external storage
		main.findViewById(R.id.user_head_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// While external storage is not mounted, picking the camera only shows a toast and starts
		// nothing.
		assertEquals(main.getString(R.string.sd_card_does_not_exist), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.user_head_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = forResult(main, MediaStore.ACTION_IMAGE_CAPTURE);
		writePicture(camera);
		// The camera result comes with a null intent, so the picture can only be found through the
		// request's EXTRA_OUTPUT.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// A second upload must replace the stored path, not keep the first one.
		TestServer.await(() -> !first.equals(avatar()));

		// the profile shows the picture at the new address
		String shown = "http://notice.example:81/resource/" + avatar();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.btn_setting).performClick();
		// The reloaded profile fetches the avatar from the resource address, and the image
		// loader's disk cache gets an entry under that address once it is loaded.
		TestServer.await(() -> ImageLoader.getInstance().getDiskCache().get(shown) != null);
	}

	@Test
	public void myQrCodeIsShownAndALongPressSavesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's gallery storage
		MainActivity main = settings("15811000103", "二维丙");
		main.findViewById(R.id.user_qr).performClick();
		ViewQrCodeActivity qr = Robolectric.buildActivity(ViewQrCodeActivity.class, awaitStarted(ViewQrCodeActivity.class))
				.setup().get();
		TextView name = qr.findViewById(R.id.tv_userName);
		TestServer.await(() -> "二维丙".equals(name.getText().toString()));
		// The validity line names a month and a day, matched as digits so the check does not
		// depend on the current date.
		assertTrue(((TextView) qr.findViewById(R.id.tv_content)).getText().toString().matches("该二维码\\d+月\\d+日前有效"));
		ImageView image = qr.findViewById(R.id.user_qr);
		// The code image is set only after the server answers, so the test waits for a bitmap.
		TestServer.await(() -> image.getDrawable() instanceof BitmapDrawable);

		image.performLongClick();
		// The reset comes after the long press, so the toast checked next can only come from
		// choosing save.
		ShadowToast.reset();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已保存二维码图片到相册", ShadowToast.getTextOfLatestToast());
		// The saved file is named after the code name the server holds for this user, under
		// easynotice/savePic/qr on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "easynotice/savePic/qr/"
				+ ContactTest.user("15811000103").getString("qr")), saved());
	}

	@Test
	public void theOlderEditorSavesEachFieldThroughTheServer() throws Exception {
		settings("15811000106", "旧编己");
		// The older editor is opened directly, while the user logged in by settings() is still
		// stored.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView name = info.findViewById(R.id.userinfo_name_tv);
		TestServer.await(() -> "旧编己".equals(name.getText().toString()));

		info.findViewById(R.id.userinfo_name_rl).performClick();
		ModifyNameActivity modName = Robolectric.buildActivity(ModifyNameActivity.class, awaitStarted(ModifyNameActivity.class))
				.setup().get();
		assertEquals("旧编己", ((EditText) modName.findViewById(R.id.modify_username_et)).getText().toString());
		assertEquals(modName.getString(R.string.title_right_save), text(modName, R.id.ease_title_bar_right_text));
		text(modName, R.id.modify_username_et, "");
		// Clearing the name and saving is refused with the same toast the settings tab uses.
		assertEquals(modName.getString(R.string.toast_nick_not_isnull), toastAfterClick(modName, R.id.right_layout));
		saveAndAwaitFinish(modName, R.id.modify_username_et, "新编己");

		info.findViewById(R.id.userinfo_sex_rl).performClick();
		ModifySexActivity modSex = Robolectric.buildActivity(ModifySexActivity.class, awaitStarted(ModifySexActivity.class))
				.setup().get();
		modSex.findViewById(R.id.modify_sex_woman_rl).performClick();
		// A field of 0 with a null value skips typing; the choice was already made by the click
		// above.
		saveAndAwaitFinish(modSex, 0, null);

		info.findViewById(R.id.userinfo_job_rl).performClick();
		ModifyJobActivity modJob = Robolectric.buildActivity(ModifyJobActivity.class, awaitStarted(ModifyJobActivity.class))
				.setup().get();
		text(modJob, R.id.modify_job_et, "");
		assertEquals("职务不能为空", toastAfterClick(modJob, R.id.right_layout));
		saveAndAwaitFinish(modJob, R.id.modify_job_et, "处长");

		info.findViewById(R.id.userinfo_office_num_rl).performClick();
		ModifyOfficeNumberActivity modOffice = Robolectric.buildActivity(ModifyOfficeNumberActivity.class,
				awaitStarted(ModifyOfficeNumberActivity.class)).setup().get();
		text(modOffice, R.id.modify_office_phone_et, "12ab");
		assertEquals("办公室电话输入不正确!", toastAfterClick(modOffice, R.id.right_layout));
		saveAndAwaitFinish(modOffice, R.id.modify_office_phone_et, "010-62345678");

		info.findViewById(R.id.userinfo_joblevel_rl).performClick();
		ModifyJobLevelActivity modLevel = Robolectric.buildActivity(ModifyJobLevelActivity.class,
				awaitStarted(ModifyJobLevelActivity.class)).setup().get();
		// A new user starts with the no-level box checked.
		assertTrue(((CheckBox) modLevel.findViewById(R.id.modify_job_level_no_cb)).isChecked());
		modLevel.findViewById(R.id.modify_job_level_f_rl).performClick();
		saveAndAwaitFinish(modLevel, 0, null);

		// back on the editor (onRestart) it shows what the server now holds
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The row labels must show the server's values after every save, including 负责人 副 for the
		// level chosen above.
		TestServer.await(() -> "新编己,女,处长,010-62345678,负责人 副".equals(String.join(",", text(again, R.id.userinfo_name_tv),
				text(again, R.id.userinfo_sex_tv), text(again, R.id.userinfo_job_tv),
				text(again, R.id.userinfo_office_num_tv), text(again, R.id.userinfo_joblevel_tv))));
		again.findViewById(R.id.userinfo_joblevel_rl).performClick();
		ModifyJobLevelActivity level = Robolectric.buildActivity(ModifyJobLevelActivity.class,
				awaitStarted(ModifyJobLevelActivity.class)).setup().get();
		// Reopening the level screen checks the box that matches the stored level.
		assertTrue(((CheckBox) level.findViewById(R.id.modify_job_level_f_cb)).isChecked());
	}

	/**
	 * Types the value when one is given, presses the title bar's save, and waits until the screen
	 * finishes before the test goes on.
	 */
	static void saveAndAwaitFinish(Activity a, int field, String value) throws InterruptedException {
		if (value != null) {
			text(a, field, value);
		}
		a.findViewById(R.id.right_layout).performClick();
		TestServer.await(a::isFinishing);
	}

	@Test
	public void aRingToneIsChosenPerSenderLevelAndKept() throws Exception {
		TestServer.start();
		// Every media source is given a 1500 ms duration and no preparation delay, so preview
		// playback in the list can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		NoticeBellActivity bells = Robolectric.buildActivity(NoticeBellActivity.class).setup().get();
		// Before any choice, the superior bell shows the default name.
		assertEquals("notice", text(bells, R.id.activity_notice_bell_tv_superior_name));
		bells.findViewById(R.id.activity_notice_bell_rl_superior).performClick();
		// Clicking the row starts the list for a result, and the request passes the current bell
		// as "default".
		Intent request = shadowOf(bells).getNextStartedActivityForResult().intent;
		assertEquals("notice", request.getStringExtra("default"));
		// The list is built from that request so it gets the default and the title.
		NoticeBellListActivity list = Robolectric.buildActivity(NoticeBellListActivity.class, request).setup().get();
		assertEquals("选择上级通知铃声", text(list, R.id.ease_title_bar_title));
		ListView rows = list.findViewById(R.id.activity_notice_bell_list_lv_list);
		// If no row holds "chime1", chime stays -1.
		int chime = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			if ("chime1".equals(rows.getItemAtPosition(i))) {
				chime = i;
			}
		}
		// Rows are laid out first so the item click can reach them.
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(chime);
		list.findViewById(R.id.right_layout).performClick();
		assertTrue(list.isFinishing());
		// The list's result code and intent are handed back to the bell screen by hand, as the
		// system would do.
		shadowOf(bells).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("chime", text(bells, R.id.activity_notice_bell_tv_superior_name));
		// Only the superior bell changes; the junior one keeps its default.
		assertEquals("notice", text(bells, R.id.activity_notice_bell_tv_junior_name));

		NoticeBellActivity again = Robolectric.buildActivity(NoticeBellActivity.class).setup().get();
		assertEquals("chime", text(again, R.id.activity_notice_bell_tv_superior_name));
		// A new screen still shows the choice, and UserManager maps it to the chime1 raw resource.
		assertEquals(R.raw.chime1, UserManager.getInstance().getSuperiorBellResource());
	}
}
