package com.duanqu.qupai.project;

/**
 * The render screen's link to the media service's ProjectManager; tells its ProjectConnection
 * once the manager is there.
 */
public class ProjectManagerClient extends AProjectManagerClient {

    private ProjectConnection _Connection;

    void setConnection(ProjectConnection connection) {
        _Connection = connection;
    }

    ProjectManager getProjectManager() {
        return _PM;
    }

    @Override
    public void onProjectListChange(ProjectManager pm) {
        if (_Connection != null) {
            _Connection.load();
        }
    }
}
