// Stand-in for CC video (com.bokecc.sdk.mobile): video cloud upload and play, called members only.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/** A MediaPlayer whose source is a CC video: PLAY_URL followed by the video id. */
public class DWMediaPlayer extends MediaPlayer {
    public static final int NORMAL_DEFINITION = 10;
    public static final String PLAY_URL = "http://spark.bokecc.com/api/playvideo?vid=";

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        try {
            setDataSource(PLAY_URL + videoId);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDefaultDefinition(int definition) {
    }
}
