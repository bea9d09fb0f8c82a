/*
 * Draws one combined user list for selection, with contacts first and organization members after
 * them, under two section headers. allUsers holds the rows that are displayed, while contacts only
 * tells how many of the leading rows are contacts. Callers must therefore keep allUsers in that
 * order, with contacts.size() matching the contact rows. Checkbox states come from a map keyed by
 * SortModel id that is shared with the caller, and AvatarBitmaps builds each avatar from the
 * user's portrait field and name.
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSelectAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    Map<String, Boolean> checkedStates;
    /**
     * The rows are rendered from this list, and the count and positions come from it.
     */
    private List<SortModel> allUsers = new ArrayList<SortModel>();
    /**
     * getView reads only its size, to decide where the headers go.
     */
    private List<SortModel> contacts = new ArrayList<SortModel>();

    public List<SortModel> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(List<SortModel> allUsers) {
        this.allUsers = allUsers;
    }

    public List<SortModel> getContacts() {
        return contacts;
    }

    /**
     * Does not redraw, so the headers move at the next getView.
     */
    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
    }

    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public UserSelectAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Contacts stays empty with this constructor, so only the members header can appear until
     * setContacts is called.
     */
    public UserSelectAdapter(Context ctx, List<SortModel> allUsers, Map<String, Boolean> checkedStates) {
        this.context = ctx;
        this.allUsers = allUsers;
        this.checkedStates = checkedStates;
    }

    /**
     * Replaces the displayed rows and redraws without touching contacts. If the split between
     * contacts and members changed, set contacts before calling this.
     */
    public void updateAllUsers(List<SortModel> list) {
        this.allUsers = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return allUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        UserSelectViewHolder vh = null;
        SortModel curUser = allUsers.get(position);
        if (convertView == null) {
            vh = new UserSelectViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.actvity_select_all_user_item, null);
            vh.checkBox = ((CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb));
            vh.avatar = ((ImageView) convertView.findViewById(R.id.contact_mygroup_am_img));
            vh.nameView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_name));
            vh.phoneView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_tel));
            vh.headerLayout = ((RelativeLayout) convertView.findViewById(R.id.ll_name));
            vh.headerText = ((TextView) convertView.findViewById(R.id.tv_name));
            convertView.setTag(vh);
        } else {
            vh = (UserSelectViewHolder) convertView.getTag();
        }
        // The avatar drawable is rebuilt on every bind from the portrait field and the name.
        Drawable localDrawable = AvatarBitmaps.createAvatarDrawable(this.context,
                vh.avatar, this.allUsers.get(position).getContactPortrait(), this.allUsers.get(position).getContactName());
        vh.avatar.setImageDrawable(localDrawable);
        vh.nameView.setText((this.allUsers.get(position)).getContactName());
        vh.phoneView.setText((this.allUsers.get(position)).getContactPhone());
        // The map lookup is unboxed, so an id missing from checkedStates throws
        // NullPointerException.
        vh.checkBox.setChecked((this.checkedStates.get((this.allUsers.get(position)).getId())).booleanValue());


        // 显示标签
        if (this.contacts.size() > 0 && position == 0) {
            vh.headerLayout.setVisibility(View.VISIBLE);
            vh.headerText.setText("联系人");
        } else if (this.allUsers.size() > this.contacts.size() && position == this.contacts.size()) {
            vh.headerLayout.setVisibility(View.VISIBLE);
            vh.headerText.setText("单位成员");
        } else {
            vh.headerLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            int j = this.allUsers.get(i).getSortLetters().toUpperCase().charAt(0);
            if (j == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the upper-cased first char of the trimmed name if it is A–Z, otherwise "#". A blank
     * name throws from substring.
     */
    private String getFirstLetter(String name) {
        String str = name.trim().substring(0, 1).toUpperCase();
        if (str.matches("[A-Z]")) {
            return str;
        }
        return "#";
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }

    public static final class UserSelectViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nameView;
        public TextView phoneView;

        public RelativeLayout headerLayout;
        public TextView headerText;
    }
}
