package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;

/**
 * The video SDK's service as the app calls it: open the record page for a result, and delete the
 * draft behind a result.
 */
public interface QupaiService {
    void showRecordPage(Activity activity, int requestCode, boolean guideShow, FailureCallback callback);

    void deleteDraft(Context context, Intent data);
}
