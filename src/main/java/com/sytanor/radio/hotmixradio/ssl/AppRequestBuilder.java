package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.s.a;

/**
 * Request builder whose chained calls return AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {

  /**
   * This constructor is package-private, so only classes in this package, such as
   * AppRequestManager, can create builders.
   */
  AppRequestBuilder(@NonNull final com.bumptech.glide.c glide,
      @NonNull final l requestManager, @NonNull final Class<TranscodeType> transcodeClass,
      @NonNull final Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Each override only narrows the return type. The cast holds while super returns this builder or
   * a copy of the same runtime class.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> D() {
    return (AppRequestBuilder<TranscodeType>) super.D();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> E() {
    return (AppRequestBuilder<TranscodeType>) super.E();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> F() {
    return (AppRequestBuilder<TranscodeType>) super.F();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> b(final boolean isEnabled) {
    return (AppRequestBuilder<TranscodeType>) super.b(isEnabled);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> b() {
    return (AppRequestBuilder<TranscodeType>) super.b();
  }

  @Override
  @CheckResult
  public AppRequestBuilder<TranscodeType> clone() {
    // The cast relies on super.clone yielding an AppRequestBuilder; any other runtime class throws
    // ClassCastException.
    return (AppRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * The range annotation is only a lint hint; out-of-range values still reach super.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(
      @FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
    return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(
      @NonNull final j diskCacheStrategy) {
    return (AppRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@NonNull final h_2 priority) {
    return (AppRequestBuilder<TranscodeType>) super.a(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@DrawableRes final int res) {
    return (AppRequestBuilder<TranscodeType>) super.a(res);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(final boolean skipCache) {
    return (AppRequestBuilder<TranscodeType>) super.a(skipCache);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(final int width, final int height) {
    return (AppRequestBuilder<TranscodeType>) super.a(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(
      @NonNull final g_2 signature) {
    return (AppRequestBuilder<TranscodeType>) super.a(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestBuilder<TranscodeType> a(
      @NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y value) {
    return (AppRequestBuilder<TranscodeType>) super.a(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@NonNull final Class<?> clazz) {
    return (AppRequestBuilder<TranscodeType>) super.a(clazz);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(
      @NonNull final com.bumptech.glide.load.q.d.l downsampleStrategy) {
    return (AppRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@NonNull final m<Bitmap> transformation) {
    return (AppRequestBuilder<TranscodeType>) super.a(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@NonNull final a<?> other) {
    return (AppRequestBuilder<TranscodeType>) super.a(other);
  }

  /**
   * From here on, the result of super is dropped and this is returned, so these setters always
   * mutate and return the same builder.
   */
  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(
      @NonNull final com.bumptech.glide.m<?, ? super TranscodeType> options) {
    super.a(options);
    return (AppRequestBuilder<TranscodeType>) this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@Nullable final com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
    super.a(requestListener);
    return (AppRequestBuilder<TranscodeType>) this;
  }

  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> thumbnail(@Nullable final com.bumptech.glide.k<TranscodeType> thumbnailRequest) {
    // The parameter's static type fixes which super.a overload is chosen at compile time, even
    // when thumbnailRequest is null.
    super.a(thumbnailRequest);
    return (AppRequestBuilder<TranscodeType>) this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@Nullable final Object model) {
    // A String argument binds to the String overload below, not this one, because overloads are
    // chosen by static type.
    super.a(model);
    return (AppRequestBuilder<TranscodeType>) this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> a(@Nullable final String string) {
    super.a(string);
    return (AppRequestBuilder<TranscodeType>) this;
  }
}
