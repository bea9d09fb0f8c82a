/*
 * Binds SortModel contacts to rows showing an avatar, name, phone and a check box whose state
 * comes from a map keyed by contact id. The list and the map are held by reference, so changes the
 * caller makes to them show on the next redraw, and of the setters only updateContacts also
 * triggers that redraw.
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
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactSelectAdapter extends BaseAdapter {

    private Context context;
    private List<SortModel> contacts = new ArrayList<>();
    /**
     * Stays null with the one-argument constructor, so setCheckedMap must be called before any row
     * is drawn.
     */
    Map<String, Boolean> checkedMap;

    public ContactSelectAdapter(Context context) {
        this.context = context;
    }

    public ContactSelectAdapter(Context context, List<SortModel> contacts, Map<String, Boolean> checkedMap) {
        this.context = context;
        this.contacts = contacts;
        this.checkedMap = checkedMap;
    }

    public List<SortModel> getContacts() {
        return contacts;
    }

    /**
     * Unlike updateContacts, this does not notify the list view.
     */
    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
    }

    public Map<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void setCheckedMap(Map<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void updateContacts(List<SortModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int arg0) {
        return contacts.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        SortModel contact = contacts.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_select_qiye_item, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.contact_mygroup_am_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_tel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar is built from the contact's portrait value and name, and the holder's views
        // are rebound on every call because rows are recycled.
        Drawable drawable = AvatarBitmaps.createAvatarDrawable(context, viewHolder.avatarView, contacts.get(position).getContactPortrait(), contacts.get(position).getContactName());
        viewHolder.avatarView.setImageDrawable(drawable);
        viewHolder.nameView.setText(contacts.get(position).getContactName());
        viewHolder.phoneView.setText(contacts.get(position).getContactPhone());

        // The map's Boolean is unboxed into setChecked, so every shown contact id needs an entry;
        // an id without one throws a NullPointerException. The adapter sets no listener on the
        // check box, so a toggle is never written back to the map here.
        viewHolder.checkBox.setChecked(checkedMap.get(contacts.get(position).getId()));

        return convertView;
    }

    public static final class ViewHolder {
        public ImageView avatarView;
        public TextView phoneView;
        public TextView nameView;
        public CheckBox checkBox;
    }
}
