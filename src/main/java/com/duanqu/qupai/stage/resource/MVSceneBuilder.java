/*
 * Turns an MVTemplate's ordered effects into a tree of scene actors and shader passes built around
 * a given main actor. wrap walks the effects in order, and addEffect sends each one to a builder
 * chosen by its empty source list or its filter name. Each builder creates an Actor and records it
 * in texturepool under the effect's eid. Later effects fetch their inputs from that pool by source
 * eid, so every input must be built by an earlier effect. Filters and animation tracks become
 * ShaderPass objects whose shader files are picked through the static name maps, and the last
 * pooled actor is the result.
 */
package com.duanqu.qupai.stage.resource;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.SceneWriter;
import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ActorTextureProvider;
import com.duanqu.qupai.stage.scene.ImageTextureProvider;
import com.duanqu.qupai.stage.scene.MaterialBlendMode;
import com.duanqu.qupai.stage.scene.ShaderLayer;
import com.duanqu.qupai.stage.scene.ShaderPass;
import com.duanqu.qupai.stage.scene.TextureProvider;
import com.duanqu.qupai.stage.scene.VideoView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.utils.URIUtils;

public class MVSceneBuilder {

    public static final String            TAG = "MVSceneBuilder";
    /**
     * Fragment shader paths found in FRAGMENT_SHADER_MAP, and the Blit.fsh fallback, are built
     * under this prefix; vertex shader names are returned without it.
     */
    public static final String SHADER_BASE_URL = "assets://Qupai/GLESv2/Shader/";

    /**
     * Keyed by canonical filter name, that is the name with trailing digits removed by
     * FILTER_NAME_PAT, so "Overlay2" and "Overlay" both get BlendOverlay.fsh.
     */
    private static final HashMap<String, String> FRAGMENT_SHADER_MAP = new HashMap<String, String>();
    private static final Pattern                 FILTER_NAME_PAT;
    static {
        FRAGMENT_SHADER_MAP.put("QingXin",         "LUT3D64x64.fsh");
        FRAGMENT_SHADER_MAP.put("WenYi",           "TexCoordMappedLUT1D.fsh");
        FRAGMENT_SHADER_MAP.put("MixColorAlpha",   "StraightAlphaMerge.fsh");

        FRAGMENT_SHADER_MAP.put("AddColorColor",   "BlendAdd.fsh");
        FRAGMENT_SHADER_MAP.put("LookColor",       "LUT1D.fsh");
        FRAGMENT_SHADER_MAP.put("Overlay",         "BlendOverlay.fsh");
        FRAGMENT_SHADER_MAP.put("Screen",          "BlendScreen.fsh");
        FRAGMENT_SHADER_MAP.put("ColorMinusAlphaColor", "BlendMergePremultipliedAlpha.fsh");
        FRAGMENT_SHADER_MAP.put("MixColorColorAlpha", "BlendMergeStraightAlpha.fsh");
        FRAGMENT_SHADER_MAP.put("MixColorGaussianCircle", "MixColorGaussianCircle.fsh");
        FRAGMENT_SHADER_MAP.put("BlackWhite", "Grayscale.fsh");
        FRAGMENT_SHADER_MAP.put("FilterAndMask", "StepColorGray.fsh");

        // The greedy group must end on a letter and trailing digits are dropped: "Screen12" gives
        // "Screen", "Blur3x3" gives "Blur3x"; a name with any character other than letters and
        // digits does not match.
        FILTER_NAME_PAT = Pattern.compile("([a-zA-Z0-9]*[a-zA-Z])[0-9]*");
    }

    /**
     * Only one canonical name has its own vertex shader; every other name falls back to Blit.vsh
     * in resolveVertexShader.
     */
    private static final HashMap<String, String> VERTEX_SHADER_MAP = new HashMap<String, String>();
    static {
        VERTEX_SHADER_MAP.put("MixColorGaussianCircle", "MixColorGaussianCircle.vsh");
    }

    private final MVTemplate _Template;
    private final SceneFactory  _Factory;
    /**
     * When true, a fragment shader missing from FRAGMENT_SHADER_MAP is looked up as "<name>.fsh"
     * relative to the template URI instead of falling back to Blit.fsh.
     */
    private boolean _ResolvePrivateShader = false;//是否为解析自定义Shader
    /**
     * The actor passed to wrap; video effects named "main" reuse this object.
     */
    private ActorGroup _MainActor;

