/*
 * End-to-end tests of composing on the square against the stub server: picture, audio and video
 * posts, theme choice, replies, failed and resumed uploads, and refusals by the recorders and the
 * video picker. setUp logs in before each test. open() takes each activity the app starts from the
 * shadow application, rebuilds it from a parcelled copy of its intent and tracks it. settle() then
 * destroys the finished ones, and resume() brings an earlier one back. runServices() runs started
 * services with one controller per class, and until() lets wall time and the looper pass while
 * asynchronous uploads finish.
 */
package com.valvivo.read.square.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valvivo.read.AppTest;
import com.valvivo.read.MainActivity;
import com.valvivo.read.R;
import com.valvivo.read.common.AccountInfo;
import com.valvivo.read.common.AppConfig;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.db.DbHelper;
import com.valvivo.read.login.api.AccountRequest;
import com.valvivo.read.net.AppServer;
import com.valvivo.read.square.activity.AudioRecordActivity;
import com.valvivo.read.square.activity.CreatePostActivity;
import com.valvivo.read.square.activity.ImageScanActivity;
import com.valvivo.read.square.activity.ImageSelectedActivity;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.activity.ThemeSelectActivity;
import com.valvivo.read.square.activity.VideoPlayActivity;
import com.valvivo.read.square.activity.VideoRecordActivity;
import com.valvivo.read.square.activity.VideoSelectedActivity;
import com.valvivo.read.square.entity.Comment;
import com.valvivo.read.square.entity.Posts;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.fragment.VideoPlayFragment;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.service.UploadPostService;
import com.valvivo.read.square.service.UploadVideoService;
import com.valvivo.read.square.util.RecordTimer;
import com.valvivo.read.square.util.VideoRecorder;
import com.valvivo.read.util.FileUtils;
import com.valvivo.read.util.UpYunUploader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeTest extends AppTest {

    /**
     * Holds one running controller per service class. runServices reuses it until the service has
     * stopped itself, and uploadedImages reads UploadPostService's controller from here.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity built by the test, so settle() can destroy the finished ones and resume() can
     * find the controller of a given activity.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        // The selected pictures and the current theme are static, so they are cleared or they
        // would leak from one test into the next.
        AppContext.imgPathList.clear();
        AppContext.theme = null;
        // The recording timer is static too; pausing and then resetting it starts each test at
        // zero.
        RecordTimer.pause();
        RecordTimer.reset();
        // Recreated because one test replaces these folders with plain files and deletes them
        // afterwards.
        new File(AppConfig.SQUARE_AUDIO).mkdirs();
        new File(AppConfig.SQUARE_VIDEO).mkdirs();
        AccountInfo[] got = new AccountInfo[1];
        // Logs in against the stub server. The one-element array carries the account out of the
        // callback, and idleUntil runs the looper until the callback has filled it.
        new AccountRequest().login(app, "13800000001", "123456", "", (code, msg, data) -> got[0] = (AccountInfo) data);
        idleUntil(() -> got[0] != null);
        AppContext.getInstance().setAccountInfo(got[0]);
    }

    // ------------------------------------------------------------------ posts and replies

    @Test
    public void picturePostUploadsEachPictureAndShowsInTheFeed() throws Exception {
        File[] pictures = new File[10];
        for (int i = 0; i < 10; i++) {
            // Ten pictures, one more than the picker accepts.
            pictures[i] = mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p" + i + ".jpg", "picture " + i);
        }
        MainActivity main = square();
        CreatePostActivity editor = popup(main, R.id.tv_square_picture, CreatePostActivity.class);
        AdapterView<?> grid = editor.findViewById(R.id.gv_createpost_image);
        // Cell 0 of the editor's grid opens the picker; in the gallery the pictures are clicked
        // from position 1 upward.
        click(grid, 0);
        ImageSelectedActivity picker = open(ImageSelectedActivity.class);
        AdapterView<?> gallery = picker.findViewById(R.id.gv_imageselect);
        for (int i = 1; i <= 10; i++) {
            click(gallery, i);
        }
        // Ten clicks leave nine selected, and the tenth is refused with a toast. Clicking position
        // 1 again deselects it, leaving eight.
        assertEquals(9, AppContext.imgPathList.size());
        assertEquals("最多上传9张图片！", ShadowToast.getTextOfLatestToast());
        click(gallery, 1);
        picker.findViewById(R.id.tv_imgselect_sure).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(8, AppContext.imgPathList.size());

        // Destroys the finished picker, then pauses and resumes the editor so it picks up the
        // selection.
        resume(editor);
        click(grid, 0);
        // The preview opened from cell 0 offers deletion. Deleting drops the count from 8 to 7 and
        // removes pictures[1].
        ImageScanActivity scan = open(ImageScanActivity.class);
        assertEquals("删除", ((TextView) scan.findViewById(R.id.tv_imgscan_button)).getText().toString());
        scan.findViewById(R.id.tv_imgscan_button).performClick();
        assertEquals(7, AppContext.imgPathList.size());
        assertFalse(AppContext.imgPathList.contains(pictures[1].getPath()));
        scan.onBackPressed();

        // Publishes while holding UpYunUploader's class lock, and waits until the service has one
        // picture uploaded. The feed check runs only after the lock is released.
        synchronized (UpYunUploader.class) {
            publish(editor, "一家人的周末");
            until(() -> uploadedImages() == 1);
        }
        until(() -> feed(main).contains("一家人的周末"));
        Posts post = mine().get(0);
        assertEquals(2, post.getFile_type());
        String[] urls = post.getFile_url().split(",");
        // All seven remaining pictures reach the server as comma-separated URLs. Type 2 marks a
        // picture post, and the checked URL carries the user id 1001.
        assertEquals(7, urls.length);
        assertTrue(urls[6].startsWith("http://media.example/square/image/1001"));
        // Nothing is left in the local Posts table once the upload has succeeded.
        assertEquals(0, DbHelper.getDB(app).findAll(com.lidroid.xutils.db.sqlite.Selector.from(Posts.class)).size());
    }

    @Test
    public void audioPostKeepsOnlyTheLastTakeAndPublishesIt() throws Exception {
        MainActivity main = square();
        AudioRecordActivity recorder = popup(main, R.id.tv_square_audio, AudioRecordActivity.class);
        resume(recorder);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        assertEquals("正在录制", ((TextView) recorder.findViewById(R.id.tv_audiorecord_record)).getText().toString());
        // take() writes the sound into the file being recorded.
        take("first take");
        idleFor(500);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        // Stopping after about half a second is refused, because at least three seconds must be
        // recorded.
        assertEquals("至少录制3秒", ShadowToast.getTextOfLatestToast());
        waitSeconds(3);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        idleFor(100);
        // After the first take is stopped, the left button and a new recording produce a second
        // take; the final assertion shows that only this one is published.
        recorder.findViewById(R.id.iv_audiorecord_left).performClick();
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        take("second take");
        waitSeconds(3);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        recorder.findViewById(R.id.iv_audiorecord_right).performClick();

        CreatePostActivity editor = open(CreatePostActivity.class);
        assertEquals("音频", ((TextView) editor.findViewById(R.id.navigation_title)).getText().toString());
        TextView duration = editor.findViewById(R.id.tv_createpost_audio_duration);
        // The three-second length shows both when the editor opens and after it is resumed.
        assertEquals("时长：3秒", duration.getText().toString());
        resume(editor);
        assertEquals("时长：3秒", duration.getText().toString());
        publish(editor, "我读的故事");
        until(() -> feed(main).contains("我读的故事"));
        Posts post = mine().get(0);
        assertEquals(4, post.getFile_type());
        assertEquals("3", post.getFile_length());
        assertTrue(post.getFile_url().startsWith("http://media.example/square/audio/1001"));
        // The uploaded audio holds the second take's bytes.
        assertEquals("second take", new String(fetch(post.getFile_url()), "UTF-8"));
    }

    @Test
    public void videoRecordedInTheAppIsUploadedToCcAndPlaysBack() throws Exception {
        MainActivity main = square();
        VideoRecordActivity recorder = openVideoRecorder(main);
        recorder.findViewById(R.id.iv_video_record_middle).performClick();
        // Stands in for the camera's output at the path the recorder is using.
        file(VideoRecorder.getInstance().getCurrentPath(), "video frames");
        recorder.findViewById(R.id.iv_video_record_left).performClick();
        // Pressing the left button while recording leaves the recording file in place.
        assertTrue(new File(VideoRecorder.getInstance().getCurrentPath()).exists());
        waitSeconds(3);
        recorder.findViewById(R.id.iv_video_record_middle).performClick();
        recorder.findViewById(R.id.iv_video_record_right).performClick();

        CreatePostActivity editor = open(CreatePostActivity.class);
        assertEquals(VideoRecorder.getInstance().getCurrentPath(), editor.getIntent().getStringExtra("media_url"));
        // The app binds to the upload service rather than starting it. The test therefore builds
        // the service, registers its binder for bindService, and keeps it in services for
        // runServices to reuse.
        ServiceController<UploadVideoService> uploads = Robolectric.buildService(UploadVideoService.class).create();
        services.put(UploadVideoService.class, uploads);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadVideoService.class), uploads.get().onBind(null));
        publish(editor, "孩子讲故事");
        until(() -> feed(main).contains("孩子讲故事"));
        Posts post = mine().get(0);
        assertEquals(3, post.getFile_type());

        Intent play = new Intent(app, VideoPlayActivity.class).putExtra("videoId", post.getFile_url());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        // The fragment's private player field is read by reflection to check which source it was
        // given.
        Field field = VideoPlayFragment.class.getDeclaredField("player");
        field.setAccessible(true);
        // The playback source is the SDK's play URL followed by the video id stored as the post's
        // file URL. Fetching it returns the recorded bytes.
        String source = DWMediaPlayer.PLAY_URL + post.getFile_url();
        assertEquals(DataSource.toDataSource(source),
                shadowOf((MediaPlayer) field.get(player.getSupportFragmentManager().getFragments().get(0))).getDataSource());
        assertEquals("video frames", new String(fetch(source), "UTF-8"));
    }

    @Test
    public void themeIsChosenForThePostAndTheNewPostIsTheOneSent() throws Exception {
        // An old unsent draft is stored in the database before the square opens. The test never
        // accepts it, and checks at the end that it was not sent.
        DbHelper.getDB(app).save(new Posts(1001, "旧的草稿", "没发出去", 1, "", 0, "0", 2));
        MainActivity main = square();
        AppContext.theme = new Theme(1, "晒晒我家的书架", "", "", "");
        ThemeDetailActivity page = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
        page.findViewById(R.id.tv_themedetail_join).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_square_picture).performClick();
        CreatePostActivity editor = open(CreatePostActivity.class);
        TextView theme = editor.findViewById(R.id.tv_square_theme);
        // Joining from a theme page preselects that theme in the editor.
        assertEquals("晒晒我家的书架", theme.getText().toString());
        editor.findViewById(R.id.tv_square_theme).performClick();
        ThemeSelectActivity themes = open(ThemeSelectActivity.class);
        // Confirming without a choice only closes the selector.
        themes.findViewById(R.id.tv_sure).performClick();
        assertTrue(themes.isFinishing());
        editor.findViewById(R.id.tv_square_theme).performClick();
        themes = open(ThemeSelectActivity.class);
        // Picking row 1 switches the editor to that theme, and the published post carries its id,
        // 2.
        click(themes.findViewById(R.id.lv_themeselect), 1);
        themes.findViewById(R.id.tv_sure).performClick();
        resume(editor);
        assertEquals("亲子共读时光", theme.getText().toString());

        publish(editor, "共读一本书");
        until(() -> feed(main).contains("共读一本书"));
        List<Posts> mine = mine();
        assertEquals("共读一本书", mine.get(0).getTitle());
        assertEquals(1, mine.get(0).getFile_type());
        assertEquals(2, mine.get(0).getThemeid());
        assertFalse(titles(mine).contains("旧的草稿"));
    }

    @Test
    public void replyCarriesAnAudioClipOrPictures() throws Exception {
        // Replies to the newest post the user has on the stub server.
        int postid = mine().get(0).getPostid();
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("postid", postid)).setup();
        activities.add(controller);
        PostDetailActivity detail = controller.get();
        until(() -> texts(detail.findViewById(R.id.tv_postdetail_title)).contains(mine().get(0).getTitle()));
        detail.findViewById(R.id.tv_postdetail_comment).performClick();
        detail.findViewById(R.id.iv_postdetail_sendcomment_more).performClick();
        // Cell 1 of the reply type grid opens the audio recorder; cell 0 opens the picture picker.
        click(detail.findViewById(R.id.gv_comment_type), 1);
        AudioRecordActivity recorder = open(AudioRecordActivity.class);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        take("hello");
        waitSeconds(3);
        recorder.findViewById(R.id.iv_audiorecord_record).performClick();
        recorder.findViewById(R.id.iv_audiorecord_right).performClick();
        // Destroys the finished recorder and brings the detail screen back so it picks up the
        // clip.
        resume(detail);
        ((EditText) detail.findViewById(R.id.et_postdetail_sendcomment_comment)).setText("听我读");
        detail.findViewById(R.id.btn_postdetail_sendcomment_send).performClick();
        // A service sends the reply, so the services must run before the comment appears.
        runServices();
        until(() -> comments(postid).size() == 1);
        Comment audio = comments(postid).get(0);
        // Comment fields come as strings from the JSON: "4" for audio, "2" for pictures.
        assertEquals("4", audio.getFile_type());
        assertEquals("3", audio.getFile_length());
        assertEquals("hello", new String(fetch(audio.getFile_url()), "UTF-8"));

        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "reply.jpg", "reply picture");
        // Removes the audio clip so the second reply carries only the picture.
        detail.findViewById(R.id.iv_comment_audiodelete).performClick();
        click(detail.findViewById(R.id.gv_comment_type), 0);
        ImageSelectedActivity picker = open(ImageSelectedActivity.class);
        click(picker.findViewById(R.id.gv_imageselect), 1);
        picker.findViewById(R.id.tv_imgselect_sure).performClick();
        resume(detail);
        ((EditText) detail.findViewById(R.id.et_postdetail_sendcomment_comment)).setText("看图");
        detail.findViewById(R.id.btn_postdetail_sendcomment_send).performClick();
        runServices();
        until(() -> comments(postid).size() == 2);
        Comment image = comments(postid).get(1);
        assertEquals("2", image.getFile_type());
        assertTrue(fetch(image.getFile_url()).length > 0);
        assertTrue(image.getFile_url().startsWith("http://media.example/square/image/1001"));
    }

    @Test
    public void failedUploadContinuesAndAnUnsentPostIsOfferedOnTheNextStart() throws Exception {
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "one.jpg", "one");
        MainActivity main = square();
        CreatePostActivity editor = popup(main, R.id.tv_square_picture, CreatePostActivity.class);
        click(editor.findViewById(R.id.gv_createpost_image), 0);
        ImageSelectedActivity picker = open(ImageSelectedActivity.class);
        click(picker.findViewById(R.id.gv_imageselect), 1);
        picker.findViewById(R.id.tv_imgselect_sure).performClick();
        resume(editor);
        // server is the stub server field inherited from AppTest; stopping it makes the upload
        // fail.
        server.stop();
        publish(editor, "断网时发的帖");
        // The failed upload leaves a continue button on the square tab, together with a network
        // error toast.
        until(() -> main.findViewById(R.id.tv_square_upload_continue) != null
                && main.findViewById(R.id.tv_square_upload_continue).isShown());
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        // A fresh stub server replaces the stopped one before the upload continues.
        server = stubserver.StubServer.start();
        main.findViewById(R.id.tv_square_upload_continue).performClick();
        until(() -> feed(main).contains("断网时发的帖"));

        // A draft stored before a new main screen starts, which that screen then offers in a
        // dialog.
        DbHelper.getDB(app).save(new Posts(1001, "上次没发的", "留在手机里", 1, "", 0, "0", 2));
        MainActivity again = square();
        AlertDialog offer = null;
        // Among the shown dialogs, the last AlertDialog whose message asks about unsent posts is
        // taken.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "您有未发布的帖子，是否重新发布？".equals("" + shadowOf((AlertDialog) dialog).getMessage())) {
                offer = (AlertDialog) dialog;
            }
        }
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts the upload service, which runServices drives until the feed shows the
        // draft.
        runServices();
        until(() -> feed(again).contains("上次没发的"));
    }

    @Test
    public void anUnsentPicturePostUploadsItsOwnPicture() throws Exception {
        File own = file(new File(app.getCacheDir(), "own.jpg").getPath(), "own picture");
        // A leftover from an earlier failed upload in the shared selection; it must not be sent in
        // place of the draft's own picture.
        AppContext.imgPathList.add(file(new File(app.getCacheDir(), "left.jpg").getPath(), "left from a failed upload").getPath());
        DbHelper.getDB(app).save(new Posts(1001, "存下的图", "留在手机里", 2, own.getPath(), 0, "0", 1));
        // Set to "post" before the service starts; the test then expects the stored draft to be
        // published.
        AppContext.getInstance().uploadFrom = "post";
        app.startService(new Intent(app, UploadPostService.class));
        runServices();
        until(() -> "存下的图".equals(mine().get(0).getTitle()));
        // The uploaded name is the user id followed by the draft's own file name.
        assertTrue(mine().get(0).getFile_url().endsWith("/1001own.jpg"));
    }

    // ------------------------------------------------------------------ refusals and failures

    @Test
    public void recordersThatCannotMakeTheirFileSaySoAndStayReady() throws Exception {
        VideoRecordActivity video = openVideoRecorder(square());
        AudioRecordActivity audio = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        // Each recording folder is replaced by a plain file of the same name, so neither recorder
        // can create its file there.
        for (String folder : new String[] {AppConfig.SQUARE_AUDIO, AppConfig.SQUARE_VIDEO}) {
            FileUtils.deleteRecursive(new File(folder));
            file(folder, "not a folder");
        }
        try {
            audio.findViewById(R.id.iv_audiorecord_record).performClick();
            // The audio recorder shows a failure toast and its label stays at its idle text. The
            // video recorder's two labels also stay at their idle texts.
            assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
            assertEquals("点击录制", ((TextView) audio.findViewById(R.id.tv_audiorecord_record)).getText().toString());
            video.findViewById(R.id.iv_video_record_middle).performClick();
            assertEquals("点击录制", ((TextView) video.findViewById(R.id.tv_video_record_middle)).getText().toString());
            assertEquals("本地视频", ((TextView) video.findViewById(R.id.tv_video_record_right)).getText().toString());
        } finally {
            // Removes the plain files; setUp recreates the folders before the next test.
            new File(AppConfig.SQUARE_AUDIO).delete();
            new File(AppConfig.SQUARE_VIDEO).delete();
        }
    }

    @Test
    public void localVideoPickerRefusesFilesOverTheLimits() throws Exception {
        VideoRecordActivity recorder = openVideoRecorder(square());
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Tests the limits: 101 MiB is 105,906,176 bytes, above 100 MiB; 1801 s is 1,801,000 ms,
        // above 30 minutes. The third file sits exactly on both limits and is accepted.
        mediaStore(videos, "big.mp4", "big", 101L * 1024 * 1024, 10000);
        mediaStore(videos, "long.mp4", "long", 1024, 1801 * 1000);
        File small = mediaStore(videos, "ok.mp4", "ok", 100L * 1024 * 1024, 1800 * 1000);
        recorder.findViewById(R.id.iv_video_record_right).performClick();
        VideoSelectedActivity picker = open(VideoSelectedActivity.class);
        AdapterView<?> grid = picker.findViewById(R.id.gv_videoselect);
        // The picker fills its grid asynchronously, so the grid has no adapter at first.
        until(() -> grid.getAdapter() != null);
        // Grid positions follow insertion order: big, long, then ok.
        click(grid, 0);
        assertEquals("您上传的视频过大，仅支持100M以内", ShadowToast.getTextOfLatestToast());
        click(grid, 1);
        assertEquals("您上传的视频过长，仅支持30分钟以内", ShadowToast.getTextOfLatestToast());
        click(grid, 2);
        CreatePostActivity editor = open(CreatePostActivity.class);
        assertEquals(small.getPath(), editor.getIntent().getStringExtra("media_url"));
        assertEquals(3, editor.getIntent().getIntExtra("file_type", 0));
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen on its square tab, the feed loaded. */
    private MainActivity square() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activities.add(controller);
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_main_square).performClick();
        // Waits until the feed has loaded a title the stub server lists.
        until(() -> feed(main).contains("我家的小书架"));
        return main;
    }

    private <T extends Activity> T popup(MainActivity main, int entry, Class<T> type) {
        // The create-post button opens a popup whose entries start the chosen editor or recorder.
        main.findViewById(R.id.iv_square_createpost).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return open(type);
    }

    /** The video SDK cannot make its drafts folder, so the square tab falls back to the app's recorder. */
    private VideoRecordActivity openVideoRecorder(MainActivity main) throws Exception {
        // A plain file placed where the SDK's drafts folder would go.
        file(new File(app.getFilesDir(), "qupai").getPath(), "not a folder");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back camera at index 0 with low and high camcorder profiles, so the app's
        // own recorder can set up.
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
            ShadowCamcorderProfile.addProfile(0, quality,
                    ShadowCamcorderProfile.createProfile(30, quality, 2, 2, 64000, 20, 640, 480, 3, 64000, 1, 44100));
        }
        return popup(main, R.id.tv_square_video, VideoRecordActivity.class);
    }

    /** The activity started last, built from a copy of its intent as the system passes it, and resumed; kept to end it when it finishes. */
    private <T extends Activity> T open(Class<T> type) {
        // Consumes the latest started intent and checks that it targets the expected class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Parcelling and unparcelling the intent gives the activity a copy, as a real start does,
        // so its extras are not the sender's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup() runs create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        activities.add(controller);
        return controller.get();
    }

    /** Ends the activities that finished, as the system does. */
    private void settle() {
        // The loop iterates over a copy because controllers are removed from the list inside it.
        for (ActivityController<?> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                controller.destroy();
                activities.remove(controller);
            }
        }
    }

    private void publish(CreatePostActivity editor, String title) {
        // Finished activities such as pickers are destroyed first, as they would be before the
        // editor comes back.
        settle();
        ((EditText) editor.findViewById(R.id.et_createpost_title)).setText(title);
        ((EditText) editor.findViewById(R.id.et_createpost_content)).setText(title + "的内容");
        // The title alone identifies the post in the feed; the content is the title with a fixed
        // suffix.
        editor.findViewById(R.id.tv_createpost_sure).performClick();
        // Tapping publish closes the editor; the upload happens in the services run next.
        assertTrue(editor.isFinishing());
        runServices();
    }

    /** Runs the services the app started or bound, as the system would, while the upload goes on. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        // Runs up to 100 rounds. A round with nothing started idles 100 ms, so 100 idle rounds add
        // up to 10 s of idling.
        for (int round = 0; round < 100; round++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                idleFor(100);
                continue;
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> running = services.get(type);
                // A service that called stopSelf is destroyed and built afresh from the new
                // intent, as the system would start a new instance.
                if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    running = null;
                }
                if (running == null) {
                    running = Robolectric.buildService(type, intent).create();
                    services.put(type, running);
                }
                // UploadVideoService is bound, not started, so it gets onBind. The other services
                // get onStartCommand with the round as start id.
                if (type == UploadVideoService.class) {
                    running.get().onBind(intent);
                } else {
                    running.get().onStartCommand(intent, 0, round);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like idleUntil, letting the clock run so the screens lay out. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 15 s of wall time, idling the looper 20 ms each round. The
        // assertion fails once time runs out.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    private static void click(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        // The item view is built through the adapter, and the position doubles as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Back on the activity after the one above it ended. */
    private void resume(Activity activity) {
        // Finished activities are destroyed first; then pause and resume replay the lifecycle of
        // returning to this activity.
        settle();
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** What the microphone wrote into the take being recorded (the shadow recorder writes nothing). */
    private static void take(String sound) throws Exception {
        File newest = null;
        for (File f : new File(AppConfig.SQUARE_AUDIO).listFiles()) {
            // Picks the most recently modified file whose name starts with "textAudio". Because
            // the check uses ">=", a tie goes to the file listed later.
            if (f.getName().startsWith("textAudio") && (newest == null || f.lastModified() >= newest.lastModified())) {
                newest = f;
            }
        }
        file(newest.getPath(), sound);
    }

    /** The recorders count real time. */
    private static void waitSeconds(int seconds) throws Exception {
        // Sleeps the given seconds plus 100 ms so the recorders' real-time count passes the mark
        // (3 gives 3100 ms), then idles the looper.
        Thread.sleep(seconds * 1000 + 100);
        idleFor(20);
    }

    private static File file(String path, String content) throws Exception {
        File file = new File(path);
        // Parent folders are created, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** A file the media store lists (for videos with its size and length), written where the store puts it. */
    private File mediaStore(Uri uri, String name, String content, long... sizeAndDuration) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // When given, both size and duration must be passed; only indexes 0 and 1 are read.
        if (sizeAndDuration.length > 0) {
            row.put(MediaStore.MediaColumns.SIZE, sizeAndDuration[0]);
            row.put(MediaStore.Video.VideoColumns.DURATION, sizeAndDuration[1]);
        }
        // The insert returns the new row's URI. Its DATA column gives the path where the store
        // expects the file, and the content is written there.
        Cursor cursor = app.getContentResolver().query(app.getContentResolver().insert(uri, row),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = file(cursor.getString(0), content);
        cursor.close();
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the end of the stream, 4096 bytes at a time.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The user's own posts as the server lists them, newest first. */
    @SuppressWarnings("unchecked")
    private static List<Posts> mine() {
        Object[] got = new Object[1];
        // The callback's data is taken as the list. The one-element array carries it out of the
        // lambda while idleUntil runs the looper.
        PostApi.getInstance().fetchPostListEx(-1, 0, (code, msg, data, next) -> got[0] = data);
        idleUntil(() -> got[0] != null);
        return (List<Posts>) got[0];
    }

    /** The post's comments as the server stores them. */
    private static List<Comment> comments(int postid) {
        Map<String, String> params = new HashMap<>();
        // User 1001 is the id that the uploaded file URLs in these tests start with.
        params.put("userid", "1001");
        params.put("postid", "" + postid);
        String[] got = new String[1];
        AppServer.getInstance().sendVolleyRequestString(params, "http://api.square.example/post/getPostDetail",
                (code, msg, json) -> got[0] = json);
        idleUntil(() -> got[0] != null);
        // The reply list is the "comment" array of the returned JSON object, mapped onto Comment
        // by Gson.
        JsonArray list = JsonParser.parseString(got[0]).getAsJsonObject().getAsJsonArray("comment");
        return new Gson().fromJson(list, new TypeToken<List<Comment>>() { }.getType());
    }

    /** The titles of the posts the square feed holds. */
    private static List<String> feed(MainActivity main) {
        AdapterView<?> list = main.findViewById(R.id.xListView);
        List<Posts> posts = new ArrayList<>();
        // Only Posts items are taken; other kinds of list items are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Posts) {
                posts.add((Posts) list.getAdapter().getItem(i));
            }
        }
        return titles(posts);
    }

    /** How many pictures of the running post upload the server has taken. */
    private int uploadedImages() throws Exception {
        // Reads the private uploadedImageUrls list of the UploadPostService that runServices
        // created. A null list counts as none uploaded.
        Field field = UploadPostService.class.getDeclaredField("uploadedImageUrls");
        field.setAccessible(true);
        List<?> urls = (List<?>) field.get(services.get(UploadPostService.class).get());
        return urls == null ? 0 : urls.size();
    }

    private static List<String> titles(List<Posts> posts) {
        List<String> titles = new ArrayList<>();
        for (Posts p : posts) {
            titles.add(p.getTitle());
        }
        return titles;
    }
}
