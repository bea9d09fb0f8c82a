/*
 * Shows an organization management screen in one of two modes, chosen by the "isLoadSys" intent
 * extra. In unit mode it sends a signed, encrypted request with the unit code, decrypts the reply
 * into a SysRoot, and fills two lists: sub-units in the main list and internal departments in a
 * list nested in the header. Otherwise it fetches the departments under parentId with a plain GET.
 * Tapping a sub-unit opens a new instance in unit mode for that unit's code, and tapping a
 * department opens one in list mode. A successful rename posts an ApiEvent of type 22 on EventBus,
 * and each registered instance reloads its own data when it receives it.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.JoinOrganizationAdapter;
import com.cynetor.easynotice.adapter.JoinFirstUnitAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.event.ApiEvent;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PhoneUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import org.brisarex.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.DeptNameDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.TitlePopupWindow;
import com.cynetor.easynotice.widget.dialog.IconText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the sub-unit rows of unitListView, whose positions are offset by
 * its header view.
 */
public class OrganizationManagerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Main list: its adapter shows subOrganizations, and its header view holds the unit name, the
     * unit code row and sysListView.
     */
    private ListView unitListView;

    /**
     * Department list nested inside unitListView's header; refreshViews sets its height by hand so
     * that every row is visible.
     */
    private ListView sysListView;

    private TextView unitNameView;

    private ImageView modifyNameView;

    private TextView unitCopyView;

    private TextView unitCodeView;

    private LinearLayout unitCodeLayout;

    private JoinOrganizationAdapter unitAdapter;

    private JoinFirstUnitAdapter sysUnitAdapter;

    /**
     * Only ever cleared and refilled, never reassigned, so this is always the same list object
     * that initView handed to unitAdapter.
     */
    private List<Organization> subOrganizations = new ArrayList<Organization>();

    /**
     * Filled by loadOrgList in list mode or from SysRoot.getSubDept in unit mode; sysListView's
     * click handler indexes into it directly.
     */
    private List<Organization> subDepartments = new ArrayList<Organization>();

    private View childSysLine;

    /**
     * Set only by a successful loadOrganization, so it stays null in list mode; showEditNameDialog
     * sends nothing while it is null.
     */
    private SysRoot sysRoot;

    /**
     * Read from the intent with a default of 0; sent as the parentId query value and passed on as
     * the parent when creating a department in list mode.
     */
    private Long parentId;

    private LoadingDialogHelper loadingDialog;

    /**
     * Unit code from the intent, sent as "code" to findOrganByCode on the first load and again on
     * each reload.
     */
    public String sysCode;

    /**
     * Mode flag from the intent: true loads a unit by sysCode, false lists the departments under
     * parentId.
     */
    private boolean isLoadSys;
    
    /**
     * Header title in list mode, passed by the department click that opened this screen.
     */
    private String firstName;
    
    /**
     * Starts from the intent; loadOrganization replaces it with the server value, and department
     * clicks forward it to the next screen.
     */
    private String isShow;
    
    private String isApply;
    
    /**
     * Id of the current unit as a string: from the intent, or from sysRoot.getId() after a unit
     * load. The create actions parse it with Long.parseLong.
     */
    private String organId;
    
    private CommonDialog applyDialog;
    
    /**
     * Two-item create menu, shown from the title bar only in unit mode.
     */
    private TitlePopupWindow popupMenu;
    
    // 菜单项点击事件监听器
    private TitlePopupWindow.OnPopupItemClickListener menuListener = new TitlePopupWindow.OnPopupItemClickListener() {
        @Override
        public void onItemClick(IconText item, int position) {
            // Positions follow the order in which initMenu adds items: 0 creates an internal
            // department, 1 creates a subordinate unit.
            switch (position) {
                // "新建内部机构"
                case 0:
                    // In unit mode the new department goes under the loaded unit. The emptiness
                    // check means Long.parseLong is never called before organId is known.
                    if (isLoadSys) {
                        if(!StringUtils.isEmpty(organId)){
                            Intent intent = new Intent(context, CreateOrganizationActivity.class);
                            intent.putExtra("parameter", Long.parseLong(organId));
                            startActivity(intent);
                        }
                    } else {
                        // In list mode the new department goes under the department this screen
                        // lists.
                        Intent intent = new Intent(context, CreateOrganizationActivity.class);
                        intent.putExtra("parameter", parentId);
                        startActivity(intent);
                    }
                    break;
                // "新建下级单位"
                case 1:
                    // A subordinate unit needs the current unit's id, so nothing opens until
                    // organId is set.
                    if (!StringUtils.isEmpty(organId)) {
                        Intent intent3 = new Intent(context, CreateSysAndUnitActivity.class);
                        intent3.putExtra("parentId", Long.parseLong(organId));
                        startActivity(intent3);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_join_organization_common);
        // Guards against registering the same instance with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initMenu();
        // initView must run before either load: it reads isLoadSys, sysCode and parentId from the
        // intent and creates loadingDialog and both adapters.
        initView();
        if (isLoadSys) {
            loadOrganization(sysCode, false);
        } else {
            loadOrgList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 初始化菜单
    private void initMenu() {
        popupMenu = new TitlePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setOnItemClickListener(menuListener);
        popupMenu.addItem(new IconText(context, "新建内部机构",
                R.drawable.manager_create_inner_dept));
        popupMenu.addItem(new IconText(context, "新建下级单位",
                R.drawable.manager_create_next_unit));
    }

    public void loadOrgList() {
        loadingDialog.show(this, null);
        final RequestParams params = new RequestParams();
        // With no parentId extra this sends "0", the default set in initView.
        params.addQueryStringParameter("parentId", parentId + "");
        params.addQueryStringParameter("userId", UserManager.getInstance().getUserId() + "");
        // A fresh timestamp makes every request URL different.
        params.addQueryStringParameter("temp_currentTimeMillis",
                System.currentTimeMillis() + "");
        params.addQueryStringParameter("adminAuth", "0");
        NoticeHttp.get("http://api.server.example:81/ens/contacts/organization/open/getorglist",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        try {
                            // Cleared before adding, so a reload replaces the departments instead
                            // of appending to them; an empty response body leaves the list empty.
                            subDepartments.clear();
                            if (StringUtils.isNotEmpty(responseInfo.result)) {
                                subDepartments.addAll(Organization.jsonToArray(
                                        responseInfo.result,1));
                            }
                            refreshViews();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.showShort(OrganizationManagerActivity.this,
                                "加载失败");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled() {
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 按单位码加载单位信息及其下级单位和内部机构
     * 
     * @param sysCode
     * @param showLoading
     */
    public void loadOrganization(String sysCode, final boolean showLoading) {
        // The flag is inverted: the dialog appears only when showLoading is false. onCreate passes
        // false, so the first load shows the dialog, while the type-22 reload passes true and
        // shows none.
        if (!showLoading)
            loadingDialog.show(this, null);
        // The signature is computed over the plain JSON {code, userId}; only the params are
        // encrypted. Both go into one BaseReq, which is sent as the single "param" query value.
        JSONObject json = new JSONObject();
        Log.i("req", "orgCode="+sysCode);
        json.put("code", sysCode);
        json.put("userId", UserManager.getInstance().getUserId());
        String signValue = SignUtils.sign(json);
        RequestParams params = new RequestParams();
        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(json.toJSONString()));
        baseReq.setSignature(signValue);
        params.addQueryStringParameter("param", baseReq.toJsonString());
        NoticeHttp.post("http://api.server.example:81/ens/api/organization/findOrganByCode",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!showLoading)
                            loadingDialog.dismiss();
                        // Both lists are emptied before the status is checked, so a reply without
                        // data leaves nothing from the previous load.
                        subOrganizations.clear();
                        subDepartments.clear();
                        JSONObject tempJson = JSONObject
                                .parseObject(responseInfo.result);
                        String data = tempJson.getString("data");
                        // Success needs status "0" plus a non-empty data field; data holds the
                        // encrypted SysRoot JSON, which is decrypted before parsing.
                        if ("0".equals(tempJson.getString("status"))) {
                            if (!StringUtils.isEmpty(data)) {
                                String sign = CryptoUtils.decrypt(data);
                                LogUtils.log("req", "加入组织==" + sign);
                                sysRoot = JSON.parseObject(sign, SysRoot.class);
                                // Server values replace the isApply, isShow and organId taken from
                                // the intent, so later create and department actions use the
                                // loaded unit.
                                isApply = sysRoot.getIsApply();
                                isShow = sysRoot.getIsShow();
                                organId = sysRoot.getId() +"";
                                // A null or empty sub-list is skipped, which leaves the list that
                                // was just cleared empty.
                                if (sysRoot.getSubOrgan() != null
                                        && sysRoot.getSubOrgan().size() != 0) {
                                    subOrganizations.addAll(sysRoot
                                            .getSubOrgan());
                                }
                                if (sysRoot.getSubDept() != null
                                        && sysRoot.getSubDept().size() != 0) {
                                    subDepartments.addAll(sysRoot
                                            .getSubDept());
                                }
                                refreshViews();
                            } else {
                                ToastUtils.showShort(OrganizationManagerActivity.this,
                                        getString(R.string.not_data));
                            }
                        } else {
                            ToastUtils.showShort(OrganizationManagerActivity.this,
                                    getString(R.string.not_data));
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (!showLoading)
                            loadingDialog.dismiss();
                        ToastUtils.showShort(OrganizationManagerActivity.this,
                                getString(R.string.load_fail));
                    }
                });
    }

    private void refreshViews() {
        unitListView.setVisibility(View.VISIBLE);
        // 按内容计算内部机构列表的高度
        int totalHeight = 0;
        for (int i = 0; i < sysUnitAdapter.getCount(); i++) {
            View listItem = sysUnitAdapter.getView(i, null, sysListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = sysListView.getLayoutParams();
        params.height = totalHeight
                + (sysListView.getDividerHeight() * (sysUnitAdapter.getCount() - 1));
        sysListView.setLayoutParams(params);
        // Only unit mode shows the rename icon and the unit code row, because only that mode has a
        // sysRoot to rename and a code to show.
        if (isLoadSys) {
            modifyNameView.setVisibility(View.VISIBLE);
            unitCodeLayout.setVisibility(View.VISIBLE);
            if (sysRoot != null) {
                unitNameView.setText(sysRoot.getName());
                unitCodeView.setText("单位码：" + sysRoot.getOrgCode());
            }
        } else {
            modifyNameView.setVisibility(View.GONE);
            unitCodeLayout.setVisibility(View.GONE);
            // In list mode the title is firstName. The check passes whenever parentId is non-zero
            // or a name was passed in.
            if(parentId != 0 || firstName != null){
                unitNameView.setText(firstName);
            }
        }
        // The adapters are notified last, after both lists have been refilled.
        sysUnitAdapter.notifyDataSetChanged();
        unitAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        super.initView();
        // Adds this screen to the application's activity stack; the log line prints that stack's
        // size.
        DemoApplication.getInstance().addActivity(this);
        LogUtils.log("tas",
                "未关闭activity.size()===" + DemoApplication.getInstance().activityStack.size());
        titleBar.setTitle("管理组织机构");
        titleBar.setRightImageResource(R.drawable.icon_01_add_01);
        sysCode = getIntent().getStringExtra("sysCode");
        parentId = getIntent().getLongExtra("parentId", 0);
        LogUtils.log("tas", "得到id=" + parentId);
        isLoadSys = getIntent().getBooleanExtra("isLoadSys", false);
        firstName = getIntent().getStringExtra("firstName");
        isShow = getIntent().getStringExtra("isShow");
        isApply = getIntent().getStringExtra("isApply");
        organId = getIntent().getStringExtra("organId");
        // Must exist before any load, because every load starts by calling show on it.
        loadingDialog = LoadingDialogHelper.newInstance();
        unitListView = (ListView) findViewById(R.id.user_join_unit_lv);
        View unitView = View.inflate(this,
                R.layout.listview_organization_manager_header, null);
        unitCodeLayout = (LinearLayout) unitView
                .findViewById(R.id.fist_unit_code_ll);
        unitCopyView = (TextView) unitView
                .findViewById(R.id.first_unit_copy_tv);
        unitNameView = (TextView) unitView.findViewById(R.id.first_unit_name_tv);
        unitCodeView = (TextView) unitView.findViewById(R.id.first_unit_code_tv);
        modifyNameView = (ImageView) unitView
                .findViewById(R.id.modify_unit_name_tv);
        sysListView = (ListView) unitView
                .findViewById(R.id.user_join_sys_first_unit_lv);
        childSysLine = unitView.findViewById(R.id.user_join_child_sys_line);
        sysUnitAdapter = new JoinFirstUnitAdapter(this);
        sysUnitAdapter.setOrganizations(subDepartments);
        sysListView.setAdapter(sysUnitAdapter);
        sysListView
              .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // sysListView has no header, so the click position maps straight to
                    // subDepartments.
                    Organization org = subDepartments.get(position);
                    // Opens a new instance of this screen in list mode for the tapped department.
                    // The current isShow, isApply and organId go along, so create actions there
                    // still target this unit.
                    Intent intent = new Intent(OrganizationManagerActivity.this, OrganizationManagerActivity.class);
                    intent.putExtra("parentId", org.getId());
                    intent.putExtra("firstName", org.getName());
                    intent.putExtra("isLoadSys", false);
                    intent.putExtra("isShow", isShow);
                    intent.putExtra("isApply", isApply);
                    intent.putExtra("organId", organId);
                    startActivity(intent);
                }
            });
        modifyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });
        unitCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unitCode = unitCodeView.getText().toString();
                if (!StringUtils.isEmpty(unitCode)) {
                    // refreshViews sets the text to "单位码：" plus the code. The prefix is 4
                    // characters, so substring(4) leaves only the code: "单位码：12345" copies
                    // "12345".
                    if (unitCode.contains("单位码")) {
                        // 去掉 "单位码：" 前缀后复制
                        String code = unitCode.substring(4, unitCode.length());
                        PhoneUtils.copyToClipboard(context, code);
                    }
                }
            }
        });
        // Added before setAdapter, which older Android versions require for header views. Passing
        // false makes the header unselectable and shifts row positions by one for onItemClick.
        unitListView.addHeaderView(unitView, null, false);
        unitAdapter = new JoinOrganizationAdapter(this);
        unitAdapter.setOrganizations(subOrganizations);
        unitListView.setAdapter(unitAdapter);
        unitListView.setOnItemClickListener(this);
        applyDialog = new CommonDialog(context).builder();
        applyDialog.setContentVisibility(0);
        applyDialog.setTitleVisibility(0);
        applyDialog.setTitleText("提示");
        applyDialog.setContentText("是否向上级申请成为本单位管理员");
        applyDialog.setDialogClickListener(new CommonDialog.ClickListener() {
            @Override
            public void cancel() {

            }
            @Override
            public void confirm() {
                // Passes the current organId so the application screen targets this unit.
                Intent intent = new Intent(context,ApplyAuthManagerActivity.class);
                intent.putExtra("organId", organId);
                startActivity(intent);
            }
        });
        titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List mode has only one create action, so the button opens it directly; unit mode
                // offers both through popupMenu.
                if(!isLoadSys){
                    Intent intent2 = new Intent(context,CreateOrganizationActivity.class);
                    intent2.putExtra("parameter", parentId);
                    startActivity(intent2);
                }else{
                    popupMenu.showAt(titleBar);
                }
            }
        });
    }

    /**
     * 编辑单位名称
     */
    private void showEditNameDialog() {
        DeptNameDialog dialog = new DeptNameDialog(context).build();
        dialog.setTitle("单位名称");
        // The dialog is prefilled with the name currently shown in the header.
        dialog.setInputText(unitNameView.getText().toString());
        dialog.setListener(new DeptNameDialog.OnInputListener() {
            @Override
            public void onConfirm(String input) {
                // Checks run in this order: empty, longer than 40 as measured by
                // StringUtils.getLength, then special characters. Each failure shows a toast and
                // returns without sending.
                if (!StringUtils.isNotEmpty(input)) {
                    ToastUtils.showShort(context, "单位名称不能为空!");
                    return;
                } else if (StringUtils.getLength(input) > 40) {
                    Toast.makeText(context,"单位名称不超过40个字符!" , Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.hasSpecialChar(input)) {
                    Toast.makeText(context,"单位名称不能有特殊字符!" , Toast.LENGTH_SHORT).show();
                    return;
                }
                RequestParams params = new RequestParams("utf-8");
                // Only unit mode has a sysRoot, so in list mode a valid name passes the checks but
                // no request is sent.
                if (sysRoot != null) {
                    // The form sends the unit id, the new name, the unchanged shortName from
                    // sysRoot, and fixed "0" values for visibility and secretType.
                    params.addBodyParameter("id", sysRoot.getId() + "");
                    params.addBodyParameter("visibility", "0");
                    params.addBodyParameter("name", input);
                    params.addBodyParameter("shortName", sysRoot.getShortName());
                    params.addBodyParameter("secretType", "0");
                    params.addBodyParameter("userId", UserManager.getInstance().getUserId() + "");
                    params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis()+ "");
                    loadingDialog.show(context, "数据保存中");
                    NoticeHttp.post("http://api.server.example:81/ens/contacts/organization/open/updateOrg",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    loadingDialog.dismiss();
                                    // Success means the response body is exactly "200". The
                                    // type-22 event then makes every registered instance,
                                    // including this one, reload.
                                    if("200".equals(responseInfo.result)){
                                        ApiEvent event = new ApiEvent();
                                        event.setType(22);
                                        EventBus.getDefault().post(event);
                                    }else{
                                        ToastUtils.showShort(context, "修改失败！");
                                    }
                                }

                                @Override
                                public void onFailure(HttpException arg0,String arg1) {
                                    MessageUtils.showError(context, arg1);
                                    loadingDialog.dismiss();
                                    ToastUtils.showShort(context, "修改失败！");
                                }

                                @Override
                                public void onCancelled() {
                                }
                            });
                }
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // Returns at once while no sub-units are loaded.
        if (subOrganizations == null || subOrganizations.size() == 0)
            return;
        // Row positions include the header at 0, so the first sub-unit is at position 1 and index
        // 0.
        Organization o = subOrganizations.get(position - 1);
        Intent intent = new Intent(this, OrganizationManagerActivity.class);
        // Opens a new instance in unit mode, which loads the tapped sub-unit by its orgCode.
        intent.putExtra("sysCode", o.getOrgCode());
        intent.putExtra("isLoadSys", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a destroyed instance from receiving later events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * By this EventBus's method-name convention, onEventMainThread runs on the main thread, so
     * views can be updated here.
     */
    public void onEventMainThread(ApiEvent event) {
        // Type 22 is posted after a successful rename. Each screen reloads in its own mode; the
        // unit reload passes true, so no loading dialog is shown.
        if(event.getType() == 22){
            LogUtils.log("req", "修改完单位名称刷新界面了："+ isLoadSys);
            if (isLoadSys) {
                loadOrganization(sysCode, true);
            } else {
                loadOrgList();
            }
        }
    }
}
