package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;

import com.bumptech.glide.j;
import com.bumptech.glide.load.p.g_2;
import com.bumptech.glide.q.a;

import h.y;

import java.io.InputStream;

public final class GlideModule extends a {
  @Override
  public void a(Context context, com.bumptech.glide.c glide, j registry) {
    // Each call builds a new okHttpClient from its no-argument constructor and registers a loader
    // built on it for g_2 to InputStream.
    y okHttpClient = new y();
    registry.b(g_2.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.c.a(okHttpClient));
  }
}
