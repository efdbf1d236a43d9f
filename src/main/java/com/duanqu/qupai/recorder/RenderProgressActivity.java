/*
 * Renders an opened project into output files by running a queue of RenderTask objects one after
 * another while a progress bar and percentage text track them. launch() passes the project Uri as
 * intent data and the render mode as an extra. onCreate opens a ProjectConnection, injects
 * ProjectClient and then sets the Uri. onChange fills _RenderTaskDeque for the mode and starts its
 * head. Each onCompletion posts a message to TaskHandler, which disposes of the finished task and
 * then starts the next queued one or calls complete(). complete() returns an EditorResult with
 * RESULT_OK.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.Bootstrap;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.view.ImmersiveSupport;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Inject;

public class RenderProgressActivity extends Activity
        implements RenderTask.OnCompletionListener,
        RenderTask.OnProgressListener,
        ProjectConnection.OnChangeListener
{

    /**
     * Injected by _Component in onCreate; it writes scene files, supplies output paths and holds
     * the Project read in complete().
     */
    @Inject
    ProjectClient   _ProjectClient;
    /**
     * Built in onCreate on top of _PMClient; it reports the loaded project to onChange.
     */
    ProjectConnection   _ClipManager;

    /**
     * Its onCreate(this) and onDestroy(this) calls are paired in the matching activity callbacks.
     */
    private final ProjectManagerClient  _PMClient = new ProjectManagerClient();
    private RenderActivityComponent     _Component;

    public static final int RENDER_MODE_EXPORT = 0x0;
    public static final int RENDER_MODE_THUMBNAIL = 0x1;

    public static final String RENDER_MODE = "RENDER_MODE";

    /**
     * The project Uri travels as intent data and the mode as the RENDER_MODE extra. The caller
     * receives the result of complete() under requestCode.
     */
    public static void launch(Activity context, int requestCode, Uri nextProject, int renderMode) {

        Intent                      intent;

        intent = new Intent(context, RenderProgressActivity.class);
        intent.setData(nextProject);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(RENDER_MODE, renderMode);

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same intent as the Activity variant, but started through the fragment, so Android delivers
     * the result to that fragment.
     */
    public static void launch(Fragment context, int requestCode, Uri nextProject, int renderMode) {

        Intent                      intent;

        intent = new Intent(context.getActivity(), RenderProgressActivity.class);
        intent.setData(nextProject);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(RENDER_MODE, renderMode);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _ClipManager = new ProjectConnection(this, _PMClient);

        VideoSessionClient videoSessionClient = Bootstrap.getVideoSessionClient(this);
        // Kept for the export tasks, which read the video bitrate, the watermark path and the
        // watermark position from it.
        _CreateInfo = videoSessionClient.getCreateInfo();

        setContentView(R.layout.activity_qupai_render_progress);

        // Keeps the display on for the length of a render, which may run longer than the screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // An intent without the extra falls back to thumbnail mode.
        _RenderMode = intent.getIntExtra(RENDER_MODE, RENDER_MODE_THUMBNAIL);

        // A Handler built here with no explicit Looper is bound to the looper of the thread
        // running onCreate. Completion messages are therefore handled on that thread.
        _TaskHandler = new TaskHandler();
        _RenderProgress = (ProgressBar)findViewById(R.id.renderProgress);
        _RenderText = (TextView)findViewById(R.id.renderText);

        _PMClient.onCreate(this);

        _Component = DaggerRenderActivityComponent
            .builder()
            .videoSessionClient(videoSessionClient)
            .renderActivityModule(new RenderActivityModule(this))
            .build();

        // onChange uses _ProjectClient, so injection has to finish before the listener is
        // registered and the Uri is set.
        _Component.inject(this);

        Uri nextProject = getIntent().getData();

        // Registering before setProjectUri means a change reported while the Uri is being set
        // still reaches onChange.
        _ClipManager.addOnChangeListener(this);
        _ClipManager.setProjectUri(nextProject);
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        ImmersiveSupport.attachBaseContext(this, context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ImmersiveSupport.onWindowFocusChanged(this, hasFocus);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks still waiting in the deque are stopped here, because a task is removed from
        // the deque when it starts.
        clearTaskList();
        _ClipManager.removeOnChangeListener(this);
        // Pairs with the _ProjectClient.onStart() call made in onChange.
        _ProjectClient.onDestroy();
        _PMClient.onDestroy(this);
    }

    /**
     * Message codes for TaskHandler: start the next queued task, or finish the activity with a
     * result.
     */
    private static final int PICK_RENDER_TASK = 0;
    private static final int COMPLETE_RENDER_TASK = 1;

    /**
     * Picks the follow-up action by queue size at the moment of completion and hands the work to
     * TaskHandler.
     */
    @Override
    public void onCompletion(RenderTask task) {

        // ignore repeated completion of the same task
        if(task != _CurrentTask) {
            // For example, if task A reports completion twice, the second call finds _CurrentTask
            // == A and returns without posting.
            _CurrentTask = task;
        }
        else {
            return ;
        }

        Message msg = Message.obtain();
        // While tasks remain, the next one is picked; once the deque is empty, the final
        // completion triggers complete().
        if(_RenderTaskDeque.size() != 0) {
            msg.what = PICK_RENDER_TASK;
        }
        else {
            msg.what = COMPLETE_RENDER_TASK;
        }
        msg.obj = task;

        _TaskHandler.sendMessage(msg);
    }

    /**
     * Queues the video export: a YUV video scene plus a sound file as sources, the session's
     * bitrate, and the progress slice given by the caller.
     */
    private void enableExportTask(int progressStart, int progressTotal) {

        String outputFilePath = _ProjectClient.getRenderOutputFilePath();

        SceneFactory.SceneOptions   scene_options = _ProjectClient.newSceneOptions();
        scene_options.flags = 15;
        SoundProjectFactory.SoundOptions sound_options = _ProjectClient.newSoundOptions();

        File videoScene = _ProjectClient.writeYUVScene(scene_options, "scene-export-video.json");
        File soundScene = _ProjectClient.writeSound(sound_options);

        RenderTask  task = new RenderTask();

        task.setVideoBitrate(_CreateInfo.getOutputVideoBitrate());
        task.setSource(videoScene.getAbsolutePath(), soundScene.getAbsolutePath());

        task.setOutputURL(outputFilePath);

        task.setProgressStart(progressStart);
        task.setProgressTotal(progressTotal);
        _RenderTaskDeque.add(task);
    }

    /**
     * Queues a preview render of 8 frames at 120x120 with no audio source, covering the whole 0 to
     * 100 progress range.
     */
    private void enablePreviewThumbnailTask() {

        SceneFactory.SceneOptions   scene_options = _ProjectClient.newSceneOptions();
        scene_options.flags = 0;
        scene_options.frameCount = 8;
        scene_options.width = 120;
        scene_options.height = 120;

        File                        scene = _ProjectClient.writeScene(scene_options, "scene-preview.json");

        String previewThumbPath = _ProjectClient.getPreviewThumbnailPath();

        RenderTask task = new RenderTask();

        task.setSource(scene.getAbsolutePath(), null);
        task.setOutputURL(previewThumbPath);

        task.setProgressStart(0);
        task.setProgressTotal(100);
        _RenderTaskDeque.add(task);
    }

    /**
     * Queues the 10-frame export thumbnail render. The watermark path and position are set on the
     * client before its scene is written.
     */
    private void enableExportThumbnailTask(int progressStart, int progressTotal) {

        SceneFactory.SceneOptions   scene_options = _ProjectClient.newSceneOptions();
        scene_options.flags = 6|8|1;
        scene_options.frameCount = 10;
        _ProjectClient.setWaterMarkPath(_CreateInfo.getWaterMarkPath());
        _ProjectClient.setWaterMarkPosition(_CreateInfo.getWaterMarkPosition());
        File                        scene = _ProjectClient.writeScene(scene_options, "scene-export-thumb.json");

        String path = _ProjectClient.getExportThumbnailPath();

        RenderTask task = new RenderTask();

        task.setSource(scene.getAbsolutePath(), null);
        task.setOutputURL(path);
        task.setProgressStart(progressStart);
        task.setProgressTotal(progressTotal);

        _RenderTaskDeque.add(task);
    }

    /**
     * Like enableExportThumbnailTask, but with its own flags, a 128x128 size and a separate output
     * path. onChange queues it only for projects with DIY overlays.
     */
    private void enableExportThumbnailWithoutAnimationTask(int progressStart, int progressTotal) {

        SceneFactory.SceneOptions   scene_options = _ProjectClient.newSceneOptions();
        scene_options.flags = 6;
        scene_options.frameCount = 10;
        scene_options.width = 128;
        scene_options.height = 128;

        _ProjectClient.setWaterMarkPath(_CreateInfo.getWaterMarkPath());
        _ProjectClient.setWaterMarkPosition(_CreateInfo.getWaterMarkPosition());
        File                        scene = _ProjectClient.writeScene(scene_options, "scene-export-without-animation-thumb.json");

        String path = _ProjectClient.getExportThumbnailWithoutAnimationPath();

        RenderTask task = new RenderTask();

        task.setSource(scene.getAbsolutePath(), null);
        task.setOutputURL(path);
        task.setProgressStart(progressStart);
        task.setProgressTotal(progressTotal);

        _RenderTaskDeque.add(task);
    }

    /**
     * Stops and disposes of every queued task, then empties the deque so that later poll calls
     * return null.
     */
    private void clearTaskList() {

        for(RenderTask task : _RenderTaskDeque) {
            task.stop();
            task.dispose();
        }
        _RenderTaskDeque.clear();
    }

    /**
     * Builds the EditorResult from the project and returns it in an Intent with RESULT_OK before
     * closing without a transition animation.
     */
    private void complete() {

        Project                 p = _ProjectClient.getProject();
        EditorResult            result = new EditorResult();
        result.setDurationNano(p.getDurationNano());
        result.setTimestamp();
        result.fromProject(p);
        result.setExportPath(p.getExportPath());

        {
            final String path = p.getExportThumbnailPath();
            if(path != null) {
                // The export thumbnail path is a format pattern. Indices 1 to 10 match the 10
                // frames of the thumbnail scenes; for example, "t%d.jpg" gives "t1.jpg" through
                // "t10.jpg".
                final String[] paths = new String[10];
                for(int i = 0; i < paths.length; ++i)
                    paths[i] = String.format(path, i+1);
                result.setExportThumbnail(paths);
            }
        }

        {
            final String path = p.getExportThumbnailWithoutAnimationPath();
            final int overlaysSize = p.getDIYOverlays().size();
            // This mirrors onChange, which queues the thumbnail task without animation only when
            // DIY overlays exist.
            if(overlaysSize > 0 && path != null) {
                final String[] paths = new String[10];
                for(int i = 0; i < paths.length; ++i)
                    paths[i] = String.format(path, i+1);
                result.setExportThumbnailWithoutAnimation(paths);
            }

        }
        Intent data = new Intent();

        // Callers read the result under the "qupai.edit.result" key, with the project Uri as the
        // intent data.
        data.putExtra("qupai.edit.result", result.get());
        data.setData(p.getUri());

        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onProgress(RenderTask task, float currentFrame) {

        // Maps the frame position onto the task's slice of the bar. For the export video task
        // (start 20, total 80), frame 150 of a duration of 300 gives 20 + 0.5 × 80 = 60.
        int p = (int)(task.getProgressStart() + (currentFrame / task.getDuration()) * task.getProgressTotal());

        _RenderText.setText(p + "%");
        _RenderProgress.setProgress(p);
    }

    /**
     * Runs the step after each completion: it stops and disposes of the finished task from
     * msg.obj, then starts the next queued task or completes.
     */
    class   TaskHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            ((RenderTask)msg.obj).stop();
            ((RenderTask)msg.obj).dispose();
            switch(msg.what) {
                case PICK_RENDER_TASK: {
                    // The message type was chosen from the deque size at completion time;
                    // clearTaskList in onDestroy may have emptied it in between.
                    RenderTask task = _RenderTaskDeque.pollFirst();
                    if (task == null) {
                        break;
                    }

                    task.setOnCompletionListener(RenderProgressActivity.this);
                    task.setOnProgressListener(RenderProgressActivity.this);
                    task.start();
                    break;
                }
                case COMPLETE_RENDER_TASK: {
                    complete();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Returning true consumes every touch that reaches the activity, so touches do nothing while
     * rendering.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onChange(ProjectConnection manager, Project p) {

        _ProjectClient.onStart();

        switch(_RenderMode) {
            case RENDER_MODE_EXPORT:
                // Order matters: thumbnails fill 0-20% (half of it for the ones without animation
                // when the project has DIY overlays) and the video 20-100%, and the first queued
                // task starts right below.
                if (p.getDIYOverlays().isEmpty()) {
                    enableExportThumbnailTask(0, 20);
                } else {
                    enableExportThumbnailTask(0, 10);
                    enableExportThumbnailWithoutAnimationTask(10, 10);
                }
                enableExportTask(20, 80);
            break;
            case RENDER_MODE_THUMBNAIL:
                enablePreviewThumbnailTask();
            break;
            default:
                // An unknown mode queues nothing, and the early return keeps remove() from running
                // on an empty deque.
                Assert.fail();
                return;
        }

        // Both known modes queue at least one task, so remove(), which throws on an empty deque,
        // always finds one here.
        RenderTask  task = _RenderTaskDeque.remove();

        task.setOnCompletionListener(this);
        task.setOnProgressListener(this);

        task.start();
    }

    private int     _RenderMode;
    /**
     * FIFO queue of tasks not yet started; tasks leave it when started, and clearTaskList empties
     * it.
     */
    private Deque<RenderTask> _RenderTaskDeque = new ArrayDeque<RenderTask>();
    /**
     * The last task whose completion was handled; onCompletion compares against it to drop
     * repeated reports.
     */
    private RenderTask _CurrentTask = null;

    private TaskHandler _TaskHandler;
    private ProgressBar _RenderProgress;
    private TextView    _RenderText;

    private VideoSessionCreateInfo _CreateInfo;
}
