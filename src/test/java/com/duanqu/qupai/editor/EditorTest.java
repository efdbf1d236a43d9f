/*
 * Drives the video editor, voice-over and export-render screens under Robolectric with real clicks
 * and touches, then checks what they leave on disk: the saved project, sound and scene JSON,
 * downloaded resources and the exported file. Helpers build a draft project, start screens and lay
 * them out at 480 by 800, send touch sequences, and wait on the main looper through idleUntil and
 * idleFor inherited from AppTest. Tests that open the editor call guideSeen first, except
 * theGuideShowsOnceAndGoes, which checks the first-run guide itself.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.editor.dubbing.DubbingActivity;
import com.duanqu.qupai.engine.session.Bootstrap;
import com.duanqu.qupai.face.FaceView;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.jackson.ProjectMarshaller;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.RenderProgressActivity;
import com.duanqu.qupai.recorder.VideoActivity;
import com.duanqu.qupai.stage.resource.WaterMark;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.widget.EditImageWithPlay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valvivo.read.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {

    /**
     * Nanoseconds per millisecond: draft multiplies each length by it, so 3000 ms becomes
     * 3,000,000,000 ns, and the dubbing check compares startNano with it.
     */
    private static final long MS = 1000L * 1000;
    /**
     * The guide masks, which must be visible on a first run and gone once the guide is done.
     */
    private static final int[] MASKS = {R.id.guide_title, R.id.guide_timeline, R.id.guide_video, R.id.guide_group, R.id.guide_category};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void guideSeen() {
        // Stores the guide flag as true with commit, so it is written before the editor built next
        // reads the preferences.
        app().getSharedPreferences("qupai", Activity.MODE_PRIVATE).edit().putBoolean("qupai.editor.diy_guide", true).commit();
    }

    /** A draft of clips of the given lengths, as the recorder writes it. */
    private static File draft(long... millis) throws IOException {
        // Each call gets a fresh directory under the project root, named with the uptime, so
        // drafts of different tests do not share files.
        File dir = new File(Bootstrap.getVideoSessionClient(app()).getProjectRoot(), "t" + SystemClock.uptimeMillis());
        dir.mkdirs();
        Project project = new Project();
        for (int i = 0; i < millis.length; i++) {
            Clip clip = new Clip();
            clip.videoFile = new File(dir, "clip-" + i + ".mp4").getPath();
            // Each clip file holds the text "clip i", so a test can tell which clip the export
            // copied by reading export.mp4.
            Files.write(new File(clip.videoFile).toPath(), ("clip " + i).getBytes(StandardCharsets.UTF_8));
            clip.setDurationNano(millis[i] * MS);
            project.getClips().add(clip);
        }
        File file = new File(dir, Project.FILE_NAME);
        // Written with the same marshaller that saved reads back with.
        new ProjectMarshaller().marshall(project, file);
        return file;
    }

    /**
     * The project file goes in as the intent data; the activity is fully set up and then laid out
     * so its views have sizes.
     */
    private static EditorActivity editor(File project) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app(), EditorActivity.class).setData(Uri.fromFile(project))).setup().get();
        layout(editor);
        return editor;
    }

    private static void layout(Activity activity) {
        // Runs pending main-looper tasks before measuring, so views added by posted setup work are
        // included.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 pass gives views real sizes and positions, which the touch
        // coordinates and FaceView's width and height depend on.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent to the view itself, so x and y are taken in that view's coordinates.
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A halfway move before the end gives the view two move steps, so code that tracks deltas
        // between moves sees more than one.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static ViewGroup overlays(Activity editor) {
        return (ViewGroup) editor.findViewById(R.id.qupai_editor_overlays);
    }

    /** The first button of a resource list, once the resource host has answered. */
    private static View resource(Activity editor, int list) {
        ViewGroup group = (ViewGroup) editor.findViewById(list);
        // The list fills in only after the resource host answers, so this waits for the first
        // child rather than for a fixed time.
        idleUntil(() -> group.getChildCount() > 0);
        return group.getChildAt(0);
    }

    private static DialogFragment dialog(Activity editor, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idles first so that a DialogFragment just shown has been committed and can be found by
        // its tag; returns null when none is shown.
        return (DialogFragment) editor.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a pack that is not downloaded yet, confirms the download; the sticker comes when it is in. */
    private static View addStickerPack(Activity editor, int before) {
        resource(editor, R.id.qupai_editor_pasters).performClick();
        dialog(editor, "paster_download").getView().findViewById(R.id.download_immediately).performClick();
        // The sticker overlay arrives only after the download, so this waits until the overlay
        // count passes before, then lays out to give the new overlay a size.
        idleUntil(() -> overlays(editor).getChildCount() > before);
        layout(editor);
        return overlays(editor).getChildAt(before);
    }

    private static View typeText(Activity editor, String text) {
        int before = overlays(editor).getChildCount();
        editor.findViewById(R.id.qupai_btn_editor_text).performClick();
        // The text button opens an AlertDialog whose view is the EditText; filling it and pressing
        // the positive button must add exactly one overlay.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        layout(editor);
        assertEquals(before + 1, overlays(editor).getChildCount());
        return overlays(editor).getChildAt(before);
    }

    /** Runs the export render that the editor started and returns the result it hands back. */
    private static Bundle render(Activity editor) {
        // The editor starts the render for a result; this takes that intent, checks that it
        // targets the render screen, and runs it.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(RenderProgressActivity.class.getName(), started.getComponent().getClassName());
        return render(renderer(started).setup().get());
    }

    private static ActivityController<RenderProgressActivity> renderer(Intent started) {
        // A binder from a created MediaServer is registered for that component, so the render
        // screen's bindService gets a working service.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaServer.class),
                Robolectric.buildService(MediaServer.class).create().get().onBind(null));
        return Robolectric.buildActivity(RenderProgressActivity.class, started);
    }

    /** The export render of a project, as the editor starts it. */
    private static Intent export(File project) {
        // Lets a test start the render screen directly, without going through an editor.
        return new Intent(app(), RenderProgressActivity.class).setData(Uri.fromFile(project))
                .putExtra(RenderProgressActivity.RENDER_MODE, RenderProgressActivity.RENDER_MODE_EXPORT);
    }

    private static Bundle render(RenderProgressActivity screen) {
        // The render screen finishes itself when done; its result must be RESULT_OK, and the
        // bundle handed back sits under "qupai.edit.result".
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getBundleExtra("qupai.edit.result");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Project saved(File file) {
        return new ProjectMarshaller().unmarshall(file);
    }

    // Text overlays: typed, moved, turned, timed, removed and kept in the project.
    @Test
    public void textOverlaysAreEditedAndKeptInTheProject() {
        guideSeen();
        // Records for about four seconds with the recorder, then Next must start the editor with
        // the project file as the intent data.
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class).setup().get();
        recorder.findViewById(R.id.qupai_btn_record).performClick();
        idleFor(4000);
        recorder.findViewById(R.id.qupai_btn_record).performClick();
        recorder.findViewById(R.id.qupai_btn_next_step).performClick();
        ShadowActivity.IntentForResult started = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), started.intent.getComponent().getClassName());
        File file = new File(started.intent.getData().getPath());
        EditorActivity editor = editor(file);

        View overlay = typeText(editor, "你好");
        View content = ((ViewGroup) overlay).getChildAt(0);
        assertEquals("你好", ((android.widget.TextView) content).getText().toString());
        // Centre of the text view in overlay coordinates, where the drag starts.
        float cx = content.getLeft() + content.getWidth() / 2f;
        float cy = content.getTop() + content.getHeight() / 2f;
        drag(overlay, cx, cy, 40, 30);
        // A drag of 40,30 must move the content by translation, within one pixel.
        assertEquals(40, content.getTranslationX(), 1);
        assertEquals(30, content.getTranslationY(), 1);

        int[] at = new int[2];
        overlay.getLocationOnScreen(at);
        // Screen position of the moved centre, which the handle drag is measured against.
        float sx = at[0] + cx + 40, sy = at[1] + cy + 30;
        View handle = overlay.findViewById(R.id.btn_edit_overlay_transform);
        // The handle moves from 50 px right of the centre to 100 px below it, so the vector turns
        // from (50,0) to (0,100): a 90 degree turn, and a length growing from 50 to 100, hence
        // rotation 90 and scale 2.
        touch(handle, MotionEvent.ACTION_DOWN, sx + 50, sy);
        touch(handle, MotionEvent.ACTION_MOVE, sx, sy + 100);
        touch(handle, MotionEvent.ACTION_UP, sx, sy + 100);
        assertEquals(90, content.getRotation(), 1);
        assertEquals(2, content.getScaleX(), 0.05);

        ViewGroup timeline = (ViewGroup) editor.findViewById(R.id.qupai_editor_timeline);
        View bar = timeline.getChildAt(timeline.getChildCount() - 1);
        // Drags the last timeline bar by a quarter of its width; the saved start and end below are
        // checked after this move.
        drag(bar, 10, 10, bar.getWidth() / 4f, 0);

        View other = typeText(editor, "删掉");
        // The second overlay is removed by its cancel button, leaving only the first.
        other.findViewById(R.id.btn_edit_overlay_cancel).performClick();
        assertEquals(1, overlays(editor).getChildCount());

        editor.findViewById(R.id.qupai_btn_editor_next).performClick();
        // Next saves the project, which must keep one overlay with its text, its time span in ms
        // and its transform.
        List<DIYOverlayDescriptor> kept = new ArrayList<>(saved(file).getDIYOverlays());
        assertEquals(1, kept.size());
        DIYOverlayDescriptor d = kept.get(0);
        assertEquals("你好", d.text);
        assertEquals(1000, d.start, 100);
        assertEquals(3000, d.end, 100);
        float[] m = new float[9];
        d.transform.getValues(m);
        // Rotation 90 with scale 2 gives scale-x 2 * cos 90 = 0 and skew-y 2 * sin 90 = 2.
        assertEquals(0, m[Matrix.MSCALE_X], 0.05);
        assertEquals(2, m[Matrix.MSKEW_Y], 0.05);
        ShadowActivity.IntentForResult render = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RenderProgressActivity.class.getName(), render.intent.getComponent().getClassName());
    }

    // Sticker packs and fonts from the resource host.
    @Test
    public void stickerPacksAndFontsAreDownloadedWhenAsked() throws IOException {
        guideSeen();
        File file = draft(3000);
        EditorActivity editor = editor(file);

        // The downloaded pack's animation file reads "sticker 0", which ties the overlay to the
        // downloaded file.
        View sticker = addStickerPack(editor, 0);
        assertTrue(sticker instanceof EditImageWithPlay);
        String content = ((AnimPlayerView) sticker.findViewById(R.id.content_animation)).getAnimationPath();
        assertEquals("sticker 0", read(new File(content)));
        // A second tap on the same pack shows no download dialog and adds a second overlay at
        // once.
        resource(editor, R.id.qupai_editor_pasters).performClick();
        assertNull(dialog(editor, "paster_download"));
        assertEquals(2, overlays(editor).getChildCount());

        View font = resource(editor, R.id.qupai_editor_fonts);
        font.performClick();
        dialog(editor, "font_download").getView().findViewById(R.id.download_immediately).performClick();
        // The font counts as applied once its button is selected; its file must then be under
        // files/qupai/font/1.
        idleUntil(font::isSelected);
        File ttf = new File(app().getFilesDir(), "qupai/font/1/font.ttf");
        assertEquals("SentyTEA", read(ttf));
    }

    // The first-run guide.
    @Test
    public void theGuideShowsOnceAndGoes() throws IOException {
        File file = draft(3000);
        EditorActivity editor = editor(file);
        // No guideSeen here, so this is a first run and every mask shows.
        for (int id : MASKS) {
            assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
        }
        idleFor(100);
        android.app.Dialog tab = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.qupai_diy_guide_tip_tab), tipText(tab));

        addStickerPack(editor, 0);
        // Waits 8 s after the sticker is added; by then the batch tip has shown, both tip dialogs
        // are dismissed and every mask is gone.
        idleFor(8000);
        android.app.Dialog batch = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.qupai_diy_guide_tip_batch), tipText(batch));
        assertTrue(shadowOf(tab).hasBeenDismissed());
        assertTrue(shadowOf(batch).hasBeenDismissed());
        for (int id : MASKS) {
            assertEquals(View.GONE, editor.findViewById(id).getVisibility());
        }

        // A second editor on the same project: the latest dialog is still the earlier batch tip,
        // so no new tip was shown, and the masks stay gone.
        EditorActivity again = editor(file);
        idleFor(100);
        assertEquals(batch, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, again.findViewById(R.id.guide_video).getVisibility());
    }

    private static String tipText(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(R.id.tip_text)).getText().toString();
    }

    // Voice-over takes and the sound of the render.
    @Test
    public void dubbingRecordsWhileHeldAndGoesOnToTheRender() throws IOException {
        guideSeen();
        File file = draft(3000);
        EditorActivity editor = editor(file);
        editor.findViewById(R.id.qupai_btn_editor_dubbing).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        DubbingActivity dubbing = Robolectric.buildActivity(DubbingActivity.class, started.intent).setup().get();
        layout(dubbing);

        View capture = dubbing.findViewById(R.id.qupai_btn_dubbing_capture);
        // Pressing the capture button starts a take at once: its file exists before release,
        // numbered from 0.
        touch(capture, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(new File(file.getParentFile(), "dubbing-0.aac").isFile());
        touch(capture, MotionEvent.ACTION_UP, 5, 5);
        touch(capture, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(new File(file.getParentFile(), "dubbing-1.aac").isFile());
        touch(capture, MotionEvent.ACTION_UP, 5, 5);

        // Back cancels the screen; the export below lists only one take, so takes from the
        // cancelled session are not kept.
        dubbing.findViewById(R.id.qupai_btn_dubbing_back).performClick();
        assertTrue(dubbing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dubbing).getResultCode());

        DubbingActivity again = Robolectric.buildActivity(DubbingActivity.class, started.intent).setup().get();
        layout(again);
        // Waits a second before holding, so the kept take starts near 1000 ms into the clip; this
        // is checked below with 80 ms of slack.
        idleFor(1000);
        capture = again.findViewById(R.id.qupai_btn_dubbing_capture);
        touch(capture, MotionEvent.ACTION_DOWN, 5, 5);
        touch(capture, MotionEvent.ACTION_UP, 5, 5);
        again.findViewById(R.id.qupai_btn_dubbing_next).performClick();
        assertTrue(again.isFinishing());
        // The dubbing screen's result is handed to the editor by hand, because the two activities
        // were built separately.
        shadowOf(editor).receiveResult(started.intent, shadowOf(again).getResultCode(), null);
        render(editor);

        JsonNode sound = new ObjectMapper().readTree(new File(file.getParentFile(), "sound.json"));
        // sound.json must keep the clip as the first track and the single take, with its start in
        // ns.
        assertEquals(saved(file).getClips().get(0).videoFile, sound.path("tracks").path(0).path("src").asText());
        JsonNode take = sound.path("dubbing");
        assertEquals(1, take.size());
        assertEquals(new File(file.getParentFile(), "dubbing-0.aac").getPath(), take.path(0).path("src").asText());
        assertEquals(1000 * MS, take.path(0).path("startNano").asLong(), 80 * MS);
    }

    // The render: theme, skin smoothing, watermark, thumbnails, leaving the screen; and the tab tip.
    @Test
    public void theRenderTakesTheThemeTheSmoothingAndTheWatermark() throws IOException {
        guideSeen();
        File file = draft(2000);
        EditorActivity editor = editor(file);
        View mv = resource(editor, R.id.qupai_editor_mvs);
        mv.performClick();
        // Waits until the theme is selected; the skin bar is then set to 40, and the scene must
        // later name the smoothing shader and beauty_3.png.
        idleUntil(mv::isSelected);
        ((SeekBar) editor.findViewById(R.id.qupai_editor_skin)).setProgress(40);
        addStickerPack(editor, 0);
        typeText(editor, "你好");
        editor.findViewById(R.id.qupai_btn_editor_next).performClick();
        Bundle result = render(editor);

        File dir = file.getParentFile();
        String scene = read(new File(dir, "scene-export-video.json"));
        assertTrue(scene, scene.contains("SkinBeautify.fsh"));
        assertTrue(scene, scene.contains("beauty_3.png"));
        assertTrue(scene, scene.contains("assets://qupai/watermark.png"));
        // The theme's pictures must be written into the project directory, named in the scene, and
        // decodable as images.
        for (String png : new String[]{"MVText2.png", "MVImage3.png"}) {
            File picture = new File(dir, png);
            assertTrue(scene, scene.contains(picture.getAbsolutePath()));
            assertNotNull(png, android.graphics.BitmapFactory.decodeFile(picture.getPath()));
        }
        assertEquals("clip 0", read(new File(dir, "export.mp4")));

        List<JsonNode> overlays = new ArrayList<>();
        // findParents("src") yields every JSON object with a src field; the sticker's ends in
        // content.mkv, and the text's names a DIYText picture.
        for (JsonNode actor : new ObjectMapper().readTree(scene).findParents("src")) {
            if (actor.path("src").asText().endsWith("content.mkv") || actor.path("src").asText().contains("DIYText")) {
                overlays.add(actor);
            }
        }
        assertEquals(2, overlays.size());
        List<DIYOverlayDescriptor> kept = new ArrayList<>(saved(file).getDIYOverlays());
        for (int i = 0; i < 2; i++) {
            // Scene in and out points are in seconds and saved times are in ms, so 1000 ms must
            // appear as 1.0.
            assertEquals(kept.get(i).start / 1000.0, overlays.get(i).path("inPoint").asDouble(), 0.001);
            assertEquals(kept.get(i).end / 1000.0, overlays.get(i).path("outPoint").asDouble(), 0.001);
        }
        assertEquals("sticker 0", read(new File(overlays.get(0).path("src").asText())));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(overlays.get(1).path("src").asText()));
        String[] plain = result.getStringArray(EditorResult.XTRA_THUMBNAIL_WITHOUT_ANIMATION);
        // Ten plain thumbnails, each of which must be an existing file.
        assertEquals(10, plain.length);
        for (String thumb : plain) {
            assertTrue(thumb, new File(thumb).isFile());
        }
    }

    @Test
    public void theExportGoesOnWhenTheScreenIsLeft() throws IOException {
        File file = draft(2000);
        File export = new File(file.getParentFile(), "export.mp4");
        // Left while the thumbnails render, and just as they are done with the export still queued.
        for (String at : new String[]{"4%", "20%"}) {
            ActivityController<RenderProgressActivity> screen = renderer(export(file)).create().start().postCreate(null).resume();
            TextView progress = screen.get().findViewById(R.id.renderText);
            // Runs main-looper tasks one at a time, up to 100, until the progress text reaches the
            // wanted value; the screen is then paused and stopped there, and the render must still
            // finish and write the export.
            for (int i = 0; i < 100 && !at.equals(progress.getText().toString()); i++) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
            assertEquals(at, progress.getText().toString());
            screen.pause().stop();
            render(screen.get());
            assertEquals(at, "clip 0", read(export));
            // Deleted so that the second pass cannot succeed on the first pass's file.
            export.delete();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThemeWithAnOddFilterNameOrABrokenPictureStillRenders() throws IOException {
        File file = draft(2000);
        File dir = file.getParentFile();
        // A file with a png name but text content, used as the theme's picture.
        Files.write(new File(dir, "broken.png").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        File theme = new File(dir, "theme.json");
        // Single quotes become double quotes to keep the JSON readable in Java; the theme names
        // the Soft_Light filter and a Text effect that uses the broken picture.
        Files.write(theme.toPath(), ("{'width':480,'height':480,'filters':[{'name':'Soft_Light'}],"
                + "'effects':[{'eid':1,'video':'main'},{'eid':2,'src':[{'eid':1}],'filterName':'Soft_Light'},"
                + "{'eid':3,'src':[{'eid':2}],'filterName':'Text','info':{'animation':'a','picture':'broken.png',"
                + "'textWidth':96,'textHeight':96}}],'animations':[{'name':'a','tracks':{'t0':{'inPoint':0,"
                + "'outPoint':2,'rect':[0,0,1,1]}}}]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        Project project = saved(file);
        // Points the project at the theme and saves it before the render reads it.
        project.setMV(theme.getPath());
        new ProjectMarshaller().marshall(project, file);
        render(renderer(export(file)).setup().get());
        assertEquals("clip 0", read(new File(dir, "export.mp4")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWatermarkTakesTheCornerOfItsSceneAndAnUnreadableOneIsLeftOut() {
        ActorGroup scene = new ActorGroup();
        scene.setSize(128, 128);
        // Watermark level 2 on a 128 by 128 scene; the expected offsets are 128 - 100 - 14 = 14 in
        // element 2 of the transform and 128 - 40 - 14 = 74 in element 5.
        ActorGroup marked = new WaterMark("assets://qupai/watermark.png", 2, app()).wrap(scene);
        JsonNode transform = new ObjectMapper().valueToTree(marked).findParent("src").path("transform");
        assertEquals(128 - 100 - 14, transform.path(2).asDouble(), 0);
        assertEquals(128 - 40 - 14, transform.path(5).asDouble(), 0);
        // A mark that cannot be read leaves the scene as it was: wrap returns the same object.
        assertSame(scene, new WaterMark("file:///nowhere/mark.png", 2, app()).wrap(scene));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortTipStaysOnOneLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A tip with a short text must keep its width as WRAP_CONTENT.
        DynamicEditVideoTabTip.newInstance(600, 1, 60, "Tap here to add stickers").show(activity.getFragmentManager(), "tip");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.tip);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tip.getLayoutParams().width);
    }

    // Face marks on the voice-over screen.
    @Test
    public void faceViewMarksTheFacesOfThePlayingClip() throws IOException {
        File file = draft(400, 400);
        Project project = saved(file);
        try (FileOutputStream out = new FileOutputStream(project.getClips().get(1).videoFile + ".faceA")) {
            // A face file next to clip 1, named after its video path with ".faceA" added, holding
            // one line of numbers.
            out.write(("0 100 100 20 30 80 30 50 70\n").getBytes(StandardCharsets.UTF_8));
        }
        DubbingActivity dubbing = Robolectric.buildActivity(DubbingActivity.class,
                new Intent(app(), DubbingActivity.class).setData(Uri.fromFile(file))).setup().get();
        layout(dubbing);
        FaceView faces = (FaceView) dubbing.findViewById(R.id.qupai_dubbing_face);

        List<float[]> dots = new ArrayList<>();
        // A Canvas that records the centre of each circle instead of drawing it.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, android.graphics.Paint paint) {
                dots.add(new float[]{x, y});
            }
        };
        // At 200 ms the first 400 ms clip is playing, and it has no face file, so nothing is
        // drawn.
        idleFor(200);
        faces.draw(canvas);
        assertTrue(dots.isEmpty());

        // At 500 ms the second clip is playing; the first and third dots must sit at 0.2 and 0.3,
        // then 0.5 and 0.7, of the view's width and height.
        idleFor(300);
        faces.draw(canvas);
        assertEquals(3, dots.size());
        assertEquals(faces.getWidth() * 0.2f, dots.get(0)[0], 1);
        assertEquals(faces.getHeight() * 0.3f, dots.get(0)[1], 1);
        assertEquals(faces.getWidth() * 0.5f, dots.get(2)[0], 1);
        assertEquals(faces.getHeight() * 0.7f, dots.get(2)[1], 1);
    }
}
