/*
 * Stand-in for Firebase Remote Config's settings (not served here): they hold the developer-mode
 * flag.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled = false;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
