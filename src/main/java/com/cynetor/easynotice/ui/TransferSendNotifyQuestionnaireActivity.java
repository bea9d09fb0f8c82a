/*
 * Screen for forwarding a questionnaire notice: it loads the notice's questions and its
 * notice-user record, lets the user pick receivers, cc, send time, a voice title, reminder
 * settings and templates, then posts the whole form in one request. Questions live in the static
 * list AppConstants.questions, which this screen clears, replaces from server responses, edits in
 * place on delete, and redraws after each question screen returns OK. Receiver and cc selections
 * come back from AddReceiverActivity as maps keyed by id. The chosen send time is kept in
 * sendTimeText's tag, where "" means immediate. initTitleBar must run before bindListeners,
 * because it assigns the views that bindListeners wires.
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
import android.text.TextUtils.TruncateAt;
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
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeTemplate;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.domain.QuestionItem;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ImageClickListener;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PushIntervalDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click handler for every row, question icon and the reminder text, and
 * as the change handler for the reminder checkbox; onClick dispatches on view id.
 */
public class TransferSendNotifyQuestionnaireActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = TransferSendNotifyQuestionnaireActivity.class.getName();
	private TextView titleText;
	private TextView sendTimeText;
	private TextView questionNumberText;
	private TextView tempText;
	private LinearLayout questionContainer;
	private LinearLayout receiverContainer;
	private LinearLayout ccContainer;
	/**
	 * Number of name chips currently drawn for receivers and cc; the update methods reset them to
	 * 0 and stop after three chips.
	 */
	private int receiverShownCount, ccShownCount;
	Activity activity;
	/**
	 * Last row tapped in the question-type dialog: 0 answer, 1 single choice, 2 multiple choice, 3
	 * numeric. The confirm button reads it to choose the editor screen.
	 */
	private int questionTypeIndex = 0;
	private TextView receiverCountText, ccCountText;
	/**
	 * Keys are the ids joined into the mainSend parameter on submit; values supply the contact
	 * names shown on chips.
	 */
	private Map<String, SortModel> receiverMap = new HashMap<String, SortModel>();
	/**
	 * Same shape as receiverMap; its keys become the optional doddleSend parameter.
	 */
	private Map<String, SortModel> ccMap = new HashMap<String, SortModel>();
	/**
	 * -1 when the starting intent carries no extra; the value is still sent as the query
	 * parameter.
	 */
	Long noticeId = -1l;
    Long noticeUserId = -1l;
	/**
	 * Request codes that onActivityResult switches on; each chooser or editor screen is started
	 * with exactly one of them.
	 */
	private static final int REQUEST_QUESTION = 1;
	private static final int REQUEST_RECEIVER = 2;
	private static final int REQUEST_CC = 3;
	private static final int REQUEST_SEND_TIME = 4;
	private static final int REQUEST_TEMPLATE = 5;
	private ProgressDialog progressDialog;
	/**
	 * The checkbox's listener is this activity, so programmatic setChecked calls also reach
	 * onCheckedChanged.
	 */
	private CheckBox pushIntervalCheckBox;//是否设置 push 间隔
	/**
	 * Minutes between reminders: 1, 5, 30 or 1440 from the dialog, 5 by default, 0 when reminders
	 * are off. Values below 1 leave fixedRate out of the request.
	 */
	private int pushIntervalMinutes;
	private int pushCount;
	private PushIntervalDialog intervalDialog;
	private TextView pushIntervalText;//间隔时间提示
	/**
	 * Created in initTitleBar and shown only while a submit request is in flight.
	 */
	LoadingDialogHelper loadingDialog = null;
	/**
	 * Order matters: the shared question list is cleared first so a list left by another screen is
	 * not shown, views are found before listeners are bound, and only then are the two requests
	 * started. Their responses may arrive in either order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_notify_questionnaire);
		activity = this;
		// The "parameter" extra is the notice whose questions are fetched; the "id" extra is the
		// notice-user row used for the title.
		noticeId = getIntent().getLongExtra("parameter", -1);// 公告Id
        noticeUserId = getIntent().getLongExtra("id", -1);// 公告用户表id
		// Clears the list shared through AppConstants, so anything another screen left there is
		// dropped before the new questions load.
		AppConstants.questions.clear();
		initTitleBar();
		bindListeners();
		// Both requests are asynchronous and independent; each touches only its own views when it
		// answers.
		loadQuestions();
        loadNoticeUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
    NoticeUser noticeUser;
    /**
     * Fetches the notice-user record and copies its notice's text title into titleText. Submit
     * refuses an empty title, so a failed or empty response here leaves the form needing a title.
     */
    private void loadNoticeUser() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeUserId", "" + noticeUserId);
        // The current time in milliseconds makes every request's query string unique.
        params.addQueryStringParameter("temp_currentTimeMillis", ""
                + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/notice/open/view",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.e(TAG, arg1, arg0);
                        MessageUtils.showError(context, arg1);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        try {
                            // An empty body leaves the title as it was.
                            if (StringUtils.isNotEmpty(result.result)) {
                                noticeUser = NoticeUser.jsonToVo(result.result);
                                titleText.setText(noticeUser.getNotice().getTxtTitle());

                            }
                        } catch (Exception e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

	/**
	 * Fetches the questionnaire for noticeId, replaces the shared list with the parsed result, and
	 * rebuilds the question rows.
	 */
	private void loadQuestions() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + noticeId);
		params.addQueryStringParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/notice/open/getNaireQuestion",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, arg1, arg0);
						MessageUtils.showError(context, arg1);

					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							if (StringUtils.isNotEmpty(result.result)) {
								// Assigns a new list object to the static field rather than
								// filling the old one, so any earlier reference to the list no
								// longer sees updates.
								AppConstants.questions = Question
										.jsonToObject(result.result);
								refreshQuestionViews();
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each case either opens another screen for a result that onActivityResult handles, or changes
	 * the shared question list and redraws. The edit and delete icons carry their question row as
	 * the tag.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.question_push_interval_tv:
			// Tapping the reminder text reopens the interval dialog without touching the checkbox.
			intervalDialog = new PushIntervalDialog(activity).build();
			// 设置监听
			intervalDialog.setListener(new PushIntervalDialog.OnPushIntervalListener() {
				@Override
				public void onConfirm(String intervalString, int pushTime) {
					pushIntervalText.setVisibility(View.VISIBLE);
					pushIntervalText.setText("每隔" + intervalString + "催促一次，共催促"
							+ pushTime + "次");
					pushCount = pushTime;
					if ("1分钟".equals(intervalString)) {
						pushIntervalMinutes = 1;
					} else if ("5分钟".equals(intervalString)) {
						pushIntervalMinutes = 5;
					} else if ("半小时".equals(intervalString)) {
						pushIntervalMinutes = 30;
					} else if ("一天".equals(intervalString)) {
						pushIntervalMinutes = 24 * 60;
					}
				}

				@Override
				public void cancel() {

				}
			});
			intervalDialog.show();
			break;
		// The current selection map is passed along, and whatever map comes back replaces it
		// wholesale in updateReceivers.
		case R.id.rl_receiver:
			intent = new Intent(this, AddReceiverActivity.class);
			intent.putExtra("titile", "通知人");
			intent.putExtra("parameter", (Serializable)receiverMap);
			startActivityForResult(intent, REQUEST_RECEIVER);
			break;
		case R.id.rl_cc:
			intent = new Intent(this, AddReceiverActivity.class);
			intent.putExtra("titile", "抄送人");
			intent.putExtra("parameter", (Serializable)ccMap);
			startActivityForResult(intent, REQUEST_CC);
			break;
		case R.id.rl_send_time:
			intent = new Intent(this, SelectSendTimeActivity.class);
			startActivityForResult(intent, REQUEST_SEND_TIME);
			break;
		case R.id.rl_temp:
			showTemplateMenu();
			break;
		// The icon's tag is the row layout built in refreshQuestionViews. That row holds the
		// Question under R.id.btn_edit and its list index, as a string, under R.id.btn_del.
		case R.id.iv_edit_question:
			View editTag = (View) view.getTag();
			Question questionEdit = (Question) editTag.getTag(R.id.btn_edit);
			// The index was stored as a string, so it is parsed back to an Integer before it is
			// passed as the "id" extra.
			Integer questionIdEdit = Integer.valueOf((String) editTag.getTag(R.id.btn_del));
			// Categories 1 and 2 share the choice editor and differ only by title. Category 0 uses
			// the answer editor, and any other value, such as 3, goes to the numeric editor.
			if (questionEdit.getCategory() == 1) {
				intent = new Intent(this, AddQuestionSingleChoiceActivity.class);
				intent.putExtra("title", "单选题");
			} else if (questionEdit.getCategory() == 2) {
				intent = new Intent(this, AddQuestionSingleChoiceActivity.class);
				intent.putExtra("title", "多选题");
			} else if (questionEdit.getCategory() == 0) {
				intent = new Intent(this, AddQuestionAnswerActivity.class);
			} else {
				intent = new Intent(this, AddQuestionNumberActivity.class);
			}
			intent.putExtra("type", questionEdit.getCategory());
			intent.putExtra("parameter", questionEdit);
			intent.putExtra("id", questionIdEdit);
			startActivityForResult(intent, REQUEST_QUESTION);
			break;
		// getTag returns Object, so List.remove(Object) removes the first question equal to the
		// tagged one rather than removing by position.
		case R.id.iv_del_question:
			View editTag2 = (View) view.getTag();
			AppConstants.questions.remove(editTag2.getTag(R.id.btn_edit));
			questionContainer.removeView(editTag2);
			questionNumberText.setText("共" + AppConstants.questions.size() + "个问题");
			// Rebuilding renumbers the remaining rows and re-tags them with their new indices; for
			// example, deleting question 2 of 3 makes the old third question show as "2、".
			refreshQuestionViews();
			break;
		case R.id.ll_questionnaire:
			showQuestionTypeDialog();
			break;
		case R.id.right_layout://发送
			submitNotice();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens an input dialog prefilled with the text view's current text and writes the edited text
	 * back on OK; cancel leaves the text view unchanged.
	 */
	public void showEditTextDialog(final TextView textView) {
		final EditText editText = new EditText(this);
		// A new EditText is empty, so inserting at its selection end just copies the current text
		// in.
		editText.getText().insert(editText.getSelectionEnd(),
				textView.getText());
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip_please_enter))
				.setView(editText)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String title = editText.getEditableText()
										.toString();
								textView.setText(title);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}
	
	/**
	 * Blocks a second submit while one is in flight. It resets on failure, cancel or a non-"200"
	 * reply, and stays set after success because the activity then finishes.
	 */
	boolean submitting = false;
	private void submitNotice() {
		if (submitting) {
			return;
		}
		// Checks run in order (questions, receivers, send time, title), and only the first failing
		// check shows a toast; nothing is sent unless all pass.
		if (AppConstants.questions.size() <= 0) {
			ToastUtils.showShort(this, "请至少添加一个问题!");
		} else if (receiverMap == null || receiverMap.isEmpty() || !(receiverMap.size() > 0)) {
			ToastUtils.showShort(this, "请选择通知人!");
		} else if (StringUtils.isNotEmpty(sendTimeText.getTag().toString()) && DateUtils.parse(DateUtils.format(new Date(), "yyyy年MM月dd日 HH:mm"), "yyyy年MM月dd日 HH:mm").getTime() >= DateUtils.parse(sendTimeText.getTag().toString(), "yyyy年MM月dd日 HH:mm").getTime()) {
			ToastUtils.showShort(this, "发送时间不能小于当前时间!");
		} else if (!StringUtils.isNotEmpty(titleText.getText().toString())) {
			ToastUtils.showShort(this, "请输入标题!");
		} else {
			loadingDialog.show(context, null);
			submitting = true;
			// Receiver ids are joined with commas; keys "7" and "9" give "7,9", in HashMap
			// iteration order.
			StringBuffer sb = new StringBuffer("");
			for (Map.Entry<String, SortModel> entry : receiverMap.entrySet()) {
				sb.append(entry.getKey() + ",");
			}
			// Removes the trailing comma. The receiver check above guarantees at least one key, so
			// the buffer is never empty here.
			sb.deleteCharAt(sb.length() - 1);
			StringBuffer sb2 = new StringBuffer("");
			// cc is optional; with no cc ids sb2 stays empty and doddleSend is left out below.
			if (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0) {
				for (Map.Entry<String, SortModel> entry : ccMap.entrySet()) {
					sb2.append(entry.getKey() + ",");
				}
				sb2.deleteCharAt(sb2.length() - 1);
			}
			// The body is encoded as UTF-8 so titles and option text in Chinese reach the server
			// intact.
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("mainSend", sb.toString());
			if (sb2.length() > 0) {
				params.addBodyParameter("doddleSend", sb2.toString());
			}
			params.addBodyParameter("userId","" + PrefsManager.getInstance().getId());
			params.addBodyParameter("txtTitle", titleText.getText().toString());
			// voiceUrl is only set after a voice upload succeeds, so without one voiceTitle is
			// omitted.
			if (StringUtils.isNotEmpty(voiceUrl)) {
				params.addBodyParameter("voiceTitle", voiceUrl);
			}
			// An attachment field is always sent, always empty.
			params.addBodyParameter("attachment", "");
			if (StringUtils.isNotEmpty(sendTimeText.getTag().toString())) {
				// Converts the display format to the server format; "2024年01月05日 09:30" becomes
				// "2024-01-05 09:30:00".
				params.addBodyParameter("appSendTime",DateUtils.format(DateUtils.parse(sendTimeText.getTag().toString(), "yyyy年MM月dd日 HH:mm"), "yyyy-MM-dd HH:mm:ss"));
			}
			// Both reminder fields are left out when reminders are unchecked, because
			// onCheckedChanged sets them to 0.
			if (pushIntervalMinutes >= 1) {
				params.addBodyParameter("fixedRate", "" + pushIntervalMinutes);
			}
			if (pushCount >= 1) {
				params.addBodyParameter("count", "" + pushCount);
			}
			LogUtils.log("task1", "转发问卷设置催促间隔==" + pushIntervalMinutes + "催促次数=="
					+ pushCount);
			params.addBodyParameter("temp_currentTimeMillis", ""
					+ System.currentTimeMillis());
			Question q= new Question();
			QuestionItem qi= new QuestionItem();
			// Questions are flattened into indexed form fields; the third option of the second
			// question is sent as questions[1].questionItems[2].content. saveTemplate uses the
			// same encoding.
			for(int i=0;i<AppConstants.questions.size();i++) {
				q = AppConstants.questions.get(i);
				params.addBodyParameter("questions["+i+"].category", ""+q.getCategory());
				params.addBodyParameter("questions["+i+"].title", q.getTitle());
				if(q.getQuestionItems()!=null && q.getQuestionItems().size()>0) {
					for(int j=0;j<q.getQuestionItems().size();j++) {
						qi = q.getQuestionItems().get(j);
						// Only option text is sent; option ids are not included, and categories 0
						// and 3 normally have no items.
						params.addBodyParameter("questions["+i+"].questionItems["+j+"].content", qi.getContent());
					}
				}
			} 
			NoticeHttp.post("http://notice.example:81/ens/notice/open/releaseQuest",params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.e(TAG, arg1, arg0);
							submitting = false;
							MessageUtils.showError(context, arg1);
							loadingDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							// The loading dialog is closed on any reply; only the exact body "200"
							// counts as success.
							loadingDialog.dismiss();
							System.out.println(result.result);
							// On success, the action_notice_changed broadcast is sent before the
							// activity closes.
							if ("200".equals(result.result)) {
								try {
									Intent intent = new Intent("action_notice_changed");
									sendBroadcast(intent);
									ToastUtils.showShort(context, "转发成功");
									finish();
								} catch (Exception e) {
									Log.e(TAG, "JSONException", e);
								}
							} else {
								// Any other body is shown to the user as a message, and submitting
								// is reset so the user can retry.
								submitting = false;
								ToastUtils.showTranslated(context, result.result);
							}
						}

						@Override
						public void onCancelled() {
							submitting = false;
						}
					});
		}
	}
	
	/**
	 * Besides the title bar, this finds every view field and sets the form defaults; bindListeners
	 * relies on the fields assigned here.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.button_send);
		titleBar.setTitle("新建调查问卷");

		// The loading helper must exist before submitNotice calls show on it.
		loadingDialog = new LoadingDialogHelper();
		tempText = (TextView) findViewById(R.id.tv_temp);
		sendTimeText = (TextView) findViewById(R.id.tv_send_time);
		// An empty tag means send immediately; submitNotice calls toString on this tag, so it
		// starts as "" rather than null.
		sendTimeText.setTag("");
		titleText = (TextView) findViewById(R.id.tv_title);
		questionNumberText = (TextView) findViewById(R.id.tv_question_number);
		questionContainer = (LinearLayout) findViewById(R.id.ll_container);
		// The three containers are emptied so only rows added at run time are shown.
		questionContainer.removeAllViewsInLayout();
		receiverContainer = (LinearLayout) findViewById(R.id.ll_receiver);
		receiverContainer.removeAllViewsInLayout();
		ccContainer = (LinearLayout) findViewById(R.id.ll_cc);
		receiverCountText = (TextView) findViewById(R.id.notify_user_question_num_tv);
		ccCountText = (TextView) findViewById(R.id.notify_user_question_tell_num_tv);
		ccContainer.removeAllViewsInLayout();
		
		progressDialog = new ProgressDialog(this);
		voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
		voiceContentView = (ImageView) findViewById(R.id.iv_voice_content);
		voiceContentView.setVisibility(View.GONE);
		pushIntervalCheckBox = (CheckBox) findViewById(R.id.question_push_interval_cb);
		// The checkbox listener is set before the defaults below. The defaults are assigned
		// directly and do not fire it.
		pushIntervalCheckBox.setOnCheckedChangeListener(this);
		pushIntervalText = (TextView) findViewById(R.id.question_push_interval_tv);
		pushIntervalText.setVisibility(View.VISIBLE);
		// Reminders start at every 5 minutes, 5 times, and the hint is shown with those values.
		pushCount = 5;
		pushIntervalMinutes = 5;
		pushIntervalText.setText("每隔" + pushIntervalMinutes + "分钟催促一次，共催促" + pushCount + "次");
	}

	/**
	 * Must run after initTitleBar: pushIntervalText, voiceRecorderView and voiceContentView are
	 * assigned there and would be null before it.
	 */
	protected void bindListeners() {
		findViewById(R.id.rl_receiver).setOnClickListener(this);
		findViewById(R.id.rl_cc).setOnClickListener(this);
		findViewById(R.id.rl_send_time).setOnClickListener(this);
		findViewById(R.id.rl_title).setOnClickListener(this);
		findViewById(R.id.rl_temp).setOnClickListener(this);
		findViewById(R.id.ll_questionnaire).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		pushIntervalText.setOnClickListener(this);
		// Touches on the voice-title button go straight to the recorder view. Its return value
		// decides whether the touch is consumed, and the callback runs when a recording finishes.
		findViewById(R.id.im_voice_title).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
					
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						Log.d(TAG, voiceFilePath);
						voiceContentView.setTag(voiceFilePath);
						voiceContentView.setVisibility(View.VISIBLE);
						// The local path is stored first because uploadVoice reads it from the
						// field instead of taking it as an argument.
						voicePath = voiceFilePath;
						// Folder name "file" and chat type 1 are passed through to the upload; the
						// folder name also becomes part of voiceUrl.
						uploadVoice("file", 1);

					}
				});
			}
		});
		// Tapping the voice thumbnail opens the recorded file through showVoiceImage.
		voiceContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoiceImage(v);
			}
		});
	}
	protected EaseVoiceRecorderView voiceRecorderView;
	ImageView voiceContentView;
	/**
	 * Opens the uploaded voice file from the local cache. If it is missing, the file is first
	 * downloaded to the same cache path. Either way, the file path is put in the view's tag before
	 * ImageClickListener is run.
	 */
	private void showVoiceImage(final View v) {
		// The cache path mirrors the server-relative voiceUrl, so a file downloaded once is found
		// here the next time.
		File f = new File(AppConstants.fileCacheDir + "/" + voiceUrl);

		if (f.exists()) {
			v.setTag(AppConstants.fileCacheDir + "/"+ voiceUrl);
			new ImageClickListener((ImageView) v, activity)
					.onClick(v);
		} else {
			// The download URL is the resource root followed by voiceUrl.
			String url = "http://notice.example:81/resource//" + voiceUrl;
			NoticeApi.downloadFile(context,
					url,
					AppConstants.fileCacheDir + "/" + voiceUrl,
					new RequestCallBack<File>() {
						@Override
						public void onFailure(HttpException error,
								String arg1) {
							Log.e(TAG, arg1, error);
						}
						@Override
						public void onSuccess(
								ResponseInfo<File> arg0) {
							// The tag is set to the path of the downloaded file before the click
							// is handled.
							v.setTag(arg0.result.getAbsolutePath());
							new ImageClickListener(
									(ImageView) v,
									activity).onClick(v);
						}
					});
		}
	}
	/**
	 * Uploads the file at voicePath under a folder for the current user, with a spinner shown
	 * until the request answers. On success it stores the returned name in voiceUrl, which
	 * submitNotice later sends as voiceTitle.
	 */
	private void uploadVoice(String folderName, int chatType) {
		progressDialog.setMessage(getString(R.string.upload_image_ing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// For user 42 and folder "file", the remote folder is "42/file".
		final String fileName = PrefsManager.getInstance().getId()+ "/" + folderName;
		NoticeApi.uploadFile(getApplicationContext(), voicePath, fileName, chatType, new NoticeHttp.Callback() {

			@Override
			public void onSuccess(Object obj) {
				// The callback hands back an Object; here it is the response body as a String.
				String result = (String) obj;
				// An empty body counts as a failed upload: a toast is shown and voiceUrl is not
				// set.
				if (!TextUtils.isEmpty(result)) {
					progressDialog.cancel();
					try {
						JSONObject resourceObj = new JSONObject(result);
						String fileJson =  resourceObj.getString("message");
						// The "message" field of the JSON reply is the stored file name; a reply
						// of "a.amr" gives voiceUrl "42/file/a.amr". A parse error leaves voiceUrl
						// unchanged.
						voiceUrl = fileName +"/" + fileJson;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
					
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}

			@Override
			public void onStart() {
				
			}	});
	}
	/**
	 * Redraws every question row from the shared list. Each row gets its Question and index as
	 * tags, and its icons are tagged with the row so onClick can find both.
	 */
	private void refreshQuestionViews() {
		// All rows are removed first, so calling this repeatedly never leaves duplicate rows.
		questionContainer.removeAllViewsInLayout();
		questionNumberText.setText("共" + AppConstants.questions.size() + "个问题");
		Question question;
		for (int index = 0; index < AppConstants.questions.size(); index++) {
			question = AppConstants.questions.get(index);

			// Rows are inflated without a parent, and MATCH_PARENT width is applied when each row
			// is added.
			View layout = LayoutInflater.from(getBaseContext()).inflate(R.layout.choice_answer_item, null);
			// R.id.btn_edit and R.id.btn_del serve only as tag keys here; onClick reads both back.
			layout.setTag(R.id.btn_edit, question);
			layout.setTag(R.id.btn_del, "" + index);
			ImageView delimg = (ImageView) layout.findViewById(R.id.iv_del_question);
			ImageView editimg = (ImageView) layout.findViewById(R.id.iv_edit_question);
			TextView titleTV = (TextView) layout.findViewById(R.id.tv_question_title);
			LinearLayout itemLL = (LinearLayout) layout.findViewById(R.id.ll_answer);
			
			// Both icons point back to their row, so one handler serves every question.
			delimg.setTag(layout);
			delimg.setOnClickListener(this);
			editimg.setTag(layout);
			editimg.setOnClickListener(this);
			ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			questionContainer.addView(layout, lp2);

			// Numbers start at 1, so list index 0 shows as "1、".
			titleTV.setText((index + 1) + "、" + question.getTitle());
			// Answer (0) and numeric (3) questions have no options to preview, so the option area
			// is hidden.
			if (question.getCategory() == 0 || question.getCategory() == 3) {
				itemLL.setVisibility(View.GONE);
			} else {
				if (question.getQuestionItems() != null && question.getQuestionItems().size() > 0) {
					itemLL.removeAllViewsInLayout();
					// Single-choice options go into a RadioGroup so that only one option can be
					// checked at a time.
					if (question.getCategory() == 1) {//单选
						RadioGroup radioGroup = new RadioGroup(itemLL.getContext());
						radioGroup.setLayoutParams(lp2);
						for (int i = 0; i < question.getQuestionItems().size(); i++) {
							QuestionItem item = question.getQuestionItems().get(i);
							// Reusing the row variable is harmless here: the row has already been
							// added and tagged above.
							layout = LayoutInflater.from(getBaseContext()).inflate(R.layout.radiobutton_item, null);
							RadioButton rb = (RadioButton) layout.findViewById(R.id.rb);
							// Each radio button needs its own id for the group to keep one
							// checked; the item id's hash plus the index provides it.
							rb.setId(item.getId().hashCode()+i);
							// Height is given in pixels, not dp.
							rb.setHeight(75);
							rb.setText(item.getContent());
							// Every option starts unchecked, since these rows only preview the
							// questions.
							rb.setChecked(false);
							radioGroup.addView(rb, lp2);
						}
						itemLL.addView(radioGroup, lp2);
					} else if (question.getCategory() == 2) {//多选
						// Multiple-choice options are plain checkboxes added straight into the
						// option area, with no group.
						for (int i = 0; i < question.getQuestionItems().size(); i++) {
							QuestionItem item = question.getQuestionItems().get(i);
							layout = LayoutInflater.from(getBaseContext()).inflate(R.layout.checkbox_item,null);
							CheckBox cb = (CheckBox) layout.findViewById(R.id.cb);
							cb.setText(item.getContent());
							itemLL.addView(layout, lp2);
						}
					}
				}
			}
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled chooser leaves the form's state as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_QUESTION:
				refreshQuestionViews();
				break;
			case REQUEST_SEND_TIME:
				if (intent != null) {
					// A null or empty send time shows the immediate label, while the tag keeps the
					// raw returned string.
					String time = intent.getStringExtra("sendtime");
					if (StringUtils.isNotEmpty(time)) {
						sendTimeText.setText(time);
					} else {
						sendTimeText.setText("立即发送");
					}
					// submitNotice reads this tag as the chosen time, in "yyyy年MM月dd日 HH:mm"
					// format.
					sendTimeText.setTag(time);
				}
				break;
			case REQUEST_TEMPLATE:
				// The chosen template's title is shown, and its questions are fetched by the
				// template id.
				NoticeTemplate template = (NoticeTemplate) intent.getSerializableExtra("parameter");
				tempText.setText(template.getTxtTitle());
				loadQuestionsById(""+template.getId());
				break;
			case REQUEST_RECEIVER:
				if (intent != null) {
					updateReceivers(intent);
				}
				break;
			case REQUEST_CC:
				if (intent != null) {
					updateCcs(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same fetch and redraw as loadQuestions, but for a given id, which here is a template id.
	 * Failures are only logged and show no message.
	 */
	private void loadQuestionsById(String id) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("noticeId", "" + id);
		params.addQueryStringParameter("temp_currentTimeMillis",
				"" + System.currentTimeMillis());
		NoticeHttp.get("http://notice.example:81/ens/notice/open/getNaireQuestion",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// No error dialog is shown on failure, so the previous questions stay on
						// screen.
						Log.e(TAG, arg1, arg0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							if (StringUtils.isNotEmpty(result.result)) {
								AppConstants.questions = Question
										.jsonToObject(result.result);
								refreshQuestionViews();
							}
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onCancelled() {

					}
				});
	}
	/**
	 * Replaces the receiver map with the chooser's result and redraws the chips. The count text
	 * shows the total, while at most three chips are drawn.
	 */
	public void updateReceivers(Intent intent) {
		// The map comes back under the extra "SourceDataMap". If it is null or empty, the chips
		// are cleared but the count text keeps its previous value.
		receiverMap = (Map<String, SortModel>) intent.getSerializableExtra("SourceDataMap");
		receiverContainer.removeAllViewsInLayout();
		receiverShownCount = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each chip is 53 × 26 dp with an 11 dp right margin, converted to pixels for this screen.
		lp.height = DensityUtils.dip2px(activity, 26);
		lp.width = DensityUtils.dip2px(activity, 53);

		lp.setMargins(0, 0, DensityUtils.dip2px(activity, 11), 0);
		if (receiverMap != null && !receiverMap.isEmpty() && receiverMap.size() > 0) {
			receiverCountText.setText(receiverMap.size() + "人");
			for (Map.Entry<String, SortModel> entry : receiverMap.entrySet()) {
				// The check runs before each chip, so chips 0, 1 and 2 are drawn; with 5 receivers
				// the count text shows "5人" and three chips appear.
				if (receiverShownCount > 2) {
					break;
				}
				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.notify_user_bg);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// Names are limited to about three characters on one line and cut off with an
				// ellipsis.
				textView.setMaxEms(3);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(true);
				textView.setEllipsize(TruncateAt.END);
				textView.setText(entry.getValue().getContactName());
				receiverContainer.addView(textView, lp);
				receiverShownCount++;
			}
		}
	}
	/**
	 * Same as updateReceivers, but for the cc map, container and count text.
	 */
	public void updateCcs(Intent intent) {
		// Replaces ccMap, so an empty result clears the cc that submitNotice would send.
		ccMap = (Map<String, SortModel>) intent.getSerializableExtra("SourceDataMap");
		ccContainer.removeAllViewsInLayout();
		ccShownCount = 0;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = DensityUtils.dip2px(activity, 26);
		lp.width = DensityUtils.dip2px(activity, 53);

		lp.setMargins(0, 0, DensityUtils.dip2px(activity, 11), 0);
		if (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0) {
			ccCountText.setText(ccMap.size() + "人");
			for (Map.Entry<String, SortModel> entry : ccMap.entrySet()) {
				if (ccShownCount > 2) {
					break;
				}
				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.notify_user_bg);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				textView.setMaxEms(3);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(true);
				textView.setEllipsize(TruncateAt.END);
				textView.setText(entry.getValue().getContactName());
				ccContainer.addView(textView, lp);
				ccShownCount++;
			}
		}
	}

	/**
	 * Local file from the last recording; uploadVoice reads it.
	 */
	private String voicePath;
	/**
	 * Server-relative name of the uploaded voice; showVoiceImage and submitNotice both read it,
	 * and it stays null until an upload succeeds.
	 */
	String voiceUrl;

	/**
	 * Builds a name from the current time as month, day, hour, minute, second and milliseconds; 3
	 * March at 14:05:09.123 gives "0303140509123".
	 */
	@SuppressLint("SimpleDateFormat")
	private String generateFileName() {
		Date date = new Date(System.currentTimeMillis());
		// "SS" pads milliseconds to at least two digits, so the name length is 12 or 13
		// characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
		return format.format(date);
	}

	/**
	 * Two-item menu: item 0 saves the current questions as a template, and item 1 opens the
	 * template chooser for REQUEST_TEMPLATE.
	 */
	private void showTemplateMenu() {
		String[] mItems = { "保存为模板", "选择模板" };
		// 建立AlertDialog.Builder对象对菜单进行构建
		AlertDialog.Builder builder = new AlertDialog.Builder(TransferSendNotifyQuestionnaireActivity.this);
		// which is the tapped item's position in mItems.
		builder.setTitle("请选择").setItems(mItems,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showSaveTemplateDialog();
						} else if (which == 1) {
							Intent intent = new Intent(activity,
									SelectTemplateActivity.class);
							startActivityForResult(intent, REQUEST_TEMPLATE);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Asks for a template name and saves the current questions under it. An empty name keeps the
	 * dialog open by reflection instead of closing it.
	 */
	private void showSaveTemplateDialog() {
		// Saving needs at least one question; otherwise a toast is shown and no dialog opens.
		if (AppConstants.questions.size() <= 0) {
			ToastUtils.showShort(this, "请至少添加一个问题!");
			return;
		} 
		final EditText editText = new EditText(this);
		editText.setSingleLine(false);
		editText.setMinLines(1);
		
		new AlertDialog.Builder(this)
				.setTitle("模板名称")
				.setView(editText)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String title = editText.getEditableText()
										.toString();
								// With an empty name, the platform Dialog's private mShowing field
								// is set to false, so the button's automatic dismiss does nothing
								// and the dialog stays open.
								if (!StringUtils.isNotEmpty(title)) {
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// The save request is started before mShowing is restored to
									// true, which lets the automatic dismiss close the dialog.
									saveTemplate(title);
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
								    } catch (Exception e) {
								        e.printStackTrace();
								    }
								}
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Cancel also restores mShowing. Without this, a dialog left at
								// false by an earlier empty OK could not be closed.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
						    } catch (Exception e) {
						        e.printStackTrace();
						    }
						}
				}).show();
	}

	/**
	 * Posts the title, user id and all questions in the same indexed form as submitNotice. Any
	 * successful HTTP reply shows the saved toast, whatever the body says.
	 */
	private void saveTemplate(String title) {
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("txtTitle", title);
		params.addBodyParameter("userId","" + PrefsManager.getInstance().getId());
		params.addBodyParameter("temp_currentTimeMillis", ""
				+ System.currentTimeMillis());
		Question q= new Question();
		QuestionItem qi= new QuestionItem();
		for(int i=0;i<AppConstants.questions.size();i++) {
			q = AppConstants.questions.get(i);
			params.addBodyParameter("questions["+i+"].category", ""+q.getCategory());
			params.addBodyParameter("questions["+i+"].title", q.getTitle());
			if(q.getQuestionItems()!=null && q.getQuestionItems().size()>0) {
				for(int j=0;j<q.getQuestionItems().size();j++) {
					qi = q.getQuestionItems().get(j);
					params.addBodyParameter("questions["+i+"].questionItems["+j+"].content", qi.getContent());
				}
			}
		} 
		NoticeHttp.post("http://notice.example:81/ens/notice/open/saveTemplet", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, arg1, arg0);
						MessageUtils.showError(context, arg1);

					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						try {
							// The response body is not checked here.
							ToastUtils.showShort(activity, "保存为模板成功！");
						} catch (Exception e) {
							Log.e(TAG, "JSONException", e);
						}
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * Lets the user choose a question type and opens the matching editor for REQUEST_QUESTION,
	 * passing the type as the "type" extra.
	 */
	private void showQuestionTypeDialog() {
		String[] items = { "问答", "单选", "多选", "数值型" };
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// The list highlights row 0 when opened, but questionTypeIndex changes only when a row is
		// tapped; confirming without a tap uses the value left from an earlier choice.
		alertBuilder.setTitle("请选择问题类型").setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						questionTypeIndex = which;
					}
				});
		// The type numbers sent match the categories used by onClick and refreshQuestionViews: 0
		// answer, 1 single, 2 multiple, 3 numeric.
		alertBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (questionTypeIndex == 0) {// 问答
							intent = new Intent(TransferSendNotifyQuestionnaireActivity.this,
									AddQuestionAnswerActivity.class);
							intent.putExtra("type", 0);
							startActivityForResult(intent, REQUEST_QUESTION);
						} else if (questionTypeIndex == 1) {// 单选题
							intent = new Intent(TransferSendNotifyQuestionnaireActivity.this,
									AddQuestionSingleChoiceActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("title", "单选题");
							startActivityForResult(intent, REQUEST_QUESTION);
						} else if (questionTypeIndex == 2) {// 多选题
							intent = new Intent(TransferSendNotifyQuestionnaireActivity.this,
									AddQuestionSingleChoiceActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("title", "多选题");
							startActivityForResult(intent, REQUEST_QUESTION);
						} else if (questionTypeIndex == 3) {// 数值型
							intent = new Intent(TransferSendNotifyQuestionnaireActivity.this,
									AddQuestionNumberActivity.class);
							intent.putExtra("type", 3);
							startActivityForResult(intent, REQUEST_QUESTION);
						}
					}
				});
		alertBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	/**
	 * The back key asks for confirmation first; cancel keeps the form.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(activity)
				.setTitle("确定要放弃该操作吗?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The dialog listener cannot call super itself, so exitActivity
								// runs the inherited back behaviour for it.
								exitActivity();
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}
	/**
	 * Only reached after the user confirms leaving.
	 */
	private void exitActivity(){
		super.onBackPressed();
	}
	
	/**
	 * Same confirmation as the back key, but for the title bar's back view; OK calls the base
	 * class's back through onRewriteBack.
	 */
	@Override
	public void back(final View view) {
		new AlertDialog.Builder(activity)
				.setTitle("确定要放弃该操作吗?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								onRewriteBack(view);
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}
	
	/**
	 * Gives the dialog listener access to BaseActivity.back.
	 */
	public void onRewriteBack(View v){
		super.back(v);
	}
	
	/**
	 * 是否选择发送间隔
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		// Checking opens the interval dialog; its confirm stores the choice, and its cancel
		// unchecks the box. Unchecking, whether by the user or by that cancel, re-enters this
		// method with false, which hides the hint and sets both values to 0.
		if (isChecked) {
			PushIntervalDialog intervalDialog = new PushIntervalDialog(activity)
					.build();
			// 设置监听
			intervalDialog.setListener(new PushIntervalDialog.OnPushIntervalListener() {
				@Override
				public void onConfirm(String intervalString, int pushTime) {
					// The box is already checked at this point, so this call does not fire the
					// listener again.
					buttonView.setChecked(true);
					pushIntervalText.setVisibility(View.VISIBLE);
					pushIntervalText.setText("每隔" + intervalString + "催促一次，共催促"
							+ pushTime + "次");
					pushCount = pushTime;
					// An unmatched label keeps the previous minutes.
					if ("1分钟".equals(intervalString)) {
						pushIntervalMinutes = 1;
					} else if ("5分钟".equals(intervalString)) {
						pushIntervalMinutes = 5;
					} else if ("半小时".equals(intervalString)) {
						pushIntervalMinutes = 30;
					} else if ("一天".equals(intervalString)) {
						pushIntervalMinutes = 24 * 60;
					}
				}

				@Override
				public void cancel() {
					// This setChecked(false) runs the else branch below, so a cancelled dialog
					// also zeroes the count and minutes.
					buttonView.setChecked(false);
					pushIntervalText.setVisibility(View.GONE);
				}
			});
			intervalDialog.show();
		} else {
			// Hides the hint and turns reminders off.
			pushIntervalText.setVisibility(View.GONE);
			// Zero count and minutes make submitNotice leave out both count and fixedRate.
			pushCount = 0;
			pushIntervalMinutes = 0;
		}
	}


}
