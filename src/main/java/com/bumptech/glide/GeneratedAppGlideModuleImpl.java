/*
 * Glide's start-up module for the app. Every configuration hook passes straight to one GlideModule
 * instance, so options, registered components and manifest parsing follow that module alone. It
 * also supplies the factory Glide uses for request managers, so each one it creates is an
 * AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.sytanor.radio.hotmixradio.ssl.AppRequestManager;
import com.sytanor.radio.hotmixradio.ssl.GlideModule;

/**
 * The app's generated Glide module: Glide looks this class up by name when it starts. It hands
 * every call on to the app's GlideModule and makes Glide build AppRequestManager instances, which
 * is what GlideHelper casts Glide.with(...) to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * Created once when Glide starts and kept for the delegating calls below.
     */
    private final GlideModule appGlideModule;

    /**
     * Glide calls this constructor by reflection with the application context.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        // The context argument is not used here; GlideModule receives a context in each later hook
        // call instead.
        appGlideModule = new GlideModule();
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

    /**
     * Every request manager Glide creates is an AppRequestManager, so its builders are
     * AppRequestBuilders.
     */
    @Override
    @NonNull
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Called by Glide whenever it needs a new request manager; the four arguments pass through
        // unchanged, so lifecycle tracking stays with Glide.
        return (glide, lifecycle, treeNode, context) ->
                new AppRequestManager(glide, lifecycle, treeNode, context);
    }
}
