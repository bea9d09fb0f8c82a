/*
 * Shows every province read from the bundled asset city.json as a list, and on a tap opens the
 * city picker with that province's name and its city list. The public static instance keeps a
 * reference to the latest created screen.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Province;
import com.cynetor.easynotice.utils.AssetUtils;
import com.cynetor.easynotice.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ListView listView;
    private ProvinceAdapter adapter;
    private List<Province> provinces;
    public static Activity instance;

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

        // Set on every initViews, so it points at the newest screen of this kind.
        instance = this;

        listView = (ListView) findViewById(R.id.province_lv);
        //读取数据放进list集合
        provinces = AssetUtils.loadProvinces(context, "city.json");

        // With a null or empty province list no adapter is set, so the list stays empty and no row
        // can be tapped.
        if (provinces != null && provinces.size() !=0){
            LogUtils.log("req","省份size=="+provinces.size());
            adapter = new ProvinceAdapter();
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SelectAreaActivity.this, SelectCityActivity.class);

        intent.putExtra("province",provinces.get(position).getName());
        // The cast needs the list from getCity to implement Serializable at runtime, or it throws
        // ClassCastException.
        intent.putExtra("citys", (Serializable) provinces.get(position).getCity());

        startActivity(intent);
    }

    private class ProvinceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew and shows only the province name.
            View view = View.inflate(context, R.layout.listview_select_area_item, null);
            TextView provinceTv = (TextView) view.findViewById(R.id.area_name_tv);
            provinceTv.setText(provinces.get(position).getName());

            return view;
        }
    }
}
