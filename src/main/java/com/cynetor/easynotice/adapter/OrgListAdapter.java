/*
 * Lists organizations by name only, inflating a fresh row on every getView call rather than
 * reusing convertView.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;

import java.util.List;

public class OrgListAdapter extends BaseAdapter {

    private List<Organization> organizations;
    private Context context;

    public OrgListAdapter(Context context) {
        this.context = context;

    }

    /**
     * Must be called with a non-null list before the adapter is attached, since getCount reads its
     * size. It does not notify the view of the change.
     */
    public void setOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
    }

    @Override
    public int getCount() {
        return organizations.size();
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
        // A new view per call means no state can carry over between rows, at the cost of inflating
        // each time.
        convertView = View.inflate(context,R.layout.listview_sys_look_item,null);

        TextView orgNameTv = (TextView)convertView.findViewById(R.id.sys_name_tv);

        Organization org = organizations.get(position);
        orgNameTv.setText(org.getName());

        return convertView;
    }
}
