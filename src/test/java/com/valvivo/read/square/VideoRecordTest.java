/*
 * Tests the video entry of the square's post popup, opened from a theme page and from the square
 * tab: how the recorder is launched, how its result is handled, and two failure paths. tapVideo
 * drives the popup and captures the start-for-result. post() plays the recorder through
 * RecorderTest and hands its result back to the host with receiveResult. Before each test, a theme
 * is put in AppContext so that the theme page can be built.
 */
package com.valvivo.read.square;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.recorder.RecorderTest;
import com.duanqu.qupai.recorder.VideoActivity;
import com.valvivo.read.AppTest;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.square.activity.CreatePostActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.entity.Theme;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoRecordTest extends AppTest {

    @Before
    public void theme() {
        // These are static values shared with every other test in the same process, so they are
        // set fresh before each one.
        AppContext.theme = new Theme(-1, "t", null, null, null);
        AppConfig.isGuideShow = true;
    }

    /** Taps "video" in the host's popup; returns what the host started for a result. */
    private static ShadowActivity.IntentForResult tapVideo(Activity host, int opener) {
        host.findViewById(opener).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_square_video).performClick();
        // This is null when the host started nothing, which the last test relies on.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private static ThemeDetailActivity themePage() {
        return Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
    }

    private static MainActivity squareTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_square).performClick();
        return main;
    }

    @Test
    public void videoFromThemeJoinAndSquareCreateOpensTheRecorder() {
        ShadowActivity.IntentForResult fromTheme = tapVideo(themePage(), R.id.tv_themedetail_join);
        assertEquals(VideoActivity.class.getName(), fromTheme.intent.getComponent().getClassName());
        // Both hosts must use request code 10001 and differ only in the guide flag: true from the
        // theme page, false from the square tab.
        assertEquals(10001, fromTheme.requestCode);
        assertTrue(fromTheme.intent.getBooleanExtra(VideoActivity.XTRA_GUIDE, false));

        ShadowActivity.IntentForResult fromSquare = tapVideo(squareTab(), R.id.iv_square_createpost);
        assertEquals(VideoActivity.class.getName(), fromSquare.intent.getComponent().getClassName());
        assertEquals(10001, fromSquare.requestCode);
        assertFalse(fromSquare.intent.getBooleanExtra(VideoActivity.XTRA_GUIDE, true));
    }

    // from both hosts: a theme page and the square tab
    @Test
    public void theRecordedVideoIsMovedAndOpensThePostScreen() {
        post(themePage(), R.id.tv_themedetail_join);
        post(squareTab(), R.id.iv_square_createpost);
    }

    private void post(Activity host, int opener) {
        ShadowActivity.IntentForResult toRecorder = tapVideo(host, opener);
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, toRecorder.intent).setup().get();
        // RecorderTest.record and render drive the recorder. render returns the result intent,
        // whose data path lies inside the draft folder; the folder is taken as the path's parent.
        RecorderTest.record(recorder, 2000);
        recorder.findViewById(R.id.qupai_btn_next_step).performClick();
        Intent data = RecorderTest.render(recorder);
        File draft = new File(data.getData().getPath()).getParentFile();
        // Cleared so that the only activity found afterwards is one the host started while
        // handling the result.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Delivers the recorder's result code and intent to the host's onActivityResult, as the
        // system would on return.
        shadowOf(host).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        // The expected outcome: the video and thumbnail sit non-empty at the configured paths, the
        // draft folder is gone, and the post editor opens with file_type 3 and the new video path.
        assertTrue(new File(AppConfig.VIDEOPATH).length() > 0);
        assertTrue(new File(AppConfig.THUMBPATH).length() > 0);
        assertFalse(draft.exists());
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(3, post.getIntExtra("file_type", 0));
        assertEquals(AppConfig.VIDEOPATH, post.getStringExtra("media_url"));
        // Removed so that the second host's run and the next test start without a file at
        // VIDEOPATH.
        new File(AppConfig.VIDEOPATH).delete();
    }

    @Test
    public void aVideoThatCannotBeMovedKeepsItsDraft() throws Exception {
        // Makes VIDEOPATH a directory holding a file, so the video cannot be moved there.
        File inTheWay = new File(AppConfig.VIDEOPATH, "in the way");
        inTheWay.getParentFile().mkdirs();
        assertTrue(inTheWay.createNewFile());
        ThemeDetailActivity host = themePage();
        ShadowActivity.IntentForResult toRecorder = tapVideo(host, R.id.tv_themedetail_join);
        VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, toRecorder.intent).setup().get();
        RecorderTest.record(recorder, 2000);
        recorder.findViewById(R.id.qupai_btn_next_step).performClick();
        File draft = new File(RecorderTest.render(recorder).getData().getPath()).getParentFile();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            shadowOf(host).receiveResult(toRecorder.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
            // The copy-failure toast appears, the draft is kept and no editor opens.
            assertEquals("拷贝失败", ShadowToast.getTextOfLatestToast());
            assertTrue(draft.exists());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // The inner file goes first, because a directory that still holds a file cannot be
            // deleted.
            inTheWay.delete();
            new File(AppConfig.VIDEOPATH).delete();
        }
    }

    @Test
    public void aRecorderThatCannotStartShowsTheFailure() throws Exception {
        // A plain file named "qupai" in the app's files folder, so the video SDK cannot create its
        // folder there.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "qupai").createNewFile());
        ThemeDetailActivity page = themePage();
        // Nothing is started for a result; the failure is reported only through a toast with this
        // prefix and suffix.
        assertNull(tapVideo(page, R.id.tv_themedetail_join));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onFailure:"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("CODE-1"));
    }
}
