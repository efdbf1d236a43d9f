/*
 * Shows a short-lived balloon tip about batch changes, placed from pixel coordinates given to
 * newInstance, which bobs up and down until it dismisses itself. onStart stretches the dialog
 * window over the whole display so that the margins set in onCreateView count from the screen's
 * top-left corner. The tip uses a no-input style, bounces for a fixed number of cycles and then
 * calls dismiss(). That call reaches onDismiss and the optional listener set through
 * setmOnDismissListener.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

public class DynamicChangeBatchTip extends DialogFragment {

    /**
     * Bundle keys; newInstance takes top before left, so callers must keep that argument order.
     */
    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    public static final String KEY_HEIGHT = "height";

    public static final int CHANGE_OVERLAYBATCH_TIP = 5;

    public static DynamicChangeBatchTip newInstance(int top, int left, int height) {
        DynamicChangeBatchTip tip = new DynamicChangeBatchTip();
        Bundle storage = new Bundle();
        storage.putInt(KEY_LEFT, left);
        storage.putInt(KEY_TOP, top);
        storage.putInt(KEY_HEIGHT, height);
        tip.setArguments(storage);
        return tip;
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // STYLE_NO_INPUT keeps the tip from taking touches or focus; it is set before
        // super.onCreate so the style is in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NO_INPUT, R.style.Theme_Dialog_Overlay_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = FontUtil.applyFontByInflate(getActivity(), R.layout.balloon_tip_qupai_diy_batch, null);
        TextView tipText = (TextView) v.findViewById(R.id.tip_text);
        tipText.setText(R.string.qupai_diy_guide_tip_batch);
        View tip = v.findViewById(R.id.tip);
        int left = this.getArguments().getInt(KEY_LEFT);
        int top = this.getArguments().getInt(KEY_TOP);
        int height = this.getArguments().getInt(KEY_HEIGHT);
        int tipWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, this.getResources().getDisplayMetrics());
        // The text is wrapped at this width to measure its height, which is narrower than the 150
        // dp tip width set below.
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, this.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tip.getLayoutParams();
        // The height of the wrapped text decides how far above the anchor point the balloon must
        // start.
        StaticLayout staticLayout = TextDynamicLayout.generateStaticLayout(tipText.getText(), tipText.getPaint(), maxWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        int lineHeight = staticLayout.getHeight();
        // Places the tip's top edge above the anchor; for example, top 800, height 100 and a text
        // height of 60 give a top margin of 640 px.
        params.topMargin = top - height - lineHeight;
        // The threshold of 20 is compared with raw pixels; near the left edge the tip moves 10 dp
        // right, otherwise 10 dp left, so left 300 at density 2.0 gives 280.
        if (left < 20) {
            params.leftMargin = left + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        } else {
            params.leftMargin = left - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }
        params.width = tipWidth;
        setCancelable(true);
        // The tip dismisses itself when this animation ends, so no separate timer is needed.
        startAnimation(tip);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passes every dismissal, including the self-dismissal at the end of the animation, on to
        // the optional listener.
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
        // Moves the view from 50 px above down to its resting place; the values are pixels, not
        // dp.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 0);
        translateAnimation.setDuration(1000);
        // Six repeats in reverse mode make seven one-second passes (down, up, ..., down), about
        // seven seconds before onAnimationEnd.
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
                // Closes the tip once the bounce has finished.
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
        // Laying the window out in screen coordinates without decor insets lets the margins from
        // onCreateView line up with the screen positions passed in.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        // getView() is the view returned by onCreateView, which exists by the time onStart runs.
        View decor = getView();
        DisplayMetrics outMetrics = decor.getResources().getDisplayMetrics();
        window.setLayout(outMetrics.widthPixels, outMetrics.heightPixels);
        super.onStart();
    }
}