    /**
     * Pairs an effect id with the actor built for it; texturepool holds one per successful effect,
     * in build order.
     */
    private static class MVTexture {
        public int   eid;
        public Actor actor;
    }
    /**
     * Cleared at the start of each wrap; lookups scan from the front, so a duplicate eid resolves
     * to the earlier entry.
     */
    private final ArrayList<MVTexture> texturepool = new ArrayList<MVTexture>();

    public MVSceneBuilder(MVTemplate template, SceneFactory factory) {
        _Template       = template;
        _Factory        = factory;
    }

    public void setResolvePrivateShader(boolean resolve){
        _ResolvePrivateShader = resolve;
    }

    /**
     * Maps a template-space width to output pixels with integer math, multiplying first so only
     * the final result is truncated; e.g. template 480, output 720, w 240 gives 720*240/480 = 360.
     */
    private int getScaledWidth(int w, SceneFactory.SceneOptions options) {
        return options.width * w / _Template.width;
    }

    private int getScaledHeight(int h, SceneFactory.SceneOptions options) {
        return options.height * h / _Template.height;
    }

    /**
     * Always returns true, so builders can return its result directly as success.
     */
    private boolean addActor(MVEffect effect, Actor actor) {
        MVTexture texture = new MVTexture();
        texture.eid = effect.eid;
        texture.actor = actor;
        texturepool.add(texture);
        return true;
    }

    /**
     * Effects are built strictly in template order; the first failure abandons the build and the
     * input actor is returned instead of a partial result.
     */
    public ActorGroup wrap(SceneWriter writer, ActorGroup actor, SceneFactory.SceneOptions options) {
        texturepool.clear();
        this._MainActor = actor;
        for (MVEffect effect : _Template.effects) {
            if (!this.addEffect(writer, effect, options)) {
                return actor;
            }
        }

        // The last effect is taken as the final output and must have produced an ActorGroup for
        // this cast to succeed.
        return (ActorGroup)texturepool.get(texturepool.size() - 1).actor;
    }

    private boolean addEffect(SceneWriter writer, MVEffect effect, SceneFactory.SceneOptions options) {

        // An effect with no sources is a video input rather than a filter; src must be non-null at
        // this point.
        if (effect.src.length==0) {
            return this.addVideo(effect, options);//src空的是video
        }
        final String filterName = effect.filterName;
        if ("Animation".equals(filterName)) {
            return this.addAnimation(effect, options);
        }
        if ("Text".equals(filterName)) {
            return this.addText(writer, effect, options);
        }
        // AddColorColor first tries the additive video overlay; addBlendAdd itself falls back to
        // addFilter when the second source is not a VideoView.
        if("AddColorColor".equals(filterName)){
            return this.addBlendAdd(effect,options);
        }
        if("Freeze".equals(filterName)){
            return this.addFreeze(effect,options);
        }
        // Any other name must match an MVFilter in the template exactly, or the build fails.
        return this.addFilter(effect, options);
    }

    private boolean addFreeze(MVEffect effect, SceneFactory.SceneOptions options){
        if(effect.info == null || effect.info.freeze == null){
            Log.e(TAG, "missing freeze data: " + effect.eid);
            return false;
        }
        MVFreeze freeze = findMVFreezeByName(effect.info.freeze);
        if (freeze == null) {
            Log.e(TAG, "animation not found: " + effect.info.freeze);
            return false;
        }

        // Only the first source is used, and its eid must already be in the pool.
        Actor actor = this.findMVTextureById(effect.src[0].eid).actor;

        // The source is wrapped in a full-size group that carries the MVFreeze's time remapper.
        ActorGroup timeRemap = new ActorGroup();
        timeRemap.setSize(options.width, options.height);
        timeRemap.addChild(actor);
        timeRemap.setTimeRemmaper(freeze.getTimeRemapper());
        return this.addActor(effect, timeRemap);
    }

