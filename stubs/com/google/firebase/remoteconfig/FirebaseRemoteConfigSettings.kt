// Stand-in for com.google.firebase:firebase-config's settings class, which no registry here serves:
// only the builder call the app makes (SwitchLambda kind 1). Nothing fetches remote config.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
            interval = seconds
            return this
        }

        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}
