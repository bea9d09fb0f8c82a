package com.cynetor.easynotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.ui.AddNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.AddQuestionAnswerActivity;
import com.cynetor.easynotice.ui.AddQuestionNumberActivity;
import com.cynetor.easynotice.ui.AddQuestionSingleChoiceActivity;
import com.cynetor.easynotice.ui.AddReceiverActivity;
import com.cynetor.easynotice.ui.AnswerNoticeDetailsActivity;
import com.cynetor.easynotice.ui.MainActivity;
import com.cynetor.easynotice.ui.SelectTemplateActivity;
import com.cynetor.easynotice.ui.TransferSendNotifyQuestionnaireActivity;
import com.cynetor.easynotice.ui.ViewReceiverDetailsActivity;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D1–D5: questionnaires, sent, answered, counted and forwarded through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	private static final String PWD = "pass123";
	private final Application app = RuntimeEnvironment.getApplication();

	private long user(String phone, String name) throws Exception {
		assertEquals("ok", TestServer.signUp(phone, PWD, name));
		TestServer.logIn(phone, PWD);
		long id = PrefsManager.getInstance().getId();
		AccountManager.getInstance().logout(false, null);
		return id;
	}

	private MainActivity logIn(String phone) throws Exception {
		AccountManager.getInstance().logout(false, null);
		return TestServer.logIn(phone, PWD);
	}

	private Intent next(Class<?> c) {
		Intent i;
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (i != null && !c.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	private static XListView list(MainActivity main) {
		main.onTabClicked(main.findViewById(R.id.btn_notify_to));
		return main.findViewById(R.id.notice_list);
	}

	private static View row(XListView lv, int i) {
		Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return a.getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Title bar "+" → item 1: the new-questionnaire screen, with a title. */
	private AddNotifyQuestionnaireActivity compose(MainActivity main, String title) {
		((View) list(main).getParent()).findViewById(R.id.right_layout).performClick();
		ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
		shadowOf(menu).performItemClick(1);
		AddNotifyQuestionnaireActivity q = Robolectric.buildActivity(AddNotifyQuestionnaireActivity.class,
				next(AddNotifyQuestionnaireActivity.class)).setup().get();
		((EditText) q.findViewById(R.id.tv_title)).setText(title);
		return q;
	}

	/** ll_questionnaire → type dialog → the question editor, filled and saved. */
	private void addQuestion(Activity q, int type, String title, String... options) {
		q.findViewById(R.id.ll_questionnaire).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(type);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (Intent x : shadowOf(app).getNextStartedActivities()) System.out.println("STARTED " + x);
		Class<? extends Activity> editor = type == 0 ? AddQuestionAnswerActivity.class
				: type == 3 ? AddQuestionNumberActivity.class : AddQuestionSingleChoiceActivity.class;
		Intent open = next(editor);
		if (open == null) throw new AssertionError("title=" + shadowOf(dialog).getTitle() + " items=" + shadowOf(dialog).getItems());
		Activity e = Robolectric.buildActivity(editor, open).setup().get();
		((EditText) e.findViewById(R.id.edittext)).setText(title);
		ViewGroup rows = e.findViewById(R.id.ll_answer);
		for (int i = 0; i < options.length; i++) {
			e.findViewById(R.id.ll_add).performClick();
			((EditText) rows.getChildAt(i).findViewById(R.id.editText1)).setText(options[i]);
		}
		e.findViewById(R.id.right_layout).performClick();
		assertTrue(e.isFinishing());
		shadowOf(q).receiveResult(open, Activity.RESULT_OK, shadowOf(e).getResultIntent());
	}

	/** Receivers as AddReceiverActivity returns them once its pickers filled the selection. */
	private void pick(Activity screen, long... ids) {
		screen.findViewById(R.id.rl_receiver).performClick();
		Intent pick = next(AddReceiverActivity.class);
		ActivityController<AddReceiverActivity> c = Robolectric.buildActivity(AddReceiverActivity.class, pick).setup();
		for (long id : ids) {
			SortModel m = new SortModel();
			m.setId(id + "");
			m.setContactName("u" + id);
			AddReceiverActivity.selectedMap.put(id + "", m);
		}
		c.pause().stop().restart().resume();
		c.get().findViewById(R.id.right_layout).performClick();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
	}

	private void send(Activity q) throws Exception {
		q.findViewById(R.id.right_layout).performClick();
		TestServer.await(q::isFinishing);
	}

	/** A questionnaire of a single-choice and a text question, from {@code from} to {@code to}. */
	private void sendSurvey(String from, String title, long to) throws Exception {
		AddNotifyQuestionnaireActivity q = compose(logIn(from), title);
		addQuestion(q, 1, "午餐", "面", "饭");
		addQuestion(q, 0, "建议");
		pick(q, to);
		send(q);
	}

	/** The receiver's row → the answer screen, its questions loaded. */
	private AnswerNoticeDetailsActivity open(String phone, String title) throws Exception {
		XListView lv = list(logIn(phone));
		TestServer.await(() -> lv.getAdapter().getCount() > 2);
		View r = row(lv, 0);
		assertEquals(title, text(r, R.id.tv_txt_title));
		r.performClick();
		AnswerNoticeDetailsActivity a = Robolectric.buildActivity(AnswerNoticeDetailsActivity.class,
				next(AnswerNoticeDetailsActivity.class)).setup().get();
		ViewGroup qs = a.findViewById(R.id.ll_container);
		TestServer.await(() -> qs.getChildCount() == 2);
		return a;
	}

	private static ViewGroup answerOf(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(i).findViewById(R.id.ll_answer);
	}

	@Test
	public void createAndSendAQuestionnaire() throws Exception {
		TestServer.start();
		long to = user("13900160001", "答卷甲");
		user("13900160002", "出卷乙");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160002"), "年会调查");
		addQuestion(q, 1, "地点", "北京", "上海");
		addQuestion(q, 2, "节目", "唱歌", "跳舞", "小品");
		addQuestion(q, 3, "人数");
		addQuestion(q, 0, "意见");
		ViewGroup shown = q.findViewById(R.id.ll_container);
		assertEquals(4, shown.getChildCount());
		assertEquals("共4个问题", text(q, R.id.tv_question_number));

		// delete the last question; edit the first one's title
		shown.getChildAt(3).findViewById(R.id.iv_del_question).performClick();
		assertEquals("共3个问题", text(q, R.id.tv_question_number));
		shown.getChildAt(0).findViewById(R.id.iv_edit_question).performClick();
		Intent edit = next(AddQuestionSingleChoiceActivity.class);
		Activity e = Robolectric.buildActivity(AddQuestionSingleChoiceActivity.class, edit).setup().get();
		assertEquals("上海", ((EditText) ((ViewGroup) e.findViewById(R.id.ll_answer)).getChildAt(1)
				.findViewById(R.id.editText1)).getText().toString());
		((EditText) e.findViewById(R.id.edittext)).setText("年会地点");
		e.findViewById(R.id.right_layout).performClick();
		shadowOf(q).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals("1、年会地点", text(shown.getChildAt(0), R.id.tv_question_title));

		// no receiver yet: refused by the screen
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请选择通知人!", ShadowToast.getTextOfLatestToast());
		pick(q, to);
		assertEquals("1人", text(q, R.id.notify_user_question_num_tv));
		send(q);

		AnswerNoticeDetailsActivity a = open("13900160001", "年会调查");
		assertEquals("(共3个问题)", text(a, R.id.tv_question_number));
		assertEquals("1、年会地点  (单选)", text(((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(0),
				R.id.tv_question_title));
	}

	@Test
	public void refusedWithoutQuestionsOrTitle() throws Exception {
		TestServer.start();
		long to = user("13900160011", "答卷丙");
		user("13900160012", "出卷丁");
		AddNotifyQuestionnaireActivity q = compose(logIn("13900160012"), "");
		pick(q, to);
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请至少添加一个问题!", ShadowToast.getTextOfLatestToast());
		addQuestion(q, 0, "意见");
		q.findViewById(R.id.right_layout).performClick();
		assertEquals("请输入标题!", ShadowToast.getTextOfLatestToast());
		assertFalse(q.isFinishing());
	}
}
