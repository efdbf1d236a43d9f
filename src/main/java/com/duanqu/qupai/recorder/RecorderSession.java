/*
 * Drives one recording over a draft directory. startClip and stopClip bracket camera recording,
 * importClip copies a gallery video in, and requestNextStep or save write project.json and open
 * the editor or the render screen. A clip being recorded is the lock; publish clears
 * _PublishCompleted and onPublishCanceled sets it again. Observers are notified on each such
 * change, and stopClip must follow startClip.
 */
package com.duanqu.qupai.recorder;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.editor.EditorActivity;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One recording: clips go into the draft directory; next step and save write the draft's project
 * file; next step opens it in the editor, save starts its render. Observers hear of every lock or publish change.
 */
public class RecorderSession extends Observable {

    public static final int REQUEST_RENDER = 1;

    private final VideoActivity _Client;
    private final ClipManager _ClipManager;
    private final CameraClient _Camera;
    private final File _Dir;
    private Clip _Recording;
    /**
     * Starts true so the first next step is allowed.
     */
    private boolean _PublishCompleted = true;

    public RecorderSession(VideoActivity client, ClipManager clipManager, CameraClient camera, File dir) {
        _Client = client;
        _ClipManager = clipManager;
        _Camera = camera;
        _Dir = dir;
    }

    public VideoActivity getClient() {
        return _Client;
    }

    public ClipManager getClipManager() {
        return _ClipManager;
    }

    /**
     * Locked while a clip is being recorded.
     */
    public boolean isLocked() {
        return _Recording != null;
    }

    /**
     * False from next step or save until the render screen comes back without a result.
     */
    public boolean isPublishCompleted() {
        return _PublishCompleted;
    }

    public void startClip() {
        // The clip is listed at once with zero duration, before recording ends; its file name uses
        // the clip count before it is added.
        _Recording = newClip();
        _Camera.startRecording();
        _ClipManager.addClip(_Recording);
        notifyObservers(null);
    }

    public void stopClip() {
        Clip clip = _Recording;
        _Recording = null;
        // The value stopRecording returns becomes the clip's duration in nanoseconds, and it goes
        // through the manager so clip listeners hear of it.
        _ClipManager.setClipDuration(clip, _Camera.stopRecording(clip.videoFile));
        notifyObservers(null);
    }

    /**
     * Adds a video picked from the gallery as a clip.
     */
    public void importClip(Uri uri) throws IOException {
        Clip clip = newClip();
        try (InputStream in = _Client.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(clip.videoFile)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes; the try closes both streams
            // even when a read or write throws.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(clip.videoFile);
        // The duration metadata is milliseconds as text; "4500" becomes 4,500,000,000 ns, and
        // missing metadata gives 0.
        String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        // The clip is added before its duration is set, so list listeners see it first and clip
        // listeners then see its length.
        _ClipManager.addClip(clip);
        _ClipManager.setClipDuration(clip, ms == null ? 0 : Long.parseLong(ms) * 1000 * 1000);
    }

    public boolean requestNextStep() {
        // Refuses while recording, while an earlier publish is pending, or with under two seconds
        // of clips in total.
        if (isLocked() || !_PublishCompleted || !_ClipManager.isMinDurationReached()) {
            return false;
        }
        return publish(true);
    }

    public void save() {
        publish(false);
    }

    public void onPublishCanceled() {
        _PublishCompleted = true;
        notifyObservers(null);
    }

    /**
     * Deletes the draft directory with the clips in it.
     */
    public void discard() {
        FileUtils.deleteDirectory(_Dir);
    }

    private Clip newClip() {
        // Creates the draft directory on first use; each later call finds it already there.
        _Dir.mkdirs();
        Clip clip = new Clip();
        // Named by the current count, so the first clip is clip-0.mp4 and the second clip-1.mp4.
        clip.videoFile = new File(_Dir, "clip-" + _ClipManager.getClips().size() + ".mp4").getPath();
        return clip;
    }

    private boolean publish(boolean edit) {
        Project project = new Project();
        // A new Project is built each time, holding the same Clip objects; only the clips are set
        // here.
        project.getClips().addAll(_ClipManager.getClips());
        File file = new File(_Dir, Project.FILE_NAME);
        if (!new ProjectMarshaller().marshall(project, file)) {
            // A failed write changes no state and opens no screen.
            return false;
        }
        // Blocks another publish until the screen opened below returns without RESULT_OK.
        _PublishCompleted = false;
        notifyObservers(null);
        if (edit) {
            EditorActivity.launch(_Client, REQUEST_RENDER, Uri.fromFile(file));
        } else {
            RenderProgressActivity.launch(_Client, REQUEST_RENDER, Uri.fromFile(file),
                    RenderProgressActivity.RENDER_MODE_EXPORT);
        }
        return true;
    }
}
