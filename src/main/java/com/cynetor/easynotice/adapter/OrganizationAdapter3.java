/*
 * Shows organization names for selection, recycling row views through an
 * OrganizationSelectViewHolder kept in each view's tag. The caller's list is held by reference:
 * updateOrganizations swaps it and calls notifyDataSetChanged, while setOrganizations only swaps
 * it and needs a manual refresh.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;

import java.util.List;

public class OrganizationAdapter3 extends BaseAdapter {

    private Context context;
    private List<Organization> organizations = null;

    public OrganizationAdapter3(Context context, List<Organization> organizations) {
        this.context = context;
        this.organizations = organizations;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
    }

    public void updateOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // size() is called on the list directly, so the constructor must receive a list, which may
        // be empty, not null.
        return organizations.size();
    }

    @Override
    public Object getItem(int position) {
        return organizations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Organization item = organizations.get(position);
        OrganizationSelectViewHolder viewHolder;
        // Inflate and look up the name view only when no recycled view is offered; otherwise reuse
        // the cached holder.
        if (convertView == null) {
            viewHolder = new OrganizationSelectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_select_organization_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrganizationSelectViewHolder) convertView.getTag();
        }
        // The name is the only field bound, so it is the only one that needs overwriting on
        // recycled rows.
        viewHolder.nameView.setText(item.getName());
        return convertView;
    }


    public static final class OrganizationSelectViewHolder {
        public TextView nameView;

    }
}
