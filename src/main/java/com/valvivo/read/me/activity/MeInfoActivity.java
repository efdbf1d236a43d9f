/*
 * Shows the account held by AppContext and lets the user change nickname and avatar, send
 * feedback, open sharing or log out. Nickname edits come back from UpdateInfoActivity under
 * request code 1. Avatar picks come back from the image picker under request code 2 through the
 * shared AppContext.imgPathList; UpYunUploader uploads the pick, and its address arrives later as
 * an AppEvent. Both paths end in updateInfo, which writes the new values into the AccountInfo
 * before the server call and puts the old ones back if the call fails. The avatarUploading flag
 * ties upload events to an upload this screen started.
 */
package com.valvivo.read.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.common.activity.BaseActivity;
import com.valvivo.read.common.entity.AppEvent;
import com.valvivo.read.login.controller.LoginActivity;
import com.valvivo.read.me.account.AccountApi;
import com.valvivo.read.net.AppRequestListener;
import com.valvivo.read.square.activity.ImageSelectedActivity;
import com.valvivo.read.util.SharedPreferencesHelper;
import com.valvivo.read.util.UpYunUploader;
import com.valvivo.read.util.image.ImageUtils;

/**
 * The user's own page: avatar, nickname and phone, with nickname and avatar changes, app sharing,
 * feedback and logout.
 */
public class MeInfoActivity extends BaseActivity {

    @ViewInject(R.id.navigation_left_btn)
    ImageView navigationLeftButton;
    @ViewInject(R.id.navigation_title)
    TextView navigationTitle;
    @ViewInject(R.id.iv_meinfo_avatar)
    ImageView avatarImage;
    @ViewInject(R.id.tv_meinfo_nickname)
    TextView nicknameText;
    @ViewInject(R.id.tv_meinfo_phone)
    TextView phoneText;
    @ViewInject(R.id.et_meinfo_feedback)
    EditText feedbackEdit;

    /**
     * The object AppContext hands out; updateInfo edits it in place and restores it on failure.
     */
    private AccountInfo accountInfo;
    /**
     * Set when an avatar upload starts and cleared by its success or failure event;
     * onEventMainThread ignores every event while it is false.
     */
    private boolean avatarUploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        ViewUtils.inject(this);
        accountInfo = AppContext.getInstance().getAccountInfo();
        navigationLeftButton.setVisibility(View.VISIBLE);
        navigationTitle.setText("我的");
        showInfo();
    }

    private void showInfo() {
        ImageUtils.displayImage2(accountInfo.getHeadpic(), avatarImage, 0);
        nicknameText.setText(accountInfo.getNickname());
        phoneText.setText(accountInfo.getPhone());
    }

    @OnClick({R.id.navigation_left_btn, R.id.iv_meinfo_avatar, R.id.tv_meinfo_nickname,
            R.id.tv_meinfo_share, R.id.tv_meinfo_feedback, R.id.tv_meinfo_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_left_btn:
                onBackPressed();
                break;
            case R.id.iv_meinfo_avatar:
                // The image picker leaves its choice in the shared image list.
                AppContext.imgPathList.clear();
                // Request code 2 routes the return to the upload branch of onActivityResult.
                startActivityForResult(new Intent(this, ImageSelectedActivity.class), 2);
                break;
            case R.id.tv_meinfo_nickname:
                // Request code 1: the edited nickname comes back under the "info" extra.
                startActivityForResult(new Intent(this, UpdateInfoActivity.class), 1);
                break;
            case R.id.tv_meinfo_share:
                openActivity(MeShareActivity.class);
                break;
            case R.id.tv_meinfo_feedback:
                submitFeedback();
                break;
            case R.id.tv_meinfo_logout:
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted edit is saved, and the current avatar is passed along so updateInfo
        // keeps it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            updateInfo(data.getStringExtra("info"), accountInfo.getHeadpic());
        } else if (requestCode == 2 && !AppContext.imgPathList.isEmpty()) {
            // The uploaded address comes back as ACTION_UPLOAD_AVATAR_SUCCESS.
            avatarUploading = true;
            showLoadingDialog("上传中");
            // Only the first picked image is uploaded, and the list is cleared right after, so a
            // later return with no new pick starts nothing.
            new UpYunUploader(0).upload(AppContext.imgPathList.get(0));
            AppContext.imgPathList.clear();
        }
    }

    @Override
    public void onEventMainThread(AppEvent event) {
        // Drops every event while this screen has no upload pending, so an upload event that this
        // screen did not start never touches the account.
        if (!avatarUploading) {
            return;
        }
        if (event.getType() == AppEvent.ACTION_UPLOAD_AVATAR_SUCCESS) {
            avatarUploading = false;
            cancelLoadingDialog();
            // The nickname stays as it is, and the avatar becomes the uploaded address taken from
            // the event parameters.
            updateInfo(accountInfo.getNickname(), (String) event.getParams().get("square_avatar_upyun_url"));
        } else if (event.getType() == AppEvent.ACTION_SQUARE_UPLOAD_EXCEPTION) {
            avatarUploading = false;
            cancelLoadingDialog();
            showToast("头像上传失败");
        }
    }

    /**
     * Saves the nickname and avatar on the server; the account keeps its old values if that fails.
     */
    private void updateInfo(String nickname, String headpic) {
        // The old values are captured before the in-place edit so that the failure branch can
        // restore them.
        final String oldNickname = accountInfo.getNickname();
        final String oldHeadpic = accountInfo.getHeadpic();
        accountInfo.setNickname(nickname);
        accountInfo.setHeadpic(headpic);
        showLoadingDialog("");
        AccountApi.getInstance().updatePersonalInfo(accountInfo, new AppRequestListener() {
            @Override
            public void onAppRequest(int code, String msg, Object result) {
                cancelLoadingDialog();
                // Any nonzero code restores both old values and shows the server message; showInfo
                // then redraws whichever values remain.
                if (code != 0) {
                    accountInfo.setNickname(oldNickname);
                    accountInfo.setHeadpic(oldHeadpic);
                    showToast(msg);
                }
                showInfo();
            }
        });
    }

    private void submitFeedback() {
        // Trimmed, so input that is only whitespace counts as empty and is rejected before any
        // request.
        String feedback = feedbackEdit.getText().toString().trim();
        if ("".equals(feedback)) {
            showToast("反馈内容不能为空");
            return;
        }
        showLoadingDialog("");
        AccountApi.getInstance().submitFeedback(feedback, new AppRequestListener() {
            @Override
            public void onAppRequest(int code, String msg, Object result) {
                cancelLoadingDialog();
                if (code == 0) {
                    // The text box is cleared only on success, so a failed send keeps the text for
                    // another try.
                    feedbackEdit.setText("");
                    showToast("感谢您的反馈");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void logout() {
        showLoadingDialog("");
        // On failure the user stays on this screen, still signed in, and only sees the message.
        AccountApi.getInstance().logout(accountInfo, new AppRequestListener() {
            @Override
            public void onAppRequest(int code, String msg, Object result) {
                cancelLoadingDialog();
                if (code == 0) {
                    // No auto-login on the next start; the login screen replaces every open one.
                    SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("islogin", 0);
                    Intent intent = new Intent(MeInfoActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
