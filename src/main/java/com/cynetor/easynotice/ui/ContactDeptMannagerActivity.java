/*
 * A menu screen for one department, given by the "id" extra. Each row opens a further screen and
 * passes on the department id together with the organId, isOrg and "parameter" values this screen
 * received.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.utils.PrefsManager;

/**
 * 部门管理页面（ContactUnitAndDeptMannagerActivity 是单位管理页面）
 */
public class ContactDeptMannagerActivity extends BaseActivity {

    public static ContactDeptMannagerActivity instance;
    /**
     * Taken from the "id" extra. It must be numeric for the department-management row, which
     * parses it as a long.
     */
    private String deptId;
    private String organId;
    private boolean isOrg;
    private Organization organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_dept_manager);
        instance = this;
        deptId = getIntent().getStringExtra("id");
        organId = getIntent().getStringExtra("organId");
        isOrg = getIntent().getBooleanExtra("isOrg", false);
        // Passed on unchanged to the management and set-next/set-last screens, and used for the
        // title.
        organization = (Organization) getIntent().getSerializableExtra("parameter");
        initTitleBar();
        // Falls back to a fixed title when there is no organization or it has no name.
        titleBar.setTitle(organization != null && organization.getName() != null ? organization.getName() : "部门管理");
        titleBar.setRightIvVisibility(View.GONE);
        findViewById(R.id.contact_dept_manager_rl).setOnClickListener(this);
        findViewById(R.id.contact_set_next_rl).setOnClickListener(this);
        findViewById(R.id.contact_set_last_rl).setOnClickListener(this);
        findViewById(R.id.contact_look_last_rl).setOnClickListener(this);
        findViewById(R.id.contact_transfer_manager_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the view id selects the row.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.contact_dept_manager_rl) {
            //部门管理
            Intent intent = new Intent(context, HomeOrganizationActivity.class);
            // Stores the department as the top organization before the screen opens.
            // Long.parseLong throws if deptId is missing or not a number.
            PrefsManager.getInstance().setTopOrganizationId(Long.parseLong(deptId));
            intent.putExtra("id", deptId);
            intent.putExtra("parameter", organization);
            intent.putExtra("isManage", true);
            intent.putExtra("filterOrg", true);
            startActivity(intent);
        } else if (id == R.id.contact_set_next_rl) {
            //设置下级对口部门
            Intent intent = new Intent(context, ContactSetNextActivity.class);
            intent.putExtra("id", deptId);
            intent.putExtra("organId", organId);
            intent.putExtra("parameter", organization);
            startActivity(intent);
        } else if (id == R.id.contact_set_last_rl) {
            //设置上级对口部门
            Intent intent = new Intent(context, ContactSetLastActivity.class);
            intent.putExtra("id", deptId);
            intent.putExtra("organId", organId);
            intent.putExtra("parameter", organization);
            startActivity(intent);
        } else if (id == R.id.contact_look_last_rl) {
            //查看上级对口部门
            Intent intent = new Intent(context, LookLastUnitActivity.class);
            // The look-last screen receives the department id under the "organId" key.
            intent.putExtra("organId", deptId);
            startActivity(intent);
        } else if (id == R.id.contact_transfer_manager_rl) {
            //转让管理员
            Intent intent = new Intent(context, LookSameUnitActivity.class);
            intent.putExtra("organId", deptId);
            // Lists the organization first when isOrg is set. For example, organId "7" and deptId
            // "12" give "7,12"; otherwise the value is just "12".
            intent.putExtra("pids", (isOrg && organId != null ? organId + "," : "") + deptId);
            intent.putExtra("isTranserManager", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
