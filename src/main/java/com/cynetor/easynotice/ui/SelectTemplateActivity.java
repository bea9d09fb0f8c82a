/*
 * Loads the current user's notice templates, shows their titles in a plain text list, and returns
 * the tapped template as the "parameter" extra with RESULT_OK. templates and titles are parallel
 * lists filled in the same order, so one row position indexes both; the adapter wraps titles
 * directly. There is no confirm button: a single tap both picks and finishes.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.NoticeTemplate;
import com.cynetor.easynotice.http.image.NoticeApi;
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
 * 选择问卷模板，返回 "parameter" = NoticeTemplate
 */
public class SelectTemplateActivity extends BaseActivity {

	private static final String TAG = SelectTemplateActivity.class.getName();
	private ListView listView;
	/**
	 * Index-aligned with titles, and both are refilled in place together.
	 */
	private List<NoticeTemplate> templates = new ArrayList<NoticeTemplate>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_template);
		initTitleBar();
		titleBar.setTitle("选择模板");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.template_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes templates correctly because titles was built from templates
				// in the same order.
				data.putExtra("parameter", templates.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadTemplates();
	}

	private void loadTemplates() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + PrefsManager.getInstance().getId());
		// Makes each request's query string unique.
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
		NoticeHttp.get(NoticeApi.TEMPLATE_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Both lists are emptied first, and an empty body leaves them empty.
					templates.clear();
					titles.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						templates.addAll(JSON.parseArray(responseInfo.result, NoticeTemplate.class));
					}
					for (NoticeTemplate template : templates) {
						// Titles are copied only after the full parse succeeds, so a parse
						// exception leaves both lists empty and still aligned.
						titles.add(template.getTxtTitle());
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A request failure shows the message and leaves the list unchanged.
				Log.e(TAG, msg, error);
				MessageUtils.showToast(context, msg);
			}
		});
	}
}
