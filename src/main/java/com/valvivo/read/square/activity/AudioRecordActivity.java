/*
 * Runs a tap-driven recording screen whose int state field selects what the next tap on the record
 * button does: 2 starts recording, 3 stops at the three-second minimum, and 1 resets the screen to
 * idle and moves state back to 2. AudioRecorder captures the sound and RecordTimer counts the
 * elapsed time; both are reached through static calls, so they are not owned by this screen, which
 * must discard and reset them itself. After a stop, the left button throws the take away. The
 * right button merges the segments and hands the file on according to AppContext.uploadFrom.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.square.util.AudioRecorder;
import com.valvivo.read.square.util.RecordTimer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:  录制音频
 * 
 */
public class AudioRecordActivity extends BaseActivity{
	
	@ViewInject(R.id.navigation_left_btn)
	ImageView backButton;
	@ViewInject(R.id.navigation_title)
	TextView titleView;
	@ViewInject(R.id.iv_audiorecord_voice)
	ImageView voiceIcon;
	@ViewInject(R.id.tv_audiorecord_duration)
	TextView durationView;
	@ViewInject(R.id.iv_audiorecord_record)
	ImageView recordIcon;
	@ViewInject(R.id.tv_audiorecord_record)
	TextView recordText;
	@ViewInject(R.id.iv_audiorecord_left)
	ImageView leftIcon;
	@ViewInject(R.id.tv_audiorecord_left)
	TextView leftText;
	@ViewInject(R.id.iv_audiorecord_right)
	ImageView rightIcon;
	@ViewInject(R.id.tv_audiorecord_right)
	TextView rightText;
	
