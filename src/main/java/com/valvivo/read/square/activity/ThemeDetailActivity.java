/*
 * Shows a theme's detail fragment and, from its join button, a full-screen popup that starts an
 * image post, an audio recording or a video recording. The video path goes through the Qupai
 * record page with request code 10001. Any successful activity result is then treated as a
 * recording: the video and its first thumbnail are moved to the fixed AppConfig paths, the draft
 * is deleted and CreatePostActivity opens with file_type 3. The join tap also sets
 * AppContext.uploadFrom to "post", and the first video launch clears AppConfig.isGuideShow.
 */
package com.valvivo.read.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.google.common.io.Files;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.square.entity.RecordResult;
import com.valvivo.read.square.fragment.ThemeDetailFragment;
import com.valvivo.read.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class ThemeDetailActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView leftButtonView;
    @ViewInject(R.id.navigation_title)
    TextView title;

    /**
     * Created on the first join tap and reused afterwards, so its listeners are attached only
     * once.
     */
    private PopupWindow popupWindow;        //弹出窗口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        ViewUtils.inject(this);
        initViews();
    }

    private void initViews() {
        leftButtonView.setVisibility(View.VISIBLE);
        title.setText("主题详情");
        showFragment();
    }

    private void showFragment() {
        // After a configuration change the manager has restored the fragment; a new one is added
        // only to an empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_themedetail_container) != null) {
            return;
        }
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // cost that the add may not be restored.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_themedetail_container, fragment).
                show(fragment).commitAllowingStateLoss();
    }

    @OnClick({R.id.navigation_left_btn, R.id.tv_themedetail_join})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            case R.id.tv_themedetail_join:
                showPopupWindow();
                // Set on every join tap, before any popup choice is made, including a tap that
                // closes the popup.
                AppContext.getInstance().uploadFrom = "post";
                break;
        }
    }

    private void showPopupWindow() {
        if (popupWindow == null) {
            View contentView = View.inflate(this, R.layout.popupwindow_square, null);
            // The popup fills the screen and is not focusable, so dismissal relies on the outside
            // view's listener rather than the window's own outside-touch handling.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

            TextView tvPicture = (TextView) contentView.findViewById(R.id.tv_square_picture);
            TextView tvAudio = (TextView) contentView.findViewById(R.id.tv_square_audio);
            TextView tvVideo = (TextView) contentView.findViewById(R.id.tv_square_video);
            // This view covers the area around the menu options; tapping it is how the full-screen
            // popup closes.
            View viewOutSide = contentView.findViewById(R.id.view_square_popup_outside);

            tvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent media = new Intent(ThemeDetailActivity.this, CreatePostActivity.class);
                    media.putExtra("file_type", 2);         // 2 is image
                    startActivity(media);
                    popupWindow.dismiss();
                }
            });
            tvAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent audio = new Intent(ThemeDetailActivity.this, AudioRecordActivity.class);
                    startActivity(audio);
                    popupWindow.dismiss();
                }
            });
            tvVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoRecord();
                    popupWindow.dismiss();
                }
            });
            viewOutSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        // A second join tap while the popup is open closes it instead of showing it again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(title, 0, 0); // 在标题下方显示
        }
    }

    private void startVideoRecord() {
        // Request code 10001 identifies the Qupai record page, and the guide flag decides whether
        // its guide appears.
        AlibabaSDK.getService(QupaiService.class).showRecordPage(this, 10001,
                AppConfig.isGuideShow, new FailureCallback() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showToast("onFailure:" + msg + "CODE" + errorCode);
                    }
                });
        // Cleared right after the first launch, so later launches in the same process pass false
        // until something sets it again.
        AppConfig.isGuideShow = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result reaching this activity is
        // handled as a video recording.
        if (resultCode == RESULT_OK) {
            takeRecordResult(this, data);
        }
    }

    /**
     * Moves the recorded video and its thumbnail to the app's paths and opens the post screen with them.
     */
    public static void takeRecordResult(BaseActivity activity, Intent data) {
        RecordResult recordResult = new RecordResult(data);

        //视频路径
        String videoPath = recordResult.getPath();
        Log.e("video", "videoPath" + videoPath);
        String[] thumbnail = recordResult.getThumbnail();
        Log.e("video", "videoThum" + thumbnail[0]);

        try {
            // createParentDirs builds the missing parent directories of VIDEOPATH so the move has
            // a target folder.
            Files.createParentDirs(new File(AppConfig.VIDEOPATH));
            Files.move(new File(videoPath), new File(AppConfig.VIDEOPATH));
            Files.move(new File(thumbnail[0]), new File(AppConfig.THUMBPATH));
        } catch (IOException e) {
            activity.showToast("拷贝失败");
            e.printStackTrace();
            // The draft is kept and no post screen opens, so the recording is not lost.
            return;
        }
        // The draft is deleted only after both moves have succeeded.
        AlibabaSDK.getService(QupaiService.class).deleteDraft(AppContext.getInstance(), data);
        Intent media = new Intent(activity, CreatePostActivity.class);
        // 3 marks a video post, alongside 2 for images in the popup.
        media.putExtra("file_type", 3);
        media.putExtra("media_url", AppConfig.VIDEOPATH);
        activity.startActivity(media);
        // Scanning the new location makes the moved video visible in the media store.
        FileUtil.scanFile(AppConfig.VIDEOPATH);
    }
}
