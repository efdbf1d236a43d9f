/*
 * Supplies a ViewPager with a fixed list of page views. Each page is added to the pager when it is
 * instantiated and removed when it is destroyed. The view itself serves as the page's key object.
 * Paging state is neither saved nor restored.
 */
package com.valvivo.read.loading.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pageViews;

	public ViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of throwing.
		if (pageViews != null)
			return pageViews.size();
		else
			return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void startUpdate(View view) {

	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(pageViews.get(position), 0);
		// The same view is returned as the key, so isViewFromObject can match it by identity.
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(pageViews.get(position));

	}

	@Override
	public void finishUpdate(View view) {

	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
