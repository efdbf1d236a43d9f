/*
 * Places one editable overlay on a video editor, either an animated sticker or a text-only
 * caption, and ties it to an edit bar on a timeline bar that sets when it plays. setData builds
 * the overlay view from a config whose sizes are given on a 640-wide canvas, scales them to the
 * timeline width, and wires its buttons, gestures, text layout and animation player. The
 * constructors that take a DynamicImage call setData at once, as a new overlay or as a restore
 * from a saved descriptor. Time ranges flow from the edit bar through AnimationDurationListener or
 * editTimeCompleted into initAnimationTime, which stores startTime and endTime and the text window
 * that a repeating runnable uses to show or hide the text. The host OverlayController receives
 * view creation and removal, seeks, taps and requests for the text dialog, while onVisiable shows
 * or hides the overlay for a playback position.
 */
package com.duanqu.qupai.editor;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.FrameTime;
import com.duanqu.qupai.face.faceplusplus.FaceDetectClient;
import com.duanqu.qupai.player.play.AnimPlayerView;
import com.duanqu.qupai.player.play.AnimationBlock;
import com.duanqu.qupai.player.play.AnimationPlayer;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.EditImageWithPlay;
import com.duanqu.qupai.widget.TextOnlyEditOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GestureTracker so the overlay can report moves and rotations, which onMove and
 * onRotate forward to the tracker as events.
 */
public class DynamicImageController implements AbstractEditOverlay.GestureTracker {
    private final OverlayController controller;
    DIYOverlayGuide guide;
    private AbstractEditOverlay view;
    private TextDynamicLayout text;
    private DynamicImage data;
    /**
     * Text window in milliseconds, compared in textAnimation against the animation player's
     * current position.
     */
    private long textBegin;
    private long textEnd;
    private View cancel;
    private View trans;
    private View textEdit;
    private int tipTop;
    private int tipleft;
    private AnimPlayerView animation;
    private String uri;
    private DynamicEditBar bar;
    private boolean isTextOnly;
    private long id;
    private long addTime;
    /**
     * Play window in milliseconds, in the same units as the timeline progress passed to
     * onVisiable.
     */
    private long startTime;
    private long endTime;
    private FaceDetectClient _FDClient;
    private TimelineBar mTimelineBar;
    private final TrackLineView trackLine;
    private final Tracker _Tracker;

