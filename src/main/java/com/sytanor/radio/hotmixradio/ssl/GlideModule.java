package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;

public final class GlideModule extends AppGlideModule {
  @Override
  public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
    // Each call builds a new okHttpClient from its no-argument constructor and registers a loader
    // built on it for GlideUrl to InputStream.
    OkHttpClient okHttpClient = new OkHttpClient();
    registry.replace(GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient));
  }
}
