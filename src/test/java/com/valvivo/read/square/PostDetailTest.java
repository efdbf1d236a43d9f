/*
 * Robolectric tests that drive the post detail screen, its picture viewer, like and follow,
 * comments and replies, audio and video playback, and screen recreation, always with a user signed
 * in first. Each test seeds data through post() or PostApi and opens a screen. It then acts on
 * views and idles the looper until a condition holds, since the answers come back asynchronously.
 * Many tests reopen the detail screen to check that the server kept what the first screen showed.
 * The media helpers record every MediaPlayer made, fire surface callbacks by hand and switch the
 * network, because Robolectric supplies none of these by itself.
 */
package com.valvivo.read.square;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.bokecc.sdk.mobile.upload.Uploader;
import com.google.gson.JsonParser;
import com.valvivo.read.R;
import com.valvivo.read.square.activity.GoodScanActivity;
import com.valvivo.read.square.activity.ImageScanActivity;
import com.valvivo.read.common.AppContext;
import com.valvivo.read.square.activity.PostDetailActivity;
import com.valvivo.read.square.activity.ThemeDetailActivity;
import com.valvivo.read.square.activity.VideoPlayActivity;
import com.valvivo.read.square.entity.Comment;
import com.valvivo.read.square.entity.Theme;
import com.valvivo.read.square.fragment.PostDetailFragment;
import com.valvivo.read.square.fragment.ReplyFragment;
import com.valvivo.read.square.fragment.ThemeDetailFragment;
import com.valvivo.read.square.fragment.VideoPlayFragment;
import com.valvivo.read.square.post.PostApi;
import com.valvivo.read.square.widget.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailTest extends SquareBase {

    /**
     * The detail screen opened last; text, comments, clickComment and send all read from it, so
     * after a reopen they act on the new screen and not the old one.
     */
    private PostDetailActivity detail;

    @Before
    public void signIn() {
        login();
    }

    private void openDetail(int postid) {
        // The post arrives asynchronously, so the wait for the content view keeps later reads from
        // seeing empty fields.
        detail = open(PostDetailActivity.class, new Intent().putExtra("postid", postid));
        idleUntil(() -> detail.findViewById(R.id.tv_postdetail_content).isShown());
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Builds every adapter row afresh with a null convertView and joins the texts() of each, so
     * rows that are not laid out count too and contains checks can match any row.
     */
    private String comments() {
        ListView list = detail.findViewById(R.id.lv_postdetail_comments);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private void clickComment(int i) {
        ListView list = detail.findViewById(R.id.lv_postdetail_comments);
        // Passes a row built for position i, with i as both position and id, so the list's item
        // click listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * The send button's target is whatever was chosen before, either the comment label or a
     * comment's reply button, so the same helper posts both comments and replies.
     */
    private void send(String words) {
        ((EditText) detail.findViewById(R.id.et_postdetail_sendcomment_comment)).setText(words);
        detail.findViewById(R.id.btn_postdetail_sendcomment_send).performClick();
    }

    /** How many fragments of the type the manager holds. */
    private static int count(FragmentManager manager, Class<?> type) {
        int n = 0;
        // isInstance also counts subclasses; two restored copies of one fragment give 2 where the
        // recreation test expects 1.
        for (Fragment f : manager.getFragments()) {
            n += type.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    /** The players made from now on, which fail in a wrong state as a device's do. */
    private static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The create listener is static, so it catches every player made from here on, in creation
        // order; players.get(0) is the first one.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            // With EMULATE, a call made in the wrong state fails as on a device instead of being
            // ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(p);
        });
        return players;
    }

    /** The video screen's surface comes, as when the screen shows, or goes, as when it is hidden. */
    private static void surface(VideoPlayActivity video, boolean comes) {
        SurfaceView view = video.findViewById(R.id.surfaceView);
        // The callbacks are the ones the screen registered on its holder; Robolectric makes no
        // real surface, so they have to be called by hand.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (comes) {
                cb.surfaceCreated(view.getHolder());
            } else {
                cb.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** The device's network goes or comes back; the video screen looks at it every 600 ms. */
    private static void network(Context screen, NetworkInfo info) throws InterruptedException {
        // A null NetworkInfo means no active network.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Real time is slept, longer than one check period, so at least one check sees the change;
        // the short idle then runs whatever that check posted to the main looper.
        Thread.sleep(700);
        idleFor(10);
    }

    @Test
    public void detailShowsPicturesLikesFollowsAndLikers() {
        // Type 2 with two comma-separated URLs makes a picture post; it is the post that
        // openDetail(3) opens.
        post(OTHER, 0, 2, "http://media.example/seed/a.jpg,http://media.example/seed/b.jpg", "0", "图帖");
        openDetail(3);
        assertEquals("图帖", text(R.id.tv_postdetail_title));
        ListView pictures = detail.findViewById(R.id.lv_postdetail_pictures);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(2, pictures.getChildCount()); // each picture laid out
        // Tapping the second picture opens the viewer at the 1-based index over the total, here
        // "2/2".
        pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
        ImageScanActivity scan = started(ImageScanActivity.class);
        assertEquals("2/2", ((TextView) scan.findViewById(R.id.tv_imgscan_page)).getText().toString());
        ViewPager pager = scan.findViewById(R.id.vp_createpost_imgscanner);
        assertTrue(pager.getChildAt(0) instanceof PhotoView);

        detail.findViewById(R.id.tv_postdetail_good1).performClick();
        // The like goes through the server, so the test waits for the label to change before
        // reading the count.
        idleUntil(() -> "已赞".equals(text(R.id.tv_postdetail_good1)));
        assertEquals("1", text(R.id.tv_postdetail_good));
        detail.findViewById(R.id.btn_postdetail_focus).performClick();
        idleUntil(() -> "取消关注".equals(text(R.id.btn_postdetail_focus)));
        GridView likers = detail.findViewById(R.id.gv_postdetail_goodavatar);
        assertEquals(2, likers.getAdapter().getCount());
        // Tapping a liker avatar opens the list of likers, which holds the single like just made.
        likers.performItemClick(likers.getAdapter().getView(1, null, likers), 1, 1);
        GoodScanActivity good = started(GoodScanActivity.class);
        assertEquals(1, ((ListView) good.findViewById(R.id.lv_goodscan)).getAdapter().getCount());

        // A fresh screen reads everything back from the server, so the count, the liked label and
        // the follow label must have been stored there.
        openDetail(3); // as the server now has it
        assertEquals("1", text(R.id.tv_postdetail_good));
        assertEquals("已赞", text(R.id.tv_postdetail_good1));
        assertEquals("取消关注", text(R.id.btn_postdetail_focus));
    }

    @Test
    public void commentReplyAndDeleteReachTheServer() {
        Comment first = new Comment(OTHER, ME, "沙发");
        first.setFile_type("1");
        first.setFile_url("");
        first.setFile_length("0");
        // The code starts at -1 and the callback sets it; 0 means the comment was created.
        int[] code = {-1};
        PostApi.getInstance().createComment((c, m, o) -> code[0] = c, first, 1);
        idleUntil(() -> code[0] == 0);
        openDetail(1); // my own post

        // The comment input only shows after the comment label is tapped.
        detail.findViewById(R.id.tv_postdetail_comment1).performClick();
        assertTrue(detail.findViewById(R.id.et_postdetail_sendcomment_comment).isShown());
        send("好书");
        idleUntil(() -> comments().contains("好书"));
        // The seeded comment plus the new one give 2.
        assertEquals("2", text(R.id.tv_postdetail_comment));

        clickComment(0);
        detail.findViewById(R.id.btn_postdetail_comment_reply).performClick();
        send("谢谢");
        idleUntil(() -> comments().contains("谢谢"));
        assertTrue(comments().contains("回复"));

        // The delete button must be visible for the chosen comment before it is clicked.
        clickComment(1);
        assertTrue(detail.findViewById(R.id.btn_postdetail_comment_delete).isShown());
        detail.findViewById(R.id.btn_postdetail_comment_delete).performClick();
        idleUntil(() -> !comments().contains("好书"));
        // Worked count: 2 after the new comment, 3 after the reply, and back to 2 after the
        // delete.
        assertEquals("2", text(R.id.tv_postdetail_comment));

        openDetail(1);
        String shown = comments();
        assertTrue(shown.contains("沙发") && shown.contains("回复") && shown.contains("谢谢"));
        assertFalse(shown.contains("好书"));
        // After the reload two rows are laid out, which fits the first comment and the reply.
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_postdetail_comments)).getChildCount());
    }

    @Test
    public void audioPostPlaysAndPauses() {
        // Type 4 with length "5" makes an audio post, shown as "音频：5秒".
        post(OTHER, 0, 4, "http://media.example/seed/a.aac", "5", "声音");
        openDetail(3);
        assertTrue(texts(detail.findViewById(R.id.layout_postdetail_audio)).contains("音频：5秒"));
        View play = detail.findViewById(R.id.iv_audio_play);
        ProgressBar bar = detail.findViewById(R.id.layout_postdetail_audio).findViewById(R.id.pb_progress);
        play.performClick();
        idleFor(300);
        assertEquals(1000, bar.getMax());
        int at = bar.getProgress();
        assertTrue(at > 0);
        // A second tap pauses: the button loses its selected state and the progress stays still
        // over 300 ms.
        play.performClick();
        idleFor(300);
        assertFalse(play.isSelected());
        assertEquals(at, bar.getProgress());
        play.performClick();
        idleFor(2000);
        assertFalse(play.isSelected()); // played to the end
        // Once playback has ended, the bar goes back to 0.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void videoPostPlaysThroughTheCcPlayer() throws Exception {
        // Three bytes are uploaded over plain HTTP, and the "videoid" from the JSON answer becomes
        // the URL of a type 3 post.
        HttpURLConnection c = (HttpURLConnection) new URL(Uploader.UPLOAD_URL).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[] {1, 2, 3});
        }
        String id = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject().get("videoid").getAsString();
        post(OTHER, 0, 3, id, "0", "视频");
        List<DataSource> sources = new ArrayList<DataSource>();
        // Records each data source a player is given and reports a 5000 ms duration with a 500 ms
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 500);
        });
        openDetail(3);
        detail.findViewById(R.id.iv_postdetail_videoplay).performClick();
        VideoPlayActivity video = started(VideoPlayActivity.class);
        // The surface must exist before the player can show the video.
        surface(video, true);
        View status = video.findViewById(R.id.iv_media_status);
        ProgressBar bar = video.findViewById(R.id.pb_progress);
        // After 600 ms, past the 500 ms preparation, the status is selected and the bar max equals
        // the 5000 ms duration.
        idleFor(600);
        assertTrue(status.isSelected());
        assertEquals(5000, bar.getMax());
        // Polls up to 40 rounds of 100 ms idle plus 50 ms real sleep, so progress updates driven
        // by either clock get a chance to run.
        for (int i = 0; i < 40 && bar.getProgress() == 0; i++) {
            idleFor(100);
            Thread.sleep(50);
        }
        assertTrue(bar.getProgress() > 0);
        status.performClick();
        assertFalse(status.isSelected());
        int at = bar.getProgress();
        // Both looper time and real time pass, so a paused player that still moved on either clock
        // would fail the equality check.
        idleFor(1000);
        Thread.sleep(700);
        idleFor(10);
        assertEquals(at, bar.getProgress());
        // Proves the uploaded id reached the player as part of DWMediaPlayer.PLAY_URL.
        assertTrue(sources.contains(DataSource.toDataSource(DWMediaPlayer.PLAY_URL + id)));
    }

    @Test
    public void audioPlaysAfterAnErrorAndATapWhileItPrepares() {
        List<MediaPlayer> players = players();
        // The first player is never prepared: it fails before.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, players.size() == 1 ? -1 : 200));
        post(OTHER, 0, 4, "http://media.example/seed/a.aac", "5", "声音");
        openDetail(3);
        View play = detail.findViewById(R.id.iv_audio_play);
        play.performClick();
        // A server-died error from the first player must leave the button unselected.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idleFor(300);
        assertFalse(play.isSelected());
        play.performClick(); // plays again,
        play.performClick(); // pauses
        play.performClick(); // and plays while it still prepares
        // 500 ms is past the 200 ms preparation, so the last tap must end in playback with the bar
        // moved.
        idleFor(500);
        assertTrue(play.isSelected());
        assertTrue(((ProgressBar) detail.findViewById(R.id.layout_postdetail_audio).findViewById(R.id.pb_progress)).getProgress() > 0);
    }

    @Test
    public void audioPostReloadedInTheBackgroundIsKept() {
        post(OTHER, 0, 4, "http://media.example/seed/a.aac", "5", "声音");
        // The controller is kept so the test can drive pause, stop, start and resume itself.
        ActivityController<PostDetailActivity> screen = control(PostDetailActivity.class, new Intent().putExtra("postid", 3));
        detail = screen.get();
        idleUntil(() -> detail.findViewById(R.id.tv_postdetail_content).isShown());
        // Pulling the scroll view starts a reload; the screen then stops before the answer, and
        // the test waits for the latest dialog to close.
        pull(detail.findViewById(R.id.mscrollview));
        screen.pause().stop(); // the user leaves before the post is back
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.start().resume();
        assertTrue(texts(detail.findViewById(R.id.layout_postdetail_audio)).contains("音频：5秒"));
    }

    @Test
    public void recreatedScreensKeepOneFragment() {
        ActivityController<PostDetailActivity> post = control(PostDetailActivity.class, new Intent().putExtra("postid", 1));
        idleUntil(() -> post.get().findViewById(R.id.tv_postdetail_content).isShown());
        // The theme screen gets no intent, so its theme is set on AppContext before it opens.
        AppContext.theme = new Theme(1, "书架", "", "", "");
        ActivityController<ThemeDetailActivity> theme = control(ThemeDetailActivity.class, null);
        ActivityController<VideoPlayActivity> video = control(VideoPlayActivity.class, new Intent().putExtra("videoId", "v1"));
        // recreate destroys each screen and rebuilds it from saved state; a screen that added its
        // fragment again on top of the restored one would count 2.
        FragmentActivity[] screens = {post.recreate().get(), theme.recreate().get(), video.recreate().get()};
        idleFor(100);
        Class<?>[] types = {PostDetailFragment.class, ThemeDetailFragment.class, VideoPlayFragment.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(1, count(screens[i].getSupportFragmentManager(), types[i]));
        }
        // The detail fragment in its container must also hold exactly one ReplyFragment child
        // after recreation.
        Fragment shown = screens[0].getSupportFragmentManager().findFragmentById(R.id.layout_postdetail_container);
        assertEquals(1, count(shown.getChildFragmentManager(), ReplyFragment.class));
    }

    @Test
    public void videoPlaysOnAcrossANetworkLoss() throws Exception {
        List<MediaPlayer> players = players();
        // Each player prepares in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        File file = File.createTempFile("video", ".mp4");
        // The same steps run once for a server video id and once for a local file played from a
        // temporary path.
        for (Intent intent : new Intent[] {new Intent().putExtra("videoId", "v1"), // from the server
                new Intent().putExtra("isLocalPlay", true).putExtra("media_url", file.getPath())}) {
            VideoPlayActivity video = open(VideoPlayActivity.class, intent);
            surface(video, true);
            idleFor(200);
            // The current network is saved so it can be restored after the loss.
            NetworkInfo online = ((ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            network(video, null);
            network(video, online);
            idleFor(200);
            assertTrue(video.findViewById(R.id.iv_media_status).isShown());
            // The last player made is checked, since a network change may have led to a new one.
            assertTrue(players.get(players.size() - 1).isPlaying());
        }
    }

    @Test
    public void playTappedWhileTheVideoPreparesAgain() {
        List<MediaPlayer> players = players();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 500));
        // Waiting 600 ms lets the 500 ms preparation finish before the pause.
        VideoPlayActivity video = open(VideoPlayActivity.class, new Intent().putExtra("videoId", "v1"));
        surface(video, true);
        idleFor(600);
        View status = video.findViewById(R.id.iv_media_status);
        status.performClick(); // pause
        // Destroying and recreating the surface makes the player prepare again, and the play tap
        // lands during that preparation.
        surface(video, false); // the screen is hidden and shown again
        surface(video, true);
        status.performClick(); // play, while the player prepares again
        idleFor(600);
        assertTrue(status.isSelected());
        // The first player made is the one that must be playing afterwards.
        assertTrue(players.get(0).isPlaying());
    }
}
