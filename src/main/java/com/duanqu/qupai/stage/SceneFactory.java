package com.duanqu.qupai.stage;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.resource.MVSceneBuilder;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.duanqu.qupai.stage.resource.WaterMark;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ImageView;
import com.duanqu.qupai.stage.scene.Scene;
import com.duanqu.qupai.stage.scene.VideoView;

import java.util.Collection;
import java.util.List;

/**
 * Builds the scenes the renderer draws from a project's clips, and renders scene text through a
 * SceneWriter.
 */
public class SceneFactory {

    /** Values the server may set for a theme's pictures and texts; each returns def when unset. */
    public interface Client {
        String getImage(String serverParam, String def);

        String getParameter(String serverParam, String def);
    }

    /** Output size in pixels, option flags and, for picture scenes, the number of frames. */
    public static class SceneOptions {
        public int width;
        public int height;
        public int flags;
        public int frameCount;
    }

    /** The bit of SceneOptions.flags that asks for the project's DIY overlays. */
    public static final int FLAG_DIY_OVERLAYS = 2;

    private static final TypefaceConfig DEFAULT_TYPEFACE = new TypefaceConfig();

    private final Client _Client;

    public SceneFactory(Client client) {
        _Client = client;
    }

    public Client getClient() {
        return _Client;
    }

    /** A null config renders with the default font. */
    public String writeTextLineImage(SceneWriter writer, String name, Text text, TypefaceConfig config, int width, int height) {
        return writer.writeTextLine(name, text, config == null ? DEFAULT_TYPEFACE : config, width, height);
    }

    /**
     * The clips play one after another; skin smoothing, the MV theme, the DIY overlays (when the
     * flags ask for them) and the watermark are each applied when there are any, in that order.
     */
    public Scene newScene(SceneWriter writer, SceneOptions options, List<Clip> clips, SkinBeatifier skin,
                          MVTemplate theme, Collection<DIYOverlayDescriptor> overlays, WaterMark waterMark) {
        ActorGroup main = new ActorGroup();
        main.setSize(options.width, options.height);
        double time = 0;
        for (Clip clip : clips) {
            VideoView video = new VideoView();
            video.src = clip.videoFile;
            video.setSize(options.width, options.height);
            video.inPoint = time;
            time += clip.getDurationNano() / 1e9;
            video.outPoint = time;
            main.addChild(video);
        }
        if (skin != null) {
            ActorGroup group = new ActorGroup();
            group.setSize(options.width, options.height);
            group.addChild(skin.wrap(main));
            main = group;
        }
        if (theme != null) {
            main = new MVSceneBuilder(theme, this).wrap(writer, main, options);
        }
        if ((options.flags & FLAG_DIY_OVERLAYS) != 0 && !overlays.isEmpty()) {
            main = addOverlays(writer, main, overlays, options);
        }
        if (waterMark != null) {
            main = waterMark.wrap(main);
        }

        Scene scene = new Scene();
        scene.root = main;
        scene.width = options.width;
        scene.height = options.height;
        scene.duration = time;
        scene.frameCount = options.frameCount;
        scene.flags = options.flags;
        return scene;
    }

    /**
     * Each overlay over the scene at its transform, from its start to its end: a text overlay as
     * the picture the writer renders from its text and colours, a sticker as its content.
     */
    private ActorGroup addOverlays(SceneWriter writer, ActorGroup main,
                                   Collection<DIYOverlayDescriptor> overlays, SceneOptions options) {
        ActorGroup group = new ActorGroup();
        group.setSize(options.width, options.height);
        group.addChild(main);
        int i = 0;
        for (DIYOverlayDescriptor overlay : overlays) {
            ImageView image = new ImageView();
            if (overlay.uri == null) {
                Text text = new Text();
                text.text = overlay.text;
                text.textColor = overlay.textColor;
                text.textStrokeColor = overlay.textStrokeColor;
                image.src = writer.writeText("DIYText" + i++, text, DEFAULT_TYPEFACE, overlay.textWidth, overlay.textHeight);
            } else {
                image.src = overlay.uri + "/content.mkv";
            }
            image.setSize(overlay.textWidth, overlay.textHeight);
            image.inPoint = overlay.start / 1000.0;
            image.outPoint = overlay.end / 1000.0;
            image.transform = new float[9];
            overlay.transform.getValues(image.transform);
            group.addChild(image);
        }
        return group;
    }
}
