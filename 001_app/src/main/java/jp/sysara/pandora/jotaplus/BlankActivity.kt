/*
 * Starts Main at the root of a cleared task, then finishes so that this activity does not stay in
 * the back stack.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Restarts the editor after the licence state changed: opens Main as a fresh task and closes.
 */
class BlankActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CLEAR_TASK works only together with NEW_TASK; together they remove every activity in the
        // task before Main starts.
        startActivity(Intent(this, Main::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
