/*
 * Shows EaseUser contacts in an ArrayAdapter, adding a letter header above the first row of each
 * initial-letter group. Avatars come either from a resource URL or from EaseUserUtils, and names
 * are fetched asynchronously when the nick is missing or looks like a phone number. The list
 * passed to the constructor is the ArrayAdapter's own backing list, kept as users. ContactFilter
 * clears and refills that list in place, while copyUsers keeps a snapshot of the full list.
 * notifyDataSetChanged refreshes the snapshot except while filter results are being published.
 * getSections builds the two section maps, so it must run before getPositionForSection or
 * getSectionForPosition.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.EMLog;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * contact list adapter
 * 
 */
public class ContactListAdapter extends ArrayAdapter implements SectionIndexer {

	private static final String TAG = "ContactAdapter";
	/**
	 * Header labels built by getSections. Index 0 is always the search header.
	 */
	List<String> headers;
	/**
	 * Section index to the position of that section's first row.
	 */
	private SparseIntArray sectionPositions;
	/**
	 * Row position to its section index.
	 */
	private SparseIntArray sectionIndexes;
	/**
	 * The same list object that ArrayAdapter displays, so clearing or refilling it changes what is
	 * shown.
	 */
	List<EaseUser> users;
	/**
	 * Snapshot of the unfiltered contacts. It is restored when the filter prefix is empty and
	 * refreshed by notifyDataSetChanged.
	 */
	List<EaseUser> copyUsers;

	private ContactFilter contactFilter;

	/**
	 * Set only while publishResults notifies, so that the filtered subset does not overwrite
	 * copyUsers.
	 */
	private boolean filtering;

	/**
	 * A value of 0 means the layout's own color is kept. The same rule applies to the other style
	 * fields, where 0 or null means no override.
	 */
	protected int nameTextColor;

	protected int nameTextSize;

	protected Drawable itemBackground;
	
	protected int headerTextColor;

	private LayoutInflater inflater;

