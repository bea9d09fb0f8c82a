/*
 * Edits one member's record in an organization: user type (auth), job level, job position, office
 * phone and leader mode, and can also delete the record. initTitleBar reads the "organization" and
 * "parameter" extras and binds the views. fillForm copies the record into the fields and labels,
 * and loadTopOrgs fills the department field from the server. The auth and jobTitle fields change
 * through two picker screens handled in onActivityResult, and leaderMode changes through the
 * checkbox listener. save() sends these fields, not the label texts, together with the edited text
 * boxes. deleteMember runs only after the confirmation dialog's OK.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑成员
 */
public class EditMemberActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * 0 or 1, kept in sync with leaderModeCheck by onCheckedChanged and sent as
     * "leadershipPattern".
     */
    int leaderMode;
    private CircleImageView headerView;
    private TextView userNameView;
    private TextView sexView;
    private RelativeLayout orgAuthLayout;
    private TextView userTypeView;
    private CheckBox leaderModeCheck;
    private RelativeLayout jobLevelLayout;
    private TextView jobLevelView;
    private EditText jobPositionEdit;
    private EditText deptEdit;
    private EditText officePhoneEdit;
    private TextView deleteView;
    private LoadingDialogHelper loadingDialog;
    private Organization organization;
    /**
     * User-type code: 0 普通用户, 1 管理员, 2 发报员, as mapped in fillForm and onActivityResult. It becomes
     * -1 when a picker result lacks the "auth" extra.
     */
    private int auth;
    /**
     * Job-level code 0–3, labelled in onActivityResult as 成员, 负责人 正, 负责人 副, 其他领导.
     */
    private int jobTitle;
    private UserOrganization userOrganization;
    /**
     * Replaced wholesale by the parsed server list in loadTopOrgs rather than added to.
     */
    List<Organization> organizations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);
        // initTitleBar must run first because it binds every view and reads userOrganization and
        // organization, which fillForm and loadTopOrgs both dereference.
        initTitleBar();
        fillForm();
        loadTopOrgs();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void fillForm() {
        // Without a "parameter" extra the fields keep their defaults and the labels stay empty, so
        // save() stops at its first check.
        if (userOrganization != null) {
            auth = userOrganization.getAuth();
            jobTitle = userOrganization.getJobTitle();
            leaderMode = userOrganization.getLeadershipPattern();
            // An auth outside 0–2 leaves the user-type label empty.
            if (auth == 0) {
                userTypeView.setText("普通用户");
            } else if (auth == 1) {
                userTypeView.setText("管理员");
            } else if (auth == 2) {
                userTypeView.setText("发报员");
            }
            userNameView.setText(userOrganization.getUser().getUsername());
            officePhoneEdit.setText(userOrganization.getUser().getOfficePhone());
            // Sex 1 shows 女; any other value shows 男. The same test picks the icon below.
            sexView.setText(userOrganization.getUser().getSex() == 1 ? "女" : "男");

            // setCompoundDrawables draws a drawable using its bounds, so each icon gets its
            // intrinsic minimum size first.
            Drawable drawableWoman = getResources().getDrawable(R.drawable.edit_member_woman_icon);
            drawableWoman.setBounds(0, 0, drawableWoman.getMinimumWidth(), drawableWoman.getMinimumHeight());
            Drawable drawableMan = getResources().getDrawable(R.drawable.edit_member_man_icon);
            drawableMan.setBounds(0, 0, drawableMan.getMinimumWidth(), drawableMan.getMinimumHeight());
            if (userOrganization.getUser().getSex() == 1) {
                sexView.setCompoundDrawables(null, null, drawableWoman, null);
            } else {
                sexView.setCompoundDrawables(null, null, drawableMan, null);
            }

            if (StringUtils.isNotEmpty(userOrganization.getUser().getAvatar())) {
                NoticeApi.displayImage("http://notice.example:81/resource/" + userOrganization.getUser().getAvatar(), headerView);
            }
            // The checkbox listener is already registered, so a state change here also runs
            // onCheckedChanged, which rewrites leaderMode with the same value. A pattern other
            // than 0 or 1 leaves the box as laid out.
            if (userOrganization.getLeadershipPattern() == 0) {
                leaderModeCheck.setChecked(false);
            } else if (userOrganization.getLeadershipPattern() == 1) {
                leaderModeCheck.setChecked(true);
            }
            if (StringUtils.isNotEmpty(userOrganization.getJobPosition())) {
                jobPositionEdit.setText(userOrganization.getJobPosition());
            }
            if (StringUtils.isNotEmpty(userOrganization.getJobTitleStr())) {
                jobLevelView.setText(userOrganization.getJobTitleStr());
            }
        }
    }

    /**
     * 获取用户所属的顶级部门并显示
     */
    public void loadTopOrgs() {
        RequestParams params = new RequestParams();
        // The current user id and the organization id select the data. The timestamp parameter
        // makes each request URL distinct.
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("organizationId", "" + organization.getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.log("req", "部门信息===" + response.result);
                try {
                    // The list is cleared first. An empty response therefore leaves it empty, and
                    // the department field is left unchanged.
                    organizations.clear();
                    if (StringUtils.isNotEmpty(response.result)) {
                        organizations = Organization.jsonToArray(response.result, 0);
                    }
                    if (organizations.size() > 0) {
                        // Names are joined with commas and the trailing comma is removed. For
                        // example, orgs "A" and "B" give "A,B," and then "A,B".
                        StringBuffer sb = new StringBuffer();
                        for (Organization org : organizations) {
                            sb.append(org.getName() + ",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        // "无" appears only when the joined text is empty, such as a single
                        // organization whose name is "".
                        if (!StringUtils.isEmpty(sb.toString())) {
                            deptEdit.setText(sb.toString());
                        } else {
                            deptEdit.setText("无");
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // The instance that save() shows and dismisses.
        loadingDialog = new LoadingDialogHelper();
        titleBar.setTitle("编辑成员");
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.ok);
        // The caller has to supply "organization"; loadTopOrgs reads its id without a null check.
        organization = (Organization) getIntent().getSerializableExtra("organization");
        userOrganization = (UserOrganization) getIntent().getSerializableExtra("parameter");
        LogUtils.log("req", "获取到的编辑成员信息==" + JSONObject.toJSONString(userOrganization));

        headerView = (CircleImageView) findViewById(R.id.edit_member_header_iv);
        userNameView = (TextView) findViewById(R.id.edit_member_user_name_tv);
        sexView = (TextView) findViewById(R.id.edit_member_user_sex_tv);
        orgAuthLayout = (RelativeLayout) findViewById(R.id.edit_member_org_auth_rl);
        userTypeView = (TextView) findViewById(R.id.edit_member_user_type_tv);
        leaderModeCheck = (CheckBox) findViewById(R.id.edit_member_leader_mode_cb);
        jobLevelLayout = (RelativeLayout) findViewById(R.id.edit_member_job_level_rl);
        jobLevelView = (TextView) findViewById(R.id.edit_member_job_level_tv);
        jobPositionEdit = (EditText) findViewById(R.id.edit_member_job_position_tv);
        deptEdit = (EditText) findViewById(R.id.edit_member_dept_tv);
        officePhoneEdit = (EditText) findViewById(R.id.edit_member_office_tel_tv);
        deleteView = (TextView) findViewById(R.id.edit_member_delete_tv);

        orgAuthLayout.setOnClickListener(this);
        jobLevelLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Clicks on the three rows go to onClick; the checkbox goes to onCheckedChanged.
        leaderModeCheck.setOnCheckedChangeListener(this);
    }

    private void deleteMember() {
        // A local dialog per delete, separate from the one save() uses.
        final LoadingDialogHelper loading = new LoadingDialogHelper();
        loading.show(context, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        // "ids" takes the id of the UserOrganization record, not the user's id.
        params.addQueryStringParameter("ids", "" + userOrganization.getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/userOrgDelete", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loading.dismiss();
                try {
                    // The server signals success with the plain body "200". Any other body is
                    // shown as a toast and the screen stays open.
                    if ("200".equals(response.result)) {
                        finish();
                    } else {
                        ToastUtils.showShort(context, response.result);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                ToastUtils.showShort(context, "删除失败");
                loading.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.edit_member_org_auth_rl:
                // Members cannot change their own auth: the record's user id is compared with the
                // logged-in id from PrefsManager.
                if (userOrganization != null && userOrganization.getUser().getId().longValue() == PrefsManager.getInstance().getId().longValue()) {
                    ToastUtils.showShort(context, "不能编辑自己的权限");
                } else {
                    intent = new Intent(context, OrganizationAuthActivity.class);
                    intent.putExtra("auth", auth);
                    // The picker is expected to reply with resultCode 1 and an "auth" extra;
                    // onActivityResult ignores the request code 2.
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.edit_member_job_level_rl:
                intent = new Intent(this, ModifyJobLevelActivity.class);
                // Passes the current job-level label. "comein" names this screen to the picker,
                // which must reply with resultCode 3 and a "level" extra.
                intent.putExtra("jobLevel", jobLevelView.getText().toString());
                intent.putExtra("comein", "EditMemberActivity");
                startActivityForResult(intent, 3);
                break;
            case R.id.right_layout:
                save();
                break;
            case R.id.edit_member_delete_tv:
                // The member is deleted only from the dialog's OK callback; cancel does nothing.
                CommonDialog commonDialog = new CommonDialog(this).build();
                commonDialog.setTitleVisibility(View.VISIBLE);
                commonDialog.setTitleText("确定删除此成员吗？");
                commonDialog.setCallback(new CommonDialog.CommonDialogCallback() {
                    @Override
                    public void onOkClick() {
                        deleteMember();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                commonDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatch uses resultCode alone. data is read only for codes 1 and 3, so other results,
        // such as a cancel, leave the form as it was.
        if (resultCode == 1) {
            // A missing extra yields -1, which matches none of the branches below, so the label is
            // left as it was.
            auth = data.getIntExtra("auth", -1);
            if (auth == 0) {
                userTypeView.setText("普通用户");
            } else if (auth == 1) {
                userTypeView.setText("管理员");
            } else if (auth == 2) {
                userTypeView.setText("发报员");
            }
        } else if (resultCode == 3) {
            // The same applies here: -1 or a value above 3 leaves the job-level label as it was.
            jobTitle = data.getIntExtra("level", -1);
            if (jobTitle == 0) {
                jobLevelView.setText("成员");
            } else if (jobTitle == 1) {
                jobLevelView.setText("负责人 正");
            } else if (jobTitle == 2) {
                jobLevelView.setText("负责人 副");
            } else if (jobTitle == 3) {
                jobLevelView.setText("其他领导");
            }
        }
    }


    private void save() {

        // The checks look at the label texts, so a value counts as chosen once its label has text.
        if (StringUtils.isEmpty(userTypeView.getText().toString())) {
            ToastUtils.showShort(EditMemberActivity.this, "请选择单位权限!");
            return;
        }
        if (StringUtils.isEmpty(jobLevelView.getText().toString())) {
            ToastUtils.showShort(EditMemberActivity.this, "请选择职级!");
            return;
        }
        if (StringUtils.isEmpty(jobPositionEdit.getText().toString())) {
            ToastUtils.showShort(EditMemberActivity.this, "请选择职务!");
            return;
        }

        // The body parameters are encoded as UTF-8, which carries the Chinese text fields.
        final RequestParams params = new RequestParams("utf-8");

        // "id" is the UserOrganization record id. "userId" below is the logged-in user making the
        // change.
        params.addBodyParameter("id", "" + userOrganization.getId());
        params.addBodyParameter("auth", "" + auth);
        params.addBodyParameter("officePhone", officePhoneEdit.getText().toString());
        params.addBodyParameter("jobPosition", jobPositionEdit.getText().toString());
        params.addBodyParameter("jobTitle", "" + jobTitle);

        // The username is taken from the display label, which is filled only by fillForm.
        params.addBodyParameter("username", userNameView.getText().toString().trim());
        params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addBodyParameter("leadershipPattern", "" + leaderMode);
        params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        LogUtils.log("req", "auth=" + auth + "jobTitle=" + jobTitle + "leaderMode==" + leaderMode);
        loadingDialog.show(context, "数据保存中...");
        NoticeHttp.post("http://notice.example:81/ens/contacts/organization/open/jsonedit", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                LogUtils.log("req", "保存成员信息请求参数=" + this.getRequestUrl() + "params=" + params.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                loadingDialog.dismiss();
                // As with delete, only the exact body "200" counts as success.
                if ("200".equals(response.result)) {
                    ToastUtils.showShort(context, "保存成功！");
                    // Flags HomeOrganizationActivity to reload its data.
                    HomeOrganizationActivity.isPendingReload = true;
                    // When the member ends up with auth 1, any of the three screens still open
                    // through their static references are closed as well.
                    if (auth == 1) {
                        if (ContactUnitAndDeptMannagerActivity.activity != null) {
                            ContactUnitAndDeptMannagerActivity.activity.finish();
                        }
                        if (ContactDeptMannagerActivity.instance != null) {
                            ContactDeptMannagerActivity.instance.finish();
                        }
                        if (HomeOrganizationActivity.currentActivity != null) {
                            HomeOrganizationActivity.currentActivity.finish();
                        }
                    }

                    finish();
                } else {
                    // A non-"200" body is passed to showTranslated as the message.
                    ToastUtils.showTranslated(context, response.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showShort(context, "保存失败！");
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the checkbox to the 0/1 code that save() sends; it also fires when fillForm changes
        // the box.
        if (isChecked) {
            leaderMode = 1;
        } else {
            leaderMode = 0;
        }
    }
}
