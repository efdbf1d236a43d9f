/*
 * Feeds a post's image urls into a grid, showing at most the first three and reusing each cell's
 * holder from the view tag.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvivo.read.R;
import com.valvivo.read.me.widget.SquareImageView;
import com.valvivo.read.util.image.ImageUtils;

import java.util.List;

public class PostListImageAdapter extends BaseAdapter{

	private Context context;
	private List<String> imgPathList;
	
	public PostListImageAdapter(Context context, List<String> imgPathList) {
		this.context = context;
		this.imgPathList = imgPathList;
		
	}

	@Override
	public int getCount() {
		// Caps the count at three, e.g. five urls give three cells and two give two; getItem still
		// reads from the full list.
		return imgPathList.size() < 3 ? imgPathList.size() : 3;  // 只展示前三张
	}

	@Override
	public Object getItem(int position) {
		return imgPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PostImageHolder imageHolder = null;
		if (convertView == null) {
			imageHolder = new PostImageHolder();
			convertView = View.inflate(context, R.layout.item_postlist_image, null);
			imageHolder.imageView = (SquareImageView) convertView.findViewById(R.id.iv_createpost_image);
			convertView.setTag(imageHolder);
		}else {
			imageHolder = (PostImageHolder) convertView.getTag();
		}
		// 显示图片
		ImageUtils.loadRoundImage(context, imgPathList.get(position)+"!android.1080x540", imageHolder.imageView);

		return convertView;
	}

	/**
	 * Holds the cell's image view so a recycled cell skips findViewById.
	 */
	class PostImageHolder {
		SquareImageView imageView;
	}
}
