/*
 * Shows the attachments picked in SelectImageBaseActivity, each with an icon for its kind and a
 * delete button. Deleting asks for confirmation first. It then re-shows the type labels set
 * through setLabels, drops the entry from files, redraws the list and calls activity.loadData().
 */
package com.cynetor.easynotice.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.FileEntity;
import com.cynetor.easynotice.ui.SelectImageBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件(图片)选择时文件(图片)编辑适配器
 *
 *
 */
public class FileListAdapter extends BaseAdapter {

	// 文件列表
	public List<FileEntity> files = new ArrayList<FileEntity>();
	// 上下文
	SelectImageBaseActivity activity;

	class FileViewHolder {
		ImageView icon;
		LinearLayout deleteLayout;
	}

	/**
	 * 当前被选中的类型描述
	 */
	private LinearLayout container;
	/**
	 * Four labels that the delete handler shows again, depending on the removed file's type.
	 */
	private TextView firstLabel,secondLabel,thirdLabel,fourthLabel;

	public FileListAdapter(SelectImageBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The labels array must hold at least four views, or this throws
	 * ArrayIndexOutOfBoundsException. This must run before any delete is confirmed, because the
	 * confirm handler uses container and the labels without null checks.
	 */
	public void setLabels(LinearLayout container,TextView... labels){
		this.container = container;
		this.firstLabel = labels[0];
		this.secondLabel = labels[1];
		this.thirdLabel = labels[2];
		this.fourthLabel = labels[3];
	}
	
	/**
	 * Swaps the list without notifying the list view.
	 */
	public void setFiles(List<FileEntity> files) {
		this.files = files;
	}

	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_file_item, null);
			holder = new FileViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_del);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}
		FileEntity entity = files.get(position);
		// A remote URL with this prefix always gets the document icon, whatever the file name
		// says.
		if(entity.getRemoteUrl().startsWith("[href]")) {
			holder.icon.setImageResource(R.drawable.notify_word_icon);
		} else {
			// With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name. "Photo.JPG"
			// becomes "jpg" and gets the picture icon, "memo.amr" gets the voice icon, and
			// "report.pdf" falls through to the document icon.
			String suffix = entity.getName().substring(entity.getName().lastIndexOf(".") + 1)
					.toLowerCase();
			if (suffix.equals("jpe") || suffix.equals("jpeg") || suffix.equals("jpg") ||
					suffix.equals("jpz") || suffix.equals("gif") || suffix.equals("png")) {
				holder.icon.setImageResource(R.drawable.notify_pic_icon);
			} else if (suffix.equals("amr")) {
				holder.icon.setImageResource(R.drawable.notify_voice_icon);
			} else {
				holder.icon.setImageResource(R.drawable.notify_word_icon);
			}
		}

		// The listener is set again on every bind, so a recycled row deletes the position it
		// currently shows.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(activity)
				.setTitle("确定要删除该附件吗?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除之
								FileEntity selectedFile = files.get(position);
								
								// Type 1 and type 2 both re-show the first three labels, and type
								// 3 re-shows only the fourth. For any other type only the
								// container becomes visible.
								container.setVisibility(View.VISIBLE);
								if(selectedFile.getTypeStr() == 1) {
									firstLabel.setVisibility(View.VISIBLE);
									secondLabel.setVisibility(View.VISIBLE);
									thirdLabel.setVisibility(View.VISIBLE);
								} else if(selectedFile.getTypeStr() == 2) {
									thirdLabel.setVisibility(View.VISIBLE);
									firstLabel.setVisibility(View.VISIBLE);
									secondLabel.setVisibility(View.VISIBLE);
								} else if(selectedFile.getTypeStr() == 3) {
									fourthLabel.setVisibility(View.VISIBLE);
								}

								// Removal uses the position captured when the row was bound. The
								// adapter is then redrawn, and the activity is told through
								// loadData.
								files.remove(position);
								notifyDataSetChanged();
								activity.loadData();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击“返回”后的操作,这里不设置没有任何操作
							}
						}).show();
			}
		});
		return convertView;
	}

}
