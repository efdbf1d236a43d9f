/*
 * Builds a post of the kind named by the intent's file_type (2 images, 3 video, 4 audio), shows a
 * preview of its media, and collects a title, content and theme. Images come from the shared
 * AppContext.imgPathList, and the starting theme comes from AppContext.theme. A later
 * ACTION_POST_THEME event can replace that theme. On submit, the post goes to a web view call when
 * themeIfWeb is set. Otherwise it is stored in the database, picked up by UploadPostService, and
 * announced with ACTION_RELEASE_POST.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.AppManager;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.square.adapter.PostImageAdapter;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.service.UploadPostService;
import com.valvivo.read.square.util.AudioPlayer;
import com.valvivo.read.util.ListJoinUtils;
import com.valvivo.read.util.ListSizeUtils;
import com.valvivo.read.util.WebViewUtil;

import de.greenrobot.event.EventBus;

public class CreatePostActivity extends BaseActivity {
	
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.gv_createpost_image)
	GridView imageGrid;
	@ViewInject(R.id.layout_createpost_audio)
	RelativeLayout audioLayout;
	@ViewInject(R.id.layout_createpost_video)
	RelativeLayout videoLayout;
	@ViewInject(R.id.tv_createpost_audio_duration)
	TextView audioDurationView;
	@ViewInject(R.id.iv_createpost_audioplay)
	ImageView audioPlayIcon;
	@ViewInject(R.id.pb_createpost_audio_progress)
	ProgressBar audioProgress;
	@ViewInject(R.id.iv_createpost_video)
	ImageView videoThumb;
	@ViewInject(R.id.et_createpost_title)
	EditText titleEdit;
	@ViewInject(R.id.et_createpost_content)
	EditText contentEdit;
	@ViewInject(R.id.tv_square_theme)
	TextView themeView;
	
	/**
	 * Stays 0 when no theme was preset and none has been chosen; that 0 is sent with the post.
	 */
	private int themeId;
	private CharSequence audioLabel;
	private int userId;
	/**
	 * This value is read again from the intent on every resume. submitPost can lower it to 1 for
	 * an image post with no images.
	 */
	private int fileType;
	/**
	 * 将要上传的中的视频文件路径
	 */
	private String videoPath;
	
	/**
	 * Receives playback updates passed to AudioPlayer.play. Message 1110 sets the bar's max to
	 * arg1 and its progress to arg2. Message 1929 empties the bar and shows the play icon again.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1110:
				audioProgress.setMax(msg.arg1);
				audioProgress.setProgress(msg.arg2);
				break;
			case 1929:
				audioProgress.setProgress(0);
				audioPlayIcon.setSelected(false);
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_post);
		ViewUtils.inject(this);
		userId = AppContext.getInstance().getAccountInfo().getUserid();
		// The layout text is captured once, before initAudio appends anything, so it stays the
		// bare label.
		audioLabel = audioDurationView.getText();
		// A post opened from a theme's page goes to that theme unless another is chosen.
		if(AppContext.theme != null){
			themeId = AppContext.theme.getThemeid();
			themeView.setText(AppContext.theme.getTitle());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running on each resume lets the image grid reflect images added or deleted in the picker
		// and viewer screens opened from here.
		initView();
	}

	private void initView() {
		backButton.setVisibility(View.VISIBLE);
		fileType = getIntent().getIntExtra("file_type", 0);
		switch(fileType){
		case 2:
			//图文
			titleView.setText("图文");
			initImageGrid();
			break;
		case 3:
			//视频
			titleView.setText("视频");
			videoLayout.setVisibility(View.VISIBLE);
			loadVideoThumb();
			break;
		case 4:
			//音频
			titleView.setText("音频");
			audioLayout.setVisibility(View.VISIBLE);
			initAudio();
			break;
		}
		//控制标题的长度不大于24个字符
		titleEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text past 24 characters is cut, so pasting 30 characters keeps the first 24. The
				// delete fires this watcher again, but by then the length is 24 and nothing more
				// happens.
				if(s.toString().length() > 24){
					showToast("标题不能超过24个字！");
					s.delete(24, s.length());
				}
			}
		});
	}
	
	private void initImageGrid(){
		PostImageAdapter adapter = new PostImageAdapter(this, AppContext.imgPathList);
		imageGrid.setAdapter(adapter);
		imageGrid.setVisibility(View.VISIBLE);
		ListSizeUtils.setGridViewHeight(imageGrid, 3, 21, this);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell opens the image picker only while fewer than 9 images are chosen.
				// Every other tap, including the last cell once there are 9, opens the viewer at
				// that position in delete mode.
				if((position == imageGrid.getCount() - 1)
						&& (AppContext.imgPathList.size() < 9)){
					openActivity(ImageSelectedActivity.class);
				}else{
					Intent intent = new Intent(CreatePostActivity.this, ImageScanActivity.class);
					intent.putExtra("type", "type_public_image");
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imglist", AppContext.imgPathList);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initAudio(){
		audioPlayIcon.setSelected(false);
		audioPlayIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(audioPlayIcon.isSelected()){
					audioPlayIcon.setSelected(false);
					AudioPlayer.getInstance().pause();
				}else{
					audioPlayIcon.setSelected(true);
					playAudio();
				}
			}
		});
		
		String formatDuration = getIntent().getStringExtra("media_formatduration");
		// The layout's text is the label in front of the duration; it is set afresh on every resume.
		audioDurationView.setText(audioLabel);
		audioDurationView.append(formatDuration);
	}
	
	private void playAudio(){
		String url = getIntent().getStringExtra("media_url");
		try{
			AudioPlayer.getInstance().play(url, progressHandler);
		}catch(Exception e){
			e.printStackTrace();
			showToast("文件不存在");
			audioPlayIcon.setSelected(false);
		}
	}
	
	private void loadVideoThumb(){
		// Kept in a field because submitPost uses it as the upload path for video posts.
		videoPath = getIntent().getStringExtra("media_url");
		// If the file cannot be decoded, the thumbnail is null and the view shows no image.
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		videoThumb.setImageBitmap(thumbnail);
	}
	
	@OnClick({R.id.navigation_left_btn, R.id.layout_createpost_video, 
		R.id.tv_createpost_sure, R.id.tv_square_theme})
	public void onClick(View view){
		switch(view.getId()){
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		case R.id.layout_createpost_video:
			Intent intent = new Intent(this, VideoPlayActivity.class);
			intent.putExtra("isLocalPlay", true);
			intent.putExtra("media_url", getIntent().getStringExtra("media_url"));
			startActivity(intent);
			break;
		case R.id.tv_createpost_sure:
			submitPost();
			break;
		case R.id.tv_square_theme:
			openActivity(ThemeSelectActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交post类型的话题/阅读
	 */
	private void submitPost(){
		// Both fields are trimmed, so input made only of spaces counts as empty.
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		if("".equals(title)){
			showToast("标题不能为空！");
		}else if("".equals(content)){
			showToast("内容不能为空！");
		}else{
			String path = "";
			String duration = "0";
			int status = 1;
			switch(fileType){
			case 2:
				//图文
				if(AppContext.imgPathList.size() == 0){
					fileType = 1;
					status = 2;
				}else{
					path = ListJoinUtils.join(AppContext.imgPathList);
				}
				break;
			case 3:
				//视频
				path = videoPath;
				break;
			case 4:
				//音频
				path = getIntent().getStringExtra("media_url");
				// media_duration is divided by 1000 with integer division, so 5000 becomes "5" and
				// 5999 also becomes "5".
				duration = (getIntent().getIntExtra("media_duration", 0) / 1000) + "";
				break;
			}
			// In web mode, the ids and type are passed as strings to the web view call, and no
			// database row or upload service is used.
			if(AppContext.getInstance().themeIfWeb){
				//调H5接口
				WebViewUtil.getInstance().handleJoinTheme(
						userId + "", themeId + "", fileType + "", path, title, content);
				AppManager.getAppManager().finishActivity();
			}else{
				Posts post = new Posts(userId, title, content, fileType, path, themeId, duration, status);
				// The post is saved before the upload service starts, so the service can find it.
				// If the save fails, the error is only logged and the service and ACTION_RELEASE_POST
				// still run.
				try {
					DbHelper.getDB(AppContext.getInstance()).save(post);
				} catch (DbException e) {
					e.printStackTrace();
				}
				startService(new Intent(CreatePostActivity.this, UploadPostService.class));
				EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_RELEASE_POST));
				AppManager.getAppManager().finishActivity();
			}
		}
	}
	
	@Override
	public void onEventMainThread(AppEvent event) {
		switch(event.getType()){
		// ACTION_POST_THEME carries the chosen Theme under "theme" and overrides the theme id taken
		// from AppContext.theme.
		case AppEvent.ACTION_POST_THEME://话题选择结果返回
			Theme theme = (Theme) event.getParams().get("theme");
			themeView.setText(theme.getTitle());
			themeId = theme.getThemeid();
			break;
		}
    };
    
    @Override
    public void onPause() {
    	// Pausing playback when the screen is left resets the icon, so the user sees the play
    	// state on return.
    	if(audioPlayIcon.isSelected()){
			audioPlayIcon.setSelected(false);
			AudioPlayer.getInstance().pause();
		}
    	super.onPause();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the shared list means the next post starts with no images carried over.
		AppContext.imgPathList.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelLoadingDialog();
		// The player is not tied to this activity, so it is stopped here to end playback after the
		// screen closes.
		AudioPlayer.getInstance().stop();
		hideSoftInputView();
	}
	
}
