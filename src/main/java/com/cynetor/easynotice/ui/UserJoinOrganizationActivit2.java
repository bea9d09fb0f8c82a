/*
 * Looks up an organization by a typed code, lists its child systems and first-level departments,
 * and sends a request to join it in a chosen role. onCreate sets the layout and calls
 * initTitleBar, which builds the views, the adapters and the confirm dialog. A search calls
 * queryOrganization, which refills subSysList and subDeptList, stores the reply in sysRoot and
 * calls refreshViews. The header options set jobTitle and open the confirm dialog, whose OK button
 * posts the join request using sysRoot and jobTitle. Both requests sign the plain JSON, encrypt
 * it, and send the wrapped BaseReq as the "param" query parameter.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.JoinFirstUnitAdapter;
import com.cynetor.easynotice.adapter.JoinOrganizationAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;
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
 * 查询组织(新增组织)
 */
public class UserJoinOrganizationActivit2 extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Row in the list header for joining as a plain member. It is hidden once a query returns
     * departments.
     */
    private RelativeLayout memberJoinLayout;
    /**
     * Outer list that shows, in order, the inflated header, one row per entry of subSysList, and
     * the footer.
     */
    private ListView unitListView;
    /**
     * List nested inside the header that shows subDeptList. refreshViews sets its height by hand.
     */
    private ListView sysFirstUnitList;
    /**
     * Holds the same subSysList instance, so the list is changed in place and the adapter is
     * notified. Assigning a new list to the field would detach it from the adapter.
     */
    private JoinOrganizationAdapter unitAdapter;
    /**
     * Holds the same subDeptList instance and follows the same in-place update rule as
     * unitAdapter.
     */
    private JoinFirstUnitAdapter sysUnitAdapter;
    private EditText queryEdit;
    private TextView searchButton;
    private TextView sysNameText;
    private TextView firstUnitNameText;
    private TextView zJoinText;
    private TextView deputyJoinText;
    private TextView otherJoinText;
    private TextView createOrgText;
    private TextView createUnitAreaText;
    private TextView createUnitAreaHelpText;

    /**
     * Created fresh on each query. The confirm dialog's OK handler reuses whichever instance the
     * last query created.
     */
    private LoadingDialogHelper progressDialog;
    private CommonDialog confirmDialog;

    List<String> names = new ArrayList<>();
    /**
     * Most recent query result that passed the expiry check. The join and create actions read
     * their ids and names from it.
     */
    private SysRoot sysRoot;
    /**
     * Taken from the query result's user_id. onOkClick compares it with the stored login id to
     * choose joinType.
     */
    private Long userId;       //用户ID
    /**
     * Role chosen in onClick: 0 member, 1 principal, 2 deputy, 3 other leader. Values 1 to 3 send
     * leadershipPattern "1".
     */
    private int jobTitle;

    /**
     * Last code passed to queryOrganization.
     */
    private String orgCode;    //组织代号

    //子级系列
    private List<Organization> subSysList = new ArrayList<>();
    //子级部门
    private List<Organization> subDeptList = new ArrayList<>();

    /**
     * The layout must be set before initTitleBar, because initTitleBar looks up views with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_join_organization);
        initTitleBar();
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
     * 查询组织
     * @param code
     */
    private void queryOrganization (final String code) {
        // Each query creates its own loading dialog before the request is sent.
        orgCode = code;
        progressDialog = LoadingDialogHelper.newInstance();
        progressDialog.show(this, null);
        JSONObject txJSON = new JSONObject();
        Log.i("req", "orgCode=" + code);
        // The request body is {"code": code}. The signature is computed over this plain JSON, and
        // only afterwards is the JSON encrypted into BaseReq.
        txJSON.put("code", code);
        String sig = SignUtils.sign(txJSON);
        RequestParams params = new RequestParams();
        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(txJSON.toJSONString()));
        baseReq.setSignature(sig);
        params.addQueryStringParameter("param", baseReq.toJsonString());
        Log.i("req", "jsonString=" + baseReq.toJsonString());

        NoticeHttp.post("http://notice.example:81/ens/api/organization/queryOrganByCode", params, new RequestCallBack<String>() {
            // Both lists are cleared and the adapters notified before the reply is parsed. An
            // error, empty or expired reply therefore leaves the lists empty, even though sysRoot
            // may keep its earlier value.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressDialog.dismiss();
                subSysList.clear();
                subDeptList.clear();
                sysUnitAdapter.notifyDataSetChanged();
                unitAdapter.notifyDataSetChanged();
                String s = responseInfo.result;
                Log.i("req", "加入组织==" + responseInfo.result);
                JSONObject root = JSONObject.parseObject(s);
                String encrypt = root.getString("data");
                // The code treats status "0" as success. Any other status shows the load-failure
                // toast and leaves sysRoot untouched.
                if ("0".equals(root.getString("status"))) {
                    if (!StringUtils.isEmpty(encrypt)) {
                        //解密数据
                        String decrypt = CryptoUtils.decrypt(encrypt);
                        // The previous result is kept so it can be restored if the new one is
                        // rejected.
                        SysRoot shown = sysRoot;
                        sysRoot = JSON.parseObject(decrypt, SysRoot.class);
                        // Only 12-character codes are checked for expiry, by comparing
                        // pwd_invalid_time with the current epoch milliseconds. For example, a
                        // 12-character code whose pwd_invalid_time is earlier than now shows
                        // "expired" and restores the old sysRoot. A 10-character code skips the
                        // check.
                        if (code.length() == 12 && sysRoot.getPwd_invalid_time() < System.currentTimeMillis()) {
                            ToastUtils.showShort(context, "口令过期");
                            sysRoot = shown;
                        } else {
                            if (sysRoot != null) {
                                userId = sysRoot.getUser_id();
                            }

                            // Children are copied into the lists the adapters already hold, so a
                            // later notify is enough to show them.
                            if (sysRoot.getSubSys() != null && sysRoot.getSubSys().size() != 0) {
                                subSysList.addAll(sysRoot.getSubSys());
                            }

                            if (sysRoot.getSubDept() != null && sysRoot.getSubDept().size() != 0) {
                                subDeptList.addAll(sysRoot.getSubDept());
                                if (subDeptList.size() != 0) {
                                    // When departments exist, the plain-member row is hidden,
                                    // leaving the department list as the route for joining.
                                    memberJoinLayout.setVisibility(View.GONE);
                                }
                            }
                            // Redraws now that both lists and sysRoot are filled.
                            refreshViews();
                            Log.i("req", "解密完数据=" + decrypt);
                        }
                    } else {
                        ToastUtils.showShort(UserJoinOrganizationActivit2.this, getString(R.string.not_data));
                    }

                } else {
                    ToastUtils.showShort(UserJoinOrganizationActivit2.this, getString(R.string.load_fail));
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only dismisses the dialog and shows a toast. The lists were
                // not touched on this path.
                progressDialog.dismiss();
                ToastUtils.showShort(UserJoinOrganizationActivit2.this, getString(R.string.load_fail));
            }
        });

    }

    /**
     * The inner list sits inside the outer list's header, so its height is set explicitly. It is
     * the sum of each measured row plus the dividers between rows. For example, 3 rows of 60px
     * with a 2px divider give 180 + 2 × 2 = 184px.
     */
    private void refreshViews() {
        unitListView.setVisibility(View.VISIBLE);
        //更新视图
        int totalHeight = 0;
        for (int i = 0; i < sysUnitAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row, which measure(0, 0)
            // then sizes with unspecified width and height.
            View listItem = sysUnitAdapter.getView(i, null, sysFirstUnitList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = sysFirstUnitList.getLayoutParams();
        params.height = totalHeight
                + (sysFirstUnitList.getDividerHeight() * (sysUnitAdapter.getCount() -1));
        sysFirstUnitList.setLayoutParams(params);

        //更新相关数据
        sysNameText.setText(sysRoot.getSys_name());
        firstUnitNameText.setText(sysRoot.getName());
        sysUnitAdapter.notifyDataSetChanged();
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the whole screen: the confirm dialog, the header with the role options and the
     * department list, the footer with the create-area actions, and the outer list with its
     * adapter.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        //添加到任务列表
        DemoApplication.getInstance().addActivity(this);
        titleBar.setTitle("加入单位");

        //初始化对话框
        confirmDialog = new CommonDialog(this).build();
        confirmDialog.setTitleVisibility(View.VISIBLE)
                .setContentVisibility(View.VISIBLE)
                .setTitleText("加入单位");
        confirmDialog.setCallback(new CommonDialog.CommonDialogCallback() {
            @Override
            public void onOkClick() {
                progressDialog.show(UserJoinOrganizationActivit2.this, null);
                //请求参数
                JSONObject txJSONObject = new JSONObject();
                // joinType is 2 when the logged-in id equals the queried user_id. Otherwise it is
                // DemoApplication.maxCount, which onClick sets from the code length. For example,
                // another user searching a 10-character code sends joinType 1.
                if (PrefsManager.getInstance().getId().equals(userId)) {
                    txJSONObject.put("joinType", 2);
                } else {
                    txJSONObject.put("joinType", DemoApplication.maxCount);
                }
                // jobTitle 1, 2 or 3 sends leadershipPattern "1". Member (0) sends "0".
                if (jobTitle == 1
                        || jobTitle == 2
                        || jobTitle == 3) {
                    //领导加入
                    txJSONObject.put("leadershipPattern", "1");
                } else {
                    txJSONObject.put("leadershipPattern", "0");
                }
                txJSONObject.put("userId", ""+PrefsManager.getInstance().getId());
                // The organization joined is the id of the current sysRoot, meaning the last query
                // accepted.
                txJSONObject.put("orgPartId", sysRoot.getId());
                txJSONObject.put("jobTitle", jobTitle);
                Log.i("req", "请求加入单位参数11=" + txJSONObject.toJSONString());
                // Uses the same sign-then-encrypt wrapping as the query request.
                String sig = SignUtils.sign(txJSONObject);
                BaseReq baseReq = new BaseReq();
                baseReq.setParams(CryptoUtils.encrypt(txJSONObject.toJSONString()));
                baseReq.setSignature(sig);
                RequestParams params1 = new RequestParams();
                params1.addQueryStringParameter("param", baseReq.toJsonString());
                NoticeHttp.post("http://notice.example:81/ens/api/organization/joinOrgan", params1, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressDialog.dismiss();
                        JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                        String code = jsonObject.getString("status");
                        // Status "0" means the application was sent, and every registered activity
                        // is closed. Status "316" is shown as already joined. Any other status is
                        // passed to showTranslated.
                        if ("0".equals(code)) {
                            ToastUtils.showShort(context, "已申请加入该单位！");
                            DemoApplication.getInstance().finishAllActivities();
                        } else if ("316".equals(code)) {
                            ToastUtils.showShort(context, "加入单位失败,您已经加入该单位!");
                        } else {
                            ToastUtils.showTranslated(context, code);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure only dismisses the loading dialog and reports that the add
                        // failed.
                        progressDialog.dismiss();
                        ToastUtils.showShort(UserJoinOrganizationActivit2.this, getString(R.string.add_fail));
                    }
                });
            }

            @Override
            public void cancel() {
                // Cancel just closes the dialog, and no request is sent.
                confirmDialog.dismiss();
            }
        });

        searchButton = (TextView) findViewById(R.id.btn_search);
        queryEdit = (EditText) findViewById(R.id.query);
        unitListView = (ListView) findViewById(R.id.user_join_unit_lv);

        // The role options, the member row and the nested department list all live in this header,
        // not in the activity layout.
        View headerView = View.inflate(this, R.layout.listview_user_join_organization_header, null);
        sysNameText = (TextView) headerView.findViewById(R.id.sys_name_tv);
        firstUnitNameText = (TextView) headerView.findViewById(R.id.first_unit_name_tv);
        zJoinText = (TextView) headerView.findViewById(R.id.user_zjoin_tv);
        deputyJoinText = (TextView) headerView.findViewById(R.id.user_fjoin_tv);
        otherJoinText = (TextView) headerView.findViewById(R.id.user_other_join_tv);
        createOrgText = (TextView) headerView.findViewById(R.id.user_create_orgnization_tv);


        //初始化部门控件
        memberJoinLayout = (RelativeLayout) headerView.findViewById(R.id.user_join_member_rl);
        sysFirstUnitList = (ListView) headerView.findViewById(R.id.user_join_sys_first_unit_lv);
        sysUnitAdapter = new JoinFirstUnitAdapter(this);
        sysUnitAdapter.setOrganizations(subDeptList);
        sysFirstUnitList.setAdapter(sysUnitAdapter);
        // The nested list has no header, so the click position indexes subDeptList directly. The
        // next screen gets the department's id and name, with isLoadSys false.
        sysFirstUnitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入另一个页面
                Organization organization = subDeptList.get(position);
                Intent intent = new Intent(UserJoinOrganizationActivit2.this, UserJoinOrganizationCommonActivity.class);
                intent.putExtra("parentId", organization.getId());
                LogUtils.log("tas", "传入的Id值==" + organization.getId());
                intent.putExtra("firstName", organization.getName());
                intent.putExtra("isLoadSys", false);
                startActivity(intent);
            }
        });

        // Every header, footer and search click is routed to onClick below, which branches on the
        // view id.
        searchButton.setOnClickListener(this);
        zJoinText.setOnClickListener(this);
        deputyJoinText.setOnClickListener(this);
        otherJoinText.setOnClickListener(this);
        createOrgText.setOnClickListener(this);
        memberJoinLayout.setOnClickListener(this);

        // The header is added as non-selectable. It still takes position 0 in the outer list,
        // which is why onItemClick subtracts one.
        unitListView.addHeaderView(headerView, null, false);

        View footerView = View.inflate(this, R.layout.listview_user_join_organization_footer, null);
        createUnitAreaText = (TextView) footerView.findViewById(R.id.user_create_unit_area_tv);
        createUnitAreaHelpText = (TextView) footerView.findViewById(R.id.user_create_unit_area_help_tv);
        createUnitAreaText.setOnClickListener(this);
        createUnitAreaHelpText.setOnClickListener(this);

        // The footer is also non-selectable, so item clicks only arrive for header-offset system
        // rows.
        unitListView.addFooterView(footerView, null, false);

        // The adapter is attached after the header and footer are added.
        unitAdapter = new JoinOrganizationAdapter(this);
        unitAdapter.setOrganizations(subSysList);
        unitListView.setAdapter(unitAdapter);
        unitListView.setOnItemClickListener(this);
    }

    /**
     * Tapping the first system row gives position 1, which maps to subSysList.get(0). The next
     * screen gets that system's sysCode, with isLoadSys true.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入另一个页面
        Organization organization = subSysList.get(position - 1);
        Intent intent = new Intent(this, UserJoinOrganizationCommonActivity.class);
        intent.putExtra("sysCode", organization.getSysCode());
        intent.putExtra("isLoadSys", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first, and unmatched ids fall through this switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_search:       //查询
                // Code length picks maxCount: 12 characters sets 0 and 10 characters sets 1. Any
                // other length keeps the previous value, and the query is sent in every case.
                String queryString = queryEdit.getText().toString();
                if (!StringUtils.isEmpty(queryString)) {
                    if (queryString.length() == 12) {
                        DemoApplication.maxCount = 0;
                    } else if (queryString.length() == 10) {
                        DemoApplication.maxCount = 1;
                    }
                }
                queryOrganization(queryString);
                break;
            case R.id.user_create_unit_area_tv:         //创建所属地区
                Intent intent = new Intent(this, CreateSysAndUnitActivity.class);
                // Creating an area passes the current organization's id and its sys_id as parents.
                intent.putExtra("parentId", sysRoot.getId());
                intent.putExtra("sysParentId", sysRoot.getSys_id());
                startActivity(intent);
                break;
            case R.id.user_create_unit_area_help_tv:        //创建所属地区帮助
                ToastUtils.showLong(this, "创建内部机构所属地区帮助");
                break;
            case R.id.user_zjoin_tv:                    //领导正职加入
                // jobTitle is set before the dialog opens because onOkClick reads it when the user
                // confirms.
                jobTitle = 1;
                confirmDialog.setContentText("确定以负责人(正职)身份加入" + sysRoot.getName() + "？");
                confirmDialog.show();
                break;
            case R.id.user_fjoin_tv:                    //副职加入
                jobTitle = 2;
                confirmDialog.setContentText("确定以负责人(副职)身份加入" + sysRoot.getName() + "？");
                confirmDialog.show();
                break;
            case R.id.user_other_join_tv:               //其他领导身份加入
                jobTitle = 3;
                confirmDialog.setContentText("确定以(其他领导)身份加入" + sysRoot.getName() + "吗？");
                confirmDialog.show();
                break;
            case R.id.user_create_orgnization_tv:           //创建内部机构
                Intent intent1 = new Intent(this, CreateOrganizationActivity.class);
                // The current organization id is passed under the key "parameter".
                intent1.putExtra("parameter", sysRoot.getId());
                startActivity(intent1);
                break;
            case R.id.user_join_member_rl:                   //普通成员加入
                // The member row uses jobTitle 0, which sends leadershipPattern "0".
                jobTitle = 0;
                confirmDialog.setContentText("确定以(成员)身份加入" + sysRoot.getName() + "吗？");
                confirmDialog.show();
                break;
        }
    }
}
