// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves: the members the app calls. Nothing is sent anywhere; a recorded exception goes to
// the device log.
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

class FirebaseCrashlytics {
    fun recordException(throwable: Throwable) {
        // Only logs, whereas Crashlytics queues the exception for upload.
        Log.w("Crashlytics", "recorded exception", throwable)
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = instance
