/*
 * Builds the dependency graph that injects a ProjectClient into RenderProgressActivity. The
 * Builder takes a RenderActivityModule and a VideoSessionClient, plus an optional
 * ProjectClientModule. initialize then wires the providers: the asset repository, object mapper
 * and create info come from the session client, and the scene and sound factory clients are built
 * from them. The project client combines these with the module's project connection and is held by
 * a scoped provider, so one instance is shared per component.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.editor.ProjectClientModule;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideProjectClientFactory;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideSceneFactoryClientFactory;
import com.duanqu.qupai.editor.ProjectClientModule_ProvideSoundProjectFactoryClientFactory;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient_Factory;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl_Factory;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Each field holds a provider that is created once in initialize; values are produced only when
 * get or an injection asks for them.
 */
public final class DaggerRenderActivityComponent extends RenderActivityComponent {
  private dagger.MembersInjector<RenderProgressActivity> renderProgressActivityMembersInjector;
  private Provider<ProjectConnection> provideProjectConnectionProvider;
  private Provider<AssetRepository> getAssetRepositoryProvider;
  private Provider<Context> provideContextProvider;
  private Provider<ObjectMapper> getObjectMapperProvider;
  private Provider<SceneFactoryClientImpl> sceneFactoryClientImplProvider;
  private Provider<SceneFactory.Client> provideSceneFactoryClientProvider;
  private Provider<SoundProjectFactoryClient> soundProjectFactoryClientProvider;
  private Provider<SoundProjectFactory.Client> provideSoundProjectFactoryClientProvider;
  private Provider<VideoSessionCreateInfo> getCreateInfoProvider;
  private Provider<ProjectClient> provideProjectClientProvider;

  /**
   * All wiring happens during construction, so a component returned by build is ready to inject.
   */
  private DaggerRenderActivityComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * The entry point: set the required parts on the returned Builder, then call build.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each create call receives providers assigned earlier in this method. Moving a line above the
   * providers it uses would pass fields that are still null.
   */
  private void initialize(final Builder builder) {  
    this.provideProjectConnectionProvider = RenderActivityModule_ProvideProjectConnectionFactory.create(builder.renderActivityModule);
    // Captures the builder's session client when initialize runs and delegates each get to it. A
    // null result becomes a NullPointerException instead of being injected.
    this.getAssetRepositoryProvider = new dagger.internal.Factory<AssetRepository>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public AssetRepository get() {
        AssetRepository returnValue = videoSessionClient.getAssetRepository();
        if (returnValue == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return returnValue;
      }
    };
    this.provideContextProvider = RenderActivityModule_ProvideContextFactory.create(builder.renderActivityModule);
    // Delegates to the session client in the same way as the asset repository provider, here for
    // the object mapper.
    this.getObjectMapperProvider = new dagger.internal.Factory<ObjectMapper>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public ObjectMapper get() {
        ObjectMapper returnValue = videoSessionClient.getObjectMapper();
        if (returnValue == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return returnValue;
      }
    };
    // The scene factory client needs the context, asset repository and object mapper providers, so
    // it is wired after all three.
    this.sceneFactoryClientImplProvider = SceneFactoryClientImpl_Factory.create(provideContextProvider, getAssetRepositoryProvider, getObjectMapperProvider);
    this.provideSceneFactoryClientProvider = ProjectClientModule_ProvideSceneFactoryClientFactory.create(builder.projectClientModule, sceneFactoryClientImplProvider);
    this.soundProjectFactoryClientProvider = SoundProjectFactoryClient_Factory.create(getAssetRepositoryProvider, getObjectMapperProvider);
    this.provideSoundProjectFactoryClientProvider = ProjectClientModule_ProvideSoundProjectFactoryClientFactory.create(builder.projectClientModule, soundProjectFactoryClientProvider);
    // Delegates to the session client for the video session create info, rejecting null like the
    // other session-backed providers.
    this.getCreateInfoProvider = new dagger.internal.Factory<VideoSessionCreateInfo>() {
      private final VideoSessionClient videoSessionClient = builder.videoSessionClient;

      @Override
      public VideoSessionCreateInfo get() {
        VideoSessionCreateInfo returnValue = videoSessionClient.getCreateInfo();
        if (returnValue == null) {
          throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return returnValue;
      }
    };
    // ScopedProvider keeps the first ProjectClient it builds, so every later get from this
    // component returns that same instance.
    this.provideProjectClientProvider = ScopedProvider.create(ProjectClientModule_ProvideProjectClientFactory.create(builder.projectClientModule, provideProjectConnectionProvider, getAssetRepositoryProvider, provideSceneFactoryClientProvider, provideSoundProjectFactoryClientProvider, getCreateInfoProvider));
    // Supertype members get a no-op injector; only the ProjectClient provider is injected into the
    // activity.
    this.renderProgressActivityMembersInjector = RenderProgressActivity_MembersInjector.create(MembersInjectors.noOp(), provideProjectClientProvider);
  }

  @Override
  public void inject(RenderProgressActivity activity) {  
    renderProgressActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private RenderActivityModule renderActivityModule;
    private ProjectClientModule projectClientModule;
    private VideoSessionClient videoSessionClient;

    private Builder() {  
    }

    /**
     * renderActivityModule and videoSessionClient are required and their absence throws
     * IllegalStateException. A missing ProjectClientModule is replaced by a new default instance.
     */
    public RenderActivityComponent build() {  
      if (renderActivityModule == null) {
        throw new IllegalStateException("renderActivityModule must be set");
      }
      if (projectClientModule == null) {
        this.projectClientModule = new ProjectClientModule();
      }
      if (videoSessionClient == null) {
        throw new IllegalStateException("videoSessionClient must be set");
      }
      return new DaggerRenderActivityComponent(this);
    }

    /**
     * Each setter rejects null at once with a NullPointerException and returns the builder so
     * calls can be chained.
     */
    public Builder renderActivityModule(RenderActivityModule renderActivityModule) {  
      if (renderActivityModule == null) {
        throw new NullPointerException("renderActivityModule");
      }
      this.renderActivityModule = renderActivityModule;
      return this;
    }

    public Builder projectClientModule(ProjectClientModule projectClientModule) {  
      if (projectClientModule == null) {
        throw new NullPointerException("projectClientModule");
      }
      this.projectClientModule = projectClientModule;
      return this;
    }

    public Builder videoSessionClient(VideoSessionClient videoSessionClient) {  
      if (videoSessionClient == null) {
        throw new NullPointerException("videoSessionClient");
      }
      this.videoSessionClient = videoSessionClient;
      return this;
    }
  }
}
