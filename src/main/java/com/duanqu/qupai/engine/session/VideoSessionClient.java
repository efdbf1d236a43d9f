/*
 * Holds one asset repository, JSON mapper and settings object per client, made once, plus the
 * drafts root; the package-private constructor leaves creation to this package, as Bootstrap does.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

/**
 * The video session: its assets, JSON mapper, settings and the directory of drafts.
 */
public class VideoSessionClient {

    private final AssetRepository _AssetRepository = new AssetRepository();
    private final ObjectMapper _ObjectMapper = new ObjectMapper();
    private final VideoSessionCreateInfo _CreateInfo = new VideoSessionCreateInfo();
    private final File _ProjectRoot;

    VideoSessionClient(Context context) {
        // The root sits under the app's private files directory and is not created here.
        _ProjectRoot = new File(context.getFilesDir(), "qupai/projects");
    }

    public AssetRepository getAssetRepository() {
        return _AssetRepository;
    }

    public ObjectMapper getObjectMapper() {
        return _ObjectMapper;
    }

    public VideoSessionCreateInfo getCreateInfo() {
        return _CreateInfo;
    }

    public File getProjectRoot() {
        return _ProjectRoot;
    }
}
