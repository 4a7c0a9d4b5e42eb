/*
 * Collects independent static helpers that keep no state between calls. Several read
 * RadioApplication.getAppContext() instead of taking a Context, and only getUserAgent checks it
 * for null. The network helpers share getActiveNetwork and the version helpers share
 * getPackageInfo; each of these turns a missing service or package into null, which the public
 * methods then turn into a default value. The sharing and feedback helpers start a chooser from
 * the given activity, and the view helpers animate or toggle views on the caller's thread.
 */
package com.sytanor.radio.hotmixradio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static helpers for app info, network state, views, bitmaps and sharing.
 */
public class AppUtils {

    /**
     * Sent as User-Agent and as device id, e.g. "Radio/1.0 (Android 11; Pixel 5)".
     */
    public static String getUserAgent() {
        // Without an application context the version stays empty, giving e.g. "Radio/ (Android 11;
        // Pixel 5)".
        String version = "";
        Context context = RadioApplication.getAppContext();
        if (context != null) {
            version = getAppVersionName(context);
        }
        return "Radio/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getPackageInfo returns null only after a NameNotFoundException it has already logged, so
        // here that failure just becomes 0.
        return info != null ? info.versionCode : 0;
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null in PackageInfo, so both null cases collapse to "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already carries versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError("AppUtils", "package not found: " + e);
            return null;
        }
    }

    /**
     * 0 without a connection, 1 on a cellular network, 2 on any other (Wi-Fi, ethernet...).
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is still connecting counts as no connection, the same as
        // having no network at all.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only TYPE_MOBILE maps to 1; Wi-Fi, ethernet, VPN and every other type give 2.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    /**
     * Cellular generation: 2 for 3G, 3 for 4G and later, 1 for 2G and anything unknown.
     */
    public static int getNetworkTypeCategory(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Without an active network the switch gets NETWORK_TYPE_UNKNOWN, reaches the default and
        // yields 1. The subtype is read whatever the connection type is.
        switch (info != null ? info.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            // IWLAN and NR join LTE in the top category, 3.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * True while the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork(RadioApplication.getAppContext());
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // A missing ConnectivityManager is reported as no network, so every caller treats it like
        // being offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * The first Google account on the device, "" without one or without the accounts permission.
     */
    public static String getAccountEmail() {
        try {
            // Only accounts of type "com.google" are listed, and the first entry of the array
            // AccountManager returns is taken.
            Account[] accounts = AccountManager.get(RadioApplication.getAppContext()).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            LogUtils.logError("AppUtils", "getAccountEmail: " + e);
        }
        return "";
    }

    /**
     * Turns the escaped quotes of the feeds (\" and \') back into quotes. Null stays null.
     */
    public static String unescapeQuotes(String text) {
        if (text == null) {
            return null;
        }
        // Only backslash-quote pairs are replaced. For example, the raw text It\'s \"Live\"
        // becomes It's "Live", while a lone backslash stays as it is.
        return text.replace("\\\"", "\"").replace("\\'", "'");
    }

    /**
     * Fades "from" out (then GONE) while "to" fades in from transparent.
     */
    public static void crossFadeViews(final View from, View to, int duration) {
        // Setting alpha to 0 before making the view VISIBLE keeps "to" from showing at full
        // opacity for one frame.
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on the view's ViewPropertyAnimator by an
        // earlier animation, which would otherwise fire when this one ends.
        to.animate().alpha(1f).setDuration(duration).setListener(null);
        from.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha is reset to 1 after hiding, so a later setVisibility(VISIBLE) or
                // cross-fade shows "from" fully opaque instead of invisible.
                from.setVisibility(View.GONE);
                from.setAlpha(1f);
            }
        });
    }

    /**
     * The image with its mirror image below, half its height, fading out downwards.
     */
    public static Bitmap reflectBitmap(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        // Integer division: a 200x101 image gets a 50-row reflection and a 200x151 result.
        int reflectionHeight = height / 2;
        Matrix matrix = new Matrix();
        // preScale(1, -1) flips vertically. The bottom reflectionHeight rows are taken and
        // mirrored, so the row at the original's bottom edge sits at the top of the reflection.
        matrix.preScale(1, -1);
        Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

        // ARGB_8888 keeps an alpha channel, which the DST_IN fade below needs to make the
        // reflection transparent.
        Bitmap result = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height, null);

        Paint fade = new Paint();
        fade.setShader(new LinearGradient(0, height, 0, height + reflectionHeight,
                0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the pixels already drawn but scales their alpha by the gradient's alpha.
        // The reflection therefore fades to zero alpha at the bottom without any colour being
        // painted over it.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, height + reflectionHeight, fade);
        return result;
    }

    public static void shareStation(Activity activity, String text) {
        // A text-only share: the null path skips the image branch.
        shareStation(activity, text, null);
    }

    /**
     * Shares the text, with the image file when the path names one that exists.
     */
    public static void shareStation(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // A path that is empty or names no existing file gives a text-only share instead of
        // failing.
        if (imagePath != null && !imagePath.isEmpty() && new File(imagePath).exists()) {
            // The authority is the package name plus ".fileprovider", so a FileProvider with
            // exactly that authority must cover the file's directory, or getUriForFile throws
            // IllegalArgumentException.
            Uri image = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imagePath));
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
            // The grant lets the chosen app read the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A null chooser title leaves the title to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * True when the Facebook user is logged in and granted publish_actions.
     */
    public static boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing token means the user is logged out and gives false. Otherwise the permission
        // set is read from the token as it stands.
        return token != null && token.getPermissions().contains("publish_actions");
    }

    /**
     * The bundle's string values as URL-encoded query, starting with "&" when the URL already has
     * a query and "?" otherwise, e.g. "?songid=12&like=1".
     */
    public static String buildQueryString(boolean hasQuery, Bundle params) {
        StringBuilder query = new StringBuilder();
        // Keys come out in the Bundle's keySet order, which is not guaranteed to be the order they
        // were put in.
        for (String key : params.keySet()) {
            // Only the first pair picks "?" or "&". For example, hasQuery false with two params
            // gives "?a=1&b=2", and an empty bundle gives "".
            query.append(query.length() == 0 ? (hasQuery ? "&" : "?") : "&");
            try {
                query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not expected to run; if it
                // does, the exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }

    /**
     * Disables the view and enables it again after the given milliseconds.
     */
    public static void disableViewFor(final View view, int millis) {
        // The view stays disabled until the posted Runnable runs on the view's handler after
        // millis.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    /**
     * Opens the user's mail app on a new message to the address with the subject.
     */
    public static void sendFeedbackEmail(Activity activity, int addressRes, int subjectRes) {
        // ACTION_SENDTO with bare "mailto:" data limits the chooser to email apps; the address and
        // the subject travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // EXTRA_EMAIL takes an array of addresses, here holding one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(addressRes)});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectRes));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Does nothing; a place for a breakpoint.
     */
    public static void noOp() {
    }

    /**
     * Image options for lists: cached in memory, and on disk when the user allows it.
     */
    public static DisplayImageOptions createImageOptions() {
        // The disk setting is read from AppPreferences on each call, so options built before the
        // user changes it keep the old value.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(AppPreferences.isCacheImagesOnDisc())
                .build();
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not being in power-save mode.
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
