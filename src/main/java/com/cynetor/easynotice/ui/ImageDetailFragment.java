/*
 * Shows one full-screen image as a page of an image viewer. newInstance stores two URLs in the
 * arguments bundle, and onCreateView displays the tag URL when one was given, otherwise the plain
 * URL, through NoticeApi.displayImage.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.http.image.NoticeApi;

/**
 * 图片浏览中的一页：显示一张全屏图片（有原图地址时显示原图）
 */
public class ImageDetailFragment extends Fragment {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TAG_URL = "tag_url";

	/**
	 * Values go into the arguments bundle, which the framework restores when it recreates the
	 * fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String tagUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_URL, imageUrl);
		args.putString(EXTRA_TAG_URL, tagUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		String url = getArguments().getString(EXTRA_TAG_URL);
		// Only a null tag URL falls back; an empty string would still be used as the address.
		if (url == null) {
			url = getArguments().getString(EXTRA_URL);
		}
		NoticeApi.displayImage(url, imageView);
		return view;
	}
}
