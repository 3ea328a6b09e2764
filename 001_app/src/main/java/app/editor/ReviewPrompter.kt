/*
 * Holds the activity's private review preferences, a random key from 0 to 123455, and a last
 * prompt time that starts at zero.
 */
package app.editor

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class ReviewPrompter(val activity: Activity) {

    val prefs: SharedPreferences
    val randomKey = (Math.random() * 123456L).toLong()
    var lastPrompt: Long = 0

    init {
        prefs = activity.getSharedPreferences("review", Context.MODE_PRIVATE)
    }
}
