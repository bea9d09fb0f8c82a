/*
 * Shows the signed-in user's name, avatar, QR code image and QR expiry fetched from the server,
 * and lets the user save the QR code to local storage. onCreate runs initTitleBar first, which
 * finds the views, and then loadUserInfo, which builds the save dialog and sends the request. That
 * order matters because the response callback writes into those view fields. The title bar's right
 * image opens the dialog, whose relabelled take-photo action calls onTakePhotoClick.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;

/**
 * 个人二维码界面
 */
public class ModifyTwoCodeActivity extends BaseActivity implements PhotoPickerDialog.PhotoPickerCallback {


    private LoadingDialogHelper loadingDialog;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView expirationView;
    private ImageView qrView;

    private PhotoPickerDialog qrCodeDialog;
    /**
     * Parsed user from a successful response; onTakePhotoClick reads its QR path.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_two_code);
        initTitleBar();

        loadUserInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    //加载个人信息内容
    private void loadUserInfo() {

        // With the gallery option hidden, the dialog offers only the relabelled take-photo action,
        // which reaches onTakePhotoClick through the callback.
        qrCodeDialog = new PhotoPickerDialog(context).build();
        qrCodeDialog.setCallback(this);
        qrCodeDialog.setGalleryVisibility(View.GONE);
        qrCodeDialog.setTakePhotoText("保存个人二维码");

        loadingDialog = LoadingDialogHelper.newInstance();

        // The id from PrefsManager is sent as the userInfo query parameter, and the timestamp
        // keeps each request URL distinct.
        long userId = PrefsManager.getInstance().getId();

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userInfo", "" + userId);
        params.addQueryStringParameter("temp_currentTimeMillis",""+System.currentTimeMillis());



        // The dialog is dismissed in every callback path: success (in finally), failure and
        // cancel.
        loadingDialog.show(context, "数据加载中...");

        NoticeHttp.get("http://api.example:81/ens/notice/open/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    loadingDialog.dismiss();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        // user is assigned only when the body is non-empty. Until then it stays
                        // null, and the save action in onTakePhotoClick does nothing.
                        user = User.jsonToVo(responseInfo.result);

                        nameView.setText(user.getUsername());


                        if (StringUtils.isNotEmpty(user.getAvatar())) {

                            // Avatar and QR values are relative paths appended to the resource
                            // base URL. An empty value leaves the view unchanged.
                            NoticeApi.displayImage("http://api.example:81/resource/" + user.getAvatar(), avatarView);
                        }

                        if (StringUtils.isNotEmpty(user.getQr())) {

                            NoticeApi.displayImage("http://api.example:81/resource/" + user.getQr(), qrView);

                        }
                        // Expiry formatting has its own try, so a failure there is swallowed after
                        // the name and images are already set. A null expiry leaves the text view
                        // unchanged.
                        try {


                            if (user.getQrExpirationTime() != null) {

                                expirationView.setText("过期时间：" + DensityUtils.formatTime(user.getQrExpirationTime()));
                            }
                        } catch (Exception e) {

                        }

                    }

                } catch (Exception e) {

                } finally {
                    // Runs even when parsing throws, so the dialog is closed after any successful
                    // response.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                loadingDialog.dismiss();
                // Failure shows the message text passed in by the HTTP callback.
                MessageUtils.showMessage(context, msg);

            }

            @Override
            public void onCancelled() {
                loadingDialog.dismiss();
            }
        });

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle(getString(R.string.modify_two_code_title));
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        titleBar.setRightImageResource(R.drawable.modify_two_code_right);

        loadingDialog = LoadingDialogHelper.newInstance();
        avatarView = (CircleImageView) findViewById(R.id.modify_user_head_avatar_iv);
        nameView = (TextView) findViewById(R.id.modify_user_name_tv);


        qrView = (ImageView) findViewById(R.id.modify_user_two_code_iv);

        expirationView = (TextView) findViewById(R.id.modify_overdue_time_tv);

    }

    /**
     * 该活动Activity所有的点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The dialog already exists here because onCreate runs loadUserInfo, which builds it,
            // before any click can arrive.
            case R.id.right_layout:
                // 右边按钮：弹出保存二维码的对话框

                qrCodeDialog.show();


                break;


            default:
                break;
        }

    }

    @Override
    public void onTakePhotoClick() {

        if (user == null) {
            return;
        }
        try {
            // Saves the QR image referenced by user.getQr() into the directory from
            // DensityUtils.getQrDir, under the name "qr". An IOException is only printed.
            DensityUtils.saveQrCode(context, DensityUtils.getQrDir(context), user.getQr(), "qr");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGalleryClick() {

    }

}
