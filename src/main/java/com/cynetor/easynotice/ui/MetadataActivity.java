/*
 * Shows a server-provided list of metadata entries of one kind and returns the tapped entry to the
 * caller. The kind comes from the "type" extra. onCreate reads it, initViews wires the list,
 * adapter and title, and then loadMetadata fetches the entries and hands them to the adapter. A
 * tap puts the chosen Metadata in the "parameter" extra, sets RESULT_OK and finishes.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.MetadataAdapter;
import com.cynetor.easynotice.domain.Metadata;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据选择页面（行政级别、职务、职称）
 */
public class MetadataActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MetadataActivity.class.getName();

	private TextView titleView;
	private MetadataAdapter adapter;
	private ListView listView;

	/**
	 * Shared by the adapter and the click listener. loadMetadata may replace it with a new list
	 * object, and the listener reads the field when the tap happens, so it sees the latest list.
	 */
	List<Metadata> metadataList = new ArrayList<Metadata>();

	/**
	 * Metadata kind from the "type" extra, or null if the extra is absent. It is sent as the
	 * metadataType query parameter and decides the title.
	 */
	String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.actvity_metadata_list);	
		super.onCreate(savedInstanceState);
		
		type = getIntent().getStringExtra("type");

		initViews();
		loadMetadata();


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
	 * 加载
	 */
	private void loadMetadata() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("metadataType", type);
		// The timestamp keeps each request URL distinct.
		params.addQueryStringParameter("temp_currentTimeMillis", ""+System.currentTimeMillis());



		NoticeHttp.get("http://api.example:81/ens/contacts/organization/open/getMetadataList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// On an empty body the cleared list is passed on unchanged, so the adapter
					// shows no rows. A non-empty body replaces the list with the parsed entries.
					metadataList.clear();
					if (StringUtils.isNotEmpty(responseInfo.result)) {
						metadataList = Metadata.jsonToArray(responseInfo.result);
					}

					// The adapter must be given the list again because the assignment above may
					// leave it holding the instance passed to its constructor.
					adapter.setMetadatas(metadataList);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					// A parsing error is only logged, and the adapter is not refreshed.
					Log.e(TAG, "JSONException", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Log.e(TAG, msg, error);

				MessageUtils.showMessage(context, msg);

			}

			@Override
			public void onCancelled() {


			}
		});

	}

	protected void initViews() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// position indexes metadataList, which matches the adapter's rows while both hold
				// the same list.
				intent.putExtra("parameter", metadataList.get(position));
				setResult(Activity.RESULT_OK,intent);
				finish();


			}
		});
		//传值和重新布局
		adapter = new MetadataAdapter(this, metadataList);
		listView.setAdapter(adapter);

		titleView = (TextView) findViewById(R.id.tv_title);

		// Only these three types set a title. Any other value keeps the layout's own title text.
		if("organization_club_level".equals(type)){
			titleView.setText("选择行政级别");
		}else if("organization_position".equals(type)){
			titleView.setText("选择职务");
		}else if("organization_job_title".equals(type)){
			titleView.setText("选择职称");
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
	}



}
