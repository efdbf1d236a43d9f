/*
 * Loads a project once and shares it with listeners. setProjectUri stores the Uri and tries to
 * load; the ProjectManagerClient, linked to this connection in the constructor, calls load again
 * when the manager reports a list change. Loading needs both the manager and the Uri, so whichever
 * arrives second triggers it.
 */
package com.duanqu.qupai.project;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Holds the project a screen works on: loads it through the ProjectManager once both the Uri and
 * the manager are there, then tells the listeners once.
 */
public class ProjectConnection {

    public interface OnChangeListener {
        void onChange(ProjectConnection connection, Project project);
    }

    private final ProjectManagerClient _Client;
    private final ArrayList<OnChangeListener> _Listeners = new ArrayList<>();
    private Uri _Uri;
    private Project _Project;

    public ProjectConnection(Context context, ProjectManagerClient client) {
        _Client = client;
        client.setConnection(this);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        _Listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        _Listeners.remove(listener);
    }

    public void setProjectUri(Uri uri) {
        _Uri = uri;
        load();
    }

    public Project getProject() {
        return _Project;
    }

    void load() {
        ProjectManager pm = _Client.getProjectManager();
        // Returns early until both the manager and the Uri exist, and once a project is held, so
        // listeners hear only the first successful load.
        if (pm == null || _Uri == null || _Project != null) {
            return;
        }
        _Project = pm.getProject(_Uri);
        if (_Project == null) {
            return;
        }
        // Iterates a copy so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (OnChangeListener listener : new ArrayList<>(_Listeners)) {
            listener.onChange(this, _Project);
        }
    }
}
