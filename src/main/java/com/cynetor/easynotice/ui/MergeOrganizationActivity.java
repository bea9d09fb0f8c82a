/*
 * Collects settings for merging two organizations under a parent and posts them to the server. The
 * settings are a new name, short name, club-level metadata, region, visibility, and the merged and
 * merging organizations. Names use input dialogs, visibility a single-choice dialog, and metadata
 * and the two organizations come from child activities through onActivityResult. Region arrives
 * through a static field on DemoApplication that onStart reads. Chosen ids live in each TextView's
 * tag, with an empty string meaning nothing chosen; save validates them and, on a "200" body,
 * returns the new name and finishes.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Metadata;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class MergeOrganizationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MergeOrganizationActivity.class.getName();
    /**
     * Request codes that tell the three onActivityResult returns apart.
     */
    private static final int REQUEST_METADATA = 0;
    private static final int REQUEST_MERGED_ORG = 1;
    private static final int REQUEST_MERGING_ORG = 2;

    private TextView nameTv;
    private TextView shortNameTv;
    private TextView metadataTv;
    private TextView regionTv;
    private TextView visibilityTv;
    private TextView mergedOrgTv;
    private TextView mergingOrgTv;

    /**
     * Parent organization from the "parameter" extra; it is handed to both organization pickers
     * and its id is sent as parentId.
     */
    Organization organization = null;

    Metadata metadata = null;

    /**
     * Index into visibilityOptions, starting at 1; the confirmed index is stored in the visibility
     * tag and sent as quanxian, e.g. the default sends "1".
     */
    int visibilityIndex = 1;
    /**
     * Option order matters: the position of the chosen option, not its text, is what save sends.
     */
    final String[] visibilityOptions = {"公开", "局部", "保护" ,"私有"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_organization);
        if(null != getIntent().getSerializableExtra("parameter"))
            organization = (Organization)getIntent().getSerializableExtra("parameter");
        // Clears any region left by another screen so onStart does not show a stale one.
        DemoApplication.currentRegion = null;
        bindViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A region stored in the static field while this screen was hidden is shown here, its id
        // kept in the tag, and the field cleared so it applies only once.
        if (DemoApplication.currentRegion != null) {
            regionTv.setText(DemoApplication.currentRegion.getAddress());
            regionTv.setTag(DemoApplication.currentRegion.getId());
            DemoApplication.currentRegion = null;
        }
    }

    protected void bindViews() {
        nameTv = (TextView) findViewById(R.id.tv_name);
        shortNameTv = (TextView) findViewById(R.id.tv_name_short);
        metadataTv = (TextView) findViewById(R.id.tv_metadata);
        // Empty tags mark values not yet chosen; save treats a blank tag as missing.
        metadataTv.setTag("");
        regionTv = (TextView) findViewById(R.id.tv_region);
        regionTv.setTag("");
        visibilityTv = (TextView) findViewById(R.id.tv_visibility);
        visibilityTv.setText(visibilityOptions[visibilityIndex]);
        // The tag holds the Integer index that showVisibilityDialog parses to preselect the
        // current option.
        visibilityTv.setTag(visibilityIndex);
        mergingOrgTv = (TextView) findViewById(R.id.tv_merging_org);
        mergingOrgTv.setTag("");
        mergedOrgTv = (TextView) findViewById(R.id.tv_merged_org);
        mergedOrgTv.setTag("");
    }

    protected void bindListeners() {
        findViewById(R.id.rl_name).setOnClickListener(this);
        findViewById(R.id.rl_name_short).setOnClickListener(this);
        findViewById(R.id.rl_metadata).setOnClickListener(this);
        findViewById(R.id.rl_region).setOnClickListener(this);
        findViewById(R.id.rl_visibility).setOnClickListener(this);
        findViewById(R.id.rl_merged_org).setOnClickListener(this);
        findViewById(R.id.rl_merging_org).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_name:
                showEditDialog(nameTv);
                break;
            case R.id.rl_visibility:
                showVisibilityDialog();
                break;
            case R.id.rl_name_short:
                showEditDialog(shortNameTv);
                break;
            case R.id.rl_metadata:
                Intent intent = new Intent(this, MetadataActivity.class);
                intent.putExtra("type", "organization_club_level");
                startActivityForResult(intent, REQUEST_METADATA);
                break;
            case R.id.rl_region:
                Intent intent1 =new Intent(this, RegionActivity.class);
                intent1.putExtra("type", true);
                startActivity(intent1);
                break;
            case R.id.rl_merged_org:
                Intent intent2 = new Intent(this, SelectOrganizationActivity.class);
                // Both rows open the same picker with the parent organization; only the request
                // code decides which row receives the choice.
                intent2.putExtra("parameter",organization);
                startActivityForResult(intent2, REQUEST_MERGED_ORG);
                break;
            case R.id.rl_merging_org:
                Intent intent3 = new Intent(this, SelectOrganizationActivity.class);
                intent3.putExtra("parameter",organization);
                startActivityForResult(intent3, REQUEST_MERGING_ORG);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled picker leaves the earlier text and tag unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_METADATA:
                    // Each picker returns its choice in the "parameter" extra; the display text
                    // goes to the view and the id to its tag.
                    metadata = (Metadata) data.getSerializableExtra("parameter");
                    metadataTv.setText(metadata.getMetadataValue());
                    metadataTv.setTag(metadata.getId());
                    break;
                case REQUEST_MERGED_ORG:
                    Organization organization1 = (Organization) data.getSerializableExtra("parameter");
                    mergedOrgTv.setText(organization1.getName());
                    mergedOrgTv.setTag(organization1.getId());
                    break;
                case REQUEST_MERGING_ORG:
                    Organization organization2 = (Organization) data.getSerializableExtra("parameter");
                    mergingOrgTv.setText(organization2.getName());
                    mergingOrgTv.setTag(organization2.getId());
                    break;
                default:
                    break;
            }
        }
    }

    private void showVisibilityDialog() {
        AlertDialog alert = new AlertDialog.Builder(this).setTitle("请选择单位权限")
            .setSingleChoiceItems(visibilityOptions, Integer.parseInt(visibilityTv.getTag().toString()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Tapping an item only records the index; the view and tag change on confirm.
                    visibilityIndex = which;
                }
            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    visibilityTv.setText(visibilityOptions[visibilityIndex]);
                    visibilityTv.setTag(visibilityIndex);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create();
        alert.show();
    }

    public void showEditDialog(final TextView target){
        final EditText input = new EditText(this);
        // The input starts with the target's current text, so editing begins from the shown value.
        input.getText().insert(input.getSelectionEnd(), target.getText());
        new AlertDialog.Builder(this).setTitle(getString(R.string.tip_please_enter)).setView(input)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getEditableText().toString();
                        target.setText(name);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    public void save(View view) {
        // Checks run in order and the first failure shows its toast and stops; name, visibility
        // and both organization tags are required, and short name, metadata and region are not
        // part of the request.
        if(!StringUtils.isNotBlank(nameTv.getText().toString())){
            ToastUtils.showShort(this,"新的单位名称不能为空!");
            return;
        }
        if(!StringUtils.isNotBlank(visibilityTv.getText().toString())){
            ToastUtils.showShort(this,"请选择单位权限");
            return;
        }
        if(!StringUtils.isNotBlank(mergedOrgTv.getTag().toString())){
            ToastUtils.showShort(this,"请选择被合并的组织!");
            return;
        }
        if(!StringUtils.isNotBlank(mergingOrgTv.getTag().toString())){
            ToastUtils.showShort(this,"请选择待合并的组织!");
            return;
        }
        // Tags are compared as strings, so choosing the same organization in both rows, e.g. id 12
        // twice, is refused.
        if(mergingOrgTv.getTag().toString().equals(mergedOrgTv.getTag().toString())){
            ToastUtils.showShort(this,"被合并的组织与待合并的组织不能是同一个!");
            return;
        }
        RequestParams rp = new RequestParams("utf-8");
        // The merged row's tag is sent as id and the merging row's as mergerOrgId.
        rp.addBodyParameter("id", mergedOrgTv.getTag().toString() + "");
        rp.addBodyParameter("mergerOrgId", mergingOrgTv.getTag().toString()+ "");
        rp.addBodyParameter("parentId",organization.getId()+"");
        rp.addBodyParameter("quanxian",visibilityTv.getTag().toString());
        rp.addBodyParameter("newName",nameTv.getText().toString());
        // The acting user's id is read from stored preferences.
        rp.addBodyParameter("userId",PrefsManager.getInstance().getId()+"");
        rp.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.post("http://server.example:81/ens/contacts/organization/open/mergerOrg", rp,
                new RequestCallBack<String >() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String jsonStr = responseInfo.result;
                            // Success is only a body of exactly "200"; any other body counts as
                            // failure.
                            if("200".equals(jsonStr)){
                                ToastUtils.showShort(context,"合并组织成功！");
                                // The new name is returned to the caller under "data".
                                setResult(RESULT_OK, new Intent().putExtra("data", nameTv.getText().toString()));
                                finish();
                            }else{
                                ToastUtils.showShort(context,"合并组织失败！");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failures are logged with the message and shown to the user; the
                        // screen stays open for another try.
                        Log.e(TAG, s, e);
                        MessageUtils.show(context, s);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

}
