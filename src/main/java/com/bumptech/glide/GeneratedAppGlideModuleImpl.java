/*
 * Tells Glide to skip manifest module parsing, excludes no modules, and supplies the factory
 * through which every RequestManager Glide creates is an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

import app.card.AppRequestManager;

/**
 * The app's Glide configuration, found by Glide under this name: it builds AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The context is not used.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's method because AppRequestManager takes the
        // same four arguments.
        return AppRequestManager::new;
    }
}
