/*
 * Shows one user's name, avatar and QR code fetched from the notice server, and lets a long press
 * save the QR image as a JPEG under the app's folder on external storage. onCreate reads the user
 * id from the launching intent, binds the views and creates the progress dialog in initViews, then
 * starts loadUserInfo. Its asynchronous callback parses the reply into the user field, loads both
 * images, wires the long-press save menu and writes the expiry line. The save path goes through
 * saveQrImage, which checks that the file name stays inside the target folder before writing and
 * then asks the media scanner to index the file. Any touch that reaches the activity closes it.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 显示用户的二维码
 *
 */
public class ViewQrCodeActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = ViewQrCodeActivity.class.getName();

    TextView userNameView;
    TextView contentView;
    ImageView qrImageView;
    CircleImageView avatarView;

    /**
     * Parsed reply of loadUserInfo; null until onSuccess parses a body. The long-press save
     * handler later reads its QR path as the file name.
     */
    User user;

    /**
     * Taken from the "id" intent extra; if the extra is absent the string concatenation in
     * loadUserInfo sends the text "null".
     */
    String userId;

    private ProgressDialog progressDialog;

    /**
     * Chosen once at class load: the external storage directory when its state reads "mounted",
     * otherwise a fixed fallback path. It is not re-checked if storage becomes available later.
     */
    private static final String storageRoot = Environment.getExternalStorageState().equalsIgnoreCase("mounted") ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Ends with a slash so the subfolder name passed to saveQrImage can be appended directly, e.g.
     * "qr" gives .../easynotice/savePic/qr.
     */
    private static final String savePicDir = storageRoot + "/easynotice/savePic/";

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_view_qrcode);
        super.onCreate(arg0);
        // Must be read before loadUserInfo, which puts it in the query.
        userId = this.getIntent().getStringExtra("id");
        // initViews has to run first, because loadUserInfo shows the progress dialog and its
        // callback writes to the views found here.
        initViews();
        loadUserInfo();
        initData();
    }

    @Override
    public void onBackPressed() {
        finish();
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
     * 初始化试图
     */
    protected void initViews() {
        userNameView = (TextView) findViewById(R.id.tv_userName);
        contentView = (TextView) findViewById(R.id.tv_content);
        qrImageView = (ImageView) findViewById(R.id.user_qr);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        avatarView.init(context);
        // Owned by this activity; shown in loadUserInfo and cancelled by whichever of its three
        // callbacks runs.
        progressDialog = new ProgressDialog(this);
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void click(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch event not consumed by a child view ends the activity; returning true marks the
        // event as handled.
        this.finish();
        return true;

    }

    /**
     * 加载二维码
     */
    private void loadUserInfo() {
        // Builds the GET query from the user id plus the current time in milliseconds, which gives
        // each request a distinct query string.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userInfo", "" + userId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner stays up until onSuccess, onFailure or onCancelled cancels it.
        progressDialog.show();
        NoticeHttp.get("http://notice-api.example:81/ens/notice/open/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The inner try covers parsing and view setup; on any exception it logs and
                    // returns, and the outer finally still cancels the progress dialog.
                    try {
                        // When the body is judged empty, user stays null and the screen keeps its
                        // layout defaults; the return still passes through the finally.
                        if (!StringUtils.isNotEmpty(responseInfo.result))
                            return;
                        user = User.jsonToVo(responseInfo.result);
                        userNameView.setText(user.getUsername());
                        if (StringUtils.isNotEmpty(user.getAvatar())) {
                            // Avatar and QR values are relative names appended to the server's
                            // resource base; each image loads only when its value is non-empty.
                            NoticeApi.displayImage("http://notice-api.example:81/resource/" + user.getAvatar(), avatarView);
                        }
                        if (StringUtils.isNotEmpty(user.getQr())) {
                            NoticeApi.displayImage("http://notice-api.example:81/resource/" + user.getQr(), qrImageView);
                            // The long-press listener is attached only when a QR path exists, so
                            // without one there is no save menu.
                            qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    String[] items = new String[]{"保存二维码图片到相册"};
                                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    // Saving uses the bitmap currently displayed, so
                                                    // nothing is written until the image has loaded as a
                                                    // BitmapDrawable; otherwise choosing the item does
                                                    // nothing.
                                                    Drawable drawable = qrImageView.getDrawable();
                                                    if (null != drawable && (drawable instanceof BitmapDrawable)) {
                                                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                                        Bitmap bitmap = bitmapDrawable.getBitmap();
                                                        if (bitmap != null) {
                                                            try {
                                                                // The server-side QR path is reused as the local
                                                                // file name inside the "qr" subfolder; saveQrImage
                                                                // throws for names resolving outside that folder,
                                                                // and the catch turns that into the failure toast.
                                                                saveQrImage(bitmap, user.getQr(), "qr");
                                                                Toast.makeText(getApplicationContext(), "已保存二维码图片到相册", Toast.LENGTH_SHORT).show();
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "saveFile", e);
                                                                Toast.makeText(getApplicationContext(), "保存二维码图片失败", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    builder.show();
                                    // Returning false reports the long press as not consumed.
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                        return;
                    }
                    // Kept in its own try so a failure here leaves the name and images already
                    // set; with no expiry time the text view keeps its layout text.
                    try {
                        if (null != user.getQrExpirationTime()) {
                            // For example, an expiry on 5 March shows as "该二维码3月5日前有效".
                            contentView.setText("该二维码" + formatExpireDate(user.getQrExpirationTime()) + "前有效");
                        }
                    } catch (Exception e) {

                    }
                } finally {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                // The toast shows the message the HTTP library passed to this callback.
                progressDialog.cancel();
                MessageUtils.showToast(context, msg);
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Formats a millisecond timestamp as month and day without zero padding, using the device's
     * default time zone; e.g. a time on 5 March yields "3月5日". The year is dropped.
     */
    public static String formatExpireDate(long dateTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTime);
        Date myDate = c.getTime();
        SimpleDateFormat format = new SimpleDateFormat(
                "M月d日");
        return format.format(myDate);
    }

    /**
     * Writes bmp as JPEG at quality 80 to savePicDir/dir/filename, creating missing folders, then
     * broadcasts a media scan so gallery apps can list the file. Throws IOException for a name
     * outside the folder or a failed write.
     */
    public void saveQrImage(Bitmap bmp, String filename, String dir) throws IOException {
        String defPath = savePicDir + dir;
        File file = new File(defPath, filename);
        // Both paths are canonicalised and the base gets a trailing separator, so with dir "qr" a
        // name like "../qr2/x.jpg" resolves to .../savePic/qr2/x.jpg, fails the prefix test and is
        // rejected.
        String basePath = new File(defPath).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filename);
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
            // If the folders cannot be created, the FileOutputStream below throws
            // FileNotFoundException, an IOException.
            parent.mkdirs();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // The bitmap is re-encoded as JPEG whatever extension filename carries.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index this
        // single file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        this.context.sendBroadcast(intent);
    }

    /**
     * 插入图片到系统相册
     */
    public boolean insertImageToGallery(String localFilePath) {
        // Returns false only when external storage is not mounted; otherwise it inserts a
        // MediaStore row pointing at localFilePath and returns true, with any exception from the
        // insert only logged.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.DATA, localFilePath);
            ContentResolver contentResolver = DemoApplication.getInstance().getContentResolver();
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "saveImgToGallery", e);
            e.printStackTrace();
        }
        return true;
    }
}
