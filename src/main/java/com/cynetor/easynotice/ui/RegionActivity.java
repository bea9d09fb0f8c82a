/*
 * Shows a list of regions and saves the one the user taps as the app-wide current region. A
 * boolean intent extra picks the data source: when it is true, every province is fetched;
 * otherwise the parent region is read from the "parameter" extra and its children are fetched.
 * Both fetches replace the shared regions list when they succeed and hand it to the adapter. The
 * click handler reads that same list by position, so the field and the adapter's data must stay in
 * step.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.RegionAdapter;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.domain.Region;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class RegionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegionActivity.class.getName();

	Context activityContext = null;

	private ListView listView;



	private RegionAdapter adapter;

	/**
	 * Parent whose children are listed. It stays null on the top-level path, where it is still
	 * passed to the JSON parser.
	 */
	Region parentRegion = null;

	/**
	 * Backing list shared by the adapter and the click handler. The load callbacks replace it with
	 * the parsed result, so any new object must also be given to the adapter.
	 */
	List<Region> regions = new ArrayList<Region>();

	private boolean topLevel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.actvity_region_list);
		super.onCreate(savedInstanceState);
		DemoApplication.activityStack.add(this);
		activityContext = this;

		// A missing extra defaults to false, which takes the child-region path and so requires the
		// "parameter" extra.
		topLevel = getIntent().getBooleanExtra("type", false);

		// The adapter must exist before either load starts, because the async callbacks call
		// setRegions on it.
		initListView();

		if (topLevel) {

			loadProvinces();

		} else {

			parentRegion = (Region) getIntent().getSerializableExtra(
					"parameter");

			loadChildRegions();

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

	@Override
	public void onBackPressed() {
		this.finish();
	}

	private void loadProvinces() {

		RequestParams params = new RequestParams();

		// Appends the current time so that repeated requests never share the same URL.
		params.addQueryStringParameter("temp_currentTimeMillis", ""
				+ System.currentTimeMillis());

		NoticeHttp.get("http://notice-server.example:81/ens/region/open/getAllProvince", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							// Clears the list first, so an empty body leaves the list empty
							// instead of showing the previous rows.
							regions.clear();

							if (StringUtils.isNotEmpty(responseInfo.result)) {

								regions = Region.jsonToArray(
										responseInfo.result, parentRegion);
							}

							// The assignment above may have replaced the field with a new list, so
							// the adapter is pointed at it again before refreshing.
							adapter.setRegions(regions);
							adapter.notifyDataSetChanged();

						} catch (Exception e) {

							// Parse errors are only logged. The list stays either cleared or as
							// last set.
							Log.e(TAG, "JSONException", e);

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);

					}

					@Override
					public void onCancelled() {

					}
				});

	}

	private void loadChildRegions() {

		RequestParams params = new RequestParams();
		// parentRegion must be non-null here. It only comes from the intent on the non-top-level
		// path.
		params.addQueryStringParameter("parentId", "" + parentRegion.getId());
		params.addQueryStringParameter("temp_currentTimeMillis", ""
				+ System.currentTimeMillis());
		NoticeHttp.get("http://notice-server.example:81/ens/region/open/getRegionsByParentId", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							regions.clear();

							if (StringUtils.isNotEmpty(responseInfo.result)) {

								regions = Region.jsonToArray(
										responseInfo.result, parentRegion);
							}

							adapter.setRegions(regions);
							adapter.notifyDataSetChanged();

						} catch (Exception e) {

							Log.e(TAG, "JSONException", e);

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, msg, error);
						// Unlike the province load, a failure here is also shown to the user.
						MessageUtils.showMessage(context, msg);

					}

					@Override
					public void onCancelled() {

					}
				});

	}

	private void initListView() {

		listView = (ListView) this.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				// index is a row position. It is valid because the adapter and this handler read
				// the same list. The choice is passed on through the application-wide field, not
				// through an activity result.
				DemoApplication.currentRegion = regions.get(index);

				DemoApplication.finishAllActivities();

			}
		});
		

		adapter = new RegionAdapter(this, regions);

		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}



}
