/*
 * Turns project text and images into PNG files in one directory, and serializes a Scene to JSON
 * there. The text paths reconfigure a reused text drawable and lay it out. They then derive a
 * stroke width from the resulting text size, rasterize onto a width-aligned bitmap through one
 * shared Canvas, write the PNG and recycle the bitmap. The image path decodes a stream from the
 * factory and fits it into the requested size, either as a circle or as a stretched rectangle. The
 * canvas and drawables are instance state shared by every call, so calls on one instance must not
 * overlap.
 */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.SceneWriter;
import com.duanqu.qupai.stage.TypefaceConfig;
import com.duanqu.qupai.stage.scene.Scene;
import com.duanqu.qupai.utils.BitmapUtil;
import com.duanqu.qupai.utils.MathUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SceneWriterImpl extends SceneWriter {

	private static final String
		TAG = "Rasterizer"
	;

	/**
	 * Reused by every rasterize call and pointed at each new bitmap with setBitmap.
	 */
	private final Canvas
			_Canvas    = new Canvas()
    ;

	private File
			_OutputFile;

	private final File _Dir;
	private final SceneFactoryClientImpl _Factory;
	private final ObjectMapper _Mapper;

    private final TextBoxDrawable _TextBox = new TextBoxDrawable();
    private final TextLineDrawable _TextLine = new TextLineDrawable();

    public SceneWriterImpl(SceneFactoryClientImpl factory, File dir, String file){
        this._Dir = dir;
		this._Factory = factory;
		_Mapper = factory.getObjectMapper();
		// Default scene file, used by writeScene(Scene) through getOutputFile.
		_OutputFile = new File(_Dir, file);
    }

    /**
     * The caller owns the returned bitmap and must recycle it.
     */
    public Bitmap rasterize(Drawable dr, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        _Canvas.setBitmap(bitmap);
        dr.setBounds(0, 0, width, height);
        // Saving and restoring around draw keeps any transform or clip the drawable sets from
        // leaking into the next rasterize call.
        int count = _Canvas.save();
        dr.draw(_Canvas);
        _Canvas.restoreToCount(count);

        return bitmap;
    }

    /**
     * Grows with text size but never drops below 2. For example, size 60 gives (60-42)/6 = 3,
     * while size 48 gives 1, which is raised to 2.
     */
    private static float getStrokeWidth(float textSize){
		return Math.max(2f, (textSize-42)/6f);
	}

	@Override
    public String writeText(String name, Text text, TypefaceConfig config, int wInPixel, int hInPixel) {
        Typeface typeface = TypefaceCache.load(_Factory.getContext(), config.name);

		_TextBox.setText(text.text);
		_TextBox.setSize(wInPixel, hInPixel);
        _TextBox.setTypeface(typeface);
		_TextBox.setFillColor(text.textColor);
		_TextBox.setAlignment(text.getTextAlignment());
		_TextBox.setStrokeColor(text.textStrokeColor);
        _TextBox.setStrokeJoin(Paint.Join.ROUND);
		_TextBox.setFakeBoldText(config.fakeBold);
		// Stroke width is set only after layout because it is derived from the text size that is
		// read back after layout.
		_TextBox.layout();
		_TextBox.setStrokeWidth(getStrokeWidth(_TextBox.getTextSize()));

        Bitmap bitmap = getImageAligned(_TextBox, wInPixel, hInPixel);

        String filePath = writeBitmap(name, bitmap);

        // The bitmap is recycled even when writeBitmap failed; only the returned path tells the
        // caller whether it failed.
        bitmap.recycle();

		return filePath;
	}

	@Override
	public String writeTextLine(String name, Text text
			, TypefaceConfig config, int wInPixel, int hInPixel) {

        Typeface typeface = TypefaceCache.load(_Factory.getContext(), config.name);

        _TextLine.setText(text.text);
		_TextLine.setSize(wInPixel, hInPixel);
        _TextLine.setTypeface(typeface);
		_TextLine.setFillColor(text.textColor);
        _TextLine.setAlignment(text.getTextAlignment());
        _TextLine.setStrokeJoin(Paint.Join.ROUND);
		_TextLine.setFakeBoldText(config.fakeBold);
		_TextLine.layout();
		_TextLine.setStrokeWidth(getStrokeWidth(_TextLine._Paint.getTextSize()));

        Bitmap bitmap = getImageAligned(_TextLine, wInPixel, hInPixel);

        String filePath = writeBitmap(name, bitmap);

        bitmap.recycle();

		return filePath;
	}

    private String writeBitmap(String name, Bitmap bitmap) {
        // Written as name.png in the working directory, replacing any file of that name.
        File file = new File(_Dir, String.format("%s.png", name));

        String filePath = null;
        FileOutputStream fs;

        try {
            fs = new FileOutputStream(file);
        } catch (FileNotFoundException e) {

            Log.e(TAG, "error writing file", e);

            return filePath;
        }

        // PNG is lossless, so the quality argument 0 has no effect on the output.
        boolean isOK = bitmap.compress(Bitmap.CompressFormat.PNG, 0, fs);

        try {
            fs.close();
        } catch (IOException e) {
        }

        // A null result means either the file could not be opened or compression failed; an error
        // on close is ignored.
        if (isOK)
            filePath = file.getAbsolutePath();

        return filePath;
    }

	private Bitmap getImageAligned(Drawable drawable, int wInPixel, int hInPixel) {
		// Height is scaled by the same ratio as width to keep the aspect ratio. For example, if
		// align2 turns a width of 310 into 320 and the height is 100, the new height is
		// round(320/310*100) = 103.
		int alignedWidth = MathUtil.align2(wInPixel, 16);
		int alignedHeight = Math.round((float)alignedWidth / wInPixel * hInPixel);
		return rasterize(drawable, alignedWidth, alignedHeight);
	}

	@Override
	public String writeImage(String uri, String name, int wInPixel, int hInPixel, boolean isCircle) {

		InputStream is = _Factory.resolveURI(uri);

		if (is == null) {
			return null;
		}

		Bitmap src = BitmapFactory.decodeStream(is);

		try {
			is.close();
		} catch (IOException e) {
		}

		// A file that is not a readable picture yields null, and no file is written.
		if (src == null) {
			return null;
		}

		// The output always has exactly the requested size, whatever the size of the source.
		Bitmap res = Bitmap.createBitmap(wInPixel, hInPixel, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res);
		Paint paint = new Paint();
        paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		if (isCircle) {
			BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// The shader is scaled independently on each axis so the whole source covers the
			// target. A 200x100 source drawn into 100x100 gets sw 0.5 and sh 1.0, so it is
			// squashed horizontally.
			float sw = (float) wInPixel / src.getWidth();
			float sh = (float) hInPixel / src.getHeight();
			matrix.setScale(sw, sh);
			shader.setLocalMatrix(matrix);

			paint.setShader(shader);

			// The radius comes from the width only, so a target taller than it is wide leaves
			// bands above and below the circle transparent.
			canvas.drawCircle(wInPixel / 2f, hInPixel / 2f, wInPixel / 2f, paint);
		} else { 
			Rect dstRect = new Rect(0,0,wInPixel,hInPixel);
                        // A null source rect draws the whole image, stretched to fill dstRect
                        // without keeping its aspect ratio.
                        canvas.drawBitmap(src, null, dstRect, paint);
		}
		src.recycle();
		String path = _Dir.getAbsolutePath() + "/" + name + ".png";
		boolean isOK = BitmapUtil.writeBitmap(path, res, Bitmap.CompressFormat.PNG, 0);
		res.recycle();
		return isOK? path : null;
    }

	/**
	 * Serializes the scene as JSON with the factory's ObjectMapper. Any IOException is logged and
	 * reported as false.
	 */
	public boolean writeScene(OutputStream dst, Scene scene) {
		try {
			_Mapper.writeValue(dst, scene);
		}
		catch (IOException ex) {
			Log.e(TAG, "writeScene", ex);
			return false;
		}
		return true;
	}

	public boolean writeScene(File dst, Scene scene) {
		try {
			// The FileOutputStream opened here is never closed.
			return writeScene(new FileOutputStream(dst), scene);
		} catch (FileNotFoundException e) {

			Log.e(TAG, "scene write failure", e);

			return false;
		}
	}

	/**
	 * Falls back to scene.json in the working directory if no output file is set.
	 */
	public File getOutputFile(){
		if ( null == _OutputFile) {
			_OutputFile = new File(_Dir, "scene.json");
		}

		return _OutputFile;
	}

	@Override
	public File writeScene(Scene scene) {
		File dst = getOutputFile();

		// Returns the written file, or null if it could not be opened or written.
		return writeScene(dst, scene) ? dst : null;
	}
}
