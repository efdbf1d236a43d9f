package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The overlay of a sticker: its content holds the animation and the sticker's text. */
public class EditImageWithPlay extends AbstractEditOverlay {

    public EditImageWithPlay(Context context) {
        super(context);
    }

    public EditImageWithPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
