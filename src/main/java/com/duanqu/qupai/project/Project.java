package com.duanqu.qupai.project;

import android.net.Uri;

import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A draft: its clips, overlays and voice-over takes, the MV theme file and skin smoothing chosen in the editor, kept as project.json in the draft's own directory, next to the
 * files rendered from it.
 */
public class Project {

    public static final String FILE_NAME = "project.json";

    @JsonProperty("clips")
    private List<Clip> _Clips = new ArrayList<>();

    @JsonProperty("diyOverlays")
    private List<DIYOverlayDescriptor> _DIYOverlays = new ArrayList<>();

    @JsonProperty("dubbing")
    private List<Dubbing> _Dubbing = new ArrayList<>();

    @JsonProperty("mv")
    private String _MV;

    @JsonProperty("skin")
    private SkinBeatifier _Skin;

    private File _File;

    public boolean validate() {
        return _Clips != null && !_Clips.isEmpty() && _DIYOverlays != null;
    }

    public List<Clip> getClips() {
        return _Clips;
    }

    public Collection<DIYOverlayDescriptor> getDIYOverlays() {
        return _DIYOverlays;
    }

    public List<Dubbing> getDubbing() {
        return _Dubbing;
    }

    public void setDubbing(List<Dubbing> takes) {
        _Dubbing = takes;
    }

    /** The theme.json of the MV theme, or null for none. */
    public String getMV() {
        return _MV;
    }

    public void setMV(String themeFile) {
        _MV = themeFile;
    }

    /** Null for no skin smoothing. */
    public SkinBeatifier getSkinBeautifier() {
        return _Skin;
    }

    public void setSkinBeautifier(SkinBeatifier skin) {
        _Skin = skin;
    }

    public long getDurationNano() {
        long nano = 0;
        for (Clip clip : _Clips) {
            nano += clip.getDurationNano();
        }
        return nano;
    }

    public void setFile(File file) {
        _File = file;
    }

    public File getFile() {
        return _File;
    }

    public Uri getUri() {
        return Uri.fromFile(_File);
    }

    public String getExportPath() {
        return new File(_File.getParentFile(), "export.mp4").getPath();
    }

    public String getExportThumbnailPath() {
        return new File(_File.getParentFile(), "export-thumb%d.jpg").getPath();
    }

    public String getExportThumbnailWithoutAnimationPath() {
        return new File(_File.getParentFile(), "export-thumb-plain%d.jpg").getPath();
    }
}
