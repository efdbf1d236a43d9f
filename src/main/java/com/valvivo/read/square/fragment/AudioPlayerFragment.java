/*
 * A play/pause control for one audio attachment. One fragment instance is shared through a static
 * field, and its argument bundle holds the path and duration given by the latest getInstance call.
 * The play button's selected state stands for "playing": a click either pauses the shared
 * AudioPlayer or calls startPlayback. startPlayback passes the path and this fragment's Handler to
 * AudioPlayer. The Handler then moves the progress bar and resets the button as playback messages
 * arrive. The fragment pauses when it leaves the screen and stops the player when it is destroyed.
 */
package com.valvivo.read.square.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvivo.read.R;
import com.valvivo.read.common.fragment.BaseFragment;
import com.valvivo.read.square.util.AudioPlayer;

public class AudioPlayerFragment extends BaseFragment {
    /**
     * Static, so every caller of getInstance gets this same object for as long as the class stays
     * loaded.
     */
    private static AudioPlayerFragment instance;

    private ProgressBar progressBar;
    private ImageView playButton;
    private TextView durationText;

    /**
     * Passed to AudioPlayer.play, so playback messages reach the progress bar and play button
     * through the cases below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 播放进度
                case 1110:
                    // arg1 becomes the bar's maximum and arg2 its position, so progress is shown
                    // relative to the duration. For example, arg1 = 30000 and arg2 = 15000 fill
                    // the bar halfway.
                    int duration = msg.arg1;
                    int currentPosition = msg.arg2;
                    progressBar.setMax(duration);
                    progressBar.setProgress(currentPosition);
                    break;
                // 播放完成
                case 1929:
                    // Clearing the selection means the next click goes through startPlayback again
                    // instead of pause.
                    progressBar.setProgress(0);
                    playButton.setSelected(false);
                    break;
                // 播放出错
                case 273:
                    showToast("网络异常，请稍后再试");
                    AudioPlayer.getInstance().stop();
                    break;
            }
        }
    };

    public static AudioPlayerFragment getInstance(String audioId, String duration) {
        // The first call creates the fragment and its bundle. Later calls overwrite the same keys
        // in the existing bundle and return the same object, so the last caller's path and
        // duration apply to every holder.
        if (instance == null) {
            instance = new AudioPlayerFragment();
            Bundle args = new Bundle();
            args.putString("audioPath", audioId);
            args.putString("duration", duration);
            instance.setArguments(args);
        } else {
            Bundle args = instance.getArguments();
            args.putString("audioPath", audioId);
            args.putString("duration", duration);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        playButton = (ImageView) view.findViewById(R.id.iv_audio_play);
        // Starts unselected, meaning not playing. The click handler, onPause and the Handler keep
        // this flag in step with the player.
        playButton.setSelected(false);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    AudioPlayer.getInstance().pause();
                } else {
                    // Selected before playback starts so that startPlayback's failure path can
                    // turn it back off.
                    playButton.setSelected(true);
                    startPlayback();
                }
            }
        });
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        String durationStr = getArguments().getString("duration");
        // An empty or "0" duration gets a fixed fallback label. Any other value is shown as
        // seconds; for example, "45" gives "音频：45秒".
        if ("".equals(durationStr) || "0".equals(durationStr)) {
            durationText.setText("音频：13 ' 00");
        } else {
            durationText.setText("音频：" + durationStr + "秒");
        }
    }

    private void startPlayback() {
        String path = getArguments().getString("audioPath");
        try {
            // Any exception from play is treated as a missing file: a toast is shown and the
            // button returns to not playing.
            AudioPlayer.getInstance().play(path, handler);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("文件不存在");
            playButton.setSelected(false);
        }
    }

    @Override
    public void onPause() {
        // Pauses only when the button shows playing, so audio does not keep running once this
        // screen is paused.
        if (playButton.isSelected()) {
            playButton.setSelected(false);
            AudioPlayer.getInstance().pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared player once this fragment is gone.
        AudioPlayer.getInstance().stop();
    }
}
