/*
 * Overlay view that draws facial key points in step with video playback. The progress callback
 * registered through setProjectPlayControl stores the player's current time and invalidates the
 * view. onDraw then asks the face client for a face at that time and draws three red dots, scaling
 * key-point coordinates from the face's frame size to this view's size. Nothing is drawn until a
 * face client is set or when no face is found for the time.
 */
package com.duanqu.qupai.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;

public class FaceView extends View{
    public static final String TAG = "FaceView";
    private long _CurrentNano;
    private FaceDetectClient _FaceClient;

    /**
     * Delay in milliseconds before each WHAT_VIEW_UPDATE redraw message is posted again.
     */
    private static final int  INTERVAL          = 30;
    private static final int  WHAT_VIEW_UPDATE  = 1;

    private ProjectPlayer.OnProgressCallback _ProgressListener = new ProjectPlayer.OnProgressCallback() {
        @Override
        public void onProgress(ProjectPlayer pp, long nano) {
            // Only the time is stored here; invalidate() schedules onDraw, which reads
            // _CurrentNano to pick the face to draw.
            _CurrentNano = nano;
            FaceView.this.invalidate();
        }
    };

    public FaceView(Context context) {
        super(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 人脸关键点
     */
    public void setFaceClient(FaceDetectClient faceClient) {
        _FaceClient = faceClient;
    }

    /**
     * 时间点回调
     */
    public void setProjectPlayControl(ProjectPlayerControl control) {
        control.setOnProgressCallback(_ProgressListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_FaceClient == null) return;

        Face face = _FaceClient.getBigFace(_CurrentNano);
        if (face == null) return ;

        Log.e("Face", face.toString());

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(80);
        // Key points are read as x,y pairs at indices 0/1, 2/3 and 4/5, with x scaled by
        // getWidth()/face.width and y by getHeight()/face.height; for example keyPoint[0]=320,
        // face.width=640 and a view width of 1080 give left=540.
        float left =   (face.keyPoint[0] * getWidth() /  face.width);
        float top =    (face.keyPoint[1] * getHeight() / face.height);
        float right =  (face.keyPoint[2] * getWidth() /  face.width);
        float bottom = (face.keyPoint[3] * getHeight() / face.height);
        canvas.drawCircle(left, top, 20, paint);
        canvas.drawCircle(right,bottom, 20, paint);
        canvas.drawCircle((face.keyPoint[4] * getWidth() / face.width), (face.keyPoint[5] * getHeight() / face.height), 20, paint);

    }

    /**
     * On WHAT_VIEW_UPDATE it invalidates the view carried in msg.obj and posts a new message of
     * the same type after INTERVAL, so once started the redraw repeats until the handler's pending
     * messages are removed.
     */
    private Handler.Callback CALLBACK    = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case WHAT_VIEW_UPDATE:
                    ((FaceView) msg.obj).invalidate();
                    Message message = Message.obtain();
                    message.what = WHAT_VIEW_UPDATE;
                    message.obj = FaceView.this;
                    _Handler.sendMessageDelayed(message, INTERVAL);
                    break;
            }
            return false;
        }
    };
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the view, so the
     * messages are handled on that thread.
     */
    private Handler _Handler           = new Handler(CALLBACK);
}
