/*
 * The same contact-selection list as ContactAdapter, but rows show a generated avatar drawable
 * plus the contact's name and phone. Checkbox state again comes from a caller-owned map keyed by
 * SortModel id. It also serves as a SectionIndexer for alphabetical jumping: getPositionForSection
 * scans the rows for the first whose sort letters begin with the requested character. Rows are
 * recycled through a MemberViewHolder kept in each view's tag.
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

public class ContactAdapter2 extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<SortModel> sortModels = new ArrayList<SortModel>();
    /**
     * Must map every displayed row id to a Boolean before drawing, because getView unboxes the
     * value without a null check.
     */
    Map<String ,Boolean> checkedMap;

    public ContactAdapter2(Context context) {
        this.context = context;
    }

    public ContactAdapter2(Context context, List<SortModel> sortModels,Map<String ,Boolean> checkedMap) {
        this.context = context;
        this.sortModels = sortModels;
        this.checkedMap = checkedMap;
    }

    public List<SortModel> getSortModels() {
        return sortModels;
    }

    /**
     * Replaces the list reference only; the attached view is not told to redraw.
     */
    public void setSortModels(List<SortModel> sortModels) {
        this.sortModels = sortModels;
    }

    public Map<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void setCheckedMap(Map<String, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    /**
     * Replaces the backing list and asks the attached list view to redraw.
     */
    public void updateSortModels(List<SortModel> sortModels) {
        this.sortModels = sortModels;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sortModels.size();
    }

    @Override
    public Object getItem(int position) {
        return sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortModel item = sortModels.get(position);
        MemberViewHolder viewHolder;
        // Inflate and look up the four child views only when no recycled view is offered;
        // otherwise reuse the holder cached in the tag.
        if (convertView == null) {
            viewHolder = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_select_qiye_item, null);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.contact_mygroup_am_cb);
            viewHolder.avatar = (ImageView) convertView .findViewById(R.id.contact_mygroup_am_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_tel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        // AvatarBitmaps builds the drawable from the portrait and the contact name for the given
        // ImageView. It is set on every call, so a recycled row never keeps a stale image.
        Drawable drawable = AvatarBitmaps.createAvatarDrawable(context, viewHolder.avatar, sortModels.get(position).getContactPortrait(), sortModels.get(position).getContactName());
        viewHolder.avatar.setImageDrawable(drawable);
        viewHolder.nameView.setText(sortModels.get(position).getContactName());
        viewHolder.phoneView.setText(sortModels.get(position).getContactPhone());

        viewHolder.checkBox.setChecked(checkedMap.get(sortModels.get(position).getId()));

        return convertView;
    }


    /**
     * A linear scan that returns the first row whose sort letters, upper-cased, start with the
     * character code given as section, or -1 if none does. For example, section 66 ('B') matches
     * the first row whose sortLetters start with "b" or "B". The result marks the start of a
     * letter group only if rows are ordered by sort letter, and each row needs non-empty
     * sortLetters or charAt(0) throws.
     */
    public int getPositionForSection(int section) {
        for (int i=0; i<getCount(); i++) {
            String sortStr = sortModels.get(i).getSortLetters();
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
    private String getSortLetter(String str){
        // trim followed by substring(0, 1) throws on an empty or all-blank string. For example, "
        // bob" gives "B", while a string starting with a digit gives "#".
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

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public static final class MemberViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView phoneView;
        public CheckBox checkBox;
    }
}
