package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.Bootstrap;
import com.duanqu.qupai.recorder.VideoActivity;
import com.duanqu.qupai.utils.FileUtils;

import java.io.File;

/**
 * The video SDK's service: opens the recorder for a result, and deletes the draft a result came
 * from.
 */
public class QupaiServiceImpl implements QupaiService {

    /**
     * Fails when the drafts directory cannot be made.
     */
    @Override
    public void showRecordPage(Activity activity, int requestCode, boolean guideShow, FailureCallback callback) {
        File root = Bootstrap.getVideoSessionClient(activity).getProjectRoot();
        if (!root.isDirectory() && !root.mkdirs()) {
            callback.onFailure(-1, "cannot create " + root);
            return;
        }
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(VideoActivity.XTRA_GUIDE, guideShow);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result's data is the draft's project file; its whole directory goes.
     */
    @Override
    public void deleteDraft(Context context, Intent data) {
        FileUtils.deleteDirectory(new File(data.getData().getPath()).getParentFile());
    }
}
