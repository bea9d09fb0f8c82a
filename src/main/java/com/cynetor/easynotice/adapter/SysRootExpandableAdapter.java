/*
 * Shows SysRoot entries as expandable groups, each listing its sub-department Organizations as
 * children with a name and a checkbox reflecting isChecked. The roots are supplied by setSysRoots,
 * which has to run before the list queries group counts or views. Both group and child rows are
 * inflated anew on each call. The group arrow image switches with the expanded state.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;

import java.util.List;

public class SysRootExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Null until setSysRoots is called. Counts and views read it directly.
     */
    private List<SysRoot> sysRoots;

    public SysRootExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged.
     */
    public void setSysRoots(List<SysRoot> sysRoots) {
        this.sysRoots = sysRoots;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Indexes into the group's sub-department list, so both positions must be in range.
        Organization org = sysRoots.get(groupPosition).getSubDept().get(childPosition);
        // A new view is inflated each time, so convertView is never reused.
        View view = View.inflate(context, R.layout.expandlistview_set_next_child_item, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_select_dept_cb);
        TextView tv = (TextView) view.findViewById(R.id.contact_select_dept_name_tv);
        tv.setText(org.getName());
        // Shows the model's checked flag. Toggling the checkbox does not update the Organization
        // here.
        checkBox.setChecked(org.isChecked());
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sysRoots.get(groupPosition).getSubDept().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return sysRoots.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position doubles as its id, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.expandlistview_set_next_group_item, null);
        TextView tv = (TextView) view.findViewById(R.id.contact_group_name_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.contact_group_arrow_iv);
        tv.setText(sysRoots.get(groupPosition).getName());
        // arrow_down is shown while expanded and arrow_up while collapsed.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.arrow_down);
        } else {
            imageView.setImageResource(R.drawable.arrow_up);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so child clicks reach the list's listeners.
        return true;
    }
}
