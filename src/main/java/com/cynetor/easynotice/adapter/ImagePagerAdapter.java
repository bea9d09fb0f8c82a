/*
 * Pages over imageUrls with one ImageDetailFragment per entry; a null array gives zero pages.
 */
package com.cynetor.easynotice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynetor.easynotice.ui.ImageDetailFragment;

/**
 * 图片浏览的分页适配器，每页一张全屏图片
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private String[] imageUrls;
	private String[] imageTagUrls;

	public ImagePagerAdapter(FragmentManager fm, String[] imageUrls, String[] imageTagUrls) {
		super(fm);
		this.imageUrls = imageUrls;
		this.imageTagUrls = imageTagUrls;
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The tag array may be null or shorter than imageUrls; missing entries pass a null tag
		// URL.
		String tagUrl = imageTagUrls != null && position < imageTagUrls.length ? imageTagUrls[position] : null;
		return ImageDetailFragment.newInstance(imageUrls[position], tagUrl);
	}
}
