package lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The coroutine scope of an activity's lifecycle. */
fun LifecycleOwner.activityScope(): CoroutineScope = lifecycleScope
