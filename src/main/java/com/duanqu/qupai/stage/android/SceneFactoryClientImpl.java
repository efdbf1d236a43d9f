package com.duanqu.qupai.stage.android;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.stage.SceneFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * The Android side of scene building: the context and mapper the writers use, and reading of the
 * pictures a scene names (assets://, file:// or a plain path). No server values are set here, so
 * the theme's defaults are used.
 */
public class SceneFactoryClientImpl implements SceneFactory.Client {

    private final Context _Context;
    private final ObjectMapper _Mapper;

    @Inject
    public SceneFactoryClientImpl(Context context, AssetRepository assets, ObjectMapper mapper) {
        _Context = context;
        _Mapper = mapper;
    }

    public Context getContext() {
        return _Context;
    }

    public ObjectMapper getObjectMapper() {
        return _Mapper;
    }

    /** Returns null when the URI names nothing readable. */
    public InputStream resolveURI(String uri) {
        try {
            if (uri.startsWith("assets://")) {
                return _Context.getAssets().open(uri.substring("assets://".length()));
            }
            if (uri.startsWith("file://")) {
                uri = uri.substring("file://".length());
            } else if (uri.startsWith("file:")) {
                uri = java.net.URI.create(uri).getPath();
            }
            return new FileInputStream(new File(uri));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getImage(String serverParam, String def) {
        return def;
    }

    @Override
    public String getParameter(String serverParam, String def) {
        return def;
    }
}
