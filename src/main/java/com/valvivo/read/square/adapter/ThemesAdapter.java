/*
 * Hands a list of pages to ViewPagerAdapter unchanged, adding no behaviour of its own.
 */
package com.valvivo.read.square.adapter;

import android.view.View;

import com.valvivo.read.loading.adapter.ViewPagerAdapter;

import java.util.List;

public class ThemesAdapter extends ViewPagerAdapter {

	public ThemesAdapter(List<View> viewList) {
		super(viewList);
	}

}
