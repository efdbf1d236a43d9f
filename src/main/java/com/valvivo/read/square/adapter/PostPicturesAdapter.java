/*
 * Shows every picture of a post as a full-width image whose height is half the screen width,
 * loading each url with a fade.
 */
package com.valvivo.read.square.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvivo.read.R;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.util.image.ImageUtils;

/**
 * 帖子的所有图片列表
 */
public class PostPicturesAdapter extends BaseAdapter {
	private String[] pictureList;
	private Context context;

	public PostPicturesAdapter(Context context, String[] pictureList) {
		this.context = context;
		this.pictureList = pictureList;
	}

	@Override
	public int getCount() {
		return pictureList.length;
	}

	@Override
	public Object getItem(int position) {
		return pictureList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is never reused; context must be
		// an Activity to reach the window manager.
		ImageView imageView = new ImageView(context);
		WindowManager wm = ((Activity) context).getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// For example, a 1080-pixel-wide display gives rows 540 pixels high.
		int height = (int) (0.50 * width);
		imageView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.square_background_image_bad); // 先显示错误图片
		imageView.setBackgroundColor(context.getResources().getColor(
				R.color.light));

		// The url is trimmed first, and the load size passed is the screen width times a fixed
		// factor, e.g. 1080 gives 993.
		String sampleUrl = pictureList[position].trim();
		ImageUtils.displayImageWithFade(
				sampleUrl,
				imageView,
				(int) (ScreenSizeHolder.screenWidth * 0.9197000000000001));
		return imageView;
	}
}
