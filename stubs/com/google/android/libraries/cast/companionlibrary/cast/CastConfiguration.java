/*
 * Stand-in for the Cast Companion Library's CastConfiguration (a cast device and its sender
 * library are not available here). With no device to configure, the builder only takes the
 * calls RadioApplication.initCast makes; only those calls are provided.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

/**
 * The settings a cast manager is initialised with, built by {@link Builder}.
 */
public class CastConfiguration {
    private final String applicationId;

    private CastConfiguration(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Takes the settings; every call returns the builder so calls can be chained.
     */
    public static class Builder {
        private final String applicationId;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        /**
         * These setters ignore their arguments and record nothing, unlike the real builder, which
         * stores each setting; build keeps only the application id.
         */
        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder enableCaptionManagement() {
            return this;
        }

        public Builder enableDebug() {
            return this;
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableNotification() {
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            return this;
        }

        public Builder addNotificationAction(int action, boolean showInCompactView) {
            return this;
        }

        public Builder setForwardStep(int seconds) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(applicationId);
        }
    }
}
