/*
 * Drives a TextView showing overlay text: the constructor sets font, pixel size, rotation and
 * colours, the margin setters place and size the view, and fit shrinks the text until it fits the
 * recorded width and height. setText and resore both refit, and fit does nothing until width and
 * height are both positive. The outline is the view's shadow layer, so stroke width acts as its
 * blur radius.
 */
package com.duanqu.qupai.editor;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text of an overlay shown in a TextView: font, colours, an outline in the stroke colour, and
 * for a sticker a text box (size and margins in the content, turned by the config's angle) the
 * text is shrunk to fit, starting from the config's size in pixels.
 */
public class TextDynamicLayout {

    private final TextView _View;
    private final int _DefaultColor;
    private final int _DefaultStrokeColor;
    private final float _StrokeWidth;
    private final float _Size;
    private final boolean _TextOnly;
    private int _Color;
    private int _StrokeColor;
    private int _Width;
    private int _Height;

    public TextDynamicLayout(TextView view, Typeface typeface, int defaultColor, int color, int defaultStrokeColor,
                             int strokeColor, float strokeWidth, float angle, float size, boolean textOnly) {
        _View = view;
        _DefaultColor = defaultColor;
        _DefaultStrokeColor = defaultStrokeColor;
        _StrokeWidth = strokeWidth;
        // A size of 0 or less keeps the view's current text size as the starting size for fitting.
        _Size = size > 0 ? size : view.getTextSize();
        _TextOnly = textOnly;
        view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, _Size);
        if (!textOnly) {
            view.setRotation(angle);
        }
        setTextColor(color);
        setTextStrokeColor(strokeColor);
    }

    public static StaticLayout generateStaticLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align,
                                                    float spacingMult, float spacingAdd, boolean includePad) {
        // StaticLayout rejects a negative width, so the width is clamped to 0.
        return new StaticLayout(text, paint, Math.max(0, width), align, spacingMult, spacingAdd, includePad);
    }

    public void setVisibility(int visibility) {
        _View.setVisibility(visibility);
    }

    public void setText(CharSequence text) {
        _View.setText(text);
        fit();
    }

    public CharSequence getText() {
        return _View.getText();
    }

    public void setTextColor(int color) {
        _Color = color;
        _View.setTextColor(color);
    }

    public int getTextColor() {
        return _Color;
    }

    public void setTextStrokeColor(int color) {
        _StrokeColor = color;
        // With a stroke width of 0 the shadow colour is 0, which is fully transparent, so no
        // outline shows while the chosen colour is still recorded.
        _View.setShadowLayer(_StrokeWidth, 0, 0, _StrokeWidth > 0 ? color : 0);
    }

    public int getTextStrokeColor() {
        return _StrokeColor;
    }

    public float getTextStrokeWidth() {
        return _StrokeWidth;
    }

    public float getTextSize() {
        return _View.getTextSize();
    }

    public int getDefaultColor() {
        return _DefaultColor;
    }

    public int getDefaulStrokeColor() {
        return _DefaultStrokeColor;
    }

    public void setEditCompleted(boolean completed) {
        _View.setCursorVisible(!completed);
    }

    public void setmWidth(int width) {
        _Width = width;
        margins().width = width;
    }

    public void setmHeight(int height) {
        _Height = height;
        margins().height = height;
    }

    public void setmLeft(int left) {
        margins().leftMargin = left;
    }

    public void setmTop(int top) {
        margins().topMargin = top;
    }

    public void setmRight(int right) {
        margins().rightMargin = right;
    }

    public void setmBottom(int bottom) {
        margins().bottomMargin = bottom;
    }

    /** Fits the text again; a plain text takes the given content size as its box. */
    public void resore(int width, int height) {
        // Only plain text takes these sizes; a sticker keeps the box from setmWidth and setmHeight
        // and ignores the arguments.
        if (_TextOnly) {
            _Width = width;
            _Height = height;
        }
        fit();
    }

    private ViewGroup.MarginLayoutParams margins() {
        // The view's parent must give margin layout params or this cast fails; requestLayout runs
        // first, but the pass happens later, so it sees the field the caller sets next.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) _View.getLayoutParams();
        _View.requestLayout();
        return lp;
    }

    private void fit() {
        if (_Width <= 0 || _Height <= 0) {
            return;
        }
        // A copy is measured so the view's own size changes only once, after the loop.
        TextPaint paint = new TextPaint(_View.getPaint());
        float size = _Size;
        paint.setTextSize(size);
        // Starts from the initial size every time, so shorter text can grow back; for example size
        // 40 in a box 50 high steps 40, 36, 32.4 and so on until the layout fits or the size
        // reaches 1 or less, where it stops even if still too tall.
        while (size > 1 && generateStaticLayout(_View.getText(), paint, _Width, Layout.Alignment.ALIGN_CENTER, 1, 0, true).getHeight() > _Height) {
            size *= 0.9f;
            paint.setTextSize(size);
        }
        _View.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
