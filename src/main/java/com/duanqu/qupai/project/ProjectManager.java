package com.duanqu.qupai.project;

import android.net.Uri;

import com.duanqu.qupai.project.jackson.ProjectMarshaller;

import java.io.File;
import java.util.ArrayList;

/**
 * The media service's keeper of drafts: loads a project from its file Uri.
 */
public class ProjectManager {

    public interface Client {
        void onProjectListChange(ProjectManager pm);

        void onStateChange(ProjectManager pm);
    }

    private final ArrayList<Client> _Clients = new ArrayList<>();
    private final ProjectMarshaller _Marshaller = new ProjectMarshaller();

    public void addClient(Client client) {
        _Clients.add(client);
    }

    public void removeClient(Client client) {
        _Clients.remove(client);
    }

    /**
     * Returns null when the file cannot be read or holds no valid project.
     */
    public Project getProject(Uri uri) {
        File file = new File(uri.getPath());
        Project project = _Marshaller.unmarshall(file);
        if (project != null) {
            project.setFile(file);
        }
        return project;
    }
}
