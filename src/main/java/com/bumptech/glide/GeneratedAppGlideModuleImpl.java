/*
 * Adapts NorlaniaAppGlideModule to the GeneratedAppGlideModule contract. Option setup, component
 * registration and the manifest-parsing flag are passed straight through to the one module
 * instance. No module classes are excluded. The request manager factory builds ImageRequestManager
 * instances, so each request manager made through it is of that subclass.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import de.norlania.state.app.ImageRequestManager;
import de.norlania.state.app.NorlaniaAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor generates: Glide looks it up
 * by name, runs the app's {@link NorlaniaAppGlideModule} through it and builds
 * {@link ImageRequestManager}s as its request managers.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final NorlaniaAppGlideModule appGlideModule;

  /**
   * The context is not used; the module is built once here and kept for all later calls.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new NorlaniaAppGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // An empty set: no module class is excluded.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // A new factory object on each call; its build passes all four arguments unchanged to the
    // ImageRequestManager constructor.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new ImageRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}
