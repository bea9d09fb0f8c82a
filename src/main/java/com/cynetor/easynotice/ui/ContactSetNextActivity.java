/*
 * Loads the subordinate departments of a unit from the server, lets the user tick departments in a
 * two-level expandable list, and saves the ticked ones as counterpart departments. initTitleBar
 * reads the ids from the launching intent and wires the views before loadSubDepts requests data,
 * so onCreate must keep that order. Each department's ticked state is held in two places: the flag
 * on its Organization and its entry in selectedDepts, which keeps the newest first. List clicks,
 * the grid's delete icons and PageInfo events change both together, using deselectDept for the
 * flag. save builds its request from the flags in rootList, not from selectedDepts.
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
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetNextDept;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.SelectedDeptDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置下级对口部门页面
 */
public class ContactSetNextActivity extends BaseActivity{

    /**需要设置为对口部门的部门列表控件*/
    private ExpandableListView deptListView;
    /**已选部门显示控件*/
    private GridView selectedGrid;
    /**已选部门数量显示控件*/
    private TextView confirmText;

    /**
     * Groups parsed from the server, each holding its departments; loadSubDepts appends to it
     * without clearing it first.
     */
    private List<SysRoot> rootList = new ArrayList<SysRoot>();
    /**
     * Ticked departments, newest at index 0; positions in this list are the indexes used by the
     * grid adapter, PageInfo events and deselectDept.
     */
    private List<Organization> selectedDepts = new ArrayList<Organization>();

