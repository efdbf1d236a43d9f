/*
 * An image view measured as a square, with its width driving both sides.
 */
package com.valvivo.read.me.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 保证控件是个正方形
        int width= getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // The height spec is ignored. For example, a width resolved to 300 gives a 300 by 300
        // view.
        setMeasuredDimension(width, width);
    }
}
