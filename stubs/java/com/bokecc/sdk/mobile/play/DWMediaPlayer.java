// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer whose source is a CC video: PLAY_URL followed by the video id. It keeps the video and
 * sets its address on each prepareAsync, so a reset player is prepared again, as VideoPlayFragment expects.
 */
public class DWMediaPlayer extends MediaPlayer {
    public static final int NORMAL_DEFINITION = 10;
    public static final String PLAY_URL = "http://spark.bokecc.com/api/playvideo?vid=";

    private String videoId;

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        this.videoId = videoId;
    }

    @Override
    public void prepareAsync() {
        if (videoId != null) {
            try {
                setDataSource(PLAY_URL + videoId);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        super.prepareAsync();
    }

    public void setDefaultDefinition(int definition) {
    }
}
