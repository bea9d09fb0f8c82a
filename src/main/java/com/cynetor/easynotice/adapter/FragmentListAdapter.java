/*
 * Backs a fragment pager with a list the caller supplies: the page position is the list index, the
 * page count is the list size, and no page has a title.
 */
package com.cynetor.easynotice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter{
	
	private List<Fragment> fragments;
   
	public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

}
