/*
 * Wraps Glide.with for a Context or a Fragment and casts the returned request manager to
 * AppRequestManager; any other RequestManager type makes the cast throw ClassCastException.
 */
package com.sytanor.radio.hotmixradio.ssl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Entry points that return the request manager already typed
 * as AppRequestManager.
 */
public final class GlideHelper {

  @NonNull
  public static AppRequestManager withContext(@NonNull final Context context) {
    return (AppRequestManager) com.bumptech.glide.Glide.with(context);
  }

  @NonNull
  public static AppRequestManager withFragment(@NonNull final Fragment fragment) {
    return (AppRequestManager) com.bumptech.glide.Glide.with(fragment);
  }
}
