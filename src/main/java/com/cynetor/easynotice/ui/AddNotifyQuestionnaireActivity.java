/*
 * Builds and sends a questionnaire notice. The screen collects receivers and CC receivers from
 * AddReceiverActivity, a send time, a title, an optional recorded voice title and reminder
 * settings. The questions live in the shared static list AppConstants.questions, which
 * refreshQuestions turns back into rows each time a question editor returns OK or a template is
 * loaded. submitQuestionnaire checks the form, flattens receivers and questions into indexed form
 * fields and posts them; a body of exactly "200" broadcasts action_notice_changed and finishes the
 * screen. onCreate clears the shared list first, then must run initTitleBar before initListeners,
 * because initListeners uses views that initTitleBar looks up.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.easemob.easeui.widget.EaseVoiceRecorderView.EaseVoiceRecorderCallback;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeTemplate;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.domain.QuestionItem;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ImageClickListener;
import com.cynetor.easynotice.widget.dialog.PushIntervalDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotifyQuestionnaireActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = AddNotifyQuestionnaireActivity.class
			.getName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
	 * stay distinct.
	 */
	private static final int REQUEST_EDIT_QUESTION = 1;
	private static final int REQUEST_RECEIVER = 2;
	private static final int REQUEST_CC = 3;
	private static final int REQUEST_SEND_TIME = 4;
	private static final int REQUEST_TEMPLATE = 5;

	private TextView templateTv;
	private TextView sendTimeTv;
	private TextView titleTv;
	private TextView questionCountTv;
	private LinearLayout receiverContainer;
	private LinearLayout ccContainer;
	private LinearLayout questionContainer;
	private TextView receiverNumTv;
	private TextView ccNumTv;
	private CheckBox pushIntervalCheckBox;
	private TextView pushIntervalTv;
	/**
	 * Index last picked in showQuestionTypeDialog (0 answer, 1 single choice, 2 multiple choice, 3
	 * numeric); it persists so the dialog reopens on the previous choice.
	 */
	private int selectedQuestionType = 0;
	/**
	 * Keys are joined into the mainSend field on submit; the whole map is replaced by the
	 * SourceDataMap extra each time the receiver picker returns.
	 */
	private Map<String, SortModel> receivers = new HashMap<String, SortModel>();
	private Map<String, SortModel> ccReceivers = new HashMap<String, SortModel>();
	/**
	 * Number of name chips drawn in receiverContainer, reset on every refresh and capped at three.
	 */
	private int shownReceiverCount;
	private int shownCcCount;

	private PushIntervalDialog pickerDialog;
	/**
	 * Both reminder values start at 5 in initTitleBar and drop to 0 when the checkbox is
	 * unchecked; submit sends count and fixedRate only when they are at least 1.
	 */
	private int reminderCount;
	private int reminderIntervalMinutes;
	private ProgressDialog progressDialog;

	protected EaseVoiceRecorderView voiceRecorder;
	ImageView voiceContentView;
	Activity activity;
	/**
	 * Remote path of the uploaded recording, set only after a successful upload and sent as
	 * voiceTitle.
	 */
	String voiceTitle;
	boolean voiceReady;
	String noticeTitle;
	/**
	 * Local path of the latest recording, which uploadVoice reads instead of its own filePath
	 * argument.
	 */
	private String voiceFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clearing the static list keeps questions from an earlier visit from showing up or being
		// submitted; initTitleBar must run before initListeners because the latter uses
		// pushIntervalTv and voiceContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_notify_questionnaire);
		activity = this;
		AppConstants.questions.clear();
		initTitleBar();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when something has been entered; otherwise leaves at once.
		if (hasUnsavedData()) {
			new AlertDialog.Builder(activity)
					.setTitle("确定要放弃该操作吗?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Inside the anonymous listener, super refers to the
									// listener's superclass, so the call goes through
									// superBackPressed to reach the activity's onBackPressed.
									superBackPressed();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			superBackPressed();
		}
	}

	/**
	 * Lets dialog listeners reach Activity.onBackPressed, which an anonymous class cannot call
	 * through super.
	 */
	private void superBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void back(final View v) {
		if (hasUnsavedData()) {
			new AlertDialog.Builder(activity)
					.setTitle("确定要放弃该操作吗?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onRewriteBack(v);
								}

							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			onRewriteBack(v);
		}
	}

	/**
	 * Wrapper so the dialog listener can call BaseActivity.back, for the same reason as
	 * superBackPressed.
	 */
	public void onRewriteBack(View v) {
		super.back(v);
	}

	private boolean hasUnsavedData() {
		// True if any of receivers, title, send time, CC receivers or questions is set; the send
		// time counts through its tag, which initTitleBar sets to an empty string, so the tag must
		// never be null here.
		return (receivers != null && !receivers.isEmpty() && receivers.size() > 0)
				|| (StringUtils.isNotEmpty(titleTv.getText().toString()))
				|| (StringUtils.isNotEmpty(sendTimeTv.getTag().toString()))
				|| (ccReceivers != null && !ccReceivers.isEmpty() && ccReceivers
						.size() > 0) || AppConstants.questions.size() > 0;

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches clicks by view id; the question row icons share this listener with the static
		// rows.
		switch (v.getId()) {
		case R.id.rl_receiver:
			intent = new Intent(AddNotifyQuestionnaireActivity.this,
					AddReceiverActivity.class);
			intent.putExtra("titile", "通知人");
			// Hands the current selection to the picker so it can start from it; the cast relies
			// on the map being a Serializable HashMap.
			intent.putExtra("parameter", (Serializable) receivers);
			// 设置显示添加新的联系人按钮
			intent.putExtra("showNextManager", true);
			startActivityForResult(intent, REQUEST_RECEIVER);
			break;
		case R.id.rl_cc:
			intent = new Intent(AddNotifyQuestionnaireActivity.this,
					AddReceiverActivity.class);
			intent.putExtra("titile", "抄送人");
			intent.putExtra("parameter", (Serializable) ccReceivers);
			// 设置显示添加新的联系人按钮
			intent.putExtra("showNextManager", true);
			startActivityForResult(intent, REQUEST_CC);
			break;
		case R.id.rl_send_time:
			startActivityForResult(new Intent(
					AddNotifyQuestionnaireActivity.this,
					SelectSendTimeActivity.class), REQUEST_SEND_TIME);
			break;
		case R.id.question_push_interval_tv:
			// Tapping the interval text reopens the picker without touching the checkbox; this is
			// the same mapping as in onCheckedChanged.
			pickerDialog = new PushIntervalDialog(activity).build();
			pickerDialog
					.setListener(new PushIntervalDialog.OnPushIntervalListener() {

						@Override
						public void onConfirm(String item, int times) {
							pushIntervalTv.setVisibility(View.VISIBLE);

							pushIntervalTv.setText("每隔" + item
									+ "催促一次，共催促" + times + "次");
							reminderCount = times;
							// Maps the picked label to minutes, e.g. "半小时" gives 30 and "一天" gives
							// 24 * 60 = 1440; a label outside these four leaves the minutes
							// unchanged while the text still updates.
							if ("1分钟".equals(item)) {
								reminderIntervalMinutes = 1;
							} else if ("5分钟".equals(item)) {
								reminderIntervalMinutes = 5;
							} else if ("半小时".equals(item)) {
								reminderIntervalMinutes = 30;
							} else if ("一天".equals(item)) {
								reminderIntervalMinutes = 24 * 60;
							}
						}

						@Override
						public void cancel() {
						}
					});
			pickerDialog.show();

			break;
		case R.id.rl_temp:
			showTemplateMenu();
			break;
		case R.id.iv_edit_question:
			// The icon's tag is its row view, which refreshQuestions tagged with the Question
			// under btn_edit and its list index, as a string, under btn_del.
			View view = (View) v.getTag();
			Question question = (Question) view.getTag(R.id.btn_edit);
			Integer questionId = Integer
					.valueOf((String) view.getTag(R.id.btn_del));
			// Category 1 and 2 share the choice editor and differ only by title; any other
			// category, 0 and 3 included, opens AddQuestionAnswerActivity.
			if (question.getCategory() == 1) {// 单选
				intent = new Intent(AddNotifyQuestionnaireActivity.this,
						AddQuestionSingleChoiceActivity.class);
				intent.putExtra("title", "单选题");
			} else if (question.getCategory() == 2) {// 多选
				intent = new Intent(AddNotifyQuestionnaireActivity.this,
						AddQuestionSingleChoiceActivity.class);
				intent.putExtra("title", "多选题");
			} else {// 问答
				intent = new Intent(AddNotifyQuestionnaireActivity.this,
						AddQuestionAnswerActivity.class);
			}
			intent.putExtra("type", question.getCategory());
			intent.putExtra("parameter", question);
			// The list index goes to the editor as "id" so it can tell which entry of
			// AppConstants.questions is being edited.
			intent.putExtra("id", questionId);
			startActivityForResult(intent, REQUEST_EDIT_QUESTION);
			break;
		case R.id.iv_del_question:
			view = (View) v.getTag();
			// Removes by object match on the Question stored in the row tag, not by position.
			AppConstants.questions.remove(view.getTag(R.id.btn_edit));
			questionContainer.removeView(view);
			questionCountTv.setText("共" + AppConstants.questions.size() + "个问题");
			// A full rebuild renumbers the remaining titles and re-tags every row with its new
			// index, so later edits open the right entry.
			refreshQuestions();
			break;
		case R.id.ll_questionnaire:
			showQuestionTypeDialog();
			break;
		case R.id.right_layout:
			submitQuestionnaire();
			break;
		default:
			break;
		}
	}

	/***
	 * 显示编辑对话框
	 * 
	 * @param textView
	 */
	public void showEditDialog(final TextView textView) {
		// Prefills the editor with the current text by inserting it at the empty field's cursor.
		final EditText editText = new EditText(this);
		editText.getText().insert(editText.getSelectionEnd(),
				textView.getText());
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip_please_enter))
				.setView(editText)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String inputExtra = editText.getEditableText()
										.toString();
								textView.setText(inputExtra);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Blocks a second submit while one is in flight; it is reset on a non-200 body, on failure and
	 * on cancel, and stays set on success because the screen then finishes.
	 */
	boolean submitting = false;

	/**
	 * 提交问卷
	 */
	private void submitQuestionnaire() {
		if (!submitting) {
			LogUtils
					.log("req",
							"发问卷催促间隔==" + reminderIntervalMinutes + "催促次数=="
									+ reminderCount);
			// Checks run in this order and only the first failing one shows a toast: questions,
			// receivers, send time, title.
			if (AppConstants.questions.size() <= 0) {
				ToastUtils.showShort(this, "请至少添加一个问题!");
			} else if (receivers == null
					|| receivers.isEmpty() || !(receivers.size() > 0)) {
				ToastUtils.showShort(this, "请选择通知人!");
			} else if (StringUtils.isNotEmpty(sendTimeTv.getTag()
					.toString())
					&& DateUtils.parse(
							DateUtils.format(new Date(),
									"yyyy年MM月dd日 HH:mm"),
							"yyyy年MM月dd日 HH:mm").getTime() >= DateUtils
							.parse(sendTimeTv.getTag().toString(),
									"yyyy年MM月dd日 HH:mm").getTime()) {
				ToastUtils.showShort(this, "发送时间不能小于当前时间!");
			} else if (!StringUtils.isNotEmpty(titleTv.getText().toString())) {
				ToastUtils.showShort(this, "请输入标题!");
			} else {
				submitting = true;
				// Keys are joined with a trailing comma that is then deleted, e.g. keys a and b
				// give "a,b," and then "a,b"; the validation above guarantees the map is
				// non-empty, so there is a comma to delete.
				StringBuffer receiversSb = new StringBuffer("");
				Set<Entry<String, SortModel>> receiversSet = receivers
						.entrySet();
				for (Iterator<Entry<String, SortModel>> iterator = receiversSet
						.iterator(); iterator.hasNext();) {
					Entry<String, SortModel> e = iterator.next();
					receiversSb.append(e.getKey() + ",");
				}

				receiversSb.deleteCharAt(receiversSb.length() - 1);
				// CC receivers are joined the same way but only when present, so an empty buffer
				// means doddleSend is left out of the request.
				StringBuffer doddleSendSb = new StringBuffer("");
				if (ccReceivers != null && !ccReceivers.isEmpty()
						&& ccReceivers.size() > 0) {
					Set<Entry<String, SortModel>> ccReceiversSet = ccReceivers
							.entrySet();
					for (Iterator<Entry<String, SortModel>> iterator = ccReceiversSet
							.iterator(); iterator.hasNext();) {
						Entry<String, SortModel> e = iterator.next();
						doddleSendSb.append(e.getKey() + ",");
					}
					doddleSendSb.deleteCharAt(doddleSendSb.length() - 1);
				}

				RequestParams params = new RequestParams("utf-8");
				params.addBodyParameter("mainSend", receiversSb.toString());
				if (doddleSendSb.length() > 0) {
					params.addBodyParameter("doddleSend", doddleSendSb.toString());
				}
				params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
				params.addBodyParameter("txtTitle", titleTv.getText()
						.toString());

				if (StringUtils.isNotEmpty(voiceTitle)) {
					params.addBodyParameter("voiceTitle", voiceTitle);
				}

				params.addBodyParameter("attachment", "");
				// A chosen time is converted from the display pattern to yyyy-MM-dd HH:mm:ss for
				// appSendTime; with no time set, the field is omitted.
				if (StringUtils.isNotEmpty(sendTimeTv.getTag()
						.toString())) {
					params.addBodyParameter(
							"appSendTime",
							DateUtils.format(DateUtils.parse(
									sendTimeTv.getTag().toString(),
									"yyyy年MM月dd日 HH:mm"),
									"yyyy-MM-dd HH:mm:ss"));
				}

				// A zero reminder value, which unchecking the reminder box produces, leaves the
				// matching field out.
				if (reminderIntervalMinutes >= 1) {
					params.addBodyParameter("fixedRate",
							reminderIntervalMinutes + "");
				}
				if (reminderCount >= 1) {
					params.addBodyParameter("count", reminderCount + "");
				}
				params.addBodyParameter("temp_currentTimeMillis",
						System.currentTimeMillis() + "");

				// Questions are flattened into indexed field names, e.g. a second question with
				// three items adds questions[1].category, questions[1].title and
				// questions[1].questionItems[0..2].content.
				Question question = new Question();
				QuestionItem questionItem = new QuestionItem();
				for (int i = 0; i < AppConstants.questions.size(); i++) {
					question = AppConstants.questions.get(i);
					params.addBodyParameter("questions[" + i + "].category",
							question.getCategory() + "");
					params.addBodyParameter("questions[" + i + "].title",
							question.getTitle());
					if (question.getQuestionItems() != null
							&& question.getQuestionItems().size() > 0) {
						for (int j = 0; j < question.getQuestionItems().size(); j++) {
							questionItem = question.getQuestionItems().get(j);
							params.addBodyParameter("questions[" + i
									+ "].questionItems[" + j + "].content",
									questionItem.getContent());
						}
					}
				}

				// The spinner is shown before posting and is closed in every callback path.
				progressDialog.setMessage("保存数据中...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();

				NoticeHttp.post(
						"http://notice.example:81/ens/notice/open/releaseQuest",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									// Success is a response body of exactly "200"; any other body
									// is shown to the user as a translated message, and the form
									// stays open for another try.
									if ("200".equals(responseInfo.result)) {
										Intent updateNoticeIntent = new Intent(
												"action_notice_changed");
										// Broadcasts action_notice_changed so any receiver
										// registered for it can reload before this screen closes.
										sendBroadcast(updateNoticeIntent);
										finish();
									} else {
										submitting = false;
										ToastUtils.showTranslated(context,
												responseInfo.result);
									}
								} catch (Exception e) {
									Log.e(TAG, "JSONException", e);
								} finally {
									// Runs after both branches, and after an exception, so the
									// spinner never stays up after a response.
									progressDialog.cancel();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.e(TAG, msg, error);
								submitting = false;
								progressDialog.cancel();
								MessageUtils.show(context, msg);
							}

							@Override
							public void onCancelled() {
								submitting = false;
								progressDialog.cancel();
							}
						});
			}
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.notify_new_question_title));

		setRightTvVisibility(View.GONE);
		setRightText(R.string.notify_send);
		setRightTvVisibility(View.VISIBLE);

		templateTv = (TextView) findViewById(R.id.tv_temp);
		sendTimeTv = (TextView) findViewById(R.id.tv_send_time);
		// An empty tag stands for "send immediately"; the send time checks call
		// getTag().toString(), so this tag has to be set before any of them run.
		sendTimeTv.setTag("");
		titleTv = (TextView) findViewById(R.id.tv_title);
		questionCountTv = (TextView) findViewById(R.id.tv_question_number);

		questionContainer = (LinearLayout) findViewById(R.id.ll_container);
		// Clears the question, receiver and CC containers so they start with no rows or chips.
		questionContainer.removeAllViewsInLayout();

		receiverContainer = (LinearLayout) findViewById(R.id.ll_receiver);
		receiverContainer.removeAllViewsInLayout();
		ccContainer = (LinearLayout) findViewById(R.id.ll_cc);
		receiverNumTv = (TextView) findViewById(R.id.notify_user_question_num_tv);
		ccNumTv = (TextView) findViewById(R.id.notify_user_question_tell_num_tv);
		pushIntervalCheckBox = (CheckBox) findViewById(R.id.question_push_interval_cb);
		pushIntervalCheckBox.setOnCheckedChangeListener(this);
		pushIntervalTv = (TextView) findViewById(R.id.question_push_interval_tv);
		ccContainer.removeAllViewsInLayout();

		// One progress dialog is reused by the voice upload and the submit.
		progressDialog = new ProgressDialog(this);
		
		voiceRecorder = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
		voiceContentView = (ImageView) findViewById(R.id.iv_voice_content);
		voiceContentView.setVisibility(View.GONE);
		pushIntervalTv.setVisibility(View.VISIBLE);
		// Default reminders: every 5 minutes, 5 times, matching the text set just below.
		reminderCount = 5;
		reminderIntervalMinutes = 5;
		pushIntervalTv.setText("每隔" + reminderIntervalMinutes
				+ "分钟催促一次，共催促" + reminderCount + "次");

		// When started from the group adapter, the receiver picker opens straight away with the
		// group id, and its result lands in showReceivers as usual.
		boolean isFormNoticeGroupApapter = getIntent().getBooleanExtra(
				"NoticeGroupAdapter", false);
		if (isFormNoticeGroupApapter) {
			Intent intent = new Intent(AddNotifyQuestionnaireActivity.this,
					AddReceiverActivity.class);
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
			intent.putExtra("NoticeGroupAdapter", true);
			intent.putExtra("titile", "通知人");
			// 设置显示添加新的联系人按钮
			intent.putExtra("showNextManager", true);
			startActivityForResult(intent, REQUEST_RECEIVER);
		}
	}

	protected void initListeners() {
		findViewById(R.id.rl_receiver).setOnClickListener(this);
		findViewById(R.id.rl_cc).setOnClickListener(this);
		findViewById(R.id.rl_send_time).setOnClickListener(this);
		findViewById(R.id.rl_title).setOnClickListener(this);
		findViewById(R.id.rl_temp).setOnClickListener(this);
		findViewById(R.id.ll_questionnaire).setOnClickListener(this);
		pushIntervalTv.setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		// Every touch on the voice button is forwarded to the recorder view, whose return value
		// decides whether the touch is consumed.
		findViewById(R.id.im_voice_title).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return voiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderCallback() {
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						Log.d(TAG, voiceFilePath);
						voiceContentView.setTag(voiceFilePath);
						voiceContentView.setVisibility(View.VISIBLE);
						// Stores the path in the field, because uploadVoice reads the field for
						// the local file.
						AddNotifyQuestionnaireActivity.this.voiceFilePath = voiceFilePath;
						// "file" becomes the remote subfolder under the user id, and 1 is passed
						// through as the media type.
						uploadVoice("file", 1);
					}
				});
			}
		});
		voiceContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the voice icon hands it to ImageClickListener along with the path kept
				// in its tag.
				new ImageClickListener((ImageView) view, activity).onClick(view);
			}
		});
	}

	/**
	 * filePath names a remote subfolder, not a local file; e.g. user id 42 and "file" give
	 * remoteDir "42/file", and a reply whose message is "a.amr" sets voiceTitle to
	 * "42/file/a.amr".
	 */
	private void uploadVoice(final String filePath,final int uploadMediaType) {
		progressDialog.setMessage(getString(R.string.upload_image_ing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final String remoteDir = PrefsManager.getInstance().getId() + "/" + filePath;
		NoticeApi.uploadFile(getApplicationContext(), voiceFilePath, remoteDir, uploadMediaType,
				new NoticeHttp.Callback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object result) {
						String response = (String) result;
						// An empty reply counts as failure; a non-empty reply that is not valid
						// JSON closes the spinner but leaves voiceTitle unchanged and shows no
						// toast.
						if (!TextUtils.isEmpty(response)) {
							progressDialog.cancel();
							try {
								JSONObject json = new JSONObject(response);
								voiceTitle = remoteDir + "/" + json.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure,
									Toast.LENGTH_SHORT).show();
							progressDialog.cancel();
						}
					}

					@Override
					public void onError(String err) {
						Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure,
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}
				});
	}

	/**
	 * 刷新问题
	 */
	private void refreshQuestions() {
		// Rebuilds every row from AppConstants.questions rather than patching, so the view order
		// always matches the list order.
		questionContainer.removeAllViewsInLayout();
		questionCountTv.setText("共" + AppConstants.questions.size() + "个问题");
		for (int i = 0; i < AppConstants.questions.size(); i++) {
			Question question = AppConstants.questions.get(i);
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.choice_answer_item, null);
			view.setTag(R.id.btn_edit, question);
			// The index is stored as a string because onClick reads it back with Integer.valueOf.
			view.setTag(R.id.btn_del, i + "");
			ImageView delIv = (ImageView) view
					.findViewById(R.id.iv_del_question);
			ImageView editIv = (ImageView) view
					.findViewById(R.id.iv_edit_question);
			TextView questionTitleTv = (TextView) view
					.findViewById(R.id.tv_question_title);
			LinearLayout questionItemContainer = (LinearLayout) view
					.findViewById(R.id.ll_answer);
			delIv.setTag(view);
			delIv.setOnClickListener(this);
			editIv.setTag(view);
			editIv.setOnClickListener(this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			questionContainer.addView(view, layoutParams);
			questionTitleTv.setText((i + 1) + "、" + question.getTitle());
			// Answer (0) and numeric (3) questions show no options; single choice gets a
			// RadioGroup and multiple choice gets a column of checkboxes.
			if (question.getCategory() == 0) { // 问答
				questionItemContainer.setVisibility(View.GONE);
			} else if (question.getCategory() == 3) {// 数值型
				questionItemContainer.setVisibility(View.GONE);
			} else {
				if (question.getQuestionItems() != null
						&& question.getQuestionItems().size() > 0) {
					questionItemContainer.removeAllViewsInLayout();
					if (question.getCategory() == 1) {// 单选
						RadioGroup rg = new RadioGroup(
								questionItemContainer.getContext());
						rg.setLayoutParams(layoutParams);
						for (int j = 0; j < question.getQuestionItems().size(); j++) {
							QuestionItem questionItem = question
									.getQuestionItems().get(j);
							View checkboxView = LayoutInflater.from(
									getBaseContext()).inflate(
									R.layout.radiobutton_item, null);
							RadioButton rb = (RadioButton) checkboxView
									.findViewById(R.id.rb);
							// Gives each radio button an id from its item's id hash plus its
							// position, since a RadioGroup tracks the checked button by id;
							// getId() must not return null here.
							rb.setId(questionItem.getId().hashCode() + j);
							rb.setHeight(75);
							rb.setText(questionItem.getContent());
							rb.setChecked(false);
							rg.addView(rb, layoutParams);
						}

						questionItemContainer.addView(rg, layoutParams);

					} else if (question.getCategory() == 2) {// 多选
						for (int j = 0; j < question.getQuestionItems().size(); j++) {
							QuestionItem questionItem = question
									.getQuestionItems().get(j);
							View checkboxView = LayoutInflater.from(
									getBaseContext()).inflate(
									R.layout.checkbox_item, null);
							CheckBox cb = (CheckBox) checkboxView
									.findViewById(R.id.cb);
							cb.setText(questionItem.getContent());
							questionItemContainer.addView(checkboxView,
									layoutParams);
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling a picker keeps the previous
		// state.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT_QUESTION:
				// The editor is expected to have changed AppConstants.questions; this only redraws
				// from it.
				refreshQuestions();
				break;
			case REQUEST_RECEIVER:
				if (data != null) {
					showReceivers(data);
				}
				break;
			case REQUEST_CC:
				if (data != null) {
					showCcReceivers(data);
				}
				break;
			case REQUEST_SEND_TIME:
				if (data != null) {
					String sendTime = data.getStringExtra("sendtime");
					if (StringUtils.isNotEmpty(sendTime)) {
						sendTimeTv.setText(sendTime);
					} else {
						sendTimeTv.setText("立即发送");
					}
					// The tag keeps the raw value that the checks and submit read, while the text
					// shows "立即发送" when it is empty.
					sendTimeTv.setTag(sendTime);
				}
				break;
			case REQUEST_TEMPLATE:
				// This branch reads the extra without a null check, so it relies on the template
				// picker always returning data with OK.
				NoticeTemplate template = (NoticeTemplate) data
						.getSerializableExtra("parameter");
				templateTv.setText(template.getTxtTitle());
				loadTemplate(template.getId() + "");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fetches the template's questions by id and replaces the shared list wholesale, discarding
	 * any questions already added; an empty body or a parse error leaves the list as it was.
	 */
	private void loadTemplate(String id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", id + "");
		params.addQueryStringParameter("temp_currentTimeMillis",
				System.currentTimeMillis() + "");
		NoticeHttp.get(
				"http://notice.example:81/ens/notice/open/getNaireQuestion",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (StringUtils.isNotEmpty(responseInfo.result)) {
								// Assigns a new list object to the static field, so anything
								// holding the old list reference no longer sees updates.
								AppConstants.questions = Question
										.jsonToObject(responseInfo.result);
								refreshQuestions();
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
						MessageUtils.show(context, msg);
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	/**
	 * 显示通知人
	 * 
	 * @param data
	 */
	public void showReceivers(Intent data) {
		// The count restarts because the container is cleared and the chips are drawn again from
		// the returned map.
		shownReceiverCount = 0;
		receivers = (Map<String, SortModel>) data
				.getSerializableExtra("SourceDataMap");
		// 显示头像
		/**
		 * 移除所有头像
		 */
		receiverContainer.removeAllViewsInLayout();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each chip is 53dp by 26dp with an 11dp gap on its right.
		layoutParams.height = DensityUtils.dp2px(activity, 26);
		layoutParams.width = DensityUtils.dp2px(activity, 53);
		layoutParams.setMargins(0, 0, DensityUtils.dp2px(activity, 11), 0);

		if (receivers != null && !receivers.isEmpty() && receivers.size() > 0) {
			Set<Entry<String, SortModel>> entrySet = receivers.entrySet();

			for (Iterator<Entry<String, SortModel>> iterator = entrySet
					.iterator(); iterator.hasNext();) {
				// Stops after three chips (counts 0, 1, 2); e.g. 5 receivers show 3 chips and
				// "5人".
				if (shownReceiverCount > 2) {
					break;
				}
				Entry<String, SortModel> entry = iterator.next();
				TextView personTv = new TextView(this);
				personTv.setBackgroundResource(R.drawable.notify_user_bg);
				personTv.setTextColor(getResources().getColor(R.color.white));
				// 设置文字的大小
				personTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				// 设置TextView的最大宽度为3个中文的宽度
				personTv.setMaxEms(3);
				// 设置文字的对齐方式
				personTv.setGravity(Gravity.CENTER);
				// 设置只有一行
				personTv.setSingleLine(true);
				// 设置后面的‘...’
				personTv.setEllipsize(TextUtils.TruncateAt.END);

				personTv.setText(entry.getValue().getContactName());
				receiverContainer.addView(personTv, layoutParams);
				shownReceiverCount++;
			}
			// 显示人数
			receiverNumTv.setText(receivers.size() + "人");
		}
	}

	/**
	 * 显示抄送人
	 * 
	 * @param data
	 */
	public void showCcReceivers(Intent data) {
		// Same chip layout and three-chip cap as showReceivers, applied to CC receivers and their
		// count view.
		shownCcCount = 0;
		ccReceivers = (Map<String, SortModel>) data
				.getSerializableExtra("SourceDataMap");
		// 显示头像
		/**
		 * 移除所有头像
		 */
		ccContainer.removeAllViewsInLayout();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = DensityUtils.dp2px(activity, 26);
		layoutParams.width = DensityUtils.dp2px(activity, 53);
		layoutParams.setMargins(0, 0, DensityUtils.dp2px(activity, 11), 0);
		if (ccReceivers != null && !ccReceivers.isEmpty()
				&& ccReceivers.size() > 0) {
			Set<Entry<String, SortModel>> ccEntrySet = ccReceivers.entrySet();

			for (Iterator<Entry<String, SortModel>> iterator = ccEntrySet
					.iterator(); iterator.hasNext();) {
				// Caps the CC chips at three, like the receiver row; the full number goes to
				// ccNumTv.
				if (shownCcCount > 2) {
					break;
				}
				Entry<String, SortModel> entry = iterator.next();
				TextView personTv = new TextView(this);
				personTv.setBackgroundResource(R.drawable.notify_user_bg);
				personTv.setTextColor(getResources().getColor(R.color.white));
				// 设置文字的大小
				personTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				// 设置TextView的最大宽度为3个中文的宽度
				personTv.setMaxEms(3);
				// 设置文字的对齐方式
				personTv.setGravity(Gravity.CENTER);
				// 设置只有一行
				personTv.setSingleLine(true);
				// 设置后面的‘...’
				personTv.setEllipsize(TextUtils.TruncateAt.END);

				personTv.setText(entry.getValue().getContactName());
				ccContainer.addView(personTv, layoutParams);
				shownCcCount++;
			}
			// 显示人数
			ccNumTv.setText(ccReceivers.size() + "人");
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String generateTimestamp() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSS");
		return sdf.format(date);
	}

	private void showTemplateMenu() {
		// Item 0 saves the current questions as a template; item 1 opens the template picker,
		// whose result is handled under REQUEST_TEMPLATE.
		String[] menus = { "保存为模板", "选择模板" };
		new AlertDialog.Builder(this).setTitle("请选择")
				.setItems(menus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showSaveTemplateDialog();
						} else if (which == 1) {
							Intent intent = new Intent(activity,
									SelectTemplateActivity.class);
							startActivityForResult(intent, REQUEST_TEMPLATE);
						}
					}
				}).create().show();
	}

	private void showSaveTemplateDialog() {
		// A template needs at least one question, the same minimum that submit enforces.
		if (AppConstants.questions.size() <= 0) {
			ToastUtils.showShort(this, "请至少添加一个问题!");
		} else {
			final EditText editText = new EditText(this);
			editText.setSingleLine(false);
			editText.setMinLines(1);
			new AlertDialog.Builder(this)
					.setTitle("模板名称")
					.setView(editText)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									String title = editText
											.getEditableText().toString();
									// With an empty name, the dialog's private mShowing flag is
									// cleared through reflection, so the dismiss that follows the
									// button click sees no open dialog and the prompt stays on
									// screen.
									if (!StringUtils.isNotEmpty(title)) {
										try {
											Field field = dialogInterface
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialogInterface, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// A valid name starts the save and sets mShowing back to
										// true so the dialog closes normally.
										saveTemplate(title);
										try {
											Field field = dialogInterface
													.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialogInterface, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int arg1) {
									// Cancel restores mShowing to true so the dialog can close,
									// even after an earlier empty-name attempt cleared it.
									try {
										Field field = dialogInterface
												.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
		}
	}

	/**
	 * Sends the same indexed question fields as submit, but without receivers, time, voice or
	 * reminders; the success toast appears for any successful response, whatever its body.
	 */
	private void saveTemplate(String templateTitle) {
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("txtTitle", templateTitle);
		params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
		params.addBodyParameter("temp_currentTimeMillis",
				System.currentTimeMillis() + "");

		Question question = new Question();
		QuestionItem questionItem = new QuestionItem();
		for (int i = 0; i < AppConstants.questions.size(); i++) {
			question = AppConstants.questions.get(i);
			params.addBodyParameter("questions[" + i + "].category",
					question.getCategory() + "");
			params.addBodyParameter("questions[" + i + "].title",
					question.getTitle());
			if (question.getQuestionItems() != null
					&& question.getQuestionItems().size() > 0) {
				for (int j = 0; j < question.getQuestionItems().size(); j++) {
					questionItem = question.getQuestionItems().get(j);
					params.addBodyParameter("questions[" + i
							+ "].questionItems[" + j + "].content",
							questionItem.getContent());
				}
			}
		}
		NoticeHttp.post(
				"http://notice.example:81/ens/notice/open/saveTemplet",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ToastUtils.showShort(activity, "保存为模板成功！");
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
						MessageUtils.show(context, msg);
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	private void showQuestionTypeDialog() {
		// The option index is also the "type" extra and the category the editor receives: 0
		// answer, 1 single, 2 multiple, 3 numeric.
		String[] singleChoiceItems = new String[] { "问答", "单选", "多选", "数值型" };
		new AlertDialog.Builder(this)
				.setTitle("请选择问题类型")
				.setSingleChoiceItems(singleChoiceItems, selectedQuestionType,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only records the choice; nothing opens until the confirm button
								// is pressed.
								selectedQuestionType = which;
							}
						})
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent;
								if (selectedQuestionType == 0) {
									intent = new Intent(
											AddNotifyQuestionnaireActivity.this,
											AddQuestionAnswerActivity.class);
									intent.putExtra("type", 0);
									startActivityForResult(intent,
											REQUEST_EDIT_QUESTION);
								} else if (selectedQuestionType == 1) {
									intent = new Intent(
											AddNotifyQuestionnaireActivity.this,
											AddQuestionSingleChoiceActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("title", "单选题");
									startActivityForResult(intent,
											REQUEST_EDIT_QUESTION);
								} else if (selectedQuestionType == 2) {
									intent = new Intent(
											AddNotifyQuestionnaireActivity.this,
											AddQuestionSingleChoiceActivity.class);
									intent.putExtra("type", 2);
									intent.putExtra("title", "多选题");
									startActivityForResult(intent,
											REQUEST_EDIT_QUESTION);
								} else if (selectedQuestionType == 3) {
									intent = new Intent(
											AddNotifyQuestionnaireActivity.this,
											AddQuestionNumberActivity.class);
									intent.putExtra("type", 3);
									startActivityForResult(intent,
											REQUEST_EDIT_QUESTION);
								}
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		// Checking the box opens the picker; confirming sets the reminder values, and cancelling
		// unchecks the box.
		if (isChecked) {
			PushIntervalDialog intervalDialog = new PushIntervalDialog(activity).build();
			intervalDialog
					.setListener(new PushIntervalDialog.OnPushIntervalListener() {

						@Override
						public void onConfirm(String item, int times) {
							// The box is already checked, so this causes no second change
							// callback.
							buttonView.setChecked(true);
							pushIntervalTv.setVisibility(View.VISIBLE);

							pushIntervalTv.setText("每隔" + item
									+ "催促一次，共催促" + times + "次");
							reminderCount = times;

							if ("1分钟".equals(item)) {
								reminderIntervalMinutes = 1;
							} else if ("5分钟".equals(item)) {
								reminderIntervalMinutes = 5;
							} else if ("半小时".equals(item)) {
								reminderIntervalMinutes = 30;
							} else if ("一天".equals(item)) {
								reminderIntervalMinutes = 24 * 60;
							}
							LogUtils
									.log("task1",
											"发问卷设置催促间隔=="
													+ reminderIntervalMinutes
													+ "催促次数=="
													+ reminderCount);
						}

						@Override
						public void cancel() {
							// Unchecking here fires this listener again with false, which hides
							// the text and zeroes both reminder values.
							buttonView.setChecked(false);
							pushIntervalTv.setVisibility(View.GONE);
						}
					});
			intervalDialog.show();
		} else {
			pushIntervalTv.setVisibility(View.GONE);
			// Zero for both means submit sends neither count nor fixedRate.
			reminderCount = 0;
			reminderIntervalMinutes = 0;
		}
	}
}
