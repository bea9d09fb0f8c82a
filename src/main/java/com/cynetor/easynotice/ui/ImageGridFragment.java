/*
 * Lists the device's videos from MediaStore in a three-column grid, each cell showing the file
 * name and whole seconds. A tap returns the video's path and duration in milliseconds as the host
 * activity's result and finishes that activity. paths and durations are parallel lists filled in
 * the same order as the grid labels, so one grid position indexes all three.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择网格：列出本机视频，选中后把 "path"（文件路径）和 "dur"（时长，毫秒）返回给所在的 Activity
 */
public class ImageGridFragment extends Fragment {

	private final List<String> paths = new ArrayList<String>();
	private final List<Integer> durations = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		List<String> names = new ArrayList<String>();
		loadVideos(names);
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The grid position indexes the parallel lists directly, since all three were
				// filled in the same loop.
				intent.putExtra("path", paths.get(position));
				intent.putExtra("dur", durations.get(position).intValue());
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		return gridView;
	}

	private void loadVideos(List<String> names) {
		// Two columns are requested, DATA then DURATION, and the loop below reads them by index 0
		// and 1 in that order.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		// A null cursor leaves the grid empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				int duration = cursor.getInt(1);
				paths.add(path);
				durations.add(duration);
				// Label example: path ending in clip.mp4 with 65400 ms gives "clip.mp4", a line
				// break and 65", because integer division drops the fraction.
				names.add(new File(path).getName() + "\n" + (duration / 1000) + "\"");
			}
		} finally {
			// Closing in finally releases the cursor even when reading throws.
			cursor.close();
		}
	}
}
