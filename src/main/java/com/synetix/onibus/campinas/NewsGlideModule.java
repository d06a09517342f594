/*
 * Configures Glide app-wide through the annotated module, replacing its disk cache with one in the
 * app's internal cache directory.
 */
package com.synetix.onibus.campinas;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import com.bumptech.glide.module.AppGlideModule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;

@GlideModule
public class NewsGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 5242880 bytes is 5 × 1024 × 1024, a 5 MiB cap on the cache.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 5242880));
    }
}
