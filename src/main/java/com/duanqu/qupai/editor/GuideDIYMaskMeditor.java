/*
 * Controls five guide mask views inside a given root. It hides all of them when constructed and
 * later shows a chosen set above their sibling views. While a mask is shown it holds a shared
 * touch listener that consumes every touch, so the controls under it cannot be used. hideGuideMask
 * hides the masks and removes that listener again. The root must contain all five guide ids, or
 * the constructor throws at the first one that is missing.
 */
package com.duanqu.qupai.editor;

import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.recorder.R;

public class GuideDIYMaskMeditor {

    /**
     * The root whose layout is requested again after the masks are raised.
     */
    private View view;

    public GuideDIYMaskMeditor(View view) {
        this.view = view;

        mask_title = view.findViewById(R.id.guide_title);
        mask_timeline = view.findViewById(R.id.guide_timeline);
        mask_video = view.findViewById(R.id.guide_video);
        mask_group = view.findViewById(R.id.guide_group);
        mask_category = view.findViewById(R.id.guide_category);
        mask_title.setVisibility(View.GONE);
        mask_timeline.setVisibility(View.GONE);
        mask_group.setVisibility(View.GONE);
        mask_video.setVisibility(View.GONE);
        mask_category.setVisibility(View.GONE);
    }

    private final View mask_title;
    private final View mask_timeline;
    private final View mask_video;
    private final View mask_category;
    private final View mask_group;

    /**
     * Returning true consumes each event, so touches never reach the views beneath a visible mask.
     */
    private final View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Same as showGuideMask except that the timeline mask stays hidden, which leaves the timeline
     * usable while the rest of the screen is blocked.
     */
    public void showGuideMaskTimeline() {

        mask_title.setVisibility(View.VISIBLE);
        // bringToFront reorders the mask within its parent so that it draws above its siblings and
        // gets touches before them.
        mask_title.bringToFront();
        mask_title.setOnTouchListener(listener);
        mask_timeline.setVisibility(View.GONE);
        mask_group.setVisibility(View.VISIBLE);
        mask_group.bringToFront();
        mask_group.setOnTouchListener(listener);
        mask_video.setVisibility(View.VISIBLE);
        mask_video.bringToFront();
        mask_video.setOnTouchListener(listener);
        mask_category.setVisibility(View.VISIBLE);
        mask_category.bringToFront();
        mask_category.setOnTouchListener(listener);
        // Lays out the root again so that the new z-order and visibility take effect together.
        view.requestLayout();
    }

    public void showGuideMask() {


        mask_title.setVisibility(View.VISIBLE);
        mask_title.bringToFront();
        mask_title.setOnTouchListener(listener);

        mask_timeline.setVisibility(View.VISIBLE);
        mask_timeline.bringToFront();
        mask_timeline.setOnTouchListener(listener);

        mask_group.setVisibility(View.VISIBLE);
        mask_group.bringToFront();
        mask_group.setOnTouchListener(listener);

        mask_video.setVisibility(View.VISIBLE);
        mask_video.bringToFront();
        mask_video.setOnTouchListener(listener);

        mask_category.setVisibility(View.VISIBLE);
        mask_category.bringToFront();
        mask_category.setOnTouchListener(listener);
        view.requestLayout();
    }

    public void hideGuideMask() {
        mask_title.setVisibility(View.GONE);
        mask_title.setOnTouchListener(null);
        mask_timeline.setVisibility(View.GONE);
        mask_timeline.setOnTouchListener(null);
        mask_group.setVisibility(View.GONE);
        mask_group.setOnTouchListener(null);
        mask_video.setVisibility(View.GONE);
        mask_video.setOnTouchListener(null);
        mask_category.setVisibility(View.GONE);
        mask_category.setOnTouchListener(null);
    }


}