    private SelectedDeptAdapter selectedAdapter;
    private DeptAdapter deptAdapter;
    private SelectedDeptDialog selectDialog;
    private LoadingDialogHelper loadingDialog;
    /**
     * Both ids are read from the intent extras "id" and "organId" in initTitleBar; deptId must
     * parse as a long when save runs.
     */
    private String deptId;
    private String organId;
    /**
     * Read from the intent extra "parameter"; save uses only its name.
     */
    private Organization parentOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_set_next);
        // Must come before loadSubDepts, because it fills deptId and organId and binds
        // deptListView, which the request and its callback use.
        initTitleBar();

        loadSubDepts();
    }

    private void loadSubDepts() {
        // Created here and reused by save, so save depends on this method having run first.
        loadingDialog = LoadingDialogHelper.newInstance();
        loadingDialog.show(this, null);

        JSONObject params = new JSONObject();
        params.put("organId", organId);
        params.put("deptId", deptId);
        // The signature is computed over the plain parameters, before they are encrypted into the
        // wrapper.
        String sign = SignUtils.sign(params);

        RequestParams rp = new RequestParams();
        BaseReq wapper = new BaseReq();
        wapper.setParams(CryptoUtils.encrypt(params.toJSONString()));
        wapper.setSignature(sign);

        // The whole signed, encrypted wrapper travels as one query-string parameter named param.
        rp.addQueryStringParameter("param", wapper.toJsonString());
        NoticeHttp.post("http://api.example:81/ens/api/organization/getSubordinateOrganById", rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                JSONObject resp = JSONObject.parseObject(responseInfo.result);
                String data = resp.getString("data");
                // Status "0" means success; any other status, or a network failure, shows the
                // load_fail toast.
                if("0".equals(resp.getString("status"))){
                    // The payload arrives encrypted; an empty data field with status "0" shows
                    // not_data instead of building the list.
                    if(!StringUtils.isEmpty(data)){
                        data = CryptoUtils.decrypt(data);
                        Log.i("req", "解密完数据=" + data);
                        // Expected shape is an array of groups, each with name, id and a subDept
                        // array of objects with id and name; for example one group with two
                        // subDept entries becomes one SysRoot holding two Organizations.
                        JSONArray array = JSONArray.parseArray(data);
                        for(int i = 0; i < array.size(); i++){
                            SysRoot sysRoot = new SysRoot();
                            JSONObject rootObj = array.getJSONObject(i);
                            sysRoot.setName(rootObj.getString("name"));
                            sysRoot.setId(rootObj.getLong("id"));
                            JSONArray subDeptArray = rootObj.getJSONArray("subDept");
                            List<Organization> subDepts = new ArrayList<Organization>();
                            for(int j = 0; j < subDeptArray.size(); j ++){
                                JSONObject subDeptObj = subDeptArray.getJSONObject(j);
                                Organization organization = new Organization();
                                organization.setId(subDeptObj.getLong("id"));
                                organization.setName(subDeptObj.getString("name"));
                                subDepts.add(organization);
                            }
                            sysRoot.setSubDept(subDepts);
                            rootList.add(sysRoot);
                        }

                        // The adapter is attached only once data has arrived, so deptListView
                        // stays empty until then.
                        deptAdapter = new DeptAdapter (context);
                        deptAdapter.setSysRoots(rootList);
                        deptListView.setAdapter(deptAdapter);
                    }else{
                        ToastUtils.showShort(context, getString(R.string.not_data));
                    }
                }else{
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

        titleBar.setTitle("设置下级对口部门");
        setRightTvVisibility(View.VISIBLE);
        setRightText(R.string.ok);

        //初始化数据
        EventBus.getDefault().register(this);

        // The EventBus registration just above is paired with the unregister call in onDestroy;
        // the unit manager screen passes the same unit id as both "id" and "organId".
        deptId = getIntent().getStringExtra("id");
        organId = getIntent().getStringExtra("organId");
        parentOrganization = (Organization) getIntent().getSerializableExtra("parameter");

        LogUtils.log("req", "设置下级对口部门获取到的部门id=" + deptId +
                "组织id=" + organId);

        //数据显示
        deptListView = (ExpandableListView) findViewById(R.id.contact_next_dept_elv);
        selectedGrid = (GridView) findViewById(R.id.contact_select_next_dept_gv);
        confirmText = (TextView) findViewById(R.id.contact_confirm_select_dept_tv);

        // Hides the built-in group arrow and the row dividers.
        deptListView.setGroupIndicator(null);
        deptListView.setDivider(null);

        deptListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row's checkbox is toggled by hand, and the Organization's flag is kept in
                // step because save and deselectDept read the flag, not the view.
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.contact_select_dept_cb);
                Organization organization = rootList.get(groupPosition).getSubDept().get(childPosition);

                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    organization.setChecked(false);
                    // remove matches by equals(); adding at index 0 below keeps the newest
                    // selections first, which decides which three the grid shows.
                    selectedDepts.remove(organization);
                } else {
                    checkBox.setChecked(true);
                    organization.setChecked(true);
                    selectedDepts.add(0, organization);
                }

                confirmText.setText(selectedDepts.size() + "个");
                selectedAdapter.notifyDataSetChanged();

                // Returning true marks the child click as handled.
                return true;
            }
        });
        deptListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on a group click.
                return false;
            }
        });
        // Creating the adapter after the child listener works because that listener touches
        // selectedAdapter only when a row is clicked later.
        selectedAdapter = new SelectedDeptAdapter();
        selectedGrid.setAdapter(selectedAdapter);

        confirmText.setOnClickListener(this);

        //选中部门对话框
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
        // Ends the registration made in initTitleBar so the bus no longer delivers PageInfo events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PageInfo event) {
        // Only events whose total is 10 are handled; count is read as a position in selectedDepts.
        if (event.getTotal() == 10) {
            // deselectDept looks up the entry at this position, so it has to run before the
            // removal on the next line.
            deselectDept(event.getCount());
            selectedDepts.remove(event.getCount());
            confirmText.setText(selectedDepts.size() + "个");
            // Updates the count both on this screen and in the selection dialog, then refreshes
            // the dialog's list and the grid.
            selectDialog.numberView.setText("已选" + selectedDepts.size() + "个");

            selectDialog.adapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.contact_confirm_select_dept_tv:
                // Tapping the count opens the selection dialog filled from selectedDepts.
                selectDialog.showOrganizations(selectedDepts);
                selectDialog.show();
                break;
            case R.id.right_layout:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Grid of the newest selections, at most three, each with a delete icon.
     */
    private class SelectedDeptAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the grid at three items; with five selected, for example, the grid shows
            // positions 0 to 2, the three most recent, while confirmText still reads 5个.
            return selectedDepts.size() <= 3 ? selectedDepts.size() : 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.gridview_contact_set_next_dept_item, null);
            TextView nameText = (TextView) view.findViewById(R.id.contact_delete_select_name_tv);
            ImageView deleteImageView = (ImageView) view.findViewById(R.id.contact_delete_select_iv);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the event handler: clear the flag through deselectDept while
                    // position still points at the right entry, then remove it; after that, a
                    // fourth selection, if there is one, moves into the grid.
                    deselectDept(position);
                    selectedDepts.remove(position);
                    confirmText.setText(selectedDepts.size() + "个");
                    notifyDataSetChanged();
                }
            });
            nameText.setText(selectedDepts.get(position).getName());
            return view;
        }
    }

    /**
     * Collects ticked departments from the Organization flags in rootList, in list order, not from
     * selectedDepts.
     */
    private void save(){
        List<SetNextDept> datas = new ArrayList<SetNextDept>();
        // Reuses the dialog created in loadSubDepts.
        loadingDialog.show(ContactSetNextActivity.this, null);

        for(int i = 0; i < rootList.size(); i++){
            SysRoot sysRoot = rootList.get(i);
            List<Organization> subDepts = sysRoot.getSubDept();

            for(int j = 0; j < subDepts.size(); j++){
                Organization organization = subDepts.get(j);

                if(organization.isChecked()){
                    SetNextDept setNextDept = new SetNextDept();
                    // Long.valueOf throws NumberFormatException if deptId is null or not a decimal
                    // number; each record pairs this unit with one ticked department and the group
                    // it belongs to.
                    setNextDept.setOrganId(Long.valueOf(deptId));
                    setNextDept.setOrganName(parentOrganization.getName());
                    setNextDept.setSubOrganId(sysRoot.getId());
                    setNextDept.setSubOrganName(sysRoot.getName());
                    setNextDept.setSubAboralDeptId(organization.getId());
                    setNextDept.setSubAboralDeptName(organization.getName());
                    datas.add(setNextDept);
                }
            }
        }
        // With nothing ticked this is an empty JSON array, and the request is still sent.
        String jsonString = JSON.toJSONString(datas);
        Log.i("tt", "保存下级对口部门datas=" + jsonString);

        JSONObject params = new JSONObject();
        params.put("data", jsonString);
        // Same signing and encryption wrapper as loadSubDepts, here over the single data field.
        String sign = SignUtils.sign(params);

        RequestParams rp = new RequestParams();
        BaseReq wapper = new BaseReq();
        wapper.setParams(CryptoUtils.encrypt(params.toJSONString()));
        wapper.setSignature(sign);

        rp.addQueryStringParameter("param", wapper.toJsonString());

        NoticeHttp.post("http://api.example:81/ens/api/organization/saveSubordinateAboralDept", rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                JSONObject backObject = JSONObject.parseObject(responseInfo.result);
                // Only status "0" closes the screen; on any failure the ticked state stays, so
                // save can be tried again.
                if("0".equals(backObject.getString("status"))){
                    ContactSetNextActivity.this.finish();
                    ToastUtils.showShort(context, "设置对口部门成功");
                }else{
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
     * Clears the checked flag of the department at position number in selectedDepts, searching
     * every group, and refreshes the department list; it does not remove the entry from
     * selectedDepts, which its callers do afterwards.
     */
    private void deselectDept(int number) {
        Organization organization = selectedDepts.get(number);

        for (int i = 0; i < rootList.size(); i++) {
            SysRoot sysRoot = rootList.get(i);
            List<Organization> organizations = sysRoot.getSubDept();
            for (int j = 0; j < organizations.size(); j++) {
                Organization organizationTemp = organizations.get(j);
                // Matches by reference: the child click adds the very Organization taken from
                // rootList, so the objects in selectedDepts are the same ones held in rootList.
                if (organization == organizationTemp) {
                    organizationTemp.setChecked(false);
                    deptAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
