/*
 * A flat version of the expandable child row: lists UserOrganization entries with avatar,
 * username, job title, checked state and a visible department path. setUsers must supply a
 * non-null list before the list view asks for its count, and it does not notify the view. Each row
 * is inflated anew rather than reusing convertView, so no image or text carries over from another
 * user.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.UserOrganization;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.List;

public class UserOrganizationAdapter extends BaseAdapter {

    private List<UserOrganization> users;

    private Context context;

    public UserOrganizationAdapter(Context context){
        this.context = context;
    }

    public void setUsers(List<UserOrganization> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so it must have been set before the adapter is attached.
        return users.size();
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
        convertView = View.inflate(context,R.layout.expandlistview_select_next_child_item,null);
        CheckBox selectDeptCb = (CheckBox)convertView.findViewById(R.id.select_dept_cb);
        CircleImageView selectHeaderIv = (CircleImageView)convertView.findViewById(R.id.select_header_iv);
        TextView usernameTv = (TextView)convertView.findViewById(R.id.select_username_tv);
        TextView userPositionTv = (TextView)convertView.findViewById(R.id.select_user_position_tv);
        TextView deptNameTv = (TextView)convertView.findViewById(R.id.select_org_dept_name_tv);

        UserOrganization userOrganization = users.get(position);
        // An avatar is requested only for a non-empty path; otherwise the freshly inflated row
        // keeps the layout's default image.
        if(!StringUtils.isEmpty(userOrganization.getUser().getAvatar())){
            NoticeApi.displayAvatar("http://notice.example:81/resource/"+userOrganization.getUser().getAvatar(),selectHeaderIv);
        }
        // The shared child layout's department view is made visible explicitly, so the path shows
        // whatever the layout's default visibility is.
        deptNameTv.setVisibility(View.VISIBLE);
        deptNameTv.setText(userOrganization.getPath());

        usernameTv.setText(userOrganization.getUser().getUsername());
        userPositionTv.setText(userOrganization.getJobTitleStr());
        // The checkbox only reflects the stored flag; no listener is attached here, so toggling it
        // does not update the UserOrganization.
        selectDeptCb.setChecked(userOrganization.isChecked());

        return convertView;
    }
}
