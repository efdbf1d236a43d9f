/*
 * Passes a list of page views unchanged to ViewPagerAdapter and adds no behaviour of its own.
 */
package com.valvivo.read.service.adapter;

import android.view.View;

import com.valvivo.read.loading.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 个性化书单--适配器
 */
public class PersonalityBooksAdapter extends ViewPagerAdapter {
    public PersonalityBooksAdapter(List<View> list) {
        super(list);
    }
}
