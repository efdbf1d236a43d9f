/*
 * Shows a short-lived balloon tip with caller-supplied text that points at one of the editor's
 * tabs, then dismisses itself after a bouncing animation. Here the left argument is a tab index,
 * not a pixel: 0, 1 and 2 name the first three tabs, each 75 dp wide, and any other value means
 * the rightmost tab. onCreateView measures the text to choose between two layouts. A multi-line
 * balloon is centered on screen and its anchor view is shifted over the tab; a single-line balloon
 * is moved so that it, or its anchor, sits over the tab's center. onStart makes the window fill
 * the display so these margins count from the screen edges.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

public class DynamicEditVideoTabTip extends DialogFragment {

    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    public static final String KEY_HEIGHT = "height";

    public static final int CHANGE_OVERLAYBATCH_TIP = 5;
    public static final String KEY_TEXT = "text";

    /**
     * text is both displayed and measured in onCreateView; top and height are pixels, while left
     * is a tab index.
     */
    public static DynamicEditVideoTabTip newInstance(int top, int left, int height, String text) {
        DynamicEditVideoTabTip tip = new DynamicEditVideoTabTip();
        Bundle storage = new Bundle();
        storage.putInt(KEY_LEFT, left);
        storage.putInt(KEY_TOP, top);
        storage.putInt(KEY_HEIGHT, height);
        storage.putString(KEY_TEXT, text);
        tip.setArguments(storage);
        return tip;
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the no-input overlay style applies when the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_INPUT, R.style.Theme_Dialog_Overlay_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = FontUtil.applyFontByInflate(getActivity(), R.layout.balloon_tip_qupai_tab_new, null);
        TextView tipText = (TextView) v.findViewById(R.id.tip_text);
        tipText.setText(getArguments().getString(KEY_TEXT));
        View tip = v.findViewById(R.id.tip);
        View tip_anchor = v.findViewById(R.id.tip_anchor);
        int left = this.getArguments().getInt(KEY_LEFT);
        int top = this.getArguments().getInt(KEY_TOP);
        int height = this.getArguments().getInt(KEY_HEIGHT);
        // Full balloon width, used for multi-line tips and for centering; the text itself wraps at
        // the narrower 312 dp.
        int tipWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 342f, this.getResources().getDisplayMetrics());
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 312f, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tip.getLayoutParams();
        String tipStr = getArguments().getString(KEY_TEXT);
        float textRealWidth = StaticLayout.getDesiredWidth(tipStr, tipText.getPaint());
        // Wraps only when needed: at density 2.0, a 400 px string stays 400 wide on one line,
        // while a 900 px string is capped at 624 and wraps.
        int width = (int) Math.ceil(Math.min(textRealWidth, maxWidth));
        StaticLayout staticLayout = TextDynamicLayout.generateStaticLayout(tipStr, tipText.getPaint(), width, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        int lineHeight = staticLayout.getHeight();
        // Raises the balloon above the anchor point by the height of its text.
        params.topMargin = top - height - lineHeight;
        // The left edge of a 342 dp balloon centered on screen; the anchor margins below subtract
        // it to turn tab centers into offsets inside the balloon.
        int tipLeft = (int) ((getResources().getDisplayMetrics().widthPixels - tipWidth) / 2f);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) tip_anchor.getLayoutParams();


        // Multi-line tips are centered; single-line tips sit over their tab
        float tabWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, getResources().getDisplayMetrics());
        // More than one line means the text reached the 312 dp cap.
        if (staticLayout.getLineCount() > 1) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 342f, this.getResources().getDisplayMetrics());
            if (left == 0) {
                linearLayoutParams.gravity = Gravity.LEFT;
                // Example at density 2: tabWidth 150, screen 1080, tip 684 makes tipLeft 198, so the
                // margin is 75 - 198 - anchor width, which is negative. getWidth is still 0 here
                // because nothing has been measured.
                linearLayoutParams.leftMargin = (int)(0.5*tabWidth)- tipLeft - tip_anchor.getWidth();
            } else if (left == 1) {
                linearLayoutParams.gravity = Gravity.LEFT;
                // The second tab's center lies 1.5 tab widths from the left; at density 2.0 with
                // tipLeft 198 this gives 225 - 198 = 27 before the anchor width is taken off.
                linearLayoutParams.leftMargin = (int) (1.5 * tabWidth) - tipLeft -tip_anchor.getWidth();
            } else if (left == 2) {
                linearLayoutParams.gravity = Gravity.LEFT;
                linearLayoutParams.leftMargin = (int) (2.5 * tabWidth) - tipLeft - tip_anchor.getWidth();
            } else {
                // Any index other than 0, 1 or 2 pins the anchor 37 dp from the balloon's right
                // end instead.
                linearLayoutParams.gravity = Gravity.RIGHT;
                linearLayoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37f, getResources().getDisplayMetrics());
            }
        } else {
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, this.getResources().getDisplayMetrics());
            // Width of a one-line balloon: the text's layout width plus 30 dp of padding, e.g. 100
            // + 60 = 160 px at density 2.0.
            float fixed = staticLayout.getWidth() + offset;
            if (left == 0) {
                // Centering the balloon on tab 0 needs half its width to fit left of the tab
                // center; with fixed 160 and tabWidth 150, 80 > 75, so the balloon stays put and
                // only the anchor moves to the tab center.
                if (fixed / 2 > tabWidth / 2) {
                    linearLayoutParams.gravity = Gravity.LEFT;
                    linearLayoutParams.leftMargin = (int)(0.5*tabWidth) - tip_anchor.getWidth();
                } else {
                    params.leftMargin = (int)(tabWidth/2 - fixed/2);
                }
            } else if (left == 1) {
                if (fixed / 2 > tabWidth * 1.5) {
                    linearLayoutParams.gravity = Gravity.LEFT;
                    linearLayoutParams.leftMargin = (int)(tabWidth * 1.5) - tip_anchor.getWidth();
                } else {
                    // Here the balloon fits, so it is centered on tab 1 itself; with fixed 160 and
                    // tabWidth 150 the margin is 225 - 80 = 145.
                    params.leftMargin = (int)((tabWidth * 1.5 - fixed / 2));
                }
            } else if (left == 2) {
                if (fixed / 2 > tabWidth * 2.5) {
                    linearLayoutParams.gravity = Gravity.LEFT;
                    linearLayoutParams.leftMargin = (int)(tabWidth * 2.5) - tip_anchor.getWidth();
                } else {
                    params.leftMargin = (int)(tabWidth * 2.5 - fixed / 2);
                }
            } else {
                // The rightmost tab is measured from the screen's right edge, so the balloon is
                // right-aligned and its center or anchor is placed half a tab width in from that
                // edge.
                params.gravity = Gravity.RIGHT;
                if (fixed / 2 > tabWidth * 0.5) {
                    linearLayoutParams.gravity = Gravity.RIGHT;
                    linearLayoutParams.rightMargin = (int)(tabWidth * 0.5) - tip_anchor.getWidth();
                } else {
                    params.rightMargin = (int)((tabWidth * 0.5 - fixed / 2));
                }
            }
        }

        setCancelable(true);
        startAnimation(tip);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passes every dismissal, including the one at the end of the animation, on to the
        // optional listener.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * 设置动画
     *
     * @param view
     */
    private void startAnimation(View view) {
        // Bounces from 50 px above, in pixels; six reverse repeats give about seven seconds before
        // onAnimationEnd dismisses the tip.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(6);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        view.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Lays the dialog window out over the whole screen.
     */
    @Override
    public void onStart() {
        Window window = this.getDialog().getWindow();
        // Screen-coordinate layout without decor insets, so the margins from onCreateView count
        // from the display edges.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        View decor = getView();
        DisplayMetrics outMetrics = decor.getResources().getDisplayMetrics();
        window.setLayout(outMetrics.widthPixels, outMetrics.heightPixels);
        super.onStart();
    }
}