    /**
     * The resore flag selects between a new overlay, which gets a fresh edit bar and starts time
     * editing, and a restored one, which reuses the saved colors, content size, transform and
     * times and rebuilds its bar at the saved position.
     */
    public void setData(DynamicImage data, final String uri, Matrix matrix, String text, int text_color, int stroke_color, long startTime, long endTime, int content_width, int content_height, boolean resore) {
        // Text-only mode is chosen only for a type 0 config named "text_sample"; every other
        // config inflates the image-with-play layout.
        isTextOnly = data.type == 0 && TextUtils.equals(data.n, "text_sample");
        if (isTextOnly) {
            view = (TextOnlyEditOverlay) FontUtil.applyFontByInflate(mTimelineBar.getView().getContext(), R.layout.qupai_text_edit_overlay, null, false);
        }else {
        view = (EditImageWithPlay) FontUtil.applyFontByInflate(mTimelineBar.getView().getContext(), R.layout.qupai_edit_overlay, null, false);
        }
        view.setTracker(this);
        cancel = view.findViewById(R.id.btn_edit_overlay_cancel);
        trans = view.findViewById(R.id.btn_edit_overlay_transform);
        textEdit = view.findViewById(R.id.btn_edit_overlay_text);
        view.new RotationScaleBinding(trans);
        cancel.setOnClickListener(_CancelOnClickListener);
        // Only type 0 configs get a text layout below, so only they show the text edit button.
        textEdit.setVisibility(data.type == 0 ? View.VISIBLE : View.GONE);
        this.data = data;
        this.uri = uri;
        // The tag lets code that holds only the view get back to this controller.
        view.setTag(this);

        // Config sizes and positions are relative to a 640 wide canvas
        final int width = mTimelineBar.getWidth();
        // Example: data.w = 320 and a timeline width of 1080 gives contentW = 320 / 640 * 1080 =
        // 540.
        final int contentW = (int) (data.w / 640f * width);
        final int contentH = (int) (data.h / 640f * width);
        view.getContentView().setRotation(data.a);
        if (data.type == 0) {
            // The name "SentyTEA" is looked up as "SentyTEA-Regular"; every other font name is
            // passed to the cache unchanged.
            String gifTypefaceName = TextUtils.equals("SentyTEA", data.tFont) ? "SentyTEA-Regular" : data.tFont;
            Typeface typeface = TypefaceCache.load(mTimelineBar.getView().getContext(), gifTypefaceName);

            // In text-only mode the content view itself is the TextView; otherwise the text is a
            // child of the content.
            TextView text_tv = (TextView)( isTextOnly?view.getContentView():view.findViewById(R.id.content_text));
            float floatStrokeWidth = data.strokeWidth / 640f * width;
            // A scaled stroke width of zero forces the stroke color to 0, so no stroke color is
            // carried even when the config has one.
            int strokeColor = floatStrokeWidth == 0 ? 0 : data.getTextStrokeColor();
            // Each color pair is passed as default first, then current: a restored overlay starts
            // from its saved colors, a new one from the config defaults.
            this.text = new TextDynamicLayout(text_tv, typeface, data.getTextColor(), resore? text_color : data.getTextColor(), strokeColor, resore?stroke_color : strokeColor, floatStrokeWidth, data.tAngle, data.tSize, isTextOnly);
            this.text.setVisibility(View.VISIBLE);
            // With no text given, a sticker shows the config placeholder pText, while a text-only
            // overlay stays empty for the user to fill in the dialog.
            if (TextUtils.isEmpty(text)) {
                if (!isTextOnly) {
                    this.text.setText(data.pText);
                }
            }else {
                this.text.setText(text);
            }

            if (!isTextOnly) {
                // The config gives the text box centre and size; the margins place the box around
                // that centre. Example: width 640, tWidth 200, tLeft 320, contentW 640 gives left
                // = 320 - 100 = 220 and right = 640 - (320 + 100) = 220.
                float tw = data.tWidth / 640f * width;
                float th = data.tHeight / 640f * width;
                float tx = data.tLeft / 640f * width;
                float ty = data.tTop / 640f * width;
                this.text.setmWidth((int) tw);
                this.text.setmHeight((int) th);
                this.text.setmTop((int) (ty - th / 2));
                this.text.setmLeft((int) (tx - tw / 2));
                this.text.setmRight((int) (contentW - (tx + tw / 2)));
                this.text.setmBottom((int) (contentH - (ty + th / 2)));
            }


        } else if (data.type == 1) {
        } else if (data.type == 2) {
        }
        AbstractEditOverlay.LayoutParams layoutParams = (AbstractEditOverlay.LayoutParams) view.getContentView().getLayoutParams();
        // data.x and data.y are the content centre, so half the size is taken off. Example: x =
        // 320, width 1080, contentW 540 gives left = 540 - 270 = 270.
        int left = (int) (data.x / 640f * width - contentW / 2);
        int top = (int) (data.y / 640f * width - contentH / 2);
        // The tip sits below the bottom edge of the content plus a padding from resources.
        this.tipTop = top + contentH + view.getResources().getDimensionPixelSize(R.dimen.qupai_tip_padding_top);
        this.tipleft = (width - view.getResources().getDimensionPixelSize(R.dimen.qupai_tip_padding_left)) / 2;

        if (!isTextOnly){
            ((EditImageWithPlay) view).setContent_width(contentW);
            ((EditImageWithPlay) view).setContent_height(contentH);

            if (resore) {
                if (data.type == 0)
                    this.text.resore(contentW, contentH);
            }
        }else {
            // A restored text-only overlay is marked as edited, and a saved size of zero falls
            // back to the size scaled from the config.
            if(resore) {
                setTextEditCompleted(true);
                    if (content_width == 0) {
                        content_width = contentW;
                    }
                    if (content_height == 0) {
                        content_height = contentH;
                    }

                ((TextOnlyEditOverlay) view).setContent_width(content_width);
                ((TextOnlyEditOverlay) view).setContent_height(content_height);
                this.text.resore(content_width, content_height);
            }
        }
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.reset();
        // The saved transform is applied only when a matrix is given, and only after reset, so a
        // new overlay keeps whatever reset leaves.
        if (matrix != null) {
            view.setTransform(matrix);
        }
        // The view is handed to the controller to be placed on screen before its touch and click
        // handling is attached.
        controller.createDIYOverlayView(view);
        final GestureDetector gesture = new GestureDetector(mTimelineBar.getView().getContext(), gestureListener);
        // Every touch goes to the gesture detector and is consumed by returning true, so the view
        // passes no touch on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesture.onTouchEvent(event);
                return true;
            }
        });
        view.setCompletedListener(new TimelineBar.CompletedEditBarDelay() {
            @Override
            public void completedEditBar() {
                controller.resetEditCompleted();
            }
        });
        textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SHOWTEXT", "show text dialog : " + view.isEnabled());
                // The button is disabled on click so repeated taps cannot stack dialogs;
                // setTextEditCompleted re-enables it through setTextEditEnable.
                view.setEnabled(false);
                _Tracker.onClick(view);
                if (guide != null)
                    guide.hideGuideMask();
                showInputText();

            }
        });
        // Config begin and end in seconds become milliseconds; this window holds only until
        // initAnimationTime recomputes it.
        textBegin = (long) (data.tBegin * 1000f);
        textEnd = (long) (data.tEnd * 1000f);
        // A restored overlay rebuilds its bar at the saved times and shows or hides itself for the
        // current progress; a new one gets a bar and enters time editing.
        if (resore) {
            initAnimationTime(startTime, endTime);
            resoreTimeline();
            onVisiable(mTimelineBar.getProgress());
        } else {
            addEditbar2Timeline();
        }
        if (isTextOnly){
            // A new text-only overlay opens the text input dialog straight away.
            if (!resore)
                showInputText();
        }else {
            animation = (AnimPlayerView) view.getContentView().findViewById(R.id.content_animation);
            List<AnimationBlock> blocks = new ArrayList<>();
            // Each FrameTime's seconds are converted to milliseconds for one AnimationBlock, kept
            // in config order.
            for (FrameTime time : data.timeArry) {
                AnimationBlock block = new AnimationBlock((long) (time.beginTime * 1000f), (long) (time.endTime * 1000f), (long) (time.minTime * 1000f), (long) (time.maxTime * 1000f), time.shrink);
                blocks.add(block);
            }
            Log.d("DURATION", "init duration : " + (long) (data.du * 1000f) + " startAnimation : " + bar.getStartTime() + " end : " + bar.getEndTime());
            animation.setAnimationBlocks(blocks);
            animation.setDefaltDuration((long) (data.du * 1000f));
            // Both branches above create the bar, so its start and end can be read here as the
            // player's range.
            animation.setPlayTime(bar.getStartTime(), bar.getEndTime());
            animation.setAnimationPath(uri);
            animation.setPreview(false);
            // The player reads the current time from the controller instead of keeping its own
            // clock.
            animation.setOnVideoPlayListener(new AnimationPlayer.VideoPlay() {
                @Override
                public long getTime() {
                    Log.d("PLAYER", "progress : " + controller.getTime());
                    return controller.getTime();
                }
            });
        }

        // startTextAnimation does nothing for text-only overlays or when no text layout exists.
        startTextAnimation();
        // With a guide, a sticker starts the timeline guide; without one, the controller is told
        // to reset its edit state.
        if (guide != null) {
            if (!isTextOnly)
                guide.startGuideTimeLine();
        } else {
            controller.resetEditCompleted();
        }
    }

    /**
     * Leaves view, data and bar null, so setData must run before any method that uses them.
     */
    public DynamicImageController(TrackLineView trackLine, TimelineBar timeBar, OverlayController controller, FaceDetectClient FDetect, DIYOverlayGuide guide, Tracker tracker) {
        this.controller = controller;
        this.guide = guide;
        mTimelineBar = timeBar;
        _FDClient = FDetect;
        this.trackLine = trackLine;
        _Tracker = tracker;
    }

    /**
     * Builds a new, not restored, overlay from a content uri, with no transform, text or saved
     * times.
     */
    public DynamicImageController(TrackLineView trackLine, TimelineBar timeBar, OverlayController controller, FaceDetectClient FDetect, DIYOverlayGuide guide, DynamicImage dynamicImage, String contentUri, Tracker tracker) {
        this.controller = controller;
        this.guide = guide;
        mTimelineBar = timeBar;
        _FDClient = FDetect;
        this.trackLine = trackLine;

        setData(dynamicImage, contentUri, null, null, 0, 0, 0, 0, 0, 0, false);
        _Tracker = tracker;
    }


    /**
     * Restores a saved overlay: the content file sits under descriptor.uri, and the saved
     * transform, text, colors, times and text size are reused.
     */
    public DynamicImageController(TrackLineView trackLine, TimelineBar timeBar, OverlayController controller, FaceDetectClient FDetect, DIYOverlayGuide guide, DynamicImage dynamicImage, DIYOverlayDescriptor descriptor, Tracker tracker) {
        this.controller = controller;
        this.guide = guide;
        mTimelineBar = timeBar;
        _FDClient = FDetect;
        this.trackLine = trackLine;

        setData(dynamicImage, descriptor.uri + "/content.mkv", descriptor.transform, descriptor.text, descriptor.textColor, descriptor.textStrokeColor, descriptor.start, descriptor.end, descriptor.textWidth, descriptor.textHeight, true);
        _Tracker = tracker;
    }

    public void setIdAndTime(long id, long addTime) {
        this.id = id;
        this.addTime = addTime;
    }

    public long getId() {
        return id;
    }

    public long getAddTime() {
        return addTime;
    }

    public boolean isTextOnly(){
        return isTextOnly;
    }

    public void setText(String text) {
        if (this.text != null) {
            this.text.setText(text);
        }
    }

    public void setTextColor(int textColor) {
        if (text != null)
            text.setTextColor(textColor);
    }

    public void setTextStrokeColor(int strokeColor) {
        if (text != null)
            text.setTextStrokeColor(strokeColor);
    }

    public void setTextEditEnable(){
        textEdit.setEnabled(true);
    }

    /**
     * Shows the transform button again and the text button only for type 0 configs.
     */
    public void resore() {
        view.resore();
        trans.setVisibility(View.VISIBLE);
        textEdit.setVisibility(data.type == 0 ? View.VISIBLE : View.GONE);
    }

    public String getContentUri() {
        return uri;
    }

    public boolean contentContains(float x, float y) {
        return view.contentContains(x, y);
    }

    /**
     * Depends on the edit bar, which exists only after setData.
     */
    public boolean isEditCompleted(){
        return bar.isEditCompleted();
    }

    public void setActivated(boolean activate) {
        view.setActivated(activate);
    }

    public CharSequence getText() {
        // With no text layout the result is empty; a text-only overlay returns its entered text or
        // empty, a sticker its entered text or the placeholder pText when empty.
        return text == null?"":isTextOnly?(TextUtils.isEmpty(text.getText())?"":text.getText()):(TextUtils.isEmpty(text.getText()) ? data.pText : text.getText());
    }

    public int getTextColor() {
        return text == null ? 0 : text.getTextColor();
    }

    public int getTextStrokeColor(){
        return text == null ? 0 : text.getTextStrokeColor();
    }

    public float getTextStrokeWidth(){
        return text == null ? 0 : text.getTextStrokeWidth();
    }

    public int getContentWidth(){
        return view.getContentWidth();
    }

    public int getContentHeight(){
        return view.getContentHeight();
    }

    public float getTextSize() {
        return text == null ? 0 : text.getTextSize();
    }

    public Matrix getTransform() {
        // A new Matrix is filled on each call, so the caller gets its own instance.
        Matrix transform = new Matrix();
        view.getTransform(transform);
        return transform;
    }

    public void moveContent2Bottom() {
        view.moveToBottom();
    }

    public void moveContent2Top() {
        view.moveToTop();
    }

    /**
     * Packs the current and default colors, the config and the animation path into a bundle, hides
     * the overlay and asks the controller for the dialog; nothing happens without a text layout.
     * The uri is null for text-only overlays, which never get a player.
     */
    private void showInputText() {
        if (text != null) {
            if (guide != null)
                guide.dismissTip();
            Bundle bundle = new Bundle();
            bundle.putString("hint", getText().toString());
            bundle.putInt("color", text.getTextColor());
            bundle.putInt("strokecolor", text.getTextStrokeColor());
            bundle.putInt("d_color", text.getDefaultColor());
            bundle.putInt("d_strokecolor", text.getDefaulStrokeColor());
            bundle.putSerializable("config", data);
            bundle.putString("uri", animation == null ? null : animation.getAnimationPath());
            setTextEditCompleted(false);
            setVisibility(View.GONE);
            controller.showTextEditDialog(bundle);
        }
    }

    /**
     * Always re-enables the text edit button; the completed state reaches the overlay and text
     * only in text-only mode.
     */
    public void setTextEditCompleted(boolean completed){
            Log.d("SHOWTEXT", "setTextEditCompleted");
            setTextEditEnable();
        if (isTextOnly){
            ((TextOnlyEditOverlay) view).setEditCompleted(completed);
            text.setEditCompleted(completed);
        }
    }

    public boolean isTextOnlyEmpty(){
        // Removes an empty text-only overlay as a side effect and reports true in that case.
        if (isTextOnly && TextUtils.isEmpty(getText())){
            removeDynamicImage();
            return true;
        }
        return false;
    }

    public void removeDynamicImage(){
        // Pausing first stops the player and the text runnable before the view and bar are
        // removed.
        pause();
        if (guide != null)
            guide.hideGuideMask();
        controller.removeDynamicImage(view);
        mTimelineBar.removeEditbar(bar);
    }

    public View getView() {
        return view;
    }

    public int getTipTop() {
        return tipTop;
    }

    /**
     * Sums each block's maxTime in seconds, but any block with maxTime 0 makes the result 0.
     * Example: 1.5 and 2 give 3.5; 1.5 and 0 give 0. An empty list gives 0.
     */
    private float getMaxTime() {
        float ret = 0;
        for (FrameTime time : data.timeArry) {
            if (time.maxTime == 0) return 0;
            ret += time.maxTime;
        }
        return ret;
    }

    private float getMinTime() {
        float ret = 0;
        for (FrameTime time : data.timeArry) {
            ret += time.minTime;
        }
        return ret;
    }

    private void addEditbar2Timeline() {
        // Position -1 and the config duration du are passed for a new bar; the bar's times then
        // seed the animation window and time editing starts.
        bar = mTimelineBar.newEditbar(-1, getMaxTime(), getMinTime(), data.du, data.pExtend, false, AnimationDurationListener);
        bar.setSeekListener(new TimelineBar.SeekToNextPosition() {
            @Override
            public void seekToNextPosition(float position) {
                controller.onSeekToNextPosition(position);
            }
        });
        bar.setCompletedListener(new TimelineBar.CompletedEditBarDelay() {
            @Override
            public void completedEditBar() {
                // Without a guide, finishing the bar resets the controller's edit state.
                if (guide == null)
                    controller.resetEditCompleted();
            }
        });
        bar.setGuideListwener(new TimelineBar.GuideTimeline() {
            @Override
            public void guideCompleted() {
                // Clearing guide after completion makes later guide checks in this class skip it.
                mTimelineBar.setEditbarGuide(false);
                if (guide != null) {
                    guide.onEditBarCompleted();
                    guide = null;
                }
            }

            @Override
            public void guideStart() {
                mTimelineBar.setEditbarGuide(true);
            }
        });
        initAnimationTime(bar.getStartTime(), bar.getEndTime());
        editTimeStart();
    }

    public void resoreTimeline() {
        // Start time is turned into a pixel offset by its share of the timeline duration. Example:
        // startTime 2000, width 1000, duration 10000 gives px = 200.
        float px = startTime * (float) mTimelineBar.getWidth() / mTimelineBar.getDuration();
        // The saved length goes in as seconds, the same unit as du in addEditbar2Timeline.
        bar = mTimelineBar.newEditbar(px, getMaxTime(), getMinTime(), (endTime - startTime) / 1000f, data.pExtend, true, AnimationDurationListener);
        bar.setSeekListener(new TimelineBar.SeekToNextPosition() {
            @Override
            public void seekToNextPosition(float position) {
                controller.onSeekToNextPosition(position);
            }
        });
        bar.setCompletedListener(new TimelineBar.CompletedEditBarDelay() {
            @Override
            public void completedEditBar() {

                // A restored bar resets the edit state when there is no guide or the guide has
                // finished.
                if (guide == null || guide.isGuideCompleted())
                    controller.resetEditCompleted();
            }
        });
        // A restored bar is not in time editing: timeline enabled, overlay activated and dragging
        // off.
        mTimelineBar.setEnabled(true, 4);
        setActivated(true);
        gestureListener.allowDrag(false);
    }

    /**
     * Enters time editing: controls enabled, overlay raised above others, timeline disabled and
     * dragging allowed; editTimeCompleted reverses each step.
     */
    public void editTimeStart() {
        bar.editStart();
        setActivated(false);
        cancel.setEnabled(true);
        trans.setEnabled(true);
        textEdit.setEnabled(true);
        ViewUtil.bringToFront(view);
        mTimelineBar.setEnabled(false, 5);
        gestureListener.allowDrag(true);
    }

    public void editTimeCompleted() {
        mTimelineBar.setEnabled(true, 6);
        // The bar's final range is re-read so the text window matches it.
        initAnimationTime(bar.getStartTime(), bar.getEndTime());
        setActivated(true);
        cancel.setEnabled(false);
        trans.setEnabled(false);
        textEdit.setEnabled(false);
        gestureListener.allowDrag(false);
        bar.editCompleted();
    }

    /**
     * Text-only overlays show text over the whole window. A sticker whose window is at least du
     * minus 100 ms keeps the config text margins; shorter windows show text throughout. Example:
     * du 3 s, tBegin 0.5, tEnd 2.5, window 4000 gives b = 500, e = 500, textBegin = 500, textEnd =
     * 4000 - 500 - 500 + 500 = 3500; a window of 2000 gives 0 to 2000.
     */
    public void initAnimationTime(long startTime, long endTime) {
        Log.d("VISIABLE", "startAnimation : " + startTime + " end : " + endTime);
        this.startTime = startTime;
        this.endTime = endTime;
        long time = this.endTime - this.startTime;
        long duration = (long) (data.du * 1000f);
        if (isTextOnly){
            this.textBegin = 0;
            this.textEnd = time;
        }else {
            if (time >= (duration - 100)) {
                long b = (long) (data.tBegin * 1000f);
                long e = (long) (duration - data.tEnd * 1000f);
                this.textBegin = (long) (data.tBegin * 1000f);
                this.textEnd = time - b - e + this.textBegin;
            } else {
                this.textBegin = 0;
                this.textEnd = time;
            }
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTextBegin() {
        return textBegin;
    }

    public long getTextEnd() {
        return textEnd;
    }

    public void setAnimationPreview(boolean isPreview) {
        if (animation != null) {
            animation.setPreview(isPreview);
        }
    }

    public void stop() {
        if (animation != null)
            animation.stop();
        stopTextAnimation();
    }

    public void pause() {
        if (animation != null)
            animation.pause();
        stopTextAnimation();
    }

    public void start() {
        if (animation != null)
            animation.start();
        startTextAnimation();
    }

    public void onCheckedChange(boolean isChecked) {
        // When checked, playback starts and a bar still being edited is shown, with the timeline
        // disabled and its progress hidden; when unchecked, playback pauses and an unfinished bar
        // is hidden.
        if (isChecked) {
            this.start();
            if (!bar.isEditCompleted()) {
                bar.setVisibility(View.VISIBLE);
                mTimelineBar.setEnabled(false, 7);
                mTimelineBar.setProgressVisible(false);
            }
        } else {
            this.pause();
            if (!bar.isEditCompleted()) {
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the bar when its range changes; the range goes to the player and then recomputes
     * the text window.
     */
    private final TimelineBar.InitAnimationDuration AnimationDurationListener = new TimelineBar.InitAnimationDuration() {
        @Override
        public void initAnimationDuration(long startTime, long endTime) {
            Log.d("DURATION", "startAnimation : " + startTime + " end : " + endTime);
            if (animation != null) {
                animation.setPlayTime(startTime, endTime);
            }
            initAnimationTime(startTime, endTime);
        }
    };

    /**
     * Cancel removes the overlay and its bar outright.
     */
    private final View.OnClickListener _CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _Tracker.onClick(v);
            removeDynamicImage();
        }
    };

    public boolean isVisible(){
        return view.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility){
        view.setVisibility(visibility);
        Log.d("SHOWTEXT", "view visiable : " + visibility);
    }

    public void setEnabled(boolean enabled){
        view.setEnabled(enabled);
    }

    public void onVisiable(long progress) {
        Log.d("SHOWTEXT", "time : " + progress + " startAnimation : " + startTime + " end : " + endTime);
        // Both bounds are inclusive, so progress equal to startTime or endTime counts as visible.
        if (progress >= startTime && progress <= endTime) {
            setVisibility(View.VISIBLE);
            start();
        } else {
            setVisibility(View.GONE);
            pause();
        }
    }

    /**
     * Polls every 100 ms until stopped; a position of -1, given when there is no player, leaves
     * text visibility as it was.
     */
    private Runnable textAnimation = new Runnable() {
        @Override
        public void run() {
            if (!isTextStop) {
                long time = getCurrentPosition();
                if (time != -1) {
                    if (time >= textBegin && time <= textEnd) {
                        text.setVisibility(View.VISIBLE);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                }
                view.postDelayed(this, 100);
            }
        }
    };

    public void startTextAnimation() {
        // The isTextStop check prevents two loops, and removeCallbacks drops any pending run
        // before posting.
        if (text != null && !isTextOnly && isTextStop) {
            isTextStop = false;
            view.removeCallbacks(textAnimation);
            view.post(textAnimation);
        }
    }

    public void stopTextAnimation() {
        // Text-only overlays never start the loop, so only stickers stop it.
        if (!isTextOnly) {
            isTextStop = true;
            view.removeCallbacks(textAnimation);
        }
    }

    public long getCurrentPosition() {
        return animation != null ? animation.getCurrentPosition() : -1;
    }

    /**
     * Starts true so the first startTextAnimation call schedules the loop.
     */
    private boolean isTextStop = true;

    /**
     * onDown decides whether a gesture may drag, and onScroll then moves the content by the change
     * since the last event.
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        float mPosX;
        float mPosY;

        boolean shouldDrag = true;

        boolean shouldDrag(){
            return shouldDrag;
        }

        public void allowDrag(boolean shouldDrag){
            this.shouldDrag = shouldDrag;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("MOVE", "onDoubleTap");
            _Tracker.onDoubleTap(view);
            showInputText();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.d("MOVE", "onDoubleTapEvent");
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("MOVE", "onSingleTapConfirmed");
            Log.d("MOVE", "onSingleTapUp");
            controller.onSingleTapUp(e, DynamicImageController.this, shouldDrag());
            controller.resetEditCompleted();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("MOVE", "onShowPress");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (shouldDrag()){
            // Zero coordinates mark the first scroll after onDown, so the move starts from the
            // down event's point.
            if (mPosX == 0 || mPosY == 0){
                mPosX = e1.getX();
                mPosY = e1.getY();
            }
                float x = e2.getX();
                float y = e2.getY();
                // Moves by the difference from the last seen point, not by the detector's
                // distanceX and distanceY.
                view.moveContent(x - mPosX, y - mPosY);
                mPosX = x;
                mPosY = y;
            }
            Log.d("MOVE", "onScroll shouldDrag : " + shouldDrag + " x : " + mPosX + " y : " + mPosY + " dx : " + distanceX + " dy : " + distanceY);
            controller.resetEditCompleted();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("MOVE", "onLongPress");
            controller.resetEditCompleted();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("MOVE", "onFling");
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MOVE", "onDown (" + e.getX() + " : " + e.getY() + ")");
            // Dragging is allowed only while the bar is not edit-completed and the touch lands
            // inside the content.
            if (!isEditCompleted() && view.contentContains(e.getX(), e.getY())){
                shouldDrag = true;
            }else{
                shouldDrag = false;
            }
            mPosX = 0;
            mPosY = 0;
            return false;
        }
    }
    /**
     * One shared instance, so allowDrag calls from the time-editing methods change how later
     * gestures behave.
     */
    private final MyOnGestureListener gestureListener = new MyOnGestureListener();

    /**
     * Callbacks to the host that owns the overlay views, playback time and text dialog.
     */
    public static interface OverlayController {
        void createDIYOverlayView(View view);
        void removeDynamicImage(View view);
        void onSeekToNextPosition(float time);
        void onSingleTapUp(MotionEvent e, DynamicImageController overlay, boolean shouldDrag);
        void resetEditCompleted();
        void showTextEditDialog(Bundle bundle);
        public long getTime();
    }

    /**
     * Callbacks to an optional guide; the controller drops its reference once the edit bar guide
     * completes.
     */
    public static interface DIYOverlayGuide {
        void dismissTip();

        void hideGuideMask();

        void startGuideTimeLine();

        void onEditBarCompleted();

        boolean isGuideCompleted();
    }

    @Override
    public void onMove(AbstractEditOverlay overlay) {
        _Tracker.track(R.id.qupai_event_gif_move);
    }

    @Override
    public void onRotate(AbstractEditOverlay overlay) {
        _Tracker.track(R.id.qupai_event_gif_rotate);
    }
}
