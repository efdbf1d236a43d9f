package com.duanqu.qupai.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The line of the editor's face tracking under the timeline. */
public class TrackLineView extends View {

    public TrackLineView(Context context) {
        super(context);
    }

    public TrackLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
