/*
 * Collects the outputs of a finished export into one Bundle: each setter writes one value under
 * its own key, so calling a setter again replaces the earlier value, and get hands back that same
 * Bundle for the caller to attach to its result.
 */
package com.duanqu.qupai.editor;

import android.os.Bundle;

import com.duanqu.qupai.project.Project;

/**
 * What a finished render hands back to the app, as a Bundle under the "qupai.edit.result" extra.
 */
public class EditorResult {

    public static final String XTRA_PATH = "qupai.edit.result.path";
    public static final String XTRA_THUMBNAIL = "qupai.edit.result.thumbnail";
    public static final String XTRA_DURATION = "qupai.edit.result.duration";
    public static final String XTRA_TIMESTAMP = "qupai.edit.result.timestamp";
    public static final String XTRA_PROJECT = "qupai.edit.result.project";
    public static final String XTRA_THUMBNAIL_WITHOUT_ANIMATION = "qupai.edit.result.thumbnail.without.animation";

    private final Bundle _Bundle = new Bundle();

    /**
     * The duration is kept in nanoseconds.
     */
    public void setDurationNano(long nano) {
        _Bundle.putLong(XTRA_DURATION, nano);
    }

    public void setTimestamp() {
        // Wall-clock milliseconds at the moment of the call, not a time taken from the video.
        _Bundle.putLong(XTRA_TIMESTAMP, System.currentTimeMillis());
    }

    public void fromProject(Project project) {
        // Stores the project's URI as a string, not the project itself; project must not be null.
        _Bundle.putString(XTRA_PROJECT, project.getUri().toString());
    }

    public void setExportPath(String path) {
        _Bundle.putString(XTRA_PATH, path);
    }

    public void setExportThumbnail(String[] paths) {
        _Bundle.putStringArray(XTRA_THUMBNAIL, paths);
    }

    public void setExportThumbnailWithoutAnimation(String[] paths) {
        _Bundle.putStringArray(XTRA_THUMBNAIL_WITHOUT_ANIMATION, paths);
    }

    public Bundle get() {
        return _Bundle;
    }
}
