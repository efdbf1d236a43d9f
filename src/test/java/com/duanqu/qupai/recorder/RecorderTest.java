/*
 * Drives the video recorder screen under Robolectric. record() taps the record button around a
 * stretch of simulated clock time. render() carries the editor the recorder started through its
 * next step and the export render, then feeds each result back up the chain. The tests use these
 * helpers to check button states while recording and publishing, that cancel leaves no draft
 * behind, that save writes a project file the marshaller can read, and that the rendered file,
 * thumbnails and duration reach the recorder's result. Three further tests call ClipManager, the
 * project marshaller and FileUtils directly.
 */
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.editor.EditorActivity;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.Bootstrap;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;
import com.duanqu.qupai.utils.FileUtils;
import com.valvivo.read.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecorderTest extends AppTest {

    /**
     * Nanoseconds per millisecond. Dividing a getDurationNano() value by it gives milliseconds, so
     * 2,000,000,000 ns / 1,000,000 = 2000 ms. It also scales milliseconds up, as in 1500 * MS.
     */
    private static final long MS = 1000L * 1000;

    /** Taps record, lets the clock run, taps again. */
    public static void record(Activity recorder, long millis) {
        // The same button starts and stops a clip. The tests expect the clip's length to match
        // millis within 50 ms, so it follows the simulated time that passes between the two
        // clicks.
        View button = recorder.findViewById(R.id.qupai_btn_record);
        button.performClick();
        idleFor(millis);
        button.performClick();
    }

    /** Runs the editor the recorder started, its next step and the render, hands the results back; returns the render result. */
    public static Intent render(VideoActivity recorder) {
        // The recorder must already have started the editor for a result through its next-step
        // button. That intent is kept so the editor's answer can be routed back at the end.
        ShadowActivity.IntentForResult editing = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), editing.intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the editor is built
        // here from the captured intent.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editing.intent).setup().get();
        editor.findViewById(R.id.qupai_btn_editor_next).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RenderProgressActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default of -1 makes the check fail when the mode extra is missing.
        assertEquals(RenderProgressActivity.RENDER_MODE_EXPORT, started.intent.getIntExtra(RenderProgressActivity.RENDER_MODE, -1));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start services on bind. The binder of a MediaServer built here is
        // registered for the component the render screen binds to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaServer.class),
                Robolectric.buildService(MediaServer.class).create().get().onBind(null));
        RenderProgressActivity screen = Robolectric.buildActivity(RenderProgressActivity.class, started.intent).setup().get();
        // The render screen finishes itself when done. idleUntil pumps the main looper until then,
        // for at most ten seconds.
        idleUntil(screen::isFinishing);
        assertEquals("100%", ((TextView) screen.findViewById(R.id.renderText)).getText().toString());
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.renderProgress)).getProgress());
        Intent result = shadowOf(screen).getResultIntent();
        // Results are handed back innermost first. The editor's result code and intent are read
        // only after it has handled the render's answer.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        shadowOf(recorder).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The render screen's own result intent is returned, and
        // nextStepRendersAndTheRecorderReturnsTheResult expects the recorder to end with this same
        // intent.
        return result;
    }

    private static VideoActivity open() {
        // setup() creates, starts and resumes a fresh recorder that has no intent extras.
        return Robolectric.buildActivity(VideoActivity.class).setup().get();
    }

    private static File drafts() {
        // Project root of the video session client. The tests list it to see which drafts were
        // left on disk.
        return Bootstrap.getVideoSessionClient(RuntimeEnvironment.getApplication()).getProjectRoot();
    }

    // Recording: the buttons follow the clips, and cancel ends the session.
    @Test
    public void clipsDriveTheButtonsAndCancelEndsTheSession() {
        VideoActivity recorder = open();
        View next = recorder.findViewById(R.id.qupai_btn_next_step);
        View gallery = recorder.findViewById(R.id.qupai_btn_gallery);
        View cancel = recorder.findViewById(R.id.qupai_btn_cancel);
        View button = recorder.findViewById(R.id.qupai_btn_record);
        // The gallery button shows while nothing is recorded and hides as soon as recording
        // starts.
        assertEquals(View.VISIBLE, gallery.getVisibility());

        button.performClick();
        // Cancel is disabled while a clip is being recorded and comes back once the clip stops.
        assertFalse(cancel.isEnabled());
        assertEquals(View.GONE, gallery.getVisibility());
        idleFor(1500);
        button.performClick();
        assertTrue(cancel.isEnabled());
        // 1500 ms alone does not enable next. After another 500 ms clip the total of about 2000 ms
        // reaches the minimum, as minimumDurationCountsAllClips pins down.
        assertFalse(next.isEnabled());
        record(recorder, 500);
        assertTrue(next.isEnabled());

        cancel.performClick();
        // Cancelling discards the session: the recorder finishes with RESULT_CANCELED and the
        // project root is left empty.
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals(0, drafts().list().length);
    }

    // Saving: the draft is kept as a project file.
    @Test
    public void saveKeepsTheDraftAsAProjectFile() {
        VideoActivity recorder = open();
        record(recorder, 1000);
        recorder.findViewById(R.id.qupai_btn_save).performClick();

        File[] dirs = drafts().listFiles();
        // Exactly one draft folder is expected, and it holds Project.FILE_NAME.
        assertEquals(1, dirs.length);
        Project draft = new ProjectMarshaller().unmarshall(new File(dirs[0], Project.FILE_NAME));
        assertEquals(1, draft.getClips().size());
        // The duration is converted from nanoseconds to milliseconds and may be up to 50 ms off
        // the recorded 1000.
        assertEquals(1000, draft.getDurationNano() / MS, 50);
        // The clip's video path stored in the project must point to a file that exists.
        assertTrue(new File(draft.getClips().get(0).videoFile).isFile());
    }

    // Next step: the editor and the render, and the result handed back.
    @Test
    public void nextStepRendersAndTheRecorderReturnsTheResult() {
        VideoActivity recorder = open();
        record(recorder, 2000);
        // Next step starts the editor for a result, and render() takes over from there.
        recorder.findViewById(R.id.qupai_btn_next_step).performClick();
        Intent data = render(recorder);

        // The render result wraps the editor's output in a bundle under this key.
        Bundle result = data.getBundleExtra("qupai.edit.result");
        assertTrue(new File(result.getString(EditorResult.XTRA_PATH)).length() > 0);
        String[] thumbs = result.getStringArray(EditorResult.XTRA_THUMBNAIL);
        // Ten thumbnail paths are expected, and the last one must already be written to disk.
        assertEquals(10, thumbs.length);
        assertTrue(new File(thumbs[9]).isFile());
        assertEquals(2000, result.getLong(EditorResult.XTRA_DURATION) / MS, 50);
        // The intent's data URI ends in the project file's name.
        assertEquals(Project.FILE_NAME, data.getData().getLastPathSegment());
        assertTrue(recorder.isFinishing());
        // The recorder finishes with RESULT_OK and passes on the render's result intent as its
        // own.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(data, shadowOf(recorder).getResultIntent());
    }

    @Test
    public void whilePublishingTheButtonsWaitUntilTheRenderComesBack() {
        VideoActivity recorder = open();
        View save = recorder.findViewById(R.id.qupai_btn_save);
        View cancel = recorder.findViewById(R.id.qupai_btn_cancel);
        View next = recorder.findViewById(R.id.qupai_btn_next_step);
        record(recorder, 2000);
        assertTrue(save.isEnabled());
        next.performClick();
        ShadowActivity.IntentForResult started = shadowOf(recorder).getNextStartedActivityForResult();
        // Once next has started the editor, save and cancel stay disabled until the editor
        // answers.
        assertFalse(save.isEnabled());
        assertFalse(cancel.isEnabled());
        // A second tap while waiting starts nothing more.
        next.performClick();
        assertNull(shadowOf(recorder).getNextStartedActivityForResult());

        // A cancelled editor result with no data re-enables the buttons and leaves the recorder
        // open.
        shadowOf(recorder).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(save.isEnabled());
        assertTrue(cancel.isEnabled());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void minimumDurationCountsAllClips() {
        ClipManager clips = new ClipManager();
        Clip a = new Clip();
        Clip b = new Clip();
        clips.addClip(a);
        clips.addClip(b);
        clips.setClipDuration(a, 1500 * MS);
        // 1500 ms + (500 ms − 1 ns) = 1,999,999,999 ns across both clips falls one nanosecond
        // short. The minimum is therefore 2000 ms summed over all clips.
        clips.setClipDuration(b, 500 * MS - 1);
        assertFalse(clips.isMinDurationReached());
        // Exactly 2,000,000,000 ns in total reaches the minimum, so the bound is inclusive.
        clips.setClipDuration(b, 500 * MS);
        assertTrue(clips.isMinDurationReached());
    }

    @Test
    public void draftsRoundTripAndAnEmptyOneIsRefused() throws Exception {
        ProjectMarshaller marshaller = new ProjectMarshaller();
        Project project = new Project();
        Clip clip = new Clip();
        clip.videoFile = "/x/clip-0.mp4";
        clip.setDurationNano(1234);
        project.getClips().add(clip);

        // A round trip through a string keeps the clip path, and the project's duration equals its
        // single clip's 1234 ns.
        Project back = marshaller.unmarshall(marshaller.marshallToString(project));
        assertEquals("/x/clip-0.mp4", back.getClips().get(0).videoFile);
        assertEquals(1234, back.getDurationNano());
        // A read-back project with no overlays gets an empty overlay list, not null, since
        // isEmpty() is called on it.
        assertTrue(back.getDIYOverlays().isEmpty());

        File file = File.createTempFile("project", ".json");
        // Writing a project without clips succeeds, but reading that file back gives null, so
        // empty drafts are refused on load.
        assertTrue(marshaller.marshall(new Project(), file));
        assertNull(marshaller.unmarshall(file));
    }

    @Test
    public void musicFoldersComeNewestFirstWhenNoneIsTheShopOne() throws Exception {
        // MUSIC_PATH is private, so reflection reads the folder the two test folders are created
        // in.
        Field path = FileUtils.class.getDeclaredField("MUSIC_PATH");
        path.setAccessible(true);
        File older = new File((String) path.get(null), "a");
        File newer = new File((String) path.get(null), "b");
        older.mkdirs();
        newer.mkdirs();
        // The folders get different modification times, and the expected order puts the later one
        // first.
        older.setLastModified(1000000000L);
        newer.setLastModified(2000000000L);
        assertArrayEquals(new File[]{newer, older}, FileUtils.sortDirFromTime());
    }
}