    private boolean addVideo(MVEffect effect, SceneFactory.SceneOptions options) {
        if (effect.video == null) {
            Log.e(TAG, "MVEffect with empty src: " + effect.eid);
            return false;
        }
        // "main" means the actor handed to wrap, so the input video object itself is pooled under
        // this eid.
        if ("main".equals(effect.video)) {//为main就是当前mainActor

            return this.addActor(effect, this._MainActor);

        } else {//创建新的videoView作为actor
            VideoView view = new VideoView();
            // A relative video path is resolved against the template URI; the new view starts at
            // time 0 and fills the output size.
            view.src      = this.resolve(effect.video);
            view.inPoint  = 0.0;
            view.setSize(options.width, options.height);

            return this.addActor(effect, view);
        }
    }

    private boolean addAnimation(MVEffect effect, SceneFactory.SceneOptions options) {
        if (effect.info == null || effect.info.animation == null) {
            Log.e(TAG, "missing animation data: " + effect.eid);
            return false;
        }
        MVAnimation animation = findMVAnimationByName(effect.info.animation);
        if (animation == null) {
            Log.e(TAG, "animation not found: " + effect.info.animation);
            return false;
        }
        Actor actor = this.findMVTextureById(effect.src[0].eid).actor;

        // For a trivial animation the same source actor object is pooled again under this effect's
        // eid.
        if (animation.isTrivial(_Template.width, _Template.height)) {
            // trivial animation: add the source actor directly
            return this.addActor(effect, actor);
        } else {
            // The source is rendered into a layer so the animation tracks can sample it as a
            // texture by group and layer name.
            ActorGroup group = this.capture(actor, options);
            ShaderLayer layer = group.lastLayer();
            // FIXME: fill with black, or the video color?
            ActorGroup wrapper = new ActorGroup();
            // The wrapper holds the captured group as its first child, followed by one child per
            // animation track.
            wrapper.setSize(options.width, options.height);
            wrapper.addChild(group);

            this.addAnimation(animation, wrapper,
                    new ActorTextureProvider(group.getName(), layer.name), options);

            return this.addActor(effect, wrapper);
        }
    }

    /**
     * Reads a color packed as 0xRRGGBBAA in the low 32 bits and repacks it for Color.argb; e.g.
     * 0x11223344 gives red 0x11, green 0x22, blue 0x33 and alpha 0x44.
     */
    private static int fromRGBA(long color) {
        final int a = (int)(color >> 0) & 0xFF;
        final int r = (int)(color >> 24) & 0xFF;
        final int g = (int)(color >> 16) & 0xFF;
        final int b = (int)(color >> 8) & 0xFF;
        return Color.argb(a, r, g, b);
    }

    /**
     * Renders either a picture or a line of text into an image file, then draws it over the first
     * source through the named animation's tracks.
     */
    private boolean addText(SceneWriter writer, MVEffect effect, SceneFactory.SceneOptions options) {

        if (effect.info == null) {
            return false;
        }
        final String animationName = effect.info.animation;
        MVAnimation animation = findMVAnimationByName(animationName);
        if (animation == null) {
            Log.e(TAG, "animation not found: " + animationName);
            return false;
        }
        Actor actor = this.findMVTextureById(effect.src[0].eid).actor;

        // The text box is scaled from template to output pixels and used both for the written
        // image and for the animation geometry.
        final int width  = getScaledWidth(effect.info.textWidth, options);
        final int height = getScaledHeight(effect.info.textHeight, options);

        String image = null;
        if (effect.info.isImage()) {
            final String serverParam = effect.info.serverParam;
            final String iamgeURI    = effect.info.picture;
            boolean round=effect.info.round;

            // The client may substitute the picture for serverParam; a null result skips writing,
            // so the effect fails below.
            final String defaultImage = _Factory.getClient().getImage(serverParam, this.resolve(iamgeURI));
            if (defaultImage == null) {
                Log.e(TAG, "failed to resolve image: " + serverParam
                        + ", default: " + iamgeURI);
            } else {
                // Written under a per-effect name such as MVImage5, so distinct eids give distinct
                // images.
                image = writer.writeImage(defaultImage, String.format("MVImage%d", effect.eid), width, height, round);
            }

        } else {
            final Text text = new Text();
            text.textColor     = fromRGBA(effect.info.textColor);
            String defaultText = effect.info.text;
            final String serverPram = effect.info.serverParam;

            // The displayed text comes from the client parameter named by serverParam, with the
            // template text as the default.
            text.text          = _Factory.getClient().getParameter(serverPram, defaultText);
            text.textAlignment = effect.info.textAlign;
            final String name =  String.format("MVText%d", effect.eid);

            image = _Factory.writeTextLineImage(writer, name, text, null, width, height);
        }
        // Either branch leaves image null on failure, which fails the whole build.
        if (image == null) {
            return false;
        }

        // A plain source group is reused as the root, otherwise the source is wrapped, so the
        // animated image tracks become extra children drawn after the source.
        ActorGroup root = blend(actor, options);
        // Unlike the captured-actor path, this uses associated-alpha blending and solid mode on,
        // and the geometry uses the text box size rather than the full output.
        addAnimation(animation, root,
                new ImageTextureProvider(image), MaterialBlendMode.ASSOCIATED_ALPHA, width, height, true);

        return this.addActor(effect, root);
    }

