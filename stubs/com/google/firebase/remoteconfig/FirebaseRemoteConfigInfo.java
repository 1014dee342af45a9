/*
 * Stand-in for Firebase Remote Config's info (not served here): the settings the config object
 * currently uses.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
