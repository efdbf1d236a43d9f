package com.duanqu.qupai.stage.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;

/**
 * Text wrapped into a box at the largest size whose lines fit the box's height, drawn with an
 * outline in the stroke colour under the fill. Call layout() after the text, size and font are
 * set; the text size is known after it.
 */
public class TextBoxDrawable extends TextLineDrawable {

    private int _StrokeColor;
    private StaticLayout _Layout;

    public void setStrokeColor(int color) {
        _StrokeColor = color;
    }

    public float getTextSize() {
        return _Paint.getTextSize();
    }

    @Override
    public void layout() {
        float size = _Height;
        do {
            _Paint.setTextSize(size);
            _Layout = new StaticLayout(_Text, _Paint, Math.max(1, _Width),
                    _Alignment == null ? Layout.Alignment.ALIGN_CENTER : _Alignment, 1, 0, false);
            size *= 0.9f;
        } while (_Layout.getHeight() > _Height && size > 1);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        canvas.translate(b.left, b.top + (b.height() - _Layout.getHeight()) / 2f);
        _Paint.setTextAlign(Paint.Align.LEFT);
        if (_Paint.getStrokeWidth() > 0) {
            _Paint.setStyle(Paint.Style.STROKE);
            _Paint.setColor(_StrokeColor);
            _Layout.draw(canvas);
        }
        _Paint.setStyle(Paint.Style.FILL);
        _Paint.setColor(_FillColor);
        _Layout.draw(canvas);
        canvas.restore();
    }
}
