// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings of Firebase Remote Config
// (firebase-config), which no registry serves: the fetch settings; the app keeps the default ones.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder() {
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
