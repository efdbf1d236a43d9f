/*
 * Builds a scene group that overlays a watermark picture on a video actor group at a fixed margin
 * from the right edge, either at the top or the bottom. The constructor stores the context, path
 * and position, then immediately reads only the picture's pixel size; any failure clears the path.
 * wrap later uses that cleared path as the signal to return the source untouched. Otherwise wrap
 * records the source size before getTransform reads it to compute the translation.
 */
package com.duanqu.qupai.stage.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class WaterMark {
    public static final String TAG = "WaterMark";
    private String _Path;
    private int _PictureWidth;
    private int _PictureHeight;
    //右下
    private final static int RIGHTBOTTOM = 2;
    //右上
    private final static int RIGHTTOP = 1;
    //视频宽度
    private int _VideoWidth = 480;
    //视频高度
    private int _VideoHeight = 480;
    //水印右侧边距
    private int _MarginWidth = 14;
    //水印底部边距
    private int _MarginHeight = 14;

    /**
     * Only RIGHTBOTTOM (2) selects the bottom edge; any other value, including RIGHTTOP, places
     * the mark at the top.
     */
    private int _Position = RIGHTTOP;

    private Context _Context;

    /**
     * @param path     图片地址
     */
    public WaterMark(String path, int position, Context context) {
        _Context = context;
        setFilePath(path);
        setPosition(position);
        // Must run after _Context and _Path are set, because the assets branch reads the context
        // and every branch reads the path.
        getPictureSize();
    }

    private void setFilePath(String path) {
        _Path = path;
    }

    private void setPosition(int position) {
        _Position = position;
    }

    /**
     * 添加水印
     * @param source 视频
     */
    public ActorGroup wrap(ActorGroup source) {
        // A null path means getPictureSize rejected the picture, so no wrapping group is created.
        if (_Path == null) {
            return source;
        }
        ActorGroup root = new ActorGroup();
        root.width = source.width;
        root.height = source.height;

        root.addChild(source);
        // These fields must be updated before getTransform, which reads them; until the first wrap
        // they hold the 480 defaults.
        _VideoWidth = Math.round(source.width);
        _VideoHeight = Math.round(source.height);
        ImageView imageView = new ImageView();
        imageView.src = _Path;
        imageView.width = _PictureWidth;
        imageView.height = _PictureHeight;
        imageView.transform = getTransform();
        root.addChild(imageView);

        return root;
    }

    /**
     * 水印矩阵
     */
    private float[] getTransform() {
        //y轴距离
        int offsetY = (_Position == RIGHTBOTTOM) ? _VideoHeight - _PictureHeight - _MarginHeight : _MarginHeight;
        //x轴距离
        int offsetX = _VideoWidth - _PictureWidth - _MarginWidth;
        // With a source 480 wide and high (margin 14), a 100x40 picture gives x = 480-100-14
        // = 366. At RIGHTBOTTOM y = 480-40-14 = 426; any other position gives y = 14.
        Matrix matrix = new Matrix();
        matrix.setTranslate(offsetX, offsetY);

        // Matrix.getValues fills nine floats, the 3x3 matrix in row-major order, so the
        // translation lands at indices 2 and 5.
        float[] value = new float[9];
        matrix.getValues(value);
        return value;
    }

    /**
     * 获取水印图片尺寸
     */
    private void getPictureSize() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap's
        // pixels.
        options.inJustDecodeBounds = true;
        if (_Path.startsWith("file://")) {
            try {
                BitmapFactory.decodeFile(_Path.substring("file://".length()), options);
            } catch (Exception e) {
                _Path = null;
            }
        } else if (_Path.startsWith("assets://")) {
            String FILE_NAME = _Path.substring("assets://".length());
            AssetManager am = _Context.getAssets();
            try {
                InputStream is = am.open(FILE_NAME);
                BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                _Path = null;
            }
        } else {
            _Path = null;
        }
        _PictureWidth = options.outWidth;
        _PictureHeight = options.outHeight;
        // Covers decodes that return without throwing but find no image, leaving outWidth and
        // outHeight non-positive.
        if (_PictureWidth <= 0 || _PictureHeight <= 0) {
            _Path = null;
        }
    }
}
