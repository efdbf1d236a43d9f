/*
 * Decides the text written into the field when a dropdown row is picked, reading it from the row's
 * map instead of using the map's own toString.
 */
package com.valvivo.read.widget.loginwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Map;

/**
 * An AutoCompleteTextView over a SimpleAdapter of maps: a pick writes the map's "txt" value.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Each picked item must be a Map with a non-null "txt" entry; any other item fails here
        // with a ClassCastException or NullPointerException.
        return ((Map<?, ?>) selectedItem).get("txt").toString();
    }
}
