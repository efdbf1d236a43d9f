/*
 * Fills a photo-picker grid whose first cell is a fixed icon that cannot be checked, while the
 * other cells show local images with a check mark. Selection lives in the shared
 * AppContext.imgPathList: getView reads it to mark each cell, and setCheck adds or removes paths
 * there with a cap of nine. Because of the leading icon, every image cell maps to listImgPath
 * index position-1.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;

import java.util.List;

/**
 * @描述: 照片选择列表适配器
 */
public class ImageSelectAdapter extends BaseAdapter {
	private List<String> listImgPath;
	private Context context;
	DisplayImageOptions options;

	public ImageSelectAdapter(List<String> listImgPath, Context context) {
		super();
		this.listImgPath = listImgPath;
		this.context = context;
		setOptions(); // 设置图片显示属性
	}

	// 设置图片显示属性
	private void setOptions() {
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and images are cached in memory
		// and on disk, with a placeholder shown while each one loads.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.square_icon_picture_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// One extra cell for the leading icon. For example, 4 paths give 5 cells.
		return listImgPath.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return listImgPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageSelectViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ImageSelectViewHolder();
			convertView = View.inflate(context, R.layout.item_image_select,
					null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_imgselect_image);
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.iv_imgselect_checkbox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageSelectViewHolder) convertView.getTag();
		}

		// The selected state is set on every bind because recycled views keep their old state.
		// Testing position first avoids index -1 for the icon cell.
		if (position != 0&&AppContext.imgPathList.contains(listImgPath.get(position - 1))) {
				viewHolder.checkBox.setSelected(true);
		} else {
			viewHolder.checkBox.setSelected(false);
		}
		
		if (position==0) { // 第一项显示固定图标，不可勾选
			ImageLoader.getInstance().displayImage("drawable://2130837711", viewHolder.imageView, options);
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}else {
			ImageLoader.getInstance().displayImage("file://"+listImgPath.get(position - 1), viewHolder.imageView, options);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ImageSelectViewHolder {
		public ImageView imageView;
		public ImageView checkBox;
	}

	/**
	 * Expects a view produced by getView, whose tag holds the holder, and a position of 1 or more.
	 * Example: with nine paths already chosen, tapping an unchecked cell only shows a toast, while
	 * tapping a checked one still removes it.
	 */
	public void setCheck(int position, View view) {
		String path = listImgPath.get(position-1);
		ImageSelectViewHolder holder = (ImageSelectViewHolder) view.getTag();

		ImageView checkBox = holder.checkBox;
		if (checkBox.isSelected()) {
			AppContext.imgPathList.remove(path);
			checkBox.setSelected(false);
		} else {
			if (AppContext.imgPathList.size() >= 9) {
				((BaseActivity) context).showToast("最多上传9张图片！");
				return;
			}
			AppContext.imgPathList.add(path);
			checkBox.setSelected(true);
		}

	}
}
