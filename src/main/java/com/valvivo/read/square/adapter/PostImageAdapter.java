/*
 * Shows the images chosen for a new post in a grid that ends with an add-picture cell while fewer
 * than nine are chosen. getCount decides whether that trailing cell exists, and getView recognises
 * it by a position equal to the list size. Rows are recycled through a holder kept in the view's
 * tag.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valvivo.read.R;
import com.valvivo.read.me.widget.SquareImageView;

import java.util.List;

/**
 * @描述:  动态图片适配器
 */
public class PostImageAdapter extends BaseAdapter{
	private Context context;
	private List<String> imgPathList;
	DisplayImageOptions options;
	
	
	public PostImageAdapter(Context context, List<String> imgPathList) {
		super();
		this.context = context;
		this.imgPathList=imgPathList;
		setOptions();//设置图片显示属性
	}
	
	// 设置图片显示属性
	private void setOptions() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.square_icon_picture_loading) // 设置图片下载期间显示的图片
		.cacheInMemory(true). // 设置下载的图片是否缓存在内存中
		cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
		bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// Examples: 3 paths give 4 cells with the add icon last, 0 paths give only the add cell,
		// and 9 or more paths give 9 image cells, so position 9 is never asked for and no add cell
		// appears.
		return imgPathList.size()<9?imgPathList.size()+1:9;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null==convertView) {
			PostImageViewHolder viewHolder = new PostImageViewHolder();
			convertView=View.inflate(context, R.layout.item_createpost_image, null);
			viewHolder.imageView= (SquareImageView) convertView.findViewById(R.id.iv_createpost_image);
			
			convertView.setTag(viewHolder);
		}
		// The tag is set right after inflation, so this read serves both new and recycled views.
		PostImageViewHolder viewHolder=(PostImageViewHolder) convertView.getTag();
		// The image is set on every bind, so a recycled add cell does not keep its icon and an
		// image cell does not keep an old picture.
		if (position==imgPathList.size()) {//最后一项显示添加图片图标
			viewHolder.imageView.setImageResource(R.drawable.square_icon_more_picture);
		}else {
			ImageLoader.getInstance().displayImage("file://"+imgPathList.get(position), viewHolder.imageView, options);
		}
		return convertView;
	}
	
	class PostImageViewHolder{
		SquareImageView imageView;
	}

}
