/*
 * Shows one organization's name and QR code fetched from the notice server, and lets a long press
 * save the QR image as a JPEG on external storage. onCreate takes the organization id from the
 * "id" intent extra, initViews binds the views and builds the progress dialog, and
 * loadOrganization sends the request. Its callback parses the reply into the organization field,
 * loads the QR image, attaches the save menu and writes the expiry date. saveQrImage confines the
 * target file to the save folder, writes it and triggers a media scan. Touches that reach the
 * activity close it.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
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
 * 显示组织的二维码
 *
 */
public class ViewQrCodeOrgActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = ViewQrCodeOrgActivity.class.getName();

    /**
     * Holds the organization's name once loaded.
     */
    TextView userNameView;
    TextView contentView;
    ImageView qrImageView;

    /**
     * Null until onSuccess parses the reply; the save handler reads its QR path as the file name.
     */
    Organization organization;

    /**
     * Read from the "id" intent extra; an absent extra is sent as the text "null".
     */
    String organizationId;

    private ProgressDialog progressDialog;

    /**
     * Evaluated once at class load: the external storage directory if its state reads "mounted",
     * else a fixed fallback path.
     */
    private static final String storageRoot = Environment.getExternalStorageState().equalsIgnoreCase("mounted") ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    private static final String savePicDir = storageRoot + "/easynotice/savePic/";

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_view_qrcode_org);
        super.onCreate(arg0);
        organizationId = this.getIntent().getStringExtra("id");
        // Views and the progress dialog must exist before loadOrganization shows the dialog and
        // its callback fills the views.
        initViews();
        loadOrganization();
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
        // Shown by loadOrganization and cancelled by each of its callbacks.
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

        // Any touch not consumed by a child view finishes the activity; returning true consumes
        // the event.
        this.finish();
        return true;

    }

    /**
     * 加载企业信息
     */
    private void loadOrganization() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", "" + organizationId);
        // The millisecond timestamp makes each request's query string distinct.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        progressDialog.setMessage("数据加载中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        NoticeHttp.get("http://notice-api.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    try {
                        // Unlike loadUserInfo, the body is not checked for emptiness first; any
                        // exception while parsing or filling views is logged and the method
                        // returns through the finally that cancels the dialog.
                        organization = Organization.jsonToOrganization(responseInfo.result, 1);
                        userNameView.setText(organization.getName());
                        // The QR image and its save menu appear only when the organization has a
                        // non-empty QR path, appended to the server's resource base.
                        if (StringUtils.isNotEmpty(organization.getQr())) {
                            NoticeApi.displayImage("http://notice-api.example:81/resource/" + organization.getQr(), qrImageView);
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
                                                    // Only a loaded BitmapDrawable with a bitmap can be
                                                    // saved; before the image arrives the menu choice
                                                    // does nothing.
                                                    Drawable drawable = qrImageView.getDrawable();
                                                    if (null != drawable && (drawable instanceof BitmapDrawable)) {
                                                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                                        Bitmap bitmap = bitmapDrawable.getBitmap();
                                                        if (bitmap != null) {
                                                            try {
                                                                // The organization's QR path becomes the file name
                                                                // under the "qr" subfolder; a rejected name or write
                                                                // error is caught and reported with the failure
                                                                // toast.
                                                                saveQrImage(bitmap, organization.getQr(), "qr");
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
                                    // The long press is reported as not consumed.
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "JSONException", e);
                        return;
                    }
                    // Separate try so a failing expiry line does not undo the name and image
                    // already shown.
                    try {
                        if (null != organization.getQrExpirationTime()) {
                            // e.g. an expiry on 12 October reads "该二维码10月12日前有效".
                            contentView.setText("该二维码" + formatExpireDate(organization.getQrExpirationTime()) + "前有效");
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
                // Dialog is dismissed before the library's failure message is toasted.
                progressDialog.cancel();
                MessageUtils.showToast(context, msg);
            }

            @Override
            public void onCancelled() {
                // A cancelled request only dismisses the dialog; the views keep their layout text.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Month and day in the default time zone, no zero padding or year; e.g. a time on 12 October
     * gives "10月12日".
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
     * Saves bmp as quality-80 JPEG at savePicDir/dir/filename, creating folders as needed, then
     * requests a media scan of the new file; IOException signals an invalid name or failed write.
     */
    public void saveQrImage(Bitmap bmp, String filename, String dir) throws IOException {
        String defPath = savePicDir + dir;
        File file = new File(defPath, filename);
        // The canonical base ends with a separator so only names resolving inside it pass; e.g.
        // with dir "qr" the name "../x.jpg" resolves to .../savePic/x.jpg and is rejected.
        String basePath = new File(defPath).getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filename);
        }
        File parent = file.getParentFile();
        if (!parent.exists()) {
            // A failed mkdirs surfaces as FileNotFoundException from the stream opened below.
            parent.mkdirs();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // Always JPEG at quality 80, regardless of the file name's extension.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        // The scan broadcast lets the media store pick up this one file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        this.context.sendBroadcast(intent);
    }
}
