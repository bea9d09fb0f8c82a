/*
 * Collects the profile data needed to register as a quality observer (avatar, sex, birthday, city
 * and at least one industry) and hands it to RegistObserverNextActivity when the next button
 * passes validation. On creation it fetches the stored user record into the text fields and loads
 * the industry list into a grid whose checkboxes fill selectedIndustries, the state the next
 * button reads. An avatar change runs from the photo dialog through camera or gallery, then
 * cropping for gallery picks, a rounded preview, an upload, and updateUserField, whose success
 * reloads the industry list. The city arrives later as a MessageEvent delivered on the main
 * thread, and returning from another activity re-fetches the user record.
 */
package com.cynetor.easynotice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.ApiService;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.net.RetrofitClient;
import com.cynetor.easynotice.event.MessageEvent;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.IndustryInfo;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.utils.BitmapUtils;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.CircleImageView;
import com.cynetor.easynotice.widget.MyGridView;
import com.cynetor.easynotice.widget.dialog.DeptNameDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistObserverActivity extends BaseActivity implements PhotoPickerDialog.PhotoPickerCallback {
    /**
     * Request codes tell onActivityResult which startActivityForResult call returned: a gallery
     * pick leads on to cropping, while a finished crop or capture leads to preview and upload.
     */
    public static final int REQUEST_PICK_IMAGE = 1;     //从sdcard选择图片结束
    public static final int REQUEST_CROP_IMAGE = 2;     //裁剪图片结束
    public static final int REQUEST_CAPTURE_IMAGE = 3;  //相机拍照结束
    public static Activity currentActivity; // 当前的activity
    private RelativeLayout headerLayout;//头像布局
    private CircleImageView headerImage;//头像
    private RelativeLayout sexLayout;//性别布局
    private TextView sexText;//性别
    private RelativeLayout birthdayLayout;//生日布局
    private TextView birthdayText;//生日
    private RelativeLayout cityLayout;//所在城市布局
    private TextView cityText;//所在城市
    private MyGridView industryGrid;//行业gridview
    /**
     * Backing list for the grid; the adapter always shows one extra cell after its last entry for
     * adding a new industry.
     */
    private List<IndustryInfo> industries = new ArrayList<IndustryInfo>();
    private IndustryAdapter industryAdapter;
    private Button nextButton;
    /**
     * Created in loadIndustries and then reused by addIndustry and uploadAvatar, so those two rely
     * on initViews having already called loadIndustries.
     */
    private LoadingDialogHelper loadingDialog;
    /**
     * Starts at the current date as the picker default when no birthday is shown; onDateSet
     * overwrites it, so afterwards it holds the last picked date.
     */
    private Calendar calendar;
    //头像选择对话框
    private PhotoPickerDialog photoDialog;
    private File captureFile;//拍照生成的临时文件
    /**
     * Set by onGalleryClick, prefixed with "scale" by cropImage, and read when the crop returns to
     * locate the cropped file under AppConstants.imagePath.
     */
    private String imageName;   //裁剪图片的文件名
    /**
     * Keyed by adapter position, not industry id. Positions stay stable because industries is only
     * appended to between reloads, so a later add never shifts an earlier key. A reload clears both
     * the list and these selections. Sorting or filtering the list would leave keys pointing at the
     * wrong entries.
     */
    private Map<Integer, IndustryInfo> selectedIndustries = new HashMap<Integer, IndustryInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_observer);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle("注册质量观察员");
        calendar = Calendar.getInstance();
        currentActivity = this;
        headerLayout = (RelativeLayout) findViewById(R.id.observer_header_rl);
        headerImage = (CircleImageView) findViewById(R.id.observer_header_iv);
        sexLayout = (RelativeLayout) findViewById(R.id.observer_sex_rl);
        sexText = (TextView) findViewById(R.id.observer_sex_tv);
        birthdayLayout = (RelativeLayout) findViewById(R.id.observer_birthday_rl);
        birthdayText = (TextView) findViewById(R.id.observer_birthday_tv);
        cityLayout = (RelativeLayout) findViewById(R.id.observer_city_rl);
        cityText = (TextView) findViewById(R.id.observer_city_tv);
        industryGrid = (MyGridView) findViewById(R.id.interest_industry_gv);
        nextButton = (Button) findViewById(R.id.btn_next);
        headerLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        industryAdapter = new IndustryAdapter();
        industryGrid.setAdapter(industryAdapter);
        photoDialog = new PhotoPickerDialog(context);
        photoDialog.setCallback(this);
        // Both loads are asynchronous and independent; their callbacks may arrive in either order.
        loadUserInfo();
        loadIndustries();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity re-fetches the user record, so the fields show the
        // stored values again; a birthday picked here but not stored is replaced whenever the
        // stored birthday is non-empty.
        loadUserInfo();
    }

    private void loadIndustries() {
        // Each call replaces the field with a new helper, and the callbacks dismiss through the
        // field, so they always act on the latest instance.
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(this, null);
        // The guard matters because this method runs again after every avatar update, and EventBus
        // throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The signature is computed over the plain parameter JSON, then the same JSON is encrypted
        // into BaseReq, so both come from identical content.
        JSONObject params = new JSONObject();
        params.put("id", "");
        params.put("userId", UserManager.getInstance().getUserId());
        String signParam = SignUtils.sign(params);
        BaseReq baseReqVo = new BaseReq();
        baseReqVo.setParams(CryptoUtils.encrypt(params.toJSONString()));
        baseReqVo.setSignature(signParam);
        LogUtils.log("task1", "请求json==" + baseReqVo.toJsonString());
        RetrofitClient.getInstance().create(ApiService.class).queryIndustry(baseReqVo.toJsonString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissing before any check means every early return below still leaves no
                // spinner on screen.
                loadingDialog.dismiss();
                String body = response.body();
                LogUtils.log("req", "body==" + body);
                if (StringUtils.isEmpty(body)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(body);
                String data = jsonObject.getString("data");
                // Only status "0" with non-empty data is handled; any other status is dropped
                // without a message, leaving the grid unchanged.
                if ("0".equals(jsonObject.getString("status")) && !StringUtils.isEmpty(data)) {
                    String decryptData = CryptoUtils.decrypt(data);
                    List<IndustryInfo> industryInfos = JSON.parseArray(decryptData, IndustryInfo.class);
                    LogUtils.log("req", "查询行业信息：" + decryptData + "industryInfos.size=" + (industryInfos == null ? 0 : industryInfos.size()));
                    // A null or empty list leaves the current entries and their selections
                    // untouched.
                    if (industryInfos == null || industryInfos.size() == 0)
                        return;
                    // The fetched rows replace what is there, and position-keyed selections are
                    // dropped with them, so a repeat call (after every avatar update) never shows
                    // the same industry twice.
                    industries.clear();
                    selectedIndustries.clear();
                    industries.addAll(industryInfos);
                    industryInfos.clear();
                    industryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the spinner; no message is shown and the grid keeps
                // what it had.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 添加新行业
     */
    private void addIndustry(String industryName) {
        // Reuses the dialog instance that loadIndustries created.
        loadingDialog.show(this, null);
        JSONObject params = new JSONObject();
        params.put("id", "");
        params.put("name", industryName);
        params.put("userId", UserManager.getInstance().getUserId());
        String signParam = SignUtils.sign(params);
        BaseReq baseReqVo = new BaseReq();
        baseReqVo.setParams(CryptoUtils.encrypt(params.toJSONString()));
        baseReqVo.setSignature(signParam);
        LogUtils.log("task1", "请求json==" + baseReqVo.toJsonString());
        RetrofitClient.getInstance().create(ApiService.class).addIndustry(baseReqVo.toJsonString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingDialog.dismiss();
                String body = response.body();
                LogUtils.log("req", "body==" + body);
                if (StringUtils.isEmpty(body)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(body);
                String data = jsonObject.getString("data");
                // The returned industry is appended at the end, so existing position keys in
                // selectedIndustries stay valid; with 5 entries the new one takes position 5 and
                // the add cell moves to position 6.
                if ("0".equals(jsonObject.getString("status")) && !StringUtils.isEmpty(data)) {
                    String decryptData = CryptoUtils.decrypt(data);
                    LogUtils.log("req", "添加行业：" + decryptData);
                    IndustryInfo industryInfo = JSON.parseObject(decryptData, IndustryInfo.class);
                    industries.add(industryInfo);
                    industryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtils.showShort(context, "添加失败");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Renders each industry as a checkbox followed by one trailing add-button cell; getItem and
     * getItemId return fixed placeholders, so all data comes from industries and
     * selectedIndustries by position.
     */
    private class IndustryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With 3 industries the grid has 4 cells: positions 0 to 2 are checkboxes and position
            // 3 is the add button.
            return industries.size() + 1; // 最后一个为添加项
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored. That keeps
            // checkbox listeners from leaking between recycled cells; check state is restored
            // from selectedIndustries when a cell is rebuilt.
            convertView = View.inflate(context, R.layout.gridview_regist_observer_item, null);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.industry_cb);
            Button button = (Button) convertView.findViewById(R.id.add_industry_btn);
            // With an empty list getCount() is 1 and position 0 equals industries.size(), so both
            // tests pick the add cell in that case.
            if (getCount() == 1 || position == industries.size()) {
                button.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setText(industries.get(position).getIndustryName());
                // Check state is restored before the listener below is attached, so restoring it
                // does not trigger put or remove.
                checkBox.setChecked(selectedIndustries.containsKey(position));
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIndustries.put(position, industries.get(position));
                    } else {
                        if (selectedIndustries.containsKey(position)) {
                            selectedIndustries.remove(position);
                        }
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed name goes straight to addIndustry without any check on its
                    // content.
                    DeptNameDialog inputDialog = new DeptNameDialog(context).build();
                    inputDialog.setTitle("行业名称");
                    inputDialog.setListener(new DeptNameDialog.OnInputListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void onConfirm(String inputValue) {
                            addIndustry(inputValue);
                        }
                    });
                    inputDialog.show();
                }
            });
            return convertView;
        }

    }

    /**
     * A non-empty birthday must be in the form year-month-day with three dash-separated numbers;
     * "1990-05-12" gives year 1990, month index 4 (the picker counts months from 0) and day 12.
     */
    private void showBirthdayPicker() {
        int year, month, day;
        String birthday = birthdayText.getText().toString();
        if (!StringUtils.isEmpty(birthday)) {
            String[] birthdays = birthday.split("-");
            year = Integer.parseInt(birthdays[0]);
            month = Integer.parseInt(birthdays[1]) - 1;
            day = Integer.parseInt(birthdays[2]);
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The shared calendar is updated and then formatted; picking 1990, month index 4,
                // day 12 shows "1990-05-12".
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthdayText.setText(DateFormat.format("yyyy-MM-dd", calendar));
            }
        }, year, month, day);
        // Requested before show(), since window features must be set before the dialog's content
        // is created.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in loadIndustries.
        EventBus.getDefault().unregister(this);
    }

    // 初始化用户信息
    private void loadUserInfo() {
        NoticeHttp.Callback<ResponseInfo<String>> callback = null;
        callback = new NoticeHttp.Callback<ResponseInfo<String>>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A body of "[]" is treated the same as an empty one, meaning there is no user
                // record to show.
                if (StringUtils.isNotEmpty(responseInfo.result)&&!"[]".equals(responseInfo.result)){
                    User user = User.jsonToVo(responseInfo.result);
                    //header
                    if (StringUtils.isNotEmpty(user.getAvatar())){
                        // The stored avatar value is a relative path appended to the server's
                        // resource base URL.
                        NoticeApi.displayAvatar("http://app-server.example:81/resource/"+user.getAvatar(), headerImage);
                    }
                    //性别
                    if (1 == user.getSex()){
                        sexText.setText("女");
                    }else{
                        sexText.setText("男");
                    }
                    //户籍地
                    if(!StringUtils.isEmpty(user.getCity())) {
                        cityText.setText(user.getCity());
                    }
                    //生日
                    if (!StringUtils.isEmpty(user.getBirthday())){
                        birthdayText.setText(user.getBirthday());
                    }
                }
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onStart() {

            }
        };
        // The numeric user id is turned into a string by concatenation with an empty string.
        NoticeApi.loadAndSaveUserInfo("" + UserManager.getInstance().getUserId(), callback);
    }

    // 点击拍照
    @Override
    public void onTakePhotoClick() {
        takePhoto();
    }

    // 点击从相册中选取
    @Override
    public void onGalleryClick() {
        // The base name is generated before the pick so that cropImage can later prefix it and
        // onActivityResult can find the cropped file.
        imageName = createImageFileName() + ".png";
        Intent intentFromGallery = null;
        // Below API 19 the pick goes through ACTION_GET_CONTENT for any openable file; from API 19
        // on it picks straight from the MediaStore image collection.
        if (Build.VERSION.SDK_INT < 19) { // interface above api 19
            intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
            intentFromGallery.setType("*/*"); // 设置文件类型
            intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intentFromGallery, REQUEST_PICK_IMAGE);
    }

    /**
     * 照相获取图片
     */
    protected void takePhoto() {
        if (!EaseCommonUtils.isExitsSdcard()) {
            Toast.makeText(context, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // The name combines the current chat user with the time in milliseconds; mkdirs creates
        // imagePath if needed, and the camera writes the full image to this file through
        // EXTRA_OUTPUT, so the result Intent's data is not used.
        captureFile = new File(AppConstants.imagePath,
                EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
        captureFile.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(captureFile)), REQUEST_CAPTURE_IMAGE);
    }

    @SuppressLint("SimpleDateFormat")
    private String createImageFileName() {
        Date curDate = new Date(System.currentTimeMillis());
        // Month, day, hour, minute and second, then milliseconds padded to at least two digits; 12
        // March 14:05:09.345 gives "0312140509345", and 7 ms would end in "07".
        SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
        return formatter.format(curDate);
    }

    /**
     * activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; each case relies only on the returned data or on the capture
        // file existing.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE: // 从sd卡选择图片结束
                if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CROP_IMAGE: // 截取图片结束
                if (data != null) {
                    Log.i("iamge", "UserinfoActivity==2" + imageName);
                    String filePath = AppConstants.imagePath + imageName;
                    // 图片合成上传图片风格
                    Bitmap dstBitmap = BitmapFactory.decodeFile(filePath);
                    // The preview is a 480×480 rounded bitmap whose border width is 1.6 times the
                    // pixel size of R.dimen.dp, truncated to an int; the rounded bitmap itself is
                    // not uploaded.
                    Bitmap bitmap = BitmapUtils.toRoundedBitmap(480, 480, dstBitmap,
                            (int) (1.6f * getResources().getDimension(R.dimen.dp)));
                    headerImage.setImageBitmap(bitmap);
                    // Uploads the cropped file from disk, not the preview bitmap.
                    uploadAvatar(filePath, "file", 2); // 上传图片
                }
                break;
            case REQUEST_CAPTURE_IMAGE: // 相机返回结束
                if (captureFile != null && captureFile.exists()) {
                    Bitmap dstBitmap = BitmapUtils.decodeFile(captureFile.getAbsolutePath());
                    Bitmap copiedBitmap = BitmapUtils.copyBitmap(dstBitmap);
                    // 图片合成上传图片风格
                    Bitmap resultBitmap = BitmapUtils.toRoundedBitmap(480, 480, copiedBitmap,
                            (int) (1.6f * getResources().getDimension(R.dimen.dp)));
                    headerImage.setImageBitmap(resultBitmap);
                    // The full captured image file is uploaded, not the rounded preview.
                    uploadAvatar(captureFile.getAbsolutePath(), "file", 2);
                }
            default:
                break;
        }

    }

    /**
     * 截图图片
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Requests a square crop with 1:1 aspect and 300×300 output; because return-data is false,
        // the result is written to the file named in EXTRA_OUTPUT and not returned in the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intnet中设置显示的view可以剪裁
        intent.putExtra("crop", true);
        // 保持长宽比一样
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        Log.i("iamge", "UserinfoActivity==1" + imageName);
        // The prefix is written back into the field so the REQUEST_CROP_IMAGE branch builds the
        // same path; each gallery pick regenerates the base name, so the prefix is added once per
        // pick.
        imageName = "scale" + imageName;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConstants.imagePath, imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);// face detection
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * 上传头像
     *
     * @param filePath
     */
    private void uploadAvatar(final String filePath, String folder, final int uploadType) {
        loadingDialog.show(context, "上传头像中...");
        // Remote folder is the user id followed by the folder argument, for example "42/file".
        final String remotePath = UserManager.getInstance().getUserId() + "/" + folder;
        NoticeApi.uploadFile(context, filePath, remotePath, uploadType, new NoticeHttp.Callback<String>() {
            @Override
            public void onSuccess(String msg) {
                // The spinner is dismissed in both branches; in the success branch that happens
                // before parsing, so a JSON error leaves no spinner either.
                if (!TextUtils.isEmpty(msg)) {
                    loadingDialog.dismiss();
                    org.json.JSONObject obj;
                    try {
                        obj = new org.json.JSONObject(msg);
                        // The reply's "message" field is the stored file name; with remote path
                        // "42/file" and name "a.png" the value sent is "42/file/a.png", with field
                        // type "1".
                        String tempFileName = obj.getString("message");

                        updateUserField("1", remotePath + "/" + tempFileName);
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, R.string.toast_upload_img_failure, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param fieldType
     * @param fieldValue
     */
    public void updateUserField(String fieldType, String fieldValue) {
        // All values travel as form body parameters, the last one being the current time in
        // milliseconds.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + UserManager.getInstance().getUserId());
        params.addBodyParameter("fieldType", fieldType);
        params.addBodyParameter("fieldValue", fieldValue);
        params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.post("http://app-server.example:81/ens/security/user/updateUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Success is the literal body "200". On success loadIndustries runs again, which
                // replaces the grid entries with the server list.
                if (responseInfo.result.equals("200")) {
                    loadIndustries();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the failure message is shown; the avatar preview set earlier stays on
                // screen.
                MessageUtils.showError(context, msg);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * 事件处理
     *
     * @param event
     */
    public void onEventMainThread(MessageEvent event) {
        // Only type 1 is handled: the city field becomes province and city joined by a space, so
        // province "P" and city "C" show "P C"; other types are ignored.
        switch (event.getType()) {
            case 1:
                cityText.setText(event.getProvince() + " " + event.getCity());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.observer_header_rl: // 头像
                // The dialog's choices come back through onTakePhotoClick and onGalleryClick.
                photoDialog.build().show();
                break;
            case R.id.observer_sex_rl: // 性别
                intent = new Intent(this, ModifySexActivity.class);
                // Passes the sex text as currently displayed, which may still be empty if the user
                // record has not loaded.
                intent.putExtra("sex", sexText.getText().toString());
                startActivity(intent);
                break;
            case R.id.observer_birthday_rl: // 生日

                showBirthdayPicker();
                break;
            case R.id.observer_city_rl: // 所在城市
                startActivity(new Intent(this, SelectAreaActivity.class));
                break;
            case R.id.btn_next: // 下一步
                // Checks run in the order sex, birthday, city, industries; the first empty one
                // shows a toast and stops the click.
                String sex = sexText.getText().toString();
                if (StringUtils.isEmpty(sex)) {
                    ToastUtils.showShort(context, "性别不能为空");
                    return;
                }
                String birthday = birthdayText.getText().toString();
                if (StringUtils.isEmpty(birthday)) {
                    ToastUtils.showShort(context, "生日不能为空");
                    return;
                }
                String city = cityText.getText().toString();
                if (StringUtils.isEmpty(city)) {
                    ToastUtils.showShort(context, "所在城市不能为空");
                    return;
                }
                if (selectedIndustries.size() == 0) {
                    ToastUtils.showShort(context, "请至少选中一个行业");
                    return;
                }
                StringBuffer industryIds = new StringBuffer();
                StringBuffer industryNames = new StringBuffer();
                // HashMap order is not grid order, so ids and names may not follow the grid, but
                // they stay aligned because both come from the same entry; selections {0: A with
                // id 3, 2: B with id 7} give "3,7" and "A,B" in matching order.
                Iterator<Map.Entry<Integer, IndustryInfo>> iterator = selectedIndustries.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, IndustryInfo> entry = iterator.next();
                    IndustryInfo industryInfo = entry.getValue();
                    industryIds.append(industryInfo.getId() + ",");
                    industryNames.append(industryInfo.getIndustryName() + ",");
                }
                // Removes the trailing comma; since at least one industry is selected at this
                // point, both buffers are non-empty here.
                if (industryIds.length() != 0)
                    industryIds.deleteCharAt(industryIds.length() - 1);
                if (industryNames.length() != 0)
                    industryNames.deleteCharAt(industryNames.length() - 1);
                intent = new Intent(this, RegistObserverNextActivity.class);
                intent.putExtra("industryIds", industryIds.toString());
                intent.putExtra("industryNames", industryNames.toString());
                intent.putExtra("sex", sex);
                intent.putExtra("birthday", birthday);
                intent.putExtra("city", city);
                // The score extra is always an empty string from this screen.
                intent.putExtra("score","");
                startActivity(intent);
                LogUtils.log("req",
                        "industryIds=" + industryIds +
                                ":::industryNames=" + industryNames +
                                "sex=" + sex +
                                "birthday=" + birthday +
                                "city=" + city);
                break;
            default:
                break;
        }
    }
}
