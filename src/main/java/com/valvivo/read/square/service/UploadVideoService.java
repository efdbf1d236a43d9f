/*
 * Wraps the CC Uploader for a single video in a bound service. onBind builds a VideoInfo from the
 * intent's title, tag, desc and filePath extras and creates the uploader, and UploadBinder starts,
 * resumes or cancels it. The listener turns progress into ACTION_POST_PROGRESS percentages with
 * type 3, and turns FINISH into ACTION_UPLOAD_VIDEO_SUCCESS carrying the last video id seen in
 * progress. Exceptions become ACTION_SQUARE_UPLOAD_EXCEPTION. An ACTION_POST_CONTINUE event from
 * EventBus starts the uploader again.
 */
package com.valvivo.read.square.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.upload.UploadListener;
import com.bokecc.sdk.mobile.upload.Uploader;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.valvivo.read.common.entity.AppEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传服务类.<br>
 * 创建上传对象，设置上传信息。
 */
public class UploadVideoService extends Service {

    private String logTag = "UploadVideoService";
    /**
     * null until onBind receives a non-null intent; each such bind replaces it.
     */
    private Uploader uploader;
    private VideoInfo videoInfo;
    private UploadBinder binder = new UploadBinder();
    private boolean cancelled;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("UploadVideoService", "onBind");
        // Without an intent no uploader is made, and both binder methods then do nothing because
        // they check for null.
        if (intent == null) {
            return binder;
        }
        videoInfo = new VideoInfo();
        videoInfo.setTitle(intent.getStringExtra("title"));
        videoInfo.setTags(intent.getStringExtra("tag"));
        videoInfo.setDescription(intent.getStringExtra("desc"));
        videoInfo.setFilePath(intent.getStringExtra("filePath"));
        videoInfo.setUserId("YOUR_CC_USER_ID");
        videoInfo.setNotifyUrl("http://www.example.com");
        uploader = new Uploader(videoInfo, "YOUR_CC_API_KEY");
        uploader.setUploadListener(uploadListener);
        return binder;
    }

    /**
     * 上传监听.
     */
    public UploadListener uploadListener = new UploadListener() {
        // The video id from the most recent progress callback; FINISH reports it, so it stays null
        // if no progress came first.
        private String currentUrl = null;
        Intent uploadIntent = new Intent("action_upload_video");

        @Override
        public void handleProcess(long bytesRead, long contentLength, String videoId) {
            currentUrl = videoId;
            Map<Object, Object> map = new HashMap<Object, Object>();
            // Multiplies as long before dividing, and integer division rounds down: 5,000,000 of
            // 20,000,000 bytes gives 25.
            map.put("square_post_progress", (int) (100 * bytesRead / contentLength));
            map.put("square_post_type", 3);
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_PROGRESS, map));
            Log.e("progress", "" + bytesRead + "/" + contentLength);
        }

        @Override
        public void handleException(DreamwinException exception, int status) {
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_SQUARE_UPLOAD_EXCEPTION));
        }

        @Override
        public void handleStatus(VideoInfo videoInfo, int status) {
            // FINISH is handled as finished and UPLOAD as uploading. Other status values are ignored.
            if (status == Uploader.FINISH) {
                Log.i(logTag, "Uploader.FINISH");
                //将视频上传到cc服务器的url保存本地,并上传网站服务器
                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put("square_video_cc_url", currentUrl);
                EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_VIDEO_SUCCESS, map));
            } else if (status == Uploader.UPLOAD) {
                Log.i(logTag, "Uploader.UPLOAD");
                //显示暂停按钮
                uploadIntent.putExtra("upload_media_status", 0);
                sendBroadcast(uploadIntent);
            }
        }

        @Override
        public void handleCancel(String videoid) {
            Log.e(logTag, "uploadCancel");
        }
    };

    @Override
    public void onCreate() {
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering lets onEventMainThread receive ACTION_POST_CONTINUE on the main thread.
            EventBus.getDefault().register(this);
        }
        super.onCreate();
    }

    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            case AppEvent.ACTION_POST_CONTINUE:
                Log.e(logTag, "续传");
                // ACTION_POST_CONTINUE is also posted for image retries. This call has no uploader null check,
                // so it throws whenever the event arrives while no uploader exists.
                uploader.start();
                break;
        }
    }


    public class UploadBinder extends Binder {
        /**
         * 开始上传
         */
        public void startUpload() {
            Log.e(logTag, "开始上传");
            if (uploader != null) {
                // WAIT is treated as not yet started and PAUSE as paused. Other statuses leave the
                // upload unchanged.
                if (uploader.getStatus() == Uploader.WAIT) {
                    uploader.start();
                } else if (uploader.getStatus() == Uploader.PAUSE) {
                    uploader.resume();
                }
            }
        }

        /**
         * 取消上传，删除后台上传线程。
         */
        public void cancelUploadTask() {
            if (uploader != null) {
                uploader.cancel();
                cancelled = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running upload when the service is destroyed; with no uploader this does
        // nothing.
        binder.cancelUploadTask();
        //反注册
        if (EventBus.getDefault().isRegistered(UploadVideoService.this)) {
            EventBus.getDefault().unregister(UploadVideoService.this);
        }
    }
}
