/*
 * Backs a checkable contact list in which each row shows a SortModel's avatar, name and checkbox
 * state, the checkbox being read from selectedMap by contact id. The contacts list and selectedMap
 * are held by reference and can be swapped through setters, but only updateContacts triggers a
 * redraw. For alphabetical indexing, getPositionForSection scans for the first contact whose sort
 * letters start with a given character.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<SortModel> contacts = new ArrayList<SortModel>();
	/**
	 * Maps contact id to checked state; with the one-argument constructor it stays null until
	 * setSelectedMap is called.
	 */
	Map<String,Boolean> selectedMap;

	public ContactSortAdapter(Context context) {
		this.context = context;
	}

	public ContactSortAdapter(Context context, List<SortModel> contacts,Map<String,Boolean> selectedMap) {
		this.context = context;
		this.contacts = contacts;
		this.selectedMap = selectedMap;
	}

	public List<SortModel> getContacts() {
		return contacts;
	}

	public void setContacts(List<SortModel> contacts) {
		this.contacts = contacts;
	}

	public Map<String, Boolean> getSelectedMap() {
		return selectedMap;
	}

	public void setSelectedMap(Map<String, Boolean> selectedMap) {
		this.selectedMap = selectedMap;
	}

	public void updateContacts(List<SortModel> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final SortModel mContent = this.contacts.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.actvity_select_qiye_item, null);

			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.contact_mygroup_am_cb);

			viewHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.contact_mygroup_am_img);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.contact_mygroup_am_name);

			viewHolder.telView = (TextView) convertView
					.findViewById(R.id.contact_mygroup_am_tel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// The contact's portrait and name are both handed to createAvatarDrawable to build the
		// row's avatar.
		Drawable drawable = AvatarBitmaps.createAvatarDrawable(context, viewHolder.avatarView, this.contacts.get(position).getContactPortrait(), this.contacts.get(position).getContactName());
		viewHolder.avatarView.setImageDrawable(drawable);
		viewHolder.nameView.setText(contacts.get(position).getContactName());
		viewHolder.telView.setText(contacts.get(position).getContactPhone());
		// The phone is bound, but the view is hidden on every row.
		viewHolder.telView.setVisibility(View.GONE);
		// setChecked takes a primitive boolean, so the map needs an entry for every contact id; a
		// missing id returns null, and unboxing it throws.
		viewHolder.checkBox.setChecked(selectedMap.get(contacts.get(position).getId()));

		return convertView;
	}

	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns null, so getPositionForSection
		// is the only real lookup.
		return 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top: section 66 ('B') matches the first contact whose sort letters
		// begin with b or B, and -1 comes back when none does. Each contact's sort letters must be
		// non-empty, or charAt(0) throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getSectionLetter(String str) {
		// Leading whitespace is trimmed first, so " bob" gives "B" and "7up" gives "#"; a blank or
		// empty string throws in substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * ViewHolder
	 */
	public static final class ViewHolder {

		public CheckBox checkBox;

		public ImageView avatarView;

		public TextView nameView;

		public TextView telView;

	}

}
