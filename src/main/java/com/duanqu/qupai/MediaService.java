package com.duanqu.qupai;

import android.os.Binder;

import com.duanqu.qupai.project.ProjectManager;

/**
 * The binder MediaServer hands to its clients in the same process.
 */
public class MediaService extends Binder {

    private final ProjectManager _ProjectManager = new ProjectManager();

    public ProjectManager getProjectManager() {
        return _ProjectManager;
    }
}
