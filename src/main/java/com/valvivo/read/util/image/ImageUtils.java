/*
 * Static helpers that list device image files and load images into ImageView widgets, using
 * Universal Image Loader in displayImage2 and displayImageWithFade and Glide in the other loaders.
 * Each loader shows a default drawable while the image loads. Several success callbacks resize the
 * view's layout params to keep the image's aspect ratio within screen bounds taken from
 * ScreenSizeHolder. No state is kept between calls.
 */
package com.valvivo.read.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.widget.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class ImageUtils {
	/**
	 * Returns the file path of every row in the external image MediaStore table, in the provider's
	 * default order because no sort is given; an empty table gives an empty list.
	 */
	public static List<String> getImagePaths() {
		List<String> imagePaths = new ArrayList<String>();
		ContentResolver cr = AppContext.getInstance().getContentResolver();
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] {
				BaseColumns._ID, Media.DATA }, null, null, null);
		while (cursor.moveToNext()) {
			int dataColumn = cursor.getColumnIndex(Media.DATA);
			String imagepath = cursor.getString(dataColumn);
			imagePaths.add(imagepath);
		}
		// The paths are plain strings, so the list stays valid after the cursor is closed.
		cursor.close();
		return imagePaths;
	}
	
	public static void displayImage2(String uri, ImageView imageView, int type) {
		// The type picks the drawable used for an empty URI, while loading and on failure; any
		// type other than 0, -1 or 3 keeps this default.
		int resId = R.drawable.square_background_image_default;
		switch (type) {
		case 0:
			resId = R.drawable.defaulticon;
			break;
		case -1:
			resId = R.drawable.ic_launcher;
			break;
		case 3:
			resId = R.drawable.square_background_video_bad;
			break;

		}
		// RGB_565 stores 2 bytes per pixel with no alpha instead of 4, and EXACTLY decodes the
		// bitmap scaled down to the view's target size, which lowers memory use for cached images.
		ImageLoader.getInstance().displayImage(
				uri,
				imageView,
				new DisplayImageOptions.Builder().showImageForEmptyUri(resId)
						.showImageOnLoading(resId).showImageOnFail(resId)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).build());
	}
	
	public static void loadImage(Context context,final String url, final ImageView imageView) {
		Glide.with(context).load(url).placeholder(R.drawable.square_background_image_default).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
				// retry the load once, scaling the view to fit the screen
				if (context != null&&imageView!=null) {
					Glide.with(context).load(url).placeholder(R.drawable.square_background_image_default).listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
							// If the retry also fails, the call ends here and no third request is
							// made.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
							int height = glideDrawable.getIntrinsicHeight();
							int width = glideDrawable.getIntrinsicWidth();

							float w = width * 1.0f / ScreenSizeHolder.screenWidth;
							float h = height * 1.0f / ScreenSizeHolder.screenHeight;

							float scale = w > h ? w : h;
							imageView.getLayoutParams().width = (int) (width / scale);
							imageView.getLayoutParams().height = (int) (height / scale);
							return false;
						}
					}).into(imageView);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
				// The larger of the width and height ratios divides both sides. For a 2160x1080
				// image on a 1080x1920 screen, w = 2.0 and h = 0.5625, so scale = 2.0 and the view
				// becomes 1080x540. A 540x960 image gives scale 0.5 and is enlarged to 1080x1920.
				// The view must already have layout params.
				int height = glideDrawable.getIntrinsicHeight();
				int width = glideDrawable.getIntrinsicWidth();

				float w = width * 1.0f / ScreenSizeHolder.screenWidth;
				float h = height * 1.0f / ScreenSizeHolder.screenHeight;

				float scale = w > h ? w : h;
				imageView.getLayoutParams().width = (int) (width / scale);
				imageView.getLayoutParams().height = (int) (height / scale);
				// Returning false lets Glide go on to set the drawable on the target itself.
				return false;
			}
		}).into(imageView);
	}

	public static void loadImageIfNotEmpty(Context context,final String url, final ImageView imageView) {
		// An empty URL skips loading and leaves what the view already shows; null passes this
		// check and goes on to Glide.
		if (!"".equals(url)) {
			Glide.with(context).load(url).placeholder(R.drawable.square_background_image_default).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
					if (context != null&&imageView!=null) {
						// The retry has no placeholder and no listener, so a second failure is not
						// retried and the view is not resized.
						Glide.with(context).load(url).into(imageView);
					}
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b1) {
					return false;
				}
			}).into(imageView);
		}
	}

	public static void loadRoundImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).transform(new RoundedCornersTransformation(context,8))
				.placeholder(R.drawable.square_background_image_default).centerCrop()
				.error(R.drawable.square_background_image_default).into(imageView);
	}
	
	public static void displayImageWithFade(String url, final ImageView imageView, final int sizeFactor) {
		ImageLoader.getInstance().displayImage(
				url,
				imageView,
				new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_background_image_default)
                .showImageOnLoading(R.drawable.square_background_image_default)
                .showImageOnFail(R.drawable.square_background_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(
                		ImageScaleType.EXACTLY)
                .build(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Measuring with 0, 0 (UNSPECIFIED in both directions) gives the view's
						// natural size with the loaded bitmap.
						imageView.measure(0, 0);  
						int height = imageView.getMeasuredHeight(); 
						int width = imageView.getMeasuredWidth();
						
						// The width is compared against sizeFactor and the height against the
						// screen height. With a measured 800x600, sizeFactor 400 and screen height
						// 1200, scale = 2.0 and heightScale = 0.5, so the view becomes 400x300.
						float scale =  width*1.0f/sizeFactor;
						float heightScale = height*1.0f/ScreenSizeHolder.screenHeight;
						// use the larger of the two ratios so the view fits both bounds
						if(!(scale>heightScale)){
							scale=heightScale;
						}
						
						imageView.getLayoutParams().width=(int)(width/scale);
						imageView.getLayoutParams().height=(int)(height/scale);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	}
}
