/*
 * Shows the signed-in user's profile and lets the user edit it, with the avatar changed directly
 * and other fields changed through separate edit screens. On create and on every restart it
 * fetches the user record and the user's top organizations from the server and fills the rows.
 * Tapping the avatar row opens a picker dialog whose callbacks start either the gallery or the
 * camera. A gallery pick goes through the system crop screen before upload, while a camera shot is
 * previewed and uploaded directly. A successful upload stores the new avatar path on the server
 * through updateUserField, which then reloads the profile. The fields imageName and photoFile
 * carry the chosen file between the picker callbacks and onActivityResult.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.BitmapCompressor;
import com.cynetor.easynotice.utils.BitmapUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself both as the picker dialog's callback and as the click listener for the profile
 * rows, with clicks arriving in the onClick override.
 */
public class UserInfoActivity extends BaseActivity implements PhotoPickerDialog.PhotoPickerCallback {


    /**
     * 裁剪图片文件名
     */
    private String imageName;
    /**
     * Only the rows that initTitleBar assigns can be clicked, and each one's click is routed
     * through onClick by its layout id.
     */
    private RelativeLayout headerLayout, qrCodeLayout, nameLayout, mobileLayout, officeNumLayout, sexLayout, deptLayout, jobLayout, jobLevelLayout;

    private ImageView avatarView, qrCodeView;
    /**
     * Besides their text, sexText and jobLevelText carry the server's code for the value as a
     * String tag.
     */
    private TextView nameText, mobileText, officeNumText, sexText, deptText, jobText, jobLevelText;

    /**
     * 头像选择Dialog
     */
    private PhotoPickerDialog avatarPicker;

    /**
     * Set in takePhoto just before the camera starts, and read back when the REQUEST_CAMERA result
     * arrives.
     */
    private File photoFile;
    /**
     * A REQUEST_PICK result leads on to a REQUEST_CROP request, while a REQUEST_CAMERA result goes
     * straight to upload.
     */
    public final static int REQUEST_PICK = 1, REQUEST_CROP = 2, REQUEST_CAMERA = 3;

    /**
     * Shown for the length of an avatar upload and dismissed on every upload outcome.
     */
    private LoadingDialogHelper loadingDialog;

    /**
     * initTitleBar must run before bindClickListeners, because it is what assigns the row fields
     * that bindClickListeners dereferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initTitleBar();

        bindClickListeners();

        loadUserInfo();
        loadOrganizations();
    }

    /**
     * Reloading here makes the rows show values changed while the activity was stopped, such as
     * edits made in the screens it opens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadUserInfo();
        loadOrganizations();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadUserInfo() {
        // The user id from preferences is sent as a String, so a numeric id such as 42 becomes
        // "42".
        NoticeApi.loadAndSaveUserInfo(PrefsManager.getInstance().getId() + "", new NoticeHttp.Callback<ResponseInfo<String>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Nothing is updated when the body is empty or is the empty JSON array "[]", so
                // the rows keep what they showed before.
                if (StringUtils.isNotEmpty(responseInfo.result) && !"[]".equals(responseInfo.result)) {
                    User mUser = User.jsonToVo(responseInfo.result);
                    nameText.setText(mUser.getUsername());// 姓名
                    mobileText.setText(mUser.getPhone());// 手机号码
                    officeNumText.setText(mUser.getOfficePhone());//办公电话

                    if (StringUtils.isNotEmpty(mUser.getAvatar())) {
                        // The avatar value is a relative path appended to the resource base URL,
                        // for example "42/file/<name>" as stored by uploadAvatar.
                        NoticeApi.displayImage("http://notice-server.example:81/resource/" + mUser.getAvatar(), avatarView);
                    }

                    // 0-男，1-女
                    if (1 == mUser.getSex()) {
                        sexText.setText("女");
                        sexText.setTag("1");
                    } else {
                        sexText.setText("男");
                        sexText.setTag("0");
                    }

                    if (StringUtils.isNotEmpty(mUser.getJobTitleStr())) {// 职称
                        jobLevelText.setText(mUser.getJobTitleStr());
                        // When the title text is empty the tag is reset to "0" but the old text is
                        // left as it was.
                        jobLevelText.setTag(mUser.getJobTitle());
                    } else {
                        jobLevelText.setTag("0");
                    }

                    if (StringUtils.isNotEmpty(mUser.getJobPosition())) {// 职务
                        jobText.setText(mUser.getJobPosition());
                    } else {
                        // Clearing the text stops a position removed on the server from lingering
                        // after a reload.
                        jobText.setText("");
                    }

                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Leaves out the mobile and department rows, which get no listener here.
     */
    private void bindClickListeners() {
        headerLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        officeNumLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        jobLevelLayout.setOnClickListener(this);
    }

    /**
     * Replaced wholesale on each successful load rather than appended to.
     */
    List<Organization> organizations = new ArrayList<Organization>();

