/*
 * Backs a contact picker list in which each row shows an avatar drawable, the contact's name and
 * phone, and a checkbox. The checkbox state comes from a map keyed by contact id that is shared by
 * reference with the caller. The contact list and the map are held by reference and can be swapped
 * through the setters, and refreshData swaps the list and redraws. getPositionForSection finds a
 * section by scanning for the first contact whose sort letters begin with the given character
 * code.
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
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.util.List;
import java.util.Map;

/**
 * 联系人排序adapter3
 *
 */
public class ContactAdapter3 extends BaseAdapter implements SectionIndexer {
	/**
	 * Read on every getView call, so it must not be null once the adapter is attached to a list.
	 */
	private List<SortModel> sortModels = null;
	private Context context;
    /**
     * When false, getView hides each row's checkbox; when true, rows keep the visibility set by
     * the layout.
     */
    private boolean checkBoxVisible = true;
    /**
     * Contact id to checked flag. Every id shown in the list needs an entry, because getView
     * unboxes the value directly.
     */
    Map<String,Boolean> checkedMap;

	public ContactAdapter3(Context context, List<SortModel> sortModels, Map<String,Boolean> checkedMap) {
        this.context = context;
        this.sortModels = sortModels;
        this.checkedMap = checkedMap;
    }
	
	public List<SortModel> getSortModels() {
		return sortModels;
	}

	public void setSortModels(List<SortModel> sortModels) {
		this.sortModels = sortModels;
	}

	public Map<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public void setCheckedMap(Map<String, Boolean> checkedMap) {
		this.checkedMap = checkedMap;
	}

	public boolean isCheckBoxVisible() {
        return checkBoxVisible;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        this.checkBoxVisible = checkBoxVisible;
    }

	/**
	 * Replaces the list reference and triggers a redraw, so the new data shows at once, unlike
	 * setSortModels.
	 */
	public void refreshData(List<SortModel> sortModels) {	    
		this.sortModels = sortModels;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.sortModels.size();
	}

	public Object getItem(int position) {
		return sortModels.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so ids change whenever the list is reordered or replaced.
		return position;
	}

    public static final class ViewHolder {
	    public ImageView avatar;//用户头像
	    public TextView nameView;//用户名称
	    public TextView telView;//用户号码
	    public CheckBox checkBox;//多选框
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SortModel sortModel = sortModels.get(position);

        // A new row is inflated only when no recycled view is offered, and its holder is stored as
        // the tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.actvity_add_receiver_item, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb);//多选框
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.contact_mygroup_am_img);//用户头像
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_name);//用户名称
            viewHolder.telView = (TextView) convertView.findViewById(R.id.contact_mygroup_am_tel);//用户号码
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // This only hides the checkbox and never sets it back to visible.
        if(!checkBoxVisible){
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        //图片加载
        Drawable drawable = AvatarBitmaps.createAvatarDrawable(context, viewHolder.avatar, sortModels.get(position).getContactPortrait(), sortModels.get(position).getContactName());
        viewHolder.avatar.setImageDrawable(drawable);

        viewHolder.nameView.setText(sortModels.get(position).getContactName());
        viewHolder.telView.setText(sortModels.get(position).getContactPhone());

        // Logs the ids of the first min(map size, list size) contacts each time a row is bound,
        // and has no effect on the row.
        for (int i = 0; i < checkedMap.size() && i < sortModels.size(); i++) {
            LogUtils.log("task1",sortModels.get(i).getId());
        }
        // The contact's id must be a key in checkedMap, since the Boolean is unboxed without a
        // null check.
        viewHolder.checkBox.setChecked(checkedMap.get(sortModels.get(position).getId()).booleanValue());
        return convertView;
    }

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int sectionIndex) {
		// Compares the uppercased first sort letter, as a char code, with sectionIndex, so 66
		// ('B') returns the first contact whose sort letters start with "b" or "B". The method
		// returns -1 if none match, and each contact's sort letters must be non-empty.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortModels.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String toSectionLetter(String str) {
		// Trims the string and takes its first character in upper case, so " bob" gives "B" and
		// "3x" gives "#". The trimmed string must be non-empty, or substring throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		}
		return "#";
	}

	@Override
	public Object[] getSections() {
		// No section labels are provided.
		return null;
	}

}
