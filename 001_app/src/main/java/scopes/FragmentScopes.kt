package scopes

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/** The coroutine scope of an activity or fragment: its lifecycleScope. */
object FragmentScopes {
    fun getScope(owner: LifecycleOwner) = owner.lifecycleScope
    fun scopeFor(owner: LifecycleOwner) = owner.lifecycleScope
}
