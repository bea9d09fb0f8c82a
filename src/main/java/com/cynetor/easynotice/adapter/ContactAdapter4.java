/*
 * Backs the contact picker's list, giving one row per User in the supplied list. getView reuses
 * each row's MemberViewHolder, loads the avatar from the user's avatar path through NoticeApi, and
 * fills the name and phone text. refreshUsers is the way to swap data and redraw.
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

/**
 * 联系人选择页的联系人列表适配器
 *
 *
 */
public class ContactAdapter4 extends BaseAdapter {

	/**
	 * Stays null until the constructor sets it; getCount and getView read it directly, so it must
	 * be non-null before the list is shown.
	 */
	private List<User> users = null;
	private Context context;

	public ContactAdapter4(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	public List<User> getUsers() {
		return users;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged, or use
	 * refreshUsers, before the ListView sees the change.
	 */
	public void setUsers(List<User> users) {
		this.users = users;
	}

	/**
	 * 刷新界面
	 *
	 * @param users
	 */
	public void refreshUsers(List<User> users) {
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
		// Ids are the list indices, so an id no longer matches the same user after the list
		// changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		User user = users.get(position);

		MemberViewHolder holder;
		// A new row is inflated once and its child views are cached in the tag; recycled rows skip
		// every findViewById.
		if (convertView == null) {
			holder = new MemberViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.actvity_view_member_list_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.unitPathText = (TextView) convertView.findViewById(R.id.unit_path_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_notice_group_member_cb);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		// 设置用户头像
		NoticeApi.displayAvatar("http://notice.example:81/resource/" + user.getAvatar(), holder.avatar);
		// 设置用户名
		holder.nameText.setText(user.getUsername());
		// The field named for a unit path holds the user's phone number here.
		holder.unitPathText.setText(user.getPhone());

		return convertView;
	}

	/**
	 * Caches one row's child views. getView sets no state on the check box.
	 */
	public static final class MemberViewHolder {

		/**
		 * 头像
		 */
		public ImageView avatar;

		/**
		 * 姓名
		 */
		public TextView nameText;

		/**
		 * 电话号码
		 */
		public TextView unitPathText;
		
		/**
		 * 选择CheckBox
		 */
		public CheckBox checkBox;
	}

}
