/*
 * Loads the project from the file path in the launching intent's data, plays it through one player
 * control shared by the voice-over session and face view, and records takes into the project's
 * directory. The player runs only between onResume and onPause. nextStep writes the takes back
 * into the same project file before returning RESULT_OK.
 */
package com.duanqu.qupai.editor.dubbing;

import android.os.Bundle;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.face.FaceView;
import com.duanqu.qupai.face.FacesAnalysis_impl;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;
import com.duanqu.qupai.recorder.R;

import java.io.File;

/**
 * The voice-over screen: the project plays with its faces marked while the capture button is held
 * to record the voice into the project's directory. Back leaves it; next step keeps the takes in
 * the project and goes on with the editor's next step.
 */
public class DubbingActivity extends VideoActivity implements DubbingSessionClient {

    private ProjectPlayerControl _Player;
    private DubbingSession _Session;
    private Project _Project;
    private File _File;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_dubbing);
        // The intent must carry a data URI whose path is the project file; its directory receives
        // the recordings.
        _File = new File(getIntent().getData().getPath());
        _Project = new ProjectMarshaller().unmarshall(_File);

        _Player = DubbingModule_ProvideProjectPlayerControlFactory.create(
                new DubbingModule(new ProjectPlayerControl(_Project.getDurationNano()))).get();
        _Session = new DubbingSession(this, new DubbingRecorder(), _File.getParentFile(), _Player);
        new BackButtonBinding(findViewById(R.id.qupai_btn_dubbing_back), this);
        new CaptureButtonBinding(findViewById(R.id.qupai_btn_dubbing_capture), _Session);
        new NextStepButtonBinding(findViewById(R.id.qupai_btn_dubbing_next), _Session);

        FaceDetectClient faces = new FaceDetectClient();
        faces.setFacialAnalysis(new FacesAnalysis_impl(), _Project.getClips());
        FaceView faceView = (FaceView) findViewById(R.id.qupai_dubbing_face);
        faceView.setFaceClient(faces);
        // The face view gets the same player as the session, so both see the same playback
        // position.
        faceView.setProjectPlayControl(_Player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _Player.start();
    }

    @Override
    protected void onPause() {
        _Player.stop();
        super.onPause();
    }

    @Override
    public void nextStep() {
        // The takes must be set before marshalling, or the file would be written without them.
        _Project.setDubbing(_Session.getTakes());
        new ProjectMarshaller().marshall(_Project, _File);
        setResult(RESULT_OK);
        finish();
    }
}
