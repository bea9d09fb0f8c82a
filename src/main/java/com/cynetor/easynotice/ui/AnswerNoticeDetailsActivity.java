/*
 * Shows one questionnaire notice to a recipient, lets them answer its questions and posts the
 * answers back. onCreate finds the views and then fetches the questions. Building the answer
 * widgets for those questions starts a fetch of any saved answers, which are pushed into the
 * widgets through the answerViews map. Widget listeners write every change into
 * questionnaireResults, whose positions match the questions, and submitAnswers turns that list
 * into indexed form fields once each question has an answer. Header data is reloaded in onStart,
 * and the loaded noticeUser decides whether the submit button shows and whether leaving asks for
 * confirmation.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeUser;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.domain.QuestionItem;
import com.cynetor.easynotice.domain.QuestionResult;
import com.cynetor.easynotice.domain.QuestionResultItem;
import com.cynetor.easynotice.domain.QuestionnaireResult;
import com.cynetor.easynotice.domain.SelectResult;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.CollectionUtils;
import com.cynetor.easynotice.utils.DateUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.FileOpenUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.ImageClickListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerNoticeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ViewNoticeDetailsActivity.class.getName();
    TextView titleView;
    TextView contentView;
    TextView sendTimeView;
    TextView userNameView;
    TextView replyCountView;
    TextView ccCountView;
    TextView receiverView;
    TextView questionCountView;
    LinearLayout questionContainer;
    LinearLayout receiverLayout;
    NoticeUser noticeUser;
    Activity activity;
    private ProgressDialog progressDialog;
    /**
     * These ids come from the launching Intent. A value of -1 means the extra was absent, and it
     * is still sent to the server as the string "-1".
     */
    Long noticeId = -1L;
    Long noticeUserId = -1L;
    private Long userId;
    /**
     * Replaced wholesale when the questions are parsed, so the list object can change after
     * creation.
     */
    List<Question> questions = new ArrayList<Question>();
    /**
     * Holds the user's live answers, one entry per question in display order; listeners find their
     * entry by the question's position.
     */
    List<QuestionnaireResult> questionnaireResults = new ArrayList<QuestionnaireResult>();
    /**
     * Answers already saved on the server, used only to prefill the widgets.
     */
    List<QuestionResult> questionResults = new ArrayList<QuestionResult>();
    /**
     * Keys are "<questionId>_<category>" for text fields and
     * "<questionId>_<category>_<itemContent>" for radio buttons and checkboxes. For example,
     * question 7, single choice, item "Yes" gives "7_1_Yes". The map is raw, so every lookup needs
     * a cast.
     */
    Map answerViews = new HashMap<String, View>();
    /**
     * Becomes true only once a request is actually posted. It goes back to false on a non-"200"
     * reply, a failure or a cancel, so extra taps while a post is in flight do nothing.
     */
    boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_notify_questionnaire);
        activity = this;
        // Must run before loadQuestions and before onStart, because it creates progressDialog and
        // finds the views that every network callback writes to.
        initTitleBar();
        bindClickListeners();
        // "parameter" carries the notice id and "id" the notice-user record id; the other screens
        // opened from here get the same keys.
        noticeId = this.getIntent().getLongExtra("parameter", -1);
        noticeUserId = this.getIntent().getLongExtra("id", -1);
        userId = this.getIntent().getLongExtra("userId", -1);

        LogUtils.log("req", "获取到的noticeId=" + noticeId + "noticeUserId=" + noticeUserId + "userId=" + userId);
        // Questions are fetched once per creation, and saved answers are fetched in a chain from
        // there.
        loadQuestions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, for example after the reply screen
        // closes, so the header counts refresh each time. progressDialog must already exist at
        // this point.
        loadNoticeDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Each branch passes the notice id under "parameter", and each target screen gets its own
        // extras.
        switch (view.getId()) {
            case R.id.rl_receiver:
                Intent intent = new Intent(this, ViewReceiverDetailsActivity.class);
                intent.putExtra("parameter", noticeId);
                // Until the details arrive noticeUser is null, so a tap on the receiver row opens
                // nothing, because the receiver type comes from it.
                if (noticeUser == null) {
                    break;
                }
                // "0" marks the receiver list and "1" the cc list for the screens opened here.
                intent.putExtra("receiverType", "0");
                intent.putExtra("type", noticeUser.getReceiverType());
                startActivity(intent);
                break;
            case R.id.rl_cc:
                intent = new Intent(this, ViewCcDetailsActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("receiverType", "1");
                startActivity(intent);
                break;
            case R.id.rl_reply:
                intent = new Intent(this, NoticeReplyActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("id", noticeUserId);
                startActivity(intent);
                break;
            case R.id.btn_confirm:
                submitAnswers();
                break;
            case R.id.right_layout:
                // The right title-bar text, set to the forward string in initTitleBar, opens the
                // forwarding screen for this notice.
                intent = new Intent(this, TransferSendNotifyQuestionnaireActivity.class);
                intent.putExtra("parameter", noticeId);
                intent.putExtra("id", noticeUserId);
                startActivity(intent);
                break;
        }
    }

    /**
     * A spinner is shown before the request, and every callback path closes it: success in a
     * finally block, and failure and cancel directly.
     */
    private void loadNoticeDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeUserId", "" + noticeUserId);
        // The current time gives each request a distinct query string.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NoticeHttp.get("http://notice.example:81/ens/notice/open/view", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // An empty body leaves the header untouched, but the dialog still closes.
                    if (StringUtils.isStringNotEmpty(responseInfo.result)) {
                        noticeUser = NoticeUser.jsonToVo(responseInfo.result);
                        titleView.setText(noticeUser.getNotice().getTxtTitle());
                        contentView.setText("(共" + noticeUser.getNotice().getQuestionCount() + "个问题)");
                        sendTimeView.setText(DateUtils.formatDate(noticeUser.getNotice().getSendTime().longValue()));
                        userNameView.setText("发报人：" + noticeUser.getNotice().getUser().getUsername());
                        ccCountView.setText(noticeUser.getNotice().getDoddleTotal() + "人");
                        receiverView.setText(noticeUser.getNotice().getNoconfirmTotal() + "人未填写");
                        replyCountView.setText("共" + noticeUser.getNotice().getReplyCount() + "条回复");
                        //填写完成后不能提交
                        if (noticeUser.getStatus() == 1) {
                            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
                        }

                        // The receiver row shows when either type or receiverType equals 1, and is
                        // hidden otherwise, so a later reload can hide it again.
                        if (noticeUser.getType() == 1 || noticeUser.getReceiverType() == 1) {
                            receiverLayout.setVisibility(View.VISIBLE);
                        } else {
                            receiverLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    // An exception from parsing or from a missing nested value is only logged.
                    // Header fields set before the failure keep their new text.
                    Log.e(TAG, "JSONException", ex);
                } finally {
                    progressDialog.cancel();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                progressDialog.cancel();
                // The library's failure message is shown to the user as-is.
                MessageUtils.showMessage(activity, s);
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Shows no dialog, and failures are only logged. In that case the question area and
     * questionnaireResults stay empty, and a submit would then post no question fields.
     */
    private void loadQuestions() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeId", "" + noticeId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/notice/open/getNaireQuestion", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (StringUtils.isStringNotEmpty(responseInfo.result)) {
                        questions = Question.jsonToObject(responseInfo.result);
                        // Widgets are built only after a non-empty response, and building them
                        // starts the saved-answer fetch, so saved answers never arrive before
                        // their widgets exist.
                        buildQuestionViews();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "JSONException", ex);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * For each question this creates a result entry, inflates a row, hides its edit and delete
     * icons, labels it by category and adds answer widgets, recording each widget in answerViews.
     */
    private void buildQuestionViews() {
        questionContainer.removeAllViewsInLayout();
        questionCountView.setText("(共" + questions.size() + "个问题)");
        for (int index = 0; index < questions.size(); index++) {
            Question question = questions.get(index);
            QuestionnaireResult result = new QuestionnaireResult();
            result.setQuestion(question);
            // Entries are appended in loop order. The index stored in widget tags below is the
            // entry's position only if questionnaireResults was empty before this pass.
            questionnaireResults.add(result);

            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.choice_answer_item, null);
            view.setTag(R.id.btn_edit, question);
            view.setTag(R.id.btn_del, "" + (index));
            ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del_question);
            ImageView ivEdit = (ImageView) view.findViewById(R.id.iv_edit_question);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_question_title);
            LinearLayout llAnswer = (LinearLayout) view.findViewById(R.id.ll_answer);

            ivDel.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            questionContainer.addView(view, lp);

            // Category codes: 0 is free text, 1 single choice, 2 multiple choice, 3 numeric. For
            // example, index 0, title "Age", category 3 gives "1、Age  (数值型)". Any other category
            // leaves the title text unset.
            if (question.getCategory() == 0) {
                tvTitle.setText((index + 1) + "、" + question.getTitle() + "  (问答)");
            } else if (question.getCategory() == 1) {
                tvTitle.setText((index + 1) + "、" + question.getTitle() + "  (单选)");
            } else if (question.getCategory() == 2) {
                tvTitle.setText((index + 1) + "、" + question.getTitle() + "  (多选)");
            } else if (question.getCategory() == 3) {
                tvTitle.setText((index + 1) + "、" + question.getTitle() + "  (数值型)");
            }

            // Text and numeric questions share one EditText per question; numeric ones get
            // number-only input.
            if (question.getCategory() == 0 || question.getCategory() == 3) {
                llAnswer.removeAllViewsInLayout();
                EditText editText = new EditText(llAnswer.getContext());
                editText.setBackgroundResource(R.drawable.boxlist_normal_shape);
                editText.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 60.0F)));

                if (question.getCategory() == 3) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                editText.setWidth(1000);
                // The tag holds the question's position, which the watcher reads back to find its
                // result entry.
                editText.setTag(index);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every change copies the whole field text into the entry's answer. This
                        // also fires when fillAnswers sets the text, so prefilled answers reach
                        // questionnaireResults too.
                        questionnaireResults.get(Integer.valueOf(editText.getTag().toString())).setAnswer(editText.getText().toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The key has no item content, because a text question has exactly one field.
                answerViews.put(question.getId() + "_" + question.getCategory(), editText);
                llAnswer.addView(editText, lp);
            } else {
                // A choice question with no items gets no answer widgets and no result items.
                if (question.getQuestionItems() != null && question.getQuestionItems().size() > 0) {
                    llAnswer.removeAllViewsInLayout();
                    if (question.getCategory() == 1) {
                        final RadioGroup radioGroup = new RadioGroup(llAnswer.getContext());
                        radioGroup.setLayoutParams(lp);

                        for (int radioIndex = 0; radioIndex < question.getQuestionItems().size(); radioIndex++) {
                            QuestionItem item = question.getQuestionItems().get(radioIndex);

                            View radioLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.radiobutton_item, null);
                            RadioButton radio = (RadioButton) radioLayout.findViewById(R.id.rb);
                            // RadioGroup tracks the checked button by view id, so each button
                            // needs a distinct id. It is built from the item id's hash plus the
                            // position, for example item id 12 at position 2 gives 12 + 2 = 14.
                            radio.setId(item.getId().hashCode() + radioIndex);
                            radio.setText(item.getContent());
                            radio.setHeight(75);
                            radio.setChecked(false);
                            // The tag keeps the item id so the group listener can recover it from
                            // whichever button is checked.
                            radio.setTag(item.getId());
                            radioGroup.addView(radio, lp);
                            answerViews.put(question.getId() + "_" + question.getCategory() + "_" + item.getContent(), radio);
                        }

                        radioGroup.setTag(Integer.valueOf(index));
                        // A single-choice entry holds exactly one result item. -1 means nothing is
                        // chosen, and submitAnswers treats that as unanswered.
                        questionnaireResults.get(index).getQuestionResultItems().add(new QuestionResultItem());
                        questionnaireResults.get(index).getQuestionResultItems().get(0).setId(-1L);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {

                                // The checked id is re-read from the group. The checked button's
                                // item id tag is then parsed back to a Long and stored in the
                                // entry's only item.
                                checkedId = group.getCheckedRadioButtonId();
                                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                questionnaireResults.get(Integer.valueOf(radioGroup.getTag().toString()))
                                        .getQuestionResultItems().get(0).setId(Long.valueOf(radioButton.getTag().toString()));
                            }
                        });
                        llAnswer.addView(radioGroup, lp);
                    } else if (question.getCategory() == 2) {
                        // A multiple-choice entry keeps one result item per checkbox at the same
                        // position, each -1 until that box is checked.
                        for (int checkBoxIndex = 0; checkBoxIndex < question.getQuestionItems().size(); checkBoxIndex++) {
                            QuestionItem item = question.getQuestionItems().get(checkBoxIndex);

                            View checkboxLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.checkbox_item, null);
                            CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.cb);
                            checkBox.setText(item.getContent());
                            // Three tags are used: the default tag holds the question position,
                            // R.id.cb holds the item id and R.layout.checkbox_item holds the
                            // checkbox position. The resource ids only serve as distinct tag keys.
                            checkBox.setTag(Integer.valueOf(index));
                            checkBox.setTag(R.id.cb, item.getId());
                            checkBox.setTag(R.layout.checkbox_item, Integer.valueOf(checkBoxIndex));
                            answerViews.put(question.getId() + "_" + question.getCategory() + "_" + item.getContent(), checkBox);
                            questionnaireResults.get(index).getQuestionResultItems().add(new QuestionResultItem());
                            // get(checkBoxIndex) lines up only because the entry's item list
                            // starts empty for this question.
                            questionnaireResults.get(index).getQuestionResultItems().get(checkBoxIndex).setId(-1L);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checking stores the item id in the box's slot, and
                                    // unchecking resets it to -1. For example, checking the second
                                    // box, item id 57, sets slot 1 to 57.
                                    if (isChecked) {
                                        questionnaireResults.get(Integer.valueOf(checkBox.getTag().toString()))
                                                .getQuestionResultItems().get(Integer.valueOf(checkBox.getTag(R.layout.checkbox_item).toString())).setId(Long.valueOf(checkBox.getTag(R.id.cb).toString()));
                                    } else {
                                        questionnaireResults.get(Integer.valueOf(checkBox.getTag().toString()))
                                                .getQuestionResultItems().get(Integer.valueOf(checkBox.getTag(R.layout.checkbox_item).toString())).setId(-1L);
                                    }
                                }
                            });
                            llAnswer.addView(checkboxLayout, lp);
                        }
                    }
                }
            }

        }

        // Saved answers are requested only after every widget and answerViews key exists, because
        // fillAnswers looks views up by those keys.
        loadAnswerResults();
    }

    private void loadAnswerResults() {
        RequestParams params = new RequestParams();
        // Uses the userId from the Intent, together with the notice id, to select the saved
        // answers.
        params.addQueryStringParameter("userId", "" + userId);
        params.addQueryStringParameter("noticeId", "" + noticeId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/notice/open/getNaireResult", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Cleared before parsing, so an empty response leaves no older saved answers
                    // in the field.
                    questionResults.clear();
                    if (StringUtils.isStringNotEmpty(responseInfo.result)) {
                        questionResults = QuestionResult.jsonToObject(responseInfo.result);
                        fillAnswers();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "JSONException", ex);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Pushes saved answers into the widgets. setText and setChecked fire the listeners set in
     * buildQuestionViews, so questionnaireResults takes on the saved answers too, and submitting
     * without edits sends them back.
     */
    private void fillAnswers() {
        for (int resultIndex = 0; resultIndex < questionResults.size(); resultIndex++) {
            QuestionResult result = questionResults.get(resultIndex);
            if (result.getCategory() == 0) {
                // A text answer is the first entry of the answers list.
                EditText editText = (EditText) answerViews.get(result.getQuesttionId() + "_" + result.getCategory());
                if (CollectionUtils.isCollectionNotEmpty(result.getAnswers())) {
                    editText.setText((CharSequence) result.getAnswers().get(0));
                }
            }
            if (result.getCategory() == 3) {
                // A numeric answer is shown from getNumberAnswer, but only when the answers list
                // is non-empty.
                EditText editText = (EditText) answerViews.get(result.getQuesttionId() + "_" + result.getCategory());
                if (CollectionUtils.isCollectionNotEmpty(result.getAnswers())) {
                    editText.setText("" + result.getNumberAnswer());
                }
            } else if (result.getSelectResultList() != null && result.getSelectResultList().size() > 0) {
                if (result.getCategory() == 1) {
                    for (int selectResultIndex = 0; selectResultIndex < result.getSelectResultList().size(); selectResultIndex++) {
                        // An entry with count exactly 1 counts as selected. Its view is found by
                        // item content text, so two items of one question with the same content
                        // share a key, and only the later-built view is reachable.
                        if (result.getSelectResultList().get(selectResultIndex).getCount().intValue() == 1) {
                            // A key with no matching view gives null, and the resulting exception
                            // is caught and logged by loadAnswerResults's callback, which skips
                            // the remaining results.
                            RadioButton radio = (RadioButton) answerViews.get(result.getQuesttionId() + "_" + result.getCategory() + "_" +
                                    result.getSelectResultList().get(selectResultIndex).getItemContent());
                            radio.setChecked(true);
                        }
                    }
                } else if (result.getCategory() == 2) {
                    for (int selectResultIndex = 0; selectResultIndex < result.getSelectResultList().size(); selectResultIndex++) {
                        if (result.getSelectResultList().get(selectResultIndex).getCount().intValue() == 1) {
                            CheckBox checkBox = (CheckBox) answerViews.get(result.getQuesttionId() + "_" + result.getCategory() + "_" +
                                    result.getSelectResultList().get(selectResultIndex).getItemContent());
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.setRightIvVisibility(View.GONE);
        this.setRightTvVisibility(View.VISIBLE);
        this.setRightText(R.string.forward);
        titleBar.setTitle("调查问卷详情");
        progressDialog = new ProgressDialog(this);
        titleView = (TextView) findViewById(R.id.tv_txt_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        sendTimeView = (TextView) findViewById(R.id.tv_sendTime);
        userNameView = (TextView) findViewById(R.id.tv_userName);
        ccCountView = (TextView) findViewById(R.id.tv_cc_number);
        receiverView = (TextView) findViewById(R.id.tv_receiver);
        replyCountView = (TextView) findViewById(R.id.tv_reply_count);
        questionCountView = (TextView) findViewById(R.id.tv_question_number);
        questionContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Empties the container before any question rows are added.
        questionContainer.removeAllViewsInLayout();
        receiverLayout = (LinearLayout) findViewById(R.id.ll_reciver);
    }

    protected void bindClickListeners() {
        this.findViewById(R.id.rl_cc).setOnClickListener(this);
        this.findViewById(R.id.rl_receiver).setOnClickListener(this);
        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
        this.findViewById(R.id.rl_reply).setOnClickListener(this);
    }

    /**
     * The view's tag holds a file name relative to the cache directory. Both branches end by
     * replacing the tag with a full path and running ImageClickListener on the view.
     */
    private void showImage(View view) {
        File cacheFile = new File(AppConstants.fileCacheDir + "/" + view.getTag().toString());
        if (cacheFile.exists()) {
            // The name is read from the tag before it is overwritten. Afterwards the tag holds the
            // full path, so the same view can't be passed through here a second time with a
            // correct name.
            view.setTag(AppConstants.fileCacheDir + "/" + view.getTag().toString());
            ImageClickListener listener = new ImageClickListener((ImageView) view, activity);
            listener.onClick(view);
        } else {
            // The file downloads to the same cache location the first branch checks, so a later
            // call finds it there. On success it is also opened with FileOpenUtils before the
            // listener runs.
            NoticeApi.downloadFile(activity, "http://notice.example:81/resource//" + view.getTag().toString(),
                    AppConstants.fileCacheDir + "/" + view.getTag().toString(), new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            FileOpenUtils.openFile(activity, responseInfo.result);
                            view.setTag(responseInfo.result.getAbsolutePath());
                            ImageClickListener listener = new ImageClickListener((ImageView) view, activity);
                            listener.onClick(view);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.e(TAG, s, e);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void submitAnswers() {
        if (!submitting) {
            // The body is encoded as UTF-8 so Chinese answer text is sent correctly.
            RequestParams requestParams = new RequestParams("utf-8");
            // The submitting user comes from PrefsManager, not from the userId extra used to load
            // saved answers.
            requestParams.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
            requestParams.addBodyParameter("noticeUserId", "" + noticeUserId);
            requestParams.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
            // Field names carry the entry's position, for example
            // "questionnaireResults[0].question.id", so the server rebuilds the list in question
            // order.
            for (int resultIndex = 0; resultIndex < questionnaireResults.size(); resultIndex++) {
                QuestionnaireResult result = questionnaireResults.get(resultIndex);
                requestParams.addBodyParameter("questionnaireResults[" + resultIndex + "].question.id", "" + result.getQuestion().getId());
                requestParams.addBodyParameter("questionnaireResults[" + resultIndex + "].notice.id", "" + noticeId);
                if (result.getQuestion().getCategory() == 0 || result.getQuestion().getCategory() == 3) {
                    // The field is added before the check; an empty answer abandons the whole
                    // request anyway.
                    requestParams.addBodyParameter("questionnaireResults[" + resultIndex + "].answer", "" + result.getAnswer());
                    // An unanswered question ends the submission with no message, and submitting
                    // stays false so the user can tap again.
                    if (!StringUtils.isStringNotEmpty(result.getAnswer())) {
                        return;
                    }
                    if (result.getQuestion().getCategory() == 0) {
                        // Only free-text answers have a length limit. Over 1000 characters shows a
                        // toast and stops.
                        if (result.getAnswer().length() > 1000) {
                            ToastUtils.showShort(activity, "答案长度在1000个字符以内");
                            return;
                        }
                    }
                } else if (result.getQuestion().getCategory() == 1) {
                    requestParams.addBodyParameter("questionnaireResults[" + resultIndex + "].questionResultItems[0].questionItem.id",
                            "" + result.getQuestionResultItems().get(0).getId());
                    // -1 is the placeholder set in buildQuestionViews, meaning no radio button was
                    // checked.
                    if (result.getQuestionResultItems().get(0).getId().longValue() == -1L) {
                        return;
                    }
                } else if (result.getQuestion().getCategory() == 2) {
                    // keyIndex renumbers the checked slots with no gaps. For example, slots [-1,
                    // 42, -1, 57] send questionResultItems[0] = 42 and questionResultItems[1] =
                    // 57, leaving keyIndex at 2.
                    int keyIndex = 0;
                    for (int itemIndex = 0; itemIndex < result.getQuestionResultItems().size(); itemIndex++) {
                        if (result.getQuestionResultItems().get(itemIndex).getId().longValue() != -1L) {
                            requestParams.addBodyParameter("questionnaireResults[" + resultIndex + "].questionResultItems[" + keyIndex + "].questionItem.id",
                                    "" + result.getQuestionResultItems().get(itemIndex).getId());
                            keyIndex++;
                        }
                    }

                    // No checked box means the question is unanswered, so nothing is sent.
                    if (keyIndex == 0) {
                        return;
                    }
                }
            }
            // Set only after every question passes, so a rejected attempt never blocks a later
            // one.
            submitting = true;
            NoticeHttp.post("http://notice.example:81/ens/notice/open/answerQuestions", requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only a body of exactly "200" counts as success. It broadcasts
                    // "action_notice_changed" with the noticeUserId string under "parameter", then
                    // closes the screen.
                    if ("200".equals(responseInfo.result)) {
                        try {
                            Intent intent = new Intent("action_notice_changed");
                            intent.putExtra("parameter", "" + noticeUserId);
                            sendBroadcast(intent);
                            finish();
                        } catch (Exception ex) {
                            Log.e(TAG, "JSONException", ex);
                        }
                    } else {
                        // Any other body is a server message. It is passed to
                        // ToastUtils.showTranslated, and submitting is reset so the user can
                        // retry.
                        submitting = false;
                        com.cynetor.easynotice.utils.ToastUtils.showTranslated(activity, responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e(TAG, s, e);
                    submitting = false;
                    MessageUtils.showMessage(activity, s);
                }

                @Override
                public void onCancelled() {
                    submitting = false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the details have loaded and status is 0. If details have
        // not loaded, or status is anything else, the screen leaves at once.
        if (noticeUser != null && noticeUser.getStatus() == 0) {
            new AlertDialog.Builder(activity)
                    .setTitle("确定要放弃该操作吗?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // exitActivity goes straight to the base handling, so this
                                    // override and its dialog are not entered again.
                                    exitActivity();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            })
                    .show();
        } else {
            exitActivity();
        }
    }

    /**
     * Calls the base onBackPressed directly to get past the confirmation override above.
     */
    private void exitActivity() {
        super.onBackPressed();
    }

    @Override
    public void back(final View view) {
        if (noticeUser != null && noticeUser.getStatus() == 0) {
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
                            })
                    .show();
        } else {
            exitActivity();
        }
    }

    /**
     * Runs the base back handling for the view, skipping the confirmation in back.
     */
    public void onRewriteBack(View view) {
        super.back(view);
    }
}
