/*
 * Turns the project held by a connection into the files a render reads: writeScene builds a scene
 * from the project's clips, beautifier, overlays, optional theme and optional watermark and writes
 * it beside the project file, and writeSound writes sound.json there with the clips' sound and the
 * voice-over takes. The watermark path and position are held here and must be set before
 * writeScene to take effect. Every getter asks the connection for its project again, so results
 * follow whatever project it currently holds.
 */
package com.duanqu.qupai.editor;

import android.util.Log;

import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Dubbing;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.android.SceneWriterImpl;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.WaterMark;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

/**
 * The project of a screen as the renderer needs it: the paths of its outputs, and the scene and
 * sound files written into the project's directory.
 */
public class ProjectClient {

    private final ProjectConnection _Connection;
    private final SceneFactoryClientImpl _SceneClient;
    private final SceneFactory _SceneFactory;
    private final SoundProjectFactory.Client _SoundClient;
    private String _WaterMarkPath;
    private int _WaterMarkPosition;

    public ProjectClient(ProjectConnection connection, SceneFactoryClientImpl sceneClient,
            SoundProjectFactory.Client soundClient) {
        _Connection = connection;
        _SceneClient = sceneClient;
        // The factory and the scene writers made in writeScene share this one scene client.
        _SceneFactory = new SceneFactory(sceneClient);
        _SoundClient = soundClient;
    }

    public Project getProject() {
        return _Connection.getProject();
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public String getRenderOutputFilePath() {
        return getProject().getExportPath();
    }

    public String getPreviewThumbnailPath() {
        // The %d stays in the returned path as it is; nothing here formats it.
        return new File(getDir(), "preview-thumb%d.jpg").getPath();
    }

    public String getExportThumbnailPath() {
        return getProject().getExportThumbnailPath();
    }

    public String getExportThumbnailWithoutAnimationPath() {
        return getProject().getExportThumbnailWithoutAnimationPath();
    }

    public void setWaterMarkPath(String path) {
        _WaterMarkPath = path;
    }

    public void setWaterMarkPosition(int position) {
        _WaterMarkPosition = position;
    }

    /**
     * Square 480x480 output, the size the watermark is placed for.
     */
    public SceneFactory.SceneOptions newSceneOptions() {
        SceneFactory.SceneOptions options = new SceneFactory.SceneOptions();
        // Each call returns a new options object, so a caller can change it without affecting
        // other callers.
        options.width = 480;
        options.height = 480;
        return options;
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        return new SoundProjectFactory.SoundOptions();
    }

    public File writeScene(SceneFactory.SceneOptions options, String name) {
        SceneWriterImpl writer = new SceneWriterImpl(_SceneClient, getDir(), name);
        // No path set means no watermark; the position is 0 until setWaterMarkPosition is called.
        WaterMark waterMark = _WaterMarkPath == null ? null
                : new WaterMark(_WaterMarkPath, _WaterMarkPosition, _SceneClient.getContext());
        MVTemplate theme = null;
        if (getProject().getMV() != null) {
            // A theme that fails to read is logged and the scene is written without a theme, so
            // the render setup goes on.
            try {
                theme = MVTemplate.read(_SceneClient.getObjectMapper(), new File(getProject().getMV()));
            } catch (IOException e) {
                Log.e("ProjectClient", "theme read failure", e);
            }
        }
        return writer.writeScene(_SceneFactory.newScene(writer, options, getProject().getClips(),
                getProject().getSkinBeautifier(), theme, getProject().getDIYOverlays(), waterMark));
    }

    /**
     * The encoder's scene is the same scene.
     */
    public File writeYUVScene(SceneFactory.SceneOptions options, String name) {
        return writeScene(options, name);
    }

    /**
     * Writes sound.json: the clips whose sound is played, one after another, and the voice-over
     * takes, each mixed in from its time in the video.
     */
    public File writeSound(SoundProjectFactory.SoundOptions options) {
        ObjectMapper mapper = _SoundClient.getObjectMapper();
        ObjectNode sound = mapper.createObjectNode();
        ArrayNode tracks = sound.putArray("tracks");
        for (Clip clip : getProject().getClips()) {
            // Tracks keep the project's clip order; two clips and one take give a tracks array of
            // two entries and a dubbing array of one.
            tracks.addObject().put("src", clip.videoFile).put("durationNano", clip.getDurationNano());
        }
        ArrayNode dubbing = sound.putArray("dubbing");
        for (Dubbing take : getProject().getDubbing()) {
            dubbing.addObject().put("src", take.src).put("startNano", take.startNano);
        }
        File file = new File(getDir(), "sound.json");
        try {
            // A failed write is logged and the path is still returned.
            mapper.writeValue(file, sound);
        } catch (IOException e) {
            Log.e("ProjectClient", "sound write failure", e);
        }
        return file;
    }

    private File getDir() {
        // Scene and sound files go in the directory that holds the project file.
        return getProject().getFile().getParentFile();
    }
}
