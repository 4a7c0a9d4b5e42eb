package com.sytanor.radio.hotmixradio.ssl;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.s.a;

/**
 * Request options whose chained calls return AppRequestOptions.
 */
public final class AppRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {

  /**
   * Every override here only narrows the return type. The cast succeeds only while the superclass
   * returns this instance or an object of this same class.
   */
  @Override
  @NonNull
  public AppRequestOptions C() {
    // Unlike the other overrides, the result of super is dropped and this instance is returned, so
    // the call changes this object in place.
    super.C();
    return (AppRequestOptions) this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions D() {
    return (AppRequestOptions) super.D();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions E() {
    return (AppRequestOptions) super.E();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions F() {
    return (AppRequestOptions) super.F();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions b(final boolean flag) {
    return (AppRequestOptions) super.b(flag);
  }

  /**
   * The cast relies on the superclass clone producing an object of this same runtime class;
   * otherwise it throws ClassCastException.
   */
  @Override
  @CheckResult
  public AppRequestOptions clone() {
    return (AppRequestOptions) super.clone();
  }

  /**
   * The 0.0 to 1.0 range is only a lint hint, so values outside it still reach super unchanged.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
    return (AppRequestOptions) super.a(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final j diskCacheStrategy) {
    return (AppRequestOptions) super.a(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final h_2 priority) {
    return (AppRequestOptions) super.a(priority);
  }

  /**
   * resourceId must be a drawable resource id; like the float range, this is checked by lint only.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@DrawableRes final int resourceId) {
    return (AppRequestOptions) super.a(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(final boolean flag) {
    return (AppRequestOptions) super.a(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(final int width, final int height) {
    return (AppRequestOptions) super.a(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final g_2 signature) {
    return (AppRequestOptions) super.a(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions a(@NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y value) {
    return (AppRequestOptions) super.a(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final Class<?> clazz) {
    return (AppRequestOptions) super.a(clazz);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final l downsampleStrategy) {
    return (AppRequestOptions) super.a(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final m<Bitmap> transformation) {
    return (AppRequestOptions) super.a(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions a(@NonNull final a<?> other) {
    return (AppRequestOptions) super.a(other);
  }

  @Override
  @NonNull
  public AppRequestOptions a() {
    return (AppRequestOptions) super.a();
  }
}
