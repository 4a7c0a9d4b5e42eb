package io.didomi.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Utils class to track whether the app is in foreground or when it is.
 **/
public final class ForegroundWaiter {

    /**
     * Invoked once the application is in the foreground.
     */
    public interface Callback {
        void onForeground();
    }

    /**
     * Checks if the application is in the foreground
     *
     * @param application the application to check
     * @return boolean to indicate if it's in the foreground
     */
    public static boolean isInForeground(@NonNull final Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");

        Object service = application.getSystemService(Context.ACTIVITY_SERVICE);

        // A missing service or one of another type is treated as not in foreground.
        if (service != null && service instanceof ActivityManager) {
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) service).getRunningAppProcesses();
            // With no process list available, the result is false.
            if (processes != null) {
                String packageName = application.getPackageName();
                for (ActivityManager.RunningAppProcessInfo proc : processes) {
                    // Only a process named exactly after the package and at IMPORTANCE_FOREGROUND
                    // counts. Visible or service importance, or other processes of the app, do not
                    // match.
                    if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && Intrinsics.areEqual(proc.processName, packageName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Executes a callback when the application is in foreground.
     * If the application is already in foreground, the method is called right away.
     * @param application the Android application
     * @param callback the callback to execute
     */
    public static void whenInForeground(@NonNull final Application application, @NonNull final Callback callback) {
        // If no activity ever resumes, the callback never runs and the listener stays registered,
        // holding on to application and callback.
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        // Check if we're in foreground already
        if (isInForeground(application)) {
            // Runs synchronously on the calling thread, before this method returns.
            callback.onForeground();
        } else {
            // Otherwise register a callback
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                    // Unregistering before the callback makes it fire at most once, on the first
                    // activity resume, even if the callback itself resumes further activities.
                    application.unregisterActivityLifecycleCallbacks(this);
                    callback.onForeground();
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Intrinsics.checkParameterIsNotNull(activity, "activity");
                }
            });
        }
    }

    private ForegroundWaiter() {
    }
}
