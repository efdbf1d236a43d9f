package com.valvivo.read.square.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

/**
 * 使用单例模式,底层用MediaPlayer实现
 *
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
	
	private MediaPlayer player;
	private String currentSource;
	private boolean playing, prepared;
	private Handler listener;

	
	private static AudioPlayer instance;
	
	/**
	 * 获取该类唯一实例
	 */
	public static AudioPlayer getInstance(){
		if(instance==null){
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	/**
	 * 播放音频
	 * @param source 本地路径或者网络地址
	 * @param listener 接收播放进度和状态消息的Handler
	 */
	public void play(String source,Handler listener) throws Exception{
		// 如果需要切换资源
		if(!source.equals(currentSource)||this.listener!=listener){
			// Switching to a different source or a different Handler tears down the current
			// player, so the branch below always builds a fresh one for the new pair.
			stop();
		}
		this.listener = listener;
		// A surviving player means the same source and Handler were paused, so playback resumes
		// instead of re-preparing; while it is still preparing, onPrepared starts it.
		if(player==null){
			player = new MediaPlayer();
			player.setDataSource(source);
			currentSource = source;
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);		
			// Preparation is asynchronous; playback and progress updates begin only in onPrepared.
			player.prepareAsync();
		}else if(prepared){
			player.start();
			startProgressUpdates();
		}
	}
	
	/**
	 * 准备好播放触发的事件
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// 准备好开始播放
		prepared = true;
		player.start();
		startProgressUpdates();
	}

	/**
	 * 播放完毕的事件处理
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is released before the listener hears code 1929, so a listener that calls
		// play again gets a fresh player.
		releasePlayer();
		listener.sendEmptyMessage(1929);
	}
	
	/**
	 * 开始进度更新
	 */
	private void startProgressUpdates() {
		playing = true;
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing playing from pause, stop or release ends the 100 ms polling loop at its
				// next tick.
				if (playing) {
					sendProgress();
					handler.postDelayed(this, 100);
				}
			}
		}, 100);
	}
	
	/**
	 * 发送播放进度给进度监听器
	 */
	private void sendProgress(){
		Message msg = listener.obtainMessage();
		msg.what = 1110;
		msg.arg1 = player.getDuration();
		msg.arg2 = player.getCurrentPosition();
		listener.sendMessage(msg);
	}
	
	/**
	 * 释放播放器资源
	 */
	private void releasePlayer(){
		// Also a player that failed before it was prepared, so the next play builds a fresh one.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			playing = prepared = false;
		}
	}
	
	/**
	 * 暂停播放操作
	 */
	public void pause() {
		if (playing) {
			player.pause();
			playing = false;
		}
	}

	/**
	 * 停止播放操作
	 */
	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			playing = prepared = false;
		}
	}
	
	/**
	 * 播放错误
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			// Only MEDIA_ERROR_UNKNOWN is forwarded, as code 273; returning false lets MediaPlayer
			// also call onCompletion.
			listener.sendEmptyMessage(273);
		}
		return false;
	}

}
