/*
 * Base for components that need the project manager held by the media service. onCreate binds to
 * MediaServer. When the connection arrives, the manager is fetched, this object registers as its
 * client and gets an immediate onProjectListChange. onDestroy unregisters, unbinds and clears the
 * reference. Subclasses override the two empty callbacks to react to changes.
 */
package com.duanqu.qupai.project;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.MediaService;

public class AProjectManagerClient implements ServiceConnection,
        ProjectManager.Client {

    protected ProjectManager _PM;

    public void onCreate(Context context) {

        Intent intent = new Intent(context, MediaServer.class);

        context.bindService(intent, this, Context.BIND_AUTO_CREATE);

    }

    public void onDestroy(Context context) {

        if (_PM != null) {
            _PM.removeClient(this);
        }
        // unbindService does not deliver onServiceDisconnected, so it is called directly below to
        // drop _PM.
        context.unbindService(this);

        if (_PM != null) {
            onServiceDisconnected(null);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // The binder must implement MediaService, or this cast throws ClassCastException.
        _PM = ((MediaService) service).getProjectManager();

        if (_PM != null) {
            _PM.addClient(this);
            // Called right after registration so the client sees the current project list without
            // waiting for a change.
            onProjectListChange(_PM);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        _PM = null;
    }

    ///////////////////////////////////////////////////////
    // implements ProjectManager.Client

    @Override
    public void onProjectListChange(ProjectManager pm) {

    }

    @Override
    public void onStateChange(ProjectManager pm) {

    }

}
