/*
 * Uploads the media of a post or a comment and then publishes it, with the mode read from
 * AppContext.uploadFrom. In "comment" mode the file type and path come from the start intent,
 * while "post" and "web" load the current user's cached Posts row. uploadFile dispatches on file
 * type: 2 uploads images one at a time on a worker thread, 4 uploads audio directly, and 3 hands
 * the path on through ACTION_BIND_VIDEO_SERVICE. Results return as EventBus events in
 * onEventMainThread, which wakes the image worker through the UpYunUploader.class monitor and,
 * once every file is up, calls saveUploadedUrl. That method stores the URL, marks the row state 2
 * and submits according to the mode.
 */
package com.valvivo.read.square.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.me.util.BitmapHelper;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.util.AudioRecorder;
import com.valvivo.read.util.FileUtils;
import com.valvivo.read.util.ListJoinUtils;
import com.valvivo.read.util.UpYunUploader;
import com.valvivo.read.util.WebViewUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 上传post服务
 */
public class UploadPostService extends Service {
    //上传照片时,所有的照片都存放在一个list中
    private List<String> uploadedImageUrls;
    /**
     * Cleared by cancelUpload; the worker reads it after each wake-up and leaves its loop when it
     * is false.
     */
    private boolean uploadingImages;
    //上传线程的唤醒标记,唤醒早于wait时也不会丢失
    private boolean uploadSignalled;
    /**
     * The cached row being uploaded; the upload, save and submit steps all read and change this
     * one instance.
     */
    private Posts post;
    /**
     * Read again on every start command, and result events handled later branch on whatever value
     * it last held.
     */
    private String uploadFrom;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for AppEvent delivery; the check avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("UploadPostService", "onStartCommand");
        // The mode comes from an application-wide field, not from the intent.
        uploadFrom = AppContext.getInstance().uploadFrom;
        if ("comment".equals(uploadFrom)) {
            // A missing file_type gives -1, which uploadFile's default branch ignores.
            uploadCommentFile(intent.getIntExtra("file_type", -1), intent.getStringExtra("file_url"));
        } else if ("post".equals(uploadFrom)) {
            //从数据库中读取
            try {
                // Takes the newest cached post for the current user. If the lookup fails, post
                // stays null or keeps its old value.
                post = DbHelper.getDB(AppContext.getInstance()).findFirst(Selector.from(Posts.class).where("userid", "=",
                        AppContext.getInstance().getAccountInfo().getUserid()).orderBy("_id", true));
            } catch (DbException e) {
                e.printStackTrace();
            }
            uploadPost();
        } else if ("web".equals(uploadFrom)) {
            try {
                // Unlike the "post" branch, this lookup has no ordering, so it takes whichever
                // matching row the query returns first.
                post = DbHelper.getDB(AppContext.getInstance()).findFirst(Posts.class, WhereBuilder.b("userid", "=",
                        AppContext.getInstance().getAccountInfo().getUserid()));
            } catch (DbException e) {
                e.printStackTrace();
            }
            uploadPendingPost();
        }
        // START_STICKY asks the system to recreate the service after its process is killed; the
        // recreated start may carry a null intent.
        return START_STICKY;
    }

    /**
     * 上传准备
     */
    private void uploadPendingPost() {
        // State 2 is set by saveUploadedUrl, so a row in that state already holds its uploaded URL
        // and goes straight to publishing.
        if (post.getState() == 2) {
            //发布帖子
            submitViaWebView();
        } else {
            uploadFile(post.getFile_type(), post.getFile_url());
            // The progress event is posted right after the upload starts; image uploads continue
            // on their own thread.
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_WEB_PROGRESS));
        }
    }

    /**
     * 上传评论文件
     */
    private void uploadCommentFile(int fileType, String fileUrl) {
        uploadFile(fileType, fileUrl);
        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_COMMENT_PROGRESS));
    }

    /**
     * 上传post
     */
    private void uploadPost() {
        if (post.getState() == 2) {
            //发布帖子
            submitPost(post);
        } else {
            int postType = post.getFile_type();
            uploadFile(postType, post.getFile_url());
            Map<Object, Object> map = new HashMap<Object, Object>();
            // Progress starts at 0 for this type; later values come from elsewhere, for example
            // from UploadVideoService for video.
            map.put("square_post_progress", 0);
            map.put("square_post_type", postType);
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_POST_PROGRESS, map));
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(int type, String uri) {
        // A new uploader for each call, configured for this file type.
        final UpYunUploader uploader = new UpYunUploader(type);
        //上传检查
        switch (type) {
            case 2:
                // Multi-image upload runs on a worker thread one image at a time. After each
                // upload the thread waits on UpYunUploader.class until ACTION_UPLOAD_NEXT_IMAGE (success),
                // ACTION_POST_CONTINUE (retry) or ACTION_UPLOAD_STOP (cancel) notifies it.
                uploadingImages = true;
                uploadSignalled = false;
                uploadedImageUrls = new ArrayList<>();
                // Comment uploads fill imgPathList beforehand. Otherwise the list is replaced by
                // the comma-separated URI of the cached post.
                if (!"comment".equals(uploadFrom)) {
                    // imgPathList is static and shared: the worker loop and the completion check
                    // in onEventMainThread both read it.
                    AppContext.imgPathList.clear();
                    // For example, "a.jpg,b.jpg" becomes two entries in that order.
                    Collections.addAll(AppContext.imgPathList, uri.split(","));
                }
                //实时记录总的上传图片个数
                uploader.initTotalImageCount();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The index comes from the uploader's success count, not from i++. After a
                        // failure the count is unchanged, so the same image is sent again when
                        // ACTION_POST_CONTINUE wakes the thread. With three images and one
                        // success, i becomes 1. After the last success the loop ends whether or
                        // not the list has been cleared yet.
                        for (int i = 0; i < AppContext.imgPathList.size(); i = uploader.getUploadedCount()) {
                            // Each image is compressed first, and the compressed copy is the one
                            // uploaded.
                            String compressUrl = BitmapHelper.compressImage(AppContext.imgPathList.get(i));
                            Log.e("UploadPostService", "开始上传第" + (i + 1) + "张");
                            uploader.upload(compressUrl);
                            //指定上传线程阻塞
                            synchronized (UpYunUploader.class) {
                                try {
                                    Log.e("UploadPostService", "线程阻塞");
                                    // The while loop also absorbs spurious wake-ups; the flag is
                                    // reset afterwards so the next image waits for its own signal.
                                    while (!uploadSignalled) {
                                        UpYunUploader.class.wait();
                                    }
                                    uploadSignalled = false;
                                } catch (InterruptedException e) {
                                    // An interrupt ends the wait without a signal, and the loop
                                    // carries on.
                                    e.printStackTrace();
                                }
                            }
                            //当用户点击了取消按钮
                            if (!uploadingImages) {
                                // cancelUpload sets the signal and clears uploadingImages
                                // together, so the woken thread stops here instead of uploading
                                // the next image.
                                break;
                            }
                        }
                    }
                }).start();
                break;
            case 4:
                // Audio is uploaded directly. Success comes back as ACTION_UPLOAD_AUDIO_SUCCESS.
                uploader.upload(uri);
                break;
            case 3:
                //将媒体本地url地址放到广播通知
                Map<Object, Object> map = new HashMap<Object, Object>();
                // Video is not uploaded here. Its local path is only published, and completion
                // arrives as ACTION_UPLOAD_VIDEO_SUCCESS.
                map.put("square_video_local_url", uri);
                // Nothing waits here; the service stays registered for the
                // ACTION_UPLOAD_VIDEO_SUCCESS event that follows.
                EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_BIND_VIDEO_SERVICE, map));
                break;
            default:
                break;
        }
    }

    /**
     * Events arrive on the main thread, and the worker thread only waits, so every change to the
     * upload state happens here.
     */
    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            //重发
            case AppEvent.ACTION_POST_RESEND:
                Log.e("UploadPostService", "帖子重发");
                // Runs again with the current row: state 2 submits again, and any other state
                // uploads the file again.
                uploadPost();
                break;
            //取消
            case AppEvent.ACTION_UPLOAD_STOP:
                cancelUpload();
                break;
            //继续传下一张
            case AppEvent.ACTION_POST_CONTINUE:
                synchronized (UpYunUploader.class) {
                    Log.e("UploadPostService", "线程唤醒,重传上一张");
                    uploadSignalled = true;
                    // A retry sets the signal without changing the success count, so the worker
                    // sends the same image again.
                    UpYunUploader.class.notify();
                }
                break;
            //单张图片传成功,保存url
            case AppEvent.ACTION_UPLOAD_NEXT_IMAGE:
                String url = (String) event.getParams().get("square_image_upyun_urls");
                // URLs are appended in arrival order, which matches the upload order because the
                // images go one at a time.
                uploadedImageUrls.add(url);
                Log.e("UploadPostService", "第" + uploadedImageUrls.size() + "张上传成功");
                synchronized (UpYunUploader.class) {
                    Log.e("UploadPostService", "线程唤醒，传下一张");
                    uploadSignalled = true;
                    UpYunUploader.class.notify();
                }
                // With three images, the third success makes both sizes 3, so the URLs are joined,
                // the shared list is cleared, the compression folder is deleted and the joined
                // value is saved.
                if (uploadedImageUrls.size() == AppContext.imgPathList.size()) {
                    String imgUrls = ListJoinUtils.join(uploadedImageUrls);
                    AppContext.imgPathList.clear();
                    FileUtils.deleteRecursive(new File(AppConfig.SQUARE_IMAGE_COMPRESS));
                    saveUploadedUrl(imgUrls);
                }
                break;
            //音频上传成功
            case AppEvent.ACTION_UPLOAD_AUDIO_SUCCESS:
                String audioUrl = (String) event.getParams().get("square_audio_upyun_url");
                Log.e("audio_url:", audioUrl);
                saveUploadedUrl(audioUrl);
                break;
            case AppEvent.ACTION_UPLOAD_VIDEO_SUCCESS:
                String videoUrl = (String) event.getParams().get("square_video_cc_url");
                Log.e("video_url:", videoUrl);
                // Asks for the video service to be unbound before the URL is saved.
                EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UNBIND_VIDEO_SERVICE));
                saveUploadedUrl(videoUrl);
                break;
        }
    }

    /**
     * 保存已经上传好的url
     *
     * @param uploadedUrl 上传到又拍云服务器的url;包括cc服务器的url
     */
    private void saveUploadedUrl(String uploadedUrl) {
        // Setting state 2 before the database write means a resend through ACTION_POST_RESEND submits the
        // post instead of uploading again.
        if (!"comment".equals(uploadFrom)) {
            // Comment uploads never touch the database; "post" and "web" rows store the URL first.
            post.setFile_url(uploadedUrl);
            post.setState(2);
            try {
                DbHelper.getDB(AppContext.getInstance()).update(post);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Each mode publishes differently; for "comment" the URL is passed on in the event's
        // "file_url" entry.
        if ("post".equals(uploadFrom)) {
            //发布帖子
            submitPost(post);
        } else if ("comment".equals(uploadFrom)) {
            //发布评论的确认上传事件
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put("file_url", uploadedUrl);
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_FILE_SUCCESS, map));
        } else if ("web".equals(uploadFrom)) {
            // The "web" path publishes through the web view helper and then signals completion
            // with ACTION_UPLOAD_FILE_SUCCESS without a URL.
            post.setFile_url(uploadedUrl);
            //发布专题
            submitViaWebView();
            EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_UPLOAD_FILE_SUCCESS));
        }
    }

    /**
     * 上传post
     */
    private void submitPost(final Posts posts) {
        // createPost replies through the listener. On success it refreshes the list, deletes
        // recordings for audio posts and clears the user's cached rows. On failure it posts
        // ACTION_PUBLISH_POST_FAIL, marked as theme or square by whether AppContext.theme is set.
        PostApi.getInstance().createPost(posts, new AppRequestListener() {
            @Override
            public void onAppRequest(int errorCode, String errorMsg, Object returnData) {
                if (errorCode == 0) {
                    //发送广播
                    Map<Object, Object> map = new HashMap<Object, Object>();
                    map.put("square_refresh_page", "square_refresh_entiresquare_refresh_release");
                    EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_REFRESH_POSTLIST, map));
                    //如果是录音,则删除所有的录音文件
                    if (posts.getFile_type() == 4) {
                        AudioRecorder.getInstance().deleteAllFiles();
                    }
                    //清除刚才的临时帖子缓存
                    WhereBuilder where = WhereBuilder.b("userid", "=", posts.getUserid());
                    try {
                        // Deletes every cached Posts row of this user, not only the one just
                        // published.
                        DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, where);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    //发布失败
                    Map<Object, Object> map = new HashMap<Object, Object>();
                    if (AppContext.theme != null) {
                        //专题
                        map.put("square_create_post_user", "square_create_post_theme");
                    } else {
                        //广场
                        map.put("square_create_post_user", "square_create_post_square");
                    }
                    EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_PUBLISH_POST_FAIL, map));
                }
                // Runs after either outcome, so the service ends once the server has answered.
                stopSelf();
            }
        });
    }

    /**
     * 发布专题
     */
    private void submitViaWebView() {
        // The ids and the file type become strings by concatenation with "". The helper is called
        // without waiting for a result, and the cached rows are deleted right after.
        WebViewUtil.getInstance().
                handleJoinTheme(post.getUserid() + "", post.getThemeid() + "", post.getFile_type() + "",
                        post.getFile_url(), post.getTitle(), post.getContents());
        //发送广播
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("square_refresh_page", "square_refresh_release");
        EventBus.getDefault().post(new AppEvent(AppEvent.ACTION_REFRESH_POSTLIST, map));
        //如果是录音,则删除所有的录音文件
        if (post.getFile_type() == 4) {
            AudioRecorder.getInstance().deleteAllFiles();
        }
        //清除刚才的临时帖子缓存
        WhereBuilder where = WhereBuilder.b("userid", "=", post.getUserid());
        try {
            DbHelper.getDB(AppContext.getInstance()).delete(Posts.class, where);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 取消上传
     */
    private void cancelUpload() {
        // Both fields change under the monitor the worker waits on, so once woken it sees
        // uploadingImages false and breaks out.
        synchronized (UpYunUploader.class) {
            Log.e("UploadPostService", "线程唤醒,销毁");
            uploadSignalled = true;
            UpYunUploader.class.notify();
            uploadingImages = false;
        }
    }
}
