/*
 * Collects a name and a visibility choice for a new internal organization, posts them to the
 * server, and returns the name to the caller on success. The optional parent organization arrives
 * in onCreate as the "parameter" extra. initTitleBar looks up the views and builds the progress
 * dialog, so it must run before any click handler or save. The visibility choice lives in the tag
 * of visibilityView as an index into visibilityOptions, and save reads that tag rather than
 * visibilityIndex. Both hardware back and title-bar back ask for confirmation only while the name
 * field holds text.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Metadata;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 功能：创建内部机构
 */
public class AddDepartmentActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = AddDepartmentActivity.class.getName();

    private EditText nameEditText;
    private TextView visibilityView;
    /**
     * Stays null when the launching intent has no "parameter" extra; save then sends neither
     * parentId nor visibility.
     */
    Organization parentOrganization = null;
    Metadata metadata = null;
    private final static int REQUEST_CODE_METADATA = 1;
    private ProgressDialog progressDialog;
    /**
     * Scratch index used while the visibility dialog is open; only a confirmed choice is copied
     * into the tag of visibilityView, which holds the value that is sent.
     */
    int visibilityIndex = 0;
    /**
     * The position in this array is the visibility value sent to the server, so reordering the
     * entries changes what each label means; index 0 is the default shown on open.
     */
    final String[] visibilityOptions = {"都可见", "上级不可见  ", "下级不可见", "上下级不可见"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_department);
        // The extra is cast to Organization, so a caller passing another Serializable type under
        // "parameter" fails here with a ClassCastException.
        if (getIntent().getSerializableExtra("parameter") != null) {
            parentOrganization = (Organization) getIntent().getSerializableExtra("parameter");
        }
        initTitleBar();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        titleBar.setTitle("新建内部机构");
        setRightIvVisibility(View.GONE);
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.save);

        // These lookups and the progress dialog are set up here rather than in onCreate, so save
        // and the dialogs depend on initTitleBar having run first.
        nameEditText = (EditText) findViewById(R.id.et_name);
        visibilityView = (TextView) findViewById(R.id.tv_visibility);
        visibilityView.setText(visibilityOptions[visibilityIndex]);
        visibilityView.setTag(visibilityIndex);

        progressDialog = new ProgressDialog(this);
    }

    protected void bindListeners()
    {
        findViewById(R.id.rl_visibility).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: right_layout starts save, and the metadata row opens
        // MetadataActivity and waits for its result under REQUEST_CODE_METADATA.
        switch (v.getId()) {
            case R.id.rl_name:
                showEditDialog(nameEditText);
                break;
            case R.id.rl_visibility:
                showVisibilityDialog();
                break;
            case R.id.right_layout:
                save();
                break;
            case R.id.rl_metadata:
                Intent intent = new Intent(this, MetadataActivity.class);
                intent.putExtra("type", "organization_club_level");
                startActivityForResult(intent, REQUEST_CODE_METADATA);
                break;
            case R.id.rl_region:
                intent = new Intent(this, RegionActivity.class);
                intent.putExtra("type", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void showVisibilityDialog() {
        // Resets the scratch index from the tag so that a selection tapped and then cancelled is
        // not carried into this dialog. For example, with tag 0, tapping item 2 and pressing
        // cancel leaves the tag at 0, and the dialog reopens on item 0.
        visibilityIndex = Integer.parseInt(visibilityView.getTag().toString());
        new AlertDialog.Builder(this).setTitle("请选择内部机构可见性")
                .setSingleChoiceItems(visibilityOptions, Integer.parseInt(visibilityView.getTag().toString()), new DialogInterface.OnClickListener() { // 设置默认选中的选项
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a radio item only records the index; nothing is shown or saved
                        // until the positive button is pressed.
                        visibilityIndex = which;
                    }
                }
        ).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Text and tag are updated together, so the label shown and the value save sends
                // stay in step.
                visibilityView.setText(visibilityOptions[visibilityIndex]);
                visibilityView.setTag(visibilityIndex);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    public void showEditDialog(final TextView textView) {
        final EditText editText = new EditText(this);
        // The new EditText starts empty, so inserting at its selection end pre-fills it with the
        // current text of the target view.
        editText.getText().insert(editText.getSelectionEnd(), textView.getText());
        new AlertDialog.Builder(this).setTitle(getString(R.string.tip_please_enter)).setView(editText)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = editText.getEditableText().toString();
                                textView.setText(value);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * 保存
     */
    public void save() {
        // An empty name stops the save before any request is built or the progress dialog is
        // shown.
        if (!StringUtils.isNotEmpty(nameEditText.getText().toString())) {
            ToastUtils.showShort(this, "内部机构名称不能为空!");
            return;
        }

        RequestParams params = new RequestParams("utf-8");
        // Visibility is sent only together with a parent id; without a parent the request carries
        // only the name, user id and timestamp.
        if (parentOrganization != null) {
            params.addBodyParameter("parentId", "" + parentOrganization.getId());
            params.addBodyParameter("visibility", visibilityView.getTag().toString());
        }

        params.addBodyParameter("name", nameEditText.getText().toString());
        params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
        // The current time makes each request's parameters differ from the previous one.
        params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());

        // Every callback below cancels this dialog, and the success path does so in finally, so
        // the dialog does not stay on screen once the request ends.
        progressDialog.setMessage("数据保存中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        NoticeHttp.post("http://api.example:81/ens/contacts/organization/open/addOrg", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Success means only a response body exactly equal to "200"; any other body,
                    // including an empty one, shows the failure toast and keeps the screen open.
                    if ("200".equals(responseInfo.result)) {
                        ToastUtils.showShort(context, "保存为内部机构成功！");
                        // The caller receives the entered name under the "data" extra together
                        // with RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("data", nameEditText.getText().toString()));
                        finish();
                    } else {
                        ToastUtils.showShort(context, "保存为内部机构失败！");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                } finally {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled() {
                progressDialog.cancel();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, s, e);
                progressDialog.cancel();
                // The failure text from the HTTP layer is shown to the user as well as logged.
                MessageUtils.show(context, s);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only while the name is non-empty; a changed visibility on its own
        // still exits directly.
        if (hasInput()) {
            new AlertDialog.Builder(context)
                    .setTitle("确定要放弃该操作吗?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    exitWithoutConfirm();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
        } else {
            exitWithoutConfirm();
        }
    }

    /**
     * Calls the base implementation directly, so confirming in the dialog does not re-enter the
     * override above and show the dialog again.
     */
    private void exitWithoutConfirm() {
        super.onBackPressed();
    }

    @Override
    public void back(final View view) {
        if (hasInput()) {
            new AlertDialog.Builder(context)
                    .setTitle("确定要放弃该操作吗?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onRewriteBack(view);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();
        } else {
            onRewriteBack(view);
        }
    }

    /**
     * Plays the same role as exitWithoutConfirm for the title-bar back action: it goes straight to
     * the base back, bypassing the confirmation in back.
     */
    public void onRewriteBack(View view) {
        super.back(view);
    }

    private boolean hasInput() {
        return StringUtils.isNotEmpty(nameEditText.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
