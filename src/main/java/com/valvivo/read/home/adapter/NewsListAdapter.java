/*
 * Fills list rows with push messages, one GetuiMessage per row. getView inflates a row only when
 * no recycled view is passed in, keeps a ViewHolder in the row's tag, and rebinds that holder on
 * every call. bindData reads the message at the given position from the shared msgList and sets
 * the title, content, date, an optional picture and a type icon.
 */
package com.valvivo.read.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.util.GetuiMessageUtils;

import java.util.List;

public class NewsListAdapter extends BaseAdapter{

	/**
	 * The constructor stores this reference as it is, so the count and the items follow whatever
	 * the owner later puts in this list.
	 */
	private List<GetuiMessage> msgList;
	
	public NewsListAdapter(List<GetuiMessage> msgList) {
		super();
		this.msgList = msgList;
	}


	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder in the tag, so the view lookups run once per
		// inflated row.
		if(convertView == null){
			convertView = View.inflate(AppContext.getInstance(), R.layout.item_news_newslist, null);
			ViewHolder holder = new ViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.bindData(position);
		return convertView;
	}
	
	class ViewHolder{
		
		private ImageView typeIcon;
		private TextView title, content;
		private ImageView pic;
		private TextView date;
		
		public void findViews(View view){
			typeIcon = (ImageView) view.findViewById(R.id.iv_newsitem_type_icon);
			title = (TextView) view.findViewById(R.id.tv_newsitem_title);
			content = (TextView) view.findViewById(R.id.tv_newsitem_content);
			pic = (ImageView) view.findViewById(R.id.iv_newsitem_pic);
			date = (TextView) view.findViewById(R.id.tv_newsitem_date);
		}
		
		public void bindData(int position){
			final GetuiMessage msg = msgList.get(position);
			title.setText(msg.getTitle());
			content.setText(msg.getContents());
			date.setText(msg.getDate());
			String fileType = msg.getFiletype();
			// Only a filetype of exactly "2" shows the picture. Null or any other value hides it,
			// which also clears a picture left visible by a recycled row.
			if("2".equals(fileType)){
				pic.setVisibility(View.VISIBLE);
				Glide.with(AppContext.getInstance()).load(msg.getFile_url()).into(pic);
			} else {
				pic.setVisibility(View.GONE);
			}
			GetuiMessageUtils.setMessageIcon(typeIcon, msg);
			String pmtype = msg.getPmtype();
			// Appending is safe because setText above resets the content first. A recycled row
			// therefore never keeps the suffix of its earlier message.
			if("111".equals(pmtype)){
				content.append(" 赞了你！");
			} else if("112".equals(pmtype)){
				content.append(" 给您新的评论啦！");
			} else if("113".equals(pmtype)){
				content.append(" 关注了您的帖子。");
			}
		}
		
	}
}
