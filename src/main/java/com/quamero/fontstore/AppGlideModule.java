package com.quamero.fontstore;

/**
 * App-level Glide module using the default configuration.
 */
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
