/*
 * Lists local videos and loads each cell's thumbnail off the UI thread. getView queues the cell's
 * ImageView, tagged with its video id, and wakes a worker thread started by the constructor. The
 * worker fetches the bitmap, parks it in the view's tag_bitmap slot and sends the view to handler,
 * which sets the image. releaseThread ends the worker's loop.
 */
package com.valvivo.read.square.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvivo.read.R;
import com.valvivo.read.square.entity.Video;
import com.valvivo.read.square.util.VideoRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地视频列表适配器
 */
public class VideoSelectAdapter extends BaseAdapter {
	/**
	 * Read by the worker on each pass and cleared by releaseThread.
	 */
	private boolean isloop = true;
	private List<Video> videoList;
	private Context context;
	private List<ImageView> imageViewList;
	DisplayImageOptions options;

	public VideoSelectAdapter(List<Video> videoList, Context context) {
		this.videoList = videoList;
		this.context = context;
		imageViewList = Collections.synchronizedList(new ArrayList<ImageView>());
		// 后台线程依次为列表中的ImageView加载视频缩略图
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isloop) {
					// The list locks each call, as getView adds on the UI thread; only this thread removes.
					if (!imageViewList.isEmpty()) {
						// Removes the oldest queued view; the id read is whatever tag the view
						// carries now, so a recycled view queued twice loads its latest video both
						// times.
						ImageView imageView = imageViewList.remove(0);
						Bitmap thumbnail = VideoRecorder.getInstance()
								.getThumbnail((Integer) imageView.getTag());
						imageView.setTag(R.id.tag_bitmap, thumbnail);
						Message message = handler.obtainMessage();
						message.what = 291;
						message.obj = imageView;
						handler.sendMessage(message);
					} else {
						// Waits on the list's own monitor, which getView and releaseThread notify
						// after adding or stopping.
						synchronized (imageViewList) {
							try {
								imageViewList.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}
		}).start();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoSelectHolder holder = null;
		if (convertView == null) {
			holder = new VideoSelectHolder();
			convertView = View.inflate(context, R.layout.item_video_select,
					null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_videoselect_image);
			convertView.setTag(holder);
		} else {
			holder = (VideoSelectHolder) convertView.getTag();
		}

		holder.thumbnail.setTag(videoList.get(position).getId());// 把视频id存入imageview中
		// Each bind queues the view again, even when it is recycled, and the notify wakes the
		// worker if it is waiting.
		imageViewList.add(holder.thumbnail);
		synchronized (imageViewList) {
			imageViewList.notify();
		}
		return convertView;
	}

	class VideoSelectHolder {
		public ImageView thumbnail;
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the worker
	 * starts; it is bound to the looper of the thread that builds the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				ImageView imageView = (ImageView) msg.obj;
				Bitmap thumbnail = (Bitmap) imageView
						.getTag(R.id.tag_bitmap);
				imageView.setImageBitmap(thumbnail);
				break;
			default:
				break;
			}      
		}
	};

	// 停止缩略图加载线程
	public void releaseThread() {
		isloop = false;
		synchronized (imageViewList) {
			imageViewList.notify();
		}
	}
}
