/*
 * Shows a swipeable guide of three full-screen images, with tappable indicators kept in step with
 * the pager. Swiping reaches updatePage through onPageSelected, and tapping an indicator reaches
 * it through onClick. updatePage moves the selection between indicators and tracks currentPage. On
 * the last page the indicator row is hidden and an entry button appears, which opens the login
 * screen and finishes this activity. Back also launches the home screen before default handling
 * runs.
 */
package com.valvivo.read.loading.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.loading.adapter.ViewPagerAdapter;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.me.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;

	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViews;

	/**
	 * Index of the selected indicator; it starts at 0 and changes only inside updatePage.
	 */
	private int currentPage;
	// 引导页图片资源
	private static final int[] guideImages = { R.drawable.loading_picture_guide1, R.drawable.loading_picture_guide2,
			R.drawable.loading_picture_guide3 };
	// 指示器图片数组  
    private ImageView[] indicators; 
    @ViewInject(R.id.btn_guide_entry)
	Button entryButton;
	@ViewInject(R.id.ll)
	RelativeLayout indicatorLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		// Fills the @ViewInject fields; initIndicators reads indicatorLayout, so this must run
		// before it.
		ViewUtils.inject(this);

		pageViews = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		for (int resId : guideImages) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			Bitmap bm = BitmapHelper.loadRawBitmap(this, resId);
			imageView.setImageBitmap(bm);
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(imageView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Runs after the adapter is set, and relies on indicatorLayout having been injected above.
		initIndicators();
	}

	@OnClick(R.id.btn_guide_entry)
	public void onEntryClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_guide_entry) {
			openActivity(LoginActivity.class);
			AppManager.getAppManager().finishActivity();
		}

	}

	/**
	 * Maps the first two indicators to layout children in swapped order: indicator 0 takes child
	 * 1, indicator 1 takes child 0, and indicator 2 takes child 2. The layout must therefore hold
	 * at least three ImageView children. Each indicator is tagged with its page index for onClick.
	 */
	private void initIndicators() {  
        indicators = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) { 
        	if(i == 0){
        		 indicators[i] = (ImageView) indicatorLayout.getChildAt(i+1);
        	}else if(i == 1){
        		 indicators[i] = (ImageView) indicatorLayout.getChildAt(i-1);
        	}else{
        		 indicators[i] = (ImageView) indicatorLayout.getChildAt(i); 
        	}
      
            indicators[i].setSelected(false);
            indicators[i].setOnClickListener(this);  
            indicators[i].setTag(i);  
        }  
        currentPage = 0;  
        indicators[currentPage].setSelected(true);
    }  
  
    /**
     * Out-of-range pages are ignored; a real page change makes the ViewPager call onPageSelected.
     */
    private void goToPage(int page) {  
        if (page < 0 || page >= guideImages.length)  
            return;  
        viewPager.setCurrentItem(page);  
    }  
  
    /**
     * Returns early when the page is out of range or already current, so the second call from
     * onClick after goToPage does nothing. Example: moving from 0 to 2 selects indicator 2, clears
     * indicator 0, hides the row and shows the entry button.
     */
    private void updatePage(int page) {  
        if (page < 0 || page > guideImages.length - 1 || currentPage == page) {  
            return;  
        }  
        indicators[page].setSelected(true);  
        indicators[currentPage].setSelected(false);  
        currentPage = page;  
        // Page 2 is the last of the three guide images.
        if(page == 2){
        	indicatorLayout.setVisibility(View.GONE);
        	entryButton.setVisibility(View.VISIBLE);
        }else{
        	indicatorLayout.setVisibility(View.VISIBLE);
        	entryButton.setVisibility(View.GONE);
        }
       
    }  
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		updatePage(position); 
	}

	@Override
	public void onClick(View view) {
		// The tag set in initIndicators is the page index as an Integer.
		int pos = (Integer) view.getTag();  
        goToPage(pos);  
        updatePage(pos);  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {      
	    // The HOME intent sends the app to the background; super still runs the default back
	    // handling afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        Intent i = new Intent(Intent.ACTION_MAIN);  
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        i.addCategory(Intent.CATEGORY_HOME);  
	        startActivity(i);  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
}
