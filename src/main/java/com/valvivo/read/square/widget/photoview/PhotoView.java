/*
 * A double tap toggles the view's own scale between 1 and ZOOM. Zooming in first sets the pivot to
 * the tapped point, so that point stays put on screen while the image grows.
 */
package com.valvivo.read.square.widget.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that a double tap zooms to twice its size around the tapped point, and back.
 */
public class PhotoView extends ImageView {

    private static final float ZOOM = 2f;

    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes the detector consume ACTION_DOWN, so the view keeps
                // getting the events it needs to detect the second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only X is checked, because both axes always change together here.
                if (getScaleX() > 1f) {
                    setScaleX(1f);
                    setScaleY(1f);
                } else {
                    setPivotX(e.getX());
                    setPivotY(e.getY());
                    setScaleX(ZOOM);
                    setScaleY(ZOOM);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
