/*
 * Carries one event through the app as an integer type plus an optional map of parameters. The int
 * constants are the type codes from 3 to 37. The String constants are the keys under which senders
 * put values in the params map and receivers read them back. The map is keyed and valued by
 * Object, so the caller picks the value types and the receiver must cast on reading.
 */
package com.valvivo.read.common.entity;

import java.util.Map;

public class AppEvent {

	
	/**
	 * Meant to hold one of the int codes below, but the class itself never checks it.
	 */
	private int type;
	/**
	 * Stays null when the one-argument constructor is used, so receivers must check it before
	 * reading keys.
	 */
	private Map<Object, Object> params;
	
	//广播
	public static final int GETUI_NEW_MESSAGE = 3;//收到activity消息-将各个页面的未读消息提醒数据更改
	
	/**
	 * Codes 3 to 37 are all distinct, so a receiver can switch on getType to pick its branch.
	 */
	public static final int ACTION_REFRESH_POSTLIST = 4;//刷新帖子列表
	public static final int ACTION_DELETE_POST_DIALOG = 5;//弹出删除帖子对话框
	public static final int ACTION_POST_GOOD = 6;//帖子点赞
	public static final int ACTION_UNFOCUS_POST = 7;//取消关注该用户的帖子
	public static final int ACTION_REFRESH_POST = 8;//刷新指定的帖子内容
	public static final int ACTION_DELETE_POST = 9;//删除单个帖子
	public static final int ACTION_DELETE_THEME_POST_DIALOG = 10;//提醒用户是否删除该帖子
	public static final int ACTION_DELETE_DATA = 11;//删除数据
	public static final int ACTION_ADD_POST = 12;//增加一条新帖子
	public static final int ACTION_POST_PROGRESS = 13;//新建帖子的进度和发送状态
	public static final int ACTION_SQUARE_UPLOAD_EXCEPTION = 14;//广场上传数据异常－－－删除对应的帖子缓存数据
	public static final int ACTION_POST_RESEND = 15;//刷新当前页面
	public static final int ACTION_POST_CONTINUE = 16;//刷新当前页面-发送完再次发送，点击重发并开始发送
	public static final int ACTION_POST_THEME = 17;//刷新当前页面-发送主题帖
	public static final int ACTION_CHECK_POSTDB = 18;//查看帖子缓存
	public static final int ACTION_UPDATE_CLIENTID = 19;//更新客户端ID
	public static final int ACTION_UPLOAD_IMAGE_SUCCESS = 20;//上传图片成功
	public static final int ACTION_UPLOAD_AUDIO_SUCCESS = 21;//上传语音成功
	public static final int ACTION_UPLOAD_VIDEO_SUCCESS = 22;//上传视频成功
	public static final int ACTION_BIND_VIDEO_SERVICE = 23;//绑定服务
	public static final int ACTION_UNBIND_VIDEO_SERVICE = 24;//解除绑定服务
	public static final int ACTION_UPLOAD_AVATAR_SUCCESS = 25;//服务端上传头像地址
	public static final int ACTION_PUBLISH_POST_FAIL = 26;//发表帖子失败
	public static final int ACTION_UPLOAD_NEXT_IMAGE = 27;//发表失败纪录指针指向下一位
	public static final int ACTION_UPLOAD_STOP = 28;//发表失败－－暂停上传
	public static final int ACTION_FOCUS_POST = 29;//关注帖子－－关注该用户
	public static final int ACTION_RELEASE_POST = 30;//强制取消收缩
	public static final int ACTION_POST_SCROLL = 31;//当前页面滚动(与底部菜单栏关联)
	public static final int ACTION_COMMENT_PARAMS = 32;//评论参数
	public static final int ACTION_COMMENT_PROGRESS = 33;//评论发表进度
	public static final int ACTION_UPLOAD_FILE_SUCCESS = 34;//上传回调
	public static final int ACTION_COMMENT_AUDIO_OK = 35;//语音发送完毕－－－通知聊天页面上传成功
	public static final int ACTION_REFRESH_BOOKLIST = 36;//刷新课文列表
	/**
	 * Last type code in use; a new code needs a value not taken above, such as 38, or receivers
	 * would mistake one event for another.
	 */
	public static final int ACTION_WEB_PROGRESS = 37;
	
	//push
	public static final String PUSH_MSG = "push_msg";//透传内容
	/**
	 * Keys for push and media-progress values; like every key here they are only names in the map
	 * and carry no type of their own.
	 */
	public static final String CLIENTID = "clientid";//客户端ID
	public static final String PUSH_COMMENT_TYPE = "push_comment_type";//评论的类型
	public static final String MEDIA_PROGRESS = "media_progress";//播放进度
	public static final String MEDIA_DURATION = "media_duration";//播放总时长
	public static final String SCROLL_BOTTOM = "bottom";//滚轮到底部
	public static final String SCROLL_OLDBOTTOM = "oldbottom";//滚轮
	
	public static final String UPLOAD_FROM = "upload_from";//相对于广播的普通参数
	
	//是否刷新界面和需要用户查看的帖子数据
	public static final String SQUARE_REFRESH_PAGE = "square_refresh_page";//默认界面参数
	public static final String SQUARE_REFRESH_ENTIRE = "square_refresh_entire";//通用整页刷新
	public static final String SQUARE_REFRESH_FOCUS = "square_refresh_focus";//刷新整个关注页面
	public static final String SQUARE_REFRESH_RELEASE = "square_refresh_release";//下拉刷新-整个界面
	
	//发布帖子post
	public static final String SQUARE_POST = "square_post";//帖子数据
	/**
	 * Keys used while publishing a post, so one map can hold, for example, the post ID under
	 * SQUARE_POSTID and the send progress under SQUARE_POST_PROGRESS.
	 */
	public static final String SQUARE_POSTID = "square_postid";//帖子ID
	public static final String SQUARE_POST_PROGRESS = "square_post_progress";//发送进度
	public static final String SQUARE_POST_TYPE = "square_post_type";//发送类型
	public static final String SQUARE_IMAGE_UPYUN_URLS = "square_image_upyun_urls";//图片上传ID
	public static final String SQUARE_AUDIO_UPYUN_URL = "square_audio_upyun_url";//语音上传ID
	public static final String SQUARE_VIDEO_LOCAL_URL = "square_video_local_url";
	public static final String SQUARE_VIDEO_CC_URL = "square_video_cc_url";
	
	//上传头像
	public static final String SQUARE_AVATAR_UPYUN_URL = "square_avatar_upyun_url";
	
	//发表帖子
	public static final String SQUARE_CREATE_POST_SQUARE = "square_create_post_square";
	public static final String SQUARE_CREATE_POST_USER = "square_create_post_user";
	public static final String SQUARE_CREATE_POST_THEME = "square_create_post_theme";
	
	/**
	 * Leaves params null; use the two-argument constructor when the event must carry data.
	 */
	public AppEvent(int type) {
		this.type = type;
	}
	
	/**
	 * Stores the caller's map itself rather than a copy, so later changes to that map are seen by
	 * every holder of this event.
	 */
	public AppEvent(int type, Map<Object, Object> params) {
		this.type = type;
		this.params = params;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Map<Object, Object> getParams() {
		return params;
	}

	/**
	 * Replaces the map reference; passing null makes the event look like one built without params.
	 */
	public void setParams(Map<Object, Object> params) {
		this.params = params;
	}
}
