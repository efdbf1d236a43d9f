/*
 * Pages through a list of image paths, one zoomable PhotoView per page. instantiateItem builds the
 * view, starts loading its image, adds it to the container and returns the view itself as the page
 * key. That is why isViewFromObject compares identity and destroyItem removes the same object from
 * the container.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvivo.read.square.widget.photoview.PhotoView;
import com.valvivo.read.util.image.ImageUtils;

import java.util.List;

/**
 * @描述:  图片浏览器适配器
 */
public class ImageScanAdapter extends PagerAdapter{
	
	private List<String> imagePaths;  //图片集合
	private Context context;
	
	public ImageScanAdapter(List<String> imagePaths,Context context) {
		super();
		this.imagePaths = imagePaths;
		this.context=context;
	}



	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page key is the view returned by createItemView, so identity comparison is enough.
		return view==obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createItemView(container, position);
	}
	
	public View createItemView(ViewGroup container,int position){

	    // A new view is made for each page that is instantiated, and none is reused across pages.
	    PhotoView photoView = new PhotoView(container.getContext());
		ImageUtils.loadImageIfNotEmpty(context,imagePaths.get(position),photoView);
	    // Now just add PhotoView to ViewPager and return it
	    container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,   
	    		ViewGroup.LayoutParams.MATCH_PARENT);
	    return photoView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// ViewPager leaves removing pages to the adapter, so skipping this would leave destroyed
		// pages in the container.
		container.removeView((View) object);
	}

	
	

}
