/*
 * Feeds a two-level expandable list. Each group is a SetNextDept showing its organization and
 * department names, and its children are that group's UserOrganization entries showing avatar,
 * username, job title and a checkbox. setGroups must be called with a non-null list before the
 * list is shown, because the counts read it directly, and it does not trigger a redraw. Group and
 * child rows are inflated anew on each call, so nothing from a previous row carries over.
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
import com.cynetor.easynotice.domain.SetNextDept;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.List;

public class SelectNextExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<SetNextDept> groups;

    public SelectNextExpandableAdapter(Context context) {
        super();
        this.context=context;
    }

    public void setGroups(List<SetNextDept> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's users list, which must therefore be non-null
        // for every group.
        return groups.get(groupPosition).getUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = View.inflate(context,R.layout.expandlistview_select_next_group_item,null);
        TextView nextOrgNameTv = (TextView)convertView.findViewById(R.id.select_next_org_name_tv);
        TextView nextDeptNameTv = (TextView)convertView.findViewById(R.id.select_next_dept_name_tv);
        ImageView nextArrowIv = (ImageView)convertView.findViewById(R.id.select_next_arrow_iv);

        SetNextDept nextDept = groups.get(groupPosition);

        nextOrgNameTv.setText(nextDept.getSubOrganName());
        nextDeptNameTv.setText(nextDept.getSubAboralDeptName());
        // An expanded group shows arrow_down and a collapsed one shows arrow_up.
        if(isExpanded){
            nextArrowIv.setImageResource(R.drawable.arrow_down);
        }else{
            nextArrowIv.setImageResource(R.drawable.arrow_up);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SetNextDept nextDept = groups.get(groupPosition);

        // childPosition indexes the same users list that getChildrenCount measured, so the two
        // stay in range together.
        UserOrganization userOrganization = nextDept.getUsers().get(childPosition);
        convertView = View.inflate(context,R.layout.expandlistview_select_next_child_item,null);

        CheckBox selectDeptCb = (CheckBox)convertView.findViewById(R.id.select_dept_cb);
        CircleImageView selectHeaderIv = (CircleImageView)convertView.findViewById(R.id.select_header_iv);
        TextView usernameTv = (TextView)convertView.findViewById(R.id.select_username_tv);
        TextView userPositionTv = (TextView)convertView.findViewById(R.id.select_user_position_tv);
        TextView deptNameTv = (TextView)convertView.findViewById(R.id.select_org_dept_name_tv);

        // The avatar is loaded only for a non-empty path. Because the row is freshly inflated, an
        // empty path leaves the layout's default image.
        if(!StringUtils.isEmpty(userOrganization.getUser().getAvatar())){
            NoticeApi.displayAvatar("http://notice.example:81/resource/"+userOrganization.getUser().getAvatar(),selectHeaderIv);
        }

        usernameTv.setText(userOrganization.getUser().getUsername());
        userPositionTv.setText(userOrganization.getJobTitleStr());
        // The checkbox mirrors the stored isChecked flag. This adapter attaches no listener, so
        // the caller must change the flag and redraw.
        selectDeptCb.setChecked(userOrganization.isChecked());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the expandable list deliver child click events.
        return true;
    }
}
