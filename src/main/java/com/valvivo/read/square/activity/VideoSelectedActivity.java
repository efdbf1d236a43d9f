/*
 * Lets the user pick a local video from a grid and passes its path to CreatePostActivity. onCreate
 * injects the views and then calls initView, which shows a loading dialog and starts
 * LoadVideosTask. That task lists the videos off the main thread, then stores the list, builds the
 * adapter and closes the dialog. A tap checks size and duration limits before opening the post
 * screen and finishing this one. onDestroy releases the adapter's thread only if the adapter was
 * built.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.adapter.VideoSelectAdapter;
import com.valvivo.read.square.entity.Video;
import com.valvivo.read.square.util.VideoRecorder;

import java.util.List;

public class VideoSelectedActivity extends BaseActivity {
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.gv_videoselect)
    GridView videoGrid;

	private VideoSelectAdapter videoAdapter;
	private List<Video> videoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selected);
        // Injection must follow setContentView so the @ViewInject fields resolve against this
        // layout, because initView uses them right away.
        ViewUtils.inject(this);
        initView();
    }
    
    private void initView(){
        backButton.setVisibility(View.VISIBLE);

        titleView.setText("选择视频");

        showLoadingDialog("加载中。。。");
        new LoadVideosTask().execute();

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// videoList is set only in showVideos, and the grid has no items before its
				// adapter exists, so no click can arrive before the list is loaded.
				Video video=videoList.get(position);
				// Each check rejects only values strictly above the limit, so a size of exactly
				// 100 or a duration of exactly 1800 passes.
				if(video.getSize()>100){
					showToast("您上传的视频过大，仅支持100M以内");
				}else if(video.getDuration()>1800){
					showToast("您上传的视频过长，仅支持30分钟以内");
				}else{
					Intent intent = new Intent(VideoSelectedActivity.this,
							CreatePostActivity.class);
					// finish() removes the picker from the back stack, so Back from the post
					// screen does not return here.
					intent.putExtra("file_type", 3);
					intent.putExtra("media_url", video.getPath());
					startActivity(intent);
					finish();
				}
			}
		});
    }
    
    @OnClick(R.id.navigation_left_btn) 
    public void doBack(View view){
        onBackPressed();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// 视频列表可能尚未加载完成
		if (videoAdapter != null) {
			videoAdapter.releaseThread();
		}
	}

	class LoadVideosTask extends AsyncTask<Void, Void, List<Video>>{

		@Override
		protected List<Video> doInBackground(Void... params) {
			// Runs on a worker thread, so listing the videos does not block the UI.
			return loadVideos(params);
		}

		@Override
		protected void onPostExecute(List<Video> videos) {
			// A screen left before the list loaded builds no adapter, whose thread would never end.
			if (!isDestroyed()) {
				showVideos(videos);
			}
		}

		/**
		 * 加载视频列表
		 */
		protected List<Video> loadVideos(Void... params) {
			return VideoRecorder.getInstance().listVideos();
		}

		/**
		 * Called from onPostExecute on the UI thread, which is why it may touch the grid and the
		 * dialog directly.
		 */
		protected void showVideos(List<Video> videos) {
			videoList = videos;
			
			videoAdapter = new VideoSelectAdapter(videoList,VideoSelectedActivity.this);
			videoGrid.setAdapter(videoAdapter);
			cancelLoadingDialog();
		}
    }
}
