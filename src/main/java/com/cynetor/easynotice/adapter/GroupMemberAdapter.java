/*
 * Binds UserGroupMember rows to a member list item showing the avatar, user name, unit path and an
 * optional selection checkbox. A flag fixed at construction shows or hides the checkbox, and its
 * checked state mirrors each user's isSelect value. Callers swap the list with setMembers, which
 * leaves redrawing to them, or with refreshMembers, which redraws at once.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.domain.UserGroupMember;
import com.cynetor.easynotice.http.image.NoticeApi;

import java.util.List;

/**
 * 群成员列表适配器
 */
public class GroupMemberAdapter extends BaseAdapter {

    private List<UserGroupMember> members = null;
    private Context context;
    /**
     * Fixed for the adapter's life; it decides checkbox visibility on every row.
     */
    private boolean showCheckbox;

    public GroupMemberAdapter(Context context, List<UserGroupMember> members, boolean showCheckbox) {
        this.context = context;
        this.members = members;
        this.showCheckbox = showCheckbox;
    }

    public List<UserGroupMember> getMembers() {
        return members;
    }

    /**
     * Replaces the list without notifyDataSetChanged; use refreshMembers when the view must
     * redraw.
     */
    public void setMembers(List<UserGroupMember> members) {
        this.members = members;
    }

    public void refreshMembers(List<UserGroupMember> members) {
        this.members = members;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null once the adapter is attached.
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
    public View getView(int position, View view, ViewGroup parent) {
        MemberViewHolder viewHolder;
        UserGroupMember member = members.get(position);
        User user = member.getUser();
        if (view == null) {
        	viewHolder = new MemberViewHolder();
        	view = LayoutInflater.from(context).inflate(R.layout.actvity_view_member_list_item, null);
        	viewHolder.avatarView = (ImageView) view.findViewById(R.id.iv_img);
        	viewHolder.nameView = (TextView) view.findViewById(R.id.name);
        	viewHolder.pathView = view.findViewById(R.id.unit_path_tv);
        	viewHolder.selectBox = view.findViewById(R.id.select_notice_group_member_cb);
        	view.setTag(viewHolder);
        } else {
        	viewHolder = (MemberViewHolder) view.getTag();
        }

        // Each bind sets both checkbox visibility and checked state, so a recycled row never shows
        // the previous member's selection.
        if (showCheckbox) {
        	viewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.selectBox.setVisibility(View.GONE);
        }
        
        viewHolder.selectBox.setChecked(user.isSelect());

        // The avatar address is a fixed resource base followed by the user's avatar value, loaded
        // into the image view through NoticeApi.displayAvatar.
        NoticeApi.displayAvatar("http://notice.example:81/resource/" + user.getAvatar(), viewHolder.avatarView);
        
        viewHolder.nameView.setText(user.getUsername());
        viewHolder.pathView.setText(member.getPath());

        return view;
    }

    public static final class MemberViewHolder {
    	public ImageView avatarView;
        public TextView nameView;
        public TextView pathView;
        public CheckBox selectBox;
    }

}
