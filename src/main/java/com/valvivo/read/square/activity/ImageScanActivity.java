/*
 * Pages through the image paths in the intent's "imglist" extra, starting at "position" and
 * showing "current/total". The "type" extra picks the action button. type_public_image deletes the
 * current image from this list and from AppContext.imgPathList. type_postlist_image saves it to
 * AppConfig.SQUARE_IMAGE on a background thread. Any other type leaves the button without a
 * handler.
 */
package com.valvivo.read.square.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.read.R;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.me.util.BitmapHelper;
import com.valvivo.read.square.adapter.ImageScanAdapter;
import com.valvivo.read.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 图片预览
 * 
 */
public class ImageScanActivity extends BaseActivity{
	
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.vp_createpost_imgscanner)
	ViewPager viewPager;
	@ViewInject(R.id.tv_imgscan_page)
	TextView pageText;
	@ViewInject(R.id.tv_imgscan_button)
	TextView actionText;
	
	private ImageScanAdapter adapter;
	private int position;
	private ArrayList<String> imagePaths;
	private String extraType = "";
	
	/**
	 * Save results come back through this handler so the toasts run on the main thread: 1 means
	 * saved and 2 means failed.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				showToast("保存成功");
				showToast("您可以在手机相册中查看");
				break;
			case 2:
				showToast("保存失败");
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scan);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("预览图片");
		String type = getIntent().getStringExtra("type");
		imagePaths = getIntent().getStringArrayListExtra("imglist");
		position = getIntent().getIntExtra("position", 0);
		pageText.setText((position + 1) + "/" + imagePaths.size());
		adapter = new ImageScanAdapter(imagePaths, this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// position tracks the visible page, and the action button always works on that
				// page.
				position = page;
				pageText.setText((page + 1) + "/" + imagePaths.size());
			}
			@Override
			public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		if("type_public_image".equals(type)){
			//广场发帖结果页
			actionText.setText("删除");
			actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteImage(position);
				}
			});
		}else if("type_postlist_image".equals(type)){
			//帖子列表图片查看
			actionText.setText("保存");
			actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveImage(position);
				}
			});
		}
	}
	
	private void saveImage(final int index){
		// The target folder is created up front so the save on the worker thread has somewhere to
		// write.
		File file = new File(AppConfig.SQUARE_IMAGE);
		if(!file.exists()){
			file.mkdirs();
		}
		new Thread(){
			@Override
			public void run() {
				// loadImageSync blocks until the image is loaded, so it runs off the main thread.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePaths.get(index));
				if(bitmap != null){
					// Naming the file after the current time in milliseconds gives each save its
					// own file, for example SQUARE_IMAGE + "1700000000000.jpg".
					String imagePath = AppConfig.SQUARE_IMAGE + System.currentTimeMillis() + ".jpg";
					BitmapHelper.saveBitmap(bitmap, imagePath);
					messageHandler.sendEmptyMessage(1);
					FileUtil.scanFile(imagePath);
				}else{
					messageHandler.sendEmptyMessage(2);
				}
				// The bitmap is only needed for writing the file, so it is recycled at once to
				// free its memory.
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
					System.gc();
				}
			};
		}.start();
	}
	
	private void deleteImage(int index){
		// The same index is removed from both lists, which keeps them in step when they started
		// with the same order, as they do when opened from the post editor.
		AppContext.imgPathList.remove(index);
		imagePaths.remove(index);
		if(imagePaths.size() == 0){
			finish();
		}
		adapter.notifyDataSetChanged();
		pageText.setText((position + 1) + "/" + imagePaths.size());
		// After a removal the next image moves into the removed index, so staying on that index
		// shows it; for example, deleting index 0 of 3 shows the old second image.
		if(index <= imagePaths.size()){
			viewPager.setCurrentItem(index);
		}else{
			viewPager.setCurrentItem(index - 1);
		}
	}
	
	@OnClick(R.id.navigation_left_btn)
	public void onClick(View view){
		switch(view.getId()){
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending save results are dropped so a save that finishes after closing does not show a
		// toast.
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
	}
	
	
}
