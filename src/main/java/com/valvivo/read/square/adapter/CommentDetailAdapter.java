/*
 * Supplies comment rows for a post's detail list. getView reuses recycled rows through a holder
 * kept in the view's tag, and the holder fills in the avatar, nickname, formatted date and
 * content. The content gets a coloured "回复<nickname>:" prefix only when the comment names a target
 * nickname whose user is neither the post's author (postUserId, given at construction) nor the
 * commenter.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.read.R;
import com.valvivo.read.square.entity.Comment;
import com.valvivo.read.util.DateFormatUtils;
import com.valvivo.read.util.image.ImageUtils;

import java.util.List;

/**
 * @描述:  帖子详情评论列表适配器
 */
public class CommentDetailAdapter extends BaseAdapter {
	
	/**
	 * The list is stored by reference, so the caller's later changes to it are what getCount and
	 * getView see.
	 */
	private List<Comment> commentList;
	private Context context;
	private int postUserId;
	
	public CommentDetailAdapter(Context context, List<Comment> commentList, int postUserId) {
		super();
		this.context = context;
		this.commentList = commentList;
		this.postUserId = postUserId;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered, and its holder goes into the
		// tag so later binds can reuse it.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.item_postdetail_comments, null);
			viewHolder = new CommentViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		viewHolder.bindData(commentList.get(position));
		return convertView;
	}
	
	
	class CommentViewHolder {
		private View itemView;
		
		
		public CommentViewHolder(View itemView) {
			super();
			this.itemView = itemView;
		}

		/**
		 * 绑定数据
		 */
		private void bindData(Comment comment){
			
			// The holder keeps only the row view, so every bind looks up each child again with
			// findViewById.
			ImageView headView = (ImageView) itemView.findViewById(R.id.civ_postdetail_comment_avatar);
			ImageUtils.displayImage2(comment.getHeadpic(), headView, 0);

			TextView nameView = (TextView) itemView.findViewById(R.id.tv_postdetail_comment_name);
			nameView.setText(comment.getNickname());

			String addDate = DateFormatUtils.formatTimestamp(comment.getAdddate());
			TextView timeView = (TextView) itemView.findViewById(R.id.tv_postdetail_comment_date);
			timeView.setText(addDate);

			TextView contentView = (TextView) itemView.findViewById(R.id.tv_postdetail_comment_content);
			SpannableStringBuilder style;
			// Example: tonickname "Ann" and contents "hi" build "回复Ann:  hi". indexOf finds the
			// first colon at 5, so characters 2 to 6 ("Ann:") take the reply colour and characters
			// 0 to 2 ("回复") take the username colour.
			if (!"".equals(comment.getTonickname())&&postUserId!=comment.getTouserid()&&comment.getUserid()!=comment.getTouserid()) {
				
				String contenString="回复"+comment.getTonickname()+":  "+comment.getContents();
				style=new SpannableStringBuilder(contenString);
				
				int colonIndex=contenString.indexOf(":");
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.square_postdetail_reply)), 
						2, colonIndex+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置文字的前景色
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.square_postdetail_username)), 
						0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置文字的前景色
			}else {
				// Replies to the post's author or to oneself, and comments with an empty target
				// nickname, show the plain text with no spans.
				String contenString=comment.getContents();
				style=new SpannableStringBuilder(contenString);
				
			}
			contentView.setText(style);

		}
	}
	 

}
