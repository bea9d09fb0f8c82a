/*
 * Backs a list of SortModel contacts with one row each for a checkbox, an avatar, a name and a
 * phone number. Each row's checked flag is read from a map keyed by SortModel id, which the caller
 * owns and shares with this adapter. getView recycles rows through a view holder stored as the
 * row's tag, loads the avatar from the server's resource path when the user has one, and makes the
 * name open AnswerNoticeDetailsActivity for contacts whose portrait field is "1".
 * getPositionForSection lets a fast-scroll index jump to the first contact whose sort letter
 * matches a character code.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.ui.AnswerNoticeDetailsActivity;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class AddReceiverAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Shared by reference with the caller, so changes made elsewhere in the map show up on the
     * next redraw. Every id that is shown needs an entry, because getView unboxes the value.
     */
    Map<String, Boolean> checkedStates;
    private List<SortModel> contacts = null;

    /**
     * When false, getView hides each row's checkbox.
     */
    private boolean checkable = true;

    public List<SortModel> getContacts() {
        return contacts;
    }

    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
    }

    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public AddReceiverAdapter(Context ctx, List<SortModel> cons, Map<String, Boolean> checkedStates) {
        this.context = ctx;
        this.contacts = cons;
        this.checkedStates = checkedStates;
    }

    /**
     * Replaces the list and asks the attached view to redraw, whereas setContacts swaps the list
     * without a redraw.
     */
    public void updateContacts(List<SortModel> list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when updateContacts reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        AddReceiverViewHolder vh = null;
        final SortModel sortModel = contacts.get(position);

        // A null convertView means no recycled row is available, so one is inflated and its
        // children are cached in a holder; later binds of that row then skip findViewById.
        if (convertView == null) {
            vh = new AddReceiverViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.actvity_add_receiver_item, null);
            vh.checkBox = ((CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb));
            vh.avatar = ((CircleImageView) convertView.findViewById(R.id.contact_mygroup_am_img));
            vh.nameView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_name);
            vh.phoneView = ((TextView) convertView.findViewById(R.id.contact_mygroup_am_tel));
            convertView.setTag(vh);
        } else {
            vh = (AddReceiverViewHolder) convertView.getTag();
        }

        // 设置CheckBox是否显示
        if (!checkable) {
            vh.checkBox.setVisibility(View.GONE);
        }

        // 是否为空如果不为空显示
        if (!StringUtils.isEmpty(contacts.get(position).getUser().getAvatar())) {
            String newUrl = "http://notice.example:81/resource/" + contacts.get(position).getUser().getAvatar();
            NoticeApi.displayAvatar(newUrl, vh.avatar);
        } else {
            vh.avatar.setImageDrawable(null);
        }

        vh.nameView.setText(contacts.get(position).getContactName());
        vh.phoneView.setText(contacts.get(position).getContactPhone());
        vh.phoneView.setVisibility(View.VISIBLE);
        // The Boolean from the map is auto-unboxed, so an id missing from checkedStates throws
        // NullPointerException here.
        vh.checkBox.setChecked(checkedStates.get(contacts.get(position).getId()));

        LogUtils.log("req", "getObj=" + sortModel.getObj()  + "getId=" + sortModel.getId());

        // A new listener is set on every bind, replacing the one captured for the row's previous
        // contact.
        vh.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转回复通知界面
                if ("1".equals(sortModel.getContactPortrait())) {
                    Intent intent = new Intent(context, AnswerNoticeDetailsActivity.class);
                    intent.putExtra("parameter", Long.valueOf(sortModel.getObj().toString()));
                    intent.putExtra("id", Long.valueOf(sortModel.getId()));
                    intent.putExtra("userId", Long.valueOf(sortModel.getUser().getId()));
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views and is stored as the row's tag.
     */
    public static final class AddReceiverViewHolder {
        public CheckBox checkBox;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView phoneView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            int sortStr = contacts.get(i)
                    .getSortLetters().toUpperCase().charAt(0);
            if (sortStr == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the upper-cased first char of the trimmed name if it is A–Z, otherwise "#". For
     * example, "  bob" gives "B" and "3d" gives "#". A blank name throws from substring.
     */
    private String getFirstLetter(String username) {
        String c = username.trim().substring(0, 1).toUpperCase();
        if (c.matches("[A-Z]")) {
            return c;
        } else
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
}
