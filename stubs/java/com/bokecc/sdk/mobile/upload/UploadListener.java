// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;

/** Upload events, all delivered on the main thread. */
public interface UploadListener {

    void handleProcess(long bytesRead, long contentLength, String videoId);

    void handleException(DreamwinException exception, int status);

    void handleStatus(VideoInfo videoInfo, int status);

    void handleCancel(String videoId);
}
