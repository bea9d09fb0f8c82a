/*
 * Lists organizations by name with a "next" area that, for organizations with children, opens
 * SelectOrganizationsActivity for that organization. Row views are recycled through an
 * OrganizationsNextViewHolder, so each bind resets visibility and rebinds the click listener. The
 * caller's list is held by reference: updateOrganizations swaps it and redraws, while
 * setOrganizations only swaps it.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.ui.SelectOrganizationsActivity;

import java.util.List;

public class OrganizationListAdapter extends BaseAdapter {

    private Context context;
    private List<Organization> organizations = null;

    public OrganizationListAdapter(Context context, List<Organization> organizations) {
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
        // The list must be non-null, since size() is read directly.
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
        final Organization organization = organizations.get(position);
        OrganizationsNextViewHolder viewHolder;
        // Inflate and cache the name view and the next area only for a brand-new row.
        if (convertView == null) {
            viewHolder = new OrganizationsNextViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_select_organizations_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.nextLayout = (LinearLayout) convertView.findViewById(R.id.ll_next);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrganizationsNextViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(organization.getName());

        // Visibility is set in both branches because a recycled row may have had the opposite
        // state for another organization.
        if(!organization.isHasChild()){
            viewHolder.nextLayout.setVisibility(View.GONE);
        }else{
            viewHolder.nextLayout.setVisibility(View.VISIBLE);
        }

        // Rebinding on each call keeps the captured final organization in step with the row
        // currently shown.
        viewHolder.nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrganizationListAdapter.this.context, SelectOrganizationsActivity.class);
                // The id is sent as a String extra under "parameter", so it must be read back with
                // getStringExtra.
                intent.putExtra("parameter",organization.getId()+"");
                context.startActivity(intent);
            }
        });


        return convertView;
    }


    public static final class OrganizationsNextViewHolder {
        public TextView nameView;
        public LinearLayout nextLayout;

    }
}
