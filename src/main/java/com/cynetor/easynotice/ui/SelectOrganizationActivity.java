/*
 * Lists the child organizations of the Organization passed in under "parameter" and returns the
 * tapped one to the caller as the activity result. onCreate reads the parent, builds the list and
 * adapter in initOrgViews, then loadOrganizations fetches the children asynchronously. It then
 * hands the organizations field to the adapter, and the item click handler reads entries from that
 * same field.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.OrganizationAdapter3;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择组织架构
 *
 */
public class SelectOrganizationActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = SelectOrganizationActivity.class.getName();
    /**
     * 组织架构的listview
     */
    private ListView listView;
    /**
     * 组织架构的adapter
     */
    private OrganizationAdapter3 adapter;
    /**
     * 顶部标题
     */
    private TextView titleText;
    /**
     * context
     */
    /**
     * 组织机构数据源
     */
    List<Organization> organizations = new ArrayList<>();
    /**
     * 传过来的父部门
     */
    Organization parentOrg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_select_orgzization);
        super.onCreate(savedInstanceState);
        // parentOrg must be present, because loadOrganizations calls getId on it without a null
        // check.
        parentOrg = (Organization)this.getIntent().getSerializableExtra("parameter");
        /**
         * 初始化view
         */
        initOrgViews();
        /**
         * 加载数据
         */
        loadOrganizations();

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
     * 加载组织数据
     */
    private void loadOrganizations() {
        RequestParams params = new RequestParams();
        // The parent's id selects which children are listed. The userId comes from stored
        // preferences, and the timestamp makes each query string different.
        params.addQueryStringParameter("parentId", "" + parentOrg.getId());
        params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        params.addQueryStringParameter("adminAuth", "0");
        NoticeHttp.get("http://notice-api.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> res) {
                try {
                    organizations.clear();
                    if (StringUtils.isNotEmpty(res.result)) {
                        // The field is replaced by the parsed list, and the adapter receives that
                        // same list below. This keeps click positions matching the displayed rows;
                        // an empty response leaves the cleared list.
                        organizations = Organization.jsonToArray(res.result,1); // 直接是获得数组
                    }
                    adapter.setOrganizations(organizations);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A parse failure is only logged; by then the list may already be cleared
                    // while the adapter still shows old rows.
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the current list and adapter are left unchanged.
                Log.e(TAG, msg, error);
                MessageUtils.showMessage(context, msg);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * 组织架构的初始化view
     */
    private void initOrgViews() {
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The result reuses the key "parameter", the same one used to pass the parent in;
                // RESULT_OK plus finish hands it back to the caller.
                intent.putExtra("parameter",organizations.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The adapter starts with the empty list until the request returns.
        adapter = new OrganizationAdapter3(this,organizations);
        listView.setAdapter(adapter);
        titleText = (TextView) findViewById(R.id.tv_title);
    }


    @Override
    public void onClick(View view) {
        // There are no cases, so every click reaching here is ignored.
        switch (view.getId()) {
            default:
                break;
        }
    }
}
