/*
 * Shows a chat group's QR code page and lets the user save the QR image. onCreate first runs
 * initTitleBar, which reads the "groupId" and "groupInfo" intent extras, looks up the EMGroup,
 * builds the options menu and binds the views. updateViews then fills those views, so it must run
 * after initTitleBar. Tapping the title bar's right area opens the menu, whose take-photo entry is
 * relabelled to save the QR image through onTakePhotoClick.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.GroupInfo;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;

import java.io.IOException;

/**
 * @描述：群二维码
 */

public class GroupTwoCodeActivity extends BaseActivity implements PhotoPickerDialog.PhotoPickerCallback {
    private LoadingDialogHelper popupDialog;
    private GroupInfo groupInfo;
    private PhotoPickerDialog optionsMenu;
    private EMGroup group;                               //群组对象
    private String groupId;                              //群id
    private String groupName;                            //群名
    private TextView groupNameView;                      //群名
    private ImageView qrImageView;                       //群二维码
    private TextView overdueTimeView;                    //过期时间
    private TextView scanAddView;                        //扫码加入提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_two_code);
        initTitleBar();
        // 显示二维码详情
        updateViews();
    }

    /**
     * groupInfo may be absent from the intent; then the expiry line and QR image keep their layout
     * defaults while the group name is still set. The QR image is only requested when the record
     * names a QR file, which is appended to the server's resource path.
     */
    private void updateViews() {
        if (groupInfo != null) {
            overdueTimeView.setText("过期时间：" + DensityUtils.formatDateTime(groupInfo.getQrExpirationTime()));
            if (!StringUtils.isEmpty(groupInfo.getQr())) {
                NoticeApi.displayImage("http://notice.example:81/resource/" + groupInfo.getQr(), qrImageView);
            }
        }
        // Overwrites the text set from groupName in initTitleBar with the name held by the EMGroup
        // looked up from the intent's group id.
        groupNameView.setText(group.getGroupName());
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("群二维码");
        setRightIvVisibility(View.VISIBLE);
        setRightTvVisibility(View.GONE);
        groupId = getIntent().getStringExtra("groupId");            //得到群id
        group = EMGroupManager.getInstance().getGroup(groupId);
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        optionsMenu = new PhotoPickerDialog(context).build();
        optionsMenu.setCallback(this);
        // The gallery entry is hidden and the take-photo entry relabelled, so the menu only offers
        // saving the QR code; that is why onGalleryClick is left empty.
        optionsMenu.setGalleryVisibility(View.GONE);
        optionsMenu.setTakePhotoText("保存群二维码");
        titleBar.setRightImageResource(R.drawable.modify_two_code_right);
        groupNameView = (TextView) findViewById(R.id.org_name_tv);
        qrImageView = (ImageView) findViewById(R.id.org_two_code_iv);
        overdueTimeView = (TextView) findViewById(R.id.org_overdue_time_tv);
        scanAddView = (TextView) findViewById(R.id.scan_code_add_tv);
        scanAddView.setText("扫一扫，加入群");
        groupNameView.setText(groupName);    //设置群名称
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_layout:
                optionsMenu.show();
                break;
        }
    }

    @Override
    public void onGalleryClick() {

    }


    @Override
    public void onTakePhotoClick() {
        // Without the group record there is no QR file name to save, so the tap does nothing.
        if (groupInfo == null) {
            return;
        }
        LogUtils.log("req", "org.getQr()===" + groupInfo.getQr());
        try {
            // Saves the QR file named in groupInfo into the app cache directory under the name
            // "qr"; an I/O failure is only printed, with no message to the user.
            DensityUtils.saveImage(context, DensityUtils.getCacheDir(context), groupInfo.getQr(), "qr");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