    /**
     * Source textures and extra filter images share one numbering, so with two sources index 1 is
     * inputImageTexture2 and the first filter image becomes inputImageTexture3.
     */
    private static String makeTextureName(int src_index) {
        // 0 => sTexture, n => inputImageTexture(n + 1)
        return 0 == src_index
                ? "sTexture"
                : "inputImageTexture" + (1 + src_index)
                ;
    }

    /**
     * Builds one pass that samples every source texture and then the filter's extra images, with
     * both shaders chosen from the filter's canonical name.
     */
    private ShaderPass addShaderPass(TextureProvider[] textures, MVFilter filter) {

        final ShaderPass pass = new ShaderPass();
        for (int i = 0; i < textures.length; ++i) {
            pass.addTexture(makeTextureName(i), textures[i]);
        }

        final String[] images = filter.images;
        if (null != images) {
            // An empty image entry is skipped but still uses up its index: with one source and
            // images {"", "a.png"}, a.png is bound as inputImageTexture3 and inputImageTexture2
            // stays unbound.
            for (int i = 0, n = images.length; i < n; ++i) {
                final String uri = images[i];
                if (TextUtils.isEmpty(uri)) {
                    Log.e(TAG, "filter src image is empty");
                    continue;
                }

                // extra images follow the source textures
                pass.addTexture(makeTextureName(i + textures.length), resolve(uri));
            }
        }

        pass.addDefinition("VERT_TRANSFORM", 1);

        final String vertex = resolveVertexShader(filter);
        // The template URI is passed only when private shader resolution is on, which enables the
        // template-relative fallback.
        final String fragment = resolveFragmentShader(this._ResolvePrivateShader?this._Template.getURI():null, filter);
        pass.addVertexShader(vertex);
        pass.addFragmentShader(fragment);

        return pass;
    }

    /** FIXME: map filter and sources by name, need for randomly access in animation */
    private TextureProvider[] capture(ActorGroup root, MVEffect[] src, SceneFactory.SceneOptions options) {

        // Renders each source into its own captured group, adds those groups as children of root,
        // and returns one texture per source in src order, so src[0] becomes sTexture.
        TextureProvider[] textures = new TextureProvider[src.length];

        for (int i=0; i<textures.length; ++i) {
            Actor actor = findMVTextureById(src[i].eid).actor;
            ActorGroup group = this.capture(actor, options);
            ShaderLayer layer = group.lastLayer();

            textures[i] = new ActorTextureProvider(group, layer);
            root.addChild(group);
        }

        return textures;
    }

    private boolean addFilter(MVEffect effect, SceneFactory.SceneOptions options) {

        // The effect's full filter name is matched here; only shader lookup strips trailing
        // digits.
        final MVFilter filter = findMVFilterByName(effect.filterName);
        if (filter == null) {
            Log.e(TAG, "filter not found: " + effect.filterName);
            return false;
        }
        final MVEffect[] srcs = effect.src;
        if (srcs == null || srcs.length == 0) {
            Log.e(TAG, "filter effect without any input: " + effect.eid);
            return false;
        }

        // The group's children are the captured sources, and its single pass combines them at
        // output size.
        ActorGroup group = new ActorGroup();
        group.setSize(options.width, options.height);
        ShaderPass pass  = this.addShaderPass(this.capture(group, srcs, options), filter);
        group.addPass(pass);

        return this.addActor(effect, group);
    }

