/*
 * Draws each member row with avatar, username, job title and a checkbox that mirrors the member's
 * checked flag. Every getView inflates a new row, and the tap listener keeps the flags and
 * checkedMember in step before redrawing the whole list.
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

/**
 * Single-choice list of members (UserOrganization rows). Tapping a row checks it and unchecks the
 * previous one; the chosen row is kept in checkedMember.
 */
public class MemberAdapter2 extends BaseAdapter {

    private Context context;
    private List<UserOrganization> members;
    /**
     * Null until the first tap; members already checked in the data are not reflected here.
     */
    public UserOrganization checkedMember;

    public MemberAdapter2(Context context, List<UserOrganization> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated fresh on each call, so no state carries over from a recycled view.
        convertView = View.inflate(context, R.layout.expandlistview_select_next_child_item, null);
        CheckBox selectCb = (CheckBox) convertView.findViewById(R.id.select_dept_cb);
        CircleImageView headerIv = (CircleImageView) convertView.findViewById(R.id.select_header_iv);
        TextView usernameTv = (TextView) convertView.findViewById(R.id.select_username_tv);
        TextView positionTv = (TextView) convertView.findViewById(R.id.select_user_position_tv);

        final UserOrganization member = members.get(position);
        if (member.getUser() != null) {
            // The stored avatar is a path, prefixed with the server's resource base before
            // loading. An empty path or a missing user leaves the layout's default image and name.
            if (!StringUtils.isEmpty(member.getUser().getAvatar())) {
                NoticeApi.displayAvatar("http://notice.example:81/resource/" + member.getUser().getAvatar(), headerIv);
            }
            usernameTv.setText(member.getUser().getUsername());
        }
        positionTv.setText(member.getJobTitleStr());
        selectCb.setChecked(member.isChecked());
        // The checkbox ignores taps, so the row listener alone controls selection.
        selectCb.setClickable(false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the previous choice; tapping the chosen row again keeps it checked.
                // notifyDataSetChanged redraws every checkbox from the flags.
                if (checkedMember != null && checkedMember != member) {
                    checkedMember.setChecked(false);
                }
                member.setChecked(true);
                checkedMember = member;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
