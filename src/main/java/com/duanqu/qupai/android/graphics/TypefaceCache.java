package com.duanqu.qupai.android.graphics;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

/**
 * Fonts by name, each loaded once: a font file path, or a font bundled as assets
 * fonts/&lt;name&gt;.ttf. An empty name or a font that cannot be loaded gives the default font.
 */
public class TypefaceCache {

    private static final HashMap<String, Typeface> _Cache = new HashMap<>();

    public static synchronized Typeface load(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = _Cache.get(name);
        if (typeface == null) {
            try {
                typeface = new File(name).isFile() ? Typeface.createFromFile(name)
                        : Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            _Cache.put(name, typeface);
        }
        return typeface;
    }
}
