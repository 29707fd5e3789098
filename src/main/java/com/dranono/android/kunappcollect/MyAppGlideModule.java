package com.dranono.android.kunappcollect;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: with it the Glide annotation processor generates GlideApp (and
 * GlideRequests, GlideRequest, GlideOptions) in this package. Default configuration.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    /** No Glide v3 manifest modules to scan. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
