/*
 * Lays its first child, the content, out untransformed at its margins and shows the user's move,
 * turn and scale through the content view's translation, rotation and scale properties.
 * getTransform turns those properties into one matrix from content pixels to overlay pixels, and
 * setTransform reads such a matrix back into them. Hit testing, edge snapping, handle layout and
 * the handle drag all go through that matrix. Handles are children 1 to 3, centred on the mapped
 * top left, top right and bottom right corners. When no fixed content size is set, the measured
 * size is used, so the transform needs a measured content view.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.editor.TimelineBar;

/**
 * An overlay over the video: its first child is the content, placed at its margins and moved,
 * turned and scaled about its centre; the other children are handles drawn at the content's
 * corners (top left, top right, bottom right in child order).
 */
public abstract class AbstractEditOverlay extends ViewGroup {

    /**
     * Called after each drag step: onMove from moveContent, and onRotate from the handle's
     * turn-and-scale drag.
     */
    public interface GestureTracker {
        void onMove(AbstractEditOverlay overlay);

        void onRotate(AbstractEditOverlay overlay);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private GestureTracker _Tracker;
    /**
     * Called once a handle drag ends, on up or cancel.
     */
    private TimelineBar.CompletedEditBarDelay _CompletedListener;
    /**
     * Fixed content size in pixels. At 0 or less, the content's measured size is used in onMeasure
     * and in getContentWidth/getContentHeight.
     */
    private int _ContentWidth;
    private int _ContentHeight;

    public AbstractEditOverlay(Context context) {
        super(context);
    }

    public AbstractEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTracker(GestureTracker tracker) {
        _Tracker = tracker;
    }

    public void setCompletedListener(TimelineBar.CompletedEditBarDelay listener) {
        _CompletedListener = listener;
    }

    public View getContentView() {
        return getChildAt(0);
    }

    /** 0 lets the content take its own width. */
    public void setContent_width(int width) {
        _ContentWidth = width;
        requestLayout();
    }

    public void setContent_height(int height) {
        _ContentHeight = height;
        requestLayout();
    }

    public int getContentWidth() {
        return _ContentWidth > 0 ? _ContentWidth : getContentView().getMeasuredWidth();
    }

    public int getContentHeight() {
        return _ContentHeight > 0 ? _ContentHeight : getContentView().getMeasuredHeight();
    }

    /** Drops the move and the scale; the turn is kept. */
    public void reset() {
        View content = getContentView();
        content.setTranslationX(0);
        content.setTranslationY(0);
        content.setScaleX(1);
        content.setScaleY(1);
        requestLayout();
    }

    /** Shows the content and every handle again. */
    public void resore() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        requestLayout();
    }

    /** The matrix from the content's own pixels to this overlay's pixels. */
    public void getTransform(Matrix matrix) {
        View content = getContentView();
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        float cx = getContentWidth() / 2f;
        float cy = getContentHeight() / 2f;
        // Scales and turns about the content's centre, then shifts by margin plus translation.
        // Example: content 200x100 at margins (10, 20), scale 2, no turn, translation (5, 0):
        // corner (0, 0) scales about (100, 50) to (-100, -50), then moves to (-85, -30).
        matrix.setScale(content.getScaleX(), content.getScaleY(), cx, cy);
        matrix.postRotate(content.getRotation(), cx, cy);
        matrix.postTranslate(lp.leftMargin + content.getTranslationX(), lp.topMargin + content.getTranslationY());
    }

