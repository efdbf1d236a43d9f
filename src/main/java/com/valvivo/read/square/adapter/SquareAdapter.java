/*
 * Serves fragments as pager pages with tab titles; the page count comes from titles, so fragments
 * needs an entry at each title's index.
 */
package com.valvivo.read.square.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SquareAdapter extends FragmentStatePagerAdapter {

	private String[] titles;
	private List<Fragment> fragments;

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	protected SquareAdapter() {
		super(null);
	}

}
