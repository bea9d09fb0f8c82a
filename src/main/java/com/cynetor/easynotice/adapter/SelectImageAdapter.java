/*
 * Fills the image grid of SelectImageBaseActivity from three lists that must stay aligned:
 * bitmaps, paths and names. When showAddButton is set and fewer than 9 images are held, one extra
 * trailing cell is added. Deleting an image recycles its bitmap, removes that index from all three
 * lists and calls activity.refreshView().
 */
package com.cynetor.easynotice.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.ui.SelectImageBaseActivity;
import com.cynetor.easynotice.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片页的图片列表适配器
 *
 *
 */
public class SelectImageAdapter extends BaseAdapter {
	/**
	 * -1 means no cell is selected. It is only stored and returned here.
	 */
	private int selectedIndex;
	private boolean deleteMode;

	// 图片集
	public List<Bitmap> bitmaps;
	// 图片Url集
	public List<String> paths;
	// 名字集
	public List<String> names;
	// 是否显示添加
	public boolean showAddButton;
	// 标题
	private String title;
	// 所属文件
	private String folderName;
	// inflater
	private LayoutInflater inflater;
	// 上下文
	SelectImageBaseActivity activity;

	private float dpSize;

	/**
	 * 构造方法
	 */
	public SelectImageAdapter(SelectImageBaseActivity activity, String folderName,
			List<Bitmap> bitmaps, List<String> paths, List<String> names,
			boolean showAddButton, String title) {
		// No cell is selected at first.
		this.selectedIndex = -1;
		this.bitmaps = bitmaps;
		this.paths = paths;
		this.showAddButton = showAddButton;
		this.title = title;
		this.folderName = folderName;
		this.names = names;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.dpSize = this.activity.getResources().getDimension(R.dimen.dp); 
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean isDelete) {
		deleteMode = isDelete;
	}

	public int getCount() {
		// Below 9 paths, the add cell adds one slot when enabled. For example, 3 paths gives 4
		// cells, while 9 or more paths give exactly that many cells with no add cell.
		return paths.size() < 9 ?(showAddButton?paths.size()+1 : paths.size()):paths.size();
	}

	public Object getItem(int position) {
		// Callers get no item data or stable ids from this adapter.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		if (convertView == null) {
			holder = new ImageViewHolder(); 
			convertView = inflater
					.inflate(
							R.layout.gushi_item_published_grida,
							null);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.item_grida_image);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.item_grida_bt);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_grida_name);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		if(showAddButton) {
			// The cell at index bitmaps.size() is the add cell. All three child views are hidden
			// in it, and shown again when a recycled cell holds an image.
			if (position == this.bitmaps.size()) {
                holder.deleteButton.setVisibility(View.GONE);
				holder.nameText.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				// The label shows the path, not the entry from names.
				holder.nameText.setText(paths.get(position));
				holder.image.setImageBitmap(this.bitmaps.get(position));
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bitmap is recycled before removal, so it must not be drawn anywhere
						// else afterwards. The same index is removed from all three lists to keep
						// them aligned.
						bitmaps.get(position).recycle();
						bitmaps.remove(position);
						paths.remove(position);
						names.remove(position);
						activity.refreshView();
					}
				});
			}
		} else {
			// Without the add button, the delete button is hidden and the image and path are shown.
			holder.deleteButton.setVisibility(View.GONE);
			// This branch never resets the visibility of the image or the label, so it relies on
			// them being visible in the inflated layout.
			holder.nameText.setText(paths.get(position));
			holder.image.setImageBitmap(this.bitmaps.get(position));
		}
		return convertView;
	}

	/**
	 * drawable to bitmap
	 *
	 * @param d
	 * @return
	 */
	private Bitmap drawableToBitmap(Drawable d) {
		// Throws ClassCastException for any Drawable that is not a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) d;
		return bd.getBitmap();
	}

	/**
	 * Caches one grid cell's image, delete button and label. The view is stored as the cell's tag.
	 */
	public class ImageViewHolder {
		public NetworkImageView image;
		public Button deleteButton;
		public TextView nameText;
	}
}
