/*
 * Fetches one superior organization and its sub-departments from the server, shows them as an
 * expandable list of checkable entries, and sends the ticked departments back as records. onCreate
 * sets the layout, then initTitleBar reads the intent extras and wires the views, and only then
 * does loadSuperiorOrg send its request. The ticked state is kept in two places that must stay in
 * step: the checked flag on each Organization inside rootList, and the order of selectedList. The
 * child-click handler, the EventBus handler and the grid's delete icon each update both. save
 * reads only the flags in rootList.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.DeptAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.SelectedDeptDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactSetLastActivity extends BaseActivity {

    private ExpandableListView deptListView;
    private DeptAdapter deptAdapter;
    /**
     * Holds the groups for the expandable list. Each successful load appends one root. save and
     * uncheckSelected both walk it.
     */
    private List<SysRoot> rootList = new ArrayList<>();
    /**
     * Ticked departments, newest first. It holds the same Organization instances as rootList,
     * which lets uncheckSelected match entries by reference.
     */
    private List<Organization> selectedList = new ArrayList<>();
    private GridView selectedGridView;
    private SelectedAdapter selectedAdapter;
    private TextView confirmTextView;
    /**
     * Built once in initTitleBar and reused each time the selection is shown.
     */
    private SelectedDeptDialog selectDialog;
    private Organization organization;
    private LoadingDialogHelper loadingDialog;
    /**
     * organId and deptId come from intent extras in initTitleBar. They are the request fields in
     * loadSuperiorOrg, and deptId is also the record's organ id in save.
     */
    private String organId;
    private String deptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_set_next);
        // Must run before loadSuperiorOrg, because it sets the ids the request sends and the
        // deptListView that the success callback fills.
        initTitleBar();
        loadSuperiorOrg();
    }


    private void loadSuperiorOrg() {
        // The helper is created here and save shows it again, so save depends on this method
        // having run first.
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(this, null);

        JSONObject obj = new JSONObject();
        obj.put("organId", organId);
        obj.put("deptId", deptId);
        // The signature is computed over the plain JSON before encryption. Both the encrypted
        // payload and the signature are then wrapped in BaseReq and sent as the single "param"
        // query parameter.
        String sign = SignUtils.sign(obj);
        RequestParams params = new RequestParams();

        BaseReq base = new BaseReq();
        base.setParams(CryptoUtils.encrypt(obj.toJSONString()));
        base.setSignature(sign);
        params.addQueryStringParameter("param", base.toJsonString());
        NoticeHttp.post("http://api.example:81/ens/api/organization/getSuperiorOrganById", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed before anything else, so the loading dialog closes on every reply,
                // whatever its status.
                loadingDialog.dismiss();

                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                String data = jsonObject.getString("data");

                // Only status "0" counts as success. Any other status gives the load_fail toast,
                // and an empty data field gives the not_data toast.
                if ("0".equals(jsonObject.getString("status"))) {
                    if (!StringUtils.isEmpty(data)) {
                        String josn = CryptoUtils.decrypt(data);
                        Log.i("req", "解密完数据=" + josn);

                        SysRoot root = new SysRoot();
                        JSONObject object = JSONObject.parseObject(josn);

                        root.setName(object.getString("name"));
                        root.setId(object.getLong("id"));
                        // Each subDept entry becomes an Organization carrying only its id and
                        // name.
                        JSONArray departArr = object.getJSONArray("subDept");
                        List<Organization> departList = new ArrayList<Organization>();

                        for (int i = 0; i < departArr.size(); i++) {
                            JSONObject depart = departArr.getJSONObject(i);
                            Organization org = new Organization();
                            org.setId(depart.getLong("id"));
                            org.setName(depart.getString("name"));
                            departList.add(org);
                        }
                        root.setSubDept(departList);
                        // This appends rather than replaces, and the adapter is rebuilt around the
                        // whole list, so a second successful load would show a second group.
                        rootList.add(root);
                        deptAdapter = new DeptAdapter(context);
                        deptAdapter.setSysRoots(rootList);
                        deptListView.setAdapter(deptAdapter);
                    } else {
                        ToastUtils.showShort(context, getString(R.string.not_data));
                    }
                } else {
                    ToastUtils.showShort(context, getString(R.string.load_fail));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils.showShort(context, getString(R.string.load_fail));
            }
        });
    }



    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("设置上级对口部门");
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.ok);
        // Registration here is paired with the unregister call in onDestroy. Without it
        // onEventMainThread would never receive PageInfo events.
        EventBus.getDefault().register(this);
        deptId = getIntent().getStringExtra("id");
        organId = getIntent().getStringExtra("organId");
        organization = (Organization) getIntent().getSerializableExtra("parameter");

        LogUtils.log("req", "设置下级对口部门获取到的部门id=" + deptId + "组织id=" + organId);
        deptListView = (ExpandableListView) findViewById(R.id.contact_next_dept_elv);
        selectedGridView = (GridView) findViewById(R.id.contact_select_next_dept_gv);
        confirmTextView = (TextView) findViewById(R.id.contact_confirm_select_dept_tv);

        // Removes the default group arrow and the dividers between rows.
        deptListView.setGroupIndicator(null);
        deptListView.setDivider(null);
        // 设置item点击的监听器
        deptListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.contact_select_dept_cb);
                SysRoot sysRoot = rootList.get(groupPosition);
                Organization org = sysRoot.getSubDept().get(childPosition);

                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    org.setChecked(false);
                    selectedList.remove(org);
                } else {
                    checkBox.setChecked(true);
                    org.setChecked(true);
                    selectedList.add(0, org);
                }

                confirmTextView.setText(selectedList.size() + "个");
                selectedAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        deptListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the list's normal expand and collapse behaviour in place.
                return false;
            }
        });
        selectedAdapter = new SelectedAdapter();
        selectedGridView.setAdapter(selectedAdapter);
        confirmTextView.setOnClickListener(this);
        selectDialog = new SelectedDeptDialog(context).build();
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Only events whose total is 10 are acted on, and
     * their count is used as a position in selectedList. uncheckSelected reads that position, so
     * it must run before the removal. Example: with [C, B, A] and count 1, B is unticked and
     * removed, leaving [C, A] and a count of 2.
     */
    public void onEventMainThread(PageInfo pageInfo) {
        if (pageInfo.getTotal() == 10) {
            uncheckSelected(pageInfo.getCount());
            selectedList.remove(pageInfo.getCount());
            confirmTextView.setText(selectedList.size() + "个");
            // Updates the open dialog's own counter and list along with the main screen.
            selectDialog.numberView.setText("已选" + selectedList.size() + "个");
            selectDialog.adapter.notifyDataSetChanged();

            selectedAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contact_confirm_select_dept_tv:
                // The dialog is handed the live selectedList, so removals made through it appear
                // here too.
                selectDialog.showOrganizations(selectedList);
                selectDialog.show();
                break;

            // The title bar's right-hand text asks for confirmation, and only the OK button calls
            // save.
            case R.id.right_layout:
                CommonDialog commnDialog = new CommonDialog(context).build();
                commnDialog.setTitleVisibility(View.VISIBLE);
                commnDialog.setTitleText("提示");
                commnDialog.setContentVisibility(View.VISIBLE);
                commnDialog.setContentText("是否申请所选内部机构为上级对口部门？");
                commnDialog.setCallback(new CommonDialog.CommonDialogCallback() {

                    @Override
                    public void onOkClick() {
                        save();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                commnDialog.show();
                break;
        }
    }


    /**
     * Builds one SetLastDept per checked department across all groups. Each record carries the
     * current user, deptId as the organ id with the passed organization's name, the group root as
     * the superior organ, the department as the superior aboral dept, and status 1. Long.valueOf
     * needs deptId to be a numeric string, otherwise it throws NumberFormatException.
     */
    private void save() {
        List<SetLastDept> list = new ArrayList<>();
        // Reuses the loading helper created in loadSuperiorOrg.
        loadingDialog.show(this, null);

        for (int i = 0; i < rootList.size(); i++) {
            SysRoot root = rootList.get(i);
            List<Organization> orgList = root.getSubDept();

            for (int j = 0; j < orgList.size(); j++) {
                Organization org = orgList.get(j);
                if (org.isChecked()) {
                    SetLastDept dept = new SetLastDept();
                    dept.setUserId(PrefsManager.getInstance().getId());
                    dept.setOrganId(Long.valueOf(deptId));
                    dept.setOrganName(organization.getName());

                    dept.setSuperiorOrganId(root.getId());
                    dept.setSuperiorOrganName(root.getName());

                    dept.setSuperiorAboralDeptId(org.getId());
                    dept.setSuperiorAboralDeptName(org.getName());
                    dept.setStatus(1);
                    list.add(dept);
                }
            }
        }

        // The record list is serialized to a string and stored under "data", so the server
        // receives JSON nested inside a string. It is then signed and encrypted the same way as
        // the load request.
        String datas = JSON.toJSONString(list);
        Log.i("tt", "保存上级对口部门datas=" + datas);
        JSONObject obj = new JSONObject();
        obj.put("data", datas);

        String sign = SignUtils.sign(obj);
        RequestParams params = new RequestParams();
        BaseReq base = new BaseReq();
        base.setParams(CryptoUtils.encrypt(obj.toJSONString()));
        base.setSignature(sign);
        params.addQueryStringParameter("param", base.toJsonString());
        NoticeHttp.post("http://api.example:81/ens/api/organization/saveSuperiorAboralDept", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();

                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);

                if ("0".equals(jsonObject.getString("status"))) {
                    // A success status closes this screen. Any other outcome keeps it open with a
                    // failure toast.
                    finish();
                    ToastUtils.showShort(context, "申请已发送");
                } else {
                    ToastUtils.showShort(context, getString(R.string.load_fail));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                ToastUtils.showShort(context, getString(R.string.load_fail));
            }
        });
    }


    /**
     * Finds the Organization at the given selectedList position inside rootList by reference (==),
     * clears its flag and refreshes the list. Callers must call this before removing that position
     * from selectedList, since it reads the entry by index.
     */
    private void uncheckSelected(int position) {
        Organization org = selectedList.get(position);

        for (int i = 0; i < rootList.size(); i++) {
            SysRoot root = rootList.get(i);
            List<Organization> organList = root.getSubDept();

            for (int j = 0; j < organList.size(); j++) {
                Organization organ = organList.get(j);
                if (org == organ) {
                    organ.setChecked(false);
                    deptAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private class SelectedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid shows at most three cells. With 5 selected, only positions 0 to 2 appear,
            // which are the three most recent ticks because new ticks go to the front. The rest
            // can be seen through the dialog.
            return selectedList.size() <= 3 ? selectedList.size() : 3;
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; getView takes names straight from
            // selectedList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is never reused.
            View view = View.inflate(context, R.layout.gridview_contact_set_next_dept_item, null);
            TextView nameTextView = (TextView) view.findViewById(R.id.contact_delete_select_name_tv);
            ImageView delteImageView = (ImageView) view.findViewById(R.id.contact_delete_select_iv);
            // The delete icon repeats the event handler's steps for its own position: untick in
            // rootList, remove from selectedList, update the count, then redraw the grid.
            delteImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    uncheckSelected(position);
                    selectedList.remove(position);
                    confirmTextView.setText(selectedList.size() + "个");
                    notifyDataSetChanged();
                }
            });
            nameTextView.setText(selectedList.get(position).getName());
            return view;
        }
    }
}