	/**
	 * A value of 0 selects the default ease_row_contact layout.
	 */
	private int layoutResId;

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	public ContactListAdapter(Context context, int resource,
			List objects) {
		super(context, resource, objects);
		this.layoutResId = resource;
		this.users = objects;
		// The copy is taken before any filtering, so it starts as the full list.
		copyUsers = new ArrayList<EaseUser>();
		copyUsers.addAll(objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if(layoutResId == 0)
				view = inflater.inflate(R.layout.ease_row_contact, null);
			else
				view = inflater.inflate(layoutResId, null);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.headerView = (TextView) view.findViewById(R.id.header);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		EaseUser user = getUser(position);
		if (user == null)
			Log.d(TAG, "" + position);
		final String username = user.getUsername();
		// Records which user this row now shows, so that async callbacks can tell whether the row
		// was recycled for someone else.
		holder.username = username;
		// 设置首字母
		String header = user.getInitialLetter();
		// A header is shown only on the first row of a letter group. For letters A, A, B, headers
		// appear at positions 0 and 2. A null or empty letter hides it.
		if (position == 0 || header == null
				|| !header.equals(getUser(position - 1).getInitialLetter())) {
			//判断首字母是否为空
			if (TextUtils.isEmpty(header)) {
				holder.headerView.setVisibility(View.GONE);
			} else {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(header);
			}
		} else {
			holder.headerView.setVisibility(View.GONE);
		}

		// A non-empty avatar path is appended to the resource base URL. Otherwise the username is
		// passed to EaseUserUtils.setUserAvatar to fill the image.
		if (StringUtils.isNotEmpty(user.getAvatar())){
			NoticeApi.displayImage("http://notice.example:81/resource/"+user.getAvatar(),holder.avatar);
		}else {
			// 设置头像
			EaseUserUtils.setUserAvatar(getContext(), user.getUsername(), holder.avatar);
		}

		//设置用户名
		if (!StringUtils.isEmpty(user.getNick())) {
            LogUtils.log("task1", "user.getNick====" + user.getNick());
            if (StringUtils.isPhoneNumber(user.getNick())) {
				loadNameAndAvatar(holder, user, username);
			} else {
				holder.nameView.setText(user.getNick());
			}
        } else {
            LogUtils.log("task1", "user.getUsername====" + user.getUsername());
            loadNameAndAvatar(holder, user, username);
        }
		
		// Overrides are applied only when set. A recycled row keeps any style an earlier bind gave
		// it.
		if(nameTextColor != 0)
		    holder.nameView.setTextColor(nameTextColor);
		if(nameTextSize != 0)
		    holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        if(itemBackground != null)
            holder.headerView.setBackgroundDrawable(itemBackground);
        if(headerTextColor != 0)
            holder.headerView.setTextColor(headerTextColor);
		return view;
	}

	/**
	 * 加载用户名和头像
	 * @param holder
	 * @param user
	 * @param username
     */
	private void loadNameAndAvatar(final ViewHolder holder, EaseUser user, final String username) {
		// Asynchronous lookup. The username is shown until it completes. On error only the avatar
		// is set, and the name text is left as it was.
		holder.nameView.setText(username);
		// The callback captures holder and username, so a late reply can reach a view that now
		// shows another user. The guards below handle that case.
		NoticeApi.fetchUserInfo(user.getUsername(), new NoticeHttp.Callback<User>() {
			@Override
			public void onSuccess(User obj) {
				// Drops the reply if the row has since been rebound to a different user.
				if (!TextUtils.equals(username, holder.username)) {
					return;
				}
				// A null user leaves the username text and the current avatar in place.
				if (null != obj) {
					if (StringUtils.isNotEmpty(obj.getAvatar())) {
						NoticeApi.displayImage("http://notice.example:81/resource/" + obj.getAvatar(), holder.avatar);
					} else {
						// 设置头像
						EaseUserUtils.setUserAvatar(getContext(), obj.getUid(), holder.avatar);
					}
					// Replaces the temporary username with the name returned by the server.
					holder.nameView.setText(obj.getUsername());
				}
			}

			@Override
			public void onError(String result) {
				// The same recycling check as onSuccess; on error only the avatar is set.
				if (!TextUtils.equals(username, holder.username)) {
					return;
				}
				// 设置头像
				EaseUserUtils.setUserAvatar(getContext(), username, holder.avatar);
			}

			@Override
			public void onStart() {
			}
		});
	}


	/**
	 * 获取指定位置的用户
	 * @param position
     * @return
     */
	public EaseUser getUser(int position) {
		// Casts the ArrayAdapter item. Every item must be an EaseUser.
		return (EaseUser) super.getItem(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getPositionForSection(int section) {
		// SparseIntArray returns 0 for a missing key, so an unknown section maps to position 0.
		// The map is null until getSections has run.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// An unknown position maps to section 0, and the map is null until getSections has run.
		return sectionIndexes.get(position);
	}

	@Override
	public Object[] getSections() {
		// Rebuilds both maps on every call, so they match the list as it is at that moment.
		sectionPositions = new SparseIntArray();
		sectionIndexes = new SparseIntArray();
		int count = getCount();
		headers = new ArrayList<String>();
		headers.add(getContext().getString(R.string.search_header));
		// Position 0 is always put in section 0, the search header, and its own letter is never
		// read.
		sectionPositions.put(0, 0);
		sectionIndexes.put(0, 0);
		// A new section opens whenever a row's letter differs from the last header. For rows 1 to
		// 3 with letters A, A, B, section 1 starts at 1 and section 2 at 3, giving index mappings
		// 1→1, 2→1 and 3→2.
		for (int i = 1; i < count; i++) {
			String letter = getUser(i).getInitialLetter();
			EMLog.d(TAG, "contactadapter getsection getHeader:" + letter+" name:"+getUser(i).getUsername());
			int headerPosition = headers.size() - 1;
			if (headers.get(headerPosition) != null
					&& !headers.get(headerPosition).equals(letter)) {
				headers.add(letter);
				headerPosition++;
				sectionPositions.put(headerPosition, i);
			}
			sectionIndexes.put(i, headerPosition);
		}
		return headers.toArray(new String[headers.size()]);
	}

	@Override
	public Filter getFilter() {
		// Created once and bound to the live users list.
		if(contactFilter == null){
			contactFilter = new ContactFilter(users);
		}
		return contactFilter;
	}

	/**
	 * 内部静态类
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView headerView;
		String username;
	}
	
	protected class ContactFilter extends Filter{
		/**
		 * This is the adapter's live list, which publishResults rewrites. After one prefix narrows
		 * the list, the next non-empty prefix matches only within the narrowed rows. An empty
		 * prefix restores the full copyUsers.
		 */
		List<EaseUser> originalUsers = null;
		
		
		public ContactFilter(List<EaseUser> users){
			originalUsers = users;	
		}
		

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (originalUsers == null) {
				originalUsers = new ArrayList<EaseUser>();
			}
			EMLog.d(TAG, "contacts original size: " + originalUsers.size());
			EMLog.d(TAG, "contacts copy size: " + copyUsers.size());

			// An empty or null prefix returns the full snapshot.
			if (prefix == null || prefix.length() == 0) {
				results.values = copyUsers;
				results.count = copyUsers.size();
			} else {
				String prefixString = prefix.toString();

				final int count = originalUsers.size();
				final ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();

				for (int i = 0; i < count; i++) {
					final EaseUser user = originalUsers.get(i);
					// Matches against the nick, or the username when there is no nick,
					// case-sensitively.
					String username = user.getNick();
					if(username == null){
						username = user.getUsername();
					}

					// First match against the whole ,non-splitted value
					if (username.startsWith(prefixString)) {
						newValues.add(user);
					} else {
						final String[] words = username.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with
						// space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(user);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			EMLog.d(TAG, "contacts filter results size: " + results.count);
			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			// Clears and refills the adapter's backing list in place. When values is copyUsers,
			// this restores the full list.
			users.clear();
			users.addAll((List<EaseUser>) results.values);
			EMLog.d(TAG, "publish contacts filter results size: " + results.count);
			// The flag around notifyDataSetChanged keeps copyUsers from being overwritten by the
			// filtered rows. An empty result invalidates instead, which also leaves copyUsers
			// unchanged.
			if (results.count > 0) {
				filtering = true;
				notifyDataSetChanged();
				filtering = false;
			} else {
				notifyDataSetInvalidated();
			}
		}
		
	}

	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Outside filtering, any change to users becomes the new full snapshot used by an empty
		// prefix.
		if (!filtering) {
			copyUsers.clear();
			copyUsers.addAll(users);
		}
	}
	
	/**
	 * Returns this so that style setters can be chained. They take effect on the next getView.
	 */
	public ContactListAdapter setNameTextColor(int color){
	    nameTextColor = color;
	    return this;
	}
	
	public ContactListAdapter setNameTextSize(int size){
	    nameTextSize = size;
	    return this;
	}
	
	public ContactListAdapter setItemBackground(Drawable drawable){
	    itemBackground = drawable;
	    return this;
	}
	
	public ContactListAdapter setHeaderTextColor(int color){
        headerTextColor = color;
        return this;
    }

}
