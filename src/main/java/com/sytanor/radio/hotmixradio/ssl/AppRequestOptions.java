/*
 * Supplies Glide request options whose chained calls keep the AppRequestOptions type, so a chain
 * stays typed without a cast at each step. Most overrides call the inherited method and cast its
 * result; lock instead returns this. AppRequestManager.setRequestOptions passes AppRequestOptions
 * through as they are and copies any other RequestOptions into a new AppRequestOptions with apply,
 * so the manager always holds options of this class.
 */
package com.sytanor.radio.hotmixradio.ssl;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request options whose chained calls return AppRequestOptions.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

  @Override
  @NonNull
  public AppRequestOptions lock() {
    // Locking is done by the inherited method; its return value is dropped and this same object is
    // returned, so lock can end a chain typed as AppRequestOptions.
    super.lock();
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.fitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions centerInside() {
    return (AppRequestOptions) super.centerInside();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions circleCrop() {
    return (AppRequestOptions) super.circleCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions useUnlimitedSourceGeneratorsPool(final boolean flag) {
    return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @CheckResult
  public AppRequestOptions clone() {
    // The cast holds when the inherited clone copies through Object.clone, which keeps the runtime
    // class, so the copy's setters also return AppRequestOptions.
    return (AppRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
    return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions diskCacheStrategy(@NonNull final DiskCacheStrategy diskCacheStrategy) {
    return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions priority(@NonNull final Priority priority) {
    return (AppRequestOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions placeholder(@DrawableRes final int resourceId) {
    return (AppRequestOptions) super.placeholder(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions skipMemoryCache(final boolean flag) {
    return (AppRequestOptions) super.skipMemoryCache(flag);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions override(final int width, final int height) {
    // Both values pass through unchanged; the request then loads at that fixed pixel size rather
    // than the target's measured size.
    return (AppRequestOptions) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions signature(@NonNull final Key signature) {
    return (AppRequestOptions) super.signature(signature);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> AppRequestOptions set(@NonNull final com.bumptech.glide.load.Option<Y> option, @NonNull final Y value) {
    return (AppRequestOptions) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions decode(@NonNull final Class<?> clazz) {
    return (AppRequestOptions) super.decode(clazz);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions downsample(@NonNull final DownsampleStrategy downsampleStrategy) {
    return (AppRequestOptions) super.downsample(downsampleStrategy);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions transform(@NonNull final Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.transform(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestOptions apply(@NonNull final BaseRequestOptions<?> other) {
    // AppRequestManager.setRequestOptions calls this on a fresh instance to copy the options set
    // on a plain RequestOptions; the merged result is cast back like the other setters.
    return (AppRequestOptions) super.apply(other);
  }

  @Override
  @NonNull
  public AppRequestOptions autoClone() {
    // Once auto-cloning is on, the inherited setters work on a clone rather than this object, so
    // the casts in this class then also depend on clone keeping the AppRequestOptions class.
    return (AppRequestOptions) super.autoClone();
  }
}
