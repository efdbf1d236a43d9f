/*
 * Shows a short row of square like cells: a fixed like icon at position 0, up to three liker
 * avatars, and, when there are more than three likers, a last cell with the total count. getCount
 * stores currentCount, and getView reads it to choose each cell's type, so getView depends on
 * getCount having run first. The cell size is derived from the screen width read at construction.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;
import com.valvivo.read.square.entity.Like;
import com.valvivo.read.util.ScreenSizeHolder;
import com.valvivo.read.util.image.ImageUtils;

import java.util.List;

/**
 * @描述:  点赞列表适配器
 */
public class GoodAvatarAdapter extends BaseAdapter{
	private Context context;
	private List<Like> goodList;
	private static final int showCount=3;//头像列表最多显示3个头像
	private int currentCount;
	private int screenWidth;
	
	public GoodAvatarAdapter(Context context, List<Like> goodList) {
		super();
		this.context = context;
		this.goodList = goodList;
		screenWidth=ScreenSizeHolder.screenWidth;
	}

	@Override
	public int getCount() {
		// Example: 5 likers give 3+2=5 cells (icon, three avatars, count), 2 likers give 3 cells,
		// and 0 likers give only the icon.
		if(goodList.size()>showCount){
			currentCount=showCount+2;
		}else{
			currentCount=goodList.size()+1;
		}
		return currentCount;
	}

	@Override
	public Object getItem(int position) {
		return goodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(0, 0);
		// The cell is 9.44% of the screen width and square. For example, 1080 px gives 101.952,
		// which is truncated to 101.
		params.height=(int) (screenWidth*9.44/100.0);
		params.width=params.height;
		// convertView is ignored, so every call inflates a fresh cell, and the layout's root is
		// used directly as the ImageView.
		convertView= View.inflate(context, R.layout.item_postdetail_goodavatar, null);
		convertView.setLayoutParams(params);
		ImageView avatarView = (ImageView) convertView;
		if (position==0) {
			avatarView.setImageResource(R.drawable.square_icon_postdetail_goodnum);
		}else if (currentCount<=4||(currentCount>4&&position<4)) {
			ImageUtils.displayImage2(goodList.get(position-1).getHeadpic(), avatarView,0);
		}else {
			convertView=new TextView(context);
			TextView textView = (TextView) convertView;
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.square_background_postdetail_goodnum);
			// The count cell shows the full list size, for example "5", not just the number of
			// hidden likers.
			textView.setText(goodList.size()+"");
			textView.setTextColor(context.getResources().getColor(R.color.yellow_topbar));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(20);
		}
		return convertView;
	}

}
