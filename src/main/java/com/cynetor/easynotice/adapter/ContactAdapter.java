/*
 * Binds a list of SortModel rows to a ListView of selectable contacts. Each row shows the user's
 * avatar, name, job title and sub name, with a checkbox whose state is looked up in a shared map
 * keyed by the row's id. The caller owns both the list and the map: updateSortModels swaps the
 * list and redraws, while the plain setters only swap references and leave refreshing to the
 * caller. getView reuses recycled rows through a ViewHolder stored in the view's tag, so it must
 * overwrite every field it shows on each call.
 */
package com.cynetor.easynotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.SortModel;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so getCount returns 0 when only the one-argument constructor is
     * used.
     */
    private List<SortModel> sortModels = new ArrayList<SortModel>();
    /**
     * Checkbox state per SortModel id. getView unboxes the Boolean directly, so this map must be
     * set and hold an entry for every id shown before the list draws.
     */
    Map<String ,Boolean> checkedMap;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public ContactAdapter(Context context, List<SortModel> sortModels,Map<String ,Boolean> checkedMap) {
        this.context = context;
        this.sortModels = sortModels;
        this.checkedMap = checkedMap;
    }

    public List<SortModel> getSortModels() {
        return sortModels;
    }

    /**
     * Swaps the list without notifyDataSetChanged; use updateSortModels when the visible list must
     * refresh.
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
        // The position doubles as the id, so an id does not follow its item when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortModel item = sortModels.get(position);
        ViewHolder viewHolder;
        // On first use of a row, inflate it once, find all child views and cache them in the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_next_manager_item, null);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_mygroup_am_cb);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.next_manager_name_tv);
            viewHolder.jobLevelView = (TextView) convertView.findViewById(R.id.next_manager_job_level_tv);
            viewHolder.deptPathView = (TextView) convertView.findViewById(R.id.next_manager_dept_path_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SortModel sortModel = sortModels.get(position);

        // The avatar is loaded only when the path is non-empty, with the path appended to the
        // server's resource base. Otherwise the image is cleared so a recycled row does not keep
        // the previous contact's picture.
        if(!StringUtils.isEmpty(sortModel.getUser().getAvatar())){
            NoticeApi.displayAvatar("http://notice.example:81/resource/"+sortModel.getUser().getAvatar(),viewHolder.avatar);
        }else{
            viewHolder.avatar.setImageDrawable(null);
        }

        viewHolder.nameView.setText(sortModel.getUser().getUsername());
        viewHolder.jobLevelView.setText(sortModel.getUser().getJobTitleStr());
        viewHolder.deptPathView.setText(sortModel.getSubName());
        viewHolder.checkBox.setChecked(checkedMap.get(sortModel.getId()));
        return convertView;
    }

    public static final class ViewHolder {
        public CheckBox checkBox;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView jobLevelView;
        public TextView deptPathView;
    }

}
