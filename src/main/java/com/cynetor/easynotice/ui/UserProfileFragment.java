/*
 * Shows the signed-in user's profile and lets the user edit it, each edit being posted to the
 * server. onActivityCreated looks up the views, binds the row click listeners and loads the
 * profile, while onStart reloads the user's top organizations each time the fragment starts. Every
 * edit goes through a dialog in onClick and ends in updateUserField with a numeric field-type
 * code: "0" name, "1" avatar path, "4" job title, "5" position, "8" office phone, "10" gender. An
 * avatar comes from the camera, or from the gallery and then the cropper; onActivityResult shows
 * it rounded, uploads the file, then posts the returned path. photoFile and photoFileName carry
 * state across those activity round trips, and the tags on sexView and jobTitleView hold the
 * current choice index for the choice dialogs.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.BitmapCompressor;
import com.cynetor.easynotice.utils.BitmapUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.NumberUtil;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class UserProfileFragment extends Fragment implements View.OnClickListener{

	/** 是否有新版本，关于界面据此显示提示 */
	public static boolean hasNewVersion;

	/**
	 * Request codes that onActivityResult switches on: camera 3, gallery pick 1, crop 2.
	 */
	protected static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    private CircleImageView avatarView;
	private ImageView avatarUpdateIcon;
	private TextView nicknameView;
	private TextView numberView;
	private TextView telView;
	private TextView officePhoneView;
	private TextView jobPositionView;
	private TextView jobTitleView;
	private TextView sexView;// 1女0男
	/**
	 * Shows the QR image loaded from the profile; tapping it opens the QR code screen.
	 */
	private ImageView qrView;
	private RelativeLayout nicknameLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout officePhoneLayout;

	/**
	 * Shared by updateNickname and uploadAvatar; each replaces it with a new dialog before
	 * starting its worker thread.
	 */
	private ProgressDialog progressDialog;
	private Activity activity;

	/**
	 * Receives the comma-joined names of the user's top organizations from loadOrganizations.
	 */
	TextView teptText;
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.em_fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // When the saved state has isConflict set to true, no views are looked up, no listeners
        // bound and no profile loaded.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        // initViews must run first, because bindClickListeners and loadUserProfile both use the
        // view fields it fills.
        initViews();
		bindClickListeners();
		loadUserProfile();
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the organization names refresh whenever the user returns to this
		// fragment.
		loadOrganizations();
	}

	/**
	 * Replaced by the parsed list on each successful response.
	 */
	List<Organization> organizations = new ArrayList<Organization>();

	public void loadOrganizations() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
		// The current time varies the query on every call, so no two request URLs are the same.
		params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Cleared first, so an empty body leaves the list empty and teptText keeps its
					// previous text.
					organizations.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						organizations = Organization.jsonToArray(responseInfo.result, 0);
					}

					if (organizations.size() > 0) {
						StringBuffer sb = new StringBuffer();
						for (Organization org : organizations) {
							sb.append(org.getName() + ",");
						}
						// Drops the trailing comma, so "A,B," becomes "A,B"; the size check above
						// ensures the buffer is not empty here.
						sb.deleteCharAt(sb.length() - 1);
						teptText.setText(sb.toString());
					}

				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}

			@Override
			public void onCancelled() {

			}
		});
	}

	public void loadUserProfile() {
		NoticeApi.loadAndSaveUserInfo(PrefsManager.getInstance().getId() + "", new NoticeHttp.Callback<ResponseInfo<String>>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// A body of "[]" is treated like an empty one, and nothing on screen changes.
				if (StringUtils.isNotEmpty(result.result) && !"[]".equals(result.result)) {
					User user = User.jsonToVo(result.result);
					// Values are set as hints, because the edit dialogs prefill their inputs from
					// getHint.
					numberView.setHint(user.getUid());
					nicknameView.setHint(user.getUsername());
					telView.setHint(user.getPhone());
					officePhoneView.setHint(user.getOfficePhone());

					if (StringUtils.isNotEmpty(user.getAvatar())) {
						// Avatar and QR values are relative paths, appended to the server's
						// resource base.
						NoticeApi.displayImage("http://notice.example:81/resource/" + user.getAvatar(), avatarView);
					}
					if (StringUtils.isNotEmpty(user.getQr())) {
						NoticeApi.displayImage("http://notice.example:81/resource/" + user.getQr(), qrView);
					}

					// Any sex value other than 1 shows as male. The tags "0" and "1" are the
					// indices into genders that showGenderDialog parses.
					if (1 == user.getSex()) {
						sexView.setText("女");
						sexView.setTag("1");
					} else {
						sexView.setText("男");
						sexView.setTag("0");
					}

					if (StringUtils.isNotEmpty(user.getJobTitleStr())) {
						jobTitleView.setText(user.getJobTitleStr());
						// showJobTitleDialog parses this tag as an index into jobTitles.
						jobTitleView.setTag(user.getJobTitle());
					} else {
						// With no title text the tag is "0", the index of "无".
						jobTitleView.setTag("0");
					}

					if (StringUtils.isNotEmpty(user.getJobPosition())) {
						jobPositionView.setHint(user.getJobPosition());
					} else {
						// An empty hint makes the position dialog open with an empty field.
						jobPositionView.setHint("");
					}


				}

			}

			@Override
			public void onError(String msg) {

			}
		});
	}


	/**
	 * The locally cached user name and nickname fill the hints until the server profile arrives.
	 * The tags are seeded with "0" so the choice dialogs can parse them before any load completes.
	 */
	private void initViews() {
		avatarView = (CircleImageView)getView().findViewById(R.id.user_head_avatar);
	        avatarView.init(getActivity());
		avatarUpdateIcon = (ImageView)getView().findViewById(R.id.user_head_headphoto_update);
		numberView = (TextView)getView().findViewById(R.id.user_number);
		telView = (TextView)getView().findViewById(R.id.user_tel);
		nicknameView = (TextView)getView().findViewById(R.id.user_nickname);
		nicknameLayout = (RelativeLayout)getView().findViewById(R.id.rl_nickname);
		aboutLayout = (RelativeLayout)getView().findViewById(R.id.rl_about);
		officePhoneLayout = (RelativeLayout)getView().findViewById(R.id.rl_officePhone);

		numberView.setHint(AccountManager.getInstance().getCurrentUserName());
		nicknameView.setHint(AccountManager.getInstance().getUserProfileManager().getCurrentUserInfo().getNick());

		officePhoneView = (TextView)getView().findViewById(R.id.officePhone);
		jobPositionView = (TextView)getView().findViewById(R.id.job_position);
		jobTitleView = (TextView)getView().findViewById(R.id.job_title);
		jobTitleView.setTag("0");

		sexView = (TextView)getView().findViewById(R.id.tv_sex);
		sexView.setTag("0");

		teptText = (TextView)getView().findViewById(R.id.txt_tept);
 		qrView = (ImageView)getView().findViewById(R.id.user_qr);
     }
	
	private void bindClickListeners() {
	    // The "setting" extra defaults to true. When it is false, the nickname row and avatar get
	    // no listener and the update icon is hidden; the other rows are still bound.
	    if(activity.getIntent().getBooleanExtra("setting", true)){
			nicknameLayout.setOnClickListener(this);
			avatarView.setOnClickListener(this);
	    }else{
    	    	avatarUpdateIcon.setVisibility(View.GONE);
    	    }
	    	
		aboutLayout.setOnClickListener(this);
		// rl_exit and btn_logout both end in logout, but only btn_logout asks for confirmation
		// first.
		getView().findViewById(R.id.rl_modify_password).setOnClickListener(this);
		getView().findViewById(R.id.rl_exit).setOnClickListener(this);
		getView().findViewById(R.id.rl_number).setOnClickListener(this);
		getView().findViewById(R.id.btn_logout).setOnClickListener(this);

		getView().findViewById(R.id.rl_officePhone).setOnClickListener(this);
		getView().findViewById(R.id.rl_job_position).setOnClickListener(this);
		getView().findViewById(R.id.rl_job_title).setOnClickListener(this);
		getView().findViewById(R.id.rl_sex).setOnClickListener(this);

		getView().findViewById(R.id.user_qr).setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_qr:
			// Passes the user id as the string extra "id".
			startActivity(new Intent(activity, ViewQrCodeActivity.class).putExtra("id", PrefsManager.getInstance().getId() + ""));
			break;

		case R.id.user_head_avatar:
			showAvatarChooser();
			break;

		case R.id.rl_nickname: // 设置昵称
			final EditText inputNickNameView = new EditText(activity);
			// Prefilled from the hint, which holds the loaded or last saved name; the filter caps
			// typed input at 16 characters.
			inputNickNameView.setText(nicknameView.getHint().toString());
			inputNickNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			new AlertDialog.Builder(activity).setTitle(R.string.setting_nickname).setIcon(android.R.drawable.ic_dialog_info).setView(inputNickNameView)
					.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final String nickString = inputNickNameView.getText().toString().trim();
							// Checks run in order: empty, the 32 limit from
							// StringUtils.getCharLength, then special characters. The first
							// failure shows a toast and the dialog closes without saving.
							if (TextUtils.isEmpty(nickString)) {
								Toast.makeText(activity, getString(R.string.toast_nick_not_isnull), Toast.LENGTH_SHORT).show();
							} else if (StringUtils.getCharLength(nickString) > 32) {
								Toast.makeText(activity, "姓名不超过32个字符!", Toast.LENGTH_SHORT).show();
							} else if (StringUtils.hasSpecialChars(nickString)) {
								Toast.makeText(activity, "姓名不能有特殊字符!", Toast.LENGTH_SHORT).show();
							} else {
								// The hint updates at once, without waiting for the server's
								// reply. The chat profile nickname is then updated on a separate
								// thread, off the UI thread.
								updateUserField("0", nickString);
								nicknameView.setHint(nickString);

								new Thread(new Runnable() {
									public void run() {
										try {
											AccountManager.getInstance().getUserProfileManager().updateCurrentUserNickName(nickString);
										} catch (Exception e) {

										}
									}
								}).start();
							}
						}
					}).setNegativeButton(R.string.dl_cancel, null).show();
			break;

		case R.id.rl_officePhone:// 办公室电话
			final EditText officePhoneInput = new EditText(activity);
			officePhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
			officePhoneInput.setText(officePhoneView.getHint().toString());
			officePhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			new AlertDialog.Builder(activity).setTitle("设置办公室电话").setIcon(android.R.drawable.ic_dialog_info).setView(officePhoneInput)
					.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String officePhoneStr = officePhoneInput.getText().toString().trim();
							// An empty number skips both checks and is saved as an empty value,
							// which clears the office phone. A non-empty number must pass the
							// phone check and then the special-character check.
							if (!TextUtils.isEmpty(officePhoneStr)) {
								if(!NumberUtil.isPhoneNumber(officePhoneStr)){
									Toast.makeText(activity, "办公室电话输入不正确!", Toast.LENGTH_SHORT).show();
									return;
								}else if (StringUtils.hasSpecialChars(officePhoneStr)) {
									Toast.makeText(activity, "办公室电话不能有特殊字符!", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							updateUserField("8", officePhoneStr);
							officePhoneView.setHint(officePhoneStr);
						}
					}).setNegativeButton(R.string.dl_cancel, null).show();
			break;
		case R.id.rl_sex:// 设置性别
			showGenderDialog();
			break;

		case R.id.rl_job_position:// 设置职务
			final EditText jobPositionInput = new EditText(activity);
			jobPositionInput.setText(jobPositionView.getHint().toString());
			jobPositionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
			new AlertDialog.Builder(activity).setTitle("设置职务").setIcon(android.R.drawable.ic_dialog_info).setView(jobPositionInput)
					.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The position is neither trimmed nor checked, so any text, including
							// empty text, is saved with field type "5".
							String position = jobPositionInput.getText().toString();
							jobPositionView.setHint(position);
							updateUserField("5", position);
						}
					}).setNegativeButton(R.string.dl_cancel, null).show();
			break;

		case R.id.rl_job_title:// 设置职级
			showJobTitleDialog();
			break;

		case R.id.btn_logout:
			confirmLogout();
			break;

		case R.id.rl_modify_password:
			startActivity(new Intent(activity, ChangePwdActivity.class));
			break;

		case R.id.rl_about:
			startActivity(new Intent(activity, AboutUsActivity.class));
			break;

		case R.id.rl_exit:
			logout();
			break;

		}

	}

	/**
	 * Asks for confirmation; only the positive button calls logout, and the negative one does
	 * nothing.
	 */
	void confirmLogout(){
		new AlertDialog.Builder(activity)
				.setTitle(R.string.logout_hint)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	void logout(){
		// The wait dialog can't be dismissed by an outside touch; it is dismissed in both the
		// success and the error callback.
		final ProgressDialog waitDialog = new ProgressDialog(getActivity());
		waitDialog.setMessage(getResources().getString(R.string.Are_logged_out));
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();

		// The callbacks post their work through runOnUiThread before touching dialogs or views.
		AccountManager.getInstance().logout(false, new EMCallBack() {

				@Override
				public void onSuccess() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitDialog.dismiss();
						((MainActivity)getActivity()).finish();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				});
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waitDialog.dismiss();
							Toast.makeText(getActivity(), "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
	}

	private void showAvatarChooser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dl_title_upload_photo);
		builder.setItems(new String[] { getString(R.string.dl_msg_take_photo), getString(R.string.dl_msg_local_upload) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								takePhoto();
								break;

							case 1:
								// Names the file that cropImage will ask the cropper to write. For
								// example, March 15 at 14:25:30.045 gives "031514253045.png",
								// which cropImage turns into "scale031514253045.png".
								photoFileName = createTimestampName() + ".png";
								Intent getAlbum;
								// Below API 19 it asks for any openable content; from 19 on it
								// picks from the external image store.
								if (Build.VERSION.SDK_INT < 19) {
									getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
									getAlbum.setType("*/*");
									getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
								} else {
									getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								}
								startActivityForResult(getAlbum, REQUEST_PICK_IMAGE);
								break;
							default:
								break;
						}
					}
				});
		builder.create().show();
	}

	protected void takePhoto() {
		if (!EaseCommonUtils.isExitsSdcard()) {
			Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}

		// Names the photo after the current chat user plus the current milliseconds. mkdirs
		// ensures the cache directory exists, and photoFile is kept so onActivityResult can find
		// the file.
		photoFile = new File(AppConstants.imageCacheDir, EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
		photoFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)),
				REQUEST_TAKE_PHOTO);
	}

	@SuppressLint("SimpleDateFormat")
	private String createTimestampName() {
		Date date = new Date(System.currentTimeMillis());
		// Month, day, hour, minute and second, then the milliseconds in at least two digits; there
		// is no year.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmssSS");
		String timestamp = format.format(date);
		return timestamp;
	}

	/**
	 * 更新用户信息
	 */
	private void updateUserField(String fieldType, final String fieldValue) {
		// Posts the user id, field code and value. On success the UI does not change; on failure
		// MessageUtils shows the error string.
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("userId", PrefsManager.getInstance().getId()+"");
		rp.addBodyParameter("fieldType", fieldType);// fileType 0 用户信息修改
													// 1头像修改
		rp.addBodyParameter("fieldValue", fieldValue);// 值
		rp.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");


		NoticeHttp.post("http://notice.example:81/ens/security/user/updateUser", rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.equals("200")) {
		
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				MessageUtils.showMessage(activity, s);
			}

			@Override
			public void onCancelled() {

			}
		});
	}

	/**
	 * Updates the chat profile nickname on a worker thread and posts the result to the UI thread.
	 * It does nothing once the activity is finishing, and on success sets the view's text rather
	 * than its hint.
	 */
	private void updateNickname(final String nickName){
		progressDialog = ProgressDialog.show(activity, getString(R.string.dl_update_nick), getString(R.string.dl_waiting));

		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean isSuccess = AccountManager.getInstance().getUserProfileManager().updateCurrentUserNickName(nickName);

				if(!activity.isFinishing()){
					if(!isSuccess){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, getString(R.string.toast_updatenick_fail), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(activity, getString(R.string.toast_updatenick_success), Toast.LENGTH_SHORT).show();
								nicknameView.setText(nickName);
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case tests the returned data or file rather than resultCode.
		switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				if (data == null || data.getData() == null) {
					return;
				}

				// Sends the picked image to the cropper, whose result comes back as
				// REQUEST_CROP_IMAGE.
				cropImage(data.getData());
				break;
			case REQUEST_CROP_IMAGE:
				if (data != null) {
					// The cache path that cropImage gave the cropper as its output.
					String filePath = AppConstants.imageCacheDir + photoFileName;

					// Rounds the picture to 480 by 480, with a corner radius of 1.6 times
					// R.dimen.dp.
					Bitmap bitmap = BitmapUtils.toRoundedBitmap(480, 480, BitmapFactory.decodeFile(filePath),
							(int) (this.getResources().getDimension(R.dimen.dp) * 1.6f));
					avatarView.setImageBitmap(bitmap);

					// Uploads under "<userId>/file"; uploadImageFile then posts the stored path
					// with field type "1".
					uploadImageFile(filePath, "file", REQUEST_CROP_IMAGE);
				}
				break;

			case REQUEST_TAKE_PHOTO:
				if (photoFile != null && photoFile.exists()) {
					// The image returned by BitmapCompressor.compress is decoded for display, but
					// the upload sends photoFile's own path.
					Bitmap bitmap = BitmapUtils.toRoundedBitmap(480, 480,
							BitmapUtils.decodeFile(BitmapCompressor.compress(getActivity(), photoFile.getAbsolutePath())),
							(int) (this.getResources().getDimension(R.dimen.dp) * 1.6f));
					avatarView.setImageBitmap(bitmap);

					uploadImageFile(photoFile.getAbsolutePath(), "file", REQUEST_CROP_IMAGE);
				}
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both fields are set before an activity is started for a result and are read back in
	 * onActivityResult.
	 */
	protected File photoFile;
	String photoFileName;

	/**
	 * 裁剪图片
	 */
	public void cropImage(Uri uri) {
		// Asks for a square 300 by 300 crop written to a PNG file, not returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);

		// Adds the prefix that onActivityResult reads back. showAvatarChooser resets photoFileName
		// before each pick, so each pick gets the prefix once.
		photoFileName = "scale" + photoFileName;

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.imageCacheDir, photoFileName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}


	/**
	 * Reads the bitmap from the "data" extra, encodes it as PNG and uploads the bytes through the
	 * profile manager.
	 */
	private void saveCroppedAvatar(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap cropped = extras.getParcelable("data");
			uploadAvatar(compressToPng(cropped));
		}
	}

	private void uploadAvatar(final byte[] avatarByte) {
		progressDialog = ProgressDialog.show(activity, getString(R.string.dl_update_photo), getString(R.string.dl_waiting));

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null URL counts as failure; the outcome is shown on the UI thread.
				final String photoUrl = AccountManager.getInstance().getUserProfileManager().uploadUserAvatar(avatarByte);

				activity.runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();

						if (photoUrl != null) {
							Toast.makeText(activity, getString(R.string.toast_updatephoto_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, getString(R.string.toast_updatephoto_fail), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
		progressDialog.show();
	}

	public byte[] compressToPng(Bitmap bitmap) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
		return bao.toByteArray();
	}

	/**
	 * 上传文件
	 *
	 * @param filePath
	 *            要上传文件的路径
	 * @param message
	 *            远程目录名
	 */
	private void uploadImageFile(final String filePath, final String message,final int type) {
		final ProgressDialog sendDialog = new ProgressDialog(getActivity());
		sendDialog.setMessage("上传头像中...");
		sendDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		sendDialog.show();
		// For example, user id 42 and message "file" give "42/file".
		final String remotePath = PrefsManager.getInstance().getId()
				+ "/" + message;

		NoticeApi.uploadFile(getActivity(), filePath, remotePath, type,
				new com.cynetor.easynotice.net.NoticeHttp.Callback() {

					@Override
					public void onSuccess(Object result) {
						parseUploadResult((String) result);
					}

					public void parseUploadResult(String result) {
						// An empty result shows the failure toast; in both branches the dialog is
						// cancelled.
						if (!TextUtils.isEmpty(result)) {
							sendDialog.cancel();

							JSONObject json;
							try {
								json = new JSONObject(result);

								// The "message" field names the stored file. It is appended to the
								// remote path, such as "42/file/<name>", and saved with field type
								// "1".
								String resultat = json.getString("message");

								updateUserField("1", remotePath + "/" + resultat);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(),
									R.string.toast_upload_img_failure,
									Toast.LENGTH_SHORT).show();
							sendDialog.cancel();
						}

					}

					@Override
					public void onError(String msg) {
						Toast.makeText(getActivity(),
								R.string.toast_upload_img_failure,
								Toast.LENGTH_SHORT).show();
						sendDialog.cancel();
					}

					@Override
					public void onStart() {

					}
				});
	}
	// 载URI的文件的真实路径
	public static String getPathFromUri(final Uri uri, Context con) {
		// A content URI is resolved from the DATA column of the first result row and a file URI
		// from its path; any other scheme returns the empty string.
		String filePath = "";
		final String scheme = uri.getScheme();
		if (scheme.equals("content")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = con.getContentResolver().query(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else if (scheme.equals("file")) {
			filePath = uri.getPath();
		}
		return filePath;
	}



	/**
	 * Each index is both the job title code sent to the server and the value kept in
	 * jobTitleView's tag.
	 */
	final String[] jobTitles = new String[] { "无", "正职", "副职" };

	/**
	 * 职级
	 */
	int selectedJobTitle = 0;

	private void showJobTitleDialog() {
		// The tag is a String when set from loading and an Integer after a choice is confirmed;
		// toString lets both parse. Seeding selectedJobTitle means confirming without a tap
		// resends the current value.
		selectedJobTitle = Integer.parseInt(jobTitleView.getTag().toString());
		new AlertDialog.Builder(activity).setTitle("请选择职级")
				.setSingleChoiceItems(jobTitles, Integer.parseInt(jobTitleView.getTag().toString()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedJobTitle = which;
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Shows the chosen label, stores the index as the tag and posts it with
						// field type "4".
						jobTitleView.setText(jobTitles[selectedJobTitle]);
						jobTitleView.setTag(selectedJobTitle);

						// 用户信息修改
						updateUserField("4", selectedJobTitle + "");

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Index 0 is male and 1 is female, matching the sex codes used in the tags.
	 */
	final String[] genders = new String[] { "男", "女" };

	/**
	 * 性别
	 */
	int selectedGender = 0;

	private void showGenderDialog() {
		// Parses the tag the same way as showJobTitleDialog, so confirming without a tap resends
		// the current gender.
		selectedGender = Integer.parseInt(sexView.getTag().toString());
		new AlertDialog.Builder(activity).setTitle("请选择性别")
				.setSingleChoiceItems(genders, Integer.parseInt(sexView.getTag().toString()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedGender = which;
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Shows the chosen label, stores the index as the tag and posts it with
						// field type "10".
						sexView.setText(genders[selectedGender]);
						sexView.setTag(selectedGender);

						// 用户信息修改
						updateUserField("10", selectedGender + "");

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}
}
