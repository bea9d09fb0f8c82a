/*
 * Lists subordinate department records, each row showing the sub-organisation's name and the
 * counterpart department's name from a SetNextDept. setDepts supplies the data and must be called
 * before the list asks for a count. Rows are inflated afresh on each call, and each bind logs the
 * record.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SetNextDept;
import com.cynetor.easynotice.utils.LogUtils;

import java.util.List;

public class SubDeptListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setDepts is called, and getCount reads it directly.
     */
    private List<SetNextDept> depts;

    public SubDeptListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged.
     */
    public void setDepts(List<SetNextDept> depts) {
        this.depts = depts;
    }

    @Override
    public int getCount() {
        return depts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Items expose neither an object nor a distinct id. Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position, so convertView is never reused.
        View view = View.inflate(context, R.layout.listview_fragment_dk_dept_item, null);
        TextView orgNameTv = (TextView) view.findViewById(R.id.next_org_name_tv);
        TextView deptNameTv = (TextView) view.findViewById(R.id.next_dept_name_tv);
        SetNextDept dept = depts.get(position);
        // Logs each record's toString every time its row is bound.
        LogUtils.log("req", "toString=====" + dept.toString());
        orgNameTv.setText(dept.getSubOrganName());
        deptNameTv.setText(dept.getSubAboralDeptName());
        return view;
    }
}
