/*
 * Runtime permission requests with annotation callbacks. A request is built with with(...), filled
 * with permissions and optional rationale texts, and sent by request(). That call answers held
 * permissions at once and hands the rest to the system under a fresh code stored in a static
 * table. When BaseActivity passes the system's answer to onRequestPermissionsResult, the stored
 * request is removed and each permission is dispatched by reflection to the target's annotated
 * methods.
 */
package com.sytanor.radio.hotmixradio.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.annotation.PermissionGranted;
import com.sytanor.radio.hotmixradio.annotation.PermissionDenied;
import com.sytanor.radio.hotmixradio.annotation.PermissionDisabled;
import com.sytanor.radio.hotmixradio.dialog.DialogButtonListener;
import com.sytanor.radio.hotmixradio.dialog.MessageDialog;
import com.sytanor.radio.hotmixradio.util.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity or fragment (the target). The answer for
 * each permission reaches the target's public no-arg method annotated with that permission:
 * {@link PermissionGranted} when granted, {@link PermissionDenied} when denied and
 * {@link PermissionDisabled} when denied for good ("don't ask again", no rationale to show any
 * more). BaseActivity hands the system's result on to {@link #onRequestPermissionsResult}.
 */
public class PermissionRequest {
    /**
     * Requests waiting for a system answer, keyed by request code; an entry lives from ask until
     * its result arrives.
     */
    private static final SparseArray<PermissionRequest> pending = new SparseArray<>();
    /**
     * A shared counter, masked to 0..255 in ask.
     */
    private static int nextRequestCode = 1;

    private final Object target;
    /**
     * Used for permission checks, dialogs and the system request. For a fragment this is the
     * fragment's activity, while answers still go to the fragment.
     */
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private final List<String> rationales = new ArrayList<>();

    private PermissionRequest(Object target, FragmentActivity activity) {
        this.target = target;
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        return new PermissionRequest(activity, (FragmentActivity) activity);
    }

    public static PermissionRequest with(Fragment fragment) {
        // requireActivity throws if the fragment is not attached, so a request must be built while
        // it is.
        return new PermissionRequest(fragment, fragment.requireActivity());
    }

    public void setPermission(String permission) {
        permissions.clear();
        permissions.add(permission);
    }

    /**
     * Appends without checking for duplicates; a permission added twice is checked twice and, if
     * held, its granted methods run twice.
     */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Same as addPermission.
     */
    public void permission(String permission) {
        addPermission(permission);
    }

    public void setPermissions(String... permissionList) {
        permissions.clear();
        permissions.addAll(Arrays.asList(permissionList));
    }

    public void setRationale(String rationale) {
        rationales.clear();
        rationales.add(rationale);
    }

    /**
     * All rationales are joined with blank lines into one dialog message.
     */
    public void rationale(String rationale) {
        rationales.add(rationale);
    }

    public void setRationales(String... rationaleList) {
        rationales.clear();
        rationales.addAll(Arrays.asList(rationaleList));
    }

    /**
     * Permissions already held are answered at once. For the others the rationale is shown
     * first when the system says so, then the system asks the user.
     */
    public void request() {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            // Example: with CAMERA held and RECORD_AUDIO not, the CAMERA method runs now and only
            // RECORD_AUDIO goes to the system.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                dispatch(permission, PermissionGranted.class);
            } else {
                missing.add(permission);
                // One permission that needs a rationale is enough to show the dialog for all the
                // missing ones.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // Also reached with an empty permission list; no code is used and nothing is stored.
        if (missing.isEmpty()) {
            return;
        }
        // Without rationale texts the system is asked directly, even when it advises showing a
        // rationale.
        if (showRationale && !rationales.isEmpty()) {
            MessageDialog.openMessageDialog(activity.getSupportFragmentManager(), -1,
                    TextUtils.join("\n\n", rationales), R.string.ok, -1, new DialogButtonListener() {
                        @Override
                        public void onPositiveClicked() {
                            ask(missing);
                        }

                        // The negative button neither asks nor dispatches, so no annotated method
                        // runs for the missing permissions.
                        @Override
                        public void onNegativeClicked() {
                        }
                    }, false, "permission_rationale");
        } else {
            ask(missing);
        }
    }

    private void ask(List<String> missing) {
        // Masked to 0..255, well inside the 16-bit range FragmentActivity accepts. Example: the
        // 256th call gets 0 and the 257th gets 1 again, replacing the entry of any request with
        // code 1 that is still pending.
        int requestCode = nextRequestCode++ & 0xff;
        // Stored before the system call, so the answer finds the request whenever it comes back.
        pending.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Called by BaseActivity with the system's answer; answers to requests made elsewhere are
     * ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Unknown codes, including those from other requesters, end here.
        PermissionRequest request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        // Removed first, so a repeated result for the same code is ignored.
        pending.remove(requestCode);
        // Bounded by both arrays, so an empty answer dispatches nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.dispatch(permissions[i], PermissionGranted.class);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                request.dispatch(permissions[i], PermissionDenied.class);
            } else {
                request.dispatch(permissions[i], PermissionDisabled.class);
            }
        }
    }

    /**
     * Calls each public method of the target that carries the given annotation with this
     * permission as value.
     */
    private void dispatch(String permission, Class<? extends Annotation> type) {
        // getMethods returns only public methods, inherited ones included, so private or protected
        // annotated methods never run.
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && permission.equals(valueOf(annotation))) {
                try {
                    // Invoked without arguments; a method that takes parameters fails with an
                    // exception that is logged, as are exceptions thrown inside the method.
                    method.invoke(target);
                } catch (Exception e) {
                    LogUtils.logError("PermissionRequest", method.getName() + ": " + e);
                }
            }
        }
    }

    private static String valueOf(Annotation annotation) {
        if (annotation instanceof PermissionGranted) return ((PermissionGranted) annotation).value();
        if (annotation instanceof PermissionDenied) return ((PermissionDenied) annotation).value();
        // Reached only for PermissionDisabled, because dispatch is always called with one of the
        // three annotation types.
        return ((PermissionDisabled) annotation).value();
    }
}
