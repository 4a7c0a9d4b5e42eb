package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * a class required to be able to return
 * an AppRequestBuilder from a RequestManager
 */
public class AppRequestManager extends com.bumptech.glide.RequestManager {

  public AppRequestManager(@NonNull final com.bumptech.glide.Glide glide,
      @NonNull final Lifecycle lifecycle, @NonNull final RequestManagerTreeNode treeNode,
      @NonNull final Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Bitmap> asBitmap() {
    // The cast holds only if super.asBitmap() creates its builder through the as(Class) override below.
    return (AppRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Drawable> asDrawable() {
    return (AppRequestBuilder<Drawable>) super.asDrawable();
  }

  @Override
  @CheckResult
  @NonNull
  public <ResourceType> AppRequestBuilder<ResourceType> as(
      @NonNull final Class<ResourceType> resourceClass) {
    // Always creates a new AppRequestBuilder, passing the inherited fields glide and context through
    // unchanged.
    return new AppRequestBuilder<>(this.glide, this,
        resourceClass, this.context);
  }

  @Override
  @CheckResult
  @NonNull
  public AppRequestBuilder<Drawable> load(@Nullable final String string) {
    return (AppRequestBuilder<Drawable>) super.load(string);
  }

  @Override
  protected void setRequestOptions(@NonNull final com.bumptech.glide.request.RequestOptions requestOptions) {
    // Options that are already AppRequestOptions pass through as they are. Any other options are
    // first applied to a fresh AppRequestOptions, so super always receives this type.
    if (requestOptions instanceof AppRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
    }
  }
}
