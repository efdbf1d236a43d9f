/*
 * Serves ViewPager pages from the fragments list, one fragment per position. The fragments field
 * is package-visible and must hold a list before the pager asks for the count or an item.
 */
package com.valvivo.read.square.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * @描述:  图片浏览适配器
 */
public class ImageScannerAdapter extends FragmentPagerAdapter{
	
	List<Fragment> fragments;
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	protected ImageScannerAdapter(FragmentManager fm) {
		super(fm);
	}

}
