/*
 * Backs a file-picker list from two lists indexed together: items holds the display names and
 * paths holds the matching file paths. The lists are stored by reference, not copied, so the
 * caller's changes show after notifyDataSetChanged. getView reuses rows through a ViewHolder kept
 * in the row's tag. The names "b1" and "b2" get fixed labels and back icons. Every other row gets
 * a folder or document icon from its path.
 */
package com.file.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 文件列表的 adapter：items 是显示的名字，paths 是对应的路径。
 * 名字 "b1" 表示回到根目录，"b2" 表示回到上一层。
 */
public class MyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> items;
    private List<String> paths;

    public MyAdapter(Context context, List<String> items, List<String> paths) {
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // The count comes from items, so paths needs an entry for every non-sentinel position.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new layout is inflated only when there is no row to recycle. Recycled rows get
            // their holder back from the tag without calling findViewById again.
            convertView = mInflater.inflate(R.layout.file_row, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = items.get(position);
        // The sentinels are checked first, so their paths entries are never read.
        if ("b1".equals(item)) {
            holder.text.setText("返回根目录..");
            holder.icon.setImageResource(R.drawable.back01);
        } else if ("b2".equals(item)) {
            holder.text.setText("返回上一层..");
            holder.icon.setImageResource(R.drawable.back02);
        } else {
            holder.text.setText(item);
            // isDirectory is false for a path that does not exist, so such a row gets the document
            // icon.
            if (new File(paths.get(position)).isDirectory()) {
                holder.icon.setImageResource(R.drawable.folder);
            } else {
                holder.icon.setImageResource(R.drawable.doc);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
