package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.p.h_2;
import com.bumptech.glide.p.m;

/**
 * a class required to be able to return
 * an AppRequestBuilder from a RequestManager
 */
public class AppRequestManager extends com.bumptech.glide.l {

  public AppRequestManager(@NonNull final com.bumptech.glide.c glide,
      @NonNull final h_2 lifecycle, @NonNull final m treeNode,
      @NonNull final Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Bitmap> b() {
    // The cast holds only if super.b() creates its builder through the a(Class) override below.
    return (AppRequestBuilder<Bitmap>) super.b();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Drawable> c() {
    return (AppRequestBuilder<Drawable>) super.c();
  }

  @Override
  @CheckResult
  @NonNull
  public <ResourceType> AppRequestBuilder<ResourceType> a(
      @NonNull final Class<ResourceType> resourceClass) {
    // Always creates a new AppRequestBuilder, passing the inherited fields a and b through
    // unchanged.
    return new AppRequestBuilder<>(this.a, this,
        resourceClass, this.b);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Drawable> a(@Nullable final String string) {
    return (AppRequestBuilder<Drawable>) super.a(string);
  }

  @Override
  protected void a(@NonNull final com.bumptech.glide.s.f_2 requestOptions) {
    // Options that are already AppRequestOptions pass through as they are. Any other options are
    // first applied to a fresh AppRequestOptions, so super always receives this type.
    if (requestOptions instanceof AppRequestOptions) {
      super.a(requestOptions);
    } else {
      super.a(new AppRequestOptions().a(requestOptions));
    }
  }
}