    //TODO:当srcs有多个的时候怎么保证渲染顺序呀
    private boolean addBlendAdd(MVEffect effect, SceneFactory.SceneOptions options){
        // Handles exactly two sources: the second must be a VideoView, which is added with
        // additive blending over a group holding the first.
        final MVEffect[] srcs = effect.src;
        // Any other source count fails the build without trying addFilter.
        if(srcs.length!=2)
            return false;
        Actor actorA = this.findMVTextureById(srcs[0].eid).actor;
        Actor actorB = this.findMVTextureById(srcs[1].eid).actor;
        ActorGroup group ;
        if(!(actorB instanceof VideoView)){
            return this.addFilter(effect,options);
        }
        VideoView videoView = (VideoView)actorB;
        group =this.blend(actorA,options);
        // The blend mode is set on the pooled VideoView object itself, so any other effect holding
        // that view sees ADD as well.
        videoView.blendMode = MaterialBlendMode.ADD;
        group.addChild(videoView);

        return this.addActor(effect,group);
    }

    /**
     * Reuses a group that has no layers and no passes, so new children join it directly; any other
     * actor is wrapped in a new full-size group.
     */
    private ActorGroup blend(Actor actor, SceneFactory.SceneOptions options){
        ActorGroup group ;
        if (actor instanceof ActorGroup
                && !((ActorGroup) actor).hasLayer()
                && !((ActorGroup) actor).hasPass()) {
            //如果actor的shader_layer里为空先直接用这个actor为group再加子actor
            group = (ActorGroup) actor;
        } else {
            group = new ActorGroup();
            group.setSize(options.width, options.height);
            group.addChild(actor);
        }
        return group;
    }

    /**
     * Linear scan over the pool that returns null when no earlier effect produced this id; callers
     * read .actor straight away, so the id must exist.
     */
    private MVTexture findMVTextureById(int id){
        for (MVTexture t : this.texturepool) {
            if (t.eid == id)
                return t;
        }
        return null;
    }

    /**
     * Returns the first template animation with an equal name; a null name matches nothing.
     */
    private MVAnimation findMVAnimationByName(final String name) {
        ArrayList<MVAnimation> animations = _Template.animations;
        for (int i=0; i<animations.size(); ++i) {
            if (animations.get(i).name.equals(name))
                return animations.get(i);
        }
        return null;
    }

    private MVFreeze findMVFreezeByName(final String name) {
        ArrayList<MVFreeze> freezes = _Template.freeze;
        for (int i=0; i<freezes.size(); ++i) {
            if (freezes.get(i).name.equals(name))
                return freezes.get(i);
        }
        return null;
    }

    /**
     * Exact name match, unlike shader lookup, which uses the canonical name.
     */
    private MVFilter findMVFilterByName(final String name) {
        for (MVFilter f : _Template.filters)
            if (f.name.equals(name)) {
                return f;
            }
        return null;
    }

    /**
     * An existing group is captured in place rather than wrapped; callers then read the captured
     * layer through lastLayer().
     */
    private ActorGroup capture(Actor actor, SceneFactory.SceneOptions options) {
        ActorGroup group;
        if (actor instanceof ActorGroup) {
            group = (ActorGroup)actor;
        } else {
            group = new ActorGroup();
            group.setSize(options.width, options.height);
            group.addChild(actor);
        }
        group.capture(options.width, options.height);
        return group;
    }

    /**
     * A relative path resolves against the template's URI by standard URI rules, and an absolute
     * one is kept as given.
     */
    private String resolve(final String path) {
        return URIUtils.resolve(_Template.getURI(), path).toString();
    }

    /**
     * When the name does not match, it is logged and used as it is.
     */
    private static String getCanonicalFilterName(MVFilter filter) {
        // Stripping trailing digits lets numbered variants of one filter share a shader entry.
        final Matcher m = FILTER_NAME_PAT.matcher(filter.name);
        if (!m.matches()) {
            Log.e(TAG, "invalid filter name: " + filter.name);
            return filter.name;
        }
        return m.group(1);
    }

