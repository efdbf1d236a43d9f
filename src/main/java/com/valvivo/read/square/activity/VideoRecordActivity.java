/*
 * Records short videos from a camera preview through the shared VideoRecorder and the static
 * RecordTimer, driven by a three-step state in recordState. The camera opens in onStart, its
 * preview starts once the surface exists and it is released when the surface is destroyed. The
 * middle button advances the state: pre-record, recording, then stopped. The left button discards
 * the take, and the right button either opens the local video picker or hands the current path to
 * CreatePostActivity. A main-thread runnable polls the timer every 100 ms, updating the label and
 * progress and forcing a stop at 30 seconds. Pausing, back and destroy stop, discard or reset the
 * shared recorder and timer.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.util.RecordTimer;
import com.valvivo.read.square.util.VideoRecorder;
import com.valvivo.read.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoRecordActivity extends BaseActivity implements SurfaceHolder.Callback {

    @ViewInject(R.id.navigation_left_btn)
    ImageView leftButtonView;
    @ViewInject(R.id.navigation_title)
    TextView title;
    @ViewInject(R.id.iv_video_record_left)
    ImageView leftIcon;
    @ViewInject(R.id.iv_video_record_middle)
    ImageView middleIcon;
    @ViewInject(R.id.iv_video_record_right)
    ImageView rightIcon;
    @ViewInject(R.id.tv_video_record_left)
    TextView leftLabel;
    @ViewInject(R.id.tv_video_record_middle)
    TextView middleLabel;
    @ViewInject(R.id.tv_video_record_right)
    TextView rightLabel;
    @ViewInject(R.id.tv_video_record_maxduration)
    TextView maxDurationLabel;
    @ViewInject(R.id.pb_createpost_video_progress)
    ProgressBar progressBar;

    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private SharedPreferences preferences;
    private Camera.Parameters cameraParams;
    /**
     * Starting at 2 means the first middle tap begins recording.
     */
    private int recordState = 2;    // 中间按钮下一步操作  1: 回到预录制   2： 开始录制    3： 停止录制
    /**
     * Stays true until a recording actually starts, and decides whether the right button opens the
     * local picker or finishes the take.
     */
    private boolean localMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened on each onStart; surfaceCreated then attaches the preview, and surfaceDestroyed
        // releases the camera again.
        openCamera();
    }

    private void initViews() {
        leftButtonView.setVisibility(View.VISIBLE);
        leftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setText("视频");
        // Progress units match RecordTimer.getHundredths, so 3000 is the 30-second limit.
        progressBar.setMax(30 * 100);           //修改progressBar最大长度



        //视频录制部分
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceView.setClickable(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    private void openCamera() {
        camera = tryOpenCamera();
        if (camera != null) {
            // 90 degrees rotates the preview for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.lock();
            configureCamera();
        }
    }

    private Camera tryOpenCamera() {
        Camera camera = null;

        try {
            // Camera.open() takes the first back-facing camera; any failure is swallowed, leaving
            // null, and openCamera then skips configuration.
            camera = Camera.open();
        } catch (Exception e) {

        }

        return camera;
    }

    private void configureCamera() {

        cameraParams = camera.getParameters();

        // The recorder's CamcorderProfile supplies the frame size and frame rate used for the
        // preview.
        CamcorderProfile profile = VideoRecorder.getInstance().getProfile();

        cameraParams.setPreviewSize(profile.videoFrameHeight, profile.videoFrameHeight);
        cameraParams.setPreviewFrameRate(profile.videoFrameRate);

        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // Stored preference values are applied only when the camera lists them as supported;
        // otherwise the camera keeps its default.
        String whiteBalance = preferences.getString("pref_camera_whitebalance_key", "auto");
        if (isSupported(whiteBalance, cameraParams.getSupportedWhiteBalance())) {
            cameraParams.setWhiteBalance(whiteBalance);
        }

        String colorEffect = preferences.getString("pref_camera_coloreffect_key", "none");
        if (isSupported(colorEffect, cameraParams.getSupportedColorEffects())) {
            cameraParams.setColorEffect(colorEffect);
        }

        try {
            // A rejected parameter set is only logged, leaving the camera on its previous
            // settings.
            camera.setParameters(cameraParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean isSupported(String value, List<String> supported) {
        // A null list from the camera counts as unsupported.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    @OnClick({R.id.navigation_left_btn, R.id.iv_video_record_middle, R.id.iv_video_record_right,
            R.id.surfaceview, R.id.iv_video_record_left})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                // The unfinished file is deleted before discardAll clears the recorder, so nothing
                // from this take remains.
                File file = new File(VideoRecorder.getInstance().getCurrentPath());
                if (file.exists()) {
                    file.delete();
                }
                VideoRecorder.getInstance().discardAll();
                finish();
                break;
            case R.id.surfaceview:
                // A tap on the preview re-applies auto focus through a fresh setParameters call.
                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(cameraParams);
                break;
            case R.id.iv_video_record_middle:
                advanceState();
                break;
            case R.id.iv_video_record_right:
                if (localMode) {
                    openActivity(VideoSelectedActivity.class);
                } else {
                    // The right icon is selected only after a segment has been stopped, by a
                    // successful stop in state 3 or by onPause, so finishing acts only on a
                    // stopped take.
                    if (rightIcon.isSelected()) {
                        try {
                            showLoadingDialog("处理中。。。");
                            String videoPath = VideoRecorder.getInstance().getCurrentPath();
                            Intent media = new Intent(this, CreatePostActivity.class);
                            media.putExtra("file_type", 3);
                            media.putExtra("media_url", videoPath);
                            startActivity(media);
                            // The loading dialog is opened and cancelled within the same call.
                            cancelLoadingDialog();
                            FileUtil.scanFile(videoPath);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("视频合并失败");
                        }
                    }
                }
                break;
            case R.id.iv_video_record_left:
                // Selected only after a stop; it zeroes the timer and progress, then runs state 1
                // to restore the pre-record layout and leave recordState at 2.
                if (leftIcon.isSelected()) {
                    RecordTimer.reset();
                    progressBar.setProgress(0);
                    recordState = 1;
                    advanceState();
                    localMode = true;
                    File videoFile = new File(VideoRecorder.getInstance().getCurrentPath());
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                }
                break;
        }
    }

    /**
     * Traced transitions: 2 starts recording and moves to 3; 3 stops a segment once the minimum is
     * reached and stays at 3; 1 resets the layout and moves to 2.
     */
    private void advanceState() {
        switch (recordState) {
            case 1:
                leftIcon.setVisibility(View.INVISIBLE);
                leftLabel.setVisibility(View.INVISIBLE);
                middleIcon.setImageResource(R.drawable.square_icon_video_prerecord);
                middleLabel.setText("点击录制");
                rightIcon.setImageResource(R.drawable.square_icon_local_video);
                rightLabel.setText("本地视频");
                maxDurationLabel.setVisibility(View.INVISIBLE);
                recordState = 2;
                break;
            case 2:
                middleIcon.setImageResource(R.drawable.square_icon_video_recording);
                leftIcon.setVisibility(View.VISIBLE);
                leftIcon.setSelected(false);
                leftLabel.setVisibility(View.VISIBLE);
                rightIcon.setImageResource(R.drawable.selector_media_record_select);
                rightIcon.setSelected(false);
                rightLabel.setText("完成");
                maxDurationLabel.setVisibility(View.VISIBLE);

                // If the recorder cannot start, state 1 is replayed to undo the recording layout,
                // ending at state 2 again.
                if (!VideoRecorder.getInstance().startRecording(camera, surfaceHolder)) {
                    showToast("录制失败");
                    recordState = 1;
                    advanceState();
                    break;
                }
                startProgressTimer();
                recordState = 3;
                localMode = false;
                break;
            case 3:
                // Before the minimum, the tap only shows a toast, and recording continues.
                if (!RecordTimer.isMinimumReached()) {
                    showToast("至少录制3秒");
                } else {
                    VideoRecorder.getInstance().stopSegment();
                    RecordTimer.pause();
                    if (RecordTimer.getHundredths() < 30 * 100) {
                        recordState = 3;
                    } else {
                        recordState = 3;
                        // This branch is reached when the polling runnable forces the stop at 3000
                        // hundredths.
                        showToast("最多录制30秒！");
                    }
                    middleIcon.setImageResource(R.drawable.square_icon_video_afterrecord);
                    // Selecting both icons enables discard on the left and finish on the right.
                    leftIcon.setSelected(true);
                    rightIcon.setSelected(true);
                }
                break;
        }
    }

    private void startProgressTimer() {
        RecordTimer.start();
        // The handler is created on the UI thread from a click, so the runnable may update views
        // directly.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // lastTick starts when the runnable is created, and each run adds only the time since
            // the previous run.
            long lastTick = System.currentTimeMillis();

            @Override
            public void run() {
                long nowTick = System.currentTimeMillis();
                // Once the timer stops running, the runnable is not re-posted and the loop ends; a
                // new recording starts a new one.
                if (RecordTimer.isRunning()) {
                    RecordTimer.addElapsed(nowTick - lastTick);
                    lastTick = nowTick;

                    middleLabel.setText(RecordTimer.formatSeconds());

                    int hundredths = RecordTimer.getHundredths();
                    // A reading such as 3005 is clamped to 3000, and the forced state-3 step stops
                    // the segment and pauses the timer, so the next run ends the loop.
                    if (hundredths >= 30 * 100) {
                        hundredths = 30 * 100;
                        middleLabel.setText("30'00");
                        recordState = 3;
                        advanceState();
                    }
                    progressBar.setProgress(hundredths);
                    // Re-posted every 100 ms; the first run comes after 10 ms.
                    handler.postDelayed(this, 100);
                }
            }
        }, 10);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can only start once the surface exists; with no camera, startPreview does
        // nothing.
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //surface&camera销毁时调用
        releaseCamera();
    }

    /**
     * 开始预览
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException ex) {
            Log.e("exception", ex.getMessage());
        }
    }

    private void releaseCamera() {
        // The null check and the reset to null make a second release call do nothing.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The segment is stopped on every pause; if the timer was running, the screen switches to
        // the same stopped layout that state 3 shows.
        VideoRecorder.getInstance().stopSegment();

        if (RecordTimer.isRunning()) {
            RecordTimer.pause();
            recordState = 3;
            middleIcon.setImageResource(R.drawable.square_icon_video_afterrecord);
            leftIcon.setSelected(true);
            rightIcon.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, then any current file is deleted and the recorder
        // discards its segments.
        super.onBackPressed();
        if (VideoRecorder.getInstance().getCurrentPath() != null) {
            File file = new File(VideoRecorder.getInstance().getCurrentPath());
            if (file.exists()) {
                file.delete();
            }
            VideoRecorder.getInstance().discardAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is static, so it is paused and reset here so the next launch starts from zero.
        RecordTimer.pause();
        RecordTimer.reset();
    }
}
