package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The overlay of a plain text: its content is the TextView; it is selected while being typed. */
public class TextOnlyEditOverlay extends AbstractEditOverlay {

    public TextOnlyEditOverlay(Context context) {
        super(context);
    }

    public TextOnlyEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditCompleted(boolean completed) {
        getContentView().setSelected(!completed);
    }
}
