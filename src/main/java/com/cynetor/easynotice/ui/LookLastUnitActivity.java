/*
 * Shows the superior units of the organization passed in the "organId" extra as a fully expanded
 * two-level list, and opens an organization home screen when a unit is tapped. onCreate runs
 * initView before requestSuperiorUnits, so the loading dialog, the trimmed id and the list view
 * all exist by the time the request and its callback use them. The request fields are signed, then
 * encrypted, wrapped in a BaseReq and sent as the single "param" query value. The reply's "data"
 * is decrypted and parsed into lastDepts, which the child-click handler reads by group and child
 * position.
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

public class LookLastUnitActivity extends BaseActivity {
  private ExpandableListView unitListView;//部门列表
  private LoadingDialogHelper loadingDialog;//加载效果
  private String organId;//部门id
  /**
   * Stays null until a successful reply is parsed; each group's getAboralDeptList supplies the
   * tappable child units.
   */
  private List<SetLastDept> lastDepts;//上级部门列表

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_look_sxj_unit);
    initView();
    requestSuperiorUnits();
  }

  @Override protected void onResume() {
    super.onResume();

  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void initView() {
    super.initView();
    titleBar.setTitle("上级单位");
    loadingDialog = LoadingDialogHelper.newInstance();
    // A missing "organId" extra makes this null, so it is checked before the endsWith call below.
    organId = this.getIntent().getStringExtra("organId");
    // Drops a single trailing comma, e.g. "12," becomes "12", while "12,," only becomes "12,"; the
    // isEmpty test runs after endsWith has already shown the string is non-empty.
    if (organId != null && organId.endsWith(",") && !StringUtils.isEmpty(organId)) {
      organId = organId.substring(0, organId.length()-1);
    }
    unitListView = (ExpandableListView) this.findViewById(R.id.select_next_unit_elv);
    unitListView.setGroupIndicator(null);//去掉ExpandableListView左边的箭头
    unitListView.setDivider(null);//去掉项间的分割线
    unitListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        // Taps that arrive before the reply has been parsed are consumed without doing anything.
        if (lastDepts != null) {
          SetLastDept singleUnit = lastDepts.get(groupPosition).getAboralDeptList().get(
              childPosition);
          Intent intent = new Intent(context, HomeOrganizationActivity.class);
          // Stores the tapped unit as the current organization in the shared UserManager before
          // the home screen opens.
          UserManager.getInstance().setOrganId(singleUnit.getId());
          Organization parameter = new Organization();
          parameter.setId(singleUnit.getId());
          parameter.setName(singleUnit.getName());
          intent.putExtra("parameter", parameter);
          intent.putExtra("needJudgeLeaderMode", true);
          intent.putExtra("filterOrg", true);
          intent.putExtra("isManage", false);
          startActivity(intent);
        }
        // Returning true marks the click as handled whether or not navigation happened.
        return true;
      }
    });
  }

  private void requestSuperiorUnits() {
    loadingDialog.show(context, null);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("organId","" + organId);
    jsonObject.put("status", "0");
    LogUtils.log("req", "查询上级对口部门获取到的部门id=" + organId);
    // The signature is computed over the plain JSON object, while the server receives the
    // encrypted text of that same JSON alongside it.
    String signature = SignUtils.sign(jsonObject);
    final RequestParams params = new RequestParams();
    BaseReq req = new BaseReq();
    req.setParams(CryptoUtils.encrypt(jsonObject.toJSONString()));
    req.setSignature(signature);
    params.addQueryStringParameter("param", req.toJsonString());
    String url = "http://notice-server.example:81/ens/api/organization/superDept";
    NoticeHttp.get(url, params, new RequestCallBack<String>() {
      @Override public void onSuccess(ResponseInfo<String> responseInfo) {
        // Dismissed first so the dialog closes on every success path, including a non-zero status
        // or empty data.
        loadingDialog.dismiss();
        JSONObject body = JSONObject.parseObject(responseInfo.result);
        String data = body.getString("data");
        String status = body.getString("status");
        String msg = body.getString("msg");
        // Only status "0" counts as success; any other status shows the server's msg as a toast.
        if ("0".equals(status)) {
          if (!StringUtils.isEmpty(data)) {
            String result = CryptoUtils.decrypt(data);
            Log.i("req", "上级单位解密完数据=" + result);
            // Replaces the list read by the click handler, so later taps index into this parsed
            // result.
            lastDepts = JSONArray.parseArray(result, SetLastDept.class);
            LogUtils.log("req", "lastDepts.size()==" + lastDepts.size());
            SetLastDeptAdapter lastDeptAdapter = new SetLastDeptAdapter(context);
            lastDeptAdapter.setData(lastDepts);
            unitListView.setAdapter(lastDeptAdapter);
            // Expands every group so all child units are visible without tapping the group
            // headers.
            for (int i = 0; i < lastDeptAdapter.getGroupCount(); i++) {
              unitListView.expandGroup(i);
            }
          } else {
            ToastUtils.showShort(context, getString(R.string.not_data));
          }
        } else {
          ToastUtils.showShort(context, "" + msg);
        }
      }

      @Override public void onFailure(HttpException e, String s) {
        loadingDialog.dismiss();
        // Network or HTTP failures close the dialog and show a generic load-failure message; the
        // list is left as it was.
        ToastUtils.showShort(context, getString(R.string.load_fail));
      }
    });
  }
}
