/*
 * Looks up an organization by a typed code, shows its first-level departments and
 * sub-organizations, and lets the user join it in one of four roles or go on to create units under
 * it. A search, from the button or an ApiEvent with code 22, sets the shared
 * DemoApplication.joinType from the code length and calls loadOrganization. On status "0" that
 * method stores the decrypted SysRoot, refills subDepts and subOrgans in place and calls
 * refreshViews. Role buttons set joinRole and open joinDialog, whose confirm posts the join
 * request built from sysRoot and joinRole. Most click handlers read sysRoot, so they assume a
 * search has already succeeded.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import org.brisarex.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserJoinOrganizationActivit3 extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set at the start of loadOrganization, before the reply arrives, so it holds the last code
     * searched even when that lookup fails.
     */
    private String orgCode;
    private ListView firstUnitListView;
    private JoinFirstUnitAdapter firstUnitAdapter;
    private ListView unitListView;
    /**
     * Created anew on every loadOrganization call; the join request in joinDialog shows and
     * dismisses whichever instance was made last.
     */
    private LoadingDialogHelper loadingDialog;
    private CommonDialog joinDialog;
    private EditText queryEdit;
    private JoinOrganizationAdapter unitAdapter;
    private CommonDialog joinConfirmDialog;
    private TextView firstUnitNameTv;
    private TextView otherJoinTv;
    private TextView deputyJoinTv;
    private TextView mainJoinTv;
    private TextView createUnitAreaTv;
    private TextView createOrganTv;
    private TextView createUnitAreaHelpTv;
    private LinearLayout firstJoinPositionLayout;
    private RelativeLayout joinMemberLayout;
    private RelativeLayout createInterOrganLayout;
    private LinearLayout createUnitLayout;
    private TextView searchBtn;

    List<String> organNames = new ArrayList<String>();
    /**
     * Both lists are handed to the adapters in initView and never reassigned, only cleared and
     * refilled, so notifyDataSetChanged in refreshViews is what updates the lists on screen.
     */
    private List<Organization> subOrgans = new ArrayList<>();
    private List<Organization> subDepts = new ArrayList<>();
    /**
     * Result of the last accepted lookup; an expired 12-character code puts the previous value
     * back, so the screen keeps the earlier organization.
     */
    private SysRoot sysRoot;
    /**
     * Only updated when the reply carries a user, otherwise it keeps its previous value, starting
     * at 0.
     */
    private Long userId = 0l;
    /**
     * Set by onClick to 1 (main leader), 2 (deputy), 3 (other leader) or 0 (member) before
     * joinDialog opens; confirm sends it as jobTitle and derives leadershipPattern from it.
     */
    private int joinRole;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_join_organization);
        // The guard avoids registering twice; onDestroy unregisters, which ends delivery of event
        // 22 to this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must follow setContentView because initView looks views up with findViewById.
        initView();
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
     * Posts the code and current user id, then on success swaps in the new SysRoot and redraws;
     * silent true skips both showing and dismissing the loading dialog, for refreshes that the
     * user did not trigger.
     */
    private void loadOrganization(final String code, boolean silent) {
        orgCode = code;

        loadingDialog = LoadingDialogHelper.newInstance();
        if (!silent) {
            loadingDialog.show(this, null);
        }

        final JSONObject json = new JSONObject();
        Log.i("req", "orgCode=" + code);
        json.put("code", code);
        // The user id is sent as a string, built by concatenating with an empty string.
        json.put("userId", UserManager.getInstance().getUserId() + "");

        // The signature is computed over the plain JSON, while the body travels encrypted; both go
        // inside one BaseReq sent as the single "param" query parameter.
        String sign = SignUtils.sign(json);
        RequestParams params = new RequestParams();

        BaseReq baseReq = new BaseReq();
        baseReq.setParams(CryptoUtils.encrypt(json.toJSONString()));
        baseReq.setSignature(sign);
        params.addQueryStringParameter("param", baseReq.toJsonString());
        Log.i("req", "jsonString="+baseReq.toJsonString());
        String reqUrl = "http://api.example:81/ens/api/organization/findOrganByCode";
        NoticeHttp.post(reqUrl, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                if (!silent) {
                    loadingDialog.dismiss();
                }

                String result = responseInfo.result;
                Log.i("req", "加入组织==" + responseInfo.result);

                // The reply envelope has status, msg and an encrypted data field; only status "0"
                // with non-empty data changes any state.
                JSONObject jObject = JSONObject.parseObject(result);
                String data = jObject.getString("data");
                String status = jObject.getString("status");
                String message = jObject.getString("msg");
                if ("0".equals(status)) {
                    if (!StringUtils.isEmpty(data)) {
                        data = CryptoUtils.decrypt(data);
                        // Kept so an expired code can be rejected without losing the organization
                        // already shown.
                        SysRoot shown = sysRoot;
                        sysRoot = JSON.parseObject(data, SysRoot.class);
                        // 12-character codes expire at getPwdInvalidTime()
                        if (code.length()==12&& sysRoot.getPwdInvalidTime() < System.currentTimeMillis()) {
                            ToastUtils.showShort(context, "口令过期");
                            sysRoot = shown;
                        } else {
                            // Clearing before addAll stops repeated searches from stacking entries
                            // from earlier organizations in the shared lists.
                            subOrgans.clear();
                            subDepts.clear();
                            if (sysRoot != null && sysRoot.getUser() != null) {
                                userId = sysRoot.getUser().getId();
                            }


                            // A null or empty sub-organization or department list leaves the
                            // matching list empty after the clear above.
                            if(sysRoot.getSubOrgan()!=null&& sysRoot.getSubOrgan().size()!=0){
                                subOrgans.addAll(sysRoot.getSubOrgan());
                            }
                            if(sysRoot.getSubDept()!=null&& sysRoot.getSubDept().size()!=0){
                                subDepts.addAll(sysRoot.getSubDept());
                            }
                            refreshViews();

                            Log.i("req", "解密完数据=" + data);
                        }
                    }else{
                        // Status "0" with empty data only shows a toast; sysRoot and the lists
                        // stay as they were.
                        ToastUtils.showShort(UserJoinOrganizationActivit3.this, getString(R.string.not_data));
                    }
                } else  {
                    // Any other status shows the server's msg text.
                    ToastUtils.showShort(UserJoinOrganizationActivit3.this, message);
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                if (!silent) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showShort(UserJoinOrganizationActivit3.this, getString(R.string.load_fail));
            }

        });
    }


    /**
     * Makes the outer list visible, sizes the nested department list, sets the header name and
     * notifies both adapters.
     */
    private void refreshViews() {

        unitListView.setVisibility(View.VISIBLE);
        // the nested list sits inside another list, so its height is set to fit all items
        int totalHeight = 0;
        // Each row is built and measured with an unspecified size, so its natural height is
        // summed.
        for (int i = 0; i < firstUnitAdapter.getCount(); i++) {
            View listItem = firstUnitAdapter.getView(i, null, firstUnitListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = firstUnitListView.getLayoutParams();
        // For example, three rows of 60 px with a 1 px divider give 180 + 2 × 1 = 182 px, letting
        // the nested list show every row without scrolling inside the outer list.
        params.height = totalHeight + (firstUnitListView.getDividerHeight() * (firstUnitAdapter.getCount() - 1));
        firstUnitListView.setLayoutParams(params);


        firstUnitNameTv.setText(sysRoot.getName());

        firstUnitAdapter.notifyDataSetChanged();
        unitAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        super.initView();
        // Registers this screen so finishAllActivities after a successful join closes it along
        // with the others.
        DemoApplication.getInstance().addActivity(this);


        titleBar.setTitle("加入单位");

        joinDialog = new CommonDialog(this).builder();
        joinDialog.setTitleVisibility(View.VISIBLE).setContentVisibility(View.VISIBLE).setTitleText("加入单位");

        joinDialog.setDialogClickListener(new CommonDialog.ClickListener() {
            @Override
            public void confirm() {
                // Reuses the loading dialog made by the last loadOrganization call.
                loadingDialog.show(UserJoinOrganizationActivit3.this, null);
                JSONObject json = new JSONObject();


                // An isShow of "0" forces joinType 2; otherwise the value set at search time is
                // sent (0 for 12-character codes, 1 for 10-character ones).
                if ("0".equals(sysRoot.getIsShow())) {
                    json.put("joinType", 2);
                } else {
                    json.put("joinType", DemoApplication.joinType);
                }
                // Any leader role (1, 2 or 3) sends leadershipPattern "1"; member (0) sends "0".
                if (joinRole == 1 || joinRole == 2 || joinRole == 3) {
                    json.put("leadershipPattern", "1");
                } else {
                    json.put("leadershipPattern", "0");
                }
                json.put("userId", UserManager.getInstance().getUserId() + "");
                // The organization id comes from the last accepted lookup, so joining targets what
                // the header shows.
                json.put("orgPartId", sysRoot.getId());

                json.put("jobTitle", joinRole);
                Log.i("req", "请求加入单位参数11=" + json.toJSONString());
                String sign = SignUtils.sign(json);
                BaseReq baseReq = new BaseReq();
                baseReq.setParams(CryptoUtils.encrypt(json.toJSONString()));
                baseReq.setSignature(sign);

                RequestParams params = new RequestParams();
                params.addQueryStringParameter("param", baseReq.toJsonString());


                String reqUrl = "http://api.example:81/ens/api/organization/join";
                NoticeHttp.post(reqUrl, params, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();

                        JSONObject jObject = JSONObject.parseObject(responseInfo.result);
                        String status = jObject.getString("status");
                        String message = jObject.getString("msg");

                        // On success the toast depends on isShow: "0" means joined directly, other
                        // values mean the request was submitted; then every registered activity,
                        // this one included, is finished.
                        if ("0".equals(status)) {

                            if ("0".equals(sysRoot.getIsShow())) {
                                ToastUtils.showShort(context, "加入单位成功！");
                            } else {
                                ToastUtils.showShort(context, "已申请加入该单位！");
                            }
                            DemoApplication.getInstance().finishAllActivities();

                        } else if ("316".equals(status)) {

                            ToastUtils.showShort(context, "加入单位失败,您已经加入该单位!");
                        } else {
                            ToastUtils.showLong(context, message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        loadingDialog.dismiss();
                        ToastUtils.showShort(UserJoinOrganizationActivit3.this, getString(R.string.add_fail));

                    }

                });
            }

            @Override
            public void cancel() {
                joinDialog.dismiss();
            }
        });


        searchBtn = (TextView) findViewById(R.id.btn_search);
        queryEdit = (EditText) findViewById(R.id.query);
        unitListView = (ListView) findViewById(R.id.user_join_unit_lv);
        // The header holds the unit name, the role buttons and the nested department list; it is
        // inflated without a parent and attached below.
        View headerView = View.inflate(this, R.layout.listview_user_join_organization_header, null);

        firstUnitNameTv = (TextView) headerView.findViewById(R.id.first_unit_name_tv);
        firstJoinPositionLayout = (LinearLayout) headerView.findViewById(R.id.first_join_position_type_ll);
        mainJoinTv = (TextView) headerView.findViewById(R.id.user_zjoin_tv);
        deputyJoinTv = (TextView) headerView.findViewById(R.id.user_fjoin_tv);
        otherJoinTv = (TextView) headerView.findViewById(R.id.user_other_join_tv);

        createInterOrganLayout = (RelativeLayout) headerView.findViewById(R.id.create_inter_organ_rl);
        createOrganTv = (TextView) headerView.findViewById(R.id.user_create_orgnization_tv);

        joinMemberLayout = (RelativeLayout) headerView.findViewById(R.id.user_join_member_rl);


        firstUnitListView = (ListView) headerView.findViewById(R.id.user_join_sys_first_unit_lv);

        firstUnitAdapter = new JoinFirstUnitAdapter(this);
        // The adapter shares the subDepts list, so refills in loadOrganization reach it without
        // calling setOrganizations again.
        firstUnitAdapter.setOrganizations(subDepts);

        firstUnitListView.setAdapter(firstUnitAdapter);
        firstUnitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This inner list has no header, so the click position indexes subDepts directly.
                Organization depOrg = subDepts.get(i);
                Intent intent =new Intent(UserJoinOrganizationActivit3.this, UserJoinOrganizationCommonActivity.class);
                intent.putExtra("parentId",depOrg.getId());
                LogUtils.log("tas","传入的Id值=="+depOrg.getId());
                intent.putExtra("firstName",depOrg.getName());
                // isLoadSys false tells the next screen to browse by parentId; the
                // sub-organization click below passes true with a code instead.
                intent.putExtra("isLoadSys",false);
                // The organization extras are added only once a lookup has succeeded.
                if(sysRoot!=null){
                    intent.putExtra("isShow",sysRoot.getIsShow());
                    intent.putExtra("isApply",sysRoot.getIsApply());
                    intent.putExtra("organId",sysRoot.getId()+"");
                }
                startActivity(intent);
            }
        });


        // Clicks go to onClick below, which first calls the base class handler and then switches
        // on the view id.
        searchBtn.setOnClickListener(this);
        mainJoinTv.setOnClickListener(this);
        deputyJoinTv.setOnClickListener(this);
        otherJoinTv.setOnClickListener(this);
        createOrganTv.setOnClickListener(this);
        joinMemberLayout.setOnClickListener(this);

        // The header is added as not selectable, so it takes position 0 and does not deliver item
        // clicks.
        unitListView.addHeaderView(headerView, null, false);
        //footerView
        View footerView = View.inflate(this, R.layout.listview_user_join_organization_footer, null);
        createUnitLayout = (LinearLayout) footerView.findViewById(R.id.user_create_unit_ll);
        createUnitAreaTv = (TextView) footerView.findViewById(R.id.user_create_unit_area_tv);
        createUnitAreaHelpTv = (TextView) footerView.findViewById(R.id.user_create_unit_area_help_tv);

        createUnitAreaTv.setOnClickListener(this);
        createUnitAreaHelpTv.setOnClickListener(this);

        // The footer is also not selectable, so position subOrgans.size() + 1 never reaches
        // onItemClick.
        unitListView.addFooterView(footerView, null, false);

        unitAdapter = new JoinOrganizationAdapter(this);
        // Shares subOrgans with loadOrganization in the same way the department adapter shares
        // subDepts.
        unitAdapter.setOrganizations(subOrgans);
        unitListView.setAdapter(unitAdapter);
        unitListView.setOnItemClickListener(this);

        // Shown instead of the join or create actions whenever isApply is "0"; it asks whether to
        // apply to the superior to become this unit's administrator.
        joinConfirmDialog = new CommonDialog(context).builder();
        joinConfirmDialog.setTitleVisibility(View.VISIBLE);
        joinConfirmDialog.setContentVisibility(View.VISIBLE);
        joinConfirmDialog.setTitleText("提示");
        joinConfirmDialog.setContentText("是否向上级申请成为本单位管理员");

        joinConfirmDialog.setDialogClickListener(new CommonDialog.ClickListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                // Confirming opens the admin-application screen for the current organization;
                // cancel does nothing.
                Intent intent = new Intent(context, ApplyAuthManagerActivity.class);
                intent.putExtra("organId", sysRoot.getId()+"");
                startActivity(intent);
            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        Organization organ = subOrgans.get(position-1);
        Intent intent = new Intent(this, UserJoinOrganizationCommonActivity.class);
        intent.putExtra("sysCode", organ.getOrgCode());
        // The next screen loads the organization by this code rather than by parent id.
        intent.putExtra("isLoadSys", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread method name, so
     * views can be touched directly.
     */
    public void onEventMainThread(ApiEvent event) {
        // event 22 repeats the search silently with the current query
        if (event.getCode() == 22) {
            String code = queryEdit.getText().toString();
            if (!StringUtils.isEmpty(code)) {
                // Only lengths 12 and 10 change joinType; any other length leaves the previous
                // value, and an empty code is still passed to loadOrganization.
                if (code.length() == 12) {
                    DemoApplication.joinType = 0;
                } else if (code.length() == 10) {
                    DemoApplication.joinType = 1;
                }
            }
            // Silent, so the refresh shows no loading dialog.
            loadOrganization(code, true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                String code =queryEdit.getText().toString();
                if (!StringUtils.isEmpty(code)) {
                    if (code.length() == 12) {
                        DemoApplication.joinType = 0;
                    } else if (code.length() == 10) {
                        DemoApplication.joinType = 1;
                    }
                }
                // Same code-length handling as event 22, but with the loading dialog shown.
                loadOrganization(code, false);
                break;
            case R.id.user_create_unit_area_tv:
                // When isApply is "0", each create or join action opens joinConfirmDialog instead
                // of proceeding.
                if ("0".equals(sysRoot.getIsApply())) {
                    joinConfirmDialog.show();
                } else {
                    Intent intent = new Intent(this, CreateSysAndUnitActivity.class);
                    // The new unit is created under the organization from the last lookup.
                    intent.putExtra("parentId", sysRoot.getId());
                    startActivity(intent);
                }
                break;
            case R.id.user_create_unit_area_help_tv:
                ToastUtils.showLong(UserJoinOrganizationActivit3.this, "创建内部机构所属地区帮助");
                break;
            case R.id.user_zjoin_tv:

                if (sysRoot != null) {
                    if ("0".equals(sysRoot.getIsApply())) {
                        joinConfirmDialog.show();
                    } else {
                        // joinRole is set before the dialog opens so that confirm reads the role
                        // chosen here.
                        joinRole = 1;
                        joinDialog.setContentText("确定以负责人(正职)身份加入" + sysRoot.getName() + "？");
                        joinDialog.show();
                    }
                }
                break;
            case R.id.user_fjoin_tv:
                if ("0".equals(sysRoot.getIsApply())) {
                    joinConfirmDialog.show();
                } else {
                    // Deputy leader role; confirm maps it to leadershipPattern "1".
                    joinRole = 2;
                    joinDialog.setContentText("确定以负责人(副职)身份加入" + sysRoot.getName() + "？");
                    joinDialog.show();
                }
                break;
            case R.id.user_other_join_tv:
                if ("0".equals(sysRoot.getIsApply())) {
                    joinConfirmDialog.show();
                } else {
                    // Other leader role, also a leadership pattern of "1".
                    joinRole = 3;
                    joinDialog.setContentText("确定以(其他领导)身份加入" + sysRoot.getName() + "吗？");
                    joinDialog.show();

                }
                break;
            case R.id.user_join_member_rl:
                if ("0".equals(sysRoot.getIsApply())) {
                    joinConfirmDialog.show();
                } else {
                    // Member role, the only role that sends leadershipPattern "0".
                    joinRole = 0;
                    joinDialog.setContentText("确定以(成员)身份加入" + sysRoot.getName() + "吗？");
                    joinDialog.show();
                }
                break;
            case R.id.user_create_orgnization_tv:
                if ("0".equals(sysRoot.getIsApply())) {
                    joinConfirmDialog.show();
                } else {
                    Intent intent = new Intent(this, CreateOrganizationActivity.class);
                    // The organization id travels under the key "parameter", unlike the "parentId"
                    // key used for unit creation.
                    intent.putExtra("parameter", sysRoot.getId());
                    startActivity(intent);
                }
                break;
        }
    }
}
