/*
 * Shows the units at the same level as an organization, chosen by its "organId" and "pids" extras,
 * as an expanded two-level list. A tapped unit either opens the people picker for handing over
 * management, when the "isTranserManager" extra is true, or opens that unit's home screen.
 * initView reads the extras and trims pids before requestSiblingUnits signs, encrypts and sends
 * them, and the callback decrypts the reply into siblingDepts, which the click handler indexes.
 * The static instance field points at this activity from initView until onDestroy clears it, so
 * other code can reach it while it is alive.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.SetLastDeptAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SetLastDept;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserManager;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class LookSameUnitActivity extends BaseActivity {
  public static LookSameUnitActivity instance;
  private ExpandableListView unitListView;//部门列表
  private LoadingDialogHelper loadingDialog;//加载效果
  private String organId;//部门id
  /**
   * Null until a successful reply is parsed; groups hold their child units in getAboralDeptList.
   */
  private List<SetLastDept> siblingDepts;//本级部门列表
  private boolean isTransferManager;//是否是转让管理权限
  /**
   * Sent with organId in the request body; initView removes one trailing comma.
   */
  private String pids;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_look_sxj_unit);
    initView();
    requestSiblingUnits();
  }

  @Override protected void onResume() {
    super.onResume();

  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void initView() {
    super.initView();
    instance = this;
    titleBar.setTitle("本级单位");
    loadingDialog = LoadingDialogHelper.newInstance();
    organId = this.getIntent().getStringExtra("organId");
    pids = this.getIntent().getStringExtra("pids");
    // The key is read as "isTranserManager", so callers must use that exact spelling; when the key
    // is absent, the screen is in ordinary browsing mode.
    isTransferManager = this.getIntent().getBooleanExtra("isTranserManager", false);
    LogUtils.log("req", "organId:" + organId + ",pids:" + pids);
    // The caller must always pass "pids", because endsWith is called on it directly; one trailing
    // comma is removed, e.g. "a," becomes "a".
    if (pids.endsWith(",") && !StringUtils.isEmpty(pids)) {
      pids = pids.substring(0, pids.length() -1);
    }
    unitListView = (ExpandableListView) this.findViewById(R.id.select_next_unit_elv);
    unitListView.setGroupIndicator(null);//去掉ExpandableListView左边的箭头
    unitListView.setDivider(null);//去掉项间的分割线
    unitListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        // Taps made before the reply is parsed do nothing but are still reported as handled.
        if (siblingDepts != null) {
          SetLastDept singleUnit = siblingDepts.get(groupPosition).getAboralDeptList().get(
              childPosition);
          if (isTransferManager) {
            Intent intent = new Intent(context, SelectTransferPeopleActivity.class);
            // The people picker receives the original organization id, the tapped unit's id as a
            // string, and isManage true; the current organization in UserManager is left unchanged
            // on this branch.
            intent.putExtra("organId", organId);
            intent.putExtra("deptId", "" + singleUnit.getId());
            intent.putExtra("isManage", true);
            startActivity(intent);
          } else {
            Intent intent = new Intent(context, HomeOrganizationActivity.class);
            // Only the browsing branch switches the current organization in UserManager before
            // opening the unit's home screen.
            UserManager.getInstance().setOrganId(singleUnit.getId());
            Organization parameter = new Organization();
            parameter.setId(singleUnit.getId());
            parameter.setName(singleUnit.getName());
            intent.putExtra("parameter", parameter);
            intent.putExtra("filterOrg", true);
            intent.putExtra("isManage", false);
            startActivity(intent);
          }
        }
        return true;
      }
    });
  }

  private void requestSiblingUnits() {
    loadingDialog.show(context, null);
    JSONObject jsonObject = new JSONObject();
    // Unlike the superior screen, organId is put as is, so the JSON field holds whatever the extra
    // contained.
    jsonObject.put("organId", organId);
    jsonObject.put("pids", pids);
    jsonObject.put("status", "0");
    LogUtils.log("req", "查询上级对口部门获取到的部门id=" + organId);
    String signature = SignUtils.sign(jsonObject);
    final RequestParams params = new RequestParams();
    BaseReq req = new BaseReq();
    req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
    req.setSignature(signature);
    params.addQueryStringParameter("param", req.toJsonString());
    String url = "http://notice-server.example:81/ens/api/organization/siblings";
    NoticeHttp.get(url, params, new RequestCallBack<String>() {
      @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        // Closing the dialog first keeps it from staying open on any of the success paths below.
        loadingDialog.dismiss();
        JSONObject body = JSONObject.parseObject(responseInfo.result);
        String data = body.getString("data");
        String status = body.getString("status");
        // Any status other than "0" ends here with the dialog closed and no message shown.
        if ("0".equals(status)) {
          if (!StringUtils.isEmpty(data)) {
            String result = CryptoUtils.decrypt(data);
            LogUtils.log("req", "本级单位解密完数据=" + result);
            siblingDepts = JSONArray.parseArray(result, SetLastDept.class);
            LogUtils.log("req", "本级单位lastDepts.size()==" + siblingDepts.size());
            SetLastDeptAdapter lastDeptAdapter = new SetLastDeptAdapter(context);
            lastDeptAdapter.setData(siblingDepts);
            unitListView.setAdapter(lastDeptAdapter);
            // Expands one group per parsed entry so every child unit is visible at once.
            for (int i = 0; i < siblingDepts.size(); i++) {
              unitListView.expandGroup(i);
            }
          } else {
            ToastUtils.showShort(context, getString(R.string.not_data));
          }
        }
      }

      @Override public void onFailure(HttpException e, String s) {
        loadingDialog.dismiss();
        // On network failure the dialog closes, a load-failure toast appears and siblingDepts
        // keeps its previous value.
        ToastUtils.showShort(context, getString(R.string.load_fail));
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Clearing the static reference keeps it from pointing at a destroyed activity.
    instance = null;
  }
}
