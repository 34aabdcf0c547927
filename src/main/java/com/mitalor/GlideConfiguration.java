/*
 * Registers the app's Glide module and stops Glide from scanning the manifest for older-style
 * modules.
 */
package com.mitalor;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class GlideConfiguration extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
