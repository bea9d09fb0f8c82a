/*
 * Shows the cities of one province passed in by the calling screen and reports the chosen one.
 * initViews reads the province name and a serialized City list from the intent and binds them
 * through CityAdapter. A tap posts a MessageEvent carrying province and city on the default
 * EventBus, then closes the area screen (if its static instance is set) and this one.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.event.MessageEvent;
import com.cynetor.easynotice.domain.City;
import com.cynetor.easynotice.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView cityListView;
	/** 省名 */
	private String province;
	/**
	 * 城市列表
	 */
	private List<City> cities;
	private CityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBar.setTitle("选择地区");
		cityListView = (ListView) findViewById(R.id.province_lv);

		province = getIntent().getStringExtra("province");
		// The list arrives as a Serializable extra under the key "citys", so the sender must use
		// that exact key; the cast is unchecked.
		cities = (List<City>) getIntent().getSerializableExtra("citys");
		// The adapter is attached only when the list has entries; with a null or empty list the
		// ListView has no adapter.
		if (null != cities && cities.size() != 0) {
			LogUtils.log("req", "城市size==" + cities.size());
			cityAdapter = new CityAdapter();
			cityListView.setAdapter(cityAdapter);
		}

		cityListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageEvent messageEvent = new MessageEvent();
		messageEvent.setType(1);
		messageEvent.setProvince(province);
		// position indexes straight into cities because the adapter renders that same list in the
		// same order.
		messageEvent.setCity((cities.get(position).getName()));
		EventBus.getDefault().post(messageEvent);
		if (null != SelectAreaActivity.instance) {
			SelectAreaActivity.instance.finish();
		}
		finish();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on every call; the recycled view in arg1 is not reused.
			View view = View.inflate(context, R.layout.listview_select_area_item, null);
			TextView provinceTv = (TextView) view.findViewById(R.id.area_name_tv);
			provinceTv.setText(cities.get(arg0).getName());
			return view;
		}

	}

}
