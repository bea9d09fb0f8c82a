/*
 * Displays one organization request passed in as the serializable extra "userOrganReview" and lets
 * a reviewer act on it. initViews shows the applicant's name and avatar, a description that
 * depends on recognisedAdmin and auth, and either an action button for pending requests or a final
 * status. Pressing the button either opens LaunchAuthActivity for the request's organization or
 * shows an approve/reject dialog. That dialog calls submitReview, which signs and encrypts the
 * decision, posts it with NoticeHttp, and closes the screen when the server reports status "0".
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.UserOrganizationReview;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 查看认证信息界面
 */

public class LookAuthActivity extends BaseActivity {
    /**
     * When the extra is missing this stays null, and the whole review block is hidden instead of
     * filled.
     */
    private UserOrganizationReview review;
    private RelativeLayout reviewLayout;

    private LinearLayout organLayout;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView contentText;

    private LinearLayout authLayout;
    private TextView authButton;
    private TextView authStatusText;

    private LinearLayout authManagerLayout;
    private TextView leaderNameText;
    private TextView leaderTelephoneText;
    private TextView leaderMobileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_auth);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle("认证");
        review = (UserOrganizationReview) getIntent().getSerializableExtra("userOrganReview");

        reviewLayout = (RelativeLayout) findViewById(R.id.rl_qytxl);
        organLayout = (LinearLayout) findViewById(R.id.ll_qytxl);
        avatarView = (CircleImageView) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);

        authLayout = (LinearLayout) findViewById(R.id.ll_auth);
        authButton = (TextView) findViewById(R.id.btn_auth);
        authStatusText = (TextView) findViewById(R.id.tv_auth);

        authManagerLayout = (LinearLayout) findViewById(R.id.auth_manager_ll);
        leaderNameText = (TextView) findViewById(R.id.leader_name_tv);
        leaderTelephoneText = (TextView) findViewById(R.id.leader_telephone_tv);
        leaderMobileText = (TextView) findViewById(R.id.leader_mobile_tv);

        if (review == null) {
            reviewLayout.setVisibility(View.GONE);
        } else {
            nameText.setText(review.getUser().getUsername());
            if (!StringUtils.isEmpty(review.getUser().getAvatar())) {
                // The avatar is loaded only when the applicant has a non-empty avatar path, which
                // is appended to the server's resource base address.
                NoticeApi.displayAvatar("http://app-server.example:81/resource/" +
                        review.getUser().getAvatar(), avatarView);
            }
            organLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LookMemberInfoActivity.class);
                    // Tapping the applicant row opens that user's member page with the user's uid.
                    intent.putExtra("id", review.getUser().getUid());
                    startActivity(intent);
                }
            });
            //recognisedAdmin为1时是认证管理员的申请
            if (review.getRecognisedAdmin() == 1) {
                authManagerLayout.setVisibility(View.VISIBLE);
                // For certification requests the leader's full name, landline and mobile numbers
                // come straight from the review.
                leaderNameText.setText("姓名全称：" + review.getName());
                leaderTelephoneText.setText("座机号码：" + review.getTelephone());
                leaderMobileText.setText("手机号码：" + review.getMobilePhone());

                // The organization path's commas become a full-width "＞", so a subName of "A,B,C"
                // shows as "A＞B＞C". setHint makes the text visible only while the view's own text
                // is empty.
                contentText.setHint("[" + review.getParent().getSubName().replaceAll(",", "＞")
                        + "]申请[" + review.getOrganName() + "]认证");
            } else {
                authManagerLayout.setVisibility(View.GONE);
                // For ordinary requests, auth 0 describes joining the unit, 1 describes becoming
                // its manager, and any other value leaves an empty hint.
                if (review.getAuth() == 0) {
                    contentText.setHint("申请加入单位[" + review.getParent().getSubName().replaceAll(",", "＞") + "]");
                } else if (review.getAuth() == 1) {
                    contentText.setHint("申请成为单位[" + review.getParent().getSubName().replaceAll(",", "＞") + "]管理员");
                } else {
                    contentText.setHint("");
                }
            }
            //显示认证按钮
            if (review.getStatus() == 0 && review.getRecognisedAdmin() == 1) {
                authLayout.setVisibility(View.VISIBLE);
                authStatusText.setVisibility(View.GONE);
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("认证");
            } else if (review.getStatus() == 0 && review.getRecognisedAdmin() != 1) {
                authLayout.setVisibility(View.VISIBLE);
                authStatusText.setVisibility(View.GONE);
                authButton.setVisibility(View.VISIBLE);
                authButton.setText("审核");
            } else if (review.getStatus() == 2) { //申请被拒绝
                authLayout.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                authStatusText.setHint("已被拒绝");
                authStatusText.setVisibility(View.VISIBLE);
            } else {  //申请已通过
                authLayout.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                authStatusText.setHint("已通过");
                authStatusText.setVisibility(View.VISIBLE);
            }
            // The listener is attached in every case, but it acts only on pending requests because
            // the button is hidden for the others.
            authButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only pending requests react to the button.
                    if (review.getStatus() == 0) {
                        LogUtils.log("req", "getIsApprove=" + review.getIsApprove());
                        // For certification requests, isApprove "0" or "2" opens the applicant-side
                        // status screen for the organization instead of the approve/reject dialog.
                        if (review.getRecognisedAdmin() == 1 && "0".equals(review.getIsApprove())) {
                            Intent intent = new Intent(context, LaunchAuthActivity.class);
                            intent.putExtra("organId", review.getOrganId());
                            startActivity(intent);
                        } else if (review.getRecognisedAdmin() == 1 && "2".equals(review.getIsApprove())) {
                            Intent intent = new Intent(context, LaunchAuthActivity.class);
                            intent.putExtra("organId", review.getOrganId());
                            startActivity(intent);
                        } else { //审核对话框
                            new AlertDialog.Builder(context).setTitle("审核").setIcon(
                                    android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("审核通过", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The positive button sends 0 and the negative button
                                            // sends 1. These values are separate from the review's
                                            // own status codes, where 0 means pending.
                                            submitReview(review, 0);
                                        }
                                    }).setNegativeButton("审核不通过", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitReview(review, 1);
                                }
                            }).show();
                        }
                    }
                }
            });
        }
    }

    //提交审核结果（status:0-审核通过，1-审核不通过）
    private void submitReview(UserOrganizationReview review, int status) {
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        // Both values are sent as strings by appending "".
        jsonObject.put("userOrgReviewId", review.getId() + "");
        jsonObject.put("status", status + "");
        // The signature is taken over the plain JSON, while the request carries the encrypted copy
        // alongside it.
        String signature = SignUtils.sign(jsonObject);
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
        req.setSignature(signature);
        // The wrapped request travels as the single query parameter "param", even though it is
        // sent with post.
        params.addQueryStringParameter("param", req.toJsonString());
        LogUtils.log("req", "审核通过请求参数param" + req.toJsonString());

        NoticeHttp.post("http://app-server.example:81/ens/api/recognised/v3/review",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.log("req", "审核通过或不通过成功了" + responseInfo.result);
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                            String code = jsonObject.getString("status");
                            // Only status "0" closes the screen. Any other status, or an empty
                            // body, leaves it open with no message.
                            if ("0".equals(code)) {
                                // Finishing returns to the previous screen without passing back a
                                // result.
                                LookAuthActivity.this.finish();
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.log("req", "审核通过或不通过失败了" + s);
                        // Transport failures show the error text that NoticeHttp passes in.
                        MessageUtils.showError(context, s);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

}
