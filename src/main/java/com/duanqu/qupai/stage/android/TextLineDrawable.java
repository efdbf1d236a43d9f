/*
 * Sizes one line of text to fit both the width and the height set, then draws it centred
 * vertically in the bounds with the chosen alignment. The stroke width thickens the glyphs in the
 * fill colour rather than outlining them; TextBoxDrawable builds on this with wrapping and an
 * outline.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;

/**
 * One line of text drawn as large as fits the given size, thickened by the stroke width in its
 * own colour. Call layout() after the text, size and font are set.
 */
public class TextLineDrawable extends Drawable {

    protected final TextPaint _Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, since setText maps null to the empty string.
     */
    protected String _Text = "";
    protected int _Width;
    protected int _Height;
    protected int _FillColor;
    protected Layout.Alignment _Alignment;

    public void setText(String text) {
        _Text = text == null ? "" : text;
    }

    public void setSize(int width, int height) {
        _Width = width;
        _Height = height;
    }

    public void setTypeface(Typeface typeface) {
        _Paint.setTypeface(typeface);
    }

    public void setFillColor(int color) {
        _FillColor = color;
    }

    /** null centres the text. */
    public void setAlignment(Layout.Alignment alignment) {
        _Alignment = alignment;
    }

    public void setStrokeJoin(Paint.Join join) {
        _Paint.setStrokeJoin(join);
    }

    public void setFakeBoldText(boolean fakeBold) {
        _Paint.setFakeBoldText(fakeBold);
    }

    public void setStrokeWidth(float width) {
        _Paint.setStrokeWidth(width);
    }

    /**
     * Measures at a text size equal to the height and scales linearly. Example: at height 100 the
     * span from ascent to descent is 120, giving 100/120 = 0.83; text measuring 500 in a width of
     * 300 gives 0.6; the smaller, 0.6, sets the size to 60.
     */
    public void layout() {
        _Paint.setTextSize(_Height);
        Paint.FontMetrics fm = _Paint.getFontMetrics();
        float scale = _Height / (fm.descent - fm.ascent);
        float w = _Paint.measureText(_Text);
        // Empty text measures 0, and then only the height limits the size.
        if (w > 0) {
            scale = Math.min(scale, _Width / w);
        }
        _Paint.setTextSize(_Height * scale);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float x;
        // ALIGN_NORMAL anchors the text at the left edge and ALIGN_OPPOSITE at the right; null or
        // ALIGN_CENTER centres it.
        if (_Alignment == Layout.Alignment.ALIGN_NORMAL) {
            _Paint.setTextAlign(Paint.Align.LEFT);
            x = b.left;
        } else if (_Alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            _Paint.setTextAlign(Paint.Align.RIGHT);
            x = b.right;
        } else {
            _Paint.setTextAlign(Paint.Align.CENTER);
            x = b.exactCenterX();
        }
        Paint.FontMetrics fm = _Paint.getFontMetrics();
        _Paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _Paint.setColor(_FillColor);
        // Ascent is negative, so taking half of ascent plus descent from the centre places the
        // baseline where the ascent-to-descent span is centred in the bounds.
        canvas.drawText(_Text, x, b.exactCenterY() - (fm.ascent + fm.descent) / 2, _Paint);
    }

    @Override
    public void setAlpha(int alpha) {
        _Paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _Paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
