/*
 * Hands the sound-writing side the ObjectMapper that Dagger injects at construction, so sound
 * project code serializes with the session's mapper.
 */
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

/**
 * The Android side of sound writing: the session's mapper.
 */
public class SoundProjectFactoryClient implements SoundProjectFactory.Client {

    private final ObjectMapper _Mapper;

    @Inject
    public SoundProjectFactoryClient(AssetRepository assets, ObjectMapper mapper) {
        _Mapper = mapper;
    }

    @Override
    public ObjectMapper getObjectMapper() {
        return _Mapper;
    }
}
