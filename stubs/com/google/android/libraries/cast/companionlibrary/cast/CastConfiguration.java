/*
 * Stand-in for the Cast Companion Library's CastConfiguration (a cast device and its sender
 * library are not available here). It keeps the settings the builder is given; only the builder
 * calls made by RadioApplication.initCast are provided.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings a cast manager is initialised with, built by {@link Builder}.
 */
public class CastConfiguration {
    private final String applicationId;
    private final boolean autoReconnectEnabled;
    private final boolean captionManagementEnabled;
    private final boolean debugEnabled;
    private final boolean lockScreenEnabled;
    private final boolean notificationEnabled;
    private final boolean wifiReconnectionEnabled;
    private final boolean castControllerImmersive;
    private final boolean relaunchIfRunning;
    private final Locale launchLocale;
    private final int nextPrevVisibilityPolicy;
    private final List<Integer> notificationActions;
    /**
     * Indices into notificationActions of the actions shown in the compact notification.
     */
    private final List<Integer> compactNotificationActionIndices;
    private final int forwardStepSeconds;

    private CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        autoReconnectEnabled = builder.autoReconnectEnabled;
        captionManagementEnabled = builder.captionManagementEnabled;
        debugEnabled = builder.debugEnabled;
        lockScreenEnabled = builder.lockScreenEnabled;
        notificationEnabled = builder.notificationEnabled;
        wifiReconnectionEnabled = builder.wifiReconnectionEnabled;
        castControllerImmersive = builder.castControllerImmersive;
        relaunchIfRunning = builder.relaunchIfRunning;
        launchLocale = builder.launchLocale;
        nextPrevVisibilityPolicy = builder.nextPrevVisibilityPolicy;
        notificationActions = new ArrayList<>(builder.notificationActions);
        compactNotificationActionIndices = new ArrayList<>(builder.compactNotificationActionIndices);
        forwardStepSeconds = builder.forwardStepSeconds;
    }

    /**
     * Collects the settings; every call returns the builder so calls can be chained.
     */
    public static class Builder {
        private final String applicationId;
        private boolean autoReconnectEnabled;
        private boolean captionManagementEnabled;
        private boolean debugEnabled;
        private boolean lockScreenEnabled;
        private boolean notificationEnabled;
        private boolean wifiReconnectionEnabled;
        private boolean castControllerImmersive;
        private boolean relaunchIfRunning;
        private Locale launchLocale;
        private int nextPrevVisibilityPolicy;
        private final List<Integer> notificationActions = new ArrayList<>();
        private final List<Integer> compactNotificationActionIndices = new ArrayList<>();
        private int forwardStepSeconds;

        /**
         * @param applicationId - the receiver application id
         */
        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder enableAutoReconnect() {
            autoReconnectEnabled = true;
            return this;
        }

        public Builder enableCaptionManagement() {
            captionManagementEnabled = true;
            return this;
        }

        public Builder enableDebug() {
            debugEnabled = true;
            return this;
        }

        public Builder enableLockScreen() {
            lockScreenEnabled = true;
            return this;
        }

        public Builder enableNotification() {
            notificationEnabled = true;
            return this;
        }

        public Builder enableWifiReconnection() {
            wifiReconnectionEnabled = true;
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            castControllerImmersive = immersive;
            return this;
        }

        /**
         * @param relaunchIfRunning - whether a receiver app already running is launched again
         * @param locale - the language the receiver app is launched with
         */
        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            this.relaunchIfRunning = relaunchIfRunning;
            launchLocale = locale;
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            nextPrevVisibilityPolicy = policy;
            return this;
        }

        /**
         * Adds a notification action in call order; those flagged also go in the compact view.
         */
        public Builder addNotificationAction(int actionType, boolean showInCompactView) {
            if (showInCompactView) {
                compactNotificationActionIndices.add(notificationActions.size());
            }
            notificationActions.add(actionType);
            return this;
        }

        /**
         * @param seconds - how far the forward action skips
         */
        public Builder setForwardStep(int seconds) {
            forwardStepSeconds = seconds;
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
