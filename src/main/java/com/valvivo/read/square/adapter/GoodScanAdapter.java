/*
 * Lists every liker as a row with an avatar and a nickname. getView inflates a row only when no
 * recycled view is given, binds its two child views once into a holder kept in the view's tag, and
 * then calls setData to fill them for the current position.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;
import com.valvivo.read.square.entity.Like;
import com.valvivo.read.util.image.ImageUtils;

import java.util.List;

/**
 * @描述:  点赞详情 列表适配器
 */
public class GoodScanAdapter extends BaseAdapter{
	private Context context;
	private List<Like> goodlist;
	
	public GoodScanAdapter(Context context, List<Like> goodlist) {
		super();
		this.context = context;
		this.goodlist = goodlist;
	}

	@Override
	public int getCount() {
		return goodlist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodScanViewHolder holder;
		if (convertView==null) {
			holder = new GoodScanViewHolder();
			convertView=View.inflate(context, R.layout.item_goodscan, null);
			// Looking up the children once here lets recycled rows skip findViewById on later
			// binds.
			holder.bindViews(convertView);
			convertView.setTag(holder);
		}else {
			holder= (GoodScanViewHolder) convertView.getTag();
		}
		setData(holder,goodlist.get(position));
		return convertView;
	}
	
	/**
	 * 设置数据
	 */
	public void setData(GoodScanViewHolder holder,Like like){
		// Both fields are overwritten on every call, so a recycled row never keeps the previous
		// liker's avatar or name.
		ImageUtils.displayImage2(like.getHeadpic(), holder.avatarView, 0);
		holder.nameView.setText(like.getNickname());
		
	}
	
	/**
	 * bindViews must run before setData reads these fields, which getView ensures for each new
	 * row.
	 */
	class GoodScanViewHolder{
		private ImageView avatarView;
		private TextView nameView;
		
		public void bindViews(View convertView) {
			avatarView= (ImageView) convertView.findViewById(R.id.iv_goodscan_item_avatar); 
			nameView = (TextView) convertView.findViewById(R.id.tv_goodscan_item_username);
		}
		
	}

}
