/*
 * Shows the reply bar under a post, where a reply is written as text or given an image or audio
 * attachment, and hands it to the host once it is ready to send. The reply type code is 1 for
 * text, 2 for image, 3 for video and 4 for audio. fileUrl decides how a send goes: while it is
 * empty the text is sent at once, and otherwise UploadPostService uploads the file first and the
 * send waits for ACTION_UPLOAD_FILE_SUCCESS on the event bus. Picked images live in the static
 * AppContext.imgPathList, which the picker screens and this panel share, and AppContext's
 * uploadFrom field set to "comment" makes the progress and success events apply here. The host
 * sets both listeners before the bar is used and reads getParams() inside onSend.
 */
package com.valvivo.read.square.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.square.activity.AudioRecordActivity;
import com.valvivo.read.square.activity.ImageScanActivity;
import com.valvivo.read.square.activity.ImageSelectedActivity;
import com.valvivo.read.square.adapter.PostImageAdapter;
import com.valvivo.read.square.adapter.TextAndPicAdapter;
import com.valvivo.read.square.service.UploadPostService;
import com.valvivo.read.util.ListJoinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyFragment extends BaseFragment {

    @ViewInject(R.id.layout_postdetail_sendcomment)
    RelativeLayout sendCommentLayout;
    @ViewInject(R.id.layout_comment_more_choice)
    FrameLayout moreChoiceLayout;
    @ViewInject(R.id.gv_comment_type)
    GridView commentTypeGrid;
    @ViewInject(R.id.gv_comment_images)
    GridView commentImagesGrid;
    @ViewInject(R.id.et_postdetail_sendcomment_comment)
    EditText commentEdit;
    @ViewInject(R.id.layout_comment_audio)
    RelativeLayout audioLayout;
    @ViewInject(R.id.iv_comment_audioplay)
    ImageView audioPlayImage;
    @ViewInject(R.id.iv_comment_audiodelete)
    ImageView audioDeleteImage;
    @ViewInject(R.id.tv_comment_duration)
    TextView audioDurationText;

    private View rootView;
    private PostImageAdapter imageAdapter;
    /**
     * Set to 2 or 4 by the type grid, to 3 with no screen opened, and to 1 by callReply or by a
     * text-only send; it stays 0 until one of these runs.
     */
    private int replyType;
    private String replyContent;
    /**
     * Empty means no attachment. Image mode fills it with the joined local paths,
     * ACTION_COMMENT_AUDIO_OK with the recorded media URL, and a finished upload with the value
     * from the success event.
     */
    private String fileUrl = "";
    /**
     * Whole seconds of the recorded audio as text, and empty for any other reply.
     */
    private String fileLength = "";

    private OnSendListener onSendListener;
    private OnHideListener onHideListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reply, container, false);
        ViewUtils.inject(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again after ImageSelectedActivity or AudioRecordActivity closes, so the type chosen
        // before leaving decides which panel is shown.
        updateViewByType();
    }

    /**
     * 根据回复类型切换显示图片或音频
     */
    private void updateViewByType() {
        // Types 1 and 3 have no panel of their own, so the current layout stays as it is.
        switch (replyType) {
            case 2:
                showImageMode();
                break;
            case 4:
                showAudioMode();
                break;
        }
    }

    private void initViews() {
        // 传图，发音频，发视频
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.drawable.ic_launcher);
        resIds.add(R.drawable.ic_launcher);
        resIds.add(R.drawable.ic_launcher);
        List<String> labels = new ArrayList<>();
        labels.add("发图片");
        labels.add("发音频");
        labels.add("发视频");
        TextAndPicAdapter textAndPicAdapter = new TextAndPicAdapter(getActivity(), resIds, labels);
        commentTypeGrid.setAdapter(textAndPicAdapter);
        commentTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        replyType = 2;
                        startAnimActivity(ImageSelectedActivity.class);
                        break;
                    case 1:
                        replyType = 4;
                        startAnimActivity(AudioRecordActivity.class);
                        break;
                    // Marks the reply as video but opens no screen and sets no fileUrl, so the
                    // next send still goes out as text.
                    case 2:
                        replyType = 3;
                        break;
                }
            }
        });
        // The adapter is given the shared static list, so images picked on other screens show up
        // here after showImageMode calls notifyDataSetChanged.
        imageAdapter = new PostImageAdapter(getActivity(), AppContext.imgPathList);
        commentImagesGrid.setAdapter(imageAdapter);
        commentImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell opens the picker only while fewer than 9 paths are held. Once
                // there are 9, every cell, the last one included, opens the preview at its
                // position.
                if (position == commentImagesGrid.getCount() - 1 && AppContext.imgPathList.size() < 9) {
                    startAnimActivity(ImageSelectedActivity.class);
                } else {
                    Intent intent = new Intent(getActivity(), ImageScanActivity.class);
                    intent.putExtra("type", "type_public_image");
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imglist", AppContext.imgPathList);
                    startActivity(intent);
                }
            }
        });
        audioPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the selected state, for example to swap the play icon; no audio is
                // started or stopped here.
                if (audioPlayImage.isSelected()) {
                    audioPlayImage.setSelected(false);
                } else {
                    audioPlayImage.setSelected(true);
                }
            }
        });
        audioDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fileUrl and fileLength makes the next send a text-only reply.
                fileUrl = "";
                fileLength = "";
                showTypeChooser();
            }
        });
    }

    @OnClick({R.id.layout_postdetail_sendcomment, R.id.et_postdetail_sendcomment_comment, R.id.btn_postdetail_sendcomment_send, R.id.iv_postdetail_sendcomment_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_postdetail_sendcomment:
                hideCommentInput();
                break;
            case R.id.et_postdetail_sendcomment_comment:
                showCommentInput();
                break;
            case R.id.iv_postdetail_sendcomment_more:
                // Set before the type grid opens, so uploads started from this bar are picked up
                // by the progress and success branches in onEventMainThread.
                AppContext.getInstance().uploadFrom = "comment";
                showTypeChooser();
                break;
            case R.id.btn_postdetail_sendcomment_send:
                // 发送回复
                sendReply();
                break;
        }
    }

    /**
     * With no attachment, the reply is sent straight away as text, and empty text is refused. With
     * an attachment, the upload service starts and the actual send waits for ACTION_UPLOAD_FILE_SUCCESS.
     */
    private void sendReply() {
        // Stored for getParams, which the host reads once onSend fires.
        replyContent = commentEdit.getText().toString().trim();
        if ("".equals(fileUrl)) { // 默认发文字
            // A reply with no attachment is always sent as type 1, even if an attachment type was
            // picked and later removed.
            replyType = 1;
            if ("".equals(replyContent)) {
                showToast("还没有内容呢");
            } else {
                // 发送文字
                hideCommentInput();
                onSendListener.onSend();
            }
        } else {
            // 发送音频或图片
            Intent intent = new Intent(getActivity(), UploadPostService.class);
            // The service receives the type and the local path or paths. The reply is sent only
            // when the success event for this upload comes back.
            intent.putExtra("file_type", replyType);
            intent.putExtra("file_url", fileUrl);
            getActivity().startService(intent);
        }
    }

    /**
     * Opens the input with a hint and sets the type back to text, but leaves fileUrl alone, so an
     * attachment already picked still goes through the upload path.
     */
    public void callReply(String hint) {
        showCommentInput();
        commentEdit.setHint(hint);
        replyType = 1;
    }


    /**
     * The host calls this inside onSend. contents holds the text trimmed by the last sendReply, or
     * null if sendReply has not run yet.
     */
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("file_type", replyType);
        params.put("contents", replyContent);
        params.put("file_url", fileUrl);
        params.put("file_length", fileLength);
        return params;
    }

    /**
     * 重置回复信息
     */
    public void resetParams() {
        // Clears the text and the attachment fields. replyType and replyContent are set again by
        // the next sendReply, and the shared image list is left as it is.
        commentEdit.setText("");
        fileUrl = "";
        fileLength = "";
    }

    private void showCommentInput() {
        sendCommentLayout.setVisibility(View.VISIBLE);
        // The attachment panel is closed whenever the text box is opened.
        moreChoiceLayout.setVisibility(View.GONE);
        showSoftInput(commentEdit);
    }

    private void hideCommentInput() {
        hideSoftInput(commentEdit);
        sendCommentLayout.setVisibility(View.GONE);
        // The host is told every time the bar closes, including just before a send.
        onHideListener.onHide();
    }

    private void showTypeChooser() {
        hideSoftInput(commentEdit);
        sendCommentLayout.setVisibility(View.VISIBLE);
        moreChoiceLayout.setVisibility(View.VISIBLE);
        commentImagesGrid.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        commentTypeGrid.setVisibility(View.VISIBLE);
    }

    private void showImageMode() {
        hideSoftInput(commentEdit);
        sendCommentLayout.setVisibility(View.VISIBLE);
        moreChoiceLayout.setVisibility(View.VISIBLE);
        commentTypeGrid.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        commentImagesGrid.setVisibility(View.VISIBLE);
        // The path list is joined into fileUrl, so once images are picked the next send takes the
        // upload route.
        fileUrl = ListJoinUtils.joinPaths(AppContext.imgPathList);
        imageAdapter.notifyDataSetChanged();
    }

    private void showAudioMode() {
        hideSoftInput(commentEdit);
        sendCommentLayout.setVisibility(View.VISIBLE);
        moreChoiceLayout.setVisibility(View.VISIBLE);
        commentTypeGrid.setVisibility(View.GONE);
        commentImagesGrid.setVisibility(View.GONE);
        // fileUrl is not set here; it arrives later with ACTION_COMMENT_AUDIO_OK.
        audioLayout.setVisibility(View.VISIBLE);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public void setOnHideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    public interface OnSendListener {
        void onSend();
    }

    public interface OnHideListener {
        void onHide();
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            case AppEvent.ACTION_COMMENT_PROGRESS:
                showProgressLoadingDialog();
                break;
            case AppEvent.ACTION_POST_PROGRESS:
                if ("comment".equals(AppContext.getInstance().uploadFrom)) {
                    // Progress is applied only to uploads started from this bar, which uploadFrom
                    // marks as "comment".
                    setLoadingProgress((Integer) event.getParams().get("square_post_progress"));
                }
                break;
            case AppEvent.ACTION_UPLOAD_FILE_SUCCESS:
                if ("comment".equals(AppContext.getInstance().uploadFrom)) {
                    // The file location from the event replaces the local path before the host is
                    // notified, so getParams() returns that value.
                    fileUrl = (String) event.getParams().get("file_url");
                    cancelProgressLoadingDialog();
                    hideCommentInput();
                    onSendListener.onSend();
                }
                break;
            case AppEvent.ACTION_COMMENT_AUDIO_OK:
                // Unlike the upload branches, this one does not check uploadFrom.
                fileUrl = (String) event.getParams().get("media_url");
                // 显示录音时长
                int duration = (Integer) event.getParams().get("media_duration");
                // The duration arrives in milliseconds and integer division drops the fraction, so
                // 4500 shows as 4 seconds and is stored as "4", while anything under 1000 becomes
                // 0.
                audioDurationText.setText(duration / 1000 + "秒");
                fileLength = duration / 1000 + "";
                break;
        }
    }
}
