/*
 * Searches for a contact by mobile number: as the user types, the text is echoed in a result row,
 * and tapping that row sends a filter query to the contacts service. If a user matches, the first
 * match's uid opens its member detail screen. The keyboard is opened shortly after the screen is
 * created, and the cancel text closes the screen.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMobileActivity extends BaseActivity {

    private EditText searchInput;
    private TextView cancelTv;
    private LinearLayout resultLayout;
    private TextView mobileTv;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mobile);
        setupViews();
    }

    protected void setupViews() {
        searchInput = (EditText) findViewById(R.id.search_et);
        cancelTv = (TextView) findViewById(R.id.search_cancel_tv);
        resultLayout = (LinearLayout) findViewById(R.id.search_mobile_ll);
        mobileTv = (TextView) findViewById(R.id.search_mobile_tv);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // An empty field hides the result row, so a search can only start from non-empty text
            // shown in it.
            @Override
            public void afterTextChanged(Editable s) {

                LogUtils.log("con","s=="+s);
                if (TextUtils.isEmpty(s)){

                    resultLayout.setVisibility(View.GONE);
                }else {
                    resultLayout.setVisibility(View.VISIBLE);
                    mobileTv.setText(s.toString());
                }
            }
        });

        // Run 200 ms later rather than during onCreate, giving the window time to be shown before
        // focus is requested and the soft keyboard opened.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);

            }
        }, 200);

        cancelTv.setOnClickListener(this);
        // Tapping the result row, not a keyboard action, starts the search.
        resultLayout.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
    }

    private void searchByMobile() {
        final String input = searchInput.getText().toString();

        // Inputs shorter than 11 characters are rejected; longer input is sent as typed.
        if (StringUtils.isEmpty(input)|| input.length()<11){

            ToastUtils.showShort(this,"请输入完整的手机号码");
            return;
        }


        try {
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            JSONArray rules = new JSONArray();
            JSONObject rules1 = new JSONObject();

            // Builds the filter
            // {"groupOp":"OR","rules":[{"field":"phone","op":"eq","data":input}]}, an exact match
            // on phone.
            rules1.put("field", "phone");
            rules1.put("op", "eq");
            rules1.put("data", input);
            rules.put(rules1);

            json.put("groupOp", "OR");
            json.put("rules", rules);

            params.addQueryStringParameter("filters", json.toString());
            // Only the first page of results is asked for.
            params.addQueryStringParameter("pageNum", "1");
            // The current time makes each query string different from the last.
            params.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

            progressDialog.setMessage("数据加载中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            NoticeHttp.post("http://api.example:81/ens/contacts/organization/open/listUser", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.cancel();

                    // An empty result only cancels the dialog, with no toast.
                    if (StringUtils.isNotEmpty(responseInfo.result)) {

                        List<User> users = new ArrayList<>();
                        if (StringUtils.isNotEmpty(responseInfo.result)) {
                            users = User.jsonToObject(responseInfo.result);
                        }
                        // Only the first match is used, even when several users share the number.
                        if (users != null && users.size()>0) {

                            Intent intent = new Intent(context, LookMemberInfoActivity.class);
                            intent.putExtra("id", users.get(0).getUid());
                            // Tells the detail screen which screen opened it.
                            intent.putExtra("from", "SearchMobileActivity");
                            startActivity(intent);

                        } else {
                            ToastUtils.showLong(context, "没有查询到此人");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    progressDialog.cancel();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The cancel text and the result row are the only views handled here.
            case R.id.search_cancel_tv:
                finish();
                break;
            case R.id.search_mobile_ll:
                searchByMobile();
                break;
        }
    }
}
