/*
 * Builds grid cells that pair a drawable resource with a text label at the same index.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;

import java.util.List;

/**
 * 素材界面GridView的图片和文字布局 适配器
 */
public class TextAndPicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Drawable resource ids, one per cell.
	 */
	private List<Integer> picList;
	private List<String> textList;

	public TextAndPicAdapter(Context context, List<Integer> picList,
			List<String> textList) {
		this.context = context;
		this.picList = picList;
		this.textList = textList;
	}

	@Override
	public int getCount() {
		// The count follows picList, so textList must be at least as long; getItem returns the
		// label, not the drawable.
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return textList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call; convertView is ignored, so cells are never
		// reused.
		View view = View.inflate(context, R.layout.item_common_text_and_pic,
				null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_textandpic);
		TextView textView = (TextView) view.findViewById(R.id.tv_textandpic);
		imageView.setImageResource(picList.get(position));
		textView.setText(textList.get(position));

		return view;
	}
}
