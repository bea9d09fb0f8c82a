/*
 * Shows a group's notice board with the owner's name, avatar and the notice time. Only the group
 * owner can edit it. initTitleBar reads the group id, current notice, owner id and GroupInfo from
 * the Intent, then sets the view mode from an owner check. loadOwnerInfo then fills the owner's
 * name and avatar. Taps on the title bar's right button first switch it from the edit label to the
 * finish label. A tap on the finish label closes the screen if the text is unchanged; otherwise it
 * sends a signed, encrypted modify request. On success the new text is posted on the EventBus
 * inside a PageInfo and the screen closes.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.GroupInfo;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

/**
 * 编辑群公告
 */
public class EditGroupNoticeActivity extends BaseActivity {

    private EditText contentEdit;
    private LoadingDialogHelper loadingDialog;
    private TextView timeView;
    private ImageView avatarView;
    private TextView nameView;
    private String groupId;
    private String groupNotice;
    private String ownerId;
    private GroupInfo groupInfo;
    private EMGroup group;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_notice);

        initTitleBar();
        // Must follow initTitleBar, which sets ownerId and binds nameView and avatarView used by
        // the callbacks.
        loadOwnerInfo();
    }

    private void loadOwnerInfo() {
        NoticeApi.fetchUserInfo(ownerId, new NoticeHttp.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                // With a null user the name view is left untouched and only a fallback avatar for
                // ownerId is shown.
                if(user != null){
                    nameView.setText(user.getUsername());
                    if(StringUtils.isNotEmpty(user.getAvatar())){
                        NoticeApi.displayImage("http://notice.example:81/resource/" + user.getAvatar(),avatarView);
                    }
                }else {
                    EaseUserUtils.setUserAvatar(context,ownerId,avatarView);
                }
            }

            @Override
            public void onError(final String msg) {
                // On a failed lookup the raw ownerId stands in for the name.
                nameView.setText(ownerId);
                EaseUserUtils.setUserAvatar(context,ownerId,avatarView);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 上传服务器
     */
    private void submitNotice(String data) {

        // A new dialog is created on each submission, and both callbacks dismiss this one.
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(this,null);

        JSONObject object = new JSONObject();
        object.put("id",groupId);
        object.put("noticeBoard",data);
        // The signature is computed over the plain JSON. Only afterwards is that same JSON
        // encrypted into params, so the server gets the ciphertext and a signature of the
        // plaintext.
        String signature = SignUtils.sign(object);//生成签名

        final RequestParams params = new RequestParams();
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(object.toJSONString()));//加密参数
        req.setSignature(signature);//签名

        // The whole BaseReq, with ciphertext and signature, travels as the single query parameter
        // "param".
        params.addQueryStringParameter("param", req.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/chat/modify", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> arg0) {
                loadingDialog.dismiss();
                String status = JSONObject.parseObject(arg0.result).getString("status");
                LogUtils.log("req","修改群公告=" + data + "status=" + status);
                // A status other than "0", or a missing one, is treated as a failure and only
                // shows the load_fail toast.
                if("0".equals(status)){
                    // PageInfo carries the update to EventBus subscribers: total is set to 6 and
                    // title holds the new notice text.
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setTotal(6);
                    pageInfo.setTitle(data);
                    EventBus.getDefault().post(pageInfo);
                    finish();
                }else{
                    ToastUtils.showShort(context,getString(R.string.load_fail));
                }
            }

            @Override
            public void onFailure(final HttpException error, final String msg) {
                loadingDialog.dismiss();
                ToastUtils.showShort(context,getString(R.string.load_fail));
            }
        });

    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("群公告");
        groupId = getIntent().getStringExtra("groupId");
        group = EMGroupManager.getInstance().getGroup(groupId);
        groupNotice = getIntent().getStringExtra("groupNotice");
        ownerId = getIntent().getStringExtra("ownerId");
        // groupInfo may be absent, in which case the time view keeps its layout default.
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");

        avatarView = (ImageView) findViewById(R.id.iv_mg);
        nameView = (TextView) findViewById(R.id.notice_user_name_tv);
        timeView = (TextView) findViewById(R.id.notice_time_tv);
        contentEdit = (EditText) findViewById(R.id.notice_content_et);

        if(groupInfo != null){
            timeView.setText(DensityUtils.formatTime(groupInfo.getNoticeBoardTime()));
        }
        if(!StringUtils.isEmpty(groupNotice)){
            contentEdit.setText(groupNotice);
        }

        // For the owner, an empty notice opens straight into typing under the finish label. An
        // existing notice is shown read-only under the edit label until the first tap. Non-owners
        // get no right button here and a non-focusable field.
        if(EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())){ // 如果是群主，添加右侧 “编辑” 按钮
            titleBar.setRightTvVisibility(View.VISIBLE);
            if(StringUtils.isEmpty(groupNotice)){
                titleBar.setRightText(R.string.finish);
                contentEdit.requestFocus();
                contentEdit.setFocusable(true);
            }else{
                titleBar.setRightText(R.string.edit);
                contentEdit.setFocusable(false);
                contentEdit.setFocusableInTouchMode(false);
            }
        }else{
            contentEdit.setFocusable(false);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.right_layout:
                // Every right-button tap unlocks the field, whichever label it currently shows.
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.setFocusable(true);
                contentEdit.requestFocus();
                if(!StringUtils.isEmpty(groupNotice)){
                    contentEdit.setSelection(groupNotice.length());
                }
                // The mode is read back from the label. Text "完成" means this is the confirming
                // tap; any other label is the first tap and just switches to the finish label.
                if("完成".equals(titleBar.getRightText())){
                    // The trimmed input is compared with the untrimmed original. For example,
                    // original "abc" and input "abc " close without a request. A null original
                    // never matches, so even empty input is sent.
                    if(contentEdit.getText().toString().trim().equals(groupNotice)){
                        finish();
                    }else{
                        LogUtils.log("req","修改的公告内容==" + contentEdit.getText().toString());
                        // The untrimmed text is what gets submitted.
                        submitNotice(contentEdit.getText().toString());
                    }
                }else{
                    titleBar.setRightText(R.string.finish);
                }

                break;
        }
    }
}
