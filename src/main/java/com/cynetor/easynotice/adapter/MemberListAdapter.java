/*
 * Shows a list of User rows, each with avatar, username and phone, reusing row views through a
 * MemberViewHolder kept in the view tag. The list passed in is held by reference: updateUsers
 * swaps it and redraws, while setUsers only swaps it.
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
import com.cynetor.easynotice.http.image.NoticeApi;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null before the list asks for getCount, since size() is called on it directly.
     */
    private List<User> users = null;

    public MemberListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void updateUsers(List<User> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);
        MemberViewHolder viewHolder;
        // Inflate and cache the child views only for a brand-new row; recycled rows bring their
        // holder in the tag.
        if (convertView == null) {
            viewHolder = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_view_member_list_item, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.unit_path_tv);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_notice_group_member_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        // The avatar URL is the resource base plus the user's avatar path. It is requested for
        // every row without an empty check, so the image loader decides what a missing path shows.
        NoticeApi.displayAvatar("http://notice.example:81/resource/" + user.getAvatar(), viewHolder
                .avatar);

        viewHolder.nameView.setText(user.getUsername());
        // The phone goes into the view found as unit_path_tv, which is held in the phoneView
        // field.
        viewHolder.phoneView.setText(user.getPhone());
        return convertView;
    }

    public static final class MemberViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView phoneView;
        public CheckBox checkBox;
    }
}
