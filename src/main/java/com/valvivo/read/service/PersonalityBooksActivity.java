/*
 * Shows a full-screen, swipeable pager of seven fixed pictures. initPager wraps each drawable in
 * an ImageView loaded through ImageUtils and hands the list to PersonalityBooksAdapter; onDestroy
 * drops the pager and swaps in another layout.
 */
package com.valvivo.read.service;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.service.adapter.PersonalityBooksAdapter;
import com.valvivo.read.util.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化图书服务
 * */
public class PersonalityBooksActivity extends BaseActivity{
	@ViewInject(R.id.vp_service_personalitybooks)
	ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar for this window before the layout is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_personality_books);
		ViewUtils.inject(this);
	
		initPager();
	}

	// 初始化viewpager
	private void initPager(){
		// 图片
		int[] drawables = new int[] { R.drawable.service_picture_personality_books1,
				R.drawable.service_picture_personality_books2, R.drawable.service_picture_personality_books3,
				R.drawable.service_picture_personality_books4, R.drawable.service_picture_personality_books5,
				R.drawable.service_picture_personality_books6, R.drawable.service_picture_personality_books7
		};
		List<View> views = new ArrayList<View>();
		// One layout-params object is shared by all seven image views.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for(int mDrawable: drawables){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageUtils.displayImage2("drawable://" + mDrawable, imageView, 2);
			views.add(imageView);
		}
		
		PersonalityBooksAdapter adapter = new PersonalityBooksAdapter(views);
		viewPager.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePager();
	}
	
	private void releasePager(){
		// 释放viewpager资源
		viewPager = null;
		// Replacing the content view detaches the pager's view tree, and the image views inside
		// it, once the activity is being destroyed.
		setContentView(R.layout.activity_null);
	}
}
