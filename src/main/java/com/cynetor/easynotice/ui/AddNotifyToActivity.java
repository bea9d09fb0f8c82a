/*
 * Lets a user compose and send a notice. The user picks main and copy recipients through
 * AddReceiverActivity and can set a scheduled send time and an auto-reminder interval and count.
 * Attachments can be images, files, typed links or voice clips, and there is an optional spoken
 * title. onCreate calls initTitleBar, which finds every view and applies defaults and launch
 * extras, and only then bindListeners, which registers handlers on those views. Picker screens
 * report back through onActivityResult, which fills receiverMap, ccMap, the send-time tag or
 * filePath; each attachment is uploaded at once and recorded as a FileEntity holding its server
 * path. submitNotice then validates the form, flattens this shared state into form parameters and
 * posts it, closing the screen when the server body is "200".
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.domain.User;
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
import com.cynetor.easynotice.widget.dialog.PushIntervalDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布通知
 */
public class AddNotifyToActivity extends SelectImageBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Log tag built from the full class name, used when logging recorded voice paths and failed
	 * submits.
	 */
	private static final String TAG = AddNotifyToActivity.class.getName();

    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them, so each
     * must stay distinct from the others.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_SEND_TIME = 4;
	private static final int REQUEST_RECEIVER = 5;
    private static final int REQUEST_CC = 6;
	private static final int REQUEST_FILE = 7;

	/** 点击选接收人区域 */
	private LinearLayout receiverLayout, ccLayout;
	/** 点击选发送时间区域 */
	private TextView sendTimeTv, pushIntervalTv;
	/** 通知人数、抄送人数 */
	private TextView userNumTv,userTellNumTv;
	/** 主题内容 */
	private TextView titleTv,contentTv;
	/** 通知时长减少 */
	private Button timeReduceBtn;
	/** 通知时长增加 */
	private Button timeAddBtn;
	/** 通知时长 */
	private EditText notifyTimeEt;

	/**
	 * Reminder dialog, rebuilt on every open from either the interval text or the checkbox; only
	 * the latest instance is kept.
	 */
	private PushIntervalDialog intervalDialog;

	/**
	 * Row that is made visible once all four attachment buttons below are hidden; the same views
	 * are also handed to the FileListAdapter.
	 */
	private LinearLayout uploadLayout;
	/**
	 * Attachment buttons: camera and gallery upload images, file uploads a picked file, and voice
	 * records a clip while pressed; uploadAttachment hides them as the limits are reached.
	 */
	private TextView cameraTv, pictureTv, fileTv, voiceTv;
	/**
	 * Press-to-speak recorder shared by the voice attachment button and the voice title icon; each
	 * touch handler forwards its event and receives the finished file path.
	 */
	protected EaseVoiceRecorderView voiceRecorderView;

	/**
	 * Shown once a voice title is recorded; its tag holds the local clip path for
	 * ImageClickListener on tap.
	 */
	ImageView voiceContentIv;
	private ImageView voiceTitleIv;

	/**
	 * Attachment list; loadData fixes its height to fit every row.
	 */
	ListView fileListView;

	/**
	 * Turns auto-reminders on or off; see onCheckedChanged.
	 */
	private CheckBox pushIntervalCb;

	/**
	 * Adapter over the same fileEntities list object, re-set and refreshed after each addition.
	 */
	FileListAdapter fileAdapter;

    /**
     * 收件人列表
     */
	private Map<String, SortModel> receiverMap = new HashMap<String, SortModel>();
    /**
     * Copy recipients, keyed like receiverMap by user id with the contact as value; the keys are
     * joined into the doddleSend parameter. Each picker result replaces the whole map.
     */
    private Map<String, SortModel> ccMap = new HashMap<String, SortModel>();
	/**
	 * Attachments in the order they were added; each remote URL becomes one comma-separated entry
	 * of the attachment parameter.
	 */
	List<FileEntity> fileEntities = new ArrayList<FileEntity>();

	/**
	 * Text supplied by the launching intent, used to prefill the content field when not empty.
	 */
	private String noticeContent;
	String tempText;
	/**
	 * Output file chosen in openCamera; the camera result case reads it because the capture intent
	 * writes to this file instead of returning data.
	 */
	private Uri cameraImageUri;

	/**
	 * One progress dialog reused for uploads and for submitting; each use resets its message and
	 * style before showing it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * picturePending and cameraPending drive which attachment buttons uploadAttachment hides;
	 * ccShownCount counts the chips drawn in onCcSelected.
	 */
	private int cameraPending, picturePending, ccShownCount;

	/**
	 * Same object as this, kept for use inside anonymous listeners.
	 */
	AddNotifyToActivity activity;
	/**
	 * Server path of the uploaded voice title; empty until uploadFile succeeds, and sent only when
	 * not empty.
	 */
	String voiceTitle="";

	/**
	 * 通知时常    分钟数
	 */
	private int notifyTime;
	/**
	 * 自动催促间隔
	 */
	private int fixedRate;
	/**
	 * 自动催促次数
	 */
	private int pushCount;

    /**
     * Local path of the file being uploaded. It must be set before uploadFile or uploadAttachment
     * runs, and uploadAttachment's callback reads it again when the response arrives.
     */
    private String filePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initTitleBar so its findViewById calls find the
		// views.
		setContentView(R.layout.activity_add_notify_to);
		activity = this;
		// initTitleBar stores the views that bindListeners registers on, so this order is
		// required; initTitleBar may also start the receiver picker straight away.
		initTitleBar();
		bindListeners();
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
	public void onBackPressed() {
		// Asks for confirmation before leaving when hasUnsavedChanges returns true; OK calls
		// doBackPressed, and Cancel just closes the dialog.
		if (hasUnsavedChanges()) {
			new AlertDialog.Builder(activity).setTitle("\u786e\u5b9a\u8981\u653e\u5f03\u8be5\u64cd\u4f5c\u5417?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doBackPressed();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		} else {
			doBackPressed();
		}
	}
	/**
	 * Lets the anonymous dialog listener reach the superclass back handling.
	 */
	private void doBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Used by both onBackPressed and back to decide whether to show the discard prompt. It looks
	 * at recipients, copy recipients, attachments, the title and content text, the send-time tag
	 * and the duration box.
	 */
	private boolean hasUnsavedChanges() {
		return (receiverMap != null && !receiverMap.isEmpty() && receiverMap.size() > 0)
				|| !StringUtils.isNotEmpty(titleTv.getText().toString())
				|| !StringUtils.isNotEmpty(contentTv.getText().toString())
				|| !StringUtils.isNotEmpty(sendTimeTv.getTag().toString())
				|| (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0)
                || (fileEntities != null && fileEntities.size() > 0)
				|| StringUtils.isEmpty(notifyTimeEt.getText().toString())
				|| Integer.valueOf(notifyTimeEt.getText().toString())>=1;

	}
	@Override
	public void back(final View view) {
		// Same confirmation flow as onBackPressed, for the title bar back button; the view is
		// passed through to the superclass handler.
		if(hasUnsavedChanges()){
			new AlertDialog.Builder(activity).setTitle("\u786e\u5b9a\u8981\u653e\u5f03\u8be5\u64cd\u4f5c\u5417?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onRewriteBack(view);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}else{
			onRewriteBack(view);
		}
	}
	/**
	 * Public so the anonymous listener can call the superclass back handler.
	 */
	public void onRewriteBack(View view){
		super.back(view);
	}

	@Override
	public void onClick(View v) {
		// Click dispatcher for the views registered in bindListeners; ids without a case do
		// nothing.
		switch (v.getId()) {
		// Both recipient pickers receive the current map as the "parameter" extra and return a new
		// map under "SourceDataMap".
		case R.id.rl_receiver:
			Intent intent1 = new Intent(this, AddReceiverActivity.class);
			intent1.putExtra("titile", "\u901a\u77e5\u4eba");
			intent1.putExtra("showNextManager", true);
			intent1.putExtra("parameter", (Serializable) receiverMap);
			startActivityForResult(intent1, REQUEST_RECEIVER);
			break;
        case R.id.rl_cc :
            Intent intent2 = new Intent(this, AddReceiverActivity.class);
            intent2.putExtra("titile", "\u6284\u9001\u4eba");
            intent2.putExtra("showNextManager", true);
            intent2.putExtra("parameter", (Serializable) ccMap);
            startActivityForResult(intent2, REQUEST_CC);
            break;
		case R.id.rl_send_time:
			Intent timeIntent = new Intent(this, SelectSendTimeActivity.class);
			startActivityForResult(timeIntent, REQUEST_SEND_TIME);
			break;
		// Steps the duration from the field, not from the text box, and clamps it at 0; at 0 a
		// press leaves 0.
		case R.id.notify_time_reduce_btn:
			notifyTime--;
			if (notifyTime < 0) {
				notifyTime = 0;
				notifyTimeEt.setText(notifyTime + "");
			}else{
			notifyTimeEt.setText(notifyTime + "");}
			break;
		// Upper bound is 1440 * 2 = 2880 minutes; at 2880 a press keeps 2880.
		case R.id.notify_time_add_btn:
			notifyTime++;
			if (notifyTime > 1440 * 2) {
				notifyTime = 1440 * 2;
				notifyTimeEt.setText(notifyTime + "");
			}else{
				notifyTimeEt.setText(notifyTime + "");}
			break;
		// Reopens the reminder dialog without touching the checkbox. The four known interval
		// labels set fixedRate to 1, 5, 30 or 1440 minutes; any other label keeps the previous
		// fixedRate. pushCount takes the count as given.
		case R.id.push_interval_tv:
			intervalDialog =  new PushIntervalDialog(activity).build();
			intervalDialog.setListener(new PushIntervalDialog.OnPushIntervalListener() {
				@Override
				public void onConfirm(String intervalStr, int count) {
					pushIntervalTv.setVisibility(View.VISIBLE);
					pushIntervalTv.setText("\u6bcf\u9694" + intervalStr + "\u50ac\u4fc3\u4e00\u6b21\uff0c\u5171\u50ac\u4fc3" + count + "\u6b21");
					pushCount = count;
					if ("1\u5206\u949f".equals(intervalStr)) {
						fixedRate = 1;
					} else if ("5\u5206\u949f".equals(intervalStr)) {
						fixedRate = 5;
					} else if ("\u534a\u5c0f\u65f6".equals(intervalStr)) {
						fixedRate = 30;
					} else if ("\u4e00\u5929".equals(intervalStr)) {
						fixedRate = 60 * 24;
					}
				}

				@Override
				public void cancel() {
				}
			});
			intervalDialog.show();
			break;
		case R.id.tv_picture:
			// The gallery returns a content URI, which onActivityResult turns into a path before
			// uploading.
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, REQUEST_PICTURE);

			break;
		case R.id.tv_camera:
			openCamera();
			break;
		case R.id.tv_file:
			// MyFileManager returns the chosen path in the "file" extra.
			startActivityForResult(new Intent(this, MyFileManager.class), REQUEST_FILE);
			break;
		case R.id.right_layout:
			// The right-hand title bar text sends the notice.
			submitNotice();
			break;
		case R.id.tv_link:
			addLinkFile();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a typed link as an attachment without uploading it. Name and local URL are the text
	 * itself, and the remote URL is the text with a "[href]" prefix, which goes into the
	 * attachment parameter like any uploaded path. Empty input adds nothing, and links do not
	 * change the pending counters.
	 */
	public void addLinkFile() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.tip_please_enter)).setView(input)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { // 显示确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String entered = input.getEditableText().toString();
						if(StringUtils.isNotEmpty(entered))
						{
							FileEntity entity=new FileEntity();
							entity.setName(entered);
							entity.setLocalUrl(entered);
							entity.setRemoteUrl("[href]" + entered);
							fileEntities.add(entity);
							fileAdapter.setFiles(fileEntities);
							fileAdapter.notifyDataSetChanged();
							// Re-measures the list so the new row is visible.
							loadData();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Opens the soft folder on external storage with a view intent; request code 10 has no case in
	 * onActivityResult, so its result is ignored.
	 */
	public void openSoftDirectory() {
		File file = new File(Environment.getExternalStorageDirectory() + "/soft/");
		Log.d("path", file.toString());
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivityForResult(intent, 10);
	}

	/**
	 * Uploads the recorded voice title at filePath into the user's folder. On success voiceTitle
	 * becomes remoteUrl plus the server's "message" value: user id 42 and dir "file" give
	 * "42/file", and message "a.amr" gives "42/file/a.amr".
	 */
	private void uploadFile(String dir, int type) {
		progressDialog.setMessage(getString(R.string.upload_image_ing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final String remoteUrl = PrefsManager.getInstance().getId() + "/" + dir;
		NoticeApi.uploadFile(getApplicationContext(), filePath, remoteUrl, type, new NoticeHttp.Callback() {
			@Override
			public void onSuccess(Object object) {
				String resultJson = (String) object;
				handleUploadResult(resultJson);
			}

			public void handleUploadResult(String resultJson) {
				if (!TextUtils.isEmpty(resultJson)) {
                    try {
                        // The dialog is closed before parsing, so a malformed response still
                        // dismisses it and leaves voiceTitle unchanged.
                        progressDialog.cancel();
                        JSONObject jsonObject = new JSONObject(resultJson);
                        voiceTitle=remoteUrl+"/"+jsonObject.getString("message");
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                } else{
					Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
			}
			@Override
			public void onStart() {

			}

			@Override
			public void onError(String msg) {
				Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		});
	}

	/**
	 * Uploads filePath as an attachment. type is passed to NoticeApi, and the callers use 2 for
	 * images, 3 for files and 1 for voice. typeStr is stored on the entity and used here: 1 for
	 * images, 2 for files, 3 for voice.
	 */
	private void uploadAttachment(String dir, int type,final int typeStr) {
		progressDialog.setMessage(getString(R.string.upload_image_ing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		final String remoteUrl = PrefsManager.getInstance().getId() + "/" + dir;
		NoticeApi.uploadFile(getApplicationContext(), filePath, remoteUrl, type, new NoticeHttp.Callback() {
			@Override
			public void onSuccess(Object object) {
				String resultJson = (String) object;
				handleUploadResult(resultJson);
			}

			public void handleUploadResult(String resultJson) {
				if (!TextUtils.isEmpty(resultJson)) {
					try {
						progressDialog.cancel();
						JSONObject jsonObject = new JSONObject(resultJson);
						// The entity is built from filePath as it stands when the response
						// arrives.
						File file = new File(filePath);
						FileEntity entity=new FileEntity();
						entity.setName(file.getName());
						entity.setLocalUrl(filePath);
						entity.setRemoteUrl(remoteUrl+"/"+jsonObject.getString("message"));
						entity.setTypeStr(typeStr);
						fileEntities.add(entity);
						fileAdapter.setFiles(fileEntities);
						fileAdapter.notifyDataSetChanged();
						loadData();
						// Images and files share a two-item budget. A first image sets
						// picturePending to 1, and a second image then hides the camera, gallery
						// and file buttons and resets both counters. A file hides its button and
						// sets cameraPending to 1, so a later image also hides all three. An image
						// followed by a file hides camera and gallery at the file step. The early
						// returns skip the check below.
						if (typeStr == 1) {
							if (picturePending == 1 || cameraPending == 1) {
								cameraTv.setVisibility(View.GONE);
								pictureTv.setVisibility(View.GONE);
								fileTv.setVisibility(View.GONE);
								picturePending = 0;
								cameraPending = 0;
								return;
							}
							picturePending++;
						} else if (typeStr == 2) {
							fileTv.setVisibility(View.GONE);
							if (picturePending == 1) {
								cameraTv.setVisibility(View.GONE);
								pictureTv.setVisibility(View.GONE);
								picturePending = 0;
								cameraPending = 0;
								return;
							}
							cameraPending = 1;
						}else if(typeStr == 3){
							// A voice clip only hides its own button and leaves the counters
							// alone.
							voiceTv.setVisibility(View.GONE);

						}
                        // Reached only without an early return; uploadLayout is shown once all
                        // four buttons are hidden.
                        if(cameraTv.getVisibility()==View.GONE&&pictureTv.getVisibility()==View.GONE&&fileTv.getVisibility()==View.GONE&&voiceTv.getVisibility()==View.GONE){
							uploadLayout.setVisibility(View.VISIBLE);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else{
					Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
			}
			@Override
			public void onStart() {

			}

			@Override
			public void onError(String msg) {
				Toast.makeText(getApplicationContext(), R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		});
	}

	@Override
	public void loadData() {
		int totalHeight = 0;
		for (int i = 0; i < fileEntities.size(); i++) {
			View listItem = fileAdapter.getView(i, null, fileListView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = fileListView.getLayoutParams();
		params.height = totalHeight + (fileListView.getDividerHeight() * (fileEntities.size() - 1));
		fileListView.setLayoutParams(params);
	}

	@Override
	public void refreshView() {

	}

	/**
	 * Prefills a dialog editor with the view's current text and writes the entered text back on
	 * OK; Cancel leaves the view unchanged.
	 */
	public void editTextInDialog(final TextView textView) {
		final EditText input = new EditText(this);
		input.getText().insert(input.getSelectionEnd(), textView.getText());
		new AlertDialog.Builder(this).setTitle(getString(R.string.tip_please_enter)).setView(input)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { // 显示确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String entered = input.getEditableText().toString();
						textView.setText(entered);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}


	/**
	 * 是否提交中
	 */
	boolean submitting = false;

	/**
	 * 提交通知
	 */
	private void submitNotice() {

		// This guard blocks a second post while one is in flight. The flag is set just before the
		// request and cleared on a non-"200" body, on failure and on cancel, while a "200" body
		// closes the screen.
		if (submitting)
			return;

		// Validation stops at the first problem with a toast: no recipients, empty content, or a
		// scheduled time that is not after now.
		if (receiverMap == null || receiverMap.isEmpty() || receiverMap.size() <= 0) {
			ToastUtils.showShort(AddNotifyToActivity.this, "\u8bf7\u9009\u62e9\u901a\u77e5\u4eba!");
			return;
		}
		if (!StringUtils.isNotEmpty(contentTv.getText().toString())) {
			ToastUtils.showShort(AddNotifyToActivity.this, "\u8bf7\u8f93\u5165\u5185\u5bb9!");
			return;
		}
		// An empty tag means send immediately. Now is formatted and reparsed with the same
		// minute-level pattern, which drops the seconds, so a time in the current minute counts as
		// not later. At 10:30:45, a choice of 10:30 fails and 10:31 passes.
		if(StringUtils.isNotEmpty(sendTimeTv.getTag().toString())){
			Date date = DateUtils.parse(DateUtils.format(new Date(), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
			if (date.getTime() >= DateUtils.parse(sendTimeTv.getTag().toString(), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm").getTime()) {
				ToastUtils.showShort(AddNotifyToActivity.this, "\u53d1\u9001\u65f6\u95f4\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u65f6\u95f4!");
				return;
			}
		}

		// Recipient keys are joined with commas and the trailing comma is removed: keys 3 and 7
		// give "3,7", in HashMap iteration order. The map is known to be non-empty here, so
		// deleteCharAt always has a comma to drop.
		final StringBuffer receivers = new StringBuffer("");

		Iterator<Map.Entry<String, SortModel>> it = receiverMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, SortModel> entry = it.next();
			receivers.append(entry.getKey()+",");
		}
		receivers.deleteCharAt(receivers.length()-1);
        // Copy recipients are optional; an empty buffer leaves doddleSend out of the request.
        final StringBuffer copyReceivers = new StringBuffer("");
        if (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0) {
            it = ccMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SortModel> entry = it.next();
                copyReceivers.append(entry.getKey()+",");
            }
            copyReceivers.deleteCharAt(copyReceivers.length()-1);
        }

		// Every attachment adds its remote URL; the trailing comma is cut, and the parameter
		// added, only when there is at least one.
		StringBuffer attachment = new StringBuffer("");
		for (FileEntity entity : fileEntities)
			attachment.append(entity.getRemoteUrl()+",");

		final RequestParams params = new RequestParams("utf-8");

		params.addBodyParameter("mainSend", receivers.toString());
        if (copyReceivers.length()>0) {
            params.addBodyParameter("doddleSend", copyReceivers.toString());
        }

		// Zero reminder values, as set when the checkbox is cleared, leave fixedRate and count out
		// entirely.
		if(fixedRate>=1){
			params.addBodyParameter("fixedRate", fixedRate+"");
		}
		if(pushCount>=1){
			params.addBodyParameter("count", pushCount+"");
		}
		LogUtils.log("task1","\u50ac\u4fc3\u95f4\u9694=="+fixedRate+"\u50ac\u4fc3\u6b21\u6570=="+pushCount);
		params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
		params.addBodyParameter("txtTitle", titleTv.getText().toString());
        if (StringUtils.isNotEmpty(voiceTitle)) {
            params.addBodyParameter("voiceTitle", voiceTitle);
        }
		params.addBodyParameter("content", contentTv.getText().toString());
		if (attachment.length()>0) {
			attachment.deleteCharAt(attachment.length()-1);
			params.addBodyParameter("attachment", attachment.toString());
		}
		if(StringUtils.isNotEmpty(sendTimeTv.getTag().toString())){
			// Converts the tag from its display pattern to yyyy-MM-dd HH:mm:ss for the server.
			params.addBodyParameter("appSendTime", DateUtils.format(DateUtils.parse(sendTimeTv.getTag().toString(), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"), "yyyy-MM-dd HH:mm:ss"));

		}
		// The current millisecond time is sent as an extra field with each request.
		params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		progressDialog.setMessage("\u4fdd\u5b58\u6570\u636e\u4e2d...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		this.submitting = true;
		// Success means a body of exactly "200": a broadcast with action "action_notice_changed"
		// goes out and the screen closes. Any other body is shown as a translated toast, and
		// submitting is cleared so the user can retry.
		NoticeHttp.post("http://notice.example:81/ens/notice/open/release", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				Log.i("task1", "responseInfo.result===" + responseInfo.result);
				try {
					if ("200".equals(responseInfo.result)) {
						Intent broadCast = new Intent("action_notice_changed");
						sendBroadcast(broadCast);
						AddNotifyToActivity.this.finish();
					} else {
						submitting = false;
						ToastUtils.showTranslated(context ,responseInfo.result);
					}
				} catch (Exception e) {
					return;
				} finally {
					// The finally block closes the progress dialog on every outcome of the success
					// callback.
					progressDialog.cancel();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(TAG, msg, error);
				submitting = false;
				Log.i("task1", "error.result===" + msg);
				progressDialog.cancel();
				MessageUtils.showError(context ,msg);
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.i("task1", "\u53d1\u9001\u901a\u77e5\u8bf7\u6c42url===" + getRequestUrl()+"==="+params.toString());
			}

			@Override
			public void onCancelled() {
				submitting = false;
				progressDialog.cancel();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		noticeContent = getIntent().getStringExtra("noticeContent");
		int chatType = getIntent().getIntExtra("chatType", 0);

		titleBar.setTitle(getString(R.string.notify_new_title));
		setRightText(R.string.notify_send);
		setRightTvVisibility(View.VISIBLE);
		setRightIvVisibility(View.GONE);

		timeReduceBtn = (Button) findViewById(R.id.notify_time_reduce_btn);
		notifyTimeEt = (EditText) findViewById(R.id.notify_reduce_et);
		timeAddBtn = (Button) findViewById(R.id.notify_time_add_btn);
		sendTimeTv = (TextView) findViewById(R.id.tv_send_time);
		// An empty tag means send immediately, and it gives getTag().toString() a value to read in
		// hasUnsavedChanges and submitNotice.
		sendTimeTv.setTag("");
		pushIntervalTv = (TextView) findViewById(R.id.push_interval_tv);
		titleTv = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.tv_content);
		userNumTv = (TextView) findViewById(R.id.notify_user_num_tv);
		userTellNumTv = (TextView) findViewById(R.id.notify_user_tell_num_tv);
        receiverLayout = (LinearLayout) findViewById(R.id.ll_receiver);
        // Clears any children from the layout file so the chip rows start empty.
        receiverLayout.removeAllViewsInLayout();
        ccLayout = (LinearLayout) findViewById(R.id.ll_cc);
        ccLayout.removeAllViewsInLayout();

		cameraTv = (TextView) findViewById(R.id.tv_camera);
		pictureTv = (TextView) findViewById(R.id.tv_picture);
		fileTv = (TextView) findViewById(R.id.tv_file);
		voiceTv = (TextView) findViewById(R.id.tv_voice);
		uploadLayout = (LinearLayout) findViewById(R.id.notify_upload_ll);
        
        pushIntervalCb = (CheckBox) findViewById(R.id.push_interval_cb);
        pushIntervalCb.setOnCheckedChangeListener(this);

		// Created once and reused for every upload and for the submit.
		progressDialog = new ProgressDialog(this);

		 voiceRecorderView = ((EaseVoiceRecorderView) findViewById(R.id.voice_recorder));
		 voiceContentIv = (ImageView) findViewById(R.id.iv_voice_content);
		voiceContentIv.setVisibility(View.GONE);

		// The adapter also receives the upload row and the four attachment buttons.
		fileAdapter = new FileListAdapter(activity);
		fileAdapter.setFiles(fileEntities);
		fileAdapter.setLabels(uploadLayout, cameraTv, pictureTv, fileTv, voiceTv);
		fileListView = (ListView) findViewById(R.id.filelist);
		fileListView.setAdapter(fileAdapter);

		if (!StringUtils.isEmpty(noticeContent)) {
			contentTv.setText(noticeContent);
		}

        // 默认每隔5分钟催促一次，共催促5次
		pushIntervalTv.setVisibility(View.VISIBLE);
		// Reminders default to every 5 minutes, 5 times, matching the text set below.
		pushCount=5;
		fixedRate=5;
		pushIntervalTv.setText("\u6bcf\u9694" + fixedRate + "\u5206\u949f\u50ac\u4fc3\u4e00\u6b21\uff0c\u5171\u50ac\u4fc3" + pushCount + "\u6b21");

		// 会话界面跳进来的通知页面
		boolean fromChat = getIntent().getBooleanExtra("EaseChatFragment", false);
		boolean fromGroup = getIntent().getBooleanExtra("NoticeGroupAdapter", false);
		// When launched from a chat or a group list, the receiver picker opens at once with the
		// group id, and its result arrives as REQUEST_RECEIVER. If both flags are set, the picker
		// starts twice.
		if (fromChat) {
			Intent intent = new Intent(this, AddReceiverActivity.class);
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
			intent.putExtra("EaseChatFragment", true);
			intent.putExtra("titile", "\u901a\u77e5\u4eba");
			intent.putExtra("chatType", chatType);
			startActivityForResult(intent, REQUEST_RECEIVER);
		}
		if (fromGroup) {
			Intent intent = new Intent(this, AddReceiverActivity.class);
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
			intent.putExtra("NoticeGroupAdapter", true);
			intent.putExtra("titile", "\u901a\u77e5\u4eba");
			startActivityForResult(intent, REQUEST_RECEIVER);
		}
		boolean lookMember = getIntent().getBooleanExtra("LookMemberInfoActivity", false);
		User mUser = (User) getIntent().getSerializableExtra("user");
		// When opened from a member's info page, that user is prefilled as the only receiver,
		// keyed by id.
		if (lookMember && mUser != null) {
			SortModel simpleMember = new SortModel();
			simpleMember.setContactName(mUser.getUsername());
			simpleMember.setId(mUser.getId() + "");
			receiverMap.put(mUser.getId() + "", simpleMember);
			showReceiverAvatars(receiverMap);
		}
	}

	/**
	 * Must run after initTitleBar, because it uses the views stored there.
	 */
	protected void bindListeners() {

		findViewById(R.id.rl_receiver).setOnClickListener(this);
        findViewById(R.id.rl_cc).setOnClickListener(this);
		findViewById(R.id.rl_send_time).setOnClickListener(this);
		findViewById(R.id.rl_title).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		findViewById(R.id.tv_content).setOnClickListener(this);

		pushIntervalTv.setOnClickListener(this);
		cameraTv.setOnClickListener(this);
		pictureTv.setOnClickListener(this);
		fileTv.setOnClickListener(this);
		timeReduceBtn.setOnClickListener(this);
		timeAddBtn.setOnClickListener(this);
		findViewById(R.id.tv_link).setOnClickListener(this);

		// Voice attachment: the recorder consumes the touch events, and on completion the clip is
		// uploaded with typeStr 3.
		voiceTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						Log.d(TAG, voiceFilePath);
                        filePath=voiceFilePath;
                        uploadAttachment("file",1 , 3);
					}
				});
			}
		});

		// Voice title: on completion the clip path is put on voiceContentIv's tag, the icon is
		// shown, and the clip is uploaded through uploadFile into voiceTitle.
		findViewById(R.id.im_voice_title).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
					    Log.d(TAG, voiceFilePath);
					    voiceContentIv.setTag(voiceFilePath);
					    voiceContentIv.setVisibility(View.VISIBLE);
                        filePath=voiceFilePath;
                        uploadFile("file",1);
					}
				});
			}
		});
		voiceContentIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                new ImageClickListener((ImageView) view, activity).onClick(view);
			}
		});
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			intervalDialog = new PushIntervalDialog(activity).build();
			intervalDialog.setListener(new PushIntervalDialog.OnPushIntervalListener() {
						@Override
						public void onConfirm(String intervalStr, int count) {
							buttonView.setChecked(true);
							pushIntervalTv.setVisibility(View.VISIBLE);
							pushIntervalTv.setText("\u6bcf\u9694" + intervalStr + "\u50ac\u4fc3\u4e00\u6b21\uff0c\u5171\u50ac\u4fc3" + count + "\u6b21");
							pushCount = count;
							if ("1\u5206\u949f".equals(intervalStr)) {
								fixedRate = 1;
							} else if ("5\u5206\u949f".equals(intervalStr)){
								fixedRate = 5;
							} else if ("\u534a\u5c0f\u65f6".equals(intervalStr)) {
								fixedRate = 30;
							} else if ("\u4e00\u5929".equals(intervalStr)) {
								fixedRate = 60 * 24;
							}
						}

						@Override
						public void cancel() {
							buttonView.setChecked(false);
							pushIntervalTv.setVisibility(View.GONE);
						}
					});
			intervalDialog.show();
		} else {
			pushIntervalTv.setVisibility(View.GONE);
			pushCount =0;
			fixedRate=0;
		}
	}

	/**
	 * Replaces the whole receiver map with the picker's result and redraws the chips.
	 */
	public void onReceiverSelected(Intent data) {
		receiverMap = (Map<String, SortModel>) data.getSerializableExtra("SourceDataMap");
		showReceiverAvatars(receiverMap);
	}

	/**
	 * Draws at most three name chips, because the loop breaks once i reaches 3, and sets the total
	 * in the count label; five receivers show three chips and a count of 5. A null or empty map
	 * clears the chips but leaves the old count text.
	 */
	private void showReceiverAvatars(Map<String, SortModel> receiverMap) {
		receiverLayout.removeAllViewsInLayout();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height= DensityUtils.dp2px(activity,26);
		layoutParams.width= DensityUtils.dp2px(activity,53);
		layoutParams.setMargins(0, 0, DensityUtils.dp2px(activity, 11), 0);
		if (receiverMap != null && !receiverMap.isEmpty() && receiverMap.size() > 0) {
			Iterator<Map.Entry<String, SortModel>> it = receiverMap.entrySet().iterator();
			int i = 0;
            while (it.hasNext()) {
                if (i > 2) break;
                Map.Entry<String, SortModel> entry = it.next();
                TextView view = new TextView(this);
				view.setBackgroundResource(R.drawable.notify_user_bg);
				view.setTextColor(getResources().getColor(R.color.white));
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				view.setMaxEms(3);
				view.setGravity(Gravity.CENTER);
				view.setSingleLine(true);
				view.setEllipsize(TextUtils.TruncateAt.END);
                view.setText(entry.getValue().getContactName());
				receiverLayout.addView(view, layoutParams);
                i++;
            }
			userNumTv.setText(receiverMap.size() + "\u4eba");
		}
	}

    /**
     * Same drawing as showReceiverAvatars, applied to the copy recipients and their count label.
     */
    public void onCcSelected(Intent data) {
        ccMap = (Map<String, SortModel>) data.getSerializableExtra("SourceDataMap");
        ccLayout.removeAllViewsInLayout();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height= DensityUtils.dp2px(activity,26);
		layoutParams.width= DensityUtils.dp2px(activity,53);
        layoutParams.setMargins(0, 0, DensityUtils.dp2px(activity, 11), 0);
        if (ccMap != null && !ccMap.isEmpty() && ccMap.size() > 0) {

            Iterator<Map.Entry<String, SortModel>> it = ccMap.entrySet().iterator();
			ccShownCount = 0;
			while (it.hasNext()) {
				if (ccShownCount > 2) break;
				Map.Entry<String, SortModel> entry = it.next();

				// 显示抄送人
				TextView view = new TextView(this);
				view.setBackgroundResource(R.drawable.notify_user_bg);
				view.setTextColor(getResources().getColor(R.color.white));
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				view.setMaxEms(3);
				view.setGravity(Gravity.CENTER);
				view.setSingleLine(true);
				view.setEllipsize(TextUtils.TruncateAt.END);
				view.setText(entry.getValue().getContactName());
				ccLayout.addView(view, layoutParams);
				ccShownCount++;
			}
            userTellNumTv.setText(ccMap.size() + "\u4eba");
        }
    }

	@SuppressLint("SimpleDateFormat")
	private String buildTimeStamp() {
		// The fields run month, day, hour, minute, second, then milliseconds padded to at least
		// two digits, so 9 ms ends the string with "09".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
		return format.format(date);
	}
	/**
	 * 打开照相功能
	 */
	public void openCamera() {
		// A target file is made only when external storage is mounted. It is named by the current
		// millis in imageCacheDir, which is created if missing; otherwise nothing is launched.
		// Exceptions are only printed.
		try {
			// 启动MediaStore获取相机功能
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imageFile = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File sdCardDir = new File(AppConstants.imageCacheDir);// 在sd卡下新建文件夹
				if (!sdCardDir.exists()) {
					sdCardDir.mkdirs();
				}
				imageFile = new File(AppConstants.imageCacheDir + System.currentTimeMillis() + ".jpg");
			}
			if (imageFile != null) {
				cameraImageUri = Uri.fromFile(imageFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recipient, copy, time and file cases act whenever data is present, whatever the
        // resultCode; the camera and gallery cases require RESULT_OK.
        switch (requestCode) {
	    case REQUEST_SEND_TIME:
	    	// The raw value goes into the tag, which submitNotice reads; the text shows the value,
	    	// or a fixed immediate-send label when it is empty.
	    	if(data!=null){
	    		String sendtime=data.getStringExtra("sendtime");
	    		if (StringUtils.isNotEmpty(sendtime)) {
	    			sendTimeTv.setText(sendtime);
				}else{
					sendTimeTv.setText("\u7acb\u5373\u53d1\u9001");
				}
	    		sendTimeTv.setTag(sendtime);
	    	}
	    break;
	
		case REQUEST_RECEIVER:
			if (data != null) {
				onReceiverSelected(data);
			}
			break;
        case REQUEST_CC:
            if (data != null) {
                onCcSelected(data);
            }
            break;
		case REQUEST_CAMERA:
			// Camera and gallery images both upload with type 2 and typeStr 1.
			if (resultCode == RESULT_OK) {
                filePath=getFilePathFromUri(cameraImageUri, activity);
                uploadAttachment("file",2,1);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
                if (uri != null) {
                    filePath=getFilePathFromUri(uri, activity);
                    uploadAttachment("file",2,1);
                }
			}
			break;
		case REQUEST_FILE:
			if (data != null) {
                // Files upload with type 3 and typeStr 2.
                filePath = data.getStringExtra("file");
                uploadAttachment("file",3 ,2);
			}
			break;
		default:
			break;
		}
    }

	/**
	 * Resolves a URI to a local path. Content URIs use the MediaStore DATA column of the first
	 * row, file URIs use their path, and any other scheme yields an empty string.
	 */
	public static String getFilePathFromUri(Uri uri, Context context) {
		String scheme = uri.getScheme();
		String data = "";
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				data = cursor.getString(columnIndex);
			} finally {
				// The cursor is closed even if the lookup throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (scheme.equals("file")) {
			data = uri.getPath();
		}
		return data;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