    /** Takes the move, turn and scale of a matrix from getTransform. */
    public void setTransform(Matrix matrix) {
        View content = getContentView();
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        float cx = getContentWidth() / 2f;
        float cy = getContentHeight() / 2f;
        // Maps the centre and a point one pixel to its right. The length of the mapped unit step
        // gives the scale and its angle gives the turn. Example: a matrix that doubles and turns
        // by 90 sends the step to (0, 2), which gives scale 2 and rotation 90. Skew and unequal
        // scales are not kept.
        float[] p = {cx, cy, cx + 1, cy};
        matrix.mapPoints(p);
        float scale = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        content.setScaleX(scale);
        content.setScaleY(scale);
        content.setRotation((float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])));
        // getTransform keeps the centre fixed under scale and turn, so the centre's image minus
        // the centre equals margin plus translation.
        content.setTranslationX(p[0] - cx - lp.leftMargin);
        content.setTranslationY(p[1] - cy - lp.topMargin);
        requestLayout();
    }

    public boolean contentContains(float x, float y) {
        Matrix matrix = new Matrix();
        getTransform(matrix);
        Matrix inverse = new Matrix();
        // A scale of 0 makes the matrix singular, and then no point counts as inside.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The touch, mapped back into content pixels, is tested against the unturned rectangle,
        // edges included.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getContentWidth() && p[1] <= getContentHeight();
    }

    public void moveContent(float dx, float dy) {
        View content = getContentView();
        content.setTranslationX(content.getTranslationX() + dx);
        content.setTranslationY(content.getTranslationY() + dy);
        requestLayout();
        // The tracker is called after the new translation is set.
        if (_Tracker != null) {
            _Tracker.onMove(this);
        }
    }

    /** Moves the content down until it touches the bottom edge. */
    public void moveToBottom() {
        View content = getContentView();
        // Uses the upright box around the turned, scaled content. Example: with an overlay height
        // of 800 and a box bottom of 700, the translation grows by 100.
        content.setTranslationY(content.getTranslationY() + getHeight() - getContentBounds().bottom);
        requestLayout();
    }

    public void moveToTop() {
        View content = getContentView();
        content.setTranslationY(content.getTranslationY() - getContentBounds().top);
        requestLayout();
    }

    private RectF getContentBounds() {
        Matrix matrix = new Matrix();
        getTransform(matrix);
        RectF rect = new RectF(0, 0, getContentWidth(), getContentHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child may take at most the overlay's size; only the content gets an exact size,
            // and only on an axis that has a fixed content size.
            int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            if (i == 0 && _ContentWidth > 0) {
                w = MeasureSpec.makeMeasureSpec(_ContentWidth, MeasureSpec.EXACTLY);
            }
            if (i == 0 && _ContentHeight > 0) {
                h = MeasureSpec.makeMeasureSpec(_ContentHeight, MeasureSpec.EXACTLY);
            }
            child.measure(w, h);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // The content is laid out without its move, turn or scale, which come from its view
        // properties when it is drawn; so layout needs only the margins and the measured size.
        content.layout(lp.leftMargin, lp.topMargin,
                lp.leftMargin + content.getMeasuredWidth(), lp.topMargin + content.getMeasuredHeight());

        Matrix matrix = new Matrix();
        getTransform(matrix);
        float w = getContentWidth();
        float h = getContentHeight();
        // The top left, top right and bottom right corners of the content, mapped into overlay
        // pixels.
        float[] corners = {0, 0, w, 0, w, h};
        matrix.mapPoints(corners);
        // Child i takes corner pair i - 1 and is centred on it; children after the third handle
        // are not laid out.
        for (int i = 1; i < getChildCount() && i <= 3; i++) {
            View handle = getChildAt(i);
            int x = Math.round(corners[i * 2 - 2]) - handle.getMeasuredWidth() / 2;
            int y = Math.round(corners[i * 2 - 1]) - handle.getMeasuredHeight() / 2;
            handle.layout(x, y, x + handle.getMeasuredWidth(), y + handle.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * When a child is added with other params, generateLayoutParams converts them, so the casts to
     * LayoutParams hold.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Dragging the handle turns and scales the content about its centre. */
    public class RotationScaleBinding implements View.OnTouchListener {

        /**
         * Angle in degrees and distance of the last touch event from the content's centre. Every
         * event updates them, so the first move is measured from the down.
         */
        private float _LastAngle;
        private float _LastDistance;

        public RotationScaleBinding(View handle) {
            handle.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            Matrix matrix = new Matrix();
            getTransform(matrix);
            float[] centre = {getContentWidth() / 2f, getContentHeight() / 2f};
            matrix.mapPoints(centre);
            // Raw screen coordinates minus the overlay's screen position give the touch in overlay
            // pixels, here taken relative to the content's mapped centre.
            float dx = event.getRawX() - location[0] - centre[0];
            float dy = event.getRawY() - location[1] - centre[1];
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            float distance = (float) Math.hypot(dx, dy);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    View content = getContentView();
                    // Turns the content by how far the touch's angle around the centre changed
                    // since the last event.
                    content.setRotation(content.getRotation() + angle - _LastAngle);
                    // Scales by the ratio of the distances: moving out from 100 to 150 multiplies
                    // the scale by 1.5. A last distance of 0, as before any touch, is skipped.
                    if (_LastDistance > 0) {
                        float scale = content.getScaleX() * distance / _LastDistance;
                        content.setScaleX(scale);
                        content.setScaleY(scale);
                    }
                    requestLayout();
                    if (_Tracker != null) {
                        _Tracker.onRotate(AbstractEditOverlay.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (_CompletedListener != null) {
                        _CompletedListener.completedEditBar();
                    }
                    break;
            }
            _LastAngle = angle;
            _LastDistance = distance;
            // Every touch is consumed, so the handle receives the whole gesture.
            return true;
        }
    }
}
