// Stand-in for the video SDK's render/encoder task: no GL and no encoder. It reads the scene file,
// then, one step at a time on the main thread, writes the output: for a "%d" pattern, frameCount
// plain JPEG pictures of the scene's size numbered from 1; otherwise the video clips' bytes one
// after another. The sound file is not read. Progress counts steps; completion follows the last.
package com.duanqu.qupai.frontend.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RenderTask {

    public interface OnCompletionListener {
        void onCompletion(RenderTask task);
    }

    public interface OnProgressListener {
        void onProgress(RenderTask task, float currentFrame);
    }

    private final Handler _Handler = new Handler(Looper.getMainLooper());
    private final List<String> _Clips = new ArrayList<>();
    private String _VideoScene;
    private String _OutputURL;
    private int _ProgressStart;
    private int _ProgressTotal;
    private int _FrameCount;
    private int _Width;
    private int _Height;
    private int _Steps = 1;
    private int _Done;
    private OnCompletionListener _OnCompletion;
    private OnProgressListener _OnProgress;

    /**
     * This stub encodes nothing, so the bitrate is ignored, whereas the real task passes it on to
     * its video encoder.
     */
    public void setVideoBitrate(int bitrate) {
    }

    public void setSource(String videoScene, String soundScene) {
        _VideoScene = videoScene;
    }

    public void setOutputURL(String url) {
        _OutputURL = url;
    }

    public void setProgressStart(int start) {
        _ProgressStart = start;
    }

    public void setProgressTotal(int total) {
        _ProgressTotal = total;
    }

    public int getProgressStart() {
        return _ProgressStart;
    }

    public int getProgressTotal() {
        return _ProgressTotal;
    }

    public float getDuration() {
        return _Steps;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        _OnCompletion = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        _OnProgress = listener;
    }

    public void start() {
        try {
            JsonNode scene = new ObjectMapper().readTree(new File(_VideoScene));
            for (JsonNode actor : scene.findParents("src")) {
                if ("VideoView".equals(actor.path("type").asText())) {
                    _Clips.add(actor.path("src").asText());
                }
            }
            _FrameCount = scene.path("frameCount").asInt();
            _Width = scene.path("width").asInt();
            _Height = scene.path("height").asInt();
        } catch (IOException e) {
            Log.e("RenderTask", "scene read failure", e);
        }
        _Steps = Math.max(1, isPictures() ? _FrameCount : _Clips.size());
        _Handler.post(_Step);
    }

    public void stop() {
        _Handler.removeCallbacks(_Step);
    }

    public void dispose() {
    }

    private boolean isPictures() {
        return _OutputURL.contains("%d");
    }

    private final Runnable _Step = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPictures()) {
                    writePicture(String.format(_OutputURL, _Done + 1));
                } else {
                    appendClip();
                }
            } catch (IOException e) {
                Log.e("RenderTask", "output write failure", e);
            }
            _Done++;
            _OnProgress.onProgress(RenderTask.this, _Done);
            if (_Done < _Steps) {
                _Handler.post(this);
            } else {
                _OnCompletion.onCompletion(RenderTask.this);
            }
        }
    };

    private void writePicture(String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, _Width), Math.max(1, _Height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bitmap.recycle();
    }

    private void appendClip() throws IOException {
        try (OutputStream out = new FileOutputStream(_OutputURL, _Done > 0)) {
            if (_Done < _Clips.size()) {
                try (InputStream in = new FileInputStream(_Clips.get(_Done))) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
