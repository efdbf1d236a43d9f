package com.duanqu.qupai.stage;

import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.scene.Scene;

import java.io.File;

/**
 * Writes the files a scene refers to (text and pictures rendered to images) and the scene itself.
 * The write methods return the path written, or null when nothing could be written.
 */
public abstract class SceneWriter {

    public abstract String writeText(String name, Text text, TypefaceConfig config, int width, int height);

    public abstract String writeTextLine(String name, Text text, TypefaceConfig config, int width, int height);

    public abstract String writeImage(String uri, String name, int width, int height, boolean isCircle);

    public abstract File writeScene(Scene scene);
}