    /**
     * Lookup order is the static map under SHADER_BASE_URL, then "<name>.fsh" beside the template
     * when baseURI is set, then the built-in Blit.fsh; e.g. unmapped "Custom2" with a base ending
     * in /x/ gives .../x/Custom.fsh.
     */
    private static String resolveFragmentShader(URI baseURI, MVFilter filter) {
        final String name = getCanonicalFilterName(filter);

        final String file = FRAGMENT_SHADER_MAP.get(name);
        final String shaderPath = (file == null) ? null : (SHADER_BASE_URL + file);

        if (null == shaderPath) {
            Log.e(TAG, "fragment shader mapping not found: "
                    + filter.name + " -> " + name);
            if (baseURI != null){//如果自定义目录不为null则以该目录为根目录
                return baseURI.resolve(name + ".fsh").toString();
            }else{
                return SHADER_BASE_URL + "Blit.fsh";
            }
        } else {
            return shaderPath;
        }
    }

    /**
     * Returns a bare file name, either the mapped one or Blit.vsh; a missing mapping is logged but
     * is not an error.
     */
    private static String resolveVertexShader(MVFilter filter) {
        final String name = getCanonicalFilterName(filter);
        final String shaderName = VERTEX_SHADER_MAP.get(name);

        if (null == shaderName) {
            Log.e(TAG, "vertex shader not found: "
                    + filter.name + " -> " + name);
        }

        return shaderName != null
                ? shaderName
                : "Blit.vsh" // FIXME: GeometryMain.vsh
                ;
    }

    /**
     * Used for captured actors: no blend mode, full output size and solid mode off.
     */
    private void addAnimation(MVAnimation animation, ActorGroup group, TextureProvider source, SceneFactory.SceneOptions options) {
        this.addAnimation(animation, group, source, null,
                options.width, options.height, false);
    }

    /**
     * Adds one wrapper child to group per track, in the order getTrackList returns them.
     */
    private void addAnimation(MVAnimation animation, ActorGroup group, TextureProvider source,
                              MaterialBlendMode blendMode, int width, int height,
                              boolean solidMode) {
        String[] tracklist = animation.getTrackList();
        for (String tid : tracklist) {
            this.addAnimationTrack(
                    animation.getTrack(tid), group, source, blendMode, width, height, solidMode);
        }
    }

    /** TODO: Actor.capture ActorGroup to TextureProviderGroup */
    private void addAnimationTrack(MVAnimation.Track track, ActorGroup group, TextureProvider source,
                                   MaterialBlendMode blendMode, int width, int height, boolean solidMode) {
        // TODO: lazy
        final ActorGroup wrapper = new ActorGroup();
        // Each track becomes its own group, active only between the track's in and out points and
        // sized to the given width and height.
        wrapper.inPoint  = track.inPoint;
        wrapper.outPoint = track.outPoint;
        wrapper.setSize(width, height);

        // An optional per-track filter runs first; its output is captured and replaces source, so
        // the blit below samples the filtered image.
        if (track.filter != null) {
            final MVFilter filter = findMVFilterByName(track.filter);
            // An unknown filter name is only logged, and the track is drawn unfiltered.
            if (filter == null) {
                Log.e(TAG, "filter not found: " + track.filter);
            } else {
                final ShaderPass pass = this.addShaderPass(
                        new TextureProvider[] { source },
                        filter
                );
                wrapper.addPass(pass);

                ShaderLayer layer = wrapper.capture(width, height);
                // TODO: optimize, leave the actor info out of the layer.
                source = new ActorTextureProvider(wrapper, layer);
            }
        }

        // If a filter pass was added, this blit pass follows it on the same wrapper.
        final ShaderPass pass = wrapper.addPass();
        // Translucent tracks get unassociated-alpha blending when no mode was passed; opaque
        // tracks keep whatever was passed, which may be null.
        if (track.translucent) {
            pass.addDefinition("TRANSLUCENT", 1);

            // FIXME: mapRGB ???, default blend mode ???
            if (blendMode == null) {
                blendMode = MaterialBlendMode.UNASSOCIATED_ALPHA;
            }
        }

        pass.addVertexShader("AnimatedBlit.vsh");
        pass.addFragmentShader("Blit.fsh");

        pass.addTexture(makeTextureName(0), source);
        // The geometry comes from the track for this size, with solidMode passed through
        // unchanged.
        pass.geometry = track.getGeometry(width, height,  solidMode);
        pass.blendMode = blendMode;

        group.addChild(wrapper);
    }
}
