/*
 * Runs questionnaire flows end to end against a test server that each test starts: a sender logs
 * in, opens the composer from the main list's title-bar menu, adds questions through editor
 * screens, picks receivers and sends, then a receiver logs in, opens the row and answers. Screens
 * are chained by hand: after each click that starts an activity, the test builds that activity
 * from the intent next returns, and passes a child screen's result back to its parent with
 * receiveResult. Server replies arrive asynchronously, so checks on loaded views wait in
 * TestServer.await instead of asserting at once. The helpers expect compose first, then
 * addQuestion, then receivers picked, then send.
 */
package com.cynetor.easynotice;

import static com.cynetor.easynotice.NoticeTest.list;
import static com.cynetor.easynotice.NoticeTest.logIn;
import static com.cynetor.easynotice.NoticeTest.next;
import static com.cynetor.easynotice.NoticeTest.pick;
import static com.cynetor.easynotice.NoticeTest.row;
import static com.cynetor.easynotice.NoticeTest.text;
import static com.cynetor.easynotice.NoticeTest.user;
import static com.cynetor.easynotice.OrganizationTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.ui.AddNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.AddQuestionAnswerActivity;
import com.cynetor.easynotice.ui.AddQuestionNumberActivity;
import com.cynetor.easynotice.ui.AddQuestionSingleChoiceActivity;
import com.cynetor.easynotice.ui.AnswerNoticeDetailsActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.SelectReceiverActivity;
import com.cynetor.easynotice.ui.SelectSendTimeActivity;
import com.cynetor.easynotice.ui.SelectTemplateActivity;
import com.cynetor.easynotice.ui.TransferSendNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.ViewQuestionResultActivity;
import com.cynetor.easynotice.ui.ViewReceiverDetailsActivity;
import com.cynetor.easynotice.widget.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D1–D5: questionnaires, sent, answered, counted and forwarded through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Title bar "+" → item 1: the new-questionnaire screen, with a title. */
	private AddNotifyQuestionnaireActivity compose(MainActivity main, String title) {
		((View) list(main).getParent()).findViewById(R.id.right_layout).performClick();
		// The "+" opens a popup whose list is reached through the latest popup window recorded by
		// the application's shadow, not through the activity's own views.
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		// Position 1 of that menu is the entry that leads to AddNotifyQuestionnaireActivity, which
		// the next line expects.
		shadowOf(menu).performItemClick(1);
		// The click only records a start request; building from next's intent and calling setup
		// creates and resumes the screen so its views exist before the title is typed.
		AddNotifyQuestionnaireActivity q = Robolectric.buildActivity(AddNotifyQuestionnaireActivity.class,
				next(AddNotifyQuestionnaireActivity.class)).setup().get();
		((EditText) q.findViewById(R.id.tv_title)).setText(title);
		return q;
	}

	/** ll_questionnaire → type dialog → the question editor, filled and saved. */
	private void addQuestion(Activity q, int type, String title, String... options) {
		q.findViewById(R.id.ll_questionnaire).performClick();
		// Selects the type by position in the type dialog, and the positive button confirms it;
		// the same type number then chooses the editor below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		press(DialogInterface.BUTTON_POSITIVE);
		// Type 0 maps to the text-answer editor, 3 to the number editor, and any other type (1 and
		// 2 in these tests) to the single-choice editor, so addQuestion(q, 2, ...) opens
		// AddQuestionSingleChoiceActivity.
		Class<? extends Activity> editor = type == 0 ? AddQuestionAnswerActivity.class
				: type == 3 ? AddQuestionNumberActivity.class : AddQuestionSingleChoiceActivity.class;
		Intent open = next(editor);
		Activity e = Robolectric.buildActivity(editor, open).setup().get();
		((EditText) e.findViewById(R.id.edittext)).setText(title);
		ViewGroup rows = e.findViewById(R.id.ll_answer);
		// Each option first clicks ll_add and then fills child i of ll_answer, so the rows are
		// matched by index; with options "面","饭", child 0 gets "面" and child 1 gets "饭".
		for (int i = 0; i < options.length; i++) {
			e.findViewById(R.id.ll_add).performClick();
			((EditText) rows.getChildAt(i).findViewById(R.id.editText1)).setText(options[i]);
		}
		e.findViewById(R.id.right_layout).performClick();
		// Saving through right_layout must finish the editor; otherwise its result intent would be
		// missing when it is handed back.
		assertTrue(e.isFinishing());
		// Delivers the editor's result for the same intent that opened it, which is how the
		// composer matches it to its request and adds or replaces the question.
		shadowOf(q).receiveResult(open, Activity.RESULT_OK, shadowOf(e).getResultIntent());
	}

	private void send(Activity q) throws Exception {
		q.findViewById(R.id.right_layout).performClick();
		// A finished composer is the sign that the send went through; a refused send leaves it
		// open with a toast, as the tests below check.
		TestServer.await(q::isFinishing);
	}

	/** A questionnaire of a single-choice and a text question, from {@code from} to {@code to}. */
	private void sendSurvey(String from, String title, long to) throws Exception {
		AddNotifyQuestionnaireActivity q = compose(logIn(from), title);
		// One single-choice question and one text question, so on the answer screen answerOf(a, 0)
		// holds a RadioGroup and answerOf(a, 1) an EditText.
		addQuestion(q, 1, "午餐", "面", "饭");
		addQuestion(q, 0, "建议");
		pick(q, q.findViewById(R.id.rl_receiver), to);
		send(q);
	}

	/** The receiver's row → the answer screen, its questions loaded. */
	private AnswerNoticeDetailsActivity open(String phone, String title) throws Exception {
		XListView lv = list(logIn(phone));
		// More than two entries is taken as at least one notice loaded, the other entries being
		// the list's own extras that scheduledQuestionnaireAndCc also skips.
		TestServer.await(() -> lv.getAdapter().getCount() > 2);
		View r = row(lv, 0);
		// Row 0 is the newest notice; checking its title guards against opening an older one.
		assertEquals(title, text(r, R.id.tv_txt_title));
		r.performClick();
		AnswerNoticeDetailsActivity a = Robolectric.buildActivity(AnswerNoticeDetailsActivity.class,
				next(AnswerNoticeDetailsActivity.class)).setup().get();
		ViewGroup qs = a.findViewById(R.id.ll_container);
		// Questions load from the server after setup, so the container starts empty.
		TestServer.await(() -> qs.getChildCount() > 0);
		return a;
	}

	private static ViewGroup answerOf(Activity a, int i) {
		// The returned answer area holds, as child 0, a RadioGroup for single-choice questions or
		// an EditText for text and number questions, as the tests cast it.
		return ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(i).findViewById(R.id.ll_answer);
	}

	@Test
	public void createAndSendAQuestionnaire() throws Exception {
		TestServer.start();
		long to = user("13900160001", "答卷甲");
		user("13900160002", "出卷乙");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160002"), "");
		// The three refused presses show the order of checks: questions first, then receiver, then
		// title.
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请至少添加一个问题!", ShadowToast.getTextOfLatestToast());
		addQuestion(q, 1, "地点", "北京", "上海");
		addQuestion(q, 2, "节目", "唱歌", "跳舞", "小品");
		addQuestion(q, 3, "人数");
		addQuestion(q, 0, "意见");
		ViewGroup shown = q.findViewById(R.id.ll_container);
		assertEquals(4, shown.getChildCount());
		assertEquals("共4个问题", text(q, R.id.tv_question_number));

		// delete the last question; edit the first one's title
		shown.getChildAt(3).findViewById(R.id.iv_del_question).performClick();
		// Deleting the fourth question drops the count from 4 to 3.
		assertEquals("共3个问题", text(q, R.id.tv_question_number));
		shown.getChildAt(0).findViewById(R.id.iv_edit_question).performClick();
		Intent edit = next(AddQuestionSingleChoiceActivity.class);
		Activity e = Robolectric.buildActivity(AddQuestionSingleChoiceActivity.class, edit).setup().get();
		// The editor reopens filled with the question's options: row 1 holds the second option
		// given when it was added.
		assertEquals("上海", ((EditText) ((ViewGroup) e.findViewById(R.id.ll_answer)).getChildAt(1)
				.findViewById(R.id.editText1)).getText().toString());
		((EditText) e.findViewById(R.id.edittext)).setText("年会地点");
		e.findViewById(R.id.right_layout).performClick();
		shadowOf(q).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		// The edited question keeps its place and numbering as question 1.
		assertEquals("1、年会地点", text(shown.getChildAt(0), R.id.tv_question_title));

		// no receiver yet: refused by the screen
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择通知人!", ShadowToast.getTextOfLatestToast());
		pick(q, q.findViewById(R.id.rl_receiver), to);
		// One picked receiver shows as one person.
		assertEquals("1人", text(q, R.id.notify_user_question_num_tv));
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请输入标题!", ShadowToast.getTextOfLatestToast());
		((EditText) q.findViewById(R.id.tv_title)).setText("年会调查");
		send(q);

		AnswerNoticeDetailsActivity a = open("13900160001", "年会调查");
		assertEquals("(共3个问题)", text(a, R.id.tv_question_number));
		// The receiver row is hidden on the answering side.
		assertFalse(a.findViewById(R.id.rl_receiver).isShown());
		// Single-choice titles gain a " (单选)" suffix when shown to the receiver.
		assertEquals("1、年会地点  (单选)", text(((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(0),
				R.id.tv_question_title));
	}

	@Test
	public void answerRefusedUntilCompleteThenShownAgain() throws Exception {
		TestServer.start();
		long to = user("13900160021", "答卷戊");
		user("13900160022", "出卷己");
		sendSurvey("13900160022", "午餐调查", to);

		AnswerNoticeDetailsActivity a = open("13900160021", "午餐调查");
		// The sender's name arrives separately from the questions, so it is awaited on its own.
		TestServer.await(() -> "发报人：出卷己".equals(text(a, R.id.tv_userName)));
		a.findViewById(R.id.btn_confirm).performClick();
		RadioGroup choice = (RadioGroup) answerOf(a, 0).getChildAt(0);
		choice.getChildAt(1).performClick();
		a.findViewById(R.id.btn_confirm).performClick();
		// Runs any posted main-thread work before asserting, so a late finish would show up; the
		// text answer is still empty, so the screen stays open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		EditText advice = (EditText) answerOf(a, 1).getChildAt(0);
		// A string of 1001 NUL characters, each replaced, gives 1001 characters, one over the
		// 1000-character limit named in the toast.
		advice.setText(new String(new char[1001]).replace('\0', '菜'));
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("答案长度在1000个字符以内", ShadowToast.getTextOfLatestToast());
		advice.setText("多加菜");
		a.findViewById(R.id.btn_confirm).performClick();
		TestServer.await(a::isFinishing);

		AnswerNoticeDetailsActivity again = open("13900160021", "午餐调查");
		EditText text = (EditText) answerOf(again, 1).getChildAt(0);
		TestServer.await(() -> "多加菜".equals(text.getText().toString()));
		RadioGroup shown = (RadioGroup) answerOf(again, 0).getChildAt(0);
		// The second option stays checked when the answers are shown again.
		assertEquals(shown.getChildAt(1).getId(), shown.getCheckedRadioButtonId());
		// Once answered, the confirm button goes away; this is awaited because the saved answers
		// load after setup.
		TestServer.await(() -> again.findViewById(R.id.btn_confirm).getVisibility() == View.GONE);
		// the row's "已填写" button opens the same answers
		XListView lv = list(logIn("13900160021"));
		TestServer.await(() -> lv.getAdapter().getCount() > 2);
		View r = row(lv, 0);
		// The row's button label changes once the receiver has answered.
		assertEquals("已填写", text(r, R.id.tv_notice_confirm));
		r.findViewById(R.id.tv_notice_confirm).performClick();
		Activity viaButton = Robolectric.buildActivity(AnswerNoticeDetailsActivity.class,
				next(AnswerNoticeDetailsActivity.class)).setup().get();
		TestServer.await(() -> ((ViewGroup) viaButton.findViewById(R.id.ll_container)).getChildCount() > 0
				&& "多加菜".equals(((EditText) answerOf(viaButton, 1).getChildAt(0)).getText().toString()));

		// two single-choice questions: the pick in the second one is the one kept
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160022"), "周会调查");
		addQuestion(q, 1, "几点", "八点", "九点", "十点");
		addQuestion(q, 1, "哪里", "楼上", "楼下");
		pick(q, q.findViewById(R.id.rl_receiver), to);
		send(q);
		AnswerNoticeDetailsActivity b = open("13900160021", "周会调查");
		((RadioGroup) answerOf(b, 0).getChildAt(0)).getChildAt(0).performClick();
		((RadioGroup) answerOf(b, 1).getChildAt(0)).getChildAt(0).performClick();
		b.findViewById(R.id.btn_confirm).performClick();
		TestServer.await(b::isFinishing);
		RadioGroup where = (RadioGroup) answerOf(open("13900160021", "周会调查"), 1).getChildAt(0);
		// Only the second question is checked here, with its first option expected as the saved
		// pick.
		TestServer.await(() -> where.getChildAt(0).getId() == where.getCheckedRadioButtonId());
	}

	@Test
	public void senderSeesTheCountedResults() throws Exception {
		TestServer.start();
		long to = user("13900160031", "答卷庚");
		long other = user("13900160033", "答卷壬");
		user("13900160032", "出卷辛");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160032"), "周末调查");
		addQuestion(q, 1, "去哪", "山", "海");
		addQuestion(q, 3, "几人");
		// Two receivers are picked, but only one answers, giving one filled and one unfilled in
		// the counts below.
		pick(q, q.findViewById(R.id.rl_receiver), to, other);
		send(q);
		AnswerNoticeDetailsActivity a = open("13900160031", "周末调查");
		((RadioGroup) answerOf(a, 0).getChildAt(0)).getChildAt(1).performClick();
		((EditText) answerOf(a, 1).getChildAt(0)).setText("3");
		a.findViewById(R.id.btn_confirm).performClick();
		TestServer.await(a::isFinishing);

		XListView lv = list(logIn("13900160032"));
		TestServer.await(() -> lv.getAdapter().getCount() > 2);
		row(lv, 0).findViewById(R.id.tv_notice_confirm).performClick();
		Activity details = Robolectric.buildActivity(ViewReceiverDetailsActivity.class,
				next(ViewReceiverDetailsActivity.class)).setup().get();
		TestServer.await(() -> "已填写(1)".equals(text(details, R.id.receiver_confirm_cb))
				&& "未填写(1)".equals(text(details, R.id.receiver_unconfirm_cb)));
		// Clearing toasts first keeps the await from matching a toast shown before the urge button
		// was pressed.
		ShadowToast.reset();
		details.findViewById(R.id.btn_urge_all).performClick();
		TestServer.await(() -> "催促成功！".equals(ShadowToast.getTextOfLatestToast()));
		details.findViewById(R.id.rl_cc).performClick();
		assertEquals(SelectReceiverActivity.class.getName(), next(SelectReceiverActivity.class).getComponent().getClassName());
		details.findViewById(R.id.receiver_count_result_cb).performClick();
		// Results count only the one questionnaire that was answered.
		TestServer.await(() -> "本数据来自：1份调查问卷".equals(text(details, R.id.count_question_result_tv)));
		ViewGroup results = details.findViewById(R.id.ll_container);
		ListView counts = results.getChildAt(0).findViewById(R.id.lv);
		// Position 1 is the second option, "海", picked once out of one answer, hence a count of 1
		// and 100%.
		View sea = counts.getAdapter().getView(1, null, counts);
		assertEquals("海", text(sea, R.id.answer));
		assertEquals("1", text(sea, R.id.count));
		assertEquals("100%", text(sea, R.id.percent));
		// The number question shows the sum of its answers; the one answer "3" gives a total of 3.
		assertEquals("合计：3", text(results.getChildAt(1), R.id.question_total_tv));

		// the older results screen, started with the notice id its callers pass
		NoticeUser mine = (NoticeUser) ((HeaderViewListAdapter) lv.getAdapter()).getItem(1);
		// Started with nothing but the notice id under "id"; getItem(1) is the first notice
		// because the adapter puts a header entry before the rows.
		Activity older = Robolectric.buildActivity(ViewQuestionResultActivity.class,
				new Intent().putExtra("id", mine.getNotice().getId())).setup().get();
		ViewGroup shown = older.findViewById(R.id.ll_container);
		TestServer.await(() -> shown.getChildCount() == 2);
		// The number answer given earlier is listed under this screen's second question.
		ViewGroup number = shown.getChildAt(1).findViewById(R.id.ll_answer_0);
		assertEquals("3", ((TextView) number.getChildAt(0)).getText().toString());
	}

	@Test
	public void saveAndLoadATemplate() throws Exception {
		TestServer.start();
		user("13900160041", "模板癸");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160041"), "");
		q.findViewById(R.id.rl_temp).performClick();
		// Template item 0 saves, and is refused while the composer has no questions.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("请至少添加一个问题!", ShadowToast.getTextOfLatestToast());
		addQuestion(q, 2, "爱好", "书", "球");
		q.findViewById(R.id.rl_temp).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// After saving is accepted, a naming dialog with an EditText asks for the template's name.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("爱好模板");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "保存为模板成功！".equals(ShadowToast.getTextOfLatestToast()));

		AddNotifyQuestionnaireActivity fresh = compose(logIn("13900160041"), "");
		// A fresh composer starts with no questions, so anything shown later comes from the
		// template.
		assertEquals(0, ((ViewGroup) fresh.findViewById(R.id.ll_container)).getChildCount());
		fresh.findViewById(R.id.rl_temp).performClick();
		// Template item 1 opens the template list instead of saving.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent choose = next(SelectTemplateActivity.class);
		Activity templates = Robolectric.buildActivity(SelectTemplateActivity.class, choose).setup().get();
		ListView tl = templates.findViewById(R.id.template_list);
		// This user has saved exactly one template, so the list holds one entry.
		TestServer.await(() -> tl.getAdapter().getCount() == 1);
		shadowOf(tl).performItemClick(0);
		shadowOf(fresh).receiveResult(choose, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		assertEquals("爱好模板", text(fresh, R.id.tv_temp));
		ViewGroup shown = fresh.findViewById(R.id.ll_container);
		// Choosing a template sets its name at once, but its questions load asynchronously.
		TestServer.await(() -> shown.getChildCount() == 1);
		assertEquals("1、爱好", text(shown.getChildAt(0), R.id.tv_question_title));
	}

	@Test
	public void forwardAQuestionnaire() throws Exception {
		TestServer.start();
		long to = user("13900160051", "转发子");
		long next = user("13900160053", "转发寅");
		user("13900160052", "出卷丑");
		sendSurvey("13900160052", "转发调查", to);
		AnswerNoticeDetailsActivity a = open("13900160051", "转发调查");
		// On the answer screen, right_layout opens forwarding rather than sending.
		a.findViewById(R.id.right_layout).performClick();
		Activity fwd = Robolectric.buildActivity(TransferSendNotifyQuestionnaireActivity.class,
				next(TransferSendNotifyQuestionnaireActivity.class)).setup().get();
		ViewGroup shown = fwd.findViewById(R.id.ll_container);
		// The forwarding screen loads both the title and the two questions of the original before
		// a receiver is picked.
		TestServer.await(() -> shown.getChildCount() == 2 && "转发调查".equals(text(fwd, R.id.tv_title)));
		pick(fwd, fwd.findViewById(R.id.rl_receiver), next);
		send(fwd);
		AnswerNoticeDetailsActivity b = open("13900160053", "转发调查");
		// The forwarded copy reaches the new receiver with the same two questions.
		assertEquals("(共2个问题)", text(b, R.id.tv_question_number));
	}

	private void sendTime(Activity q, String time) {
		// Switches to timed sending, then writes the time straight into send_time_tv without any
		// picker, and hands the result back to the composer.
		q.findViewById(R.id.rl_send_time).performClick();
		Intent open = next(SelectSendTimeActivity.class);
		Activity t = Robolectric.buildActivity(SelectSendTimeActivity.class, open).setup().get();
		t.findViewById(R.id.send_timing_rl).performClick();
		((TextView) t.findViewById(R.id.send_time_tv)).setText(time);
		t.findViewById(R.id.right_layout).performClick();
		shadowOf(q).receiveResult(open, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals(time, text(q, R.id.tv_send_time));
	}

	/** rl_send_time: a past time is refused, a later one holds the questionnaire back; rl_cc: CC receivers. */
	@Test
	public void scheduledQuestionnaireAndCc() throws Exception {
		TestServer.start();
		long to = user("13900160061", "定时甲");
		long cc = user("13900160063", "抄送丙");
		user("13900160062", "定时乙");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160062"), "定时调查");
		addQuestion(q, 0, "意见");
		pick(q, q.findViewById(R.id.rl_receiver), to);
		sendTime(q, "2020年01月01日 08:00");
		q.findViewById(R.id.right_layout).performClick();
		// A past send time is refused only when send is pressed, not when it is chosen.
		assertEquals("发送时间不能小于当前时间!", ShadowToast.getTextOfLatestToast());
		// A time far ahead is accepted, and the composer then finishes normally.
		sendTime(q, "2099年01月01日 08:00");
		send(q);

		q = compose(logIn("13900160062"), "即时调查");
		addQuestion(q, 0, "意见");
		pick(q, q.findViewById(R.id.rl_receiver), to);
		// A CC receiver is picked through rl_cc the same way, and counted apart from the
		// receivers.
		pick(q, q.findViewById(R.id.rl_cc), cc);
		assertEquals("1人", text(q, R.id.notify_user_question_tell_num_tv));
		send(q);
		for (String phone : new String[]{"13900160061", "13900160063"}) {
			XListView lv = list(logIn(phone));
			TestServer.await(() -> lv.getAdapter().getCount() > 2);
			assertEquals("即时调查", text(row(lv, 0), R.id.tv_txt_title));
			// The remaining rows, stopping short of the list's extra entries, must not include the
			// timed questionnaire, which is held back until its send time.
			for (int i = 1; i < lv.getAdapter().getCount() - 2; i++) {
				assertFalse("定时调查".equals(text(row(lv, i), R.id.tv_txt_title)));
			}
		}
	}
}
