/*
 * Gives a Glide request builder whose chained option calls keep the AppRequestBuilder type, so
 * callers can go on chaining without casting. Most overrides call the inherited method and cast
 * what it returns. The transition, listener, thumbnail and both load methods call the inherited
 * method and return this instead. Builders come from AppRequestManager.as, which passes the
 * manager's Glide instance, the manager itself, the resource class and the context to the
 * constructor.
 */
package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request builder whose chained calls return AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * Package-private, so builders are created inside this package, as AppRequestManager.as does;
   * each argument goes unchanged to the Glide superclass.
   */
  AppRequestBuilder(@NonNull final com.bumptech.glide.Glide glide,
      @NonNull final RequestManager requestManager, @NonNull final Class<TranscodeType> transcodeClass,
      @NonNull final Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> fitCenter() {
    // The cast succeeds only when the inherited call returns this object or a copy made through
    // clone(), whose runtime class stays AppRequestBuilder; the other casting overrides below
    // depend on the same condition.
    return (AppRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> centerInside() {
    return (AppRequestBuilder<TranscodeType>) super.centerInside();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> circleCrop() {
    return (AppRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(final boolean isEnabled) {
    return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isEnabled);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> centerCrop() {
    return (AppRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  @CheckResult
  public AppRequestBuilder<TranscodeType> clone() {
    // The cast holds when the inherited clone copies through Object.clone, which keeps the runtime
    // class, so option calls on the copy still return AppRequestBuilder.
    return (AppRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> sizeMultiplier(
      @FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
    // The annotation marks the accepted range as 0.0 to 1.0; for example 0.5 asks for the image at
    // half the target's width and half its height.
    return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> diskCacheStrategy(
      @NonNull final DiskCacheStrategy diskCacheStrategy) {
    return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> priority(@NonNull final Priority priority) {
    return (AppRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes final int res) {
    return (AppRequestBuilder<TranscodeType>) super.placeholder(res);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> skipMemoryCache(final boolean skipCache) {
    return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipCache);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> override(final int width, final int height) {
    // Width and height go unchanged to the inherited method, which loads at that fixed pixel size
    // instead of the target's measured size.
    return (AppRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> signature(
      @NonNull final Key signature) {
    return (AppRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestBuilder<TranscodeType> set(
      @NonNull final com.bumptech.glide.load.Option<Y> option, @NonNull final Y value) {
    // The type parameter Y ties value to the option's own type, so a mismatched value is rejected
    // at compile time.
    return (AppRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> decode(@NonNull final Class<?> clazz) {
    return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> downsample(
      @NonNull final com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
    return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> transform(@NonNull final Transformation<Bitmap> transformation) {
    return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> apply(@NonNull final BaseRequestOptions<?> other) {
    // Copies the options set on other onto this builder through the inherited merge, then casts
    // the result as the other overrides do.
    return (AppRequestBuilder<TranscodeType>) super.apply(other);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> transition(
      @NonNull final com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> options) {
    // The value from the inherited call is not used; this same builder is returned, so the chain
    // keeps the AppRequestBuilder type without a cast.
    super.transition(options);
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> listener(@Nullable final com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    // The annotation allows null; the listener goes to the inherited method and this builder is
    // returned in either case.
    super.listener(requestListener);
    return this;
  }

  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> thumbnail(@Nullable final com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
    // The parameter's static type fixes which super.thumbnail overload is chosen at compile time,
    // even when thumbnailRequest is null.
    super.thumbnail(thumbnailRequest);
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> load(@Nullable final Object model) {
    // A String argument picks load(String) below at compile time because it is more specific, so
    // this overload receives other model types and calls whose static type is Object.
    super.load(model);
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<TranscodeType> load(@Nullable final String string) {
    // Like the Object overload, it ignores the inherited return value and hands back this builder.
    super.load(string);
    return this;
  }
}
