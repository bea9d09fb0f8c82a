/*
 * Adapts SetLastDept objects for an ExpandableListView: each group row shows a name and an expand
 * arrow, and each child row shows a name with its checkbox hidden. Views are inflated fresh on
 * every call, and child lookups go through children so a unit without sub-departments expands to
 * nothing.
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
import com.cynetor.easynotice.domain.SetLastDept;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list of counterpart departments: each SetLastDept is a group (a unit) and the entries
 * of its getAboralDeptList() are the children.
 */
public class SetLastDeptAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Starts empty, so all counts are 0 before setData. setData does not notify the list.
     */
    private List<SetLastDept> lastDepts = new ArrayList<SetLastDept>();

    public SetLastDeptAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SetLastDept> lastDepts) {
        this.lastDepts = lastDepts;
    }

    private List<SetLastDept> children(int groupPosition) {
        List<SetLastDept> list = lastDepts.get(groupPosition).getAboralDeptList();
        // A null child list is treated as empty, so getChildrenCount returns 0 rather than
        // throwing.
        return list != null ? list : new ArrayList<SetLastDept>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SetLastDept dept = children(groupPosition).get(childPosition);
        View view = View.inflate(context, R.layout.expandlistview_set_next_child_item, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_select_dept_cb);
        // The checkbox is hidden, making child rows display-only here.
        checkBox.setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.contact_select_dept_name_tv);
        tv.setText(dept.getName());
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lastDepts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return lastDepts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = View.inflate(context, R.layout.expandlistview_set_next_group_item, null);
        TextView tv = (TextView) view.findViewById(R.id.contact_group_name_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.contact_group_arrow_iv);
        tv.setText(lastDepts.get(groupPosition).getName());
        // arrow_down marks an expanded group and arrow_up a collapsed one.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.arrow_down);
        } else {
            imageView.setImageResource(R.drawable.arrow_up);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