    /**
     * 加载组织机构
     */
    public void loadOrganizations() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
        // The timestamp makes every request URL distinct.
        params.addQueryStringParameter("temp_currentTimeMillis", String.valueOf(System.currentTimeMillis()));
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        // The list is reassigned only when the body is non-empty; otherwise it
                        // stays as the list cleared just above.
                        organizations = Organization.jsonToArray(responseInfo.result, 0);
                    }

                    // With no organizations the department text is left unchanged.
                    if (organizations.size() > 0) {
                        StringBuffer sb = new StringBuffer();

                        for (Organization organization : organizations) {
                            sb.append(organization.getName() + ",");
                        }
                        // Drops the trailing separator, so names "A" and "B" build "A,B," and
                        // become "A,B".
                        sb.deleteCharAt(sb.length() - 1);
                        // The text falls back to "无" only when the joined names come out empty,
                        // for instance a single organization with an empty name.
                        if (!StringUtils.isEmpty(sb.toString())) {
                            deptText.setText(sb.toString());
                        } else {
                            deptText.setText("无");
                        }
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

    /**
     * Besides setting the title, this looks up every view field and creates the picker and loading
     * dialog, so it must run before any code that touches them.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle(getString(R.string.user_info_title));

        headerLayout = (RelativeLayout) findViewById(R.id.userinfo_header_rl);
        avatarView = (ImageView) findViewById(R.id.userinfo_header_iv);

        qrCodeLayout = (RelativeLayout) findViewById(R.id.userinfo_two_code_rl);
        qrCodeView = (ImageView) findViewById(R.id.userinfo_two_code_iv);

        nameLayout = (RelativeLayout) findViewById(R.id.userinfo_name_rl);
        nameText = (TextView) findViewById(R.id.userinfo_name_tv);

        mobileText = (TextView) findViewById(R.id.userinfo_mobile_tv);

        officeNumLayout = (RelativeLayout) findViewById(R.id.userinfo_office_num_rl);
        officeNumText = (TextView) findViewById(R.id.userinfo_office_num_tv);

        sexLayout = (RelativeLayout) findViewById(R.id.userinfo_sex_rl);
        sexText = (TextView) findViewById(R.id.userinfo_sex_tv);

        deptText = (TextView) findViewById(R.id.userinfo_dept_tv);

        jobLayout = (RelativeLayout) findViewById(R.id.userinfo_job_rl);
        jobText = (TextView) findViewById(R.id.userinfo_job_tv);

        jobLevelLayout = (RelativeLayout) findViewById(R.id.userinfo_joblevel_rl);
        jobLevelText = (TextView) findViewById(R.id.userinfo_joblevel_tv);

        avatarPicker = new PhotoPickerDialog(context);
        avatarPicker.setCallback(this);

        loadingDialog = LoadingDialogHelper.newInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases branch on the request code alone, and each one decides from the returned data or
        // the photo file whether to go on.
        switch (requestCode) {
            case REQUEST_PICK:
                if (data != null && data.getData() != null) {
                    // The picked content URI is handed to the crop screen rather than used
                    // directly.
                    startCrop(data.getData());
                }
                break;
            case REQUEST_CROP:
                if (null != data) {
                    Log.i("iamge", "UserinfoActivity==2" + imageName);
                    // Because startCrop asks for return-data false, the cropped image is read back
                    // from the file startCrop named, imageCacheDir plus the "scale"-prefixed
                    // imageName.
                    String local = AppConstants.imageCacheDir + imageName;
                    Bitmap bitmap5 = BitmapFactory.decodeFile(local);
                    // Sets the corner radius to 1.6 times the dp dimension in pixels; for example,
                    // a dimension of 3.0px gives 4.8, truncated to 4.
                    final int dp = (int) (getResources().getDimension(R.dimen.dp) * 1.6F);
                    bitmap5 = BitmapUtils.toRoundedBitmap(480, 480, bitmap5, dp);
                    avatarView.setImageBitmap(bitmap5);
                    // The cropped file itself is uploaded into the "file" subdirectory with file
                    // type 2.
                    uploadAvatar(local, "file", 2);
                }
                break;
            case REQUEST_CAMERA:
                // The file exists only if the camera actually wrote the capture to the
                // EXTRA_OUTPUT location.
                if (null != photoFile && photoFile.exists()) {
                    String local = photoFile.getAbsolutePath();
                    Bitmap bitmap5 = null;
                    // The compressed copy is used only to build the preview.
                    String path = BitmapCompressor.compress(context, local);
                    bitmap5 = BitmapUtils.decodeFile(path);
                    final int dp = (int) (getResources().getDimension(R.dimen.dp) * 1.6F);
                    bitmap5 = BitmapUtils.toRoundedBitmap(480, 480, bitmap5, dp);
                    avatarView.setImageBitmap(bitmap5);
                    local = photoFile.getAbsolutePath();
                    // The upload sends the original capture at photoFile's path, not the
                    // compressed copy.
                    uploadAvatar(local, "file", 2);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 300 by 300, written as PNG to a file rather than
     * returned in the result intent.
     */
    public void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);

        Log.i("iamge", "UserinfoActivity==1" + imageName);
        // Prepends "scale" each time it runs, so "<stamp>.png" becomes "scale<stamp>.png". This
        // holds only because onGalleryClick resets imageName before every pick.
        imageName = "scale" + imageName;
        intent.putExtra("output", Uri.fromFile(new File(AppConstants.imageCacheDir, imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void uploadAvatar(final String filePath, final String subDir, final int fileType) {
        loadingDialog.show(context, "上传头像中...");
        // Files are stored on the server under "<userId>/<subDir>", for example "42/file".
        final String savePath = PrefsManager.getInstance().getId() + "/" + subDir;
        NoticeApi.uploadFile(context, filePath, savePath, fileType, new NoticeHttp.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {
                // The callback is untyped, so the result is cast to String before
                // handleUploadResult parses it.
                handleUploadResult((String) result);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();

                loadingDialog.dismiss();
            }

            public void handleUploadResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The dialog is dismissed before parsing, so a JSONException cannot leave it
                    // on screen.
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(result);
                        // The response's "message" field is taken as the stored file name, and the
                        // full relative path is saved with field type "1".
                        updateUserField("1", savePath + "/" + json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();

                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     *@Method 拍照
     */
    protected void takePhoto() {
        // Needs external storage, because the capture is written into the image cache directory.
        if (EaseCommonUtils.isExitsSdcard()) {
            // set the image file name
            photoFile = new File(AppConstants.imageCacheDir, EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
            // Creates the cache directory first so the camera has somewhere to write.
            photoFile.getParentFile().mkdirs();
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)),
                    REQUEST_CAMERA);
        } else {
            Toast.makeText(context, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        String photoName = dateFormat.format(date);
        return photoName;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each edit screen receives the row's currently displayed text as its starting value.
        switch (v.getId()) {
            case R.id.userinfo_header_rl:
                avatarPicker.build().show();
                break;

            case R.id.userinfo_two_code_rl:
                startActivity(new Intent(this, ModifyTwoCodeActivity.class));
                break;

            case R.id.userinfo_name_rl:
                Intent nameIntent = new Intent(this, ModifyNameActivity.class);
                nameIntent.putExtra("name", nameText.getText().toString());
                startActivity(nameIntent);
                break;

            case R.id.userinfo_sex_rl:
                Intent sexIntent = new Intent(this, ModifySexActivity.class);
                // The displayed label is passed here, not the numeric code kept in the tag.
                sexIntent.putExtra("sex", sexText.getText().toString());
                startActivity(sexIntent);
                break;

            case R.id.userinfo_joblevel_rl:
                Intent jobLevelIntent = new Intent(this, ModifyJobLevelActivity.class);
                jobLevelIntent.putExtra("jobLevel", jobLevelText.getText().toString());
                // The extra "comein" tells the job-level screen which screen opened it.
                jobLevelIntent.putExtra("comein", "UserInfoActivity");
                startActivity(jobLevelIntent);
                break;
            case R.id.userinfo_job_rl:
                Intent jobIntent = new Intent(this, ModifyJobActivity.class);
                jobIntent.putExtra("job", jobText.getText().toString());
                startActivity(jobIntent);
                break;
            case R.id.userinfo_office_num_rl:
                Intent officeNumIntent = new Intent(this, ModifyOfficeNumberActivity.class);
                officeNumIntent.putExtra("officeNum", officeNumText.getText().toString());
                startActivity(officeNumIntent);
                break;

            default:
                break;
        }
    }


    @Override
    public void onTakePhotoClick() {
        takePhoto();
    }

    @Override
    public void onGalleryClick() {
        // A fresh base name is made for every pick, which startCrop then prefixes.
        imageName = createImageFileName() + ".png";
        Intent intent;
        // Below API 19 a generic openable content chooser of any type is used, and from 19 on an
        // image picker over external media.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Posts one field change for the current user. Only a body that is exactly "200" triggers a
     * profile reload, and any other successful body is ignored.
     */
    public void updateUserField(String fieldType, String value) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
        params.addBodyParameter("fieldType", fieldType);
        params.addBodyParameter("fieldValue", value);
        params.addBodyParameter("temp_currentTimeMillis", String.valueOf(System.currentTimeMillis()));
        NoticeHttp.post("http://notice-server.example:81/ens/security/user/updateUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result.equals("200")) {
                    loadUserInfo();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a transport failure the library's message string is shown to the user.
                MessageUtils.showMessage(context, s);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

}
