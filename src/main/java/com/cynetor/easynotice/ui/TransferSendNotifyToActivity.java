/*
 * Forwards an existing notice. It loads the notice by the id in the intent and prefills the title,
 * content, minutes field and attachments. The user then picks recipients, copy recipients, a send
 * time, reminder settings and new attachments, and everything is posted as form fields. Child
 * screens are started with request codes, and their results return through onActivityResult into
 * the receiver and copy maps, the send-time tag or an upload. Both upload methods read the shared
 * localFilePath field, so it must be set just before each call. The attachments list is shared
 * with the file adapter, and the pictureCount, documentCount and otherFileCount counters decide
 * which add buttons get hidden.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.file.select.MyFileManager;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.FileListAdapter;
import com.cynetor.easynotice.domain.FileEntity;
import com.cynetor.easynotice.domain.NoticeUser;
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
import com.cynetor.easynotice.widget.dialog.PushIntervalDialog.OnPushIntervalListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the screen's views are routed through onClick by view id. The push-interval checkbox
 * is routed through onCheckedChanged.
 */
public class TransferSendNotifyToActivity extends SelectImageBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView sendTimeText;
    private TextView titleText;
    private TextView contentText;
    private ImageView voiceTitleImageView;
    private LinearLayout receiverLayout;
    private LinearLayout ccLayout;
    private Button reduceTimeButton;
    private EditText reduceTimeEditText;
    private Button addTimeButton;
    private TextView receiverCountText;
    private TextView ccCountText;
    // 上传图片
    private LinearLayout uploadLayout;
    private TextView cameraTextView;
    private TextView pictureTextView;
    private TextView fileTextView;
    private TextView voiceTextView;
    /**
     * These counters decide when the camera, picture and file buttons are hidden. uploadAndAttach
     * resets all three to zero when it hides them, and loadNoticeDetail also raises otherFileCount
     * for prefilled images.
     */
    private int pictureCount;
    private int documentCount;
    private int otherFileCount;
    /**
     * Reminder settings, sent as fixedRate and count. initTitleBar sets both to 5, and clearing
     * the checkbox sets both to 0, which keeps them out of the request.
     */
    private int pushIntervalMinutes;
    private int pushCount;
    /**
     * Minutes shown in reduceTimeEditText. The minus and plus buttons step it and keep it between
     * 0 and 2880 (60 × 24 × 2).
     */
    private int reduceTime;

    private CheckBox pushIntervalCheckBox;
    private TextView pushIntervalText;
    private PushIntervalDialog pushIntervalDialog;
    /**
     * Request codes matched in onActivityResult. REQUEST_CAPTURE (0) and REQUEST_PICK_IMAGE (1)
     * are declared further down in the class.
     */
    private static final int REQUEST_SEND_TIME = 4;

    private static final int REQUEST_RECEIVER = 5;
    private static final int REQUEST_CC = 6;
    private static final int REQUEST_FILE = 7;

    TransferSendNotifyToActivity activity;

    /**
     * Selected notice recipients keyed by id. The keys become the comma-separated mainSend field,
     * and the whole map is passed to the recipient picker and replaced by its result.
     */
    private Map<String, SortModel> receiverMap = new HashMap<String, SortModel>();

    /**
     * Copy recipients, handled like receiverMap. They are sent as doddleSend only when the map is
     * not empty.
     */
    private Map<String, SortModel> ccMap = new HashMap<String, SortModel>();

    protected EaseVoiceRecorderView voiceRecorderView;
    ImageView voiceImageView;

    ListView fileListView;
    FileListAdapter fileAdapter;

    LoadingDialogHelper loadingDialog;

    /**
     * Attachments in display order. The same list object is handed to fileAdapter, so adding here
     * and calling notifyDataSetChanged updates the list view.
     */
    List<FileEntity> attachments = new ArrayList<FileEntity>();

    /**
     * Number of name chips already added. setReceivers and setCcReceivers stop adding once these
     * exceed 2, and neither method resets them.
     */
    private int receiverShownCount;
    private int ccShownCount;

    /**
     * Path of the file about to be uploaded. The camera, picker, file manager and voice callbacks
     * set it right before uploadAndAttach or uploadFile reads it.
     */
    private String localFilePath;
    private static final String TAG = TransferSendNotifyToActivity.class
            .getName();
    private ProgressDialog progressDialog;

    /**
     * Server path of the uploaded voice title, in the form "userId/file/name". While it is empty,
     * submitNotice leaves out the voiceTitle field.
     */
    String voiceRemoteUrl = "";
    Long sendTimeParam = -1L;
    /**
     * Both values come from intent extras, with -1 when the extra is absent. noticeId is sent as
     * noticeUserId to fetch the notice being forwarded.
     */
    Long noticeId = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notify_to);
        activity = this;
        sendTimeParam = getIntent().getLongExtra("parameter", -1);

        noticeId = getIntent().getLongExtra("id", -1);
        // initTitleBar binds every view field, so it must run before two things. bindListeners
        // calls setOnClickListener on those fields, and the detail request's callback writes into
        // them.
        initTitleBar();
        bindListeners();
        loadNoticeDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver and copy rows pass the current map so the picker starts from the existing
     * selection. Their results return under REQUEST_RECEIVER and REQUEST_CC.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_link:
                showLinkDialog();
                break;
            case R.id.rl_receiver:
                Intent intent = new Intent(this, AddReceiverActivity.class);
                intent.putExtra("titile", "通知人");
                intent.putExtra("parameter", (Serializable) receiverMap);
                startActivityForResult(intent, REQUEST_RECEIVER);
                break;
            case R.id.rl_cc:
                Intent ccIntent = new Intent(this, AddReceiverActivity.class);
                ccIntent.putExtra("titile", "抄送人");
                ccIntent.putExtra("parameter", (Serializable) ccMap);
                startActivityForResult(ccIntent, REQUEST_CC);
                break;
            case R.id.rl_send_time:
                Intent sendTimeIntent = new Intent(this, SelectSendTimeActivity.class);
                startActivityForResult(sendTimeIntent, REQUEST_SEND_TIME);
                break;
            case R.id.notify_time_reduce_btn:
                // Decrement, then clamp. At 0 a click gives -1, which is reset to 0, so the field
                // never shows a negative value.
                reduceTime--;
                if (reduceTime < 0) {
                    reduceTime = 0;
                    reduceTimeEditText.setText("" + reduceTime);
                } else {
                    reduceTimeEditText.setText("" + reduceTime);
                }
                break;
            case R.id.notify_time_add_btn:
                reduceTime++;
                // The upper bound is two days in minutes, 60 × 24 × 2 = 2880. A click at 2880
                // stays at 2880.
                if (reduceTime > 60 * 24 * 2) {
                    reduceTime = 60 * 24 * 2;
                    reduceTimeEditText.setText("" + reduceTime);
                } else {
                    reduceTimeEditText.setText("" + reduceTime);
                }
                break;
            case R.id.push_interval_tv:
                // A new dialog is built on every click. Confirming maps the interval label to
                // minutes: "半小时" gives 30 and "一天" gives 1440. An unrecognised label leaves
                // pushIntervalMinutes unchanged while pushCount is still updated.
                pushIntervalDialog = new PushIntervalDialog(activity).build();
                pushIntervalDialog.setListener(new OnPushIntervalListener() {
                    @Override
                    public void onConfirm(String pushInterval, int pushCount) {
                        pushIntervalText.setVisibility(View.VISIBLE);
                        pushIntervalText.setText("每隔" + pushInterval + "催促一次，共催促"
                                + pushCount + "次");
                        TransferSendNotifyToActivity.this.pushCount = pushCount;
                        if ("1分钟".equals(pushInterval)) {
                            TransferSendNotifyToActivity.this.pushIntervalMinutes = 1;
                        } else if ("5分钟".equals(pushInterval)) {
                            TransferSendNotifyToActivity.this.pushIntervalMinutes = 5;
                        } else if ("半小时".equals(pushInterval)) {
                            TransferSendNotifyToActivity.this.pushIntervalMinutes = 30;
                        } else if ("一天".equals(pushInterval)) {
                            TransferSendNotifyToActivity.this.pushIntervalMinutes = 60 * 24;
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                pushIntervalDialog.show();
                break;
            case R.id.tv_picture:
                // The picked image returns under REQUEST_PICK_IMAGE and is uploaded as an image
                // attachment.
                Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureIntent, REQUEST_PICK_IMAGE);
                break;
            case R.id.tv_camera:
                takePhoto();
                break;
            case R.id.tv_file:
                // The file manager returns the chosen path in the "file" extra, which is read
                // under REQUEST_FILE.
                Intent intentFile = new Intent(this, MyFileManager.class);
                startActivityForResult(intentFile, REQUEST_FILE);
                break;
            case R.id.right_layout:
                submitNotice();
                break;
        }
    }

    /**
     * Fetches the notice being forwarded and fills the form from it. The current time is added as
     * a query value, so every request URL differs. On success the reply becomes a NoticeUser:
     * title and content are copied, and fixedRate goes into the minutes field. The comma-separated
     * attachment string becomes FileEntity rows with empty local URLs. Any exception while parsing
     * or filling views is only logged.
     */
    private void loadNoticeDetail() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("noticeUserId", noticeId + "");
        params.addQueryStringParameter("temp_currentTimeMillis",
                System.currentTimeMillis() + "");
        String url = "http://notice.example:81/ens/notice/open/view";

        NoticeHttp.get(url, params, new RequestCallBack<String>() {
            // Counts document attachments seen in this response. It belongs to the callback
            // object, so it starts at 0 on each load.
            private int fileCount;

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        NoticeUser user = NoticeUser
                                .jsonToVo(responseInfo.result);

                        titleText.setText(user.getNotice().getTxtTitle());
                        contentText.setText(user.getNotice().getContent());

                        reduceTimeEditText.setText(""
                                + user.getNotice().getFixedRate());

                        if (!StringUtils
                                .isEmpty(user.getNotice().getAttachment())) {
                            String[] filePaths = user.getNotice()
                                    .getAttachment().split(",");
                            // Empty pieces, such as those from "a.jpg,,b.pdf" or a trailing comma,
                            // are skipped. The name is the text after the last "/", so
                            // "u/7/file/b.pdf" is shown as "b.pdf".
                            for (int index = 0; index < filePaths.length; index++) {
                                // 解构文件
                                if (StringUtils.isEmpty(filePaths[index])) {
                                    continue;
                                }
                                FileEntity file = new FileEntity();
                                file.setName(filePaths[index]
                                        .substring(filePaths[index]
                                                .lastIndexOf("/") + 1));

                                // The type is chosen by substring: ".jpg" or ".png" gives 1
                                // (image), ".amr" gives 3 (voice), anything else gives 2. For
                                // "x.jpg,y.png", the first image raises otherFileCount to 1, and
                                // the second hides the camera, picture and file buttons.
                                if (filePaths[index].contains(".jpg")
                                        || filePaths[index].contains(".png")
                                        ) {
                                    file.setTypeStr(1);
                                    // An image that follows one document, or one earlier counted
                                    // image, hides the three add buttons instead of raising the
                                    // counter.
                                    if (fileCount == 1) {
                                        pictureTextView.setVisibility(View.GONE);
                                        cameraTextView.setVisibility(View.GONE);
                                        fileTextView.setVisibility(View.GONE);
                                    } else if (otherFileCount == 1) {
                                        pictureTextView.setVisibility(View.GONE);
                                        cameraTextView.setVisibility(View.GONE);
                                        fileTextView.setVisibility(View.GONE);
                                    } else {
                                        otherFileCount++;
                                    }
                                } else if (filePaths[index].contains(".amr")) {
                                    file.setTypeStr(3);
                                    voiceTextView.setVisibility(View.GONE);

                                } else {
                                    // A document that follows one counted image also hides the
                                    // camera and picture buttons. The file button is hidden for
                                    // every document.
                                    if (otherFileCount == 1) {
                                        pictureTextView.setVisibility(View.GONE);
                                        cameraTextView.setVisibility(View.GONE);
                                    }
                                    file.setTypeStr(2);
                                    fileTextView.setVisibility(View.GONE);
                                    fileCount++;
                                }
                                file.setLocalUrl("");
                                file.setRemoteUrl(filePaths[index]);
                                attachments.add(file);

                            }
                            // refreshView recomputes the list height from its rows. Without it,
                            // the list view would keep its previous size after the new rows
                            // arrive.
                            fileAdapter.setFiles(attachments);
                            fileAdapter.notifyDataSetChanged();
                            refreshView();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                // On failure only the HTTP library's message is shown. The form keeps its
                // defaults.
                MessageUtils.showMessage(context, msg);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Adds a typed link as an attachment. The name and local URL hold the raw text, and the remote
     * URL gets a "[href]" prefix so it travels in the attachment field with the uploaded paths.
     * Empty input adds nothing, and the type is left unset.
     */
    public void showLinkDialog() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip_please_enter))
                .setView(input)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String url = input.getEditableText().toString();
                                if (StringUtils.isNotEmpty(url)) {
                                    FileEntity file = new FileEntity();
                                    file.setName(url);
                                    file.setLocalUrl(url);
                                    file.setRemoteUrl("[href]" + url);
                                    attachments.add(file);
                                    fileAdapter.setFiles(attachments);
                                    fileAdapter.notifyDataSetChanged();
                                    refreshView();
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    // 打开文件夹
    public void openStorageFolder() {
        // Opens the "soft" folder on external storage with a generic view intent. Request code 10
        // has no case in onActivityResult, so any result falls to the default branch.
        File tempDir = new File(Environment.getExternalStorageDirectory()
                + "/soft/");
        Log.d("path", tempDir.toString());
        Uri uri = Uri.fromFile(tempDir);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(uri);
        startActivityForResult(intent, 10);

    }

    /**
     * Uploads the recorded voice title from localFilePath. The server folder is the user id plus
     * fileType, so id 42 and "file" give "42/file". A reply message "abc.amr" then yields
     * "42/file/abc.amr", stored in voiceRemoteUrl and as the tag of voiceImageView. The spinner is
     * cancelled on every outcome. A reply that is not valid JSON leaves voiceRemoteUrl unchanged.
     */
    private void uploadFile(final String fileType, int mediaType) {
        // progress bar
        progressDialog.setMessage(getString(R.string.upload_image_ing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // 拼装上传地址
        String serverPath = PrefsManager.getInstance().getId() + "/"
                + fileType;

        NoticeApi.uploadFile(this.getApplicationContext(),
                localFilePath, serverPath, mediaType,
                new NoticeHttp.Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {

                            progressDialog.cancel();
                            try {
                                JSONObject json = new JSONObject(response);
                                voiceRemoteUrl = serverPath
                                        + "/"
                                        + json.getString("message");
                                voiceImageView.setTag(voiceRemoteUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.toast_upload_img_failure,
                                    Toast.LENGTH_SHORT).show();

                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(getApplicationContext(),
                                R.string.toast_upload_img_failure,
                                Toast.LENGTH_SHORT).show();

                        progressDialog.cancel();
                    }

                    @Override
                    public void onStart() {

                    }
                });

    }

    /**
     * Uploads localFilePath and, on a non-empty reply, appends it to attachments. The entry gets
     * the file's own name, its local path, the remote path "userId/fileType/message" and the kind
     * fileType2 (callers use 1 image, 2 file, 3 voice). mediaType goes to the upload call
     * unchanged: callers pass 2 for images, 3 for files and 1 for voice. After the list refreshes,
     * the counters decide which add buttons to hide.
     */
    private void uploadAndAttach(final String fileType, int mediaType, int fileType2) {
        // progress bar
        progressDialog.setMessage(getString(R.string.upload_image_ing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // 拼装上传地址
        String serverPath = PrefsManager.getInstance().getId() + "/" + fileType;

        NoticeApi.uploadFile(this.getApplicationContext(),
                localFilePath, serverPath, mediaType,
                new NoticeHttp.Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {

                            progressDialog.cancel();
                            try {
                                JSONObject json = new JSONObject(response);

                                File tempFile = new File(localFilePath);
                                FileEntity file = new FileEntity();
                                file.setName(tempFile.getName());
                                file.setLocalUrl(localFilePath);
                                file.setRemoteUrl(serverPath
                                        + "/"
                                        + json.getString("message"));
                                file.setTypeStr(fileType2);
                                attachments.add(file);

                                fileAdapter.setFiles(attachments);
                                fileAdapter.notifyDataSetChanged();
                                refreshView();

                                // The first image, with all counters at 0, only raises
                                // pictureCount. A second image, or one after a document, hides the
                                // camera, picture and file buttons and zeroes every counter. It
                                // then returns before the upload-area check below.
                                if (fileType2 == 1) {
                                    // 图片
                                    if (pictureCount == 1 || documentCount == 1
                                            || otherFileCount == 1) {
                                        cameraTextView.setVisibility(View.GONE);
                                        pictureTextView.setVisibility(View.GONE);
                                        fileTextView.setVisibility(View.GONE);
                                        pictureCount = 0;
                                        documentCount = 0;
                                        otherFileCount = 0;
                                        return;
                                    } else {
                                        pictureCount++;
                                    }
                                } else if (fileType2 == 2) {
                                    // A file always hides the file button. A file after one image
                                    // also hides camera and picture, zeroes the counters and
                                    // returns. Otherwise documentCount is set to 1 rather than
                                    // incremented.
                                    fileTextView.setVisibility(View.GONE);
                                    // 其他文件
                                    if (pictureCount == 1 || otherFileCount == 1) {
                                        cameraTextView.setVisibility(View.GONE);
                                        pictureTextView.setVisibility(View.GONE);
                                        pictureCount = 0;
                                        documentCount = 0;
                                        otherFileCount = 0;
                                        return;
                                    } else {
                                        documentCount = 1;
                                    }

                                } else if (fileType2 == 3) {
                                    voiceTextView.setVisibility(View.GONE);
                                }
                                // 所有上传按钮都隐藏时显示上传区域
                                if (cameraTextView.getVisibility() == View.GONE
                                        && pictureTextView.getVisibility() == View.GONE
                                        && fileTextView.getVisibility() == View.GONE
                                        && voiceTextView.getVisibility() == View.GONE) {
                                    uploadLayout.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.toast_upload_img_failure,
                                    Toast.LENGTH_SHORT).show();

                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(getApplicationContext(),
                                R.string.toast_upload_img_failure,
                                Toast.LENGTH_SHORT).show();

                        progressDialog.cancel();
                    }

                    @Override
                    public void onStart() {

                    }
                });

    }

    @Override
    public void refreshView() {

        // Gives the list an explicit height so every row is visible. Each row is built through the
        // adapter and measured unconstrained, then one divider height is added per gap. Three rows
        // of 40, 50 and 60 px with a 2 px divider give 150 + 2 × 2 = 154.
        int totalHeight = 0;
        for (int i = 0; i < attachments.size(); i++) {
            View listItem = fileAdapter.getView(i, null, fileListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = fileListView.getLayoutParams();

        params.height = totalHeight
                + (fileListView.getDividerHeight() * (attachments.size() - 1));

        fileListView.setLayoutParams(params);
    }

    /**
     * Opens a prompt prefilled with the given view's text. OK copies the entry back into that
     * view, and Cancel leaves the view unchanged.
     */
    public void showEditDialog(final TextView text) {
        final EditText input = new EditText(this);
        input.getText().insert(input.getSelectionEnd(), text.getText());

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tip_please_enter))
                .setView(input)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String keyWord = input.getEditableText().toString();
                        text.setText(keyWord);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    private boolean submitting = false;

    /**
     * Validates, builds and posts the forward request. Checks run in this order: already
     * submitting, no recipients, empty title, empty content, and a send time not after the current
     * minute. Each failed check shows a short toast and returns before the submitting flag is set.
     */
    private void submitNotice() {
        if (submitting) {
            return;
        }
        if (receiverMap == null || receiverMap.isEmpty()
                || receiverMap.size() <= 0) {
            ToastUtils.showShort(this, "请选择通知人!");
            return;
        }
        if (!StringUtils.isNotEmpty(titleText.getText().toString())) {
            ToastUtils.showShort(this, "请输入标题!");
            return;
        }
        if (!StringUtils.isNotEmpty(contentText.getText().toString())) {
            ToastUtils.showShort(this, "请输入内容!");
            return;
        }
        // Both sides are compared at minute precision, because the current time is formatted and
        // parsed back. At 14:07:30, a chosen "… 14:07" counts as equal and is rejected. An empty
        // tag means send now and skips this check.
        if (StringUtils.isNotEmpty(sendTimeText.getTag().toString())) {
            Date afterToday = DateUtils.parse(DateUtils.format(new Date(),
                    "yyyy年MM月dd日 HH:mm"), "yyyy年MM月dd日 HH:mm");
            Date laterToday = DateUtils.parse(sendTimeText.getTag().toString(),
                    "yyyy年MM月dd日 HH:mm");
            if (afterToday.getTime() >= laterToday.getTime()) {
                ToastUtils.showShort(this, "发送时间不能小于当前时间!");
                return;
            }
        }
        loadingDialog.show(this.context, null);
        // The flag is set only after validation, so a rejected form can be sent again. It is
        // cleared on a non-"200" reply, on failure and on cancel. It stays set on success because
        // the screen finishes.
        submitting = true;

        // Receiver ids are joined with commas and the trailing comma removed, so keys "12" and
        // "34" give "12,34" in map iteration order. receiverMap is known to be non-empty here, so
        // deleteCharAt always has a character to remove.
        StringBuffer buffer = new StringBuffer("");
        for (Map.Entry<String, SortModel> entry : receiverMap.entrySet()) {
            buffer.append(entry.getKey() + ",");
        }
        buffer.deleteCharAt(buffer.length() - 1);

        StringBuffer doddleSendSb = new StringBuffer("");
        // Copy ids use the same join, but only for a non-empty map. That way the trailing-comma
        // removal never runs on an empty buffer.
        if (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0) {
            for (Map.Entry<String, SortModel> entry : ccMap.entrySet()) {
                doddleSendSb.append(entry.getKey() + ",");
            }
            doddleSendSb.deleteCharAt(doddleSendSb.length() - 1);
        }

        // The remote URLs of all attachments are joined the same way: uploaded files, prefilled
        // files and "[href]" links alike. The trailing comma is dropped just before the field is
        // added.
        StringBuffer attachmentBuff = new StringBuffer("");
        for (FileEntity file : attachments) {
            attachmentBuff.append(file.getRemoteUrl() + ",");
        }

        RequestParams params = new RequestParams("utf-8");
        params.addBodyParameter("mainSend", buffer.toString());
        if (doddleSendSb.length() > 0) {
            params.addBodyParameter("doddleSend", doddleSendSb.toString());
        }
        // Reminder fields are sent only when positive, so a cleared checkbox (both 0) omits them.
        // fixedRate carries the interval in minutes, for example 30 for half an hour.
        if (pushIntervalMinutes >= 1) {
            params.addBodyParameter("fixedRate", pushIntervalMinutes + "");
        }
        if(pushCount>=1){
            params.addBodyParameter("count", pushCount + "");
        }

        LogUtils.log("task1", "转发通知设置催促间隔==" + pushIntervalMinutes
                + "催促次数==" + pushCount);

        params.addBodyParameter("userId",
                PrefsManager.getInstance().getId() + "");

        params.addBodyParameter("txtTitle", titleText.getText().toString());

        if(StringUtils.isNotEmpty(voiceRemoteUrl)){
            params.addBodyParameter("voiceTitle", voiceRemoteUrl);
        }

        params.addBodyParameter("content", contentText.getText().toString());
        if (attachmentBuff.length() > 0) {
            attachmentBuff.deleteCharAt(attachmentBuff.length() - 1);
            params.addBodyParameter("attachment", attachmentBuff.toString());
        }
        // The tag holds the picker's "yyyy年MM月dd日 HH:mm" text. It is reformatted to "yyyy-MM-dd
        // HH:mm:ss" with seconds at 00. When the tag text is empty, the field is omitted.
        if (StringUtils.isNotEmpty(sendTimeText.getTag().toString())) {
            params.addBodyParameter(
                    "appSendTime",
                    DateUtils.format(DateUtils.parse(sendTimeText.getTag()
                            .toString(), "yyyy年MM月dd日 HH:mm"),
                            "yyyy-MM-dd HH:mm:ss"));
        }
        params.addBodyParameter("temp_currentTimeMillis",
                System.currentTimeMillis() + "");
        String url = "http://notice.example:81/ens/notice/open/release";

        NoticeHttp.post(url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                System.out.println(responseInfo.result);
                // Success means the literal body "200". In that case an "action_notice_changed"
                // broadcast goes out before the screen closes. Any other body is shown through
                // showTranslated and allows another submit.
                if ("200".equals(responseInfo.result)) {
                    try {
                        Intent intent = new Intent("action_notice_changed");
                        sendBroadcast(intent);
                        ToastUtils.showShort(context, "转发成功");
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                    }
                } else {
                    submitting = false;
                    ToastUtils.showTranslated(context, responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                submitting = false;

                loadingDialog.dismiss();
                MessageUtils.showMessage(context, msg);
            }

            @Override
            public void onCancelled() {
                submitting = false;
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.button_send);
        titleBar.setTitle("新建通知");
        loadingDialog = new LoadingDialogHelper();

        sendTimeText = (TextView) findViewById(R.id.tv_send_time);
        // An empty tag means immediate send. submitNotice calls getTag().toString(), so the tag
        // must be set before the first submit.
        sendTimeText.setTag("");
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);

        receiverLayout = (LinearLayout) findViewById(R.id.ll_receiver);
        receiverLayout.removeAllViewsInLayout();

        ccLayout = (LinearLayout) findViewById(R.id.ll_cc);
        ccLayout.removeAllViewsInLayout();
        reduceTimeButton = (Button) findViewById(R.id.notify_time_reduce_btn);
        reduceTimeEditText = (EditText) findViewById(R.id.notify_reduce_et);
        addTimeButton = (Button) findViewById(R.id.notify_time_add_btn);
        receiverCountText = (TextView) findViewById(R.id.notify_user_num_tv);
        ccCountText = (TextView) findViewById(R.id.notify_user_tell_num_tv);

        cameraTextView = (TextView) findViewById(R.id.tv_camera);
        pictureTextView = (TextView) findViewById(R.id.tv_picture);
        fileTextView = (TextView) findViewById(R.id.tv_file);
        voiceTextView = (TextView) findViewById(R.id.tv_voice);
        uploadLayout = (LinearLayout) findViewById(R.id.notify_upload_ll);

        pushIntervalCheckBox = (CheckBox) findViewById(R.id.push_interval_cb);
        pushIntervalCheckBox.setOnCheckedChangeListener(this);
        pushIntervalText = (TextView) findViewById(R.id.push_interval_tv);

        progressDialog = new ProgressDialog(this);
        voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
        voiceImageView = (ImageView) findViewById(R.id.iv_voice_content);
        voiceImageView.setVisibility(View.GONE);

        fileAdapter = new FileListAdapter(activity);
        fileAdapter.setFiles(attachments);

        fileAdapter.setLabels(uploadLayout, cameraTextView, pictureTextView, fileTextView, voiceTextView);

        fileListView = (ListView) findViewById(R.id.filelist);
        fileListView.setAdapter(fileAdapter);

        // Reminders default to 5 pushes every 5 minutes. A notice is therefore sent with fixedRate
        // 5 and count 5 unless the user changes them.
        pushIntervalText.setVisibility(View.VISIBLE);
        pushCount = 5;
        pushIntervalMinutes = 5;
        pushIntervalText.setText("每隔" + pushIntervalMinutes + "分钟催促一次，共催促"
                + pushCount + "次");

    }

    /**
     * Registers click handlers for the rows and buttons, all of which end in onClick. The two
     * voice controls get touch handlers instead, which feed the recorder view.
     */
    protected void bindListeners() {
        findViewById(R.id.rl_receiver).setOnClickListener(this);
        findViewById(R.id.rl_cc).setOnClickListener(this);
        findViewById(R.id.rl_send_time).setOnClickListener(this);

        findViewById(R.id.rl_title).setOnClickListener(this);

        findViewById(R.id.tv_title).setOnClickListener(this);

        findViewById(R.id.tv_content).setOnClickListener(this);

        reduceTimeButton.setOnClickListener(this);
        addTimeButton.setOnClickListener(this);

        pictureTextView.setOnClickListener(this);
        cameraTextView.setOnClickListener(this);
        fileTextView.setOnClickListener(this);

        pushIntervalText.setOnClickListener(this);
        findViewById(R.id.tv_link).setOnClickListener(this);
        // Holding the voice button records through the recorder view. The finished file is
        // uploaded as a voice attachment, with mediaType 1 and kind 3.
        voiceTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
                        new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                            @Override
                            public void onVoiceRecordComplete(String voiceFilePath,
                                                              int voiceTimeLength) {
                                Log.d(TAG, voiceFilePath);
                                localFilePath = voiceFilePath;
                                uploadAndAttach("file", 1, 3);
                            }
                        });
            }
        });

        // The title microphone records a voice title instead of an attachment. The preview icon
        // appears at once, tagged with the local path. uploadFile replaces that tag with the
        // server path when the upload succeeds.
        findViewById(R.id.im_voice_title).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event,
                        new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                            @Override
                            public void onVoiceRecordComplete(String voiceFilePath,
                                                              int voiceTimeLength) {
                                Log.d(TAG, voiceFilePath);
                                voiceImageView.setTag(voiceFilePath);
                                voiceImageView.setVisibility(View.VISIBLE);
                                localFilePath = voiceFilePath;
                                uploadFile("file", 1);
                            }
                        });
            }
        });

        voiceImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previewImage(v);
            }
        });
    }

    /**
     * 进入图片查看详情
     *
     * @param v
     */
    private void previewImage(final View v) {
        // Looks for a cached copy at the cache folder plus voiceRemoteUrl. If it exists, it opens
        // through ImageClickListener with that path as the view tag. Otherwise it is first
        // downloaded to the same place. A failed download is only logged, so nothing opens.
        File file = new File(AppConstants.fileCacheDir + "/" + voiceRemoteUrl);
        if (file.exists()) {
            v.setTag(AppConstants.fileCacheDir + "/" + voiceRemoteUrl);
            new ImageClickListener((ImageView) v, activity).onClick(v);
        } else {

            String downUrl = "http://notice.example:81/resource//" + voiceRemoteUrl;
            NoticeApi.downloadFile(context, downUrl,
                    AppConstants.fileCacheDir + "/" + voiceRemoteUrl, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            v.setTag(responseInfo.result.getAbsolutePath());
                            new ImageClickListener((ImageView) v, activity).onClick(v);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e(TAG, msg, error);
                        }
                    });
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * 通知人设置
     *
     * @param intent
     */
    @SuppressWarnings("unchecked")
    public void setReceivers(Intent intent) {
        // The picker's map replaces receiverMap entirely. A null or empty result clears the chips,
        // keeps the old count text, and makes submitNotice refuse to send.
        receiverMap = (Map<String, SortModel>) intent
                .getSerializableExtra("SourceDataMap");

        receiverLayout.removeAllViewsInLayout();

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Chips are 53 × 26 dp with an 11 dp right gap, converted to pixels for the current screen
        // density.
        layoutParams1.height = DensityUtils.dpToPx(activity, 26);
        layoutParams1.width = DensityUtils.dpToPx(activity, 53);
        layoutParams1.setMargins(0, 0, DensityUtils.dpToPx(activity, 11), 0);

        if (receiverMap == null || receiverMap.isEmpty() || receiverMap.size() <= 0) {
            return;
        }

        receiverCountText.setText(receiverMap.size() + "人");
        for (Map.Entry<String, SortModel> entry : receiverMap.entrySet()) {
            // receiverShownCount survives across calls. On the first call, chips are added while
            // it is 0, 1 and 2, so at most three names show, while the count text gives the full
            // total.
            if (receiverShownCount > 2) {
                return;
            }
            TextView contextTextView = new TextView(this);
            contextTextView.setBackgroundResource(R.drawable.notify_user_bg);
            contextTextView.setTextColor(getResources().getColor(R.color.white));

            contextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contextTextView.setMaxEms(3);
            contextTextView.setGravity(Gravity.CENTER);
            contextTextView.setSingleLine(true);
            contextTextView.setEllipsize(TextUtils.TruncateAt.END);
            contextTextView.setText(entry.getValue().getContactName());

            receiverLayout.addView(contextTextView, layoutParams1);
            receiverShownCount++;
        }
    }

    /**
     * 抄送人设置
     *
     * @param intent
     */
    @SuppressWarnings("unchecked")
    public void setCcReceivers(Intent intent) {
        // Same flow as setReceivers, but for copy recipients, using ccShownCount, ccLayout and
        // ccCountText.
        ccMap = (Map<String, SortModel>) intent
                .getSerializableExtra("SourceDataMap");

        ccLayout.removeAllViewsInLayout();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtils.dpToPx(activity, 26);
        layoutParams.width = DensityUtils.dpToPx(activity, 53);
        layoutParams.setMargins(0, 0, DensityUtils.dpToPx(activity, 11), 0);

        if (ccMap == null || ccMap.isEmpty() || ccMap.size() <= 0) {
            return;
        }

        ccCountText.setText(ccMap.size() + "人");
        for (Map.Entry<String, SortModel> entry : ccMap.entrySet()) {
            if (ccShownCount > 2) {
                return;
            }
            TextView contextTextView = new TextView(this);
            contextTextView.setBackgroundResource(R.drawable.notify_user_bg);
            contextTextView.setTextColor(getResources().getColor(R.color.white));

            contextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contextTextView.setMaxEms(3);
            contextTextView.setGravity(Gravity.CENTER);
            contextTextView.setSingleLine(true);
            contextTextView.setEllipsize(TextUtils.TruncateAt.END);
            contextTextView.setText(entry.getValue().getContactName());

            ccLayout.addView(contextTextView, layoutParams);
            ccShownCount++;
        }
    }

    /**
     * Builds a name from month, day, hour, minute, second and milliseconds. The milliseconds take
     * at least two digits, so the result is 12 or 13 characters long.
     */
    @SuppressLint("SimpleDateFormat")
    private String createTimestampName() {
        Date date = new Date(System.currentTimeMillis());
        //并转换为为String 类型
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
        String timestampName = format.format(date);
        return timestampName;
    }

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE = 0;
    private Uri captureUri;

    /**
     * 打开拍照的界面
     */
    public void takePhoto() {
        // Asks the camera app to write a new "<millis>.jpg" under the image cache folder. The URI
        // is kept in captureUri because the result branch reads the path from that field, not from
        // the returned intent. If external storage is not mounted, no intent is started.
        // Exceptions are printed and otherwise ignored.
        try {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String state = Environment.getExternalStorageState();
            File fileDir = null;
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                fileDir = new File(AppConstants.imageCacheDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                fileDir = new File(AppConstants.imageCacheDir
                        + System.currentTimeMillis() + ".jpg");


            }
            if (fileDir != null) {
                captureUri = Uri.fromFile(fileDir);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, REQUEST_CAPTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each case turns a child screen's result into state. Photos and picked images become
        // image uploads (mediaType 2, kind 1). A file from the file manager becomes a file upload
        // (mediaType 3, kind 2).
        switch (requestCode) {
            case REQUEST_CAPTURE: {
                if (resultCode == RESULT_OK) {
                    localFilePath = getPathFromUri(captureUri, activity);
                    uploadAndAttach("file", 2, 1);
                }
            }
            break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        localFilePath = getPathFromUri(uri, activity);
                        uploadAndAttach("file", 2, 1);
                    }
                }
                break;
            case REQUEST_SEND_TIME:
                // The send-time result is applied whenever data comes back, whatever the
                // resultCode. An empty time shows the immediate-send label, and the tag stores the
                // extra as received.
                if (intent != null) {
                    String sendtime = intent.getStringExtra("sendtime");
                    if (StringUtils.isNotEmpty(sendtime)) {
                        sendTimeText.setText(sendtime);
                    } else {
                        sendTimeText.setText("立即发送");
                    }
                    sendTimeText.setTag(sendtime);
                }
                break;
            case REQUEST_RECEIVER:
                if (intent != null) {
                    setReceivers(intent);
                }
                break;
            case REQUEST_CC:
                if (intent != null) {
                    setCcReceivers(intent);
                }
                break;
            case REQUEST_FILE:
                if (intent != null) {
                    localFilePath = intent.getStringExtra("file");
                    uploadAndAttach("file", 3, 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves a URI to a filesystem path. Content URIs are queried for the media data column and
     * the first row is read. File URIs return their path, and any other scheme returns "". The
     * cursor is closed in finally even if a step in between throws.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String path = "";
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (scheme.equals("file")) {
            path = uri.getPath();
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Confirming goes through finishWithoutConfirm because
        // inside the listener, a plain super call refers to the listener's own superclass, not
        // this activity's.
        new AlertDialog.Builder(activity).setTitle("确定要放弃该操作吗?")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击“确认”后的操作
                finishWithoutConfirm();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击“返回”后的操作,这里不设置没有任何操作
            }
        }).show();
    }

    private void finishWithoutConfirm() {
        // Runs the inherited back handling directly, skipping this class's override and its
        // dialog.
        super.onBackPressed();
    }


    @Override
    public void back(final View v) {
        // The title-bar back button gets the same confirmation. onRewriteBack reaches the parent's
        // back(v) for the same reason as finishWithoutConfirm.
        new AlertDialog.Builder(activity).setTitle("确定要放弃该操作吗?")
                .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击“确认”后的操作
                onRewriteBack(v);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击“返回”后的操作,这里不设置没有任何操作
            }
        }).show();

    }

    public void onRewriteBack(View v) {
        super.back(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box opens the interval dialog, and confirming stores count and minutes with
        // the same label mapping as onClick. Cancelling unchecks the box, which calls this method
        // again with false. That call zeroes both values, so no reminder is sent.
        if (isChecked) {
            final PushIntervalDialog pushIntervalDialog2 = new PushIntervalDialog(
                    activity).build();
            pushIntervalDialog2.setListener(new OnPushIntervalListener() {
                @Override
                public void onConfirm(String pushInterval, int pushCount) {
                    buttonView.setChecked(true);
                    pushIntervalText.setVisibility(View.VISIBLE);
                    pushIntervalText.setText("每隔" + pushInterval + "催促一次，共催促"
                            + pushCount + "次");
                    TransferSendNotifyToActivity.this.pushCount = pushCount;
                    if ("1分钟".equals(pushInterval)) {
                        TransferSendNotifyToActivity.this.pushIntervalMinutes = 1;
                    } else if ("5分钟".equals(pushInterval)) {
                        TransferSendNotifyToActivity.this.pushIntervalMinutes = 5;
                    } else if ("半小时".equals(pushInterval)) {
                        TransferSendNotifyToActivity.this.pushIntervalMinutes = 30;
                    } else if ("一天".equals(pushInterval)) {
                        TransferSendNotifyToActivity.this.pushIntervalMinutes = 60 * 24;
                    }
                }

                @Override
                public void cancel() {
                    buttonView.setChecked(false);
                    pushIntervalText.setVisibility(View.GONE);
                }
            });
            pushIntervalDialog2.show();
        } else {
            // Clearing the box zeroes both settings, so submitNotice omits fixedRate and count.
            pushIntervalText.setVisibility(View.GONE);
            pushCount = 0;
            pushIntervalMinutes = 0;
        }
    }
}
