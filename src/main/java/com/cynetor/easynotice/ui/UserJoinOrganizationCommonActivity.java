/*
 * Lets the user join an organization in one of two modes chosen by the intent: system mode loads a
 * system by code, and unit mode loads a unit by parentId. onCreate first calls initTitleBar, which
 * reads the intent extras and builds the list, header, footer, adapters and the confirm dialog.
 * Only then does it start the matching load. System mode sends one signed, encrypted POST that
 * returns a SysRoot. Unit mode fetches the unit and then its children. Both fill sysList and
 * unitList in place, and the adapters hold those same lists. Tapping a role row sets jobTitle and
 * opens the dialog, whose OK posts the join request; tapping a unit or system opens a new instance
 * of this page.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.JoinFirstUnitAdapter;
import com.cynetor.easynotice.adapter.JoinOrganizationAdapter;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共的 用户加入组织（单位）
 */
@SuppressWarnings("ALL")
public class UserJoinOrganizationCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Outer list whose rows come from sysList; the header and, in system mode, the footer are
     * attached to it.
     */
    private ListView unitListView;
    private TextView fJoinTv, otherJoinTv, createOrgTv, zJoinTv;
    private TextView createUnitAreaTv, createUnitAreaHelpTv;
    private RelativeLayout memberLayout;
    /**
     * List nested inside the outer list's header that shows unitList; updateViews sets its height
     * by hand.
     */
    private ListView firstUnitListView;
    private LoadingDialogHelper loadingHelper;
    /**
     * Taken from the "parentId" extra with default 0; 0 means no parent unit, which onOkClick
     * relies on when picking orgPartId.
     */
    private Long parentId;
    private String sysCode;
    /**
     * True for system mode (load by sysCode), false for unit mode (load by parentId); it also
     * changes the header, the footer and the join parameters.
     */
    private boolean isLoadSys;
    private boolean isNeedCloseAll;
    private JoinOrganizationAdapter orgAdapter;
    private JoinFirstUnitAdapter firstUnitAdapter;
    private String firstName;
    private CommonDialog commonDialog;
    private TextView sysNameTv, firstUnitNameTv;
    private View childSysLine;
    /**
     * Role picked in onClick before the dialog opens: 1, 2 and 3 are the leader rows and 0 is the
     * member row; onOkClick reads it.
     */
    private int jobTitle;
    /**
     * Set only by loadOrganizationByCode, so it stays null in unit mode and until a system load
     * succeeds; several handlers check for that.
     */
    private SysRoot sysRoot;

    List<String> names = new ArrayList<>();

    // 组织所属用户的id
    private Long ownerId;

    /**
     * Outer list data shared with orgAdapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing it.
     */
    private List<Organization> sysList = new ArrayList<>();

    /**
     * First-level unit data shared with firstUnitAdapter and the inner click listener, which
     * indexes it by row position.
     */
    private List<Organization> unitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_join_organization_common);
        // Must run before the load below, because it reads isLoadSys, sysCode and parentId from
        // the intent and creates loadingHelper and the adapters that the callbacks use.
        initTitleBar();
        if (isLoadSys) {
            loadOrganizationByCode(sysCode);
        } else {
            loadOrganizationById(); // 根据parentId查询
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

    /**
     * Fetches the child units of parentId for the current user; only called after
     * loadOrganizationById found an owner, and it owns the loading dialog for unit mode.
     */
    private void loadSubOrganizations() {
        loadingHelper.show(this, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("parentId", parentId + "");
        params.addQueryStringParameter("userId", PrefsManager.getInstance().getId() + "");
        // The current time makes each request's query string different.
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        params.addQueryStringParameter("adminAuth", "0");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getorglist", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingHelper.dismiss();
                // Any exception while parsing is caught and dropped, so the screen keeps whatever
                // state it had reached.
                try {
                    // Clearing first stops a repeated load from duplicating rows; an empty result
                    // leaves the list empty, and updateViews still refreshes it.
                    unitList.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        unitList.addAll(Organization.jsonToArray(responseInfo.result, 1));
                        // When any child unit is returned, the member join row is hidden.
                        if (unitList != null && unitList.size() != 0) {
                            memberLayout.setVisibility(View.GONE);
                        }
                    }
                    updateViews();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShort(UserJoinOrganizationCommonActivity.this, "加载失败");
                loadingHelper.dismiss();
            }

            @Override
            public void onCancelled() {
                loadingHelper.dismiss();
            }
        });
    }

    /**
     * 根据组织id获取组织信息,
     * 若有下级组织展示下级组织,仍然可以加入当前组织
     */
    public void loadOrganizationById() {
        // No loading dialog is shown for this first request; the child request that follows shows
        // it.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("organizationId", parentId + "");
        params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
        NoticeHttp.get("http://notice.example:81/ens/contacts/organization/open/getOrganizationById", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Organization organization = JSON.parseObject(responseInfo.result, Organization.class);
                    // Only an organization with a user sets ownerId and goes on to load children;
                    // otherwise the page keeps its initial empty lists.
                    if (organization != null && organization.getUser() != null) {
                        ownerId = organization.getUser().getId();
                        // 根据组织id获取下级组织
                        loadSubOrganizations();
                    }

                    LogUtils.log("task", "根据组织id获取组织信息=" + responseInfo.result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showShort(context, "加载失败");
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * 根据系统code从服务器获取下级组织
     *
     * @param sysCode 系统code
     */
    private void loadOrganizationByCode(String sysCode) {
        // The body {"code": sysCode} is signed while still plain JSON, then encrypted; BaseReq
        // carries both and is sent as the "param" query parameter of a POST.
        loadingHelper.show(this, null);
        JSONObject jsonObject = new JSONObject();
        Log.i("req", "orgCode=" + sysCode);
        jsonObject.put("code", sysCode);
        String signature = SignUtils.sign(jsonObject);
        RequestParams params = new RequestParams();
        BaseReq req = new BaseReq();
        req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
        req.setSignature(signature);
        params.addQueryStringParameter("param", req.toJsonString());
        NoticeHttp.post("http://notice.example:81/ens/api/organization/queryOrganByCode", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingHelper.dismiss();
                // Both lists are cleared before the status check, so a failed status or empty data
                // leaves them empty. updateViews is then not called, so the adapters are not
                // notified.
                sysList.clear();
                unitList.clear();
                String string = responseInfo.result;
                Log.i("req", "加入组织==" + responseInfo.result);
                JSONObject result = JSONObject.parseObject(string);
                String data = result.getString("data");
                String status = result.getString("status");
                // Status "0" means success; any other status, or empty data, shows the not_data
                // toast.
                if ("0".equals(status)) {
                    if (!StringUtils.isEmpty(data)) {
                        // The data field is encrypted like the request, so it is decrypted before
                        // being mapped to SysRoot.
                        String parse = CryptoUtils.decrypt(data);
                        sysRoot = JSON.parseObject(parse, SysRoot.class);
                        // The system owner's id decides joinType in onOkClick.
                        ownerId = sysRoot.getUser_id();
                        if (sysRoot.getSubSys() != null && sysRoot.getSubSys().size() != 0) {
                            // Sub-systems become rows of the outer list; sub-departments at the
                            // next check become rows of the inner list.
                            sysList.addAll(sysRoot.getSubSys());
                        }
                        if (sysRoot.getSubDept() != null && sysRoot.getSubDept().size() != 0) {
                            unitList.addAll(sysRoot.getSubDept());
                            if (unitList.size() != 0) {
                                memberLayout.setVisibility(View.GONE);
                            }
                        }
                        updateViews();
                    } else {
                        ToastUtils.showShort(UserJoinOrganizationCommonActivity.this, getString(R.string.not_data));
                    }
                } else { // status为非0的时候执行
                    ToastUtils.showShort(UserJoinOrganizationCommonActivity.this, getString(R.string.not_data));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingHelper.dismiss();
                ToastUtils.showShort(UserJoinOrganizationCommonActivity.this, getString(R.string.load_fail));
            }
        });
    }

    /**
     * Shows the outer list and gives the nested list a fixed height equal to the sum of its rows
     * plus the dividers between them, so every row shows in the header. Example: 3 rows of 60 px
     * with a 1 px divider give 180 + 1 × 2 = 182 px.
     */
    private void updateViews() {
        unitListView.setVisibility(View.VISIBLE);
        int totalHeight = 0;//动态计算listview高度
        for (int i = 0; i < firstUnitAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each measurement.
            View listItem = firstUnitAdapter.getView(i, null, firstUnitListView);//获取listview的每一个item
            // Measure spec 0 is UNSPECIFIED in both directions, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();//获取item的高度和
        }
        ViewGroup.LayoutParams params = firstUnitListView.getLayoutParams();//获取listview的布局参数
        params.height = totalHeight + firstUnitListView.getDividerHeight() * (firstUnitAdapter.getCount() - 1);//设置高度
        firstUnitListView.setLayoutParams(params);//设置listview的布局参数
        // 根据条目左侧展示的名称做相应的改变
        if (isLoadSys) {
            // 如果是加入系统展示系统名称+单位名称
            if (!(sysRoot == null)) {
                // In system mode the header shows the system name and the unit name from sysRoot,
                // once loaded.
                sysNameTv.setText(sysRoot.getSys_name());
                firstUnitNameTv.setText(sysRoot.getName());
            }
        } else {
            // 加入单位展示单位的名称
            if (!(parentId == 0) || !(firstName == null)) {
                // The condition also passes when parentId is nonzero and firstName is null, in
                // which case the label is set from a null value.
                firstUnitNameTv.setText(firstName);
            }
        }

        // Both lists were changed in place, so both adapters must be told to redraw.
        firstUnitAdapter.notifyDataSetChanged();
        orgAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initTitleBar() {
        // Besides the title, this method reads the intent, wires all views and builds the dialog;
        // onCreate depends on it having run.
        super.initTitleBar();
        DemoApplication app = DemoApplication.getInstance();
        // Registering here lets finishAllActivities, after a successful join, close this page
        // along with every stacked copy of it.
        app.addActivity(this);
        LogUtils.log("tas", "未关闭activity.size()===" + DemoApplication.getInstance().activityStack.size());
        titleBar.setTitle("加入单位");

        sysCode = getIntent().getStringExtra("sysCode");
        // Missing extra gives 0, as in system-mode intents built by onItemClick.
        parentId = getIntent().getLongExtra("parentId", 0);
        LogUtils.log("tas", "得到id=" + parentId);
        isLoadSys = getIntent().getBooleanExtra("isLoadSys", false);
        firstName = getIntent().getStringExtra("firstName");
        isNeedCloseAll = getIntent().getBooleanExtra("isNeedCloseAll", false);

        loadingHelper = LoadingDialogHelper.newInstance();

        // One dialog serves all four roles; each click only changes its content text.
        commonDialog = new CommonDialog(this).build();
        commonDialog.setTitleVisibility(View.VISIBLE).setContentVisibility(View.VISIBLE)
                .setTitleText("加入单位");
        commonDialog.setCallback(new CommonDialog.CommonDialogCallback() {
            @Override
            public void onOkClick() {
                loadingHelper.show(UserJoinOrganizationCommonActivity.this,null);
                JSONObject jsonObject = new JSONObject();
                // joinType is 2 when the signed-in user owns the loaded organization; otherwise it
                // is DemoApplication.maxCount.
                if (ownerId != null && PrefsManager.getInstance().getId() == ownerId.longValue()) {
                    jsonObject.put("joinType", 2);
                } else {
                    jsonObject.put("joinType", DemoApplication.maxCount);
                }
                jsonObject.put("userId", PrefsManager.getInstance().getId() + "");
                // 设置orgPartId值,如果sysRoot不为空则是系统id,
                // parentId 不为0则以parentId作为值传入
                if (sysRoot != null) {
                    // When both apply, the parentId put below overwrites this one. System mode
                    // usually has parentId 0, so sysRoot's id is used; unit mode has no sysRoot,
                    // so parentId is used.
                    jsonObject.put("orgPartId", sysRoot.getId());
                }
                if (!(parentId == 0)) {
                    jsonObject.put("orgPartId", parentId);
                }

                // 加入系统时,负责人(正职/副职)和其他领导传1,成员传0
                // 加入单位时全传0
                if (isLoadSys) {
                    if (jobTitle == 1 || jobTitle == 2 || jobTitle == 3) { // 主任 副任,其他领导
                        jsonObject.put("leadershipPattern", "1");
                    } else { // 其他
                        jsonObject.put("leadershipPattern", "0");
                    }
                } else {
                    jsonObject.put("leadershipPattern", "0");
                }
                // The raw role number is sent alongside the leadershipPattern derived from it.
                jsonObject.put("jobTitle", jobTitle);
                Log.i("req", "请求加入组织参数=" + jsonObject.toJSONString());
                // Same scheme as loadOrganizationByCode: sign the plain JSON, encrypt it, and send
                // both in BaseReq as "param".
                String signature = SignUtils.sign(jsonObject);
                BaseReq req = new BaseReq();
                req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
                req.setSignature(signature);
                RequestParams params = new RequestParams();
                //@formatter:off
                params.addQueryStringParameter("param", req.toJsonString());
                //@formatter:on
                NoticeHttp.post("http://notice.example:81/ens/api/organization/joinOrgan", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                loadingHelper.dismiss();
                                String string = responseInfo.result;
                                JSONObject result = JSONObject.parseObject(string);
                                String status = result.getString("status");
                                // Status "0" closes every registered activity after the toast;
                                // "316" means the user has already joined; any other status code
                                // is handed to showTranslated for its message.
                                if ("0".equals(status)) {
                                    ToastUtils.showShort(context, "已申请加入该单位！");
                                    DemoApplication.getInstance().finishAllActivities();
                                } else if ("316".equals(status)) {
                                    ToastUtils.showShort(context, "加入单位失败,您已经加入该单位!");
                                } else {
                                    ToastUtils.showTranslated(context, status);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                loadingHelper.dismiss();
                                // On network failure the loading dialog is dismissed and the
                                // add_fail message is shown.
                                ToastUtils.showShort(UserJoinOrganizationCommonActivity.this, getString(R.string.add_fail));
                            }
                        });
            }

            @Override
            public void cancel() {
                // Cancel only closes the dialog; jobTitle keeps the last value chosen.
                commonDialog.dismiss();
            }
        });

        // 初始化控件
        unitListView = (ListView) findViewById(R.id.user_join_unit_lv);
        // Inflated without a parent because it becomes the outer list's header below.
        View headerView = View.inflate(this, R.layout.listview_user_join_organization_header, null);
        sysNameTv = (TextView) headerView.findViewById(R.id.sys_name_tv);
        firstUnitNameTv = (TextView) headerView.findViewById(R.id.first_unit_name_tv);
        zJoinTv = (TextView) headerView.findViewById(R.id.user_zjoin_tv);
        fJoinTv = (TextView) headerView.findViewById(R.id.user_fjoin_tv);
        otherJoinTv = (TextView) headerView.findViewById(R.id.user_other_join_tv);
        createOrgTv = (TextView) headerView.findViewById(R.id.user_create_orgnization_tv);
        memberLayout = (RelativeLayout) headerView.findViewById(R.id.user_join_member_rl);
        firstUnitListView = (ListView) headerView.findViewById(R.id.user_join_sys_first_unit_lv);
        childSysLine = headerView.findViewById(R.id.user_join_child_sys_line);

        // 初始化第一级单位listView
        firstUnitAdapter = new JoinFirstUnitAdapter(this);
        // The adapter gets the same unitList instance that the load callbacks refill.
        firstUnitAdapter.setOrganizations(unitList);
        firstUnitListView.setAdapter(firstUnitAdapter);

        firstUnitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inner list has no header, so the position is a direct index into unitList.
                Organization organization = unitList.get(position);
                // Opens another copy of this page in unit mode for the tapped unit, passing its id
                // and name.
                Intent intent = new Intent(UserJoinOrganizationCommonActivity.this, UserJoinOrganizationCommonActivity.class);
                intent.putExtra("parentId", organization.getId());
                intent.putExtra("firstName", organization.getName());
                intent.putExtra("isLoadSys", false);
                startActivity(intent);
            }
        });

        zJoinTv.setOnClickListener(this);
        fJoinTv.setOnClickListener(this);
        otherJoinTv.setOnClickListener(this);
        createOrgTv.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        // Header and footer are added before setAdapter at the end of this method, which older
        // Android versions require.
        unitListView.addHeaderView(headerView, null, true);

        View footerView = View.inflate(this, R.layout.listview_user_join_organization_footer, null);
        createUnitAreaTv = (TextView) footerView.findViewById(R.id.user_create_unit_area_tv);
        createUnitAreaHelpTv = (TextView) footerView.findViewById(R.id.user_create_unit_area_help_tv);
        createUnitAreaTv.setOnClickListener(this);
        createUnitAreaHelpTv.setOnClickListener(this);
        // Only system mode shows the footer with its create-unit links; unit mode hides the system
        // name label and its divider instead.
        if (isLoadSys) {
            unitListView.addFooterView(footerView, null, true);
        } else {
            sysNameTv.setVisibility(View.GONE);
            childSysLine.setVisibility(View.GONE);
        }

        // 初始化系统listView
        orgAdapter = new JoinOrganizationAdapter(this);
        orgAdapter.setOrganizations(sysList);
        unitListView.setAdapter(orgAdapter);
        unitListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so system rows are 1..size; the range check skips the header
        // and the footer. Example: with 2 systems, positions 1 and 2 map to indexes 0 and 1, and
        // position 3 is the footer.
        if (sysList != null && position >= 1 && position <= sysList.size()) {
            Organization organization = sysList.get(position - 1);//顶部有个head所以position需要-1
            Intent intent = new Intent(this, UserJoinOrganizationCommonActivity.class);
            // Opens another copy of this page in system mode for the tapped sub-system's code.
            intent.putExtra("sysCode", organization.getSysCode());
            intent.putExtra("isLoadSys", true);
            startActivity(intent);
        }
    }

    // 单击监听器
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch handles this page's views.
        super.onClick(v);
        switch (v.getId()) {
            // 领域创建单位
            case R.id.user_create_unit_area_tv:
                // Both ids come from sysRoot, so before a system load succeeds the page only shows
                // not_data.
                if (sysRoot == null) {
                    ToastUtils.showShort(this, getString(R.string.not_data));
                    break;
                }
                Intent intent1 = new Intent(this, CreateSysAndUnitActivity.class);
                intent1.putExtra("parentId", sysRoot.getId());
                intent1.putExtra("sysParentId", sysRoot.getSys_id());
                startActivity(intent1);
                break;
            // 创建单位帮助
            case R.id.user_create_unit_area_help_tv:
                // The help link only shows a long toast.
                ToastUtils.showLong(this, "创建内部机构所属地区帮助");
                break;
            // 负责人正职
            case R.id.user_zjoin_tv:
                // jobTitle is set before the dialog opens so onOkClick sends it. If both names are
                // present, the firstName text set second is the one shown.
                jobTitle = 1;
                if (sysRoot != null) {
                    commonDialog.setContentText("确定以负责人(正职)身份加入" + sysRoot.getName() + "？");
                }
                if (firstName != null) {
                    commonDialog.setContentText("确定以负责人(正职)身份加入" + firstName + "？");
                }
                commonDialog.show();
                break;
            // 负责人副职
            case R.id.user_fjoin_tv:
                jobTitle = 2;
                if (sysRoot != null) {
                    commonDialog.setContentText("确定以负责人(副职)身份加入" + sysRoot.getName() + "？");
                }
                if (firstName != null) {
                    commonDialog.setContentText("确定以负责人(副职)身份加入" + firstName + "？");
                }
                commonDialog.show();
                break;
            // 其他领导
            case R.id.user_other_join_tv:
                jobTitle = 3;
                if (sysRoot != null) {
                    commonDialog.setContentText("确定以(其他领导)身份加入" + sysRoot.getName() + "吗？");
                }
                if (firstName != null) {
                    commonDialog.setContentText("确定以(其他领导)身份加入" + firstName + "吗？");
                }
                commonDialog.show();
                break;
            // 创建组织
            case R.id.user_create_orgnization_tv:
                // 触发跳转创建机构页面
                if (isLoadSys) {
                    // System mode passes the system's id as "parameter" and needs sysRoot loaded;
                    // unit mode passes parentId, which may be 0.
                    if (sysRoot == null) {
                        ToastUtils.showShort(this, getString(R.string.not_data));
                        break;
                    }
                    Intent intent4 = new Intent(this, CreateOrganizationActivity.class);
                    intent4.putExtra("parameter", sysRoot.getId());
                    startActivity(intent4);
                } else {
                    Intent intent4 = new Intent(this, CreateOrganizationActivity.class);
                    intent4.putExtra("parameter", parentId);
                    startActivity(intent4);
                }
                break;
            // 成员
            case R.id.user_join_member_rl:
                // The member role sends leadershipPattern "0" in both modes.
                jobTitle = 0;
                if (sysRoot != null) {
                    commonDialog.setContentText("确定以(成员)身份加入" + sysRoot.getName() + "吗？");
                }
                if (firstName != null) {
                    commonDialog.setContentText("确定以(成员)身份加入" + firstName + "吗？");
                }
                commonDialog.show();
                break;
            default:
                break;
        }
    }
}
