/*
 * Hosts the recorder. onCreate builds the camera client, a session over a new draft directory
 * named by the current time under the project root, and the binding that the preview and each
 * button binding share. onResume opens the camera and attaches it to the preview; onPause ends any
 * clip being recorded and releases the camera and its surface texture. Results from the render
 * screen either finish this screen with the same data or reopen publishing, and gallery results
 * are imported as clips.
 */
package com.duanqu.qupai.recorder;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.engine.session.Bootstrap;

import java.io.File;
import java.io.IOException;

/**
 * The recorder screen: camera preview, record button, beauty switch, and the cancel, gallery, save
 * and next-step buttons. The render screen's result is handed on to the app.
 */
public class VideoActivity extends com.duanqu.qupai.VideoActivity implements View.OnClickListener {

    public static final String XTRA_GUIDE = "qupai.recorder.guide";

    private static final int REQUEST_GALLERY = 2;

    private CameraClient _Camera;
    private RecorderSession _Session;
    private GLSurfaceView _GLView;
    private CameraSurfaceRenderer _Renderer;
    private CameraPreviewDetail _PreviewDetail;
    private View _Guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qupai_recorder);

        _Camera = new CameraClient();
        // Each launch gets its own directory, named by the launch time in milliseconds; the
        // session creates it when the first clip is made.
        File dir = new File(Bootstrap.getVideoSessionClient(this).getProjectRoot(),
                String.valueOf(System.currentTimeMillis()));
        _Session = new RecorderSession(this, new ClipManager(), _Camera, dir);
        RecorderBinding binding = new RecorderBinding(_Session);

        _GLView = (GLSurfaceView) findViewById(R.id.qupai_recorder_preview);
        // GLSurfaceView requires the ES version to be set before setRenderer.
        _GLView.setEGLContextClientVersion(2);
        _Renderer = new CameraSurfaceRenderer(_GLView, _Camera.getSink());
        _GLView.setRenderer(_Renderer);
        _PreviewDetail = new CameraPreviewDetail(binding, _GLView, _Renderer);

        new CancelButtonBinding(findViewById(R.id.qupai_btn_cancel), binding);
        new GalleryButtonBinding(findViewById(R.id.qupai_btn_gallery), _Tracker, binding);
        new NextStepButtonBinding(findViewById(R.id.qupai_btn_next_step), _Tracker, binding);
        new SaveButtonBinding(findViewById(R.id.qupai_btn_save), binding, _Tracker);
        findViewById(R.id.qupai_btn_record).setOnClickListener(this);

        ((CompoundButton) findViewById(R.id.qupai_btn_beauty)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, final boolean checked) {
                // The renderer is changed on the GL thread through queueEvent, not on the UI
                // thread; checked is final so the Runnable can capture it.
                _GLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        _Renderer.setAspectRatio(4 * 20);
                        _Renderer.setIsBeautySkin(checked);
                    }
                });
            }
        });

        _Guide = findViewById(R.id.qupai_recorder_guide);
        // The guide shows only when the caller asked for it, and the first tap on record hides it.
        _Guide.setVisibility(getIntent().getBooleanExtra(XTRA_GUIDE, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _GLView.onResume();
        _Camera.open();
        // The camera opens after the GL view resumes and is then attached to the preview detail.
        _PreviewDetail.onDeviceAttach(_Camera);
    }

    @Override
    protected void onPause() {
        // A clip still recording when the screen leaves is ended here so its duration is set and
        // the record button is deselected.
        if (_Session.isLocked()) {
            _Session.stopClip();
            findViewById(R.id.qupai_btn_record).setSelected(false);
        }
        _Camera.close();
        // The surface texture is destroyed on the GL thread, queued before onPause pauses that
        // thread.
        _GLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                _Renderer.destroySufaceTexture();
            }
        });
        _GLView.onPause();
        super.onPause();
    }

    /**
     * The record button: the first tap starts a clip, the next one ends it.
     */
    @Override
    public void onClick(View view) {
        _Guide.setVisibility(View.GONE);
        if (_Session.isLocked()) {
            _Session.stopClip();
        } else {
            _Session.startClip();
        }
        // The button's selection follows the lock, so it stays selected only while a clip records.
        view.setSelected(_Session.isLocked());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RecorderSession.REQUEST_RENDER) {
            if (resultCode == RESULT_OK) {
                // The render screen's data is passed on unchanged to this screen's caller.
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Any other result code reopens publishing so next step and save work again.
                _Session.onPublishCanceled();
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            try {
                // A failed copy is only logged; the clip is not listed, because addClip runs after
                // the copy.
                _Session.importClip(data.getData());
            } catch (IOException e) {
                Log.e("VideoActivity", "import failure", e);
            }
        }
    }

    public void cancelSession() {
        // Deletes the whole draft directory, clips included, before reporting the cancel.
        _Session.discard();
        setResult(RESULT_CANCELED);
        finish();
    }

    public void openGalleryPage() {
        // Accepts any video type; the picked Uri comes back through onActivityResult under
        // REQUEST_GALLERY.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_GALLERY);
    }
}
