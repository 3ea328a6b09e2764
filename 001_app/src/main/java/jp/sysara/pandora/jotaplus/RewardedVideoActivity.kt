/*
 * A screen with no layout of its own; its only work is the coroutine that onCreate starts with the
 * activity.
 */
package jp.sysara.pandora.jotaplus

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.editor.FinishAfterDelayCoroutine
import kotlinx.coroutines.launch

/**
 * The rewarded-video screen (action jp.sysara.pandora.jotaplus.REWARDED_VIDEO). The ad SDK is a
 * stand-in here that has no video to show, so the screen closes again and grants nothing.
 */
class RewardedVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched in lifecycleScope, so the coroutine is cancelled if the activity is destroyed
        // before it completes.
        lifecycleScope.launch { FinishAfterDelayCoroutine(this@RewardedVideoActivity)() }
    }
}
