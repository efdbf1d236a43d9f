/*
 * Fills a list with post rows, reusing one PostItemHolder per row view and rebinding it in each
 * getView. A row shows author, optional title, body, date and counts, plus at most one media
 * section picked by file type: an image grid, a video thumbnail or an audio clip. Taps open the
 * browser, post detail, image viewer or video player, while delete and like taps only post
 * EventBus events. Audio state is shared through lastAudioHolder, lastAudioPost and handler, and
 * video thumbnail urls are cached in ccMap.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.activity.CommonBrowserActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.square.activity.ImageScanActivity;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.activity.VideoPlayActivity;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.util.AudioPlayer;
import com.valvivo.read.square.util.VideoRecorder;
import com.valvivo.read.util.DateFormatUtils;
import com.valvivo.read.util.WebViewUtil;
import com.valvivo.read.util.image.ImageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostListAdapter extends BaseAdapter {
	private List<Posts> postList;
	private String user;
	private Context context;
	/**
	 * Set together on the first audio tap and swapped together when another post's audio is
	 * tapped, so both are null or both set.
	 */
	private PostItemHolder lastAudioHolder;
	private Posts lastAudioPost;
	/**
	 * Thumbnail urls keyed by video file url and filled by successful info answers, so rebinding a
	 * row skips the request.
	 */
	private Map<String, String> ccMap;

	/**
	 * user decides which delete event a row posts, and context comes from the fragment's activity,
	 * so the fragment must be attached here.
	 */
	public PostListAdapter(List<Posts> postList, String user,
			BaseFragment fragment) {
		this.postList = postList;
		this.user = user;
		this.context = fragment.getActivity();
		ccMap = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostItemHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(AppContext.getInstance(),
					R.layout.item_square_postlist, null);
			holder = new PostItemHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PostItemHolder) convertView.getTag();
		}
		holder.bind(position);

		return convertView;
	}

	/**
	 * Clears the last tapped post's play flag and pauses the player; before any audio tap it does
	 * nothing.
	 */
	public void holdAudioPlayer() {
		if (lastAudioHolder != null) {
			lastAudioPost.setPlay(false);
			AudioPlayer.getInstance().pause();
		}
	}

	public class PostItemHolder {
		private View divider;// 分割线
		private TextView username;// 发帖人
		private ImageView hotIcon;// 热帖标记
		private TextView title;// 帖子标题
		private TextView content;// 帖子内容
		private TextView date;// 发帖时间
		private ImageView deleteIcon;// 删除标记
		private TextView goodText;// 点赞文本
		private TextView commentText;// 评论文本

		private RelativeLayout audioLayout;// 语音布局
		private RelativeLayout videoLayout;// 视频布局
		private GridView imageGrid;// 图片grid

		private ImageView videoImage;// 视频图标
		private ImageView videoPlayIcon;// 视频播放图标

		private TextView audioDuration;// 语音时长
		private ImageView soundHideIcon;
		private ImageView soundLevelIcon;

		private View clickLayout;// 点击响应区域

		/**
		 * Audio and video children are looked up inside their own layouts, so those layouts must
		 * exist in the row.
		 */
		public void bindViews(View view) {
			divider = view.findViewById(R.id.view_postlist_divider);
			username = (TextView) view
					.findViewById(R.id.tv_square_postlist_username);
			hotIcon = (ImageView) view.findViewById(R.id.iv_square_postlist_hot);
			title = (TextView) view.findViewById(R.id.tv_square_postlist_title);
			content = (TextView) view
					.findViewById(R.id.tv_square_postlist_content);
			date = (TextView) view.findViewById(R.id.tv_square_postlist_date);
			deleteIcon = (ImageView) view
					.findViewById(R.id.iv_square_postlist_itemdelete);
			goodText = (TextView) view.findViewById(R.id.tv_square_postlist_good);
			commentText = (TextView) view
					.findViewById(R.id.tv_square_postlist_comment);

			audioLayout = (RelativeLayout) view
					.findViewById(R.id.layout_square_postlist_audio);
			videoLayout = (RelativeLayout) view
					.findViewById(R.id.layout_square_postlist_video);
			videoImage = (ImageView) view.findViewById(R.id.iv_square_postlist_video);

			audioDuration = (TextView) audioLayout
					.findViewById(R.id.tv_square_postlist_audioduration);
			videoPlayIcon = (ImageView) videoLayout
					.findViewById(R.id.iv_square_postlist_videoplay);
			soundHideIcon = (ImageView) audioLayout
					.findViewById(R.id.iv_square_postlist_soundhide);
			soundLevelIcon = (ImageView) audioLayout
					.findViewById(R.id.iv_square_postlist_soundlevel);

			imageGrid = (GridView) view.findViewById(R.id.gv_square_postlist_images);
			
			clickLayout = view.findViewById(R.id.layout_item_for_click);
		}

		public void bind(final int position) {
			final Posts post = postList.get(position);
			// A non-empty url opens the in-app browser with the url run through WebViewUtil, and
			// an empty one opens the detail screen by post id; the new-task flag is needed because
			// the application context starts them.
			clickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!"".equals(post.getUrl())) {
						Intent intent = new Intent(context, CommonBrowserActivity.class);
						intent.putExtra("linkurl", WebViewUtil.getInstance().handleUrl(post.getUrl(), null));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppContext.getInstance().startActivity(intent);
					} else {
						Intent intent = new Intent(AppContext.getInstance(), PostDetailActivity.class);
						intent.putExtra("postid", post.getPostid());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppContext.getInstance().startActivity(intent);
					}

				}
			});

			// Only the last row hides its divider; e.g. with 5 posts, position 4 hides it and
			// positions 0 to 3 show it.
			if (position == postList.size() - 1) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

			username.setText(post.getNickname());

			if (post.getIstop() == 1) {// 热帖
				hotIcon.setVisibility(View.VISIBLE);
			} else {
				hotIcon.setVisibility(View.GONE);
			}

			if ("".equals(post.getTitle())) {
				title.setVisibility(View.GONE);
			} else {
				title.setText(post.getTitle());
				title.setVisibility(View.VISIBLE);
			}

			content.setText(post.getContents());

			date.setText(DateFormatUtils.formatTimestamp(post.getAddtime()));
			deleteIcon.setOnClickListener(new View.OnClickListener() { // 删除某个帖子

						@Override
						public void onClick(View v) {
							Map<Object, Object> map = new HashMap<Object, Object>();
							map.put("square_postid",
									post.getPostid());
							// Only these two user values post an event, and any other user makes
							// the tap do nothing; the map carries only the post id.
							if ("Square".equals(user)) { // 广场的帖子列表
								EventBus.getDefault().post(
										new AppEvent(
												AppEvent.ACTION_DELETE_POST_DIALOG,
												map));
							} else if ("ThemeDetail"
									.equals(user)) { // 主题帖列表
								EventBus.getDefault().post(
										new AppEvent(
												AppEvent.ACTION_DELETE_THEME_POST_DIALOG,
												map));
							}
						}
					});

			// The delete icon shows only on posts whose user id matches the logged-in account's.
			if (post.getUserid() != AppContext.getInstance().getAccountInfo()
					.getUserid()) { // 不是自己发的帖子不显示删除图标
				deleteIcon.setVisibility(View.GONE);
			} else {
				deleteIcon.setVisibility(View.VISIBLE);
			}
			goodText.setText("" + post.getLikecnt());
			// 点赞
			goodText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<Object, Object> map = new HashMap<Object, Object>();
					map.put("square_post", post);
					EventBus.getDefault().post(
							new AppEvent(AppEvent.ACTION_POST_GOOD, map));

				}
			});

			if (post.getIslike() == 0) {
				goodText.setSelected(false);
			} else {
				goodText.setSelected(true);
			}
			commentText.setText("" + post.getCommentcnt());

			// All three media sections are hidden first so a recycled row never keeps its previous
			// post's media; the switch then shows at most one.
			imageGrid.setVisibility(View.GONE);
			audioLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
			switch (post.getFile_type()) {
			case 2:
				String filePath = post.getFile_url();
				if (!"".equals(filePath)) {
					// Urls are comma separated and only the first three are kept; e.g. "a,b,c,d"
					// gives a, b, c, and "a,,b" gives a, an empty entry and b.
					String[] imageUrls = filePath.split(",");
					final List<String> imageList = new ArrayList<String>();
					for (int i = 0; i < imageUrls.length && i < 3; i++) {
						imageList.add(imageUrls[i]);
					}
					imageGrid.setVisibility(View.VISIBLE);
					PostListImageAdapter adapter = new PostListImageAdapter(
							context, imageList);
					imageGrid.setAdapter(adapter);
					imageGrid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Tapping an empty entry opens nothing; otherwise the viewer
									// gets the index and the whole list, and the ArrayList cast
									// holds because imageList was built as one.
									if (!"".equals(imageList.get(position))) {
										Intent intent = new Intent(
												AppContext.getInstance(),
												ImageScanActivity.class);
										intent.putExtra("type",
												"type_postlist_image");
										intent.putExtra("position", position);
										intent.putStringArrayListExtra(
												"imglist",
												(ArrayList<String>) imageList);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										AppContext.getInstance().startActivity(
												intent);
									}
								}
							});
				}
				break;
			case 3:// 视频
				videoLayout.setVisibility(View.VISIBLE);
				// Started from the activity context, so no task flag is needed; the file url goes
				// under the videoId key.
				videoPlayIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								VideoPlayActivity.class);
						intent.putExtra("videoId", post.getFile_url());
						context.startActivity(intent);
					}
				});
				final String file_url = post.getFile_url();
				// The row remembers the video it shows, for the info answer below.
				videoImage.setTag(R.id.iv_square_postlist_video, file_url);
				// A cache hit shows the stored thumbnail at once; on a miss, only a result of 0
				// stores and shows it, so a failed request is tried again on the next bind.
				String imageUrl = ccMap.get(file_url);
				if (imageUrl == null) {
					VideoRecorder.getInstance().requestVideoInfo(new AppRequestListener() {
						@Override
						public void onAppRequest(int result, String message,
								Object object) {
							if (result == 0) {// 成功
								// The callback may arrive after this row was recycled for another
								// post; the thumbnail is then only cached, not loaded.
								ccMap.put(file_url, (String) object);
								if (file_url.equals(videoImage.getTag(R.id.iv_square_postlist_video))) {
									ImageUtils.loadRoundImage(context,
											(String) object, videoImage);
								}
							}

						}
					}, file_url);
				} else {
					ImageUtils.displayImage2(imageUrl, videoImage,
							3);
				}

				break;
			case 4:
				audioLayout.setVisibility(View.VISIBLE);
				// The duration is the raw file length with an apostrophe appended, e.g. 12 becomes
				// 12'.
				audioDuration.setText(post.getFile_length() + "'");

				if (post.isPlay()) {
					soundHideIcon.setVisibility(View.GONE);
				} else {
					soundHideIcon.setVisibility(View.VISIBLE);
				}

				audioLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The first audio tap records this row; a tap on a different post resets
						// the earlier row's icon and play flag and records this one; a repeat tap
						// keeps the record.
						if (lastAudioPost == null) {
							lastAudioHolder = PostItemHolder.this;
							lastAudioPost = post;
							soundHideIcon.setVisibility(View.GONE);
						} else {
							if (lastAudioPost != post) {
								lastAudioHolder.soundHideIcon
										.setVisibility(View.VISIBLE);
								lastAudioPost.setPlay(false);
								lastAudioHolder = PostItemHolder.this;
								lastAudioPost = post;
							}
						}

						// The play flag then decides the toggle: a playing post is paused and its
						// level animation stopped, otherwise playback starts with the adapter's
						// handler receiving the player's messages.
						lastAudioHolder.soundHideIcon.setVisibility(View.GONE);
						if (post.isPlay()) {
							post.setPlay(false);
							AudioPlayer.getInstance().pause();
							AnimationDrawable anim = (AnimationDrawable) soundLevelIcon
									.getDrawable();
							anim.stop();
						} else {
							post.setPlay(true);
							try {
								AudioPlayer.getInstance().play(post.getFile_url(), handler);
								AnimationDrawable anim = (AnimationDrawable) soundLevelIcon
										.getDrawable();
								anim.start();
							} catch (Exception e) {
								e.printStackTrace();
								post.setPlay(false);
								soundHideIcon.setVisibility(View.VISIBLE);
							}
						}

					}
				});

				break;

			default:
				break;
			}

		}
	}

	private Handler handler = new Handler() { // 处理语音播放的出错与播放结束消息

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The toast needs context to be a BaseActivity; the player is then stopped.
			case 273:
				((BaseActivity) context).showToast("网络异常，请稍后再试");
				AudioPlayer.getInstance().stop();
				break;
			// Stops the last tapped row's level animation, clears its post's play flag and shows
			// its hide icon again; this relies on an audio tap having set both audio fields.
			case 1929:
				AnimationDrawable anim = (AnimationDrawable) lastAudioHolder.soundLevelIcon
						.getDrawable();
				anim.stop();
				lastAudioPost.setPlay(false);
				lastAudioHolder.soundHideIcon.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

}
