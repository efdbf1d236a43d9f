/*
 * Plays one video in a SurfaceView and drives a play/pause toggle and a progress bar. The video is
 * either a CC video named by the intent's "videoId" or a local file from "media_url".
 * DWMediaPlayer is prepared asynchronously, and the flags prepared, preparing, shouldPlay and
 * pendingResume decide in onPrepared, onResume and startPlayback whether playback starts, so
 * prepareAsync is not issued while one is under way. A Timer checks connectivity every 600 ms: for
 * a remote video it resets the player when the network drops and sends 1110 retries every 5 s once
 * it returns, and while playing it posts AppEvent 101 so onEventMainThread refreshes the progress
 * bar. Destroying the surface resets the player, and recreating it prepares again and resumes at
 * the saved position.
 */
package com.valvivo.read.square.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.valvivo.read.R;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 视频播放
 */
public class VideoPlayFragment extends BaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    /**
     * Created in initPlayer and owned by this fragment until onDestroy resets, releases and nulls
     * it.
     */
    private DWMediaPlayer player;
    //是否播放本地视频
    private boolean isLocalPlay;
    private SurfaceView surfaceView;
    private ProgressBar progressBar, waitProgress;
    private TextView warningText;
    private ImageView mediaStatusView;
    private AudioManager audioManager;
    private int maxVolume, currentVolume;
    private SurfaceHolder surfaceHolder;
    private int videoWidth, videoHeight;
    private String localPath;
    /**
     * Holds three values: null means the user has not chosen yet, and onPrepared then starts
     * playback; true asks for playback and false keeps it paused.
     */
    private Boolean shouldPlay;
    /**
     * prepared holds only from onPrepared until the next reset; preparing blocks a second
     * prepareAsync; pendingResume marks a pause that came before preparation ended;
     * surfaceWasDestroyed makes surfaceCreated prepare again; networkAvailable starts true, so the
     * first connected check schedules no retry.
     */
    private boolean prepared, preparing, pendingResume, surfaceWasDestroyed, networkAvailable = true;
    /**
     * Playback position in milliseconds, taken before each reset and applied by seekTo in
     * onPrepared; 0 means start from the beginning.
     */
    private int savedPosition;
    /**
     * One Timer, so the network check and the retry task run one at a time on its single
     * background thread.
     */
    private Timer timer = new Timer();
    private TimerTask networkCheckTask, retryTask;
    /**
     * 消息句柄
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the two error codes leave this null and fall through to the warning text; every
            // other branch returns first.
            String errorInfo = null;
            if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                errorInfo = "正在转码中";
            } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                errorInfo = "网络异常";
            } else if (1110 == msg.what && !preparing) {
                // A retry while an earlier preparation is still running is dropped.
                showToast("连接中");
                //准备播放
                player.prepareAsync();
                // Cleared in onPrepared; until then further 1110 messages from the retry task
                // reach the final else and are ignored.
                preparing = true;
                return;
            } else if (291 == msg.what) {
                showToast("网络异常");
                prepared = false;
                waitProgress.setVisibility(View.VISIBLE);
                //保存当前播放位置
                savedPosition = player.getCurrentPosition();
                // prepared was cleared above, so once the network returns the retry task keeps
                // sending 1110 until onPrepared runs again.
                player.reset();
                //网络中断时，图标消失
                mediaStatusView.setVisibility(View.GONE);
                return;
            } else {
                // Any other code, including codes forwarded from onError, changes nothing.
                return;
            }
            // For example, NETWORK_ERROR shows "网络异常,请稍后再试！" and hides the spinner.
            warningText.setText(errorInfo + ",请稍后再试！");
            warningText.setVisibility(View.VISIBLE);
            waitProgress.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_play, container, false);
        // The player is built before the surface callbacks can touch it, and the network monitor
        // starts last because its task reads the flags that initPlayer sets.
        bindViews(view);
        initPlayer();
        startNetworkMonitor();
        return view;
    }

    private void bindViews(View view) {
        //媒体状态
        mediaStatusView = (ImageView) view.findViewById(R.id.iv_media_status);
        //是否播放
        mediaStatusView.setSelected(false);
        //播放进度
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        //准备播放等待view
        waitProgress = (ProgressBar) view.findViewById(R.id.pb_mediaplayer_wait);
        //视图
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        // Selected means playing: tapping while selected pauses and sets shouldPlay false, so
        // neither onResume nor onPrepared restarts it; tapping otherwise goes through
        // startPlayback.
        mediaStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaStatusView.isSelected()) {
                    mediaStatusView.setSelected(false);
                    player.pause();
                    shouldPlay = false;
                } else {
                    mediaStatusView.setSelected(true);
                    startPlayback();
                }
            }
        });
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The fragment receives the surface callbacks; the player gets its display and its
        // prepared and completion listeners only in surfaceCreated.
        surfaceHolder.addCallback(this);
        warningText = (TextView) view.findViewById(R.id.tv_mediaplayer_warning);
    }

    /**
     * 初始化播放信息(dc视频id、用户id、加密码密钥)
     */
    private void initPlayer() {
        // The error, size and info listeners are set here; the prepared and completion listeners
        // wait for surfaceCreated.
        prepared = false;
        player = new DWMediaPlayer();
        player.reset();
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        //是否播放本地视频
        isLocalPlay = getActivity().getIntent().getBooleanExtra("isLocalPlay", false);
        try {
            if (!isLocalPlay) {
                String videoId = getActivity().getIntent().getStringExtra("videoId");
                player.setVideoPlayInfo(videoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", getActivity());
                player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION);
            } else {
                localPath = getActivity().getIntent().getStringExtra("media_url");
                // A missing file returns before prepareAsync, so preparing stays false and the
                // player gets no source.
                if (new File(localPath).exists()) {
                    player.setDataSource(localPath);
                } else {
                    showToast("文件不存在,请先录制");
                    return;
                }
            }
            player.prepareAsync();
            preparing = true;
        } catch (IllegalArgumentException e) {
            Log.e("player error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("player error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("player error", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查网络
     */
    private void startNetworkMonitor() {
        //检查网络
        networkCheckTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the activity and connectivity are looked up again on
                // every tick.
                ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A local file needs no network: only a remote video is reset when the network
                // drops and prepared again when it returns.
                if (null != networkInfo && networkInfo.isAvailable()) {
                    // A retry is scheduled only on the tick where the network goes from
                    // unavailable to available: for ticks down, down, up, only the third schedules
                    // one.
                    if (!networkAvailable && !isLocalPlay) {
                        // 启动网络恢复之后的任务
                        retryTask = new TimerTask() {

                            @Override
                            public void run() {
                                if (!prepared) {
                                    messageHandler.sendEmptyMessage(1110);
                                }
                            }
                        };
                        // Fires at once and then every 5000 ms; once prepared it sends nothing,
                        // but it keeps running until the network drops again or onDestroy cancels
                        // it.
                        timer.schedule(retryTask, 0, 5000);
                    }
                    networkAvailable = true;
                } else {
                    // 当网络已经准备完毕以后断开网络链接，则会执行此分支
                    if (prepared && !isLocalPlay) {
                        messageHandler.sendEmptyMessage(291);
                    }
                    networkAvailable = false;
                    // Cancelling stops the repeats; the next reconnection creates a new task.
                    if (null != retryTask) {
                        retryTask.cancel();
                    }
                }
                //播放中时通知刷新进度
                if (shouldPlay != null && shouldPlay) {
                    AppEvent event = new AppEvent(101);
                    EventBus.getDefault().post(event);
                }
            }
        };
        timer.schedule(networkCheckTask, 0, 600);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        if (prepared) {
            player.start();
            shouldPlay = true;
        } else {
            // The spinner is shown until onPrepared hides it. playback itself starts inside
            // onPrepared, and a preparation already under way is not started twice.
            waitProgress.setVisibility(View.VISIBLE);
            shouldPlay = true;
            if (!preparing) {
                player.prepareAsync();
                preparing = true;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears shouldPlay so onResume does not restart the finished video, and returns the bar
        // to 0.
        showToast("播放结束");
        mediaStatusView.setSelected(false);
        progressBar.setProgress(0);
        shouldPlay = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error code travels as Message.what so the handler shows the warning on its own
        // thread; returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        Message msg = new Message();
        msg.what = what;
        // messageHandler is null after onDestroy, so errors that arrive later are dropped.
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        preparing = false;
        waitProgress.setVisibility(View.GONE);
        mediaStatusView.setVisibility(View.VISIBLE);
        //播放进度控制
        progressBar.setMax(player.getDuration());
        //调节视图大小
        adjustVideoSize();
        // The first preparation with shouldPlay null starts playback; after a user pause (false)
        // it stays paused; with pendingResume set, starting waits for onResume.
        if (!pendingResume && (shouldPlay == null || shouldPlay)) {
            player.start();
            shouldPlay = true;
            mediaStatusView.setSelected(true);
        }
        //重置播放位置
        if (savedPosition > 0) {
            // savedPosition is not cleared, so each later preparation seeks back to it again.
            player.seekTo(savedPosition);
        }
    }

    /**
     * 根据窗口大小调整视图尺寸，保证视图填充屏幕
     */
    private void adjustVideoSize() {
        // Scales the surface to fit the display while keeping the video's aspect ratio, then
        // centers it.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        float boxWidth = display.getWidth();
        float boxHeight = display.getHeight();
        float widthRatio = videoWidth / boxWidth;
        float heightRatio = videoHeight / boxHeight;
        // The larger ratio picks the limiting side. A 1280x720 video on a 1080x1920 display gives
        // ratios 1.185 and 0.375, so the surface becomes 1080x608 (720/1.185 = 607.5, rounded up).
        float ratio = Math.max(widthRatio, heightRatio);
        videoWidth = (int) Math.ceil(videoWidth / ratio);
        videoHeight = (int) Math.ceil(videoHeight / ratio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setDisplay(holder);
            // surfaceDestroyed reset the player, so the source must be set again and the player
            // re-prepared. A remote source is not set again here: the CC player looks the video's
            // address up again in prepareAsync.
            if (surfaceWasDestroyed) {
                if (isLocalPlay) {
                    player.setDataSource(localPath);
                }
                player.prepareAsync();
                preparing = true;
            }
        } catch (Exception e) {
            Log.e("videoPlayer", "error", e);
        }
        Log.i("videoPlayer", "surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The position is read only from a prepared player; otherwise the earlier
            // savedPosition is kept.
            if (prepared) {
                savedPosition = player.getCurrentPosition();
            }
            prepared = preparing = false;
            surfaceWasDestroyed = true;
            player.stop();
            // After reset the player has no source, which is why surfaceCreated sets it again and
            // prepares again.
            player.reset();
        }
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            case 101:
                // Runs on the main thread for each 101 event that the timer posts while playing.
                progressBar.setProgress(player.getCurrentPosition());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the fit against the display size after the change, such as a rotation.
        adjustVideoSize();
    }

    @Override
    public void onResume() {
        // For a pause that came during preparation, playback starts here if preparation has
        // finished by now; otherwise only the flag is cleared, so onPrepared's autostart rule
        // applies again.
        if (pendingResume) {
            pendingResume = false;
            if (prepared) player.start();
        } else if (shouldPlay != null && shouldPlay && prepared) {
            player.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (prepared) {
            // Records whether the player was playing, so onResume restores exactly that state.
            shouldPlay = player.isPlaying();
            player.pause();
        } else {
            // The pause arrived during preparation, so onPrepared must not start playback while
            // the fragment is paused.
            pendingResume = true;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread, and queued handler messages such as a pending 1110 are removed
        // before the handler is nulled.
        timer.cancel();
        if (null != retryTask) {
            retryTask.cancel();
        }
        networkCheckTask.cancel();
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        if (null != player) {
            player.reset();
            player.release();
            player = null;
        }
    }
}
