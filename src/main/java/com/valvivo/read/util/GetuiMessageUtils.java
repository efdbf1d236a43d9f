/*
 * Manages push messages kept in the local database for the signed-in user: counting and paging
 * them, preparing an incoming one, choosing its icon and acting on a click. The done column is the
 * state these methods share: 0 unread, 1 read, 2 folded into a newer message by prepareMessage.
 * The list queries show only 0 and 1, and a click moves 0 to 1. Types are compared as strings, and
 * setMessageIcon parses them as integers.
 */
package com.valvivo.read.util;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.entity.GetuiMessage;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.home.activity.ActivityDetailActivity;
import com.valvivo.read.home.activity.BookDetailActivity;
import com.valvivo.read.me.activity.MeInfoActivity;
import com.valvivo.read.service.PersonalityBooksActivity;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.entity.Theme;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GetuiMessageUtils {

	/**
	 * Counts rows addressed to userId with done 0; on a database error the error is logged and the
	 * result is 0.
	 */
	public static int countUnreadMessages(String userId) {
		long unreadNum = 0;
		try {
			unreadNum = DbHelper.getDB(AppContext.getInstance()).count(
					Selector.from(GetuiMessage.class).where("touid", "=", userId)
					.and("done", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (int) unreadNum;
	}
	
	/**
	 * pageNum is zero-based: with pageSize 10, page 2 skips 20 rows and returns the next 10. Rows
	 * with done 2 are excluded, the desc flag on _id puts higher ids first, and null is returned
	 * on a database error.
	 */
	public static List<GetuiMessage> loadMessagePage(int pageNum, int pageSize) {
		List<GetuiMessage> list = null;
		try {
			list = DbHelper.getDB(AppContext.getInstance()).findAll(
					Selector.from(GetuiMessage.class)
					.where("done", "in", new Integer[] {0, 1})
					.and("touid", "=", AppContext.getInstance().getAccountInfo().getUserid())
					.orderBy("_id", true).offset(pageNum * pageSize).limit(pageSize));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same filter and order as loadMessagePage, limited to the first three rows.
	 */
	public static List<GetuiMessage> loadRecentMessages() {
		List<GetuiMessage> list = null;
		try {
			list = DbHelper.getDB(AppContext.getInstance()).findAll(
					Selector.from(GetuiMessage.class)
					.where("done", "in", new Integer[] {0, 1})
					.and("touid", "=", AppContext.getInstance().getAccountInfo().getUserid())
					.orderBy("_id", true).limit(3));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns false only when a like (111) or follow (113) message matches a stored row for the
	 * same post, sender and action; that lookup ignores done, so a read or folded row still
	 * counts. Otherwise it edits the message in place and returns true, without saving it.
	 */
	public static boolean prepareMessage(GetuiMessage message) {
		String pmtype = message.getPmtype();
		/**
		 * 去除重复消息的处理
		 */
		if ("111".equals(pmtype) || "113".equals(pmtype)) {
			try {
				GetuiMessage duplicate = DbHelper.getDB(AppContext.getInstance()).findFirst(
						Selector.from(GetuiMessage.class).where("pcid", "=", message.getPostid())
						.and("fromid", "=", message.getFromid()).and("action", "=", pmtype));
				if (duplicate != null) {
					// 视为重复消息，过滤
					return false;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		// Type 1 messages get the public account's name in brackets before their title, so
		// getPublicAccountById must find an account for fromid.
		if ("1".equals(pmtype)) {
			message.setTitle("【" + AppContext.getInstance().getPublicAccountById(message.getFromid()).getName() + "】 " + message.getTitle());
		}
		/**
		 * 消息计数处理
		 */
		if ("111".equals(pmtype) || "112".equals(pmtype) || "113".equals(pmtype)) {
			// For types 111 to 113, an unread stored message with the same action and post is
			// folded into this one. For example, a row with count 2 and contents "a,b" turns this
			// message's "c" into "a,b,c" with count 3, and the old row's done is set to 2 so the
			// lists hide it.
			String postid = message.getPostid();
			try {
				GetuiMessage origin = DbHelper.getDB(AppContext.getInstance()).findFirst(
						Selector.from(GetuiMessage.class)
						.where("action", "=", pmtype)
						.and("pcid", "=", postid)
						.and("done", "=", 0));
				if (origin != null) {
					message.setContents(origin.getContents() + "," + message.getContents());
					message.setCount(origin.getCount() + 1);
					origin.setDone(2);
					DbHelper.getDB(AppContext.getInstance()).update(origin);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 设置消息标题
		 */
		String prefix = "";
		if (!"".equals(message.getTitle())) {
			prefix = "您的《" + message.getTitle() + "》帖子有";
		}
		// The title is rebuilt from the merged count, so the folded like message above reads as
		// three new likes on your post.
		if ("111".equals(pmtype)) {
			message.setTitle("您的帖子有" + message.getCount() + "个新的赞");
		} else if ("112".equals(pmtype)) {
			message.setTitle("您的帖子有" + message.getCount() + "个新的评论");
		} else if ("113".equals(pmtype)) {
			message.setTitle("您的帖子有" + message.getCount() + "个新的关注");
		}
		return true;
	}
	
	/**
	 * A message with an empty URL opens a screen chosen by its type, and any other URL opens in
	 * the in-app browser. Types 105, 106 and 51 show a toast through a cast, so for them context
	 * must be a BaseActivity.
	 */
	public static void handleMessageClick(Context context, GetuiMessage message) {
		String pmtype = message.getPmtype();
		if ("".equals(message.getUrl())) {
			// local 本地界面跳转
			if ("111".equals(pmtype) || "112".equals(pmtype) || "113".equals(pmtype)) {
				// postid must parse as an integer; otherwise NumberFormatException leaves this
				// method before the message is marked read.
				int pid = Integer.parseInt(message.getPostid());
				Intent intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("postid", pid);
				context.startActivity(intent);
			} else if ("114".equals(pmtype)) {
				
			} else if ("101".equals(pmtype)) {
				context.startActivity(new Intent(context, MeInfoActivity.class));
			} else if ("102".equals(pmtype)) {
				context.startActivity(new Intent(context, BookDetailActivity.class));
			} else if ("103".equals(pmtype)) {
				context.startActivity(new Intent(context, PersonalityBooksActivity.class));
			} else if ("104".equals(pmtype)) {
				// 跳转到推荐主题
				context.startActivity(new Intent(context, ThemeDetailActivity.class));
				// The static AppContext.theme is filled from the message's sender id, title, file
				// URL and URL.
				AppContext.theme = new Theme(message.getFromid(), message.getTitle(), null, message.getFile_url(), message.getUrl());
			} else if ("105".equals(pmtype)) {
				((BaseActivity) context).showToast("系统尚未开放");
			} else if ("106".equals(pmtype)) {
				((BaseActivity) context).showToast("系统尚未开放");
			} else if ("1".equals(pmtype)) {
				
			} else if ("121".equals(pmtype)) {
				// 跳转到活动详情界面
				String media_url = message.getFile_url();
				Intent intent = new Intent(context, ActivityDetailActivity.class);
				// For type 121 the target comes from the file_url field and is passed under the
				// "upyun_media_url" extra.
				intent.putExtra("upyun_media_url", media_url);
				context.startActivity(intent);
			} else if ("51".equals(pmtype)) {
				((BaseActivity) context).showToast("积分系统尚未开放");
			}
		} else {
			// web 网页加载
			Intent intent = new Intent(context, CommonBrowserActivity.class);
			intent.putExtra("linkurl", message.getUrl());
			context.startActivity(intent);
		}
		/**
		 * 消息读取处理
		 */
		if (message.getDone() == 0) {
			// Only an unread message is updated and announced as a new-message event, so clicking a
			// read message again does nothing here.
			try {
				message.setDone(1);
				// If the update throws, the error is logged and no event is posted, although the
				// in-memory message already has done 1.
				DbHelper.getDB(AppContext.getInstance()).update(message);
				EventBus.getDefault().post(new AppEvent(AppEvent.GETUI_NEW_MESSAGE));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Type 1 loads the public account's avatar with Glide and returns. Other types are parsed as
	 * integers and matched against ranges: 101 to 110 system, 111 to 120 interaction, 21 to 40
	 * service, 121 to 130 activity, 51 to 60 points. A type outside all of them leaves the view's
	 * current image, and a non-numeric type throws NumberFormatException.
	 */
	public static void setMessageIcon(ImageView view, GetuiMessage message) {
		String pmtype = message.getPmtype();
		/**
		 * 公众号消息
		 */
		if ("1".equals(pmtype)) {
			int fid = message.getFromid();
			String headpic = AppContext.getInstance().getPublicAccountById(fid).getHeadpic();
			Glide.with(AppContext.getInstance()).load(headpic).into(view);
			return;
		}
		/**
		 * 系统消息
		 */
		int ptype = Integer.parseInt(pmtype);
		if (ptype >= 101 && ptype <= 110) {
			view.setImageResource(R.drawable.home_icon_news_system);
		}
		/**
		 * 互动消息
		 */
		if (ptype >= 111 && ptype <= 120) {
			view.setImageResource(R.drawable.home_icon_news_square);
		}
		/**
		 * 服务消息
		 */
		if (ptype > 20 && ptype < 41) {
			view.setImageResource(R.drawable.home_icon_news_service);
		}
		/**
		 * 活动消息
		 */
		if (ptype >= 121 && ptype <= 130) {
			view.setImageResource(R.drawable.home_icon_news_activity);
		}
		/**
		 * 积分消息
		 */
		if (ptype > 50 && ptype < 61) {
			view.setImageResource(R.drawable.home_icon_news_point);
		}
	}

}
