/*
 * Draws camera preview frames from a SurfaceTexture onto a GLSurfaceView, either directly or
 * through a three-pass beauty-skin filter. onSurfaceCreated builds the external texture and its
 * SurfaceTexture, three texture and framebuffer pairs, three GL programs and the level bitmaps,
 * then hands the SurfaceTexture to the camera sink. Each onFrameAvailable queues updateTexImage on
 * the GL thread, and onDrawFrame draws the latest image. With beauty skin on, the frame goes into
 * an offscreen texture, is blurred in two passes, then is combined with a level bitmap into the
 * default framebuffer; otherwise it is drawn straight to the screen.
 */
package com.duanqu.qupai.recorder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.duanqu.qupai.android.camera.SurfaceTextureCameraSink;
import com.duanqu.qupai.beautyskin.gl.BeautySkinning;
import com.duanqu.qupai.beautyskin.gl.GlFilter;
import com.duanqu.qupai.beautyskin.gl.GlFrameBuffer;
import com.duanqu.qupai.beautyskin.gl.GlProgram;
import com.duanqu.qupai.beautyskin.gl.GlTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private static final String tag = "CameraSurfaceRenderer";

    /**
     * Indexes both mBlurRadius2Level and mBeautySkinLevel, which each have seven entries, so valid
     * levels are 0 to 6; the start value 4 gives blur radius 3.
     */
    private int  mLevel = 4;
    /**
     * Blur radius for each level: levels 0 and 1 use radius 1, level 2 uses radius 2, levels 3 to
     * 5 use radius 3 and level 6 uses radius 4.
     */
    private final int[] mBlurRadius2Level = new int[] {1, 1, 2, 3, 3, 3, 4};
    private int mBlurRadius = mBlurRadius2Level[mLevel];
    /**
     * Passed with the radius to both blur shader generators, so the blur program is built from
     * this pair.
     */
    private float mSigma    = 2.0f;
    /**
     * Only changeSkinLevel reads this, and it divides by 20 to choose the level; 0 to 139 gives
     * levels 0 to 6, for example 85 gives level 4.
     */
    private int mIncomingAspectRatio;

    private BeautySkinning mBeautySkinning;
    private GlFrameBuffer mFirstCameraFrameBuffer;
    private GlFrameBuffer mSecondGaussFrameBuffer1;
    private GlFrameBuffer mSecondGaussFrameBuffer2;
    private GlTexture mFristCameraTexture;
    private GlTexture mSecondGaussTexture1;
    private GlTexture mSecondGaussTexture2;
    private GlTexture mOriginalTexture;
    private GlTexture mThirdSmoothLevelTexture;

    private SurfaceTexture mSurfaceTexture;

    private GlProgram mFirstCameraProgram;
    private GlProgram mSecondGaussProgram;
    private GlProgram mThirdSmoothLevelProgram;

    /**
     * The 4x4 texture transform, refilled from the SurfaceTexture at the start of every frame and
     * passed to the first draw pass.
     */
    private final float[] mSTMatrix = new float[16];
    private Boolean isBeautySkin = false;
    private Bitmap[] mBeautySkinLevel;
    private Resources   mResources;

    /**
     * These defaults stay in use until setConfiguration supplies a nonzero size.
     */
    private int        mPreviewWidth = 480;
    private int        mPreviewHeight = 640;

    /**
     * The default crop is a 480x480 square; an empty crop passed to setConfiguration leaves the
     * current one in place.
     */
    private Rect mPreviewDisplayCrop = new Rect(0, 0, 480, 480);

    private GLSurfaceView   mSurfaceView;
    private SurfaceTextureCameraSink mSink;

    /**
     * The view's resources are kept for decoding the level bitmaps, and the sink is told when the
     * SurfaceTexture is created and destroyed.
     */
    public CameraSurfaceRenderer(GLSurfaceView glSufaceView, SurfaceTextureCameraSink sink) {
        mResources = glSufaceView.getResources();
        mSurfaceView = glSufaceView;
        mSink = sink;
    }

    public void setAspectRatio(int ratio){
        mIncomingAspectRatio = ratio ;
    }

    public void setIsBeautySkin(Boolean beautySkin) {
        isBeautySkin = beautySkin;
    }
    /**
     * A crop with zero width or zero height is ignored. For 90 or 270 degrees, width and height
     * are swapped so the stored size follows the display: 640x480 at 90 is stored as 480 wide and
     * 640 high. A zero dimension keeps the previous value for that side.
     */
    public void setConfiguration(int width, int height, int displayOrientation, Rect displayCrop){
        if(displayCrop.left != displayCrop.right
                && displayCrop.bottom != displayCrop.top) {
            mPreviewDisplayCrop = displayCrop;
        }
        if(displayOrientation == 90 || displayOrientation == 270){
            mPreviewWidth = height == 0 ? mPreviewWidth : height;
            mPreviewHeight = width == 0 ? mPreviewHeight : width;
        } else {
            mPreviewWidth  = width == 0 ? mPreviewWidth : width;
            mPreviewHeight = height == 0? mPreviewHeight : height;
        }
    }

    /**
     * This is called from update on the GL thread for every beauty frame, but it rebuilds only
     * when the level changes. The blur radius is built into the shader source, so a new level
     * needs a new blur program as well as a new level texture. For example, 45 gives level 2,
     * which gives radius 2.
     */
    public void changeSkinLevel() {
        int level = mIncomingAspectRatio / 20;
        if(mLevel != level) {
            mLevel = level;
            mBlurRadius = mBlurRadius2Level[mLevel];
            mThirdSmoothLevelTexture = new GlTexture(mBeautySkinLevel[mLevel]);
            mSecondGaussProgram = new GlProgram(GlFilter.getVertexShaderForOptimizedBlurOfRadius(mBlurRadius, mSigma),
                    GlFilter.getFragmentShaderForOptimizedBlurOfRadius(mBlurRadius, mSigma));
        }
    }
    /**
     * The sink is notified before release, and the field is nulled so that a second call does
     * nothing.
     */
    public void destroySufaceTexture() {
        if(mSurfaceTexture != null) {
            mSink.onSurfaceTextureDestroyed(mSurfaceTexture);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // The SurfaceTexture left from an earlier surface is released before a new one is created.
        destroySufaceTexture();
        Log.d(tag, "onSurfaceCreated done");

        // The bitmaps must be loaded before the level texture below reads
        // mBeautySkinLevel[mLevel].
        setBeautySkin7Level();
        // GL_TEXTURE_EXTERNAL_OES is the target a SurfaceTexture needs for camera frames.
        mOriginalTexture = new GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        // The SurfaceTexture is bound to the external texture's id, so each updateTexImage writes
        // the latest camera frame into mOriginalTexture.
        mSurfaceTexture = new SurfaceTexture(mOriginalTexture.getID());
        mSurfaceTexture.setOnFrameAvailableListener(this);

        mThirdSmoothLevelTexture = new GlTexture(mBeautySkinLevel[mLevel]);

        // Each intermediate pass renders into its own texture and framebuffer pair.
        mFristCameraTexture = new GlTexture(GLES20.GL_TEXTURE_2D);
        mFirstCameraFrameBuffer = new GlFrameBuffer(mFristCameraTexture.getID());

        mSecondGaussTexture1 = new GlTexture(GLES20.GL_TEXTURE_2D);
        mSecondGaussFrameBuffer1 = new GlFrameBuffer(mSecondGaussTexture1.getID());

        mSecondGaussTexture2 = new GlTexture(GLES20.GL_TEXTURE_2D);
        mSecondGaussFrameBuffer2 = new GlFrameBuffer(mSecondGaussTexture2.getID());

        mFirstCameraProgram = new GlProgram(GlFilter.getStandardVertShader(), GlFilter.getStandardFragShader());
        // The blur program is built from the current radius and sigma; changeSkinLevel replaces it
        // when the level changes.
        mSecondGaussProgram = new GlProgram(GlFilter.getVertexShaderForOptimizedBlurOfRadius(mBlurRadius, mSigma),
                GlFilter.getFragmentShaderForOptimizedBlurOfRadius(mBlurRadius, mSigma));
        mThirdSmoothLevelProgram = new GlProgram(GlFilter.getBeautySkinningVertShader(), GlFilter.getBeautySkinningFragShader());

        mBeautySkinning = new BeautySkinning();
        // The sink gets the SurfaceTexture last, once every texture, framebuffer and program that
        // update uses exists.
        mSink.onSurfaceTextureAvailable(mSurfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The new size is only logged; no GL state is changed here.
        Log.d(tag, "onSurfaceChanged" + width + "X" + height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        update();
    }

    /**
     * Decodes the seven level drawables into indexes 0 to 6 to match the level numbers. It runs
     * again on every onSurfaceCreated.
     */
    public void setBeautySkin7Level(){
        Bitmap BeautySkinLevel1 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_1);
        Bitmap BeautySkinLevel2 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_2);
        Bitmap BeautySkinLevel3 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_3);
        Bitmap BeautySkinLevel4 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_4);
        Bitmap BeautySkinLevel5 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_5);
        Bitmap BeautySkinLevel6 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_6);
        Bitmap BeautySkinLevel7 = BitmapFactory.decodeResource(mResources, R.drawable.beauty_qupai_7);
        mBeautySkinLevel = new Bitmap[7];
        mBeautySkinLevel[0] = BeautySkinLevel1;
        mBeautySkinLevel[1] = BeautySkinLevel2;
        mBeautySkinLevel[2] = BeautySkinLevel3;
        mBeautySkinLevel[3] = BeautySkinLevel4;
        mBeautySkinLevel[4] = BeautySkinLevel5;
        mBeautySkinLevel[5] = BeautySkinLevel6;
        mBeautySkinLevel[6] = BeautySkinLevel7;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // updateTexImage must run on the thread that owns the GL context, so the call is queued on
        // the surface view. Exceptions are logged and swallowed so they do not escape the queued
        // event.
        mSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                try {
                    mSurfaceTexture.updateTexImage();
                } catch (Exception e) {
                    Log.e(tag, "updateTexImage crash");
                }

            }
        });
    }

    private void update() {
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        // In beauty mode each pass samples the texture filled by the pass before it. First the
        // camera frame goes into mFristCameraTexture, then two blur passes go through the two
        // Gauss pairs, then the final pass combines the camera pass, the second blur and the level
        // bitmap into framebuffer 0. Reordering the passes would sample stale textures.
        if (isBeautySkin) {
            // The level is checked before drawing so the blur program and level texture match the
            // current mIncomingAspectRatio.
            changeSkinLevel();
            //draw first camera texture to first frame buffer
            mBeautySkinning.drawFirstCameraTexture(mFirstCameraProgram, mFirstCameraFrameBuffer.getID(),
                    mOriginalTexture.getID(), GlProgram.getVertexArray(mPreviewWidth, mPreviewHeight), GlProgram.mTextureCoord, mSTMatrix,
                    GlProgram.getScaleTranslation(mPreviewDisplayCrop));
            //darw second gauss texture to second frame buffer
            mBeautySkinning.drawSecondGaussTexture(mSecondGaussProgram, mSecondGaussFrameBuffer1.getID(),
                    mFristCameraTexture.getID(), GlProgram.mVertexLocation, GlProgram.mTextureCoord,
                    0.0029166667f, 0.0029166667f);

            // The second blur pass reads the first blur's output and writes into the second pair;
            // its first offset is the negative of the first pass's.
            mBeautySkinning.drawSecondGaussTexture(mSecondGaussProgram, mSecondGaussFrameBuffer2.getID(),
                    mSecondGaussTexture1.getID(), GlProgram.mVertexLocation, GlProgram.mTextureCoord,
                    -0.0029166667f, 0.0029166667f);

            //draw third smoothlevel texture to Default frame buffer
            mBeautySkinning.drawThirdSmoothLevelTexture(mThirdSmoothLevelProgram, 0,
                    mFristCameraTexture.getID(), mSecondGaussTexture2.getID(), mThirdSmoothLevelTexture.getID(),
                    GlProgram.mVertexLocation, GlProgram.mTextureCoord);
        } else {
            // Without beauty skin, the camera texture is drawn straight to the default framebuffer
            // (id 0), using the same geometry, transform and crop as the first beauty pass.
            mBeautySkinning.drawFirstCameraTexture(mFirstCameraProgram, 0,
                    mOriginalTexture.getID(), GlProgram.getVertexArray(mPreviewWidth, mPreviewHeight), GlProgram.mTextureCoord, mSTMatrix,
                    GlProgram.getScaleTranslation(mPreviewDisplayCrop));
        }

    }
}
