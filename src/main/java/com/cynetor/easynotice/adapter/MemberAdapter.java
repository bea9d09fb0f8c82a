/*
 * Shows organization units wrapped in SortModel rows, each with a checkbox whose state comes from
 * a map keyed by SortModel id and shared with the caller. Every row's getObj() must be an
 * Organization, because getView casts it to decide whether the drill-down arrow shows. Tapping the
 * arrow sends a broadcast carrying the unit instead of starting an activity, so whichever receiver
 * listens for that action handles moving to the child level.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * The one-argument constructor leaves this null, so setCheckedStates must run before the list
     * is drawn. Every displayed id also needs an entry, because getView unboxes the value.
     */
    Map<String, Boolean> checkedStates;
    /**
     * Starts empty, so an adapter made with the one-argument constructor reports zero rows until
     * contacts are set.
     */
    private List<SortModel> contacts = new ArrayList<SortModel>();

    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public MemberAdapter(Context ctx) {
        this.context = ctx;
    }

    public MemberAdapter(Context ctx, List<SortModel> contacts, Map<String, Boolean> checkedStates) {
        this.context = ctx;
        this.contacts = contacts;
        this.checkedStates = checkedStates;
    }

    public List<SortModel> getContacts() {
        return contacts;
    }

    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
    }

    /**
     * Swaps the list and triggers a redraw; setContacts swaps the list without redrawing.
     */
    public void updateContacts(List<SortModel> list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder vh = null;
        final SortModel sortModel = contacts.get(position);
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.actvity_select_member_org_item, null);
            vh.checkBox = ((CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb));
            vh.avatar = ((ImageView) convertView.findViewById(R.id.contact_mygroup_am_img));
            vh.nameView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_name));
            vh.phoneView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_tel));
            vh.arrowLayout = ((LinearLayout) convertView.findViewById(R.id.ll_next));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameView.setText(this.contacts.get(position).getContactName());
        vh.phoneView.setText(this.contacts.get(position).getContactPhone());
        // The explicit booleanValue means a missing id in checkedStates throws
        // NullPointerException.
        vh.checkBox.setChecked((this.checkedStates.get(this.contacts.get(position).getId())).booleanValue());

        // 如果是有子的情况下显示
        Organization organization = (Organization) sortModel.getObj();
        // Visibility is set in both branches because rows are recycled; if the code only ever set
        // VISIBLE, a leaf row could keep a stale arrow.
        if (organization.isHasChild()) {
            vh.arrowLayout.setVisibility(View.VISIBLE);
        } else {
            vh.arrowLayout.setVisibility(View.GONE);
        }
        vh.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast reaches any receiver registered for this action string, with the
                // id, the unit and type -1 as extras. The Serializable cast requires Organization
                // to implement Serializable, otherwise it throws ClassCastException.
                Intent intent = new Intent("action_user_orgzniztion_nav_changed");
                intent.putExtra("id", sortModel.getId());
                intent.putExtra("parameter", (Serializable) sortModel.getObj());
                intent.putExtra("type", -1);
                MemberAdapter.this.context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    public static final class ViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nameView;
        public TextView phoneView;
        public LinearLayout arrowLayout;
    }
}
