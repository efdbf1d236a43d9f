/*
 * Binds the scene and sound client interfaces to their Android implementations and builds one
 * ProjectClient per component from them.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the project client of a screen and the scene and sound factory clients it writes with.
 */
@Module
public class ProjectClientModule {

    @Provides
    public SceneFactory.Client provideSceneFactoryClient(SceneFactoryClientImpl impl) {
        // Returns the injected implementation as the interface, so every SceneFactory.Client
        // request gets that implementation.
        return impl;
    }

    @Provides
    public SoundProjectFactory.Client provideSoundProjectFactoryClient(SoundProjectFactoryClient impl) {
        return impl;
    }

    @Provides
    @Singleton
    public ProjectClient provideProjectClient(ProjectConnection connection, AssetRepository assets,
            SceneFactory.Client sceneClient, SoundProjectFactory.Client soundClient, VideoSessionCreateInfo info) {
        // The cast holds because provideSceneFactoryClient returns a SceneFactoryClientImpl;
        // binding another implementation there would make this throw ClassCastException.
        return new ProjectClient(connection, (SceneFactoryClientImpl) sceneClient, soundClient);
    }
}