	/**
	 * 当前录制音频的状态
	 * 默认为初始状态
	 */
	private int state = 2;
	/**
	 * 录制的音频时长
	 */
	private int duration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("音频");
	}

	/**
	 * The left and right buttons are only selected after a stop, in case 3 of switchRecordState or
	 * in onPause, so taps on them before that do nothing.
	 */
	@OnClick({R.id.navigation_left_btn, R.id.iv_audiorecord_record,
		R.id.iv_audiorecord_left, R.id.iv_audiorecord_right})
	public void onClick(View view){
		switch(view.getId()){
		case R.id.navigation_left_btn:
			onBackPressed();
			break;
		case R.id.iv_audiorecord_record:
			switchRecordState();
			break;
		case R.id.iv_audiorecord_left:
			// Discarding the segments and zeroing the timer first means the next recording starts
			// from 0 seconds; state 1 then makes switchRecordState redraw the idle screen and
			// leave state at 2.
			if(leftIcon.isSelected()){
				AudioRecorder.getInstance().discardAll();
				RecordTimer.reset();
				state = 1;
				switchRecordState();
			}
			break;
		case R.id.iv_audiorecord_right:
			if(rightIcon.isSelected()){
				// uploadFrom is read from the application-wide context, so whichever screen opened
				// this one must have set it beforehand.
				String uploadFrom = AppContext.getInstance().uploadFrom;
				String mediaPath = AudioRecorder.getInstance().mergeSegments();
				// The formatted duration is taken from the on-screen text that the timer loop last
				// wrote, not recomputed from the timer.
				String formatDuration = durationView.getText().toString();
				// With "post" or "web" the recording opens the post editor as file type 4. With
				// "comment" it is posted as ACTION_COMMENT_AUDIO_OK instead. With any other value it
				// is dropped and the screen just closes.
				if("post".equals(uploadFrom) || "web".equals(uploadFrom)){
					Intent intent = new Intent(this, CreatePostActivity.class);
					intent.putExtra("file_type", 4);
					intent.putExtra("media_formatduration", formatDuration);
					intent.putExtra("media_duration", duration);
					intent.putExtra("media_url", mediaPath);
					startActivity(intent);
				}else if("comment".equals(uploadFrom)){
					Map<Object, Object> map = new HashMap<Object, Object>();
					map.put("media_url", mediaPath);
					map.put("media_duration", duration);
					EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_COMMENT_AUDIO_OK, map));
				}
				finish();
			}
			
			break;
		}
	}
	
	/**
	 * Each case redraws the screen for its step and then sets the state that the next tap will
	 * handle. Case 1 is only reached through direct calls with state forced to 1, after a discard
	 * or a failed start.
	 */
	private void switchRecordState(){
		switch(state){
		case 1:
			durationView.setVisibility(View.INVISIBLE);
			recordIcon.setImageResource(R.drawable.square_icon_audiorecord_record1);
			recordText.setText("点击录制");
			leftIcon.setVisibility(View.INVISIBLE);
			leftText.setVisibility(View.INVISIBLE);
			rightIcon.setVisibility(View.INVISIBLE);
			rightText.setVisibility(View.INVISIBLE);
			state = 2;
			break;
			
		case 2:
			durationView.setVisibility(View.VISIBLE);
			recordIcon.setImageResource(R.drawable.square_icon_audiorecord_record2);
			recordText.setText("正在录制");
			leftIcon.setVisibility(View.VISIBLE);
			leftIcon.setSelected(false);
			leftText.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setSelected(false);
			rightText.setVisibility(View.VISIBLE);
			// If the recorder cannot start, the buttons just shown are hidden again by recursing
			// with state 1, which leaves state at 2 so the next tap retries.
			if(!AudioRecorder.getInstance().startRecording()){
				showToast("录制失败");
				state = 1;
				switchRecordState();
				break;
			}
			startTimer();
			state = 3;
			break;
			
		case 3:
			// Below the minimum the recording keeps running and the state stays 3, so the user can
			// tap again later.
			if(RecordTimer.isMinimumReached()){
				voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice0);
				recordIcon.setImageResource(R.drawable.square_icon_audiorecord_record3);
				recordText.setText("录制完成");
				leftIcon.setSelected(true);
				rightIcon.setSelected(true);
				AudioRecorder.getInstance().pauseRecording();
				RecordTimer.pause();
				// duration is RecordTimer.getHundredths() times 10; for example a getHundredths() of 50
				// stores 500. This int is passed on as media_duration.
				duration = RecordTimer.getHundredths() * 10;
				state = 3;
			}else{
				showToast("至少录制3秒");
			}
			break;
		}
	}
	
	/**
	 * Polls every 10 ms on the main thread. Each tick adds the wall-clock time since the previous
	 * tick, so a tick that runs 13 ms late still adds 13 ms rather than 10.
	 */
	private void startTimer(){
		RecordTimer.start();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {
				long newTime = System.currentTimeMillis();
				// Once RecordTimer is paused, the runnable stops re-posting itself and the loop
				// ends; a new start creates a fresh loop.
				if(RecordTimer.isRunning()){
					RecordTimer.addElapsed(newTime - startTime);
					startTime = newTime;
					durationView.setText(RecordTimer.formatSeconds());
					// 更新声音图标
					updateVoiceIcon(AudioRecorder.getInstance().getAmplitude());
					handler.postDelayed(this, 10);
				}
			}
		}, 10);
	}
	
	/**
	 * Amplitude levels 0 to 10 each select one drawable; any other value leaves the current icon
	 * as it is.
	 */
	private void updateVoiceIcon(int level){
		switch(level){
		case 0:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice0);
			break;
		case 1:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice1);
			break;
		case 2:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice2);
			break;
		case 3:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice3);
			break;
		case 4:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice4);
			break;
		case 5:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice5);
			break;
		case 6:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice6);
			break;
		case 7:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice7);
			break;
		case 8:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice8);
			break;
		case 9:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice9);
			break;
		case 10:
			voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice10);
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Before the first tap (state 2) nothing is recording, so the screen stays ready to record.
		if(state != 3){
			return;
		}
		// While recording (state 3), leaving the screen stops the take just as a stop tap would,
		// but without the three-second check, so a shorter recording can still be sent.
		voiceIcon.setImageResource(R.drawable.square_icon_audiorecord_voice0);
		recordIcon.setImageResource(R.drawable.square_icon_audiorecord_record3);
		leftIcon.setSelected(true);
		rightIcon.setSelected(true);
		AudioRecorder.getInstance().pauseRecording();
		RecordTimer.pause();
		duration = RecordTimer.getHundredths() * 10;
		state = 3;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the recorder and timer outlive this activity, their segments and count are
		// cleared here so the next visit starts empty.
		AudioRecorder.getInstance().discardAll();
		RecordTimer.pause();
		RecordTimer.reset();
	}
	
}
